/*
 * Builds the launch Intent that carries a material and its entries. On creation it unpacks both,
 * tints the status bar and toolbar from the material's color, and puts a WordsFragment holding the
 * same data into the container. Start it with getIntent, because onCreate expects both extras to
 * be present.
 */
package fi.welvalin.sanastot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.fragment.WordsFragment;
import fi.welvalin.sanastot.model.pojo.Entry;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.ui.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class WordsActivity extends AppCompatActivity {

	private static String EXTRA_MATERIAL = "material";
  private static String EXTRA_ENTRIES = "entries";

	public static Intent getIntent(Context context, Material material, List<Entry> entries) {
		Intent intent = new Intent(context, WordsActivity.class);
		intent.putExtra(EXTRA_MATERIAL, material);
    // The cast needs the caller to pass an ArrayList; any other List implementation throws
    // ClassCastException here.
    intent.putParcelableArrayListExtra(EXTRA_ENTRIES, (ArrayList<Entry>) entries);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_words);
    Material material = getIntent().getParcelableExtra(EXTRA_MATERIAL);
    ArrayList<Entry> entries = getIntent().getParcelableArrayListExtra(EXTRA_ENTRIES);

		int primaryColor = ColorUtil.getColor(material.getPrimaryColor(), R.color.primary);

		TypedValue typedValue = new TypedValue();
		// The darkening factor is stored as a dimen resource, so it is read into a TypedValue and
		// taken out with getFloat.
		getResources().getValue(R.dimen.color_darker_factor, typedValue, true);
		getWindow().setStatusBarColor(ColorUtil.getDarkerColor(primaryColor, typedValue.getFloat()));

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(primaryColor);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.game_false_words));

		// On recreation the FragmentManager restores the existing fragment, so adding again would
		// put a second copy into the container.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.container, WordsFragment.newInstance(material, entries));
			transaction.commit();
		}
	}

}
