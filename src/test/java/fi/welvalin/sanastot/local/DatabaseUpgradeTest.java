/*
 * Checks that the database helper upgrades each older schema version, 1 to 6, to version 7 and
 * keeps the rows. Each pass first creates the current schema. It then drops the columns that later
 * upgrades add, inserts a material and an entry, and stamps the old version. Next it opens the
 * database through VocabulariesLocal, reads the material back, and queries the added columns. The
 * file is deleted at the end of each pass.
 */
package fi.welvalin.sanastot.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fi.welvalin.sanastot.model.SubjectType;
import fi.welvalin.sanastot.model.pojo.Material;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    /** The columns that the upgrade from each version adds: version 1's first. */
    private static final String[][] ADDED = {
            {"entries.ninf", "entries.vinf", "entries.pinf1", "entries.pinf2",
                    "targets.ninf", "targets.vinf", "targets.pinf1", "targets.pinf2"},
            {"targets.image"}, {"entries.image"}, {"entries.audio"}, {"targets.audio"},
            {"materials.academicSubject"}};

    @Test
    public void databaseOfEachOlderVersionIsUpgradedWithItsRowsKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int version = 1; version <= 6; version++) {
            SQLiteDatabase db = context.openOrCreateDatabase("vocabularies.db", 0, null);
            new VocabulariesDatabaseHelper(context).onCreate(db);
            // Drops the columns of every step from this version up to 6, rolling the schema back
            // to that version. For version 4, that drops entries.audio, targets.audio and
            // materials.academicSubject (ADDED[3] to ADDED[5]).
            for (int step = version; step <= 6; step++) {
                for (String column : ADDED[step - 1]) {
                    String[] tableAndColumn = column.split("\\.");
                    db.execSQL("ALTER TABLE " + tableAndColumn[0] + " DROP COLUMN " + tableAndColumn[1]);
                }
            }
            // The material row leaves out academicSubject, which the older schemas lack. After the
            // upgrade it must read back as SubjectType.Language.
            db.execSQL("INSERT INTO materials (_id, materialTitle, language, hidden, upToDate) VALUES ('fr-1', 'Frans', 'fr', 0, 1)");
            db.execSQL("INSERT INTO entries (materialId, sectionId, head, lang) VALUES ('fr-1', -1, 'livre', 'fr')");
            // Stamps the old version, so the next open through VocabulariesLocal finds that
            // version. The version 7 asserted afterwards shows that this open upgraded the file.
            db.setVersion(version);
            db.close();

            VocabulariesLocal local = new VocabulariesLocal(context);
            local.open();
            Material material = local.getMaterial("fr-1");
            assertEquals("Frans", material.getMaterialTitle());
            assertEquals(SubjectType.Language, material.getSubjectType());
            assertFalse(material.isHidden());
            local.close();

            SQLiteDatabase upgraded = context.openOrCreateDatabase("vocabularies.db", 0, null);
            assertEquals(7, upgraded.getVersion());
            // The query fails if any named column is missing, so running it checks that the
            // upgrade added them. The head read back shows that the entry row survived.
            try (Cursor cursor = upgraded.rawQuery("SELECT head, ninf, pinf2, image, audio FROM entries", null)) {
                cursor.moveToFirst();
                assertEquals("livre", cursor.getString(0));
            }
            // Only the query's success matters here, so the cursor is closed unread.
            upgraded.rawQuery("SELECT image, audio, vinf FROM targets", null).close();
            upgraded.close();
            context.deleteDatabase("vocabularies.db");
        }
    }
}
