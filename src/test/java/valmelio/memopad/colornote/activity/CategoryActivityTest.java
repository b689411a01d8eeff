/*
 * Robolectric tests that reach a category screen the way a user does: the list screen is launched,
 * a category row is tapped, and CategoryActivity is built from the intent that tap recorded. Child
 * screens (the note editor, the move-target picker and the new-category form) are built the same
 * way through the shared helpers. Their results are passed back with returnResult, so the category
 * screen reacts as it would after a real return. Notes and categories are seeded straight into the
 * database before opening, and outcomes are checked both on screen (row texts, counts, button
 * labels) and in the database.
 */
package valmelio.memopad.colornote.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import valmelio.memopad.colornote.AppTestSupport;
import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.model.Category;
import valmelio.memopad.colornote.model.Note;
import valmelio.memopad.colornote.task.ThreadPool;
import valmelio.memopad.colornote.tools.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valmelio.memopad.colornote.activity.CategoryListActivityTest.addCategory;
import static valmelio.memopad.colornote.activity.CategoryListActivityTest.addNote;
import static valmelio.memopad.colornote.activity.CategoryListActivityTest.returnResult;
import static valmelio.memopad.colornote.activity.CategoryListActivityTest.row;
import static valmelio.memopad.colornote.activity.CategoryListActivityTest.rowTexts;
import static valmelio.memopad.colornote.activity.CategoryListActivityTest.start;

