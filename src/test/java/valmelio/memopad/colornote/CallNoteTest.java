/*
 * Drives the call-note flow end to end under Robolectric, with broadcasts and call states fed
 * through the shadow TelephonyManager, a fake call log provider registered in setUp, and the
 * screens that EmptyActivity starts. Static state outlives each test: the provider's rows,
 * EmptyActivity.IS_START, NoteApplication.NEED_UPDATE_LIST, the receiver's private outgoing flag
 * and the database singleton, and tearDown resets each of them. The tests idle the main looper for
 * set times because EmptyActivity is started only 600 ms after IDLE is heard.
 */
package valmelio.memopad.colornote;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import valmelio.memopad.colornote.activity.EmptyActivity;
import valmelio.memopad.colornote.activity.NoteEditActivity;
import valmelio.memopad.colornote.activity.NoteListActivity;
import valmelio.memopad.colornote.model.Note;
import valmelio.memopad.colornote.receiver.CallStateReceiver;
import valmelio.memopad.colornote.tools.NoteSP;
import valmelio.memopad.colornote.tools.TimeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A call as Android runs it: PHONE_STATE reaches the manifest's CallStateReceiver, the call state
 * listener counts and starts EmptyActivity, which reads the device's call log (a provider this
 * test registers under "call_log") and opens the editor over the note list.
 */
@RunWith(RobolectricTestRunner.class)
public class CallNoteTest {

    /** The device's call log in this test: rows of {name, number, date}. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Static, so the test can add rows before Robolectric makes the provider instance;
         * tearDown clears it.
         */
        static final List<Object[]> CALLS = new ArrayList<>();
        /**
         * The column order matches the row arrays, so indexOf gives the index into each row.
         */
        static final List<String> COLUMNS =
                Arrays.asList(CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE);

