/*
 * Lists the notes of one category passed in the intent. The notes are loaded on ThreadPool, and
 * the CallNotesAdapter is built from them on the UI thread. The category type chooses the query:
 * all notes, deleted notes, or the notes with this category id. From the list the user opens
 * AddNoteActivity to add or edit notes, whose returned results are merged into the adapter. In
 * edit mode the user can mark notes deleted or move them through MoveCategoryActivity. On leaving,
 * every type except all-notes returns the category with its updated note count under
 * "category_to_note_list_key".
 */
package valmelio.memopad.colornote.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.adapter.CallNotesAdapter;
import valmelio.memopad.colornote.model.Category;
import valmelio.memopad.colornote.model.Note;
import valmelio.memopad.colornote.task.ThreadPool;
import valmelio.memopad.colornote.tools.Constants;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends Activity implements View.OnClickListener, CallNotesAdapter.ItemClickCallBack {

    private Category category;
    private ImageView backIv;
    private TextView categoryNameTv, moveTv, delTv, editTv, cancelTv;
    private ImageView addIv;
    private RecyclerView noteRv;
    private TextView countTv;

    /**
     * Filled on the worker thread and then handed to the adapter on the UI thread.
     */
    List<Note> noteList;
    /**
     * Stays null until the background load finishes, so every handler checks it first.
     */
    private CallNotesAdapter adapter;

    /**
     * True while selection mode is shown; the adapter callback reads it through isEditing().
     */
    private boolean isEditing = false;
    /**
     * Copy of the notes chosen for moving, kept until onActivityResult applies the picked category
     * to them.
     */
    private List<Note> moveList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreenSetting();
        Intent intent = getIntent();
        category = intent.getParcelableExtra("open_category_key");
        // Without a category nothing can be queried, so the activity ends before any view exists.
        if (category == null) {
            finish();
            return;
        }
        initViews();
        categoryNameTv.setText(category.getCatName());
        loadNoteWithCategory();
    }

    private void initViews() {
        setContentView(R.layout.activity_category);

        noteRv = (RecyclerView) findViewById(R.id.rv_category_note_list);
        noteRv.setLayoutManager(new LinearLayoutManager(this));
        backIv = (ImageView) findViewById(R.id.iv_back);

        addIv = (ImageView) findViewById(R.id.iv_add_new_note);
        editTv = (TextView) findViewById(R.id.tv_edit);
        categoryNameTv = (TextView) findViewById(R.id.tv_category_name);
        countTv = (TextView) findViewById(R.id.tv_note_count);
        backIv.setOnClickListener(this);
        addIv.setOnClickListener(this);
        editTv.setOnClickListener(this);

        moveTv = (TextView) findViewById(R.id.tv_note_move);
        delTv = (TextView) findViewById(R.id.tv_note_del);
        moveTv.setOnClickListener(this);
        delTv.setOnClickListener(this);
        cancelTv = (TextView) findViewById(R.id.tv_cancel);
        cancelTv.setOnClickListener(this);

        // the deleted-notes category (type 2) cannot be edited or added to
        if (category != null && Constants.CATEGORY_TYPE_DELETED == category.getCatType()) {
            editTv.setVisibility(View.GONE);
            addIv.setVisibility(View.GONE);
        }
    }


    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                // Edit toggles selection mode, showing move, delete and cancel in place of edit
                // and add, or the reverse.
                if (!isEditing) {
                    if (adapter != null) {
                        adapter.showEdit();
                        // The labels start with the "all" wording, since an empty selection acts
                        // on every note.
                        editNoteSelect(true);
                        isEditing = true;
                        moveTv.setVisibility(View.VISIBLE);
                        editTv.setVisibility(View.GONE);
                        delTv.setVisibility(View.VISIBLE);
                        addIv.setVisibility(View.GONE);
                        cancelTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (adapter != null) {
                        adapter.closeEdit();
                        isEditing = false;
                        moveTv.setVisibility(View.GONE);
                        delTv.setVisibility(View.GONE);
                        addIv.setVisibility(View.VISIBLE);
                        cancelTv.setVisibility(View.GONE);
                        editTv.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.tv_cancel:
                // Leaves selection mode the same way as the second press of edit.
                if (adapter != null) {
                    adapter.closeEdit();
                    isEditing = false;
                    moveTv.setVisibility(View.GONE);
                    delTv.setVisibility(View.GONE);
                    addIv.setVisibility(View.VISIBLE);
                    cancelTv.setVisibility(View.GONE);
                    editTv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_back:
                finishCategoryActivity();
                break;
            case R.id.iv_add_new_note:
                Intent addNoteIntent = new Intent(this, AddNoteActivity.class);
                addNoteIntent.putExtra("add_note_category_key", category);
                addNoteIntent.putExtra("add_note_key", new Note());
                // ADD_NEW_NOTE_REQUEST_CODE and EDIT_NOTE_REQUEST_CODE share the add and delete
                // branch in onActivityResult.
                startActivityForResult(addNoteIntent, Constants.ADD_NEW_NOTE_REQUEST_CODE);
                break;
            case R.id.tv_note_move:
                if (adapter != null) {
                    // An empty selection means the whole list. With 5 notes and 2 selected, 2
                    // move; with none selected, all 5 move.
                    if (adapter.getEditList().size() > 0) {
                        moveList = new ArrayList<>(adapter.getEditList());
                    } else {
                        moveList = new ArrayList<>(adapter.getNoteList());
                    }
                    Intent intent = new Intent(this, MoveCategoryActivity.class);
                    // The current category id and the count go to the picker, and the chosen id
                    // comes back in onActivityResult.
                    intent.putExtra("move_note_target_category_id", category.getCatId());
                    intent.putExtra("move_note_count", moveList.size());
                    startActivityForResult(intent, Constants.MOVE_NOTE_CATEGORY_REQUEST_CODE);
                }
                break;
            case R.id.tv_note_del:
                // Acts only in edit mode. Notes are marked deleted with the current time through
                // tagNoteToDeleted, then dropped from the adapter.
                if (adapter != null && isEditing) {
                    List<Note> editNoteList;
                    if (adapter.getEditList().size() > 0) {
                        editNoteList = new ArrayList<>(adapter.getEditList());
                    } else {
                        editNoteList = new ArrayList<>(adapter.getNoteList());
                    }
                    if (editNoteList.size() > 0) {
                        for (int i = 0; i < editNoteList.size(); i++) {
                            editNoteList.get(i).setDel(true);
                            editNoteList.get(i).setDelTime(System.currentTimeMillis());
                            NoteApplication.dbManager.tagNoteToDeleted(editNoteList.get(i));
                        }
                        adapter.delNotes();
                        // The labels go back to the "all" wording after the delete.
                        editNoteSelect(true);
                        countTv.setText(adapter.getItemCount() + getString(R.string.str_note_count));
                        // Shared flag in NoteApplication recording that stored notes changed here.
                        NoteApplication.NEED_UPDATE_LIST = true;
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves edit mode first, then returns the result in the same way as the back arrow.
        if (isEditing) {
            isEditing = false;
            if (adapter != null) {
                adapter.closeEdit();
            }
            moveTv.setVisibility(View.GONE);
            delTv.setVisibility(View.GONE);
        }

        finishCategoryActivity();
    }

    public void finishCategoryActivity() {
        // the "all notes" category (type 5) returns no result
        if (category != null && Constants.CATEGORY_TYPE_ALL != category.getCatType()) {
            if (category != null && adapter != null) {
                // The count comes from the adapter, so adds, deletes and moves made here are
                // included. Before the load finishes, the stored count is kept.
                category.setNoteCount(adapter.getItemCount());
            }
            Intent data = new Intent();
            data.putExtra("category_to_note_list_key", category);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void loadNoteWithCategory() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread so the database read does not block it. The adapter and
                // views are touched only inside runOnUiThread.
                if (Constants.CATEGORY_TYPE_ALL == category.getCatType()) {
                    noteList = NoteApplication.dbManager.readFromDB();
                } else if (Constants.CATEGORY_TYPE_DELETED == category.getCatType()) {
                    noteList = NoteApplication.dbManager.getDeletedNote();
                } else {
                    noteList = NoteApplication.dbManager.readNoteWithCategoryFromDB(category.getCatId());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new CallNotesAdapter(noteList, CategoryActivity.this);
                        noteRv.setAdapter(adapter);
                        countTv.setText(String.valueOf(noteList.size()) + getString(R.string.str_note_count));
                        // Edit is shown only for a non-empty list outside the deleted category.
                        if (noteList.size() != 0 && Constants.CATEGORY_TYPE_DELETED != category.getCatType()) {
                            editTv.setVisibility(View.VISIBLE);
                        } else {
                            editTv.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        ThreadPool.getInstance().submitTask(r);
    }

    @Override
    public void noteItemClick(Note data) {
        Intent intent = new Intent(this, AddNoteActivity.class);
        intent.putExtra("add_note_category_key", category);
        intent.putExtra("add_note_key", data);
        startActivityForResult(intent, Constants.EDIT_NOTE_REQUEST_CODE);
    }

    @Override
    public void editNoteSelect(boolean isAllSelected) {
        if (isAllSelected) {
            moveTv.setText(getString(R.string.str_move_all));
            delTv.setText(getString(R.string.str_delete_all));
        } else {
            moveTv.setText(getString(R.string.str_move));
            delTv.setText(getString(R.string.str_del));
        }
    }

    @Override
    public boolean isEditing() {
        return isEditing;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constants.ADD_NEW_NOTE_REQUEST_CODE == requestCode || Constants.EDIT_NOTE_REQUEST_CODE == requestCode) {
            if (data != null) {
                ArrayList<Note> addNoteList = data.getParcelableArrayListExtra("add_note_key");
                // Before the load has made the adapter, the load itself reads the stored notes.
                if (adapter != null && addNoteList != null && addNoteList.size() > 0) {
                    // An empty adapter takes the returned list as is.
                    if (adapter.getItemCount() == 0) {
                        adapter.setNoteList(addNoteList);
                    } else {
                        List<Note> dataList = adapter.getNoteList();
                        // Walks the returned notes from last to first, removes any row with the
                        // same id, and inserts the note at the top, so the first-saved note ends
                        // up first. For example, returned [A, B] with list [B, C]: B is removed
                        // and re-added to give [B, C], then A gives [A, B, C].
                        for (int i = addNoteList.size() - 1; i >= 0; i--) {
                            Note note = addNoteList.get(i);
                            for (int j = 0; j < dataList.size(); j++) {
                                if (note.getId() == dataList.get(j).getId()) {
                                    // The j-- makes the loop re-check the index that the removal
                                    // shifted the next row into.
                                    dataList.remove(j--);
                                }
                            }
                            dataList.add(0, note);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // The delete path of AddNoteActivity returns only del_note_key, which removes that
                // one note here.
                Note delNote = data.getParcelableExtra("del_note_key");
                if (adapter != null && delNote != null) {
                    adapter.delOneNote(delNote);
                    countTv.setText(adapter.getItemCount() + getString(R.string.str_note_count));
                }
            }
        } else if (Constants.MOVE_NOTE_CATEGORY_REQUEST_CODE == requestCode) {
            if (data != null) {
                // GLOBAL_ERROR_CODE marks a missing extra, so only a real target id triggers the move.
                int targetCategoryId = data.getIntExtra("move_note_target_category_id", Constants.GLOBAL_ERROR_CODE);
                if (Constants.GLOBAL_ERROR_CODE != targetCategoryId) {
                    if (moveList != null) {
                        for (int i = 0; i < moveList.size(); i++) {
                            // Every chosen note gets the picked category before one updateNotes
                            // call stores them all.
                            moveList.get(i).setCategory(targetCategoryId);
                        }
                        NoteApplication.dbManager.updateNotes(moveList);
                        if (adapter != null) {
                            adapter.getNoteList().removeAll(moveList);
                            adapter.getEditList().removeAll(moveList);
                            editNoteSelect(true);
                            adapter.notifyDataSetChanged();
                            // An emptied list leaves edit mode by running the cancel click.
                            if (adapter.getItemCount() == 0) {
                                cancelTv.performClick();
                            }
                        }
                        NoteApplication.NEED_UPDATE_LIST = true;
                    }
                }
            }
        }
        // Runs for every request code: it refreshes the count and shows edit again for a non-empty
        // list outside edit mode.
        if (adapter != null) {
            countTv.setText(adapter.getItemCount() + getString(R.string.str_note_count));
            if (adapter.getItemCount() != 0 && !isEditing) {
                editTv.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Must run before setContentView, as onCreate does. It hides the title and action bar, shows
     * the window over the keyguard and, from KitKat on, adds translucent status and fullscreen
     * flags.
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
