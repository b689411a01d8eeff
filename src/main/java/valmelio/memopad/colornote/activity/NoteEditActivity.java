/*
 * Edits one note in a text field and writes it through NoteApplication.dbManager when it is saved,
 * deleted or left with Back. The note, a call-note flag and a from-notification flag come in
 * through the intent in onCreate and are reloaded in onNewIntent. Saving stores the id returned by
 * updateTargetNote back into the note and hands the note to the caller under "add_note_key";
 * deleting hands it back under "del_note_key". When the screen was opened as a call note or from a
 * notification, NoteApplication.NEED_UPDATE_LIST is also set. Key clicks are reported through
 * EventManger.
 */
package valmelio.memopad.colornote.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.event.EventConstants;
import valmelio.memopad.colornote.event.EventManger;
import valmelio.memopad.colornote.model.Note;
import valmelio.memopad.colornote.tools.AndroidBug5497Workaround;
import valmelio.memopad.colornote.view.swiplayout.SwipeBackLayout;

public class NoteEditActivity extends Activity implements View.OnClickListener {

    private EditText editText;
    private ImageView saveNoteIv;
    private LinearLayout rootView;
    /**
     * Null until a note is passed in or created on save; throughout this screen, an id of -1 is
     * treated as a note not yet stored.
     */
    private Note tempNote;
    private ImageView delNoteIv;
    /**
     * Set from "add_call_note_key"; for such a note, saving unchanged text only shows a toast.
     */
    private boolean isCallNote = false;
    private boolean isFromNoti = false;
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isCallNote = getIntent().getBooleanExtra("add_call_note_key", false);
        this.tempNote = getIntent().getParcelableExtra("add_note_key");
        this.isFromNoti = getIntent().getBooleanExtra("is_open_from_noti", false);
        setContentView(R.layout.activity_note_edit_layout);
        AndroidBug5497Workaround.assistActivity(this);
        initViews();
    }

    private void initViews() {
        mSwipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        mSwipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_TOP);
        rootView = (LinearLayout) findViewById(R.id.layout_edit_note);
        editText = (EditText) findViewById(R.id.edit_text_note);
        saveNoteIv = (ImageView) findViewById(R.id.iv_save_note);
        saveNoteIv.setOnClickListener(this);
        delNoteIv = (ImageView) findViewById(R.id.iv_note_del);
        delNoteIv.setOnClickListener(this);
        if (tempNote != null) {
            editText.setText(tempNote.getContent());
        }
        rootView.setOnClickListener(this);
        findViewById(R.id.iv_top).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, not only when the screen is first shown.
        EventManger.sendEvent(EventConstants.CALL_NOTE_DISPLAY_EVENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_save_note: {
                String content = editText.getText().toString();
                // The save button never writes empty text; it only shows a toast.
                if (!"".equals(content)) {
                    if (tempNote == null) {
                        tempNote = new Note();
                    }
                    // For a call note, unchanged text is refused with the same prompt as empty
                    // text, and nothing is written.
                    if (content.equals(tempNote.getContent()) && isCallNote) {
                        Toast.makeText(this, "Enter some text please", Toast.LENGTH_SHORT).show();
                    } else {
                        // Must be computed before setContent below, or the comparison would always
                        // find the text equal.
                        boolean isEditNote = !content.equals(tempNote.getContent());
                        tempNote.setContent(editText.getText().toString());
                        tempNote.setEditTime(System.currentTimeMillis());
                        int noteId = NoteApplication.dbManager.updateTargetNote(tempNote);
                        // Checked before setId overwrites the id. An id of -1 means a new note,
                        // which shows "saved"; an existing note shows "updated" only if its text
                        // changed. For example, an existing note with id 5 saved with the same
                        // text is still written and returned, but with no toast.
                        if (-1 == tempNote.getId()) {
                            Toast.makeText(this, getString(R.string.str_saved), Toast.LENGTH_SHORT).show();
                        } else {
                            if (isEditNote) {
                                Toast.makeText(this, getString(R.string.str_updated), Toast.LENGTH_SHORT).show();
                            }
                        }
                        tempNote.setId(noteId);
                        finishActivityWithNote(tempNote);
                    }
                } else {
                    Toast.makeText(this, "Enter some text please", Toast.LENGTH_SHORT).show();
                }
                // Sent on every press, including when nothing was saved.
                EventManger.sendEvent(EventConstants.CALL_NOTE_SAVE_CLICK_EVENT);
                break;
            }
            case R.id.edit_text_note: {
                EventManger.sendEvent(EventConstants.CALL_NOTE_INPUT_CLICK_EVENT);
                break;
            }

            case R.id.iv_note_del: {
                // Only a note with a stored id is deleted; a positive count from
                // deleteNoteWithNoteId means a row was removed, and only then is the toast shown.
                if (tempNote != null && -1 != tempNote.getId()) {
                    int flag = NoteApplication.dbManager.deleteNoteWithNoteId(tempNote.getId());
                    if (flag > 0) {
                        Toast.makeText(this, getString(R.string.str_deleted), Toast.LENGTH_SHORT).show();
                    }
                }
                editText.setText("");
                // The result is set only for a stored note; otherwise the caller gets no data
                // back.
                if (tempNote != null && -1 != tempNote.getId()) {
                    Intent resIntent = new Intent();
                    resIntent.putExtra("del_note_key", tempNote);
                    setResult(RESULT_OK, resIntent);
                    if (isFromNoti || isCallNote) {
                        NoteApplication.NEED_UPDATE_LIST = true;
                    }
                }
                finish();
                overridePendingTransition(0, R.anim.anim_activity_out_top_to_bottom);
                break;
            }

            case R.id.iv_top: {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the three fields below reflect it
        // rather than the intent from onCreate.
        setIntent(intent);
        this.isCallNote = getIntent().getBooleanExtra("add_call_note_key", false);
        this.tempNote = getIntent().getParcelableExtra("add_note_key");
        this.isFromNoti = getIntent().getBooleanExtra("is_open_from_noti", false);
        // Clears the text when the new intent carries no note.
        editText.setText(tempNote != null ? tempNote.getContent() : "");
    }

    @Override
    public void onBackPressed() {
        String content = editText.getText().toString();
        // Four cases follow from whether the text is empty and whether a note exists; only
        // unchanged text and an empty new note close without writing.
        if ("".equals(content) && tempNote == null) {
            finish();
            overridePendingTransition(0, R.anim.anim_activity_out_top_to_bottom);
        } else if (tempNote != null && !"".equals(content)) {
            if (content.equals(tempNote.getContent())) {
                finish();
                overridePendingTransition(0, R.anim.anim_activity_out_top_to_bottom);
            } else {
                tempNote.setContent(content);
                tempNote.setEditTime(System.currentTimeMillis());
                int noteId = NoteApplication.dbManager.updateTargetNote(tempNote);
                tempNote.setId(noteId);
                finishActivityWithNote(tempNote);
                Toast.makeText(this, getString(R.string.str_updated), Toast.LENGTH_SHORT).show();
            }
        } else if (tempNote == null && !"".equals(content)) {
            tempNote = new Note();
            tempNote.setContent(content);
            tempNote.setEditTime(System.currentTimeMillis());
            int noteId = NoteApplication.dbManager.updateTargetNote(tempNote);
            tempNote.setId(noteId);
            finishActivityWithNote(tempNote);
            Toast.makeText(this, getString(R.string.str_saved), Toast.LENGTH_SHORT).show();
        } else {
            // All text of the note was cleared: the note itself keeps the empty text.
            tempNote.setContent(content);
            tempNote.setEditTime(System.currentTimeMillis());
            int noteId = NoteApplication.dbManager.updateTargetNote(tempNote);
            tempNote.setId(noteId);
            finishActivityWithNote(tempNote);
            Toast.makeText(this, getString(R.string.str_saved), Toast.LENGTH_SHORT).show();
        }
    }


    public void fullScreenSetting() {
        // requestWindowFeature is only accepted before content is set, so this has to run before
        // setContentView to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Sets the refresh flag when needed, returns the note to the caller and closes with the exit
     * animation; overridePendingTransition is called right after finish so that it applies to this
     * close.
     */
    private void finishActivityWithNote(Note returnNote) {
        if (isFromNoti || isCallNote) {
            NoteApplication.NEED_UPDATE_LIST = true;
        }
        Intent intent = new Intent();
        intent.putExtra("add_note_key", returnNote);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.anim_activity_out_top_to_bottom);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Skipped while editText has not been assigned.
        if (editText != null) {
            // Waits 300 ms, then puts the cursor after the last character; this happens on every
            // focus change, whether focus is gained or lost.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.setSelection(editText.getText().length());
                }
            }, 300);

        }
    }
}
