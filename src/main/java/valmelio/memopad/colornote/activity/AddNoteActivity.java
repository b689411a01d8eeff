/*
 * Editor for one note inside a category. The intent supplies the category, the Note to edit (a
 * blank one for a new note) and a call-note flag. Every text change is mirrored into that Note,
 * which is stored through NoteApplication.dbManager. Each stored note is appended to addNoteList,
 * and the back arrow, the complete button and the back key all return that list under
 * "add_note_key". The delete icon instead returns the removed note under "del_note_key". The edit
 * icon saves the current note and starts a fresh one, so one session can return several notes.
 */
package valmelio.memopad.colornote.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.model.Category;
import valmelio.memopad.colornote.model.Note;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AddNoteActivity extends Activity implements View.OnClickListener {

    private ImageView backIv;
    private EditText noteContentEt;
    private TextView completeTv;

    /**
     * Required: onCreate finishes before any layout is set when it is missing.
     */
    private Category category;

    /**
     * The Note being edited; the edit icon replaces it with a new object after saving.
     */
    private Note note;

    /**
     * Every note stored in this session, in save order. The caller merges this list into its own.
     */
    private ArrayList<Note> addNoteList = new ArrayList<>();
    private ImageView delIv;
    private ImageView editIv;
    private boolean isAddCallNote;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, because window features cannot be requested once content is
        // set.
        fullScreenSetting();
        category = getIntent().getParcelableExtra("add_note_category_key");
        note = getIntent().getParcelableExtra("add_note_key");
        isAddCallNote = getIntent().getBooleanExtra("add_call_note_key", false);
        // Checked before setContentView, so a missing category ends the activity with no layout
        // and no listeners attached.
        if (category == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_add_note_layout);

        backIv = (ImageView) findViewById(R.id.iv_add_note_back);
        delIv = (ImageView) findViewById(R.id.iv_edit_note_del);
        editIv = (ImageView) findViewById(R.id.iv_edit_note_edit);
        noteContentEt = (EditText) findViewById(R.id.et_add_note_content);

        backIv.setOnClickListener(this);
        delIv.setOnClickListener(this);
        editIv.setOnClickListener(this);
        completeTv = (TextView) findViewById(R.id.tv_add_note_complete);
        completeTv.setOnClickListener(this);
        completeTv.setTextColor(getResources().getColor(R.color.color_darker_gray));

        noteContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the Note in step with the field on every edit, including the programmatic
                // setText calls further down.
                note.setContent(noteContentEt.getText().toString());
                note.setEditTime(System.currentTimeMillis());

                // Complete, edit and delete switch together. Empty text greys out and disables all
                // three, and any character enables all three.
                if (s.length() > 0){
                    completeTv.setTextColor(getResources().getColor(R.color.color_text_default_color));
                    completeTv.setEnabled(true);
                    editIv.setEnabled(true);
                    editIv.setColorFilter(getResources().getColor(R.color.color_text_default_color));
                    delIv.setEnabled(true);
                    delIv.setColorFilter(getResources().getColor(R.color.color_text_default_color));
                } else {
                    completeTv.setEnabled(false);
                    completeTv.setTextColor(getResources().getColor(R.color.color_darker_gray));
                    editIv.setEnabled(false);
                    editIv.setColorFilter(getResources().getColor(R.color.color_darker_gray));
                    delIv.setEnabled(false);
                    delIv.setColorFilter(getResources().getColor(R.color.color_darker_gray));
                }
            }
        });

        // Runs after the watcher is attached, so the setText below also passes through
        // afterTextChanged and sets the button states for prefilled text.
        note.setCategory(category.getCatId());
        note.setDel(false);
        if (note.getContent() != null) {
            noteContentEt.setText(note.getContent());
        }

        noteContentEt.setText(note.getContent());
        // Puts the cursor at the end of the existing text and asks for the soft keyboard straight
        // away.
        noteContentEt.setSelection(noteContentEt.getText().length());
        noteContentEt.setFocusable(true);
        noteContentEt.requestFocus();
        InputMethodManager imm = (InputMethodManager) noteContentEt.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(noteContentEt, 0);

        editIv.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when no category was passed, or for a new note left empty. Otherwise it stores
     * the note and keeps the id that updateTargetNote returns.
     */
    private void saveNote() {
        // An existing note (id above 0) is saved even when emptied, so clearing its text is
        // stored. A new note needs at least one character.
        if (category != null && (note.getId() > 0 || noteContentEt.length() > 0)) {
            note.setContent(noteContentEt.getText().toString());
            note.setCategory(category.getCatId());
            note.setEditTime(System.currentTimeMillis());
            note.setDel(false);
            // The id returned by updateTargetNote is kept, so a later save of the same object
            // passes an id above 0.
            note.setId(NoteApplication.dbManager.updateTargetNote(note));
            addNoteList.add(note);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_add_note_back:
                saveNote();
                intent = new Intent();
                intent.putParcelableArrayListExtra("add_note_key", addNoteList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.iv_edit_note_del:
                // Only a positive count of deleted rows sends the note back under del_note_key and
                // shows a toast. Otherwise the screen closes without setting a result here.
                if (NoteApplication.dbManager.deleteNoteWithNoteId(note.getId()) > 0) {
                    intent = new Intent();
                    intent.putExtra("del_note_key", note);
                    setResult(RESULT_OK, intent);
                    finish();
                    Toast.makeText(AddNoteActivity.this, getString(R.string.str_del_success), Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            case R.id.iv_edit_note_edit:
                // Saves the current note without saveNote's empty-text check, then swaps in a
                // blank Note for the same category.
                if (category != null){
                    note.setContent(noteContentEt.getText().toString());
                    note.setCategory(category.getCatId());
                    note.setEditTime(System.currentTimeMillis());
                    note.setDel(false);
                    note.setId(NoteApplication.dbManager.updateTargetNote(note));
                    addNoteList.add(note);

                    // start a fresh note in the same category
                    note = new Note();
                    note.setContent("");
                    note.setEditTime(System.currentTimeMillis());
                    note.setDel(false);
                    note.setDelTime(0);
                    note.setCategory(category.getCatId());

                    // Clearing the field fires the watcher, which writes the empty text into the
                    // new Note and disables the buttons until typing resumes.
                    noteContentEt.setText(note.getContent());
                }
                break;
            case R.id.tv_add_note_complete:
                saveNote();
                intent = new Intent();
                intent.putParcelableArrayListExtra("add_note_key", addNoteList);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same path as the back arrow, so leaving with the system key still stores the typed text.
        saveNote();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("add_note_key", addNoteList);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Hides the title and action bar, shows the window over the keyguard and, from KitKat on, adds
     * translucent status and fullscreen flags.
     */
    public void fullScreenSetting() {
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
}
