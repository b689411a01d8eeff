/*
 * Shows the notes of one category in a RecyclerView and lets the user open, add, multi-select and
 * delete them. The list is read from NoteApplication.dbManager on a ThreadPool worker and handed
 * back to the UI thread. There the adapter is created once and afterwards only refreshed, and
 * nearly every path that changes the list recomputes whether the empty-state layout shows.
 * NoteEditActivity is started for both new and existing notes, and onActivityResult applies the
 * returned note to the adapter without a database reload, while the shared NEED_UPDATE_LIST flag,
 * checked in onResume, asks for a full reload instead. Edit mode swaps the add-note bar for the
 * edit bar holding select-all and delete.
 */
package valmelio.memopad.colornote.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.adapter.NoteListAdapter;
import valmelio.memopad.colornote.event.EventConstants;
import valmelio.memopad.colornote.event.EventManger;
import valmelio.memopad.colornote.model.Note;
import valmelio.memopad.colornote.permission.dialog.PermissionsDialogue;
import valmelio.memopad.colornote.task.ThreadPool;
import valmelio.memopad.colornote.tools.Constants;

import java.util.List;

public class NoteListActivity extends AppCompatActivity implements View.OnClickListener, NoteListAdapter.OnClickListener {

    private RecyclerView noteListRv;
    private RelativeLayout addNoteLayout;
    private LinearLayout noteEditLayout;
    private TextView selectAllNoteTv;
    private ImageView delNoteIv;
    private TextView noteListTitleTv;
    private NoteListAdapter adapter;
    private LinearLayout emptyLayout;
    /**
     * Written by the worker thread in loadNoteWithCategory and read on the UI thread inside the
     * posted Runnable, so it holds the last list loaded from the database.
     */
    private List<Note> noteList;
    /**
     * True after the select-all control selected every note; the next tap on it clears the
     * selection and leaves edit mode instead. Deleting and exitEditMode reset it to false so the
     * next tap selects again.
     */
    private boolean isSelectedAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        fullScreenSetting();
        setContentView(R.layout.activity_note_list_layout);
        initViews();
        // Needs initViews to have run already, because the UI-thread half of the load touches
        // noteListRv and emptyLayout.
        loadNoteWithCategory();

