/*
 * Tests the shelf screen and the order that its adapter keeps. The first test stores two materials
 * from the local API server straight into the database and launches the app. It then follows the
 * list through the background merge with the server, a long-click selection, and a delete issued
 * through the fragment's action callback. The second test fills a BooksAdapter by hand and reads
 * the title at each position by binding a fresh view holder, with no activity running.
 */
package fi.welvalin.sanastot;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.welvalin.sanastot.fragment.BooksFragment;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.network.VocabulariesApi;
import fi.welvalin.sanastot.ui.adapter.BooksAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    @Test
    public void shelfSortsMergesSelectsAndDeletesBooks() throws Exception {
        Screens.startServer();
        Material french = VocabulariesApi.getInstance().getMaterial("fr-1").toBlocking().first();
        // Changes the update stamp of the stored French copy so that it differs from the server's
        // copy. The merge must then flag it as not up to date, while the unchanged English copy
        // stays up to date.
        french.setUpdatedAt("2025-01-01T08:00:00Z");
        Material english = VocabulariesApi.getInstance().getMaterial("en-1").toBlocking().first();
        Screens.withLocal(local -> {
            local.insertMaterial(french);
            local.insertMaterial(english);
            return null;
        });

        AppCompatActivity shelf = Screens.launch();
        RecyclerView list = shelf.findViewById(R.id.recycler_view);
        // Four texts means two rows: each book row shows its title and then its language, in the
        // order asserted next.
        Screens.waitFor("the books", () -> Screens.shownTexts(list).size() == 4);
        assertEquals(asList("English Basics", "English", "Frans Voor Beginners", "French"), Screens.shownTexts(list));
        // the server has a newer French book: its row is replaced and flagged not up to date
        Screens.waitFor("the merge", () -> !Screens.withLocal(local -> local.getMaterial("fr-1")).isUpToDate());
        assertTrue(Screens.withLocal(local -> local.getMaterial("en-1")).isUpToDate());

        Screens.rowWithText(list, "English Basics").performLongClick();
        // The selection count is shown outside the list, so the whole decor view is searched.
        Screens.waitFor("the selection count", () -> Screens.shownTexts(shelf.getWindow().getDecorView()).contains("1 selected"));
        BooksFragment books = (BooksFragment) shelf.getSupportFragmentManager().findFragmentById(R.id.container);
        // Calls the delete straight on the fragment, with a null mode and a fake menu item,
        // instead of clicking through the action menu.
        books.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));

        Screens.waitFor("the delete", () -> !Screens.withLocal(local -> local.hasMaterial("en-1")));
        assertTrue(Screens.withLocal(local -> local.hasMaterial("fr-1")));
        // One book is left, so two texts remain, and the empty-shelf text stays hidden.
        Screens.waitFor("the shelf", () -> Screens.shownTexts(list).size() == 2);
        assertEquals(View.GONE, shelf.findViewById(R.id.text_empty).getVisibility());
    }

    @Test
    public void newBookGoesToItsPlaceByLanguageAndTitle() {
        List<Material> books = new ArrayList<>();
        // Titles are given in lower case except "Delta". The expected list shows them with a
        // capital first letter.
        for (String[] book : new String[][] {{"en", "alpha"}, {"fi", "beta"}, {"fi", "Delta"}}) {
            books.add(book(book[0], book[1]));
        }
        BooksAdapter adapter = new BooksAdapter();
        adapter.updateItems(books, false);
        // Each addItem puts the book in its place by language and then title, ignoring case. Plain
        // string order would put "Delta" before "charlie", but here "charlie" goes between Beta
        // and Delta. "de" sorts before "en", so zulu goes first.
        adapter.addItem(book("fi", "charlie"));
        adapter.addItem(book("de", "zulu"));

        List<String> order = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            order.add(titleAt(adapter, i));
        }
        assertEquals(asList("Zulu", "Alpha", "Beta", "Charlie", "Delta"), order);
    }

    private static Material book(String language, String title) {
        Material material = new Material();
        // The id joins language and title, e.g. "fi" + "beta" gives "fibeta", so every test book
        // has its own id.
        material.setMaterialId(language + title);
        material.setLanguage(language);
        material.setMaterialTitle(title);
        material.setPrimaryColor("#1E5F9E");
        return material;
    }

    private static String titleAt(BooksAdapter adapter, int position) {
        // A throwaway RecyclerView serves only as the parent for createViewHolder. Binding the new
        // holder at the position renders that row, and its title view is read back.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        BooksAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.text_title)).getText().toString();
    }
}
