/*
 * Gives the app its single point of access to a SQLite database with a "note" table and a
 * "tab_category" table, turning rows into Note and Category objects and back. Reads go through one
 * database handle and writes through another, both opened from DBOpenHelper when the manager is
 * built, and getInstance shares one lazily created manager. Deleting a note can be a soft delete,
 * which sets its is_del flag and del_time so that reading methods can filter or count deleted
 * notes, or a hard delete of the row. Category deletion removes only the category row, and marking
 * that category's notes deleted is a separate call. Saving a note picks insert or update from its
 * id.
 */
package valmelio.memopad.colornote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.model.Category;
import valmelio.memopad.colornote.model.Note;
import valmelio.memopad.colornote.tools.Constants;
import valmelio.memopad.colornote.tools.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理者
 */
public class DBManager {
    private SQLiteDatabase dbReader;
    private SQLiteDatabase dbWriter;
    private DBOpenHelper databaseOpenHelper;
    private Context context;
    private static DBManager instance;

    public DBManager(Context context) {
        this.context = context;
        databaseOpenHelper = new DBOpenHelper(context);
        // Both handles are opened here, so constructing the manager creates or upgrades the
        // database through DBOpenHelper at once.
        dbReader = databaseOpenHelper.getReadableDatabase();//在这里实例化数据库的读写数据库
        dbWriter = databaseOpenHelper.getWritableDatabase();
    }

