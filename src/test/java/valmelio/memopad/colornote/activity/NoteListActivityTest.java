/*
 * Exercises NoteListActivity together with the NoteEditActivity it starts for a result. nextEditor
 * builds the editor from the intent the list started, and returnToList passes the editor's result
 * code and intent back through receiveResult; both steps use AppTestSupport.parcelled copies of
 * the intents. Notes are seeded with updateTargetNote, and most checks compare what the rows show
 * (rowTexts) with what the database holds (dbTexts). Gestures are sent as synthetic MotionEvents
 * by drag, and frames keeps drawing so scroll animations can settle. The fields listController,
 * list and editorIntent are shared by the helpers, so launchList must run before row, nextEditor
 * or returnToList.
 */
package valmelio.memopad.colornote.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valmelio.memopad.colornote.AppTestSupport;
import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.model.Note;
import valmelio.memopad.colornote.permission.dialog.PermissionsDialogue;
import valmelio.memopad.colornote.tools.Constants;
import valmelio.memopad.colornote.tools.TimeUtils;
import valmelio.memopad.colornote.tools.Utils;
import valmelio.memopad.colornote.view.slidmenu.SlidingMenu;
import valmelio.memopad.colornote.view.swiplayout.SwipeBackLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The note list, started from the launcher, and the editor it opens for a result. The permissions
 * of Constants.PERMIS are granted, except where the permission guide is under test.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteListActivityTest {

    /**
     * Kept so that a test can pause and resume the list.
     */
    private ActivityController<NoteListActivity> listController;
    private NoteListActivity list;
    /**
     * The intent of the last editor start. nextEditor sets it, and returnToList hands it to
     * receiveResult so the result matches that request.
     */
    private Intent editorIntent;

    @Before
    public void setUp() {
        // Granting all of Constants.PERMIS before launch keeps the permission guide from showing;
        // the guide test denies two of them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.PERMIS);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetDatabase();
        // NEED_UPDATE_LIST is static, so a value left by one test would carry over into the next.
        NoteApplication.NEED_UPDATE_LIST = false;
    }

    @Test
    public void listShowsCallNotesNewestFirstWithColourAndTime() throws Exception {
        // Seeded out of time order; the last one stored has the middle time.
        seed("old", 1000000L);
        seed("newest", 3000000L);
        seed("middle", 2000000L);
        // A note in category 2 is also stored, but only three rows are expected, so it must stay
        // off this list.
        Note other = new Note();
        other.setContent("other category");
        other.setCategory(2);
        NoteApplication.dbManager.updateTargetNote(other);

        launchList();

        // No dialog is expected because setUp granted the permissions.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("newest", "middle", "old"), rowTexts());
        long[] times = {3000000L, 2000000L, 1000000L};
        for (int i = 0; i < 3; i++) {
            View row = row(i);
            ImageView colour = row.findViewById(R.id.iv_note_item_color);
            // The colour follows the row position, so row i must show the drawable made from
            // Utils.getNoteColorResId(i).
            assertEquals(Utils.getNoteColorResId(i), shadowOf(colour.getDrawable()).getCreatedFromResId());
            // The time is compared with TimeUtils.millis2String of the expected edit time, in the
            // same newest-first order as times.
            assertEquals(TimeUtils.millis2String(times[i]),
                    ((TextView) row.findViewById(R.id.tv_note_edit_time)).getText().toString());
        }
        assertEquals(View.GONE, list.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void emptyListShowsEmptyView() throws Exception {
        launchList();

        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void addNoteSavesOnlyWithTextAndHeadsList() throws Exception {
        seed("older", 1000L);
        launchList();

        list.findViewById(R.id.layout_add_note).performClick();
        NoteEditActivity editor = nextEditor();
        // Saving empty text shows a prompt, keeps the editor open, and leaves only the seeded note
        // stored.
        editor.findViewById(R.id.iv_save_note).performClick();
        assertEquals("Enter some text please", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(Arrays.asList("older"), dbTexts());

        type(editor, "fresh note");
        editor.findViewById(R.id.iv_save_note).performClick();
        // A new note gives the saved toast; changing an existing note gives str_updated instead,
        // as a later test checks.
        assertEquals(list.getString(R.string.str_saved), ShadowToast.getTextOfLatestToast());
        returnToList(editor);

        // The new note is listed above the one seeded at time 1000, both in the rows and in the
        // database.
        assertEquals(Arrays.asList("fresh note", "older"), rowTexts());
        assertEquals(Arrays.asList("fresh note", "older"), dbTexts());
    }

    @Test
    public void backWithNewTextSaves() throws Exception {
        launchList();

        list.findViewById(R.id.layout_add_note).performClick();
        NoteEditActivity editor = nextEditor();
        type(editor, "kept by back");
        // Back with typed text saves the note just as the save button does, with the same toast.
        editor.onBackPressed();
        assertEquals(list.getString(R.string.str_saved), ShadowToast.getTextOfLatestToast());
        returnToList(editor);

        assertEquals(Arrays.asList("kept by back"), rowTexts());
        assertEquals(Arrays.asList("kept by back"), dbTexts());
        assertEquals(View.GONE, list.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void changeTappedNoteUpdatesItsRow() throws Exception {
        seed("first", 1000L);
        seed("second", 2000L);
        launchList();

        // Row 1 holds "first" (time 1000), below "second" (time 2000).
        row(1).findViewById(R.id.layout_content).performClick();
        NoteEditActivity editor = nextEditor();
        EditText text = editor.findViewById(R.id.edit_text_note);
        assertEquals("first", text.getText().toString());
        type(editor, "first changed");
        editor.findViewById(R.id.iv_save_note).performClick();
        assertEquals(list.getString(R.string.str_updated), ShadowToast.getTextOfLatestToast());
        returnToList(editor);

        // After the change, "first changed" comes before "second", so the update moved it to the
        // top.
        assertEquals(Arrays.asList("first changed", "second"), rowTexts());
        assertEquals(Arrays.asList("first changed", "second"), dbTexts());
    }

    @Test
    public void backOnAClearedNoteEmptiesItAndANewIntentOpensItsNote() throws Exception {
        seed("first", 1000L);
        seed("second", 2000L);
        launchList();

        row(1).findViewById(R.id.layout_content).performClick();
        NoteEditActivity editor = nextEditor();
        // The text is cleared before Back, and the database check below shows the note is kept
        // with empty content rather than removed.
        type(editor, "");
        editor.onBackPressed();
        returnToList(editor);
        assertEquals(Arrays.asList("", "second"), dbTexts());

        // Newest first: index 0 is the emptied note and index 1 is "second".
        List<Note> notes = NoteApplication.dbManager.readFromDB();
        // The editor is built directly with a note under add_note_key, and newIntent then delivers
        // a different note to the same instance.
        ActivityController<NoteEditActivity> open = Robolectric.buildActivity(NoteEditActivity.class,
                new Intent().putExtra("add_note_key", notes.get(0))).setup();
        open.newIntent(new Intent().putExtra("add_note_key", notes.get(1)));
        // The reused editor now shows the note from the new intent.
        assertEquals("second", ((EditText) open.get().findViewById(R.id.edit_text_note)).getText().toString());
        type(open.get(), "second changed");
        open.get().onBackPressed();
        // Back saves the change to the note from the new intent; the emptied note stays empty and
        // now comes second.
        assertEquals(Arrays.asList("second changed", ""), dbTexts());
    }

    @Test
    public void deleteInEditorRemovesRow() throws Exception {
        seed("first", 1000L);
        seed("second", 2000L);
        launchList();

        // Row 0 is "second", the newest note.
        row(0).findViewById(R.id.layout_content).performClick();
        NoteEditActivity editor = nextEditor();
        // The editor's delete button removes this note and finishes with the deleted toast.
        editor.findViewById(R.id.iv_note_del).performClick();
        assertEquals(list.getString(R.string.str_deleted), ShadowToast.getTextOfLatestToast());
        returnToList(editor);

        assertEquals(Arrays.asList("first"), rowTexts());
        assertEquals(Arrays.asList("first"), dbTexts());
    }

    @Test
    public void longPressSelectAllThenDeleteOrLeave() throws Exception {
        seed("first", 1000L);
        seed("second", 2000L);
        launchList();
        View addBar = list.findViewById(R.id.layout_add_note);
        View editBar = list.findViewById(R.id.layout_note_edit);
        View selectAll = list.findViewById(R.id.tv_select_all_note);

        // A second tap on select all leaves edit mode without deleting.
        row(0).findViewById(R.id.layout_content).performLongClick();
        // The long press switches to edit mode: edit bar shown, add bar hidden, and a checkbox on
        // every row.
        idle();
        assertEquals(View.VISIBLE, editBar.getVisibility());
        assertEquals(View.GONE, addBar.getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.check_note_list).getVisibility());
        selectAll.performClick();
        selectAll.performClick();
        idle();
        assertEquals(View.VISIBLE, addBar.getVisibility());
        assertEquals(View.GONE, editBar.getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.check_note_list).getVisibility());
        // Both notes are still stored after leaving edit mode this way.
        assertEquals(2, dbTexts().size());

        // This time select all is tapped once, and delete removes every note.
        row(1).findViewById(R.id.layout_content).performLongClick();
        idle();
        selectAll.performClick();
        list.findViewById(R.id.iv_note_del).performClick();
        idle();

        assertEquals(new ArrayList<String>(), rowTexts());
        assertEquals(new ArrayList<String>(), dbTexts());
        // An empty list brings the empty view back, and the add bar returns.
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.VISIBLE, addBar.getVisibility());
    }

    @Test
    public void ticksSurviveScrollingAndDeleteTakesOnlyTheTickedNote() throws Exception {
        // Twenty notes with times 99 down to 80, so N1 is row 0 and N2 is row 1.
        for (int i = 1; i <= 20; i++) {
            seed("N" + i, 100 - i);
        }
        launchList();
        RecyclerView rv = list.findViewById(R.id.rv_note_list);

        // Row 0 ends up unticked after the single tap below, so this long press itself ticked row
        // 0 and the tap toggled it off again.
        row(0).findViewById(R.id.layout_content).performLongClick();
        idle();
        AppTestSupport.layout(rv, 200);
        row(1).findViewById(R.id.layout_content).performClick();
        row(0).findViewById(R.id.layout_content).performClick();
        // Scrolling away and back rebinds the rows, and the ticks checked below must survive that.
        AppTestSupport.scrollDownAndBack(rv, 200);

        assertFalse(((CheckBox) row(0).findViewById(R.id.check_note_list)).isChecked());
        assertTrue(((CheckBox) row(1).findViewById(R.id.check_note_list)).isChecked());
        list.findViewById(R.id.iv_note_del).performClick();
        idle();
        // 19 of the 20 notes remain, and the one gone is N2, the only ticked row.
        assertEquals(19, dbTexts().size());
        assertFalse(dbTexts().contains("N2"));
    }

    @Test
    public void swipeRowLeftAndTapMenuDeletes() throws Exception {
        seed("first", 1000L);
        seed("second", 2000L);
        launchList();
        RecyclerView rv = list.findViewById(R.id.rv_note_list);
        // Each row is a SlidingMenu, and its scrollX tells how far the hidden menu has been pulled
        // out.
        SlidingMenu menu = (SlidingMenu) row(0);
        int menuWidth = menu.findViewById(R.id.layout_menu).getWidth();
        float y = menu.getTop() + menu.getHeight() / 2f;
        // The drag starts 10 pixels in from the right edge, at the row's vertical middle.
        float x = rv.getWidth() - 10;

        // Less than half the menu springs back; more opens it.
        drag(rv, x, y, x - menuWidth / 4f, y);
        // frames lets the spring-back animation run before its end state is checked.
        frames(list);
        assertFalse(menu.isOpen());
        assertEquals(0, menu.getScrollX());
        // Three quarters of the menu width is past half, so the menu opens fully, to a scrollX of
        // menuWidth.
        drag(rv, x, y, x - menuWidth * 3 / 4f, y);
        frames(list);
        assertTrue(menu.isOpen());
        assertEquals(menuWidth, menu.getScrollX());

        // Tapping the open menu deletes row 0, "second".
        menu.findViewById(R.id.layout_menu).performClick();
        idle();
        assertEquals(Arrays.asList("first"), rowTexts());
        assertEquals(Arrays.asList("first"), dbTexts());
    }

    @Test
    public void dragEditorDownPastThirdClosesAsBack() throws Exception {
        launchList();
        list.findViewById(R.id.layout_add_note).performClick();
        NoteEditActivity editor = nextEditor();
        type(editor, "dragged away");
        SwipeBackLayout layout = editor.findViewById(R.id.swipeBackLayout);
        int height = layout.getHeight();
        // A zero height would turn the drag distances into zero, so it is checked first.
        assertTrue(height > 0);

        // A sixth of the height is less than a third, so the editor stays open and the content
        // springs back to top 0.
        drag(layout, 100, 100, 100, 100 + height / 6f);
        frames(editor);
        assertFalse(editor.isFinishing());
        assertEquals(0, layout.getChildAt(0).getTop());

        // Half the height is past a third, so the release closes the editor the way Back does and
        // saves the typed text.
        drag(layout, 100, 100, 100, 100 + height / 2f);
        assertEquals(list.getString(R.string.str_saved), ShadowToast.getTextOfLatestToast());
        returnToList(editor);

        assertEquals(Arrays.asList("dragged away"), rowTexts());
        assertEquals(Arrays.asList("dragged away"), dbTexts());
    }

    @Test
    public void permissionGuideAsksForMissingOnes() throws Exception {
        // Only the two phone permissions are denied, so the guide shows its phone section.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        launchList();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionsDialogue);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_permission_phone).getVisibility());

        // The phone button requests exactly the two missing permissions, in this order.
        dialog.findViewById(R.id.btn_permission_phone).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(request.requestedPermissions));

        // Continue closes the guide.
        dialog.findViewById(R.id.btn_permission_continue).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void raisedFlagReloadsListOnReturn() throws Exception {
        seed("first", 1000L);
        launchList();

        // Stored after the launch, so only a reload can bring it into the rows.
        seed("from elsewhere", 2000L);
        NoteApplication.NEED_UPDATE_LIST = true;
        // Pausing and resuming with the flag raised makes the list reload, and the flag is
        // expected to be cleared afterwards.
        listController.pause().resume();
        // As after launch, this waits on AppTestSupport.waitForPool before the rows are read.
        AppTestSupport.waitForPool();

        assertEquals(Arrays.asList("from elsewhere", "first"), rowTexts());
        assertFalse(NoteApplication.NEED_UPDATE_LIST);
    }

    /**
     * Starts the list from a launcher intent and keeps the controller for pause and resume.
     * waitForPool is called before the tests read rows.
     */
    private void launchList() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), NoteListActivity.class.getName());
        listController = Robolectric.buildActivity(NoteListActivity.class, intent).setup();
        list = listController.get();
        AppTestSupport.waitForPool();
    }

    /** Builds the editor from the intent the list started, which must ask for ADD_NEW_NOTE_REQUEST_CODE. */
    private NoteEditActivity nextEditor() {
        // getNextStartedActivityForResult consumes the entry, so each editor start can be read
        // only once.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Constants.ADD_NEW_NOTE_REQUEST_CODE, started.requestCode);
        assertEquals(NoteEditActivity.class.getName(), started.intent.getComponent().getClassName());
        editorIntent = started.intent;
        // The editor is built from AppTestSupport.parcelled of the intent, not from the intent
        // object the list itself holds.
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class,
                AppTestSupport.parcelled(started.intent)).setup().get();
        idle();
        return editor;
    }

    /**
     * Feeds the editor's result code and result intent to the list as if the editor had returned;
     * the editor must already be finishing.
     */
    private void returnToList(NoteEditActivity editor) {
        assertTrue(editor.isFinishing());
        shadowOf(list).receiveResult(editorIntent, shadowOf(editor).getResultCode(),
                AppTestSupport.parcelled(shadowOf(editor).getResultIntent()));
        idle();
    }

    private static void seed(String text, long time) {
        Note note = new Note();
        note.setContent(text);
        note.setEditTime(time);
        // A new Note carries id -1, so updateTargetNote inserts it, as DBManagerTest checks.
        NoteApplication.dbManager.updateTargetNote(note);
    }

    private static void type(NoteEditActivity editor, String text) {
        ((EditText) editor.findViewById(R.id.edit_text_note)).setText(text);
    }

    private View row(int position) {
        RecyclerView rv = list.findViewById(R.id.rv_note_list);
        // findViewByPosition returns null for a position that is not laid out, so only visible
        // rows can be fetched.
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private List<String> rowTexts() {
        RecyclerView rv = list.findViewById(R.id.rv_note_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Reads every adapter item, so all the notes must be laid out; the 20-note test reads
            // single rows instead.
            texts.add(((TextView) row(i).findViewById(R.id.tv_note_list_item_content)).getText().toString());
        }
        return texts;
    }

    private static List<String> dbTexts() {
        List<String> texts = new ArrayList<>();
        // readFromDB returns notes newest first, as DBManagerTest checks, so this order matches
        // the expected row order.
        for (Note note : NoteApplication.dbManager.readFromDB()) {
            texts.add(note.getContent());
        }
        return texts;
    }

    /** A finger put down at (x0, y0), moved in steps to (x1, y1) and lifted. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            send(view, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        send(view, down, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void send(View view, long downTime, int action, float x, float y) {
        // The last argument is the meta state, here 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs a second of frames: Robolectric draws nothing by itself, so the decor view is drawn after
     * each 16 ms, which calls computeScroll and moves the smooth scrolls and settles on.
     */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            // 60 frames of 16 ms of looper time each, about a second in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }
}
