/*
 * Presents every stored category as a move target and returns the id of the one picked to the
 * caller. onCreate reads the current category id and the note count from the intent and sets up
 * the window before the layout. It then loads the categories on ThreadPool. A pseudo-entry at the
 * top opens AddCategoryActivity, and a category created there is taken as the target just like a
 * tapped one. Each path that picks a category goes through finishMoveCategoryActivity.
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
import android.widget.TextView;

import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.adapter.MoveNoteAdapter;
import valmelio.memopad.colornote.model.Category;
import valmelio.memopad.colornote.task.ThreadPool;
import valmelio.memopad.colornote.tools.Constants;

import java.util.List;

/**
 * Lets the user pick the category to move notes into. The chosen id is returned under
 * "move_note_target_category_id", and GLOBAL_ERROR_CODE means nothing was chosen.
 */
public class MoveCategoryActivity extends Activity implements MoveNoteAdapter.ItemClickCallback, View.OnClickListener {

    private TextView tvCancel;
    private RecyclerView categoryRv;
    private MoveNoteAdapter moveNoteAdapter;
    private TextView moveNoteTv;
    private TextView noteCountTv;
    /**
     * Number of notes being moved; it is only shown as text, and it is 0 when the intent has no
     * "move_note_count".
     */
    private int moveNoteCount;
    /**
     * Set by a tap in the list or by the result from AddCategoryActivity;
     * finishMoveCategoryActivity reads its id, so it must be non-null there.
     */
    public Category targetCategory;
    private int currentCategoryId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, since requestWindowFeature is only accepted before content
        // is added.
        fullScreenSetting();
        // Defaults to GLOBAL_ERROR_CODE, the same value this screen returns when nothing is chosen.
        this.currentCategoryId = getIntent().getIntExtra("move_note_target_category_id", Constants.GLOBAL_ERROR_CODE);
        this.moveNoteCount = getIntent().getIntExtra("move_note_count", 0);
        setContentView(R.layout.activity_move_category_layout);
        initViews();
        loadCategoryList();
    }


    private void initViews() {
        tvCancel = (TextView) findViewById(R.id.tv_move_cancel);
        categoryRv = (RecyclerView) findViewById(R.id.rv_category_list);
        categoryRv.setLayoutManager(new LinearLayoutManager(this));
        moveNoteTv = (TextView) findViewById(R.id.tv_move_note);
        noteCountTv = (TextView) findViewById(R.id.tv_move_count);

        tvCancel.setOnClickListener(this);
        // For example, a count of 3 shows "3" followed by the str_note_count text.
        noteCountTv.setText(String.valueOf(moveNoteCount) + getString(R.string.str_note_count));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_move_cancel: {
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns the chosen category's id if there is one. Otherwise it returns RESULT_OK
        // with GLOBAL_ERROR_CODE, which differs from Cancel.
        if (this.targetCategory != null) {
            finishMoveCategoryActivity();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("move_note_target_category_id", Constants.GLOBAL_ERROR_CODE);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }


    private void loadCategoryList() {
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {

                // The database reads, including each category's note count, happen on the pool
                // thread so the UI thread is not blocked.
                final List<Category> categoryList = NoteApplication.dbManager.readCategoryFromDb();
                for (Category category : categoryList) {
                    category.setNoteCount(NoteApplication.dbManager.getCategoryNoteCount(category.getCatId()));
                    // The category the notes are already in is marked CATEGORY_TYPE_UNENABLE. For
                    // example, with current id 3 and categories 1 and 3, category 3 gets that type
                    // and category 1 is unchanged.
                    if (currentCategoryId == category.getCatId()) {
                        category.setCatType(Constants.CATEGORY_TYPE_UNENABLE);
                    }
                }

                Category newDirectoryCategory = new Category();
                newDirectoryCategory.setCatName(getString(R.string.str_new_directory));
                newDirectoryCategory.setCatType(Constants.CATEGORY_TYPE_CREATE);
                // Index 0 puts the create entry above every real category; it gets a name and a
                // type but no catId here.
                categoryList.add(0, newDirectoryCategory);

                // The adapter is built and attached on the UI thread because views may only be
                // touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moveNoteAdapter = new MoveNoteAdapter(categoryList, MoveCategoryActivity.this);
                        categoryRv.setAdapter(moveNoteAdapter);
                    }
                });

            }
        };

        ThreadPool.getInstance().submitTask(loadTask);
    }

    @Override
    public void categoryItemClick(Category category) {
        // The create entry is told apart by its type, not by its position.
        if (Constants.CATEGORY_TYPE_CREATE == category.getCatType()) {
            Intent addCategoryIntent = new Intent(this, AddCategoryActivity.class);
            // This screen stays open; onActivityResult decides whether it ends.
            startActivityForResult(addCategoryIntent, Constants.MOVE_NOTE_CREATE_NEW_CATEGORY_REQUEST_CODE);
        } else {
            this.targetCategory = category;
            finishMoveCategoryActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen ends only on a result from AddCategoryActivity
        // (MOVE_NOTE_CREATE_NEW_CATEGORY_REQUEST_CODE) that carries "add_category_key". Backing
        // out of that screen keeps this list open.
        if (Constants.MOVE_NOTE_CREATE_NEW_CATEGORY_REQUEST_CODE == requestCode && data != null) {
            this.targetCategory = data.getParcelableExtra("add_category_key");
            if (this.targetCategory != null) {
                finishMoveCategoryActivity();
            }
        }
    }

    private void finishMoveCategoryActivity() {
        Intent resultIntent = new Intent();
        // Requires targetCategory to be non-null; every caller sets or checks it first.
        resultIntent.putExtra("move_note_target_category_id", this.targetCategory.getCatId());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public void fullScreenSetting() {
        // Hides the title and action bar, sets the window type and FLAG_DISMISS_KEYGUARD, and on
        // KitKat or later makes the status bar translucent and the window fullscreen.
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