        // The guide dialog is built only when at least one permission in Constants.PERMIS is not
        // granted; its continue button just dismisses it, and an event is sent each time it is
        // shown.
        if (!checkPermission()) {
            new PermissionsDialogue.Builder(this)
                    .setMessage(getString(R.string.str_request_permission))
                    .setIcon(R.drawable.notes)
                    .setRequirePhone(PermissionsDialogue.REQUIRED)
                    .setOnContinueClicked(new PermissionsDialogue.OnContinueClicked() {
                        @Override
                        public void onClick(View rootView, Dialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setDecorView(getWindow().getDecorView())
                    .build()
                    .show();
            EventManger.sendEvent(EventConstants.CALL_PERMISSION_GUIDE_PAGE_DISPLAY_EVENT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventManger.sendEvent(EventConstants.HOME_DISPLAY_EVENT);
        // NEED_UPDATE_LIST is a shared static flag; the list reloads only when it is set, and it
        // is cleared straight away. The load runs asynchronously, so the flag is already false
        // before the new list reaches the adapter.
        if (NoteApplication.NEED_UPDATE_LIST) {
            loadNoteWithCategory();
            NoteApplication.NEED_UPDATE_LIST = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reads the notes of NoteApplication.CALL_CATEGORY_ID off the main thread, then builds the
     * adapter on the first call or passes the fresh list to updateList on later calls. emptyLayout
     * is shown when the adapter ends up with zero items.
     */
    private void loadNoteWithCategory() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                noteList = NoteApplication.dbManager.readNoteWithCategoryFromDB(NoteApplication.CALL_CATEGORY_ID);
                // Views may only be touched on the UI thread, so the adapter and empty-state work
                // is posted back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter == null) {
                            adapter = new NoteListAdapter(noteList, NoteListActivity.this);
                            adapter.setOnClickListener(NoteListActivity.this);
                            noteListRv.setAdapter(adapter);
                        } else {
                            adapter.updateList(noteList);
                        }

                        if (adapter.getItemCount() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        ThreadPool.getInstance().submitTask(run);
    }

    private void initViews() {

        noteListTitleTv = findViewById(R.id.tv_note_list_title);
        noteListRv = findViewById(R.id.rv_note_list);
        noteListRv.setLayoutManager(new LinearLayoutManager(this));

        addNoteLayout = findViewById(R.id.layout_add_note);
        addNoteLayout.setOnClickListener(this);

        noteEditLayout = findViewById(R.id.layout_note_edit);
        selectAllNoteTv = findViewById(R.id.tv_select_all_note);
        selectAllNoteTv.setOnClickListener(this);
        delNoteIv = findViewById(R.id.iv_note_del);
        delNoteIv.setOnClickListener(this);

        // Every scroll state change, including the start of a drag, passes null to the adapter's
        // setScrollingMenu; the null check covers scrolls before the first load has built the
        // adapter.
        noteListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter != null) {
                    adapter.setScrollingMenu(null);
                }
            }
        });

        emptyLayout = findViewById(R.id.layout_empty);
    }

    @Override
    public void onClick(View view) {
        // Handles the three bar controls: add opens the editor, delete removes the selected notes,
        // and select-all toggles between selecting every note and leaving edit mode.
        switch (view.getId()) {
            case R.id.layout_add_note: {
                Intent intent = new Intent(this, NoteEditActivity.class);
                // ADD_NEW_NOTE_REQUEST_CODE is shared with onContentClick; onActivityResult handles
                // only this code.
                startActivityForResult(intent, Constants.ADD_NEW_NOTE_REQUEST_CODE);
                overridePendingTransition(R.anim.anim_activiy_in_bottom_to_top, 0);

                EventManger.sendEvent(EventConstants.NOTE_LIST_NEW_NOTE_CLICK_EVENT);
            }
            break;
            // Deletes each note the adapter reports as selected from the database one at a time,
            // asks the adapter to refresh and recounts for the empty state, then leaves edit mode
            // by swapping the bars back.
            case R.id.iv_note_del: {
                if (adapter != null) {
                    List<Note> deleteList = adapter.getEditNoteList();
                    for (Note note : deleteList) {
                        NoteApplication.dbManager.deleteNoteWithNoteId(note.getId());
                    }
                    adapter.updateUi();
                    Toast.makeText(this, getString(R.string.str_deleted), Toast.LENGTH_SHORT).show();

                    if (adapter.getItemCount() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                isSelectedAll = false;
                addNoteLayout.setVisibility(View.VISIBLE);
                noteEditLayout.setVisibility(View.GONE);
            }
            break;
            case R.id.tv_select_all_note: {
                // First tap selects every note; a second tap clears the selection and also
                // restores the add-note bar, as exitEditMode does.
                if (!isSelectedAll) {
                    if (adapter != null) {
                        isSelectedAll = true;
                        adapter.selectAllNote();
                    }
                } else {
                    if (adapter != null) {
                        adapter.clearSelectedNote();
                    }
                    isSelectedAll = false;
                    addNoteLayout.setVisibility(View.VISIBLE);
                    noteEditLayout.setVisibility(View.GONE);
                }
            }
            default:
                break;
        }
    }

    /**
     * Removes one note from the database when its row menu is used. The empty-state check reads
     * the adapter's current count, and a missing adapter counts as empty.
     */
    @Override
    public void onMenuClick(Note note) {
        NoteApplication.dbManager.deleteNoteWithNoteId(note.getId());
        Toast.makeText(this, getString(R.string.str_deleted), Toast.LENGTH_SHORT).show();
        if (adapter != null && adapter.getItemCount() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContentClick(Note note) {
        Intent intent = new Intent(this, NoteEditActivity.class);
        intent.putExtra("add_note_key", note);
        startActivityForResult(intent, Constants.ADD_NEW_NOTE_REQUEST_CODE);
        overridePendingTransition(R.anim.anim_activiy_in_bottom_to_top, 0);

        EventManger.sendEvent(EventConstants.NOTE_LIST_NOTE_CLICK_EVENT);
    }

    /**
     * A long press enters edit mode by showing the edit bar in place of the add-note bar.
     */
    @Override
    public void onContentLongClick() {
        noteEditLayout.setVisibility(View.VISIBLE);
        addNoteLayout.setVisibility(View.GONE);
    }

    @Override
    public void exitEditMode() {
        if (adapter != null) {
            adapter.clearSelectedNote();
        }
        isSelectedAll = false;
        addNoteLayout.setVisibility(View.VISIBLE);
        noteEditLayout.setVisibility(View.GONE);
    }


    /**
     * Hides the title bar and the action bar, then sets the window type, the keyguard-dismiss flag
     * and, depending on API level, the status-bar and full-screen flags.
     */
    public void fullScreenSetting() {
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Translucent status bar and full screen from KitKat on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Applies the editor's result in place instead of reloading from the database. Results
        // with another request code, with no data, or arriving before the adapter exists are
        // ignored.
        if (Constants.ADD_NEW_NOTE_REQUEST_CODE == requestCode && null != data && null != adapter) {
            final Note addNote = data.getParcelableExtra("add_note_key");
            if (null != addNote) {
                adapter.updateUi(addNote);
            } else {
                // With no add_note_key extra the result is taken to be a deletion, and the note
                // under del_note_key is passed to delNoteUi.
                final Note delNote = data.getParcelableExtra("del_note_key");
                adapter.delNoteUi(delNote);
            }

            if (adapter.getItemCount() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runtime permissions exist only from Marshmallow on, so earlier versions report true.
     * Otherwise it returns false at the first permission in Constants.PERMIS that is not granted,
     * and true if all are granted or the array is empty.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : Constants.PERMIS) {
            // Any value other than PERMISSION_GRANTED means missing.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
