/*
 * Edits the content of the note passed in the "target_note" extra, saves it through DBManager and
 * returns to MainActivity with the saved note. init throws when that extra is missing, so the
 * screen cannot open without a note. The note's id, copied into noteID, decides on save between
 * inserting a new row and updating an existing one. Both save and back restart MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finish this screen.
 */
package valmelio.memopad.colornote.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.db.DBManager;
import valmelio.memopad.colornote.model.CallRecord;
import valmelio.memopad.colornote.model.Note;
import valmelio.memopad.colornote.tools.TimeUtils;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EditNoteActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView callerIcon;

    private EditText titleEt, contentEt;

    private TextView callerName, callTime;

    private FloatingActionButton saveBtn;

    private DBManager dbManager;

    /**
     * -1 marks a note that is not in the database yet; it is only set from the incoming note in
     * init.
     */
    private int noteID = -1;

    private Note targetNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_text);

        init();
    }


    private void init() {

        dbManager = new DBManager(this);

        callerIcon = (ImageView) findViewById(R.id.iv_caller_icon);
        callerName = (TextView) findViewById(R.id.tv_caller_name);
        titleEt = (EditText) findViewById(R.id.et_note_title);
        contentEt = (EditText) findViewById(R.id.et_note_content);
        callTime = (TextView) findViewById(R.id.tv_call_time);
        saveBtn = (FloatingActionButton) findViewById(R.id.save);
        saveBtn.setOnClickListener(this);

        // Requires the caller to supply the note as a parcelable under "target_note";
        // startEditNoteActivity does this for a CallRecord.
        targetNote = getIntent().getParcelableExtra("target_note");
        if (targetNote == null) {
            throw new IllegalStateException("The target Note can not be null!");
        }
        noteID = targetNote.getId();

        showNoteData();

        setStatusBarColor();
    }

    /**
     * The translucent status flag on KitKat and later lets the tint drawn by SystemBarTintManager
     * show behind the status bar.
     */
    public void setStatusBarColor() {


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);


        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#ff6cb506"));
    }

    private void showNoteData() {
        contentEt.setText(targetNote.getContent());
        callTime.setText(TimeUtils.millis2String(targetNote.getEditTime()));
        // Places the cursor at the end of whatever text the title field holds.
        Selection.setSelection(titleEt.getText(), titleEt.getText().length());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                String title = titleEt.getText().toString();
                String content = contentEt.getText().toString();

                // Nothing is saved while both fields are empty, and the screen stays open; one
                // non-empty field is enough to continue.
                if ("".equals(title) && "".equals(content)) {
                    return;
                }

                if (targetNote == null) {
                    return;
                }

                targetNote.setContent(content);
                targetNote.setEditTime(System.currentTimeMillis());
                // A new note is inserted; an existing one is updated and its id replaced by the
                // value updateTargetNote returns.
                if (noteID == -1) {
                    dbManager.addNoteToDb(targetNote);
                } else {
                    targetNote.setId(dbManager.updateTargetNote(targetNote));
                }

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("target_note", targetNote);
                // Activities above an existing MainActivity are cleared, so saving returns to it
                // instead of stacking a new copy on top of this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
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




    /**
     * Formats the current time as month-day, hour:minute and weekday in the default locale.
     */
    private String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm E");
        return sdf.format(new Date());
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving and returns to MainActivity the same way a save does.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public static void startEditNoteActivity(Context context, CallRecord callRecord) {
        Intent intent = new Intent(context, EditNoteActivity.class);
        intent.putExtra("target_note", callRecord);
        context.startActivity(intent);
    }
}
