package fi.welvalin.sanastot;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.welvalin.sanastot.activity.AlphabeticalIndexActivity;
import fi.welvalin.sanastot.activity.BookDetailActivity;
import fi.welvalin.sanastot.activity.WordDetailActivity;
import fi.welvalin.sanastot.fragment.AlphabeticalIndexFragment;
import fi.welvalin.sanastot.model.pojo.Entry;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.model.pojo.Section;
import fi.welvalin.sanastot.model.pojo.Unit;
import fi.welvalin.sanastot.ui.adapter.AlphabeticalIndexAdapter;
import fi.welvalin.sanastot.ui.adapter.BookDetailAdapter;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class BookTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void shelfOpensTheBookWithItsUnitsAndSectionsAndUpdatesAnOutOfDateOne() throws Exception {
        Material stored = Screens.store("fr-1");
        stored.setUpdatedAt("2025-01-01T08:00:00Z");
        Screens.withLocal(local -> {
            local.updateMaterial(stored, false);
            return null;
        });
        AppCompatActivity shelf = Screens.launch();
        Screens.waitFor("the merge", () -> !Screens.withLocal(local -> local.getMaterial("fr-1")).isUpToDate());
        Screens.shownList(shelf);
        Screens.rowWithText(shelf.findViewById(R.id.recycler_view), "Frans Voor Beginners").performClick();
        assertTrue(Screens.tracked("open_material"));

        AppCompatActivity book = Robolectric.buildActivity(BookDetailActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup().get();
        Screens.waitFor("the units", () -> Screens.shownList(book).contains("Unit 2: À l'école"));
        assertEquals(asList("Alphabetical index", "Units", "Unit 1: Bonjour", "Greetings", "Family",
                "Unit 2: À l'école"), Screens.shownList(book));
        Screens.waitFor("the update", () -> Screens.withLocal(local -> local.getMaterial("fr-1")).isUpToDate());
        assertEquals("2026-03-01T08:00:00Z", Screens.withLocal(local -> local.getMaterial("fr-1")).getUpdatedAt());
    }

    @Test
    public void sectionsShowOnlyWhenSomeUnitHasMoreThanOne() {
        BookDetailAdapter adapter = new BookDetailAdapter(new Material());
        adapter.updateItems(asList(unit(1), unit(1)));
        assertEquals(3 + 2, adapter.getItemCount());
        adapter.updateItems(asList(unit(1), unit(2)));
        assertEquals(3 + 2 + 3, adapter.getItemCount());
    }

    private static Unit unit(int sections) {
        Unit unit = new Unit();
        unit.setSections(new ArrayList<>());
        for (int i = 0; i < sections; i++) {
            unit.getSections().add(new Section());
        }
        return unit;
    }

    @Test
    public void indexListsEntriesByLetterSearchesAndSwapsLanguages() throws Exception {
        Material material = Screens.store("fr-1");
        AppCompatActivity book = Robolectric.buildActivity(BookDetailActivity.class,
                BookDetailActivity.getIntent(mContext, material)).setup().get();
        Screens.rowWithText(book.findViewById(R.id.recycler_view), "Alphabetical index").performClick();
        Intent fromRow = shadowOf(book).getNextStartedActivity();
        shadowOf(book).clickMenuItem(R.id.action_alpha_vocabulary);
        assertEquals(AlphabeticalIndexActivity.class.getName(),
                shadowOf(book).getNextStartedActivity().getComponent().getClassName());

        AppCompatActivity index = Robolectric.buildActivity(AlphabeticalIndexActivity.class, fromRow).setup().get();
        assertEquals(asList("1-9", "1er janvier", "1 januari", "B", "bonjour", "hallo, goedendag", "E",
                "l’école", "school", "M", "la\u00a0mère, mères", "moeder", "#", "à bientôt", "tot straks"),
                Screens.shownList(index));
        assertEquals(asList("French", "Dutch"), asList(text(index, R.id.text_from), text(index, R.id.text_to)));

        AlphabeticalIndexFragment fragment = (AlphabeticalIndexFragment) index.getSupportFragmentManager()
                .findFragmentByTag(AlphabeticalIndexFragment.FRAGMENT_TAG);
        fragment.onQueryTextChange("bon");
        Screens.waitFor("the search", () -> Screens.shownList(index).size() == 3);
        assertEquals(asList("B", "bonjour", "hallo, goedendag"), Screens.shownList(index));
        fragment.onQueryTextChange("xyz");
        Screens.waitFor("the empty text", () -> index.findViewById(R.id.text_empty).isShown());

        fragment.onQueryTextChange("");
        Screens.waitFor("all entries", () -> Screens.shownList(index).size() == 15);
        index.findViewById(R.id.image_swap).performClick();
        Screens.waitFor("the Dutch entries", () -> Screens.shownList(index).contains("het\u00a0boek"));
        assertEquals(asList("B", "het\u00a0boek", "livre", "H", "hallo", "bonjour, salut"), Screens.shownList(index));
        assertEquals(asList("Dutch", "French"), asList(text(index, R.id.text_from), text(index, R.id.text_to)));
    }

    @Test
    public void indexShowsTheNewestSearchWhenAnOlderOneFinishesLater() throws Exception {
        Material material = Screens.store("fr-1");
        AppCompatActivity index = Robolectric.buildActivity(AlphabeticalIndexActivity.class,
                AlphabeticalIndexActivity.getIntent(mContext, material)).setup().get();
        Screens.shownList(index);
        AlphabeticalIndexFragment fragment = (AlphabeticalIndexFragment) index.getSupportFragmentManager()
                .findFragmentByTag(AlphabeticalIndexFragment.FRAGMENT_TAG);
        List<Runnable> loads = new ArrayList<>();
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.from(loads::add));
        try {
            fragment.onQueryTextChange("b");
            fragment.onQueryTextChange("bon");
        } finally {
            RxJavaHooks.reset();
        }
        loads.get(1).run();
        loads.get(0).run();
        Screens.waitFor("the search", () -> Screens.shownList(index).size() == 3);
        assertEquals(asList("B", "bonjour", "hallo, goedendag"), Screens.shownList(index));
    }

    @Test
    public void recycledIndexRowDropsTheTranslationForAnEntryWithout() throws Exception {
        Screens.store("fr-1");
        List<Entry> entries = Screens.withLocal(local -> local.getAlphaEntries("fr-1", "fr", ""));
        entries.get(1).setTargs(new ArrayList<>());
        AlphabeticalIndexAdapter adapter = new AlphabeticalIndexAdapter(mContext, true, true, 0);
        adapter.updateItems(entries);
        RecyclerView list = new RecyclerView(mContext);
        list.setLayoutManager(new LinearLayoutManager(mContext));
        AlphabeticalIndexAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.text_target)).getText().toString());
    }

    @Test
    public void academicIndexHasNoSwap() throws Exception {
        Material material = Screens.store("bio-1");
        AppCompatActivity index = Robolectric.buildActivity(AlphabeticalIndexActivity.class,
                AlphabeticalIndexActivity.getIntent(mContext, material)).setup().get();
        assertEquals(asList("C", "de\u00a0celkern", "het deel van de cel dat het DNA bevat"), Screens.shownList(index));
        assertEquals(View.GONE, index.findViewById(R.id.language_switcher_view).getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.image_swap).getVisibility());
    }

    @Test
    public void entryOpensItsWordDetail() throws Exception {
        Material material = Screens.store("fr-1");
        AppCompatActivity index = Robolectric.buildActivity(AlphabeticalIndexActivity.class,
                AlphabeticalIndexActivity.getIntent(mContext, material)).setup().get();
        Screens.shownList(index);
        Screens.rowWithText(index.findViewById(R.id.recycler_view), "bonjour").performClick();

        AppCompatActivity word = Robolectric.buildActivity(WordDetailActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        assertEquals("bonjour", word.getSupportActionBar().getTitle());
        assertEquals("bonjour bɔ̃ʒuʁ", text(word, R.id.text_head));
        assertEquals("hallo, goedendag", text(word, R.id.text_target));
        assertEquals(" Bonjour, madame !\nGoedendag, mevrouw! (formeel)", text(word, R.id.text_example));
    }

    private static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
