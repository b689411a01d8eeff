/*
 * Turns the most recent call-log entry into a new note draft: it reads the caller's name, number
 * and date, joins them into three lines, and opens NoteEditActivity on top of NoteListActivity
 * before finishing itself. Without READ_CALL_LOG permission, or when the log is empty, it finishes
 * at once and opens nothing. IS_START is a static flag that this class only resets, in onDestroy.
 */
package valmelio.memopad.colornote.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.model.Note;
import valmelio.memopad.colornote.tools.Constants;
import valmelio.memopad.colornote.tools.TimeUtils;

import com.umeng.analytics.MobclickAgent;

import me.everything.providers.android.calllog.Call;

public class EmptyActivity extends Activity{

    public static boolean IS_START = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            // Finishing without the permission avoids the call-log query below.
            finish();
            return;
        }
        ContentResolver resolver = getContentResolver();

        // Only the most recent call log entry is needed
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.CACHED_NAME,
                        CallLog.Calls.NUMBER,
                        CallLog.Calls.TYPE,
                        CallLog.Calls.DATE,
                        CallLog.Calls.DURATION},
                null,
                null,
                CallLog.Calls.DATE + " DESC limit 1");

        // A null or empty cursor is closed before finishing so it is not leaked.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            finish();
            return;
        }

        Call call = new Call();

        // The limit in the sort clause leaves at most one row; indexes follow the projection
        // order, so 0 is the name, 1 the number and 3 the date, while type and duration are
        // queried but not read.
        while (cursor.moveToNext()) {
            call.name = cursor.getString(0);
            call.number = cursor.getString(1);
            call.callDate = Long.parseLong(cursor.getString(3));
        }
        cursor.close();

        Note note = new Note();

        // A null cached name is replaced by the unknown-contact string so the note never shows
        // "null" as the caller.
        if (call.name == null) {
            call.name = getString(R.string.str_unknown_contact);
        }

        // Three lines: caller name, number and the call date formatted by TimeUtils, each ending
        // in a newline.
        String content = call.name + "\n"
                + call.number + "\n"
                + TimeUtils.millis2String(call.callDate) + "\n";

        note.setContent(content);

        Intent editNoteInt = new Intent(this, NoteEditActivity.class);
        editNoteInt.putExtra("add_note_key", note);
        editNoteInt.putExtra("add_call_note_key", true);
        editNoteInt.putExtra("is_open_from_noti", true);

        // Starting both intents together builds a back stack with NoteListActivity under the
        // editor, so leaving the editor lands on the note list.
        startActivities(new Intent[]{new Intent(this, NoteListActivity.class),
                editNoteInt });
        // The editor slides in from the bottom and no exit animation is played for this activity.
        overridePendingTransition(R.anim.anim_activiy_in_bottom_to_top, 0);

        finish();
    }

    /**
     * MISSED maps to CALL_MISSED and INCOMING to CALL_RECEIVED; any other type, null included,
     * gives CALL_DIALED.
     */
    public int getCallType(Call.CallType callType) {
        int type = Constants.CALL_DIALED;
        if (callType != null) {
            if(callType.equals(Call.CallType.MISSED)){
                type = Constants.CALL_MISSED;
            }else if(callType.equals(Call.CallType.INCOMING)){
                type = Constants.CALL_RECEIVED;
            }
        }
        return type;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        IS_START = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
