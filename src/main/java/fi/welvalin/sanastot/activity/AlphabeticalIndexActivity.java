/*
 * Shows a material's alphabetical word list. onCreate reads the Material from the intent, colors
 * the toolbar and status bar from it and adds AlphabeticalIndexFragment under a tag. Tapping the
 * swap icon looks that fragment up by the same tag and calls swap on it, while the language labels
 * change only when onSwap is called through the OnSwapListener interface. Tapping an entry opens
 * WordDetailActivity with the same material and that entry.
 */
package fi.welvalin.sanastot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.fragment.AlphabeticalIndexFragment;
import fi.welvalin.sanastot.model.pojo.Entry;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.ui.adapter.AlphabeticalIndexAdapter;
import fi.welvalin.sanastot.ui.util.ColorUtil;

public class AlphabeticalIndexActivity extends AppCompatActivity
        implements AlphabeticalIndexAdapter.OnEntryClickListener, View.OnClickListener,
        AlphabeticalIndexFragment.OnSwapListener {

    private static String EXTRA_MATERIAL = "material";

    /**
     * Builds the only intent this screen expects; onCreate dereferences the material without a
     * null check, so the screen must be started with this extra set.
     */
    public static Intent getIntent(Context context, Material material) {
        Intent intent = new Intent(context, AlphabeticalIndexActivity.class);
        intent.putExtra(EXTRA_MATERIAL, material);
        return intent;
    }

    private Material mMaterial;

    private TextView mTvFromLanguage;
    private TextView mTvToLanguage;
    private View languageSwitcherView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alphabetical_index);

        mMaterial = getIntent().getParcelableExtra(EXTRA_MATERIAL);

        languageSwitcherView = findViewById(R.id.language_switcher_view);
        mTvFromLanguage =  (TextView) findViewById(R.id.text_from);
        mTvToLanguage =  (TextView) findViewById(R.id.text_to);

        ImageView imageViewSwap = (ImageView) findViewById(R.id.image_swap);
        imageViewSwap.setOnClickListener(this);
        // Academic-subject materials hide both the language labels and the swap button, so the
        // swap control cannot be tapped for them.
        if (mMaterial.isAcademicSubject()) {
            languageSwitcherView.setVisibility(View.GONE);
            imageViewSwap.setVisibility(View.GONE);
        }

        // The dimen color_darker_factor is read as a float through TypedValue and handed with the
        // material color to getDarkerColor for the status bar, while the toolbar gets the
        // undarkened color.
        int color = ColorUtil.getColor(mMaterial.getPrimaryColor(), R.color.primary);
        TypedValue value = new TypedValue();
        getResources().getValue(R.dimen.color_darker_factor, value, true);
        getWindow().setStatusBarColor(ColorUtil.getDarkerColor(color, value.getFloat()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(color);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbarTitle = (TextView) findViewById(R.id.text_app_bar);
        toolbarTitle.setText(mMaterial.getMaterialTitle());

        // Only on first creation: after a configuration change the fragment manager restores the
        // tagged fragment itself, and adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container,
                    AlphabeticalIndexFragment.newInstance(mMaterial),
                    AlphabeticalIndexFragment.FRAGMENT_TAG);
            transaction.commit();
        }
    }

    @Override
    public void onEntryClick(Entry entry, View sharedElement) {
        startActivity(WordDetailActivity.getIntent(AlphabeticalIndexActivity.this, mMaterial, entry));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_swap:
                // The lookup finds the fragment only because onCreate added it under this same
                // tag; a null result is skipped.
                AlphabeticalIndexFragment fragment = (AlphabeticalIndexFragment) getSupportFragmentManager()
                        .findFragmentByTag(AlphabeticalIndexFragment.FRAGMENT_TAG);
                if (fragment != null) {
                    fragment.swap();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSwap(String fromLanguage, String toLanguage) {
        setLanguage(mTvFromLanguage, fromLanguage);
        setLanguage(mTvToLanguage, toLanguage);
    }

    /**
     * Looks up a string resource named "language." plus the code; getIdentifier returns 0 when
     * none exists, so an unknown code such as "xx" is shown as the raw text "xx".
     */
    private void setLanguage(TextView textView, String code) {
        int stringId = getResources().getIdentifier("language." + code, "string", getPackageName());
        String language = stringId != 0 ? getString(stringId) : code;
        textView.setText(language);
    }
}
