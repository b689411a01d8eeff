/*
 * Creates and opens the SQLite file note_db.db with two tables, note and tab_category. Their
 * column names and CREATE statements live in the nested NotePro and CategoryPro holders. Android
 * calls onCreate once, when the file is first made. It runs both CREATE statements and then seeds
 * two built-in category rows, using the stored Context to read their display names from string
 * resources. onUpgrade is the hook for schema changes, and DB_VERSION is the number that triggers
 * it.
 */
package valmelio.memopad.colornote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.tools.Constants;
import valmelio.memopad.colornote.tools.TimeUtils;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * Used only by the two seeding methods to look up localized category names. onCreate runs
     * after construction, on the first getWritableDatabase or getReadableDatabase call that
     * creates the file.
     */
    private Context context;

    public static class NotePro {
        public static final String NOTE_TABLE_NAME = "note";
        public static final String NOTE_ID = "_id";
        public static final String NOTE_CATEGORY = "category";
        public static final String NOTE_EDIT_TIME = "edit_time";
        public static final String NOTE_DEL_TIME = "del_time";
        public static final String NOTE_IS_DEL = "is_del";
        public static final String NOTE_CONTENT = "content";


        /**
         * A note inserted without a category gets category 1. Content is NOT NULL, so an insert
         * without it is rejected. del_time is the one column without NOT NULL, so it alone may be
         * stored as NULL.
         */
        public static final String CREATE_NOTE_TABLE = "create table " + NOTE_TABLE_NAME + " ( "
                + NOTE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NOTE_CATEGORY + " INTEGER NOT NULL DEFAULT 1 , "
                + NOTE_EDIT_TIME + " INTEGER NOT NULL DEFAULT 0, "
                + NOTE_IS_DEL + " INTEGER NOT NULL DEFAULT 0, "
                + NOTE_DEL_TIME + " INTEGER DEFAULT 0, "
                + NOTE_CONTENT + " TEXT NOT NULL)";
    }

    public static class CategoryPro {
        public static final String CAT_TABLE_NAME = "tab_category";
        public static final String CAT_ID = "_id";
        public static final String CAT_NAME = "name";
        public static final String CAT_EDIT_TIME = "edit_time";
        public static final String CAT_DEL_TIME = "del_time";
        public static final String CAT_NOTE_COUNT = "note_count";
        public static final String CAT_IS_DEL = "is_del";
        public static final String CAT_TYPE = "cat_type";

        /**
         * A row inserted without a type gets cat_type 1; the two seeded rows set their type
         * explicitly from Constants.
         */
        public static final String CREATE_CATEGORY_TABLE = "create table " + CAT_TABLE_NAME + " ( "
                + CAT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CAT_NAME + " TEXT NOT NULL DEFAULT '', "
                + CAT_EDIT_TIME + " INTEGER NOT NULL DEFAULT 0, "
                + CAT_NOTE_COUNT + " INTEGER NOT NULL DEFAULT 0, "
                + CAT_IS_DEL + " INTEGER NOT NULL DEFAULT 0, "
                + CAT_DEL_TIME + " INTEGER DEFAULT 0, "
                + CAT_TYPE + " INTEGER NOT NULL DEFAULT 1"
                + ")";

    }

    public static final String DB_NAME = "note_db.db";
    /**
     * If this number is higher than the version recorded in an existing file, SQLiteOpenHelper
     * calls onUpgrade on the next open instead of onCreate.
     */
    public static final int DB_VERSION = 1;


    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Runs only when the database file does not exist yet. It creates the note and category
     * tables, then inserts the call-note and deleted categories, which get ids 1 and 2.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NotePro.CREATE_NOTE_TABLE);
        db.execSQL(CategoryPro.CREATE_CATEGORY_TABLE);
        insertCallNoteCategory(db);
        insertDeletedCategory(db);
    }

    private void insertCallNoteCategory(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        // Both time columns receive the formatted string from TimeUtils.millis2String for the
        // current moment, and del_time is filled even though the row is marked not deleted.
        contentValues.put(CategoryPro.CAT_DEL_TIME,
                TimeUtils.millis2String(System.currentTimeMillis()));
        contentValues.put(CategoryPro.CAT_EDIT_TIME,
                TimeUtils.millis2String(System.currentTimeMillis()));
        // Android binds a Boolean false as 0, which matches the column's NOT NULL DEFAULT 0.
        contentValues.put(CategoryPro.CAT_IS_DEL, false);
        contentValues.put(CategoryPro.CAT_NAME, context.getString(R.string.str_call_note));
        contentValues.put(CategoryPro.CAT_NOTE_COUNT, 0);
        contentValues.put(CategoryPro.CAT_TYPE, Constants.CATEGORY_TYPE_CALL_NOTE);
        // insert returns the new row id, or -1 if the row is rejected; the result is not checked
        // here.
        db.insert(CategoryPro.CAT_TABLE_NAME, null, contentValues);
    }

    private void insertDeletedCategory(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CategoryPro.CAT_DEL_TIME,
                TimeUtils.millis2String(System.currentTimeMillis()));
        contentValues.put(CategoryPro.CAT_EDIT_TIME,
                TimeUtils.millis2String(System.currentTimeMillis()));
        contentValues.put(CategoryPro.CAT_IS_DEL, false);
        contentValues.put(CategoryPro.CAT_NAME, context.getString(R.string.str_deleted));
        contentValues.put(CategoryPro.CAT_NOTE_COUNT, 0);
        contentValues.put(CategoryPro.CAT_TYPE, Constants.CATEGORY_TYPE_DELETED);
        db.insert(CategoryPro.CAT_TABLE_NAME, null, contentValues);
    }


    /**
     * The body is empty, so after DB_VERSION is raised an existing file keeps its current tables
     * and columns unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
