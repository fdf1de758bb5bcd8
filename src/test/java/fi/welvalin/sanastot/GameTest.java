package fi.welvalin.sanastot;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import fi.welvalin.sanastot.activity.BookDetailActivity;
import fi.welvalin.sanastot.activity.FlipCardGameActivity;
import fi.welvalin.sanastot.activity.WordsActivity;
import fi.welvalin.sanastot.fragment.FlipCardGameFragment;
import fi.welvalin.sanastot.fragment.FlipCardWithImageGameFragment;
import fi.welvalin.sanastot.model.VocabulariesModel;
import fi.welvalin.sanastot.model.pojo.Entry;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.model.pojo.Section;
import fi.welvalin.sanastot.model.pojo.Unit;
import fi.welvalin.sanastot.ui.widget.FlipCard;
import fi.welvalin.sanastot.ui.widget.FlipCardWithImage;
import fi.welvalin.sanastot.ui.widget.PlayButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class GameTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Opens the book and taps the row of a unit or a section, as the user does. */
    private static AppCompatActivity tapInBook(Material material, String row) {
        AppCompatActivity book = Robolectric.buildActivity(BookDetailActivity.class,
                BookDetailActivity.getIntent(RuntimeEnvironment.getApplication(), material)).setup().get();
        Screens.rowWithText(book.findViewById(R.id.recycler_view), row).performClick();
        return Robolectric.buildActivity(FlipCardGameActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
    }

    private static AppCompatActivity game(Material material, int unit, Section section) {
        return Robolectric.buildActivity(FlipCardGameActivity.class, FlipCardGameActivity.getIntent(
                RuntimeEnvironment.getApplication(), material, material.getUnits().get(unit), section)).setup().get();
    }

    private static List<String> shown(AppCompatActivity game) {
        return Screens.shownTexts(game.findViewById(R.id.container));
    }

    private static boolean checked(AppCompatActivity game, int radio) {
        return ((RadioButton) game.findViewById(radio)).isChecked();
    }

    private static Fragment shownFragment(AppCompatActivity game) {
        return game.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void waitForChoices(AppCompatActivity game) {
        Screens.waitFor("the choices", () -> game.findViewById(R.id.raised_button).isEnabled());
    }

    private static void start(AppCompatActivity game) {
        waitForChoices(game);
        game.findViewById(R.id.raised_button).performClick();
        Screens.waitFor("the first card", () -> game.findViewById(R.id.progress_count) != null
                && ((TextView) game.findViewById(R.id.progress_count)).getText().toString().startsWith("0/"));
    }

    private static void touch(View card, int action, long downTime, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        card.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the card's middle, or flings it to the right when dx is not 0. */
    private static void gesture(FlipCard card, float dx) {
        long down = SystemClock.uptimeMillis();
        float x = card.getCenterX();
        float y = card.getCenterY();
        touch(card, MotionEvent.ACTION_DOWN, down, down, x, y);
        for (int step = 1; step <= 3 && dx != 0; step++) {
            touch(card, MotionEvent.ACTION_MOVE, down, down + 10 * step, x + dx * step / 3, y);
        }
        touch(card, MotionEvent.ACTION_UP, down, down + 40, x + dx, y);
    }

    @Test
    public void unitAndSectionTapsOpenTheGameStartWithTheChoicesTheirEntriesAllow() throws Exception {
        Material material = Screens.store("fr-1");

        AppCompatActivity unitGame = tapInBook(material, "Unit 2: À l'école");
        assertTrue(Screens.tracked("open_unit"));
        assertEquals("Unit 2: À l'école", unitGame.getSupportActionBar().getTitle());
        waitForChoices(unitGame);
        assertEquals(asList("Practise words", "Word cards: French to Dutch", "Word cards: Dutch to French", "Start"),
                shown(unitGame));
        assertTrue(checked(unitGame, R.id.radio_button_default));

        AppCompatActivity sectionGame = tapInBook(material, "Greetings");
        assertTrue(Screens.tracked("open_section"));
        assertEquals("Greetings", sectionGame.getSupportActionBar().getTitle());
        waitForChoices(sectionGame);
        assertEquals(asList("Practise words", "Image cards: French to Dutch", "Image cards: Dutch to French", "Start"),
                shown(sectionGame));
        assertTrue(checked(sectionGame, R.id.radio_button_default_images));
    }

    @Test
    public void withoutDutchEntriesTheOtherLanguageIsChosenAndItsEntriesServe() throws Exception {
        Material english = Screens.store("en-1");
        AppCompatActivity game = game(english, 0, null);
        waitForChoices(game);
        assertTrue(checked(game, R.id.radio_button_other));
        assertEquals(View.VISIBLE, game.findViewById(R.id.radio_button_other).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.radio_button_other_images).getVisibility());

        // the other choice asks for Dutch cards; the model falls back to the book's language
        List<Entry> entries = VocabulariesModel.getInstance()
                .getLocalGameEntries(mContext, "en-1", 1, -1, "nl", "en").toBlocking().first();
        assertEquals(2, entries.size());
        assertEquals("en", entries.get(0).getLang());
    }

    @Test
    public void titleFallsBackFromSectionToUnitToBook() throws Exception {
        Material material = Screens.store("fr-1");
        Unit unit = material.getUnits().get(1);
        assertEquals("Unit 2: À l'école", game(material, 1, unit.getSections().get(0)).getSupportActionBar().getTitle());
        unit.setUnitTitle("");
        assertEquals("frans voor beginners", game(material, 1, null).getSupportActionBar().getTitle());
    }

    @Test
    public void wordCardsFlipAndMoveOnByButtonAndSwipeUntilTheSummary() throws Exception {
        AppCompatActivity game = game(Screens.store("en-1"), 0, null);
        start(game);
        assertTrue(shownFragment(game) instanceof FlipCardGameFragment);
        assertEquals("0/2", ((TextView) game.findViewById(R.id.progress_count)).getText().toString());
        FlipCard light = game.findViewById(R.id.flip_card_light);
        FlipCard dark = game.findViewById(R.id.flip_card_dark);
        String first = Screens.shownTexts(light).get(0);

        game.findViewById(R.id.floating_action_button_flip).performClick();
        Screens.waitFor("the targets", () -> dark.isShown());
        assertEquals(first.equals("red") ? "rood" : "blauw", Screens.shownTexts(dark).get(0));
        game.findViewById(R.id.floating_action_button_false).performClick();
        Screens.waitFor("the second card", () -> shown(game).contains("1/2") && light.isShown());

        gesture(light, 0);
        Screens.waitFor("the flip", dark::isShown);
        gesture(dark, 120);
        Screens.waitFor("the summary", () -> shown(game).contains(game.getString(R.string.game_summary))
                || shown(game).contains(game.getString(R.string.game_practice_false_words)));
        assertEquals(asList("Correct", "1", "False", "1", "Practise the false words", "Show the false words"), shown(game));
    }

    @Test
    public void imageCardsShowImagesAndTextCardsForEntriesWithout() throws Exception {
        AppCompatActivity game = tapInBook(Screens.store("fr-1"), "Family");
        start(game);
        assertTrue(shownFragment(game) instanceof FlipCardWithImageGameFragment);
        View imageCard = game.findViewById(R.id.flip_card_with_image_light);
        View textCard = game.findViewById(R.id.flip_card_light_only_text);
        List<Boolean> imageShown = new ArrayList<>();
        for (int card = 1; card <= 2; card++) {
            Screens.waitFor("a card", () -> imageCard.isShown() || textCard.isShown());
            imageShown.add(imageCard.isShown());
            if (textCard.isShown()) {
                assertEquals("le\u00a0père, pères", Screens.shownTexts(textCard).get(0));
            }
            game.findViewById(R.id.floating_action_button_flip).performClick();
            game.findViewById(R.id.floating_action_button_correct).performClick();
            int answered = card;
            Screens.waitFor("the next card", () -> shown(game).contains(answered + "/2") || shown(game).contains("Leave"));
        }
        assertTrue(imageShown.contains(true) && imageShown.contains(false));
        assertEquals(asList("Correct", "2", "False", "0", "Leave"), shown(game));
        game.findViewById(R.id.raised_button).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void summaryReplaysOrListsTheFalseWordsInTheSameKindOfCards() throws Exception {
        AppCompatActivity game = tapInBook(Screens.store("fr-1"), "Family");
        start(game);
        for (int card = 1; card <= 2; card++) {
            game.findViewById(R.id.floating_action_button_flip).performClick();
            game.findViewById(card == 1 ? R.id.floating_action_button_false : R.id.floating_action_button_correct).performClick();
            int answered = card;
            Screens.waitFor("the answer", () -> shown(game).contains(answered + "/2") || shown(game).contains("Correct"));
        }
        Screens.waitFor("the summary", () -> shown(game).contains("Show the false words"));
        assertEquals(asList("Correct", "1", "False", "1", "Practise the false words", "Show the false words"), shown(game));

        game.findViewById(R.id.flat_button_show).performClick();
        AppCompatActivity words = Robolectric.buildActivity(WordsActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        Screens.waitFor("the false word", () -> Screens.shownTexts(words.findViewById(R.id.recycler_view)).size() == 2);

        game.findViewById(R.id.raised_button).performClick();
        Screens.waitFor("the replay", () -> shownFragment(game) instanceof FlipCardWithImageGameFragment
                && shown(game).contains("0/1"));
    }

    @Test
    public void falseAnswersOutlastARotationInBothKindsOfCards() throws Exception {
        Material english = Screens.store("en-1");
        Material french = Screens.store("fr-1");
        Unit bonjour = french.getUnits().get(0);
        for (Intent intent : asList(FlipCardGameActivity.getIntent(mContext, english, english.getUnits().get(0), null),
                FlipCardGameActivity.getIntent(mContext, french, bonjour, bonjour.getSections().get(1)))) {
            ActivityController<FlipCardGameActivity> controller =
                    Robolectric.buildActivity(FlipCardGameActivity.class, intent).setup();
            start(controller.get());
            answer(controller.get(), R.id.floating_action_button_false, "1/2");
            controller.recreate();
            AppCompatActivity game = controller.get();
            Screens.waitFor("the second card", () -> shown(game).contains("1/2"));
            answer(game, R.id.floating_action_button_correct, "Correct");
            assertEquals(asList("Correct", "1", "False", "1", "Practise the false words", "Show the false words"), shown(game));
        }
    }

    private static void answer(AppCompatActivity game, int button, String next) {
        game.findViewById(R.id.floating_action_button_flip).performClick();
        game.findViewById(button).performClick();
        Screens.waitFor("the answer", () -> shown(game).contains(next));
    }

    @Test
    public void cardsFlungWithOnlyASwipeListenerReportTheSwipe() {
        List<String> swipes = new ArrayList<>();
        FlipCard card = new FlipCard(mContext);
        card.setOnSwipeListener(new FlipCard.OnSwipeListener() {
            @Override public void onSwipeStart() {}
            @Override public void onSwipeLeft() { swipes.add("left"); }
            @Override public void onSwipeRight() { swipes.add("right"); }
        });
        FlipCardWithImage imageCard = new FlipCardWithImage(mContext);
        imageCard.setOnSwipeListener(new FlipCardWithImage.OnSwipeListener() {
            @Override public void onSwipeStart() {}
            @Override public void onSwipeLeft() { swipes.add("image left"); }
            @Override public void onSwipeRight() { swipes.add("image right"); }
        });
        card.startSwipeAnimation(true);
        imageCard.startSwipeAnimation(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(asList("right", "image left"), swipes);
    }

    @Test
    public void playButtonReleasesItsPlayerOffScreenAndGetsANewOneBack() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ViewGroup screen = Robolectric.setupActivity(AppCompatActivity.class).findViewById(android.R.id.content);
        PlayButton button = new PlayButton(mContext);
        screen.addView(button);
        screen.removeView(button);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        screen.addView(button);
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.IDLE, players.get(1).getState());
    }

    @Test
    public void cardWithAudioShowsThePlayButtonThatPlaysItsSound() throws Exception {
        Material material = Screens.store("fr-1");
        Section greetings = material.getUnits().get(0).getSections().get(0);
        DataSource sound = DataSource.toDataSource(mContext, Uri.parse(Screens.startServer().url() + "/files/hallo.wav"));
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        AppCompatActivity game = game(material, 0, greetings);
        waitForChoices(game);
        game.findViewById(R.id.radio_button_other_images).performClick();
        start(game);
        View play = game.findViewById(R.id.flip_card_with_image_light).findViewById(R.id.audioButton);
        assertEquals(View.VISIBLE, play.getVisibility());
        Screens.waitFor("the prepared sound", play::hasOnClickListeners);
        play.performClick();
        assertTrue(players.stream().anyMatch(player -> player.getState() == ShadowMediaPlayer.State.STARTED
                && sound.equals(player.getDataSource())));
    }
}
