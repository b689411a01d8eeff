/*
 * Drives MainActivity and EditNoteActivity under Robolectric and chains them by hand. Each screen
 * is built from the intent the previous one started, taken with
 * shadowOf(...).getNextStartedActivity, because Robolectric does not start activities by itself.
 * Notes go straight into NoteApplication.dbManager through store, and the list is read back row by
 * row from a laid-out RecyclerView. Each build is followed by idle, which runs the main looper's
 * queued work before any assertion. The database is reset after every test, and the tests that
 * count rows or stored notes rely on that.
 */
package valmelio.memopad.colornote.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valmelio.memopad.colornote.AppTestSupport;
import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.model.Note;
import valmelio.memopad.colornote.tools.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity started from the launcher, with EditNoteActivity built from the intents the screens
 * start: listing, adding, changing, the empty save, Back in both screens, and the permission
 * requests.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric's application for the running test. Its shadow grants or denies permissions
     * before a launch, and it supplies string resources such as the exit text.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so notes stored by one test never reach the next test's list or
        // counts.
        AppTestSupport.resetDatabase();
    }

    @Test
    public void listShowsAllNotesNewestFirstOrTheEmptyText() {
        // Launched before any store call, so the list has no notes and only the empty text may be
        // visible.
        MainActivity empty = launch();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.rv_note_list).getVisibility());

        // Stored out of time order (2000, 3000, 1000), so the expected order newest, middle,
        // oldest can only come from sorting by edit time descending, not from insertion order.
        store("middle", 2000);
        store("newest", 3000);
        store("oldest", 1000);
        // A second launch, so the list is read after the three notes exist.
        MainActivity main = launch();
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
        assertEquals(Arrays.asList("newest", "middle", "oldest"), rowTexts(main));
    }

    @Test
    public void addTypeAndSaveListsTheNewNoteStoredOnce() {
        MainActivity main = launch();
        // The add button starts the editor, and startedEditor pulls that intent off the shadow's
        // queue and builds the editor from it.
        main.findViewById(R.id.add).performClick();
        EditNoteActivity editor = startedEditor(main);

        ((EditText) editor.findViewById(R.id.et_note_content)).setText("buy milk");
        editor.findViewById(R.id.save).performClick();
        // Saving finishes the editor and starts MainActivity, and startedMain checks and builds
        // that activity.
        assertTrue(editor.isFinishing());
        MainActivity back = startedMain(editor);

        assertEquals(Arrays.asList("buy milk"), rowTexts(back));
        List<Note> stored = NoteApplication.dbManager.readFromDB();
        // Exactly one stored note shows that the save inserted the note once, not twice.
        assertEquals(1, stored.size());
        assertEquals("buy milk", stored.get(0).getContent());
    }

    @Test
    public void tapANoteThenChangeAndSaveUpdatesItsRow() {
        // Edit time 1000 against 500 puts this note at row 0 of the newest-first list, so row 0 is
        // the one tapped below.
        int id = store("old text", 1000);
        store("other", 500);
        MainActivity main = launch();
        row(main, 0).performClick();
        EditNoteActivity editor = startedEditor(main);
        EditText content = (EditText) editor.findViewById(R.id.et_note_content);
        // The editor opens holding the tapped note's text.
        assertEquals("old text", content.getText().toString());

        content.setText("new text");
        editor.findViewById(R.id.save).performClick();
        // CLEAR_TOP: the MainActivity below comes back with the new list, not a stale copy.
        Intent started = shadowOf(editor).peekNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity back = startedMain(editor);

        assertEquals(Arrays.asList("new text", "other"), rowTexts(back));
        List<Note> stored = NoteApplication.dbManager.readFromDB();
        // Still two notes, and the first has the original id, so the save updated the existing
        // note in place instead of adding a new one.
        assertEquals(2, stored.size());
        assertEquals(id, stored.get(0).getId());
        assertEquals("new text", stored.get(0).getContent());
    }

    @Test
    public void saveWithBothFieldsEmptyStoresNothingAndStays() {
        // Granted, so that no permission request is among the started activities.
        shadowOf(app).grantPermissions(Constants.PERMIS);
        MainActivity main = launch();
        main.findViewById(R.id.add).performClick();
        EditNoteActivity editor = startedEditor(main);

        // Nothing is typed, so both fields are empty when save is clicked.
        editor.findViewById(R.id.save).performClick();
        // Runs anything the click posted, so a delayed finish or start would already have happened
        // before the checks.
        idle();
        assertFalse(editor.isFinishing());
        // getNextStartedActivity returns null when no activity was started.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(NoteApplication.dbManager.readFromDB().isEmpty());
    }

    @Test
    public void backInTheEditorReturnsToTheList() {
        MainActivity main = launch();
        main.findViewById(R.id.add).performClick();
        EditNoteActivity editor = startedEditor(main);

        // Back in the editor does more than finish: it also starts MainActivity, and that intent
        // is pulled and checked here.
        editor.onBackPressed();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backOnTheListExitsOnlyOnASecondPressWithinTwoSeconds() {
        MainActivity main = launch();
        // Both kinds of press show this same string, so the test tells them apart only by whether
        // the activity finishes.
        String exit = app.getString(R.string.exit);

        // The first press shows the exit toast and leaves the activity open.
        main.onBackPressed();
        assertEquals(exit, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // MainActivity reads the real System.currentTimeMillis(), which Robolectric does not fake
        // in app classes: the last press is moved back by more than the two seconds it waits.
        main.touchTime -= 2001;
        // Cleared so that the next assertion sees a toast from this press, not the earlier one.
        ShadowToast.reset();
        // The previous press now lies more than two seconds back, so this press counts as a first
        // press again: toast, no exit.
        main.onBackPressed();
        assertEquals(exit, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // This press follows the previous one within two seconds, so it finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void opensAskingForMissingPermissionsWith337AndChecksAllOnceGranted() {
        // Everything is granted, WAKE_LOCK included, so the first launch asks for nothing and
        // getLastRequestedPermission is null.
        shadowOf(app).grantPermissions(Constants.PERMIS);
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        assertNull(shadowOf(launch()).getLastRequestedPermission());

        // Only the third entry of Constants.PERMIS is denied now, so the next launch must request
        // it with RP_ALL_PERMISSION.
        shadowOf(app).denyPermissions(Constants.PERMIS[2]);
        MainActivity main = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Constants.RP_ALL_PERMISSION, request.requestCode);
        // This only checks that the denied permission is among those requested, not that it is the
        // only one.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Constants.PERMIS[2]));

        // The user grants it: checkAllPermission runs and, with everything granted, asks again for
        // nothing.
        shadowOf(app).grantPermissions(Constants.PERMIS[2]);
        // An answer with every entry granted, built the way the system delivers it after the user
        // accepts.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(Constants.RP_ALL_PERMISSION, request.requestedPermissions, granted);
        idle();
        // The last request is still the one made at launch, and no dialog was shown.
        assertEquals(Constants.RP_ALL_PERMISSION, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPermissionDeniedForGoodBringsTheAppSettingsDialog() {
        // Nothing is granted in this test, so the launch makes a request, and its permission list
        // is answered below.
        MainActivity main = launch();
        String[] perms = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[perms.length];
        // Every entry in the answer is denied.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        // An ordinary denial, which the system would still ask again, shows no dialog.
        for (String perm : perms) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        main.onRequestPermissionsResult(Constants.RP_ALL_PERMISSION, perms, denied);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With perms[0] no longer giving a rationale, the same denial counts as permanent and must
        // bring up a dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perms[0], false);
        main.onRequestPermissionsResult(Constants.RP_ALL_PERMISSION, perms, denied);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    /** Starts MainActivity from the launcher intent, as the launcher would. */
    private MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        // setup takes the activity through create, start, resume and visible, and idle then runs
        // what those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Takes the next intent MainActivity started, checks that it targets EditNoteActivity, and
     * builds the editor from that same intent so its extras reach the editor.
     * getNextStartedActivity removes the entry, so each call uses up one start.
     */
    private EditNoteActivity startedEditor(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), intent.getComponent().getClassName());
        EditNoteActivity editor =
                Robolectric.buildActivity(EditNoteActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /**
     * The reverse of startedEditor: it fails unless the editor's next started activity is
     * MainActivity.
     */
    private MainActivity startedMain(EditNoteActivity editor) {
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** Stores a note with the given content and edit time; returns its id. */
    private int store(String content, long editTime) {
        Note note = new Note();
        note.setContent(content);
        note.setEditTime(editTime);
        // The value addNoteToDb returns is used as the note's id, which the tests compare with
        // getId of the stored notes.
        return NoteApplication.dbManager.addNoteToDb(note);
    }

    /** The row at position, after the RecyclerView has been laid out. */
    private View row(MainActivity main, int position) {
        return AppTestSupport.layoutRows((RecyclerView) main.findViewById(R.id.rv_note_list))
                .get(position);
    }

    /** The content text of every row, top to bottom. */
    private List<String> rowTexts(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_note_list);
        List<String> texts = new ArrayList<>();
        // Counts rows from the adapter, so every note the adapter holds is expected to have a
        // laid-out row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(main, i).findViewById(R.id.tv_note_content)).getText()
                    .toString());
        }
        return texts;
    }

    private static void idle() {
        // Runs every task queued on the main looper. It is called after each build and after
        // clicks that may post work.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