    /**
     * Synchronized so concurrent first calls build only one manager; the context from the first
     * call is kept, and contexts passed later are ignored.
     */
    public synchronized static DBManager getInstance(Context context){
        if(instance==null){
            instance = new DBManager(context);
        }
        return instance;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long addCategoryToDb(Category category) {
        ContentValues values = new ContentValues();
        values.put("del_time", category.getCatDelTime());
        values.put("edit_time", category.getCatEditTime());
        // The boolean is stored as 1 or 0, the form the reading methods compare against 1.
        values.put("is_del", category.isDel());
        values.put("name", category.getCatName());
        values.put("note_count", category.getNoteCount());
        values.put("cat_type", category.getCatType());
        return dbWriter.insert("tab_category", null, values);
    }

    /**
     * Counts a category's notes that are not marked deleted by loading the matching rows and
     * taking the cursor's row count; gives 0 if the query returns no cursor.
     */
    public int getCategoryNoteCount(int categoryId) {
        int count = 0;
        Cursor cursor = dbReader.query("note", null,
                "category = ? and is_del = ?", new String[]{String.valueOf(categoryId), "0"},
                null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * get the deleted note count
     */
    public int getDeletedNoteCount() {
        int count = 0;
        Cursor cursor = dbReader.query("note", null,
                "is_del = ?", new String[]{String.valueOf(1)},
                null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * get the note where the ISDEL column value is true 1
     */
    public List<Note> getDeletedNote() {
        List<Note> list = new ArrayList<>();
        Cursor cursor = dbReader.query("note", null, "is_del = ?",
                new String[]{String.valueOf(1)},
                null, null, null);
        // With no cursor an empty list is returned; a failure while reading is printed, and the
        // rows read so far are still returned.
        if (cursor == null) {
            return list;
        }

        try {

            while (cursor.moveToNext()) {
                Note note = new Note();
                note.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                note.setContent(cursor.getString(cursor.getColumnIndex("content")));
                note.setEditTime(cursor.getLong(cursor.getColumnIndex("edit_time")));
                note.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
                note.setDel(cursor.getInt(cursor.getColumnIndex("is_del")) == 1);
                note.setDelTime(cursor.getLong(cursor.getColumnIndex("del_time")));
                list.add(note);
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 从数据库中读取Category中全部数据
     */
    public List<Category> readCategoryFromDb() {
        List<Category> list = new ArrayList<>();
        Cursor cursor = dbReader.query("tab_category", null,
                null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Category category = new Category();
                category.setCatId(cursor.getInt(cursor.getColumnIndex("_id")));
                category.setCatDelTime(cursor.getLong(cursor.getColumnIndex("del_time")));
                category.setCatEditTime(cursor.getLong(cursor.getColumnIndex("edit_time")));
                category.setCatName(cursor.getString(cursor.getColumnIndex("name")));
                category.setCatType(cursor.getInt(cursor.getColumnIndex("cat_type")));
                category.setNoteCount(cursor.getInt(cursor.getColumnIndex("note_count")));
                category.setDel(cursor.getInt(cursor.getColumnIndex("is_del")) == 1);
                list.add(category);
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Only the first category of the deleted type is moved to the end, and the break makes
        // removing inside the loop safe; for example, [Work, Trash, Home] becomes [Work, Home,
        // Trash].
        for (int i = 0; i < list.size(); i++) {//move the first category of type 2 to the end of the list
            if (Constants.CATEGORY_TYPE_DELETED == list.get(i).getCatType()) {
                Category deletedCat = list.remove(i);
                list.add(deletedCat);
                break;
            }
        }
        return list;
    }

    /**
     * Overwrites every stored column of the row matching the category id and returns the number of
     * rows changed, 0 if the id is not found.
     */
    public int updateCategory(Category category) {
        ContentValues values = new ContentValues();
        values.put("cat_type", category.getCatType());
        values.put("note_count", category.getNoteCount());
        values.put("name", category.getCatName());
        values.put("is_del", category.isDel());
        values.put("edit_time", category.getCatEditTime());
        values.put("del_time", category.getCatDelTime());
        return dbWriter.update("tab_category", values,
                "_id=?", new String[]{String.valueOf(category.getCatId())});
    }

    /**
     * Removes only the category row; its notes stay, and deleteNoteWithCategory marks them deleted
     * separately.
     */
    public int deleteCategory(int categoryId) {
        return dbWriter.delete("tab_category",
                "_id = ?", new String[]{categoryId + ""});
    }

    /**
     * Soft-deletes every note in the category, including ones already deleted, whose del_time is
     * overwritten; returns the number of rows updated.
     */
    public int deleteNoteWithCategory(int categoryId) {
        ContentValues values = new ContentValues();
        values.put("is_del", true);
        values.put("del_time", System.currentTimeMillis());//删除笔记的时间为标记删除的时间。
        return dbWriter.update("note", values, "category = ?", new String[]{categoryId + ""});

    }

    /**
     * Deletes each listed category row with its own statement and no enclosing transaction; notes
     * are left as they are.
     */
    public void deleteCategory(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            ContentValues values = new ContentValues();
            values.put("is_del", true);
            values.put("del_time", TimeUtils.millis2String(System.currentTimeMillis()));
            dbWriter.delete("tab_category", "_id = ?", new String[]{ids[i] + ""});
        }
    }

    public int addNoteToDb(Note note) {
        ContentValues values = new ContentValues();
        values.put("content", note.getContent());
        values.put("edit_time", note.getEditTime());
        values.put("category", note.getCategory());
        values.put("is_del", note.isDel());
        values.put("del_time", note.getDelTime());
        // The long row id is cast to int, so a failed insert still gives -1.
        return (int) dbWriter.insert("note", null, values);
    }

    /**
     * 从数据库中读取Note中全部数据
     * 这里是读取note表按照编辑时间倒序的数据
     */
    public List<Note> readFromDB() {
        List<Note> list = new ArrayList<>();
        Cursor cursor = dbReader.query("note", null, null, null, null, null, "edit_time desc");
        if (cursor == null) {
            return list;
        }

        try {

            while (cursor.moveToNext()) {
                Note note = new Note();
                note.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                note.setContent(cursor.getString(cursor.getColumnIndex("content")));
                note.setEditTime(cursor.getLong(cursor.getColumnIndex("edit_time")));
                note.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
                note.setDel(cursor.getInt(cursor.getColumnIndex("is_del")) == 1);
                note.setDelTime(cursor.getLong(cursor.getColumnIndex("del_time")));
                list.add(note);
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }


    /**
     * 从数据库中读取Note中指定categoryId的note
     */
    public List<Note> readNoteWithCategoryFromDB(int categoryId) {
        List<Note> list = new ArrayList<>();
        Cursor cursor = dbReader.query("note", null,
                "category = ?", new String[]{String.valueOf(categoryId)},
                null, null, "edit_time desc");

        if (cursor == null) {
            return list;
        }

        try {

            while (cursor.moveToNext()) {
                // Deleted notes are skipped here instead of in the query's where clause, so the
                // list holds only live notes of the category, newest edit first.
                boolean isDel = cursor.getInt(cursor.getColumnIndex("is_del")) == 1;
                if (isDel) {
                    continue;
                }
                Note note = new Note();
                note.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                note.setContent(cursor.getString(cursor.getColumnIndex("content")));
                note.setEditTime(cursor.getLong(cursor.getColumnIndex("edit_time")));
                note.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
                note.setDel(cursor.getInt(cursor.getColumnIndex("is_del")) == 1);
                note.setDelTime(cursor.getLong(cursor.getColumnIndex("del_time")));
                list.add(note);
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * update the target note
     */
    public int updateTargetNote(Note note) {
        //没有id先存,后续有id再更新
        if (note.getId() > 0) {
            updateNote(note);
            return note.getId();
        }
        return addNoteToDb(note);

    }

    /**
     * Saves each note in order with no transaction; returned ids are discarded, so new notes get
     * rows while their Note objects keep their old ids.
     */
    public void updateNotes(List<Note> list) {
        for (int i = 0; i < list.size(); i++) {
            updateTargetNote(list.get(i));
        }
    }

    /**
     * Writes every column from the Note, setting _id to the value it already matches.
     */
    private int updateNote(Note note) {
        ContentValues values = new ContentValues();
        values.put("_id", note.getId());
        values.put("content", note.getContent());
        values.put("edit_time", note.getEditTime());
        values.put("category", note.getCategory());
        values.put("is_del", note.isDel());
        values.put("del_time", note.getDelTime());
        return dbWriter.update("note", values,
                "_id=?", new String[]{String.valueOf(note.getId())});
    }

    /**
     * Tag note is deleted, 1 is deleted, 0 is no delete
     */
    public int tagNoteToDeleted(Note note) {
        ContentValues values = new ContentValues();

        values.put("_id", note.getId());
        values.put("content", note.getContent());
        values.put("edit_time", note.getEditTime());
        values.put("category", note.getCategory());
        values.put("is_del", note.isDel());
        values.put("del_time", note.getDelTime());
        return dbWriter.update("note", values,
                "_id=?", new String[]{String.valueOf(note.getId())});
    }

    /**
     * Hard-deletes the row and returns how many rows were removed, 0 when no row has that id.
     */
    public int deleteNoteWithNoteId(int noteId) {
        return dbWriter.delete("note",
                "_id = ?", new String[]{noteId + ""});
    }

    /**
     * Deletes the notes one by one, each as its own statement.
     */
    public void deleteMultiNotes(int[] ids){
        for (int i = 0; i < ids.length; i++) {
            deleteNoteWithNoteId(ids[i]);
        }

    }

    /**
     * Returns null when no category row has the id NoteApplication.CALL_CATEGORY_ID; if several
     * rows matched, the last one read would be returned.
     */
    public Category getCallNoteCategory(){
        Category category = null;
        Cursor cursor = dbReader.query("tab_category", null,
                "_id = ?", new String[]{String.valueOf(NoteApplication.CALL_CATEGORY_ID)},
                null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                category = new Category();
                category.setCatId(cursor.getInt(cursor.getColumnIndex("_id")));
                category.setCatDelTime(cursor.getLong(cursor.getColumnIndex("del_time")));
                category.setCatEditTime(cursor.getLong(cursor.getColumnIndex("edit_time")));
                category.setCatName(cursor.getString(cursor.getColumnIndex("name")));
                category.setCatType(cursor.getInt(cursor.getColumnIndex("cat_type")));
                category.setNoteCount(cursor.getInt(cursor.getColumnIndex("note_count")));
                category.setDel(cursor.getInt(cursor.getColumnIndex("is_del")) == 1);
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return category;


    }
}