        /** The asked columns (others null), newest first for "date DESC", cut by "limit n". */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Works on a copy, so sorting leaves CALLS in insertion order.
            List<Object[]> rows = new ArrayList<>(CALLS);
            // sortOrder must not be null here.
            if (sortOrder.startsWith(CallLog.Calls.DATE + " DESC")) {
                // Reversing the date comparator puts the newest call first: with dates 1000000 and
                // 2000000, Alice's 2000000 row comes out on top.
                rows.sort(Comparator.comparing((Object[] row) -> (Long) row[2]).reversed());
            }
            // Everything up to and including "limit " is stripped and the rest parsed, so "date
            // DESC limit 1" gives 1; with no limit every row is kept.
            int limit = sortOrder.contains("limit ")
                    ? Integer.parseInt(sortOrder.replaceAll(".*limit ", "").trim()) : rows.size();
            MatrixCursor cursor = new MatrixCursor(projection);
            // min keeps a limit above the row count, or an empty log, within the list.
            for (Object[] row : rows.subList(0, Math.min(limit, rows.size()))) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    // A projected column missing from COLUMNS gets null, so any projection still
                    // builds a cursor.
                    int i = COLUMNS.indexOf(column);
                    builder.add(i < 0 ? null : row[i]);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() { return true; }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Registers the fake under the real call log authority, so the app's CallLog queries reach
        // it.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetDatabase();
        CallLogProvider.CALLS.clear();
        // These statics survive between tests in one process, so each is put back to false.
        EmptyActivity.IS_START = false;
        NoteApplication.NEED_UPDATE_LIST = false;
        // isOutGoing is private and static, so it is reset by reflection after
        // broadcastAfterOutgoingCallIsSkipped sets it.
        Field outGoing = CallStateReceiver.class.getDeclaredField("isOutGoing");
        outGoing.setAccessible(true);
        outGoing.set(null, false);
    }

    private static void logCall(String name, String number, long date) {
        CallLogProvider.CALLS.add(new Object[]{name, number, date});
    }

    private void sendPhoneState() {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Delivers the queued broadcast to the manifest receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call ends: the broadcast makes the receiver listen, which hears IDLE; returns what it started. */
    private Intent callEnds() {
        sendPhoneState();
        // 600 ms covers the wait between hearing IDLE and starting EmptyActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Null when nothing was started, as broadcastAfterOutgoingCallIsSkipped checks.
        return shadowOf(app).getNextStartedActivity();
    }

    private static int callCount() {
        // The count is kept in the app's preferences, so tests compare against a value read
        // beforehand rather than a fixed number.
        return NoteSP.getInstance().getInt("call_count", 0);
    }

    /** Runs the screen EmptyActivity started by the call; it always finishes and is destroyed. */
    private void runEmptyActivity(Intent intent) {
        // create() alone is enough: EmptyActivity is already finishing once onCreate returns,
        // which the next line checks.
        ActivityController<EmptyActivity> controller = Robolectric.buildActivity(EmptyActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void callCountsAndStartsEmptyActivityOnceUntilGone() {
        int before = callCount();
        // The phone rings; the broadcast makes the receiver listen, and the listener hears the
        // current state with its number.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // The broadcast plus RINGING with a number adds one to the count.
        sendPhoneState();
        assertEquals(before + 1, callCount());
        // Robolectric passes no number past RINGING: such changes do not count.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        assertEquals(before + 1, callCount());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // At 599 ms after IDLE nothing has been started yet; one more millisecond starts
        // EmptyActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent empty = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), empty.getComponent().getClassName());
        // Started from outside an activity, so it carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((empty.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A second IDLE while the screen is pending starts nothing.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Without READ_CALL_LOG the screen just closes, opening nothing.
        runEmptyActivity(empty);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once it is gone, the next IDLE starts it again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(EmptyActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachBroadcastLeavesOneListenerThatCounts() {
        // Android makes a new receiver for each broadcast.
        new CallStateReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        new CallStateReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        int before = callCount();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        assertEquals(before + 1, callCount());
    }

    @Test
    public void latestCallBecomesCallNoteSavedToCallCategory() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        logCall(null, "5550000", 1000000L);
        // Alice's call is the later one, so the newest-first query with a limit builds the note
        // from it, not from the nameless earlier call.
        logCall("Alice", "5551234", 2000000L);
        runEmptyActivity(callEnds());

        // getNextStartedActivity gives the latest first: the editor, then the list under it.
        Intent edit = shadowOf(app).getNextStartedActivity();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(NoteEditActivity.class.getName(), edit.getComponent().getClassName());
        // The generated text is name, number and formatted time, each followed by a newline.
        String callText = "Alice\n5551234\n" + TimeUtils.millis2String(2000000L) + "\n";
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, edit).setup().get();
        EditText text = editor.findViewById(R.id.edit_text_note);
        assertEquals(callText, text.getText().toString());

        // The unchanged call text is refused.
        editor.findViewById(R.id.iv_save_note).performClick();
        // Content equal to the generated call text is refused, and the editor stays open.
        assertFalse(editor.isFinishing());
        assertEquals("Enter some text please", ShadowToast.getTextOfLatestToast());
        assertTrue(NoteApplication.dbManager.readNoteWithCategoryFromDB(1).isEmpty());

        // Appending text makes the content differ from the generated text, so saving goes ahead.
        text.setText(callText + "Call back");
        editor.findViewById(R.id.iv_save_note).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(app.getString(R.string.str_saved), ShadowToast.getTextOfLatestToast());
        List<Note> callNotes = NoteApplication.dbManager.readNoteWithCategoryFromDB(NoteApplication.CALL_CATEGORY_ID);
        assertEquals(1, callNotes.size());
        assertEquals(callText + "Call back", callNotes.get(0).getContent());

        // Back from the editor lands on the list, which shows the note.
        NoteListActivity listScreen = Robolectric.buildActivity(NoteListActivity.class, list).setup().get();
        // The list loads its notes on ThreadPool; waiting for the pool and idling the looper puts
        // them on screen before the texts are read.
        AppTestSupport.waitForPool();
        List<String> texts = new ArrayList<>();
        AppTestSupport.collectTexts(listScreen.findViewById(R.id.rv_note_list), texts);
        // The collected texts serve as the failure message, to show what the list did show.
        assertTrue(texts.toString(), texts.contains(callText + "Call back"));
    }

    @Test
    public void emptyLogClosesAndNamelessCallerIsUnknownContact() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // Permission is granted but the log is empty, so EmptyActivity opens nothing.
        runEmptyActivity(callEnds());
        assertNull(shadowOf(app).getNextStartedActivity());

        logCall(null, "5550000", 1000000L);
        runEmptyActivity(callEnds());
        // The note reaches the editor as a Parcelable extra under add_note_key.
        Note note = shadowOf(app).getNextStartedActivity().getParcelableExtra("add_note_key");
        // A null cached name becomes the unknown-contact string ahead of the number and the time.
        assertEquals(app.getString(R.string.str_unknown_contact) + "\n5550000\n"
                + TimeUtils.millis2String(1000000L) + "\n", note.getContent());
    }

    @Test
    public void broadcastAfterOutgoingCallIsSkipped() {
        // An outgoing call sets the receiver's outgoing flag, so the next phone-state broadcast
        // starts nothing and leaves no listener.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"));
        assertNull(callEnds());
        assertNull(shadowOf(telephony).getListener());

        // The skip lasts for one broadcast only: the next call end starts EmptyActivity again.
        assertEquals(EmptyActivity.class.getName(), callEnds().getComponent().getClassName());
    }
}
