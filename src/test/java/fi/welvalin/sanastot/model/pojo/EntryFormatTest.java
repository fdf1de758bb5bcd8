/*
 * Checks how an Entry formats its headword and its targets: how the article is joined, which
 * inflection is shown, and how the geo tag is shown for different languages. Every case goes
 * through getFormatted or getFormattedTargets with the same numeric arguments and compares the
 * plain string.
 */
package fi.welvalin.sanastot.model.pojo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryFormatTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static Entry entry(String lang, String art, String head) {
        Entry entry = new Entry();
        entry.setLang(lang);
        entry.setArt(art);
        entry.setHead(head);
        return entry;
    }

    private String head(Entry entry) {
        return entry.getFormatted(mContext, 20, 14, true).toString();
    }

    @Test
    public void headJoinsItsArticleAndShowsTheFirstInflectionFound() {
        // The elided article l’ is joined to the head with no space, while "la" is joined with a
        // no-break space. Of ninf1 and ninf2, only ninf1 is shown, after a comma.
        assertEquals("l’école", head(entry("fr", "l’", "école")));
        Entry mere = entry("fr", "la", "mère");
        mere.setNinf1("mères");
        mere.setNinf2("mèren");
        assertEquals("la\u00a0mère, mères", head(mere));
    }

    @Test
    public void swedishGeoStandsInBrackets() {
        Entry swedish = entry("sv", null, "bil");
        // For Swedish the geo code follows the head in brackets, for Dutch after a plain space. A
        // Swedish target gets the same bracket form.
        swedish.setGeo("fi");
        assertEquals("bil (fi)", head(swedish));
        Entry dutch = entry("nl", null, "auto");
        dutch.setGeo("be");
        assertEquals("auto be", head(dutch));

        Target target = new Target();
        target.setTarg("bil");
        target.setGeo("fi");
        target.setLang("sv");
        swedish.setTargs(java.util.Collections.singletonList(target));
        assertEquals("bil (fi)", swedish.getFormattedTargets(mContext, 20, 14).toString());
    }
}
