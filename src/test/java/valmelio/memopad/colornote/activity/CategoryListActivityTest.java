/*
 * Robolectric tests for the category list screen launched as from the launcher, together with
 * static helpers that CategoryActivityTest also uses. Tests seed the database directly, launch the
 * list, and check the row texts, what the screen starts or requests on opening, and how it reacts
 * to permission answers. launch sets up the list and waits for the thread pool, and start takes
 * the intent a screen last started for result and builds the target from a parcelled copy.
 * returnResult hands a finished screen's result code and intent back, then runs the main looper.
 * Rows are found and compared by their texts joined with spaces.
 */
package valmelio.memopad.colornote.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import valmelio.memopad.colornote.AppTestSupport;
import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.adapter.CategoryListAdapter;
import valmelio.memopad.colornote.model.Category;
import valmelio.memopad.colornote.model.Note;
import valmelio.memopad.colornote.tools.Constants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CategoryListActivity from the launcher: the list and its counts, what it asks for on opening,
 * adding and deleting categories, and the answers to its permission requests.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

    @After
    public void tearDown() throws Exception {
        // Empties the database and puts the static flags back to the values the next test expects.
        AppTestSupport.resetDatabase();
        NoteApplication.NEED_UPDATE_LIST = false;
        NoteApplication.DELETED_CATEGORY_ID = 2;
    }

    @Test
    public void listsAllCategoriesCallNotesAndTrashAndAsksForPermissionsAndOverlay() throws Exception {
        int work = addCategory("Work");
        addNote(work, "a", false, 1);
        addNote(work, "b", false, 2);
        addNote(NoteApplication.CALL_CATEGORY_ID, "call", false, 3);
        // A trashed note in category 99, which has no row; it counts under Deleted and also in
        // All, which shows 4 with the trashed note included.
        addNote(99, "from a deleted category", true, 4);
        // With the overlay not allowed and no permissions granted, opening should start the
        // overlay settings page and request every permission.
        ShadowSettings.setCanDrawOverlays(false);

        CategoryListActivity list = launch().get();

        assertEquals(Arrays.asList("All 4", "Call notes 1", "Work 2", "Deleted 1"), rowTexts(list));
        Intent overlay = shadowOf(list).getNextStartedActivity();
        // Other activities may be started as well; this skips them until the overlay settings
        // intent turns up.
        while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(overlay.getAction())) {
            overlay = shadowOf(list).getNextStartedActivity();
        }
        // The settings page targets this app through a package: URI.
        assertEquals("package:" + list.getPackageName(), overlay.getDataString());
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(Constants.RP_ALL_PERMISSION, request.requestCode);
        assertArrayEquals(Constants.PERMIS, request.requestedPermissions);

        // With the overlay allowed and every permission granted, nothing is asked for.
        allowAll();
        // A second launch after allowAll starts nothing and requests nothing.
        CategoryListActivity again = launch().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void withNoCategoriesStoredTheListIsEmpty() throws Exception {
        // Removes every stored category, so the list has no rows at all, not even All.
        for (Category category : NoteApplication.dbManager.readCategoryFromDb()) {
            NoteApplication.dbManager.deleteCategory(category.getCatId());
        }
        allowAll();
        assertEquals(Collections.emptyList(), rowTexts(launch().get()));
    }

    @Test
    public void addsANamedCategoryRightAfterAll() throws Exception {
        allowAll();
        addCategory("Work");
        CategoryListActivity list = launch().get();
        List<String> before = rowTexts(list);

        // Cancel returns without a category: the rows and the stored count of 3 stay as they were.
        AddCategoryActivity cancelled = startAddCategory(list);
        cancelled.findViewById(R.id.tv_cancel).performClick();
        returnResult(list, cancelled);
        assertEquals(before, rowTexts(list));
        assertEquals(3, NoteApplication.dbManager.readCategoryFromDb().size());

        AddCategoryActivity add = startAddCategory(list);
        TextView save = add.findViewById(R.id.tv_save);
        // Saving an empty name shows a toast and keeps the form open.
        save.performClick();
        assertEquals("Enter the directory name", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        EditText name = add.findViewById(R.id.et_category_name);
        // Typing then clearing disables save, and typing a name enables it again, so the button
        // follows whether the field is empty.
        name.setText("x");
        name.setText("");
        assertFalse(save.isEnabled());
        name.setText("Travel");
        assertTrue(save.isEnabled());
        save.performClick();
        returnResult(list, add);

        // The new category appears right after All, before Call notes and Work, and is stored at
        // index 2 of readCategoryFromDb.
        assertEquals(Arrays.asList("All 0", "Travel 0", "Call notes 0", "Work 0", "Deleted 0"),
                rowTexts(list));
        assertEquals("Travel", NoteApplication.dbManager.readCategoryFromDb().get(2).getCatName());
    }

    @Test
    public void deletesSelectedCategoriesAndTrashesTheirNotes() throws Exception {
        allowAll();
        int work = addCategory("Work");
        addNote(work, "a", false, 1);
        addNote(work, "b", false, 2);
        int home = addCategory("Home");
        addNote(home, "h", false, 3);
        CategoryListActivity list = launch().get();
        RecyclerView rv = list.findViewById(R.id.rv_category_list);

        // In edit mode, All, Call notes and Deleted are disabled and show no checkbox, while user
        // categories show one.
        list.findViewById(R.id.tv_category_edit).performClick();
        for (String fixed : new String[]{"All", "Call notes", "Deleted"}) {
            View row = row(rv, fixed);
            assertFalse(fixed, row.isEnabled());
            assertEquals(fixed, View.GONE, row.findViewById(R.id.cb_check_edit).getVisibility());
        }
        assertEquals(View.VISIBLE, row(rv, "Home").findViewById(R.id.cb_check_edit).getVisibility());
        // Ticking Work enables delete; the delete runs on the pool, so the test waits before
        // reading the rows.
        row(rv, "Work").performClick();
        assertTrue(list.findViewById(R.id.tv_category_del).isEnabled());
        list.findViewById(R.id.tv_category_del).performClick();
        AppTestSupport.waitForPool();

        // Work's two notes go to the trash: All stays at 3, Deleted becomes 2, and Home keeps its
        // note.
        assertEquals(Arrays.asList("All 3", "Call notes 0", "Home 1", "Deleted 2"), rowTexts(list));
        for (Category category : NoteApplication.dbManager.readCategoryFromDb()) {
            assertFalse("Work".equals(category.getCatName()));
        }
        assertEquals(2, NoteApplication.dbManager.getDeletedNoteCount());
        assertEquals(1, NoteApplication.dbManager.readNoteWithCategoryFromDB(home).size());
    }

    @Test
    public void aTickedCategoryStaysTickedWhenTheListScrolls() throws Exception {
        allowAll();
        for (int i = 1; i <= 16; i++) {
            addCategory("Cat" + i);
        }
        CategoryListActivity list = launch().get();
        RecyclerView rv = list.findViewById(R.id.rv_category_list);

        list.findViewById(R.id.tv_category_edit).performClick();
        // The trailing space matches "Cat1 0" but not Cat10 to Cat16, whose texts also start with
        // "Cat1".
        row(rv, "Cat1 ").performClick();
        // Scrolling away and back binds the row again, so the tick must come from the adapter's
        // selection, not from the old view.
        AppTestSupport.scrollDownAndBack(rv, 200);

        CheckBox box = row(rv, "Cat1 ").findViewById(R.id.cb_check_edit);
        assertTrue(box.isChecked());
        // The adapter's edit list holds exactly the one ticked category.
        List<Category> selection = ((CategoryListAdapter) rv.getAdapter()).getEditList();
        assertEquals(1, selection.size());
        assertEquals("Cat1", selection.get(0).getCatName());

        // At the end, rows reused from All and Call notes are selectable again; Deleted is not.
        AppTestSupport.scroll(rv, 200, 50);
        int grey = list.getResources().getColor(R.color.color_darker_gray);
        // For each visible row, a user category is enabled, its checkbox is enabled and its title
        // is not grey; any other row is disabled and grey.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            boolean user = text(child).startsWith("Cat");
            assertEquals(text(child), user, child.isEnabled());
            assertEquals(user, child.findViewById(R.id.cb_check_edit).isEnabled());
            assertEquals(user, grey != ((TextView) child.findViewById(R.id.tv_category_name)).getCurrentTextColor());
        }
    }

    @Test
    public void permissionAnswersRunTheChecksOrOpenAppSettings() throws Exception {
        // The overlay is allowed but nothing is granted, so the screen requests permissions; that
        // request is recorded as an activity started for result, and the same intent is answered
        // below.
        ShadowSettings.setCanDrawOverlays(true);
        CategoryListActivity list = launch().get();
        Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        String callPhone = Manifest.permission.CALL_PHONE;

        // Denied, but the system would ask again: no settings dialog.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(callPhone, true);
        answer(list, asked, granted, denied, granted);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Denied for good: the app-settings dialog.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(callPhone, false);
        answer(list, asked, granted, denied, granted);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // All granted: checkAllPermission asks again for what is still missing (here CALL_PHONE;
        // WAKE_LOCK comes with the install).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK);
        answer(list, asked, granted, granted, granted);
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(Constants.RP_CALL_PHONE, request.requestCode);
        assertArrayEquals(new String[]{callPhone}, request.requestedPermissions);
        // With nothing missing, nothing more is asked for.
        allowAll();
        answer(list, asked, granted, granted, granted);
        // The same request object and the same dialog: the last answer started neither a new
        // request nor a new dialog.
        assertSame(request, shadowOf(list).getLastRequestedPermission());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Answers the permission request as the system does, one result per permission of Constants.PERMIS. */
    private static void answer(CategoryListActivity list, Intent asked, int... results) {
        // Carries the extras of a system permission reply; the results pair with the entries of
        // Constants.PERMIS by position.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", Constants.PERMIS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(list).receiveResult(asked, android.app.Activity.RESULT_OK, answer);
        // Runs posted main-thread work, such as showing the dialog, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AddCategoryActivity startAddCategory(CategoryListActivity list) {
        list.findViewById(R.id.tv_category_add).performClick();
        return start(list, AddCategoryActivity.class);
    }

    // ---- shared with CategoryActivityTest ----

    /** Overlay allowed and every permission of Constants.PERMIS granted. */
    static void allowAll() {
        // Called before any launch that must not start the overlay settings or a permission
        // request.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.PERMIS);
    }

    /** Starts the list from the launcher intent and waits for its first load. */
    static ActivityController<CategoryListActivity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context, CategoryListActivity.class.getName());
        // setup drives the screen through create, start and resume; the pool wait lets its first
        // background load finish before the rows are read.
        ActivityController<CategoryListActivity> controller =
                Robolectric.buildActivity(CategoryListActivity.class, intent).setup();
        AppTestSupport.waitForPool();
        return controller;
    }

    /** Builds the screen that caller asked for last, from that very intent, and waits for its load. */
    static <T extends android.app.Activity> T start(android.app.Activity caller, Class<T> type) {
        // Fails if the next recorded start is not for the expected class; the intent goes through
        // a parcel first, as it would between real screens.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, AppTestSupport.parcelled(intent)).setup().get();
        // Any exception from the pool wait fails the test as an AssertionError.
        try {
            AppTestSupport.waitForPool();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return screen;
    }

    /** Hands the result of the finished screen back to the screen that started it. */
    static void returnResult(android.app.Activity caller, android.app.Activity finished) {
        // The finished screen must have called finish; its own intent tells the caller which
        // request the result answers.
        assertTrue(finished.isFinishing());
        Intent result = shadowOf(finished).getResultIntent();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                result == null ? null : AppTestSupport.parcelled(result));
        // Runs whatever the caller posted while handling the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> rowTexts(CategoryListActivity list) {
        return rowTexts((RecyclerView) list.findViewById(R.id.rv_category_list));
    }

    /** The texts of each row, joined by spaces. */
    static List<String> rowTexts(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        for (View row : AppTestSupport.layoutRows(rv)) {
            rows.add(text(row));
        }
        return rows;
    }

    /** The first row whose texts start with the given one. */
    static View row(RecyclerView rv, String start) {
        // Returns the first match in layout order, so the given start must pick out a single row
        // (hence "Cat1 "); if none match, it throws with all the row texts.
        for (View row : AppTestSupport.layoutRows(rv)) {
            if (text(row).startsWith(start)) {
                return row;
            }
        }
        throw new AssertionError("no row " + start + " in " + rowTexts(rv));
    }

    private static String text(View row) {
        List<String> texts = new ArrayList<>();
        AppTestSupport.collectTexts(row, texts);
        return String.join(" ", texts);
    }

    /**
     * Stores the category with type 1 and returns its new row id narrowed to int.
     */
    static int addCategory(String name) {
        Category category = new Category();
        category.setCatName(name);
        category.setCatType(1);
        return (int) NoteApplication.dbManager.addCategoryToDb(category);
    }

    /**
     * editTime sets the order of notes (later first on a category screen) and deleted puts the
     * note in the trash; returns the new note's id.
     */
    static int addNote(int categoryId, String content, boolean deleted, long editTime) {
        Note note = new Note();
        note.setCategory(categoryId);
        note.setContent(content);
        note.setDel(deleted);
        note.setEditTime(editTime);
        return NoteApplication.dbManager.addNoteToDb(note);
    }
}