/**
 * A category opened from CategoryListActivity (started from the launcher): its notes, adding,
 * changing, deleting and moving them, the trash, and the counts back in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    /**
     * Created on the first open call and reused, so a test that opens twice (Work, then Deleted)
     * keeps one list screen whose pause, stop, restart and resume mirror leaving and coming back.
     */
    private ActivityController<CategoryListActivity> listController;
    /**
     * Id of the "Work" category seeded before each test; most tests add their notes to it.
     */
    private int work;

    @Before
    public void setUp() {
        // Grants the overlay and all permissions first, so launching the list starts no settings
        // page or permission request that start() would pick up instead of the category screen.
        CategoryListActivityTest.allowAll();
        work = addCategory("Work");
    }

    @After
    public void tearDown() throws Exception {
        // Empties the database and sets both static flags back to the values the next test
        // expects; because they are static, they would otherwise carry over between tests.
        AppTestSupport.resetDatabase();
        NoteApplication.NEED_UPDATE_LIST = false;
        NoteApplication.DELETED_CATEGORY_ID = 2;
    }

    @Test
    public void showsTheCategorysNotesAndCount() throws Exception {
        // Edit times decide row order, so the note at 2000 must come before the one at 1000; the
        // trashed note and the note in Home must not be listed or counted.
        addNote(work, "older", false, 1000);
        addNote(work, "newer", false, 2000);
        addNote(work, "trashed", true, 3000);
        addNote(addCategory("Home"), "elsewhere", false, 4000);

        CategoryActivity category = open("Work");

        assertEquals("Work", text(category, R.id.tv_category_name));
        // Only two notes are counted although three belong to Work, because the trashed one is
        // left out.
        assertEquals("2 notes", text(category, R.id.tv_note_count));
        List<String> rows = notes(category);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith("newer"));
        assertTrue(rows.get(1).startsWith("older"));
    }

    @Test
    public void withoutACategoryItClosesAndANoteBackBeforeTheLoadIsListedOnce() throws Exception {
        // With no category in the intent, both screens finish during setup instead of showing
        // anything.
        assertTrue(Robolectric.buildActivity(CategoryActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(AddNoteActivity.class).setup().get().isFinishing());

        // The pool's two threads wait, so the screen's load has not made its list yet.
        CountDownLatch hold = new CountDownLatch(1);
        // Submits two tasks that block on the latch; as the comment above says, this fills the
        // pool, so the screen's own load stays queued until countDown.
        for (int i = 0; i < 2; i++) {
            ThreadPool.getInstance().submitTask(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
        }
        Category opened = new Category();
        opened.setCatId(work);
        opened.setCatName("Work");
        // The category is passed under the same extra key the list uses, built by hand so the
        // screen can be created while its load is still held back.
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra("open_category_key", opened)).setup().get();
        Note note = new Note();
        note.setId(addNote(work, "added", false, 1000));
        note.setContent("added");
        // The result arrives while the load is still queued, and the note is already in the
        // database; after the load runs it must appear once, not once from the result and again
        // from the query, hence "1 notes" and a single row.
        category.onActivityResult(Constants.ADD_NEW_NOTE_REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("add_note_key", new ArrayList<>(Collections.singletonList(note))));
        hold.countDown();
        // Waits for the released load to finish before the screen is read.
        AppTestSupport.waitForPool();
        assertEquals("1 notes", text(category, R.id.tv_note_count));
        assertEquals(1, notes(category).size());
    }

    @Test
    public void addedNotesAreStoredAndCountedBackInTheList() throws Exception {
        CategoryActivity category = open("Work");

        // Four ways of leaving the editor are tried in turn: the complete button, the back key,
        // the back arrow, and the edit button, which saves the first text and clears the editor
        // for a second note. Every path must store its note.
        AddNoteActivity add = newNote(category, "by complete");
        add.findViewById(R.id.tv_add_note_complete).performClick();
        returnResult(category, add);
        add = newNote(category, "by back key");
        add.onBackPressed();
        returnResult(category, add);
        add = newNote(category, "by back arrow");
        add.findViewById(R.id.iv_add_note_back).performClick();
        returnResult(category, add);
        add = newNote(category, "first of two");
        add.findViewById(R.id.iv_edit_note_edit).performClick();
        // After the edit button the field is empty and complete is disabled, so a blank second
        // note cannot be saved.
        assertEquals("", text(add, R.id.et_add_note_content));
        assertFalse(add.findViewById(R.id.tv_add_note_complete).isEnabled());
        type(add, "second of two");
        add.findViewById(R.id.tv_add_note_complete).performClick();
        returnResult(category, add);

        assertEquals("5 notes", text(category, R.id.tv_note_count));
        String shown = notes(category).toString();
        for (String note : new String[]{"by complete", "by back key", "by back arrow",
                "first of two", "second of two"}) {
            assertTrue(shown, shown.contains(note));
        }
        // All five notes reach the database, not only the on-screen list.
        assertEquals(5, NoteApplication.dbManager.readNoteWithCategoryFromDB(work).size());

        CategoryListActivity list = backToList(category);
        // Back in the list, both All and Work show 5; the list refreshes through the restart,
        // result and resume cycle in backToList.
        assertEquals(Arrays.asList("All 5", "Call notes 0", "Work 5", "Deleted 0"), rowTexts(list));
    }

    @Test
    public void changedNoteShowsItsNewTextOnce() throws Exception {
        int id = addNote(work, "old text", false, 1000);
        CategoryActivity category = open("Work");

        // Outside edit mode, a tap on a note opens the editor for that note with its text filled
        // in.
        notesRow(category, "old text").performClick();
        AddNoteActivity edit = start(category, AddNoteActivity.class);
        assertEquals("old text", text(edit, R.id.et_add_note_content));
        type(edit, "new text");
        edit.findViewById(R.id.tv_add_note_complete).performClick();
        returnResult(category, edit);

        List<String> rows = notes(category);
        // Exactly one row: the changed note replaces its old row instead of being added beside it.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("new text"));
        List<Note> stored = NoteApplication.dbManager.readNoteWithCategoryFromDB(work);
        assertEquals(1, stored.size());
        // The stored note keeps its id, so the edit updated the existing row rather than inserting
        // a new one.
        assertEquals(id, stored.get(0).getId());
        assertEquals("new text", stored.get(0).getContent());
    }

    @Test
    public void noteDeletedInTheEditorLeavesListAndDatabase() throws Exception {
        addNote(work, "keep", false, 1000);
        addNote(work, "drop", false, 2000);
        CategoryActivity category = open("Work");

        notesRow(category, "drop").performClick();
        AddNoteActivity edit = start(category, AddNoteActivity.class);
        // Deleting from the editor shows a toast and finishes the editor; after the result, both
        // the row and the stored note are gone, and readFromDB holds only "keep".
        edit.findViewById(R.id.iv_edit_note_del).performClick();
        assertEquals("Note deleted", ShadowToast.getTextOfLatestToast());
        returnResult(category, edit);

        List<String> rows = notes(category);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("keep"));
        assertEquals("1 notes", text(category, R.id.tv_note_count));
        assertEquals(1, NoteApplication.dbManager.readFromDB().size());
    }

    @Test
    public void movesSelectedNotesThenAllOthers() throws Exception {
        int home = addCategory("Home");
        int picked = addNote(work, "picked", false, 2000);
        int rest = addNote(work, "rest", false, 1000);
        CategoryActivity category = open("Work");

        // Edit mode first, so the tap on "picked" selects it instead of opening the editor.
        category.findViewById(R.id.tv_edit).performClick();
        notesRow(category, "picked").performClick();
        category.findViewById(R.id.tv_note_move).performClick();
        MoveCategoryActivity move = start(category, MoveCategoryActivity.class);
        // The picker shows how many notes will move, here the 1 selected note.
        assertEquals("1 notes", text(move, R.id.tv_move_count));
        RecyclerView targets = move.findViewById(R.id.rv_category_list);
        // The first row offers a new directory, while the current category Work is listed but
        // disabled and grey, so notes cannot be moved to where they already are.
        assertTrue(rowTexts(targets).get(0).startsWith("New directory"));
        View current = row(targets, "Work");
        assertFalse(current.isEnabled());
        assertEquals(move.getResources().getColor(R.color.color_darker_gray),
                ((TextView) current.findViewById(R.id.tv_category_name)).getCurrentTextColor());
        assertTrue(row(targets, "Home").isEnabled());
        row(targets, "Home").performClick();
        returnResult(category, move);

        // After the move, "picked" belongs to Home and only "rest" is left; with nothing selected
        // the button reads "Move all".
        List<String> rows = notes(category);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("rest"));
        assertEquals(home, categoryOf(picked));
        assertEquals("Move all", text(category, R.id.tv_note_move));

        // Nothing selected: all the notes move.
        category.findViewById(R.id.tv_note_move).performClick();
        move = start(category, MoveCategoryActivity.class);
        row((RecyclerView) move.findViewById(R.id.rv_category_list), "Home").performClick();
        returnResult(category, move);

        // Once every note has moved the list is empty, yet the add button must still be visible.
        assertEquals(0, notes(category).size());
        assertEquals(home, categoryOf(rest));
        assertEquals(View.VISIBLE, category.findViewById(R.id.iv_add_new_note).getVisibility());
    }

    @Test
    public void afterAScrollEveryTargetIsActiveAndTakesTheNote() throws Exception {
        // Sixteen extra categories make the picker long enough to need scrolling; target ends up
        // as the id of Cat16, the last one added.
        int target = 0;
        for (int i = 1; i <= 16; i++) {
            target = addCategory("Cat" + i);
        }
        int note = addNote(work, "travelling", false, 1000);
        CategoryActivity category = open("Work");

        category.findViewById(R.id.tv_edit).performClick();
        category.findViewById(R.id.tv_note_move).performClick();
        MoveCategoryActivity move = start(category, MoveCategoryActivity.class);
        RecyclerView targets = move.findViewById(R.id.rv_category_list);
        // Expected title size: 16sp converted to pixels with the screen's display metrics, then
        // compared within 0.01.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, move.getResources().getDisplayMetrics());
        int grey = move.getResources().getColor(R.color.color_darker_gray);
        View last = null;
        // Each user category shown while the list scrolls to its end is active, at 16sp and not grey.
        AppTestSupport.layout(targets, 200);
        // Sixty steps of 50 scroll 3000 in all, well past the end; each step is laid out again and
        // every visible Cat row is checked, so a reused row that kept Work's disabled grey look
        // would fail.
        for (int step = 0; step < 60; step++) {
            targets.scrollBy(0, 50);
            AppTestSupport.layout(targets, 200);
            for (int i = 0; i < targets.getChildCount(); i++) {
                View child = targets.getChildAt(i);
                TextView title = child.findViewById(R.id.tv_category_name);
                String name = title.getText().toString();
                if (name.startsWith("Cat")) {
                    assertTrue(name, child.isEnabled());
                    assertEquals(name, size, title.getTextSize(), 0.01f);
                    assertNotEquals(name, grey, title.getCurrentTextColor());
                }
                // Keeps the latest view showing Cat16 so it can be tapped once the scrolling is
                // done.
                last = "Cat16".equals(name) ? child : last;
            }
        }
        // Tapping Cat16 moves the single note there, so the note's category must equal target.
        last.performClick();
        returnResult(category, move);

        assertEquals(0, notes(category).size());
        assertEquals(target, categoryOf(note));
    }

    @Test
    public void movesNotesIntoANewDirectory() throws Exception {
        int note = addNote(work, "travelling", false, 1000);
        CategoryActivity category = open("Work");

        category.findViewById(R.id.tv_edit).performClick();
        category.findViewById(R.id.tv_note_move).performClick();
        MoveCategoryActivity move = start(category, MoveCategoryActivity.class);
        // "New directory" opens the add-category form from the picker; the form's result goes back
        // to the picker, and the picker's result goes to the category screen.
        row((RecyclerView) move.findViewById(R.id.rv_category_list), "New directory").performClick();
        AddCategoryActivity add = start(move, AddCategoryActivity.class);
        ((EditText) add.findViewById(R.id.et_category_name)).setText("Trip");
        add.findViewById(R.id.tv_save).performClick();
        returnResult(move, add);
        returnResult(category, move);

        assertEquals(0, notes(category).size());
        // The new category is expected at index 2 of the stored categories, the same place the
        // list test finds a newly added one, and the note now carries its id.
        Category trip = NoteApplication.dbManager.readCategoryFromDb().get(2);
        assertEquals("Trip", trip.getCatName());
        assertEquals(trip.getCatId(), categoryOf(note));
    }

    @Test
    public void deletedNotesGoToTheTrashAndTheListCounts() throws Exception {
        addNote(work, "a", false, 3000);
        addNote(work, "b", false, 2000);
        addNote(work, "c", false, 1000);
        CategoryActivity category = open("Work");

        category.findViewById(R.id.tv_edit).performClick();
        // With nothing selected the buttons act on all notes and read "Move all" and "Delete all";
        // one selection switches the delete label to "Delete".
        assertEquals("Move all", text(category, R.id.tv_note_move));
        assertEquals("Delete all", text(category, R.id.tv_note_del));
        notesRow(category, "a").performClick();
        assertEquals("Delete", text(category, R.id.tv_note_del));
        // Deleting moves notes to the trash rather than dropping them: the deleted count goes to
        // 1, then to 3.
        category.findViewById(R.id.tv_note_del).performClick();
        assertEquals("2 notes", text(category, R.id.tv_note_count));
        assertEquals("Delete all", text(category, R.id.tv_note_del));
        assertEquals(1, NoteApplication.dbManager.getDeletedNoteCount());
        // Nothing selected: all the rest are deleted.
        category.findViewById(R.id.tv_note_del).performClick();
        assertEquals(0, notes(category).size());
        assertEquals(3, NoteApplication.dbManager.getDeletedNoteCount());
        assertEquals(0, NoteApplication.dbManager.readNoteWithCategoryFromDB(work).size());

        CategoryListActivity list = backToList(category);
        // All still counts the three trashed notes, while Work shows 0 and Deleted shows 3.
        assertEquals(Arrays.asList("All 3", "Call notes 0", "Work 0", "Deleted 3"), rowTexts(list));

        // The trash opens as a category too, listing the three notes with no edit or add button.
        CategoryActivity trash = open("Deleted");
        assertEquals(3, notes(trash).size());
        assertEquals(View.GONE, trash.findViewById(R.id.tv_edit).getVisibility());
        assertEquals(View.GONE, trash.findViewById(R.id.iv_add_new_note).getVisibility());
    }

    @Test
    public void aTickBeforeCancelIsGoneInTheNextEdit() throws Exception {
        addNote(work, "Buy bread", false, 3000);
        addNote(work, "Buy eggs", false, 2000);
        CategoryActivity category = open("Work");

        category.findViewById(R.id.tv_edit).performClick();
        // Tick a note, then cancel; on re-entering edit mode the box must be clear, so cancel
        // drops the selection.
        notesRow(category, "Buy eggs").performClick();
        category.findViewById(R.id.tv_cancel).performClick();
        category.findViewById(R.id.tv_edit).performClick();

        CheckBox box = notesRow(category, "Buy eggs").findViewById(R.id.cb_note_list);
        assertFalse(box.isChecked());
    }

    /** Opens the named category by a tap on its row in the list started from the launcher. */
    private CategoryActivity open(String name) throws Exception {
        // Launches the list only once per test; later calls tap another row in the same list.
        if (listController == null) {
            listController = CategoryListActivityTest.launch();
        }
        CategoryListActivity list = listController.get();
        row((RecyclerView) list.findViewById(R.id.rv_category_list), name).performClick();
        // start picks up the intent the tap recorded and builds the category screen from it.
        CategoryActivity category = start(list, CategoryActivity.class);
        // Pauses and stops the list as Android does when another screen covers it, so that
        // backToList can restart it.
        listController.pause().stop();
        return category;
    }

    /** Leaves the category by its back arrow and returns to the list as Android does. */
    private CategoryListActivity backToList(CategoryActivity category) throws Exception {
        // The back arrow finishes the category screen; the list then restarts, receives the result
        // and resumes in that order, as on a real return, and the pool is drained so any reload
        // has finished.
        category.findViewById(R.id.iv_back).performClick();
        listController.restart();
        returnResult(listController.get(), category);
        listController.resume();
        AppTestSupport.waitForPool();
        return listController.get();
    }

    /**
     * Taps add, builds the editor from the recorded intent and fills in its text; the caller
     * chooses how to leave.
     */
    private static AddNoteActivity newNote(CategoryActivity category, String content) {
        category.findViewById(R.id.iv_add_new_note).performClick();
        AddNoteActivity add = start(category, AddNoteActivity.class);
        type(add, content);
        return add;
    }

    private static void type(AddNoteActivity add, String content) {
        ((EditText) add.findViewById(R.id.et_add_note_content)).setText(content);
    }

    /**
     * Row texts of the note list, each being its view texts joined by spaces, so a note row starts
     * with its content.
     */
    private static List<String> notes(CategoryActivity category) {
        return rowTexts((RecyclerView) category.findViewById(R.id.rv_category_note_list));
    }

    private static View notesRow(CategoryActivity category, String content) {
        return row((RecyclerView) category.findViewById(R.id.rv_category_note_list), content);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks the note up among all notes from readFromDB and returns its category id; an unknown id
     * fails the test.
     */
    private static int categoryOf(int noteId) {
        for (Note note : NoteApplication.dbManager.readFromDB()) {
            if (note.getId() == noteId) {
                return note.getCategory();
            }
        }
        throw new AssertionError("no note " + noteId);
    }
}
