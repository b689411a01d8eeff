/*
 * Checks DBManager's storage of notes and categories through the instance NoteApplication holds,
 * plus a Parcel round trip for Note and Category. Notes are written with updateTargetNote, which
 * inserts a note whose id is -1 and updates one with a set id. They are read back through
 * readFromDB, readNoteWithCategoryFromDB and the deleted-note queries. The database is reset after
 * each test, so the category counts start from the two built-in categories.
 */
package valmelio.memopad.colornote.db;

import android.content.Context;
import android.os.Parcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import valmelio.memopad.colornote.AppTestSupport;
import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.model.Category;
import valmelio.memopad.colornote.model.Note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Notes and categories through the DBManager that NoteApplication opens on start.
 */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * The same manager the app uses, so what is written here is what the activities would read.
     */
    private final DBManager db = NoteApplication.dbManager;

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetDatabase();
    }

    /**
     * Returns the id updateTargetNote gives the note; for a new note that means an insert.
     */
    private int store(String content, long editTime, int category) {
        Note note = new Note();
        note.setContent(content);
        note.setEditTime(editTime);
        note.setCategory(category);
        return db.updateTargetNote(note);
    }

    @Test
    public void newDatabaseHoldsCallNoteAndTrashCategories() {
        Context context = RuntimeEnvironment.getApplication();
        // One category is added, and the read order puts it between the two built-in ones: call
        // notes first, then the added one, then trash.
        db.addCategoryToDb(category("Work"));

        List<Category> categories = db.readCategoryFromDb();
        assertEquals(3, categories.size());
        Category callNotes = categories.get(0);
        assertEquals(NoteApplication.CALL_CATEGORY_ID, callNotes.getCatId());
        assertEquals(context.getString(R.string.str_call_note), callNotes.getCatName());
        assertEquals(6, callNotes.getCatType());
        assertEquals("Work", categories.get(1).getCatName());
        Category trash = categories.get(2);
        assertEquals(NoteApplication.DELETED_CATEGORY_ID, trash.getCatId());
        assertEquals(context.getString(R.string.str_deleted), trash.getCatName());
        assertEquals(2, trash.getCatType());
        assertEquals(context.getString(R.string.str_call_note), db.getCallNoteCategory().getCatName());
    }

    @Test
    public void updateTargetNoteInsertsThenUpdatesInPlace() {
        Note note = new Note();
        // A new Note starts with id -1 and the call category, and id -1 is what makes
        // updateTargetNote insert it.
        assertEquals(-1, note.getId());
        assertEquals(NoteApplication.CALL_CATEGORY_ID, note.getCategory());
        note.setContent("first");
        int id = db.updateTargetNote(note);
        assertTrue(id > 0);

        // Setting the returned id makes the second call update the same note instead of adding
        // one.
        note.setId(id);
        note.setContent("second");
        assertEquals(id, db.updateTargetNote(note));

        List<Note> notes = db.readFromDB();
        assertEquals(1, notes.size());
        assertEquals(id, notes.get(0).getId());
        assertEquals("second", notes.get(0).getContent());
    }

    @Test
    public void readsListNewestFirstAndLeaveDeletedNotesOut() {
        // Two notes in category 1 and one in category 5; readFromDB returns all three by edit
        // time, newest first, whatever their category.
        int older = store("older", 1000, 1);
        int newer = store("newer", 2000, 1);
        int other = store("other", 3000, 5);

        List<Note> all = db.readFromDB();
        assertEquals(other, all.get(0).getId());
        assertEquals(newer, all.get(1).getId());
        assertEquals(older, all.get(2).getId());

        // Category 1 is also listed newest first, so index 1 is "older".
        Note deleted = db.readNoteWithCategoryFromDB(1).get(1);
        deleted.setDel(true);
        // The note is flagged with setDel before tagNoteToDeleted; afterwards it leaves category 1
        // and is counted as deleted.
        db.tagNoteToDeleted(deleted);

        List<Note> callNotes = db.readNoteWithCategoryFromDB(1);
        assertEquals(1, callNotes.size());
        assertEquals(newer, callNotes.get(0).getId());
        assertEquals(1, db.getDeletedNoteCount());
        assertEquals(older, db.getDeletedNote().get(0).getId());
    }

    @Test
    public void deletingCategoriesMarksTheirNotesAndRemovesThem() {
        int work = (int) db.addCategoryToDb(category("Work"));
        int home = (int) db.addCategoryToDb(category("Home"));
        store("a", 1, work);
        store("b", 2, work);
        store("c", 3, home);

        // Taken before the call, so the stored delete time can be checked as not earlier than
        // this.
        long before = System.currentTimeMillis();
        // Returns the number of notes it marked, two in Work, and leaves the Home note in place.
        assertEquals(2, db.deleteNoteWithCategory(work));
        assertTrue(db.getDeletedNote().get(0).getDelTime() >= before);
        assertTrue(db.readNoteWithCategoryFromDB(work).isEmpty());
        assertEquals(2, db.getDeletedNoteCount());
        assertEquals(1, db.readNoteWithCategoryFromDB(home).size());

        // Both categories are removed in one call, leaving only the two built-in ones.
        db.deleteCategory(new int[]{work, home});
        List<Category> left = db.readCategoryFromDb();
        assertEquals(2, left.size());
        for (Category category : left) {
            assertFalse(category.getCatId() == work || category.getCatId() == home);
        }
    }

    @Test
    public void noteAndCategoryComeBackEqualFromAParcel() {
        Note note = new Note();
        note.setId(7);
        note.setContent("text");
        note.setEditTime(123);
        note.setCategory(3);
        note.setDel(true);
        note.setDelTime(456);
        // Writes the note to a Parcel and reads it back through CREATOR; the result is a separate
        // object that is equal and keeps every field.
        Note noteBack = fromParcel(note, Note.CREATOR);
        assertNotSame(note, noteBack);
        assertEquals(note, noteBack);
        assertEquals("text", noteBack.getContent());
        assertEquals(123, noteBack.getEditTime());
        assertEquals(3, noteBack.getCategory());
        assertTrue(noteBack.isDel());
        assertEquals(456, noteBack.getDelTime());

        Category category = category("Work");
        category.setCatId(4);
        category.setNoteCount(9);
        category.setTotalCategory(true);
        Category categoryBack = fromParcel(category, Category.CREATOR);
        // The two categories are compared through toString.
        assertEquals(category.toString(), categoryBack.toString());
    }

    private static Category category(String name) {
        Category category = new Category();
        category.setCatName(name);
        category.setCatType(1);
        return category;
    }

    private static <T extends android.os.Parcelable> T fromParcel(T value,
                                                                  android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, createFromParcel would begin reading at the end of
        // what was written.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        // Returns the parcel to the pool once the copy has been read.
        parcel.recycle();
        return back;
    }
}
