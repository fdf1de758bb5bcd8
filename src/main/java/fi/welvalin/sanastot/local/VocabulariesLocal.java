/*
 * Stores vocabulary materials in a local SQLite database and reads them back as model objects. A
 * material is written as a tree of rows (units, sections, entries, and each entry's targets,
 * phonetics and examples) inside one transaction, and each level passes down the row id returned
 * by the insert above it. Reads use joined queries whose rows repeat a parent once per child. The
 * cursor converters walk forward over these runs and fold each run into one object, so they depend
 * on each query's ORDER BY keeping a parent's rows together. open() must be called before any
 * other method, since it sets the database handle that all of them use.
 */
package fi.welvalin.sanastot.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fi.welvalin.sanastot.model.pojo.Entry;
import fi.welvalin.sanastot.model.pojo.Example;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.model.pojo.Phonetic;
import fi.welvalin.sanastot.model.pojo.Section;
import fi.welvalin.sanastot.model.pojo.Target;
import fi.welvalin.sanastot.model.pojo.Unit;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles local database operations.
 */
public class VocabulariesLocal {

    /**
     * Handle set by open() and null until then, so every query or insert made before open() fails
     * with a NullPointerException.
     */
    private SQLiteDatabase database;
    /**
     * Created once per instance in the constructor. It is used both to open the database and to
     * turn model objects into ContentValues for each table.
     */
    private VocabulariesDatabaseHelper dbHelper;

    /**
     * Public c-tor
     *
     * @param context
     */
    public VocabulariesLocal(Context context) {
        // Only builds the helper; no connection is opened until open() is called.
        dbHelper = new VocabulariesDatabaseHelper(context);
    }

