/*
 * Creates, configures and migrates the local SQLite database that stores vocabulary materials, and
 * turns model objects into ContentValues rows for it. The schema is a tree. A materials row, keyed
 * by its text id, owns units. Each unit owns sections. Entries, targets, phonetics and examples
 * each carry the material id as well. Foreign keys with ON DELETE CASCADE tie children to parents,
 * and onConfigure switches enforcement on. The builder methods take the parent key as an argument,
 * so a parent row must already exist before a child built from it can satisfy its foreign key.
 * onUpgrade brings older files forward to version 7 one column-adding step at a time.
 */
package fi.welvalin.sanastot.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fi.welvalin.sanastot.model.pojo.Entry;
import fi.welvalin.sanastot.model.pojo.Example;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.model.pojo.Phonetic;
import fi.welvalin.sanastot.model.pojo.Section;
import fi.welvalin.sanastot.model.pojo.Target;
import fi.welvalin.sanastot.model.pojo.Unit;

import timber.log.Timber;

/**
 * SQLiteOpenHelper decides which callback runs by comparing the version stored in the file with
 * DATABASE_VERSION. A new file runs onCreate only. An older file runs onUpgrade with its old
 * number. onConfigure runs before either of them on every connection.
 */
public class VocabulariesDatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name under the app's database directory; changing it makes the helper start a fresh
     * empty database instead of opening the existing one.
     */
    private static final String DATABASE_NAME = "vocabularies.db";
    /**
     * Raising this number makes the framework call onUpgrade for existing files. Any column added
     * here must also appear in the matching CREATE string, because fresh installs skip onUpgrade
     * entirely.
     */
    private static final int DATABASE_VERSION = 7;

    /**
     * The materials table is the root of the schema: units, entries, targets, phonetics and
     * examples all reference its _id with cascading deletes.
     */
    public static final String TABLE_MATERIALS = "materials";
    /**
     * Text primary key holding the material's own id (see getMaterialContentValues), not a
     * generated row number, so each material id can appear only once.
     */
    public static final String MATERIALS_COLUMN_ID = "_id";
    public static final String MATERIALS_COLUMN_VERSION = "version";
    public static final String MATERIALS_COLUMN_PRIMARY_COLOR = "primaryColor";
    public static final String MATERIALS_COLUMN_LANGUAGE = "language";
    public static final String MATERIALS_COLUMN_BUNDLE_ID = "bundleId";
    public static final String MATERIALS_COLUMN_BUNDLE_TITLE = "bundleTitle";
    public static final String MATERIALS_COLUMN_MATERIAL_TITLE = "materialTitle";
    public static final String MATERIALS_COLUMN_PRODUCT_ID = "productId";
    public static final String MATERIALS_COLUMN_COVER_IMAGE = "coverImage";
    public static final String MATERIALS_COLUMN_UPDATED_AT = "updatedAt";
    public static final String MATERIALS_COLUMN_CREATED_AT = "createdAt";
    public static final String MATERIALS_COLUMN_HIDDEN = "hidden";
    public static final String MATERIALS_COLUMN_ACADEMIC_SUBJECT = "academicSubject";
    public static final String MATERIALS_COLUMN_STATE = "state";
    public static final String MATERIALS_COLUMN_UP_TO_DATE = "upToDate";

    /**
     * Units hang off a material; their _id is generated, while unitId keeps the unit number
     * supplied by the model.
     */
    public static final String TABLE_UNITS = "units";
    public static final String UNITS_COLUMN_ID = "_id";
    /**
     * Holds the materials._id text of the owning material; NOT NULL plus the foreign key mean the
     * material row must exist first.
     */
    public static final String UNITS_COLUMN_MATERIAL_ID = "materialId";
    public static final String UNITS_COLUMN_UNIT_ID = "unitId";
    public static final String UNITS_COLUMN_UNIT_TITLE = "unitTitle";

    /**
     * Sections hang off units through the generated units._id, not through the model's unitId
     * value.
     */
    public static final String TABLE_SECTIONS = "sections";
    public static final String SECTIONS_COLUMN_ID = "_id";
    /**
     * References units._id, so deleting a unit, or the material above it, removes its sections
     * too.
     */
    public static final String SECTIONS_COLUMN_UNIT_ID = "unitId";
    public static final String SECTIONS_COLUMN_SECTION_ID = "sectionId";
    public static final String SECTIONS_COLUMN_SECTION_TITLE = "sectionTitle";

    /**
     * Entries reference the material directly; sectionId is stored without a foreign key, so only
     * the material link cascades.
     */
    public static final String TABLE_ENTRIES = "entries";
    public static final String ENTRIES_COLUMN_ID = "_id";
    public static final String ENTRIES_COLUMN_MATERIAL_ID = "materialId";
    public static final String ENTRIES_COLUMN_SECTION_ID = "sectionId";
    /**
     * Text column, so any ordering on it follows SQLite string comparison rather than numeric
     * order.
     */
    public static final String ENTRIES_COLUMN_SORT_KEY = "sortKey";
    public static final String ENTRIES_COLUMN_GAMES = "games";
    public static final String ENTRIES_COLUMN_ALPHA = "alpha";
    public static final String ENTRIES_COLUMN_POS = "pos";
    public static final String ENTRIES_COLUMN_ART = "art";
    public static final String ENTRIES_COLUMN_HEAD = "head";
    public static final String ENTRIES_COLUMN_IMAGE = "image";
    public static final String ENTRIES_COLUMN_AUDIO = "audio";
    public static final String ENTRIES_COLUMN_ART2 = "art2";
    public static final String ENTRIES_COLUMN_HEAD2 = "head2";
    public static final String ENTRIES_COLUMN_RECT = "rect";
    public static final String ENTRIES_COLUMN_DIPH = "diph";
    public static final String ENTRIES_COLUMN_AINF = "ainf";
    public static final String ENTRIES_COLUMN_AINF1 = "ainf1";
    public static final String ENTRIES_COLUMN_AINF2 = "ainf2";
    public static final String ENTRIES_COLUMN_NINF = "ninf";
    public static final String ENTRIES_COLUMN_NINF1 = "ninf1";
    public static final String ENTRIES_COLUMN_NINF2 = "ninf2";
    public static final String ENTRIES_COLUMN_VINF = "vinf";
    public static final String ENTRIES_COLUMN_VINF1 = "vinf1";
    public static final String ENTRIES_COLUMN_VINF2 = "vinf2";
    public static final String ENTRIES_COLUMN_PINF = "pinf";
    public static final String ENTRIES_COLUMN_PINF1 = "pinf1";
    public static final String ENTRIES_COLUMN_PINF2 = "pinf2";
    public static final String ENTRIES_COLUMN_DECL = "decl";
    public static final String ENTRIES_COLUMN_CONJ = "conj";
    public static final String ENTRIES_COLUMN_GEO = "geo";
    public static final String ENTRIES_COLUMN_GEND = "gend";
    public static final String ENTRIES_COLUMN_EXPL = "expl";
    public static final String ENTRIES_COLUMN_LANG = "lang";

    /**
     * Targets, phonetics and examples link to an entry through a plain entryId column and to the
     * material through a foreign key. They are removed when their material is deleted.
     */
    public static final String TABLE_TARGETS = "targets";
    public static final String TARGETS_COLUMN_ID = "_id";
    public static final String TARGETS_COLUMN_MATERIAL_ID = "materialId";
    public static final String TARGETS_COLUMN_ENTRY_ID = "entryId";
    public static final String TARGETS_COLUMN_TARG = "targ";
    public static final String TARGETS_COLUMN_IMAGE = "image";
    public static final String TARGETS_COLUMN_AUDIO = "audio";
    public static final String TARGETS_COLUMN_RECT = "rect";
    public static final String TARGETS_COLUMN_DIPH = "diph";
    public static final String TARGETS_COLUMN_AINF = "ainf";
    public static final String TARGETS_COLUMN_AINF1 = "ainf1";
    public static final String TARGETS_COLUMN_AINF2 = "ainf2";
    public static final String TARGETS_COLUMN_NINF = "ninf";
    public static final String TARGETS_COLUMN_NINF1 = "ninf1";
    public static final String TARGETS_COLUMN_NINF2 = "ninf2";
    public static final String TARGETS_COLUMN_VINF = "vinf";
    public static final String TARGETS_COLUMN_VINF1 = "vinf1";
    public static final String TARGETS_COLUMN_VINF2 = "vinf2";
    public static final String TARGETS_COLUMN_PINF = "pinf";
    public static final String TARGETS_COLUMN_PINF1 = "pinf1";
    public static final String TARGETS_COLUMN_PINF2 = "pinf2";
    public static final String TARGETS_COLUMN_DECL = "decl";
    public static final String TARGETS_COLUMN_CONJ = "conj";
    public static final String TARGETS_COLUMN_GEO = "geo";
    public static final String TARGETS_COLUMN_GEND = "gend";
    public static final String TARGETS_COLUMN_EXPL = "expl";
    public static final String TARGETS_COLUMN_LANG = "lang";

    public static final String TABLE_PHONETICS = "phonetics";
    public static final String PHONETICS_COLUMN_ID = "_id";
    public static final String PHONETICS_COLUMN_MATERIAL_ID = "materialId";
    public static final String PHONETICS_COLUMN_ENTRY_ID = "entryId";
    public static final String PHONETICS_COLUMN_PHON = "phon";

    public static final String TABLE_EXAMPLES = "examples";
    public static final String EXAMPLES_COLUMN_ID = "_id";
    public static final String EXAMPLES_COLUMN_MATERIAL_ID = "materialId";
    public static final String EXAMPLES_COLUMN_ENTRY_ID = "entryId";
    public static final String EXAMPLES_COLUMN_EXMP = "exmp";
    public static final String EXAMPLES_COLUMN_EX = "ex";
    public static final String EXAMPLES_COLUMN_TEX = "tex";

    /**
     * Builds the materials CREATE statement; academicSubject is listed here so new installs
     * already have the column that onUpgrade adds for version 7.
     */
    private static final String DATABASE_CREATE_MATERIALS = "CREATE TABLE " + TABLE_MATERIALS + "("
            + MATERIALS_COLUMN_ID + " TEXT NOT NULL PRIMARY KEY, "
            + MATERIALS_COLUMN_VERSION + " TEXT, "
            + MATERIALS_COLUMN_PRIMARY_COLOR + " TEXT, "
            + MATERIALS_COLUMN_LANGUAGE + " TEXT, "
            + MATERIALS_COLUMN_BUNDLE_ID + " TEXT, "
            + MATERIALS_COLUMN_BUNDLE_TITLE + " TEXT, "
            + MATERIALS_COLUMN_MATERIAL_TITLE + " TEXT, "
            + MATERIALS_COLUMN_PRODUCT_ID + " TEXT, "
            + MATERIALS_COLUMN_COVER_IMAGE + " TEXT, "
            + MATERIALS_COLUMN_UPDATED_AT + " TEXT, "
            + MATERIALS_COLUMN_CREATED_AT + " TEXT, "
            + MATERIALS_COLUMN_HIDDEN + " INTEGER, "
            + MATERIALS_COLUMN_STATE + " TEXT, "
            + MATERIALS_COLUMN_ACADEMIC_SUBJECT + " INTEGER, "
            + MATERIALS_COLUMN_UP_TO_DATE +");";

    /**
     * AUTOINCREMENT keeps the generated ids from being reused after deletes, so a stale unit id
     * cannot silently point at a newer unit.
     */
    private static final String DATABASE_CREATE_UNITS = "CREATE TABLE " + TABLE_UNITS + "("
            + UNITS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + UNITS_COLUMN_MATERIAL_ID + " TEXT NOT NULL, "
            + UNITS_COLUMN_UNIT_ID + " INTEGER, "
            + UNITS_COLUMN_UNIT_TITLE + " TEXT, "
            + "FOREIGN KEY (" + UNITS_COLUMN_MATERIAL_ID + ") REFERENCES "
            + TABLE_MATERIALS + " (" + MATERIALS_COLUMN_ID + ") ON DELETE CASCADE);";

    /**
     * The foreign key targets units._id, so the value passed as unitId must be the row id produced
     * when the unit row was inserted.
     */
    private static final String DATABASE_CREATE_SECTIONS = "CREATE TABLE " + TABLE_SECTIONS + "("
            + SECTIONS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SECTIONS_COLUMN_UNIT_ID + " INTEGER NOT NULL, "
            + SECTIONS_COLUMN_SECTION_ID + " INTEGER, "
            + SECTIONS_COLUMN_SECTION_TITLE + " TEXT, "
            + "FOREIGN KEY (" + SECTIONS_COLUMN_UNIT_ID + ") REFERENCES "
            + TABLE_UNITS + " (" + UNITS_COLUMN_ID + ") ON DELETE CASCADE);";

    /**
     * Includes image and audio, which older files only gain through the version 4 and 5 upgrade
     * steps.
     */
    private static final String DATABASE_CREATE_ENTRIES = "CREATE TABLE " + TABLE_ENTRIES + "("
            + ENTRIES_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ENTRIES_COLUMN_MATERIAL_ID + " TEXT NOT NULL, "
            + ENTRIES_COLUMN_SECTION_ID + " INTEGER, "
            + ENTRIES_COLUMN_SORT_KEY + " TEXT, "
            + ENTRIES_COLUMN_GAMES + " INTEGER, "
            + ENTRIES_COLUMN_ALPHA + " INTEGER, "
            + ENTRIES_COLUMN_POS + " TEXT, "
            + ENTRIES_COLUMN_ART + " TEXT, "
            + ENTRIES_COLUMN_HEAD + " TEXT, "
            + ENTRIES_COLUMN_IMAGE + " TEXT, "
            + ENTRIES_COLUMN_AUDIO + " TEXT, "
            + ENTRIES_COLUMN_ART2 + " TEXT, "
            + ENTRIES_COLUMN_HEAD2 + " TEXT, "
            + ENTRIES_COLUMN_RECT + " TEXT, "
            + ENTRIES_COLUMN_DIPH + " TEXT, "
            + ENTRIES_COLUMN_AINF + " TEXT, "
            + ENTRIES_COLUMN_AINF1 + " TEXT, "
            + ENTRIES_COLUMN_AINF2 + " TEXT, "
            + ENTRIES_COLUMN_NINF + " TEXT, "
            + ENTRIES_COLUMN_NINF1 + " TEXT, "
            + ENTRIES_COLUMN_NINF2 + " TEXT, "
            + ENTRIES_COLUMN_VINF + " TEXT, "
            + ENTRIES_COLUMN_VINF1 + " TEXT, "
            + ENTRIES_COLUMN_VINF2 + " TEXT, "
            + ENTRIES_COLUMN_PINF + " TEXT, "
            + ENTRIES_COLUMN_PINF1 + " TEXT, "
            + ENTRIES_COLUMN_PINF2 + " TEXT, "
            + ENTRIES_COLUMN_DECL + " TEXT, "
            + ENTRIES_COLUMN_CONJ + " TEXT, "
            + ENTRIES_COLUMN_GEO + " TEXT, "
            + ENTRIES_COLUMN_GEND + " TEXT, "
            + ENTRIES_COLUMN_EXPL + " TEXT, "
            + ENTRIES_COLUMN_LANG + " TEXT, "
            + "FOREIGN KEY (" + ENTRIES_COLUMN_MATERIAL_ID + ") REFERENCES "
            + TABLE_MATERIALS + " (" + MATERIALS_COLUMN_ID + ") ON DELETE CASCADE);";

    /**
     * Both materialId and entryId are NOT NULL, but only materialId is backed by a foreign key
     * constraint.
     */
    private static final String DATABASE_CREATE_TARGETS = "CREATE TABLE " + TABLE_TARGETS + "("
            + TARGETS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TARGETS_COLUMN_MATERIAL_ID + " TEXT NOT NULL, "
            + TARGETS_COLUMN_ENTRY_ID + " INTEGER NOT NULL, "
            + TARGETS_COLUMN_TARG + " TEXT, "
            + TARGETS_COLUMN_IMAGE + " TEXT, "
            + TARGETS_COLUMN_AUDIO + " TEXT, "
            + TARGETS_COLUMN_RECT + " TEXT, "
            + TARGETS_COLUMN_DIPH + " TEXT, "
            + TARGETS_COLUMN_AINF + " TEXT, "
            + TARGETS_COLUMN_AINF1 + " TEXT, "
            + TARGETS_COLUMN_AINF2 + " TEXT, "
            + TARGETS_COLUMN_NINF + " TEXT, "
            + TARGETS_COLUMN_NINF1 + " TEXT, "
            + TARGETS_COLUMN_NINF2 + " TEXT, "
            + TARGETS_COLUMN_VINF + " TEXT, "
            + TARGETS_COLUMN_VINF1 + " TEXT, "
            + TARGETS_COLUMN_VINF2 + " TEXT, "
            + TARGETS_COLUMN_PINF + " TEXT, "
            + TARGETS_COLUMN_PINF1 + " TEXT, "
            + TARGETS_COLUMN_PINF2 + " TEXT, "
            + TARGETS_COLUMN_DECL + " TEXT, "
            + TARGETS_COLUMN_CONJ + " TEXT, "
            + TARGETS_COLUMN_GEO + " TEXT, "
            + TARGETS_COLUMN_GEND + " TEXT, "
            + TARGETS_COLUMN_EXPL + " TEXT, "
            + TARGETS_COLUMN_LANG + " TEXT, "
            + "FOREIGN KEY (" + TARGETS_COLUMN_MATERIAL_ID + ") REFERENCES "
            + TABLE_MATERIALS + " (" + MATERIALS_COLUMN_ID + ") ON DELETE CASCADE);";

    /**
     * Same shape as examples: one text value per row, tied to a material and an entry id.
     */
    private static final String DATABASE_CREATE_PHONETICS = "CREATE TABLE " + TABLE_PHONETICS + "("
            + PHONETICS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PHONETICS_COLUMN_MATERIAL_ID + " TEXT NOT NULL, "
            + PHONETICS_COLUMN_ENTRY_ID + " INTEGER NOT NULL, "
            + PHONETICS_COLUMN_PHON + " TEXT, "
            + "FOREIGN KEY (" + PHONETICS_COLUMN_MATERIAL_ID + ") REFERENCES "
            + TABLE_MATERIALS + " (" + MATERIALS_COLUMN_ID + ") ON DELETE CASCADE);";

    private static final String DATABASE_CREATE_EXAMPLES = "CREATE TABLE " + TABLE_EXAMPLES + "("
            + EXAMPLES_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + EXAMPLES_COLUMN_MATERIAL_ID + " TEXT NOT NULL, "
            + EXAMPLES_COLUMN_ENTRY_ID + " INTEGER NOT NULL, "
            + EXAMPLES_COLUMN_EXMP + " TEXT, "
            + EXAMPLES_COLUMN_EX + " TEXT, "
            + EXAMPLES_COLUMN_TEX + " TEXT, "
            + "FOREIGN KEY (" + EXAMPLES_COLUMN_MATERIAL_ID + ") REFERENCES "
            + TABLE_MATERIALS + " (" + MATERIALS_COLUMN_ID + ") ON DELETE CASCADE);";

    /**
     * Passing a null CursorFactory gives the framework's default cursors. The file is opened or
     * created lazily, on the first getReadableDatabase or getWritableDatabase call, not here.
     */
    public VocabulariesDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once when the file does not yet exist, inside the framework's transaction, so a failure
     * in any statement leaves no half-built schema behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Parent tables are created before the tables that reference them: materials, then units,
        // then sections and the material-linked tables.
        db.execSQL(DATABASE_CREATE_MATERIALS);
        db.execSQL(DATABASE_CREATE_UNITS);
        db.execSQL(DATABASE_CREATE_SECTIONS);
        db.execSQL(DATABASE_CREATE_ENTRIES);
        db.execSQL(DATABASE_CREATE_TARGETS);
        db.execSQL(DATABASE_CREATE_PHONETICS);
        db.execSQL(DATABASE_CREATE_EXAMPLES);
    }

    /**
     * Called only when the stored version is lower than DATABASE_VERSION, so oldVersion here
     * ranges from 1 to 6 and no default branch is needed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // NOTE: This switch statement is designed to handle cascading database
        // updates, starting at the current version and falling through to all
        // future upgrade cases.
        switch(oldVersion) {
            // The case bodies have no break, so execution falls through to every later case. For
            // example, oldVersion 4 runs cases 4, 5 and 6: it adds entries.audio, then
            // targets.audio, then materials.academicSubject, ending at version 7.
            case 1:
                // SQLite's ALTER TABLE ADD COLUMN appends a nullable column, so existing rows read
                // NULL for it until they are rewritten.
                db.execSQL("ALTER TABLE " + TABLE_ENTRIES + " ADD COLUMN " + ENTRIES_COLUMN_NINF + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_ENTRIES + " ADD COLUMN " + ENTRIES_COLUMN_VINF + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_ENTRIES + " ADD COLUMN " + ENTRIES_COLUMN_PINF1 + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_ENTRIES + " ADD COLUMN " + ENTRIES_COLUMN_PINF2 + " TEXT");

                db.execSQL("ALTER TABLE " + TABLE_TARGETS + " ADD COLUMN " + TARGETS_COLUMN_NINF + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_TARGETS + " ADD COLUMN " + TARGETS_COLUMN_VINF + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_TARGETS + " ADD COLUMN " + TARGETS_COLUMN_PINF1 + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_TARGETS + " ADD COLUMN " + TARGETS_COLUMN_PINF2 + " TEXT");

            // From version 2 only targets gains its image column; entries gains image one step
            // later in case 3.
            case 2:
                Timber.d("Upgrade to version 3");
                db.execSQL("ALTER TABLE " + TABLE_TARGETS + " ADD COLUMN " + TARGETS_COLUMN_IMAGE + " TEXT");

            case 3:
                Timber.d("Upgrade to version 4");
                db.execSQL("ALTER TABLE " + TABLE_ENTRIES + " ADD COLUMN " + ENTRIES_COLUMN_IMAGE + " TEXT");

            case 4:
                Timber.d("Upgrade to version 5");
                db.execSQL("ALTER TABLE " + TABLE_ENTRIES + " ADD COLUMN " + ENTRIES_COLUMN_AUDIO + " TEXT");

            case 5:
                Timber.d("Upgrade to version 6");
                db.execSQL("ALTER TABLE " + TABLE_TARGETS + " ADD COLUMN " + TARGETS_COLUMN_AUDIO + " TEXT");

            // Each step is logged through Timber so the chain of steps taken during one upgrade
            // can be followed in debug output.
            case 6:
                Timber.d("Upgrade to version 7");
                // NOT NULL on an added column needs a non-null default, so every existing material
                // gets 0 as its academicSubject code.
                db.execSQL("ALTER TABLE " + TABLE_MATERIALS + " ADD COLUMN " + MATERIALS_COLUMN_ACADEMIC_SUBJECT + " INTEGER DEFAULT 0 NOT NULL");
        }
    }

    /**
     * SQLite enforces foreign keys per connection and leaves them off by default. Without this
     * call the ON DELETE CASCADE clauses would not run, and deleting a material would leave its
     * child rows behind.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Maps one Material to a full materials row, including its own id as the primary key, so the
     * result suits both inserts and whole-row replacements.
     */
    public ContentValues getMaterialContentValues(Material material) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MATERIALS_COLUMN_ID, material.getMaterialId());
        contentValues.put(MATERIALS_COLUMN_VERSION, material.getVersion());
        contentValues.put(MATERIALS_COLUMN_PRIMARY_COLOR, material.getPrimaryColor());
        contentValues.put(MATERIALS_COLUMN_LANGUAGE, material.getLanguage());
        contentValues.put(MATERIALS_COLUMN_BUNDLE_ID, material.getBundleId());
        contentValues.put(MATERIALS_COLUMN_BUNDLE_TITLE, material.getBundleTitle());
        contentValues.put(MATERIALS_COLUMN_MATERIAL_TITLE, material.getMaterialTitle());
        contentValues.put(MATERIALS_COLUMN_PRODUCT_ID, material.getProductId());
        contentValues.put(MATERIALS_COLUMN_COVER_IMAGE, material.getCoverImage());
        contentValues.put(MATERIALS_COLUMN_UPDATED_AT, material.getUpdatedAt());
        contentValues.put(MATERIALS_COLUMN_CREATED_AT, material.getCreatedAt());
        // ContentValues has overloads for each boxed primitive type, and SQLite stores boolean
        // values as the integers 1 and 0.
        contentValues.put(MATERIALS_COLUMN_HIDDEN, material.isHidden());
        contentValues.put(MATERIALS_COLUMN_STATE, material.getState());
        contentValues.put(MATERIALS_COLUMN_UP_TO_DATE, material.isUpToDate());
        // The subject type is stored as its numeric code. If getSubjectType returns null, this
        // dereference throws before any row is written.
        contentValues.put(MATERIALS_COLUMN_ACADEMIC_SUBJECT, material.getSubjectType().getCode());
        return contentValues;
    }

    /**
     * The materialId argument must match an existing materials._id, or an insert fails the foreign
     * key check while enforcement is on.
     */
    public ContentValues getUnitContentValues(String materialId, Unit unit) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(UNITS_COLUMN_MATERIAL_ID, materialId);
        // This is the model's own unit number; the generated _id that sections must reference
        // comes back from the insert, not from here.
        contentValues.put(UNITS_COLUMN_UNIT_ID, unit.getUnitId());
        contentValues.put(UNITS_COLUMN_UNIT_TITLE, unit.getUnitTitle());
        return contentValues;
    }

    /**
     * The unitId parameter is the units row id that the foreign key checks, which may differ from
     * unit.getUnitId().
     */
    public ContentValues getSectionContentValues(long unitId, Section section) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SECTIONS_COLUMN_UNIT_ID, unitId);
        contentValues.put(SECTIONS_COLUMN_SECTION_ID, section.getSectionId());
        contentValues.put(SECTIONS_COLUMN_SECTION_TITLE, section.getSectionTitle());
        return contentValues;
    }

    /**
     * Writes the material link and the given sectionId alongside every Entry field. The entry's
     * own _id is generated on insert, and that value is what targets, phonetics and examples take
     * as entryId.
     */
    public ContentValues getEntryContentValues(String materialId, long sectionId, Entry entry) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ENTRIES_COLUMN_MATERIAL_ID, materialId);
        // Stored as given; no constraint checks that a section row with this id exists.
        contentValues.put(ENTRIES_COLUMN_SECTION_ID, sectionId);
        contentValues.put(ENTRIES_COLUMN_SORT_KEY, entry.getSortKey());
        contentValues.put(ENTRIES_COLUMN_GAMES, entry.isGames());
        contentValues.put(ENTRIES_COLUMN_ALPHA, entry.isAlpha());
        contentValues.put(ENTRIES_COLUMN_POS, entry.getPos());
        contentValues.put(ENTRIES_COLUMN_ART, entry.getArt());
        contentValues.put(ENTRIES_COLUMN_HEAD, entry.getHead());
        contentValues.put(ENTRIES_COLUMN_IMAGE, entry.getImage());
        contentValues.put(ENTRIES_COLUMN_AUDIO, entry.getAudio());
        contentValues.put(ENTRIES_COLUMN_ART2, entry.getArt2());
        contentValues.put(ENTRIES_COLUMN_HEAD2, entry.getHead2());
        contentValues.put(ENTRIES_COLUMN_RECT, entry.getRect());
        contentValues.put(ENTRIES_COLUMN_DIPH, entry.getDiph());
        contentValues.put(ENTRIES_COLUMN_AINF, entry.getAinf());
        contentValues.put(ENTRIES_COLUMN_AINF1, entry.getAinf1());
        contentValues.put(ENTRIES_COLUMN_AINF2, entry.getAinf2());
        contentValues.put(ENTRIES_COLUMN_NINF, entry.getNinf());
        contentValues.put(ENTRIES_COLUMN_NINF1, entry.getNinf1());
        contentValues.put(ENTRIES_COLUMN_NINF2, entry.getNinf2());
        contentValues.put(ENTRIES_COLUMN_VINF, entry.getVinf());
        contentValues.put(ENTRIES_COLUMN_VINF1, entry.getVinf1());
        contentValues.put(ENTRIES_COLUMN_VINF2, entry.getVinf2());
        contentValues.put(ENTRIES_COLUMN_PINF, entry.getPinf());
        contentValues.put(ENTRIES_COLUMN_PINF1, entry.getPinf1());
        contentValues.put(ENTRIES_COLUMN_PINF2, entry.getPinf2());
        contentValues.put(ENTRIES_COLUMN_DECL, entry.getDecl());
        contentValues.put(ENTRIES_COLUMN_CONJ, entry.getConj());
        contentValues.put(ENTRIES_COLUMN_GEO, entry.getGeo());
        contentValues.put(ENTRIES_COLUMN_GEND, entry.getGend());
        contentValues.put(ENTRIES_COLUMN_EXPL, entry.getExpl());
        contentValues.put(ENTRIES_COLUMN_LANG, entry.getLang());
        return contentValues;
    }

    /**
     * Copies every Target field into the row and takes the material id and the owning entry id
     * from the caller.
     */
    public ContentValues getTargetContentValues(String materialId, long entryId, Target target) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TARGETS_COLUMN_MATERIAL_ID, materialId);
        contentValues.put(TARGETS_COLUMN_ENTRY_ID, entryId);
        contentValues.put(TARGETS_COLUMN_TARG, target.getTarg());
        contentValues.put(TARGETS_COLUMN_IMAGE, target.getImage());
        contentValues.put(TARGETS_COLUMN_AUDIO, target.getAudio());
        contentValues.put(TARGETS_COLUMN_RECT, target.getRect());
        contentValues.put(TARGETS_COLUMN_DIPH, target.getDiph());
        contentValues.put(TARGETS_COLUMN_AINF, target.getAinf());
        contentValues.put(TARGETS_COLUMN_AINF1, target.getAinf1());
        contentValues.put(TARGETS_COLUMN_AINF2, target.getAinf2());
        contentValues.put(TARGETS_COLUMN_NINF, target.getNinf());
        contentValues.put(TARGETS_COLUMN_NINF1, target.getNinf1());
        contentValues.put(TARGETS_COLUMN_NINF2, target.getNinf2());
        contentValues.put(TARGETS_COLUMN_VINF, target.getVinf());
        contentValues.put(TARGETS_COLUMN_VINF1, target.getVinf1());
        contentValues.put(TARGETS_COLUMN_VINF2, target.getVinf2());
        contentValues.put(TARGETS_COLUMN_PINF, target.getPinf());
        contentValues.put(TARGETS_COLUMN_PINF1, target.getPinf1());
        contentValues.put(TARGETS_COLUMN_PINF2, target.getPinf2());
        contentValues.put(TARGETS_COLUMN_DECL, target.getDecl());
        contentValues.put(TARGETS_COLUMN_CONJ, target.getConj());
        contentValues.put(TARGETS_COLUMN_GEO, target.getGeo());
        contentValues.put(TARGETS_COLUMN_GEND, target.getGend());
        contentValues.put(TARGETS_COLUMN_EXPL, target.getExpl());
        contentValues.put(TARGETS_COLUMN_LANG, target.getLang());
        return contentValues;
    }

    /**
     * Produces one row per Phonetic; an entry with several phonetics gets several rows sharing the
     * same entryId.
     */
    public ContentValues getPhoneticContentValues(String materialId, long entryId, Phonetic phonetic) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PHONETICS_COLUMN_MATERIAL_ID, materialId);
        contentValues.put(PHONETICS_COLUMN_ENTRY_ID, entryId);
        contentValues.put(PHONETICS_COLUMN_PHON, phonetic.getPhonetic());
        return contentValues;
    }

    /**
     * Stores the example in three text columns taken from getExample, getEx and getTex, alongside
     * the material id and the owning entry id.
     */
    public ContentValues getExampleContentValues(String materialId, long entryId, Example example) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EXAMPLES_COLUMN_MATERIAL_ID, materialId);
        contentValues.put(EXAMPLES_COLUMN_ENTRY_ID, entryId);
        contentValues.put(EXAMPLES_COLUMN_EXMP, example.getExample());
        contentValues.put(EXAMPLES_COLUMN_EX, example.getEx());
        contentValues.put(EXAMPLES_COLUMN_TEX, example.getTex());
        return contentValues;
    }
}
