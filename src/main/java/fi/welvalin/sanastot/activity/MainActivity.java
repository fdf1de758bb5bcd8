package fi.welvalin.sanastot.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fi.welvalin.sanastot.PiwikInstance;
import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.fragment.BooksFragment;
import fi.welvalin.sanastot.fragment.SettingsFragment;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.ui.adapter.BooksAdapter;

/**
 * Launcher: the shelf of downloaded books, with the settings in the options menu.
 */
public class MainActivity extends AppCompatActivity implements BooksAdapter.OnMaterialClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, BooksFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SettingsFragment.newInstance())
                .addToBackStack(null)
                .commit();
        return true;
    }

    @Override
    public void onMaterialClick(Material material, View view) {
        PiwikInstance.INSTANCE.materialOpened(material);
        startActivity(BookDetailActivity.getIntent(this, material));
    }
}
