/*
 * Shows a store entry for a material: onCreate titles the toolbar with the material and adds
 * StoreDetailFragment once, and when the fragment reports a download through
 * OnMaterialDownloadListener the activity logs it and closes.
 */
package fi.welvalin.sanastot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import fi.welvalin.sanastot.PiwikInstance;
import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.fragment.StoreDetailFragment;
import fi.welvalin.sanastot.model.pojo.Material;

public class StoreDetailActivity extends AppCompatActivity implements StoreDetailFragment.OnMaterialDownloadListener {

    private static String EXTRA_MATERIAL = "material";

    public static Intent getIntent(Context context, Material material) {
        Intent intent = new Intent(context, StoreDetailActivity.class);
        intent.putExtra(EXTRA_MATERIAL, material);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);

        Material material = getIntent().getParcelableExtra(EXTRA_MATERIAL);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(material.getMaterialTitle());

        // Guarded so recreation reuses the restored fragment rather than adding a second one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, StoreDetailFragment.newInstance(material));
            transaction.commit();
        }

    }

    @Override
    public void onMaterialDownloaded(Material material) {

        PiwikInstance.INSTANCE.materialDownloaded(material);

        // The result is set before finish so a caller that started this screen for a result
        // receives RESULT_OK; closing any other way leaves the default canceled result.
        setResult(RESULT_OK);
        finish();
    }
}