    /**
     * Opens database connection
     *
     * @throws SQLException
     */
    public void open() throws SQLException {
        // Asks the helper for a writable handle, which this class uses for reads as well as
        // writes.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes database connection
     */
    public void close() {
        // Closes through the helper rather than the handle, and the database field keeps its old
        // reference, so open() must run again before further calls.
        dbHelper.close();
    }

    /**
     * Inserts material
     *
     * @param material Material to be inserted
     */
    public void insertMaterial(Material material) {
        // Everything below runs in one transaction, so the material row and its whole child tree
        // are committed together or not at all.
        database.beginTransaction();

        try {
            // Put material to contentValues
            ContentValues materialValues = dbHelper.getMaterialContentValues(material);
            // SQLiteDatabase.insert returns -1 when the row cannot be inserted. The returned row
            // id is not used further, since children are keyed by the material's own string id.
            long materialId = database.insert("materials", null, materialValues);

            // Insert children only if parent inserted successfully
            if (materialId != -1) {
                // Units get their sections and entries inserted recursively, with each level
                // passing down the row id of the row just inserted.
                insertUnits(material.getMaterialId(), material.getUnits());
                // Alpha entries hang directly off the material, so they are passed -1 in place of
                // a section row id.
                insertEntries(material.getMaterialId(), -1, material.getAlphaEntries());
                // Reached only when the material row went in. If insert returned -1, the
                // transaction ends without this call, so nothing is stored and no exception
                // reaches the caller.
                database.setTransactionSuccessful();
            }

        } catch (Exception e) {
            // Any exception skips setTransactionSuccessful. The finally block then rolls back the
            // whole material with its children, and the caller gets the exception.
            throw e;
        } finally {
            // Commits if setTransactionSuccessful was called and rolls back otherwise. It must run
            // on every path, or the transaction stays open on this connection.
            database.endTransaction();
        }
    }

    /**
     * Updates material
     *
     * @param material        Material to be updated
     * @param replaceChildren
     */
    public void updateMaterial(Material material, boolean replaceChildren) {
        // The update and the optional child replacement share one transaction, so a failure midway
        // leaves the stored material as it was.
        database.beginTransaction();

        try {
            String[] materialIdArg = {material.getMaterialId()};
            ContentValues materialValues = dbHelper.getMaterialContentValues(material);

            // The update returns the number of rows changed. Zero means no material has this id,
            // and then no children are touched.
            if (database.update("materials",
                    materialValues,
                    "_id = ?",
                    materialIdArg) > 0) {

                // With replaceChildren false, only the material row's own columns change and the
                // stored child tree is kept.
                if (replaceChildren) {
                    // Units, entries, targets, phonetics and examples each receive the material id
                    // when inserted, so each of these tables is cleared with one statement instead
                    // of walking parent links.
                    database.delete("units",
                            "materialId = ?",
                            materialIdArg);

                    database.delete("entries",
                            "materialId = ?",
                            materialIdArg);

                    database.delete("targets",
                            "materialId = ?",
                            materialIdArg);

                    database.delete("phonetics",
                            "materialId = ?",
                            materialIdArg);

                    database.delete("examples",
                            "materialId = ?",
                            materialIdArg);

                    // Re-inserts the tree from the passed material the same way insertMaterial
                    // does. The deletes must come first, or the old and new children would both
                    // remain.
                    insertUnits(material.getMaterialId(), material.getUnits());
                    insertEntries(material.getMaterialId(), -1, material.getAlphaEntries());
                }
            }

            // Set even when the update matched no row, so a missing material is a no-op rather
            // than an error.
            database.setTransactionSuccessful();

        } catch (Exception e) {
            // An exception in the deletes or inserts skips the commit, so the old children stay in
            // place, and goes on to the caller.
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes single material
     *
     * @param material Material to be deleted
     */
    public void deleteMaterial(Material material) {
        // A single statement, so it needs no explicit transaction.
        String[] idArg = {material.getMaterialId()};

        database.delete("materials",
                "_id = ?",
                idArg);
    }

    /**
     * Deletes multiple materials.
     *
     * @param materialIds List of material ids to delete
     */
    public void deleteMaterials(List<String> materialIds) {
        // The id list goes into one DELETE with an IN clause, so all listed materials are removed
        // by one statement.
        database.beginTransaction();

        try {
            String[] idArgs = new String[materialIds.size()];
            StringBuilder idArgsBuilder = new StringBuilder();
            // Copies each id into the argument array and appends one placeholder per id, separated
            // by commas; for ids a, b and c this yields "?, ?, ?".
            for (int end = materialIds.size(), i = 0; i < end; i++) {
                idArgs[i] = materialIds.get(i);

                if (i != 0) {
                    idArgsBuilder.append(", ");
                }
                idArgsBuilder.append("?");
            }
            // Wrapping afterwards gives " IN (?, ?, ?)" for the three-id example, which is
            // appended to the _id column name below. The ids are bound as arguments and never
            // spliced into the SQL text.
            idArgsBuilder.insert(0, " IN (");
            idArgsBuilder.append(")");

            database.delete("materials",
                    "_id" + idArgsBuilder.toString(),
                    idArgs);

            database.setTransactionSuccessful();

        } catch (Exception e) {
            // On an exception the method returns without committing. The finally block still ends
            // the transaction, which rolls the delete back, and the caller is not told.
            return;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Gets single material
     *
     * @param materialId
     * @return found material
     */
    public Material getMaterial(String materialId) {
        Material material;
        String[] materialIdArg = {materialId};

        // Query material
        Cursor cursorMaterial = database.query("materials",
                null,           // columns
                "_id = ?",      // where
                materialIdArg,  // where args
                null,           // groupBy
                null,           // having
                null);          // orderBy

        // The caller is expected to pass an existing id. The cursor is moved to the first matching
        // row and handed to the shared converter, which reads that one row.
        cursorMaterial.moveToFirst();
        material = DbHelper.INSTANCE.cursorToMaterial(cursorMaterial);

        // The cursor is closed after the Material is built, so the converter must copy values out
        // rather than keep the cursor.
        cursorMaterial.close();

        return material;
    }

    /**
     * Checks if material with given material id exists.
     *
     * @param materialId Material id to check
     * @return true if material exists
     */
    public boolean hasMaterial(String materialId) {
        boolean found = false;
        String[] materialIdArg = {materialId};

        // Query material
        Cursor cursorMaterial = database.query("materials",
                null,           // columns
                "_id = ?",      // where
                materialIdArg,  // where args
                null,           // groupBy
                null,           // having
                null);          // orderBy

        // Only the row count matters, although all columns are requested.
        found = cursorMaterial.getCount() > 0;
        cursorMaterial.close();

        return found;
    }

    /**
     * Gets all materials
     *
     * @return list of materials
     */
    public List<Material> getMaterials() {
        List<Material> materials = new ArrayList<>();

        // Query materials
        Cursor cursorMaterials = database.query("materials",
                null,           // columns
                null,           // where
                null,           // where args
                null,           // groupBy
                null,           // having
                "materials.language, materials.materialTitle");          // orderBy

        // Steps one row at a time; each row is one material, in language-then-title order from the
        // query.
        cursorMaterials.moveToFirst();
        while (!cursorMaterials.isAfterLast()) {
            materials.add(DbHelper.INSTANCE.cursorToMaterial(cursorMaterials));
            cursorMaterials.moveToNext();
        }

        cursorMaterials.close();

        return materials;
    }

    /**
     * Gets units of material
     *
     * @param materialId
     * @return List of units
     */
    public List<Unit> getUnits(String materialId) {
        // The query returns one row per section with the unit columns repeated, and a unit's rows
        // are adjacent because of the ORDER BY on units.unitId.
        List<Unit> units = new ArrayList<>();

        // Query units
        String sql = "SELECT units.unitId, units.unitTitle, sections.sectionId, sections.sectionTitle"
                + " FROM units"
                + " LEFT JOIN sections ON units._id = sections.unitId"
                + " WHERE units.materialId = ?"
                + " ORDER BY units.unitId COLLATE NOCASE"
                + ", sections.sectionId";

        String[] materialIdArgs = {materialId};

        // The LEFT JOIN keeps units that have no sections, giving each such unit one row with
        // empty section columns.
        Cursor cursorUnits = database.rawQuery(sql, materialIdArgs);

        cursorUnits.moveToFirst();
        // There is no moveToNext here. cursorToUnit consumes all rows of one unit and leaves the
        // cursor on the next unit's first row or after the last row, which is what ends this loop.
        while (!cursorUnits.isAfterLast()) {
            units.add(cursorToUnit(cursorUnits));
        }

        cursorUnits.close();

        return units;
    }

    /**
     * Gets alpha entries of given material and search text
     *
     * @param materialId
     * @param language
     * @param searchText
     * @return sorted list of entries
     */
    public List<Entry> getAlphaEntries(String materialId, String language, String searchText) {
        List<Entry> entries = new ArrayList<>();

        // Arguments follow the order of the three placeholders: material, language, then the
        // search text wrapped in % so LIKE matches it anywhere in the head. For "talo" the pattern
        // is "%talo%"; an empty search text gives "%%", which matches any non-null head.
        String[] materialIdArgs = {materialId, language, "%" + searchText + "%"};

        // Selects 29 entry columns (0-28), 24 target columns (29-52), 2 phonetic columns (53-54)
        // and 4 example columns (55-58), which cursorToAlphaEntry reads by fixed position, so any
        // column change here must be mirrored there. Ordering by entries._id after sortKey keeps
        // every row of one entry adjacent even when two entries share a sort key.
        String sql = "SELECT entries._id, entries.sortKey, entries.pos, entries.art, entries.head"
                + ", entries.image, entries.audio, entries.art2, entries.head2, entries.rect, entries.diph"
                + ", entries.ainf, entries.ainf1, entries.ainf2, entries.ninf, entries.ninf1, entries.ninf2"
                + ", entries.vinf, entries.vinf1, entries.vinf2, entries.pinf, entries.pinf1, entries.pinf2"
                + ", entries.decl, entries.conj, entries.geo, entries.gend, entries.expl, entries.lang"
                + ", targets._id, targets.targ, targets.image, targets.audio, targets.rect, targets.diph"
                + ", targets.ainf, targets.ainf1, targets.ainf2, targets.ninf, targets.ninf1, targets.ninf2"
                + ", targets.vinf, targets.vinf1, targets.vinf2, targets.pinf, targets.pinf1, targets.pinf2"
                + ", targets.decl, targets.conj, targets.geo, targets.gend, targets.expl, targets.lang"
                + ", phonetics._id, phonetics.phon"
                + ", examples._id, examples.exmp, examples.ex, examples.tex"
                + " FROM entries"
                + " LEFT JOIN targets ON entries._id = targets.entryId"
                + " LEFT JOIN phonetics ON entries._id = phonetics.entryId"
                + " LEFT JOIN examples ON entries._id = examples.entryId"
                + " WHERE entries.materialId = ?"
                + " AND entries.lang = ?"
                + " AND entries.alpha = 1"
                + " AND entries.head LIKE ?"
                + " ORDER BY entries.sortKey COLLATE NOCASE"
                + ", entries._id"
                + ", targets._id";

        // With three LEFT JOINs, an entry appears once for every combination of its children. One
        // with 2 targets, 2 phonetics and 3 examples spans 2 times 2 times 3 = 12 rows, which the
        // converter collapses into one Entry.
        Cursor cursorEntries = database.rawQuery(sql, materialIdArgs);

        cursorEntries.moveToFirst();
        // As in getUnits, the converter advances the cursor past all rows of one entry, so the
        // loop has no moveToNext.
        while (!cursorEntries.isAfterLast()) {
            entries.add(cursorToAlphaEntry(cursorEntries));
        }

        cursorEntries.close();

        return entries;
    }

    /**
     * Get game entries of given material and search criteria
     *
     * @param materialId
     * @param unitId
     * @param sectionId
     * @param language
     * @return shuffled list of entries
     */
    public List<Entry> getGameEntries(String materialId, int unitId, int sectionId, String language) {
        List<Entry> entries = new ArrayList<>();

        // Only three placeholders are bound. The section filter, when used, is written into the
        // SQL text as an int, so the argument array stays the same size either way.
        String[] materialIdArgs = {materialId, String.valueOf(unitId), language};

        // Selects 26 entry columns (0-25) and 22 target columns (26-47) in the order
        // cursorToGameEntry reads them. The inner joins drop entries that have no target and tie
        // each entry to its unit through its section row. The unitId argument is matched against
        // units.unitId, not the units._id row id.
        StringBuilder sql = new StringBuilder("SELECT entries._id, entries.pos, entries.art, entries.head"
                + ", entries.image, entries.audio, entries.art2, entries.head2"
                + ", entries.ainf, entries.ainf1, entries.ainf2, entries.ninf, entries.ninf1, entries.ninf2"
                + ", entries.vinf, entries.vinf1, entries.vinf2, entries.pinf, entries.pinf1, entries.pinf2"
                + ", entries.decl, entries.conj, entries.geo, entries.gend, entries.expl, entries.lang"
                + ", targets._id, targets.targ, targets.image, targets.audio"
                + ", targets.ainf, targets.ainf1, targets.ainf2, targets.ninf, targets.ninf1, targets.ninf2"
                + ", targets.vinf, targets.vinf1, targets.vinf2, targets.pinf, targets.pinf1, targets.pinf2"
                + ", targets.decl, targets.conj, targets.geo, targets.gend, targets.expl, targets.lang"
                + " FROM entries"
                + " INNER JOIN targets ON entries._id = targets.entryId"
                + " INNER JOIN sections ON sections._id = entries.sectionId"
                + " INNER JOIN units ON units._id = sections.unitId"
                + " WHERE units.materialId = ?"
                + " AND units.unitId = ?"
                + " AND ");
        // A negative sectionId means no section filter, so every section of the unit is included.
        // The open " AND " above is always closed by the language condition that follows.
        if (sectionId >= 0) {
            sql.append("sections.sectionId = " + sectionId + " AND ");
        }
        sql.append("entries.lang = ?"
                + " AND entries.games = 1"
                + " ORDER BY entries._id, targets._id");

        // Rows come ordered by entry and then target id, so each entry's rows are adjacent for the
        // converter.
        Cursor cursorEntries = database.rawQuery(sql.toString(), materialIdArgs);

        cursorEntries.moveToFirst();
        // The converter consumes all target rows of one entry per call, as in getAlphaEntries.
        while (!cursorEntries.isAfterLast()) {
            entries.add(cursorToGameEntry(cursorEntries));
        }

        cursorEntries.close();

        // Shuffle entries
        Collections.shuffle(entries);

        // Returned in the random order produced by the shuffle. Only whole entries are reordered,
        // and each keeps its targets in id order.
        return entries;
    }

    /**
     * Inserts all units of given material
     *
     * @param materialId
     * @param units      Units to be inserted
     */
    private void insertUnits(String materialId, List<Unit> units) {
        // Null and empty lists are treated alike, so a material without units inserts nothing
        // here.
        if (units == null || units.isEmpty()) {
            return;
        }

        for (Unit unit : units) {
            // Insert units into the database
            ContentValues unitValues = dbHelper.getUnitContentValues(materialId, unit);
            // The returned value is the new row's id, not unit.getUnitId(). Sections store this
            // row id, and getUnits joins on it through units._id.
            long unitId = database.insert("units", null, unitValues);

            // Insert unit's children only if unit inserted successfully
            if (unitId != -1) {
                // A unit whose insert returned -1 is skipped along with its sections, but the loop
                // goes on and the transaction can still commit the rest.
                insertSections(materialId, unitId, unit.getSections());
            }
        }
    }

    /**
     * Inserts all sections of unit
     *
     * @param materialId
     * @param unitId     id of parent unit
     * @param sections   Sections that are inserted
     */
    private void insertSections(String materialId, long unitId, List<Section> sections) {
        // Same null-or-empty guard as the other insert helpers.
        if (sections == null || sections.isEmpty()) {
            return;
        }

        for (Section section : sections) {
            // Insert sections into the database
            ContentValues sectionValues = dbHelper.getSectionContentValues(unitId, section);
            // The row id returned here is what entries store as their section, and what the game
            // queries join on through sections._id.
            long sectionId = database.insert("sections", null, sectionValues);

            // Insert section's children only if parent inserted successfully
            if (sectionId != -1) {
                // The material id is passed through so that entries and their children can later
                // be found or deleted by material alone.
                insertEntries(materialId, sectionId, section.getEntries());
            }
        }
    }

    /**
     * Inserts all section entries
     *
     * @param materialId
     * @param sectionId  Parent id
     * @param entries    Entries that will be inserted
     */
    private void insertEntries(String materialId, long sectionId, List<Entry> entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }

        for (Entry entry : entries) {
            // Insert entries into the database
            ContentValues entryValues = dbHelper.getEntryContentValues(materialId, sectionId, entry);
            // For section entries, sectionId is a sections row id; for alpha entries, it is the -1
            // passed from insertMaterial and updateMaterial.
            long entryId = database.insert("entries", null, entryValues);

            // Insert entry's children only if parent inserted successfully
            if (entryId != -1) {
                // Targets, phonetics and examples each receive the new entries row id, which the
                // alpha and game queries join on as entryId.
                insertTargets(materialId, entryId, entry.getTargs());
                insertPhonetics(materialId, entryId, entry.getPhons());
                insertExamples(materialId, entryId, entry.getExmps());
            }
        }
    }

    /**
     * Inserts all entry targets
     *
     * @param materialId
     * @param entryId    Parent id
     * @param targets    Target that will be inserted
     */
    private void insertTargets(String materialId, long entryId, List<Target> targets) {
        if (targets == null || targets.isEmpty()) {
            return;
        }

        for (Target target : targets) {
            // Insert targets into the database
            ContentValues targetValues = dbHelper.getTargetContentValues(materialId, entryId, target);
            // Targets are leaf rows with no children, so the returned row id is not needed.
            database.insert("targets", null, targetValues);
        }
    }

    /**
     * Inserts all entry phonetics
     *
     * @param materialId
     * @param entryId    Parent id
     * @param phonetics  Phonetics who will be inserted
     */
    private void insertPhonetics(String materialId, long entryId, List<Phonetic> phonetics) {
        if (phonetics == null || phonetics.isEmpty()) {
            return;
        }

        for (Phonetic phonetic : phonetics) {
            // Insert phonetics into the database
            ContentValues phoneticValues = dbHelper.getPhoneticContentValues(materialId, entryId, phonetic);
            // Like targets, phonetics are leaf rows, and the returned id is not needed.
            database.insert("phonetics", null, phoneticValues);
        }
    }

    /**
     * Inserts all entry examples
     *
     * @param materialId
     * @param entryId    Parent id
     * @param examples   Examples who will be inserted
     */
    private void insertExamples(String materialId, long entryId, List<Example> examples) {
        if (examples == null || examples.isEmpty()) {
            return;
        }

        for (Example example : examples) {
            // Insert examples into the database
            ContentValues exampleValues = dbHelper.getExampleContentValues(materialId, entryId, example);
            // Examples are leaf rows as well, so the insert result is not kept.
            database.insert("examples", null, exampleValues);
        }
    }

    /**
     * Converts sql cursor to unit
     *
     * @param cursor database cursor
     * @return unit from cursor
     */
    private Unit cursorToUnit(Cursor cursor) {
        // Called with the cursor on a unit's first row; the unit columns are read once from that
        // row.
        Unit unit = new Unit();
        unit.setUnitId(cursor.getInt(0));
        unit.setUnitTitle(cursor.getString(1));
        List<Section> sections = new ArrayList<>();

        // A do-while loop, so the current row's section is always taken, even when the unit has
        // only one row.
        do {
            Section section = new Section();
            section.setSectionId(cursor.getInt(2));
            section.setSectionTitle(cursor.getString(3));

            sections.add(section);

            // Advancing here is what moves getUnits' loop forward. The loop stops at the first row
            // with a different units.unitId and leaves the cursor there; for rows with unit ids 1,
            // 1, 2, the first call takes two sections and returns on the third row.
            cursor.moveToNext();
        } while (!cursor.isAfterLast() && cursor.getInt(0) == unit.getUnitId());

        // A unit with no sections still has its one LEFT JOIN row, so it gets one Section built
        // from that row's empty section columns.
        unit.setSections(sections);

        return unit;
    }

    /**
     * Converts sql cursor to alpha entry
     *
     * @param cursor database cursor
     * @return entry from cursor
     */
    private Entry cursorToAlphaEntry(Cursor cursor) {
        // Called with the cursor on an entry's first row. Entry columns 0-28 are the same on all
        // of the entry's rows, so they are read once here.
        int currentIndex = 0;
        Entry entry = new Entry();
        entry.setId(cursor.getInt(currentIndex++));
        entry.setSortKey(cursor.getString(currentIndex++));
        entry.setPos(cursor.getString(currentIndex++));
        entry.setArt(cursor.getString(currentIndex++));
        entry.setHead(cursor.getString(currentIndex++));
        entry.setImage(cursor.getString(currentIndex++));
        entry.setAudio(cursor.getString(currentIndex++));
        entry.setArt2(cursor.getString(currentIndex++));
        entry.setHead2(cursor.getString(currentIndex++));
        entry.setRect(cursor.getString(currentIndex++));
        entry.setDiph(cursor.getString(currentIndex++));
        entry.setAinf(cursor.getString(currentIndex++));
        entry.setAinf1(cursor.getString(currentIndex++));
        entry.setAinf2(cursor.getString(currentIndex++));
        entry.setNinf(cursor.getString(currentIndex++));
        entry.setNinf1(cursor.getString(currentIndex++));
        entry.setNinf2(cursor.getString(currentIndex++));
        entry.setVinf(cursor.getString(currentIndex++));
        entry.setVinf1(cursor.getString(currentIndex++));
        entry.setVinf2(cursor.getString(currentIndex++));
        entry.setPinf(cursor.getString(currentIndex++));
        entry.setPinf1(cursor.getString(currentIndex++));
        entry.setPinf2(cursor.getString(currentIndex++));
        entry.setDecl(cursor.getString(currentIndex++));
        entry.setConj(cursor.getString(currentIndex++));
        entry.setGeo(cursor.getString(currentIndex++));
        entry.setGend(cursor.getString(currentIndex++));
        entry.setExpl(cursor.getString(currentIndex++));
        entry.setLang(cursor.getString(currentIndex++));

        List<Target> targets = new ArrayList<>();
        List<Phonetic> phonetics = new ArrayList<>();
        List<Example> examples = new ArrayList<>();

        // Holds the ids already seen. The joins repeat each child on many rows, and these sets
        // ensure each child is added once, in the order first met.
        Set<Integer> targetIds = new HashSet<>();
        Set<Integer> phoneticIds = new HashSet<>();
        Set<Integer> exampleIds = new HashSet<>();

        // Rows repeat the entry for every joined target, phonetic and example, so collect each child once
        do {
            // Reset on every row, because the target block begins at column 29, targets._id.
            currentIndex = 29;
            int targetId = cursor.getInt(currentIndex);
            if (!targetIds.contains(targetId)) {
                targetIds.add(targetId);
                Target target = new Target();
                // The pre-increment skips the id, so the first field read is targ at 30 and the
                // last, lang, lands on 52.
                target.setTarg(cursor.getString(++currentIndex));
                target.setImage(cursor.getString(++currentIndex));
                target.setAudio(cursor.getString(++currentIndex));
                target.setRect(cursor.getString(++currentIndex));
                target.setDiph(cursor.getString(++currentIndex));
                target.setAinf(cursor.getString(++currentIndex));
                target.setAinf1(cursor.getString(++currentIndex));
                target.setAinf2(cursor.getString(++currentIndex));
                target.setNinf(cursor.getString(++currentIndex));
                target.setNinf1(cursor.getString(++currentIndex));
                target.setNinf2(cursor.getString(++currentIndex));
                target.setVinf(cursor.getString(++currentIndex));
                target.setVinf1(cursor.getString(++currentIndex));
                target.setVinf2(cursor.getString(++currentIndex));
                target.setPinf(cursor.getString(++currentIndex));
                target.setPinf1(cursor.getString(++currentIndex));
                target.setPinf2(cursor.getString(++currentIndex));
                target.setDecl(cursor.getString(++currentIndex));
                target.setConj(cursor.getString(++currentIndex));
                target.setGeo(cursor.getString(++currentIndex));
                target.setGend(cursor.getString(++currentIndex));
                target.setExpl(cursor.getString(++currentIndex));
                target.setLang(cursor.getString(++currentIndex));
                targets.add(target);
            }

            // 53 = 29 + 1 target id + 23 target fields. A missing phonetic gives a null id from
            // the LEFT JOIN and adds nothing.
            int phoneticId = cursor.getInt(53);
            if (!cursor.isNull(53) && !phoneticIds.contains(phoneticId)) {
                phoneticIds.add(phoneticId);
                Phonetic phonetic = new Phonetic();
                phonetic.setPhonetic(cursor.getString(54));
                phonetics.add(phonetic);
            }

            // Examples start at 55, after phonetics._id (53) and phon (54), and end with
            // examples.tex at 58. A missing example adds nothing either.
            int exampleId = cursor.getInt(55);
            if (!cursor.isNull(55) && !exampleIds.contains(exampleId)) {
                exampleIds.add(exampleId);
                Example example = new Example();
                example.setExample(cursor.getString(56));
                example.setEx(cursor.getString(57));
                example.setTex(cursor.getString(58));
                examples.add(example);
            }

            // Stops at the first row of another entry, compared by the _id in column 0, and leaves
            // the cursor there for the next call from getAlphaEntries.
            cursor.moveToNext();
        } while (!cursor.isAfterLast() && cursor.getInt(0) == entry.getId());

        // Lists are set even when empty, so an entry with no phonetics or examples carries empty
        // lists rather than null.
        entry.setTargs(targets);
        entry.setPhons(phonetics);
        entry.setExmps(examples);

        return entry;
    }

    /**
     * Converts sql cursor to game entry
     *
     * @param cursor database cursor
     * @return entry from cursor
     */
    private Entry cursorToGameEntry(Cursor cursor) {
        // Called with the cursor on an entry's first row. Columns 0-25 hold the entry fields,
        // which are read once since every row of the entry repeats them.
        int currentIndex = 0;
        Entry entry = new Entry();
        entry.setId(cursor.getInt(currentIndex++));
        entry.setPos(cursor.getString(currentIndex++));
        entry.setArt(cursor.getString(currentIndex++));
        entry.setHead(cursor.getString(currentIndex++));
        entry.setImage(cursor.getString(currentIndex++));
        entry.setAudio(cursor.getString(currentIndex++));
        entry.setArt2(cursor.getString(currentIndex++));
        entry.setHead2(cursor.getString(currentIndex++));
        entry.setAinf(cursor.getString(currentIndex++));
        entry.setAinf1(cursor.getString(currentIndex++));
        entry.setAinf2(cursor.getString(currentIndex++));
        entry.setNinf(cursor.getString(currentIndex++));
        entry.setNinf1(cursor.getString(currentIndex++));
        entry.setNinf2(cursor.getString(currentIndex++));
        entry.setVinf(cursor.getString(currentIndex++));
        entry.setVinf1(cursor.getString(currentIndex++));
        entry.setVinf2(cursor.getString(currentIndex++));
        entry.setPinf(cursor.getString(currentIndex++));
        entry.setPinf1(cursor.getString(currentIndex++));
        entry.setPinf2(cursor.getString(currentIndex++));
        entry.setDecl(cursor.getString(currentIndex++));
        entry.setConj(cursor.getString(currentIndex++));
        entry.setGeo(cursor.getString(currentIndex++));
        entry.setGend(cursor.getString(currentIndex++));
        entry.setExpl(cursor.getString(currentIndex++));
        // No increment on the last read: the target columns below use the fixed positions 26-47
        // instead of continuing the counter.
        entry.setLang(cursor.getString(currentIndex));

        List<Target> targets = new ArrayList<>();

        // No id sets are needed here. Each row carries a distinct target of the entry, so every
        // row adds one Target.
        do {
            Target target = new Target();
            // Game entries keep the target row id, which the alpha converter does not set.
            target.setId(cursor.getInt(26));
            target.setTarg(cursor.getString(27));
            target.setImage(cursor.getString(28));
            target.setAudio(cursor.getString(29));
            target.setAinf(cursor.getString(30));
            target.setAinf1(cursor.getString(31));
            target.setAinf2(cursor.getString(32));
            target.setNinf(cursor.getString(33));
            target.setNinf1(cursor.getString(34));
            target.setNinf2(cursor.getString(35));
            target.setVinf(cursor.getString(36));
            target.setVinf1(cursor.getString(37));
            target.setVinf2(cursor.getString(38));
            target.setPinf(cursor.getString(39));
            target.setPinf1(cursor.getString(40));
            target.setPinf2(cursor.getString(41));
            target.setDecl(cursor.getString(42));
            target.setConj(cursor.getString(43));
            target.setGeo(cursor.getString(44));
            target.setGend(cursor.getString(45));
            target.setExpl(cursor.getString(46));
            target.setLang(cursor.getString(47));
            targets.add(target);

            // Stops at the first row of the next entry by _id and leaves the cursor there for the
            // next call from getGameEntries.
            cursor.moveToNext();
        } while (!cursor.isAfterLast() && cursor.getInt(0) == entry.getId());

        entry.setTargs(targets);

        return entry;
    }

    /**
     * Checks if there are game entries available with given search criteria
     *
     * @param materialId
     * @param unitId
     * @param sectionId
     * @param language
     * @return true if entries exists
     */
    public Boolean hasGameEntries(String materialId, int unitId, int sectionId, String language) {
        boolean found = false;

        // Same arguments and filters as getGameEntries, so this tells whether that call would
        // return anything without building the entries.
        String[] materialIdArgs = {materialId, String.valueOf(unitId), language};

        StringBuilder sql = new StringBuilder("SELECT entries._id, entries.head, targets.targ"
                + " FROM entries"
                + " INNER JOIN targets ON entries._id = targets.entryId"
                + " INNER JOIN sections ON sections._id = entries.sectionId"
                + " INNER JOIN units ON units._id = sections.unitId"
                + " WHERE units.materialId = ?"
                + " AND units.unitId = ?"
                + " AND ");
        // Same rule as in getGameEntries: a negative sectionId leaves out the section filter.
        if (sectionId >= 0) {
            sql.append("sections.sectionId = " + sectionId + " AND ");
        }
        sql.append("entries.lang = ?"
                + " AND entries.games = 1");

        Cursor entryCursor = database.rawQuery(sql.toString(), materialIdArgs);

        // Any matching row is enough; the count includes every entry-target row, not only distinct
        // entries.
        found = entryCursor.getCount() > 0;
        entryCursor.close();

        return found;
    }

    /**
     * Checks if there are game entries available with images and given search criteria
     *
     * @param materialId
     * @param unitId
     * @param sectionId
     * @param language
     * @return true if entries exists
     */
    public Boolean hasGameEntriesWithImages(String materialId, int unitId, int sectionId, String language) {
        // Same query as hasGameEntries, plus one more condition: the entry itself must have an
        // image.
        boolean found = false;

        String[] materialIdArgs = {materialId, String.valueOf(unitId), language};

        StringBuilder sql = new StringBuilder("SELECT entries._id, entries.head, targets.targ"
                + " FROM entries"
                + " INNER JOIN targets ON entries._id = targets.entryId"
                + " INNER JOIN sections ON sections._id = entries.sectionId"
                + " INNER JOIN units ON units._id = sections.unitId"
                + " WHERE units.materialId = ?"
                + " AND units.unitId = ?"
                + " AND ");
        if (sectionId >= 0) {
            sql.append("sections.sectionId = " + sectionId + " AND ");
        }
        // Only entries.image is tested; target images play no part in the match.
        sql.append("entries.lang = ?"
                + " AND entries.games = 1"
                + " AND entries.image IS NOT NULL");

        Cursor entryCursor = database.rawQuery(sql.toString(), materialIdArgs);

        // True when at least one entry-target row of the unit, or of the chosen section, has an
        // entry image.
        found = entryCursor.getCount() > 0;
        entryCursor.close();

        return found;
    }
}
