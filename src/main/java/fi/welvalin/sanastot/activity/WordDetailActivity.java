/*
 * Shows one word entry: onCreate reads the material and entry from the intent, uses the material
 * only for the toolbar and status-bar colors and the entry's head as the title, and hands the
 * entry alone to WordDetailFragment.
 */
package fi.welvalin.sanastot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.fragment.WordDetailFragment;
import fi.welvalin.sanastot.model.pojo.Entry;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.ui.util.ColorUtil;

public class WordDetailActivity extends AppCompatActivity {

    private static String EXTRA_MATERIAL = "material";
    private static String EXTRA_ENTRY = "entry";

    /**
     * Both extras are dereferenced in onCreate without null checks, so callers must supply a
     * material and an entry.
     */
    public static Intent getIntent(Context context, Material material, Entry entry) {
        Intent intent = new Intent(context, WordDetailActivity.class);
        intent.putExtra(EXTRA_MATERIAL, material);
        intent.putExtra(EXTRA_ENTRY, entry);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail);

        Material material = getIntent().getParcelableExtra(EXTRA_MATERIAL);
        Entry entry = getIntent().getParcelableExtra(EXTRA_ENTRY);

        int color = ColorUtil.getColor(material.getPrimaryColor(), R.color.primary);
        TypedValue value = new TypedValue();
        getResources().getValue(R.dimen.color_darker_factor, value, true);
        getWindow().setStatusBarColor(ColorUtil.getDarkerColor(color, value.getFloat()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(color);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(entry.getHead());

        // On recreation the restored fragment is kept instead of adding a duplicate.
        if (savedInstanceState == null) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, WordDetailFragment.newInstance(entry));
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        // The up arrow finishes this activity, returning to whichever screen started it rather
        // than a fixed parent; returning true marks the item handled, and other items go to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
