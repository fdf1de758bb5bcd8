/*
 * Runs a flash-card session for one material, unit and optional section by switching fragments in
 * one container. The start fragment is added without a back-stack entry; picking a game type
 * replaces it with a plain or image game fragment recorded under the back-stack name "game", and
 * finishing a game replaces that with a summary recorded without a name. From the summary the user
 * can replay the wrong entries, open them in WordsActivity or leave, which finishes the activity.
 */
package fi.welvalin.sanastot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.fragment.FlipCardGameFragment;
import fi.welvalin.sanastot.fragment.FlipCardWithImageGameFragment;
import fi.welvalin.sanastot.fragment.GameSummaryFragment;
import fi.welvalin.sanastot.fragment.StartGameFragment;
import fi.welvalin.sanastot.model.pojo.Entry;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.model.pojo.Section;
import fi.welvalin.sanastot.model.pojo.Unit;
import fi.welvalin.sanastot.ui.util.ColorUtil;

import java.util.List;

public class FlipCardGameActivity extends AppCompatActivity
        implements StartGameFragment.OnStartGameListener,
        FlipCardGameFragment.OnGameFinishListener,
        FlipCardWithImageGameFragment.OnGameFinishListener,
        GameSummaryFragment.OnGameSummaryListener {

    /**
     * Name of the back-stack entry for each running game; onStartFalseGame pops back to it, so
     * every game transaction must use this name.
     */
    private static final String BACK_STACK_STATE_GAME = "game";

    private static String EXTRA_MATERIAL = "material";
    private static String EXTRA_UNIT = "unit";
    private static String EXTRA_SECTION = "section";

    public static Intent getIntent(Context context, Material material, Unit unit, Section section) {
        Intent intent = new Intent(context, FlipCardGameActivity.class);
        intent.putExtra(EXTRA_MATERIAL, material);
        intent.putExtra(EXTRA_UNIT, unit);
        intent.putExtra(EXTRA_SECTION, section);
        return intent;
    }

    private Material mMaterial;
    private Unit mUnit;
    private Section mSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flip_card_game);

        mMaterial = getIntent().getParcelableExtra(EXTRA_MATERIAL);
        mUnit = getIntent().getParcelableExtra(EXTRA_UNIT);
        mSection = getIntent().getParcelableExtra(EXTRA_SECTION);

        ImageView imageView = (ImageView) findViewById(R.id.image_background);
        Picasso.with(this).load(mMaterial.getCoverImage()).into(imageView);

        int color = ColorUtil.getColor(mMaterial.getPrimaryColor(), R.color.primary);
        TypedValue value = new TypedValue();
        getResources().getValue(R.dimen.color_darker_factor, value, true);
        getWindow().setStatusBarColor(ColorUtil.getDarkerColor(color, value.getFloat()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(color);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation; on recreation the fragment manager restores whichever fragment
        // and back stack were current.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, StartGameFragment.newInstance(mMaterial, mUnit, mSection));
            transaction.commit();
        }
    }

    // start FlipCardGameFragment

    @Override
    public void onStartGame(String type) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FlipCardGameFragment fragment = FlipCardGameFragment.newInstance(mMaterial, mUnit, mSection, type);
        transaction.replace(R.id.container, fragment);
        // Because the start fragment has no back-stack entry of its own, pressing back from the
        // game pops this entry and shows the start fragment again.
        transaction.addToBackStack(BACK_STACK_STATE_GAME);
        transaction.commit();
    }

    // start FlipCardWithImageGameFragment

    @Override
    public void onStartGameWithImages(String type) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FlipCardWithImageGameFragment fragment = FlipCardWithImageGameFragment.newInstance(mMaterial, mUnit, mSection, type);
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(BACK_STACK_STATE_GAME);
        transaction.commit();
    }

    @Override
    public void onGameFinish(int correctAnswers, int wrongAnswers, List<Entry> entries, boolean hasImage) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        GameSummaryFragment fragment = GameSummaryFragment.newInstance(correctAnswers, wrongAnswers, entries, hasImage);
        transaction.replace(R.id.container, fragment);
        // The summary is pushed without a name, so back from it returns to the game fragment
        // beneath, and the game entry stays findable by name for onStartFalseGame.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // restart the game with the wrongly answered entries

    @Override
    public void onStartFalseGame(List<Entry> entries, boolean withImage) {

        // Pops every entry down to and including the most recent "game" entry, removing both the
        // summary and the finished game and leaving the start fragment; the pop is queued and runs
        // before the transaction committed below.
        getSupportFragmentManager().popBackStack(BACK_STACK_STATE_GAME,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // withImage picks the image or plain game fragment; both use the newInstance overload that
        // takes the entries list instead of a game type string.
        if (withImage) {
            FlipCardWithImageGameFragment fragment =
                    FlipCardWithImageGameFragment.newInstance(mMaterial, mUnit, mSection, entries);
            transaction.replace(R.id.container, fragment);
        }
        else {
            FlipCardGameFragment fragment =
                    FlipCardGameFragment.newInstance(mMaterial, mUnit, mSection, entries);
            transaction.replace(R.id.container, fragment);
        }

        // Recording the retry under the same name keeps only one "game" entry at a time. For
        // example start, game, summary, retry leaves the start fragment plus one game entry, so
        // back from the retry returns to the start screen.
        transaction.addToBackStack(BACK_STACK_STATE_GAME);
        transaction.commit();
    }

    @Override
    public void onShowFalseWords(List<Entry> entries) {
        // Opens the wrong entries in WordsActivity on top of this one, leaving the summary in
        // place for when the user returns.
        startActivity(WordsActivity.getIntent(this, mMaterial, entries));
    }

    @Override
    public void onLeaveGame() {
        finish();
    }
}
