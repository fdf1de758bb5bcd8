package fi.welvalin.sanastot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.fragment.StoreFragment;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.ui.adapter.StoreAdapter;

/**
 * Hosts the store. A downloaded material closes the store, so that the shelf shows the new book.
 */
public class StoreActivity extends AppCompatActivity implements StoreAdapter.OnMaterialClickListener {

    public static Intent getIntent(Context context) {
        return new Intent(context, StoreActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, StoreFragment.newInstance(), StoreFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onMaterialClick(Material material, View view) {
        startActivityForResult(StoreDetailActivity.getIntent(this, material), RequestCode.DOWNLOAD_MATERIAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.DOWNLOAD_MATERIAL && resultCode == RESULT_OK) {
            finish();
        }
    }
}
