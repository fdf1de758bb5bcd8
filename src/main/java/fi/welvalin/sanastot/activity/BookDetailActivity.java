/*
 * Shows a material's units and sections. onCreate colors the toolbar and status bar, starts a
 * download of the material through the VocabulariesModel singleton and adds BookDetailFragment.
 * Unit and section clicks are logged through PiwikInstance and then open FlipCardGameActivity, and
 * the alphabetical-index click opens AlphabeticalIndexActivity, all carrying the same material.
 */
package fi.welvalin.sanastot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import fi.welvalin.sanastot.PiwikInstance;
import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.fragment.BookDetailFragment;
import fi.welvalin.sanastot.model.VocabulariesModel;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.model.pojo.Section;
import fi.welvalin.sanastot.model.pojo.Unit;
import fi.welvalin.sanastot.ui.adapter.BookDetailAdapter;
import fi.welvalin.sanastot.ui.util.ColorUtil;
import fi.welvalin.sanastot.ui.widget.Snackbar;

public class BookDetailActivity extends AppCompatActivity
        implements BookDetailAdapter.OnUnitClickListener, Snackbar.OnActionClickListener {

    private static String EXTRA_MATERIAL = "material";

    /**
     * Puts the material under the shared extra key but lets the caller choose the activity class,
     * so another class that reads EXTRA_MATERIAL the same way can be started with it.
     */
    public static Intent getIntent(Context context, Class<?> cls, Material material) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_MATERIAL, material);
        return intent;
    }

    public static Intent getIntent(Context context, Material material) {
        return getIntent(context, BookDetailActivity.class, material);
    }

    Material material;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout comes from the overridable getLayoutResourceId; whichever layout it returns
        // must still contain the toolbar and container ids used below.
        setContentView(getLayoutResourceId());

        material = getIntent().getParcelableExtra(EXTRA_MATERIAL);

        int color = ColorUtil.getColor(material.getPrimaryColor(), R.color.primary);
        TypedValue value = new TypedValue();
        getResources().getValue(R.dimen.color_darker_factor, value, true);
        getWindow().setStatusBarColor(ColorUtil.getDarkerColor(color, value.getFloat()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(color);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(material.getMaterialTitle());

        // The download and the fragment add both happen only on first creation, so rotating the
        // screen neither restarts the download nor adds a second fragment.
        if (savedInstanceState == null) {
            VocabulariesModel model = VocabulariesModel.getInstance();
            model.downloadMaterial(this, material.getMaterialId(), true);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container,
                    BookDetailFragment.newInstance(material),
                    BookDetailFragment.FRAGMENT_TAG);
            transaction.commit();
        }
    }

    @Override
    public void onAlphaClick() {
        startActivity(AlphabeticalIndexActivity.getIntent(this, material));
    }

    @Override
    public void onUnitClick(Unit unit) {
        PiwikInstance.INSTANCE.unitClicked(unit);
        startActivity(FlipCardGameActivity.getIntent(BookDetailActivity.this, material, unit, null));
    }

    @Override
    public void onSectionClick(Unit unit, Section section) {
        PiwikInstance.INSTANCE.sectionClicked(unit, section);
        startActivity(FlipCardGameActivity.getIntent(BookDetailActivity.this, material, unit, section));
    }

    @Override
    public void onActionClick(int action) {

    }

    /**
     * onCreate calls this instead of naming the layout directly, so an override changes which
     * layout is inflated.
     */
    public int getLayoutResourceId() {
        return R.layout.activity_book_detail;
    }

}
