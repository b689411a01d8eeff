/*
 * Shows the note categories with their note counts, a leading "all" entry and the deleted-notes
 * category at the end, and lets the user add, open and bulk-delete categories. onCreate sets up
 * the window, asks for overlay and runtime permissions, wires the four toolbar buttons and starts
 * loadCategoryList, which reads the database on ThreadPool and hands the finished list to the
 * adapter on the UI thread. Edit mode is not kept in a field: it is implied by editTv being
 * hidden, and the adapter reads it back through isEditing. Results from AddCategoryActivity and
 * CategoryActivity patch the adapter's list in place, while NoteApplication.NEED_UPDATE_LIST
 * forces a full reload on resume.
 */
package valmelio.memopad.colornote.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.adapter.CategoryListAdapter;
import valmelio.memopad.colornote.model.Category;
import valmelio.memopad.colornote.permission.FloatWindowManager;
import valmelio.memopad.colornote.task.ThreadPool;
import valmelio.memopad.colornote.tools.Constants;
import valmelio.memopad.colornote.tools.Utils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class CategoryListActivity extends Activity implements View.OnClickListener, CategoryListAdapter.CategoryItemClickCallback,
EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks
{

    /**
     * In normal mode editTv and addTv are visible; in edit mode editCompleteTv and delTv replace
     * them. onClick swaps the two pairs.
     */
    private TextView addTv, editCompleteTv, editTv, delTv;

    private RecyclerView categoryRv;

    /**
     * Created on the first finished load and null before it, so clicks and results that need it do
     * nothing until the list has loaded once.
     */
    private CategoryListAdapter categoryListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fullScreenSetting calls requestWindowFeature, which has to run before setContentView.
        fullScreenSetting();
        if (!FloatWindowManager.getInstance().canDrawOverlayViews(this)) {
            FloatWindowManager.getInstance().applyOrShowFloatWindow(this);
        }
        setContentView(R.layout.activity_cagetory_list);

        if (!EasyPermissions.hasPermissions(this, Constants.PERMIS)) {
            // RP_ALL_PERMISSION is the code checkAllPermission is bound to, so
            // EasyPermissions calls that method once every permission in Constants.PERMIS is
            // granted.
            EasyPermissions.requestPermissions(this, "Request Rationale", Constants.RP_ALL_PERMISSION, Constants.PERMIS);
        }

        categoryRv = (RecyclerView) findViewById(R.id.rv_category_list);
        categoryRv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        editTv = (TextView) findViewById(R.id.tv_category_edit);
        addTv = (TextView) findViewById(R.id.tv_category_add);
        editTv.setOnClickListener(this);
        addTv.setOnClickListener(this);

        editCompleteTv = (TextView) findViewById(R.id.tv_category_edit_complete);
        delTv = (TextView) findViewById(R.id.tv_category_del);
        editCompleteTv.setOnClickListener(this);
        delTv.setOnClickListener(this);

        loadCategoryList();

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        Log.d("CategoryListActivity", "---NEED_UPDATE_LIST---- " + NoteApplication.NEED_UPDATE_LIST);
        // The flag is cleared as soon as the reload is submitted, not when it finishes, so later
        // resumes do not queue more reloads.
        if (NoteApplication.NEED_UPDATE_LIST) {
            loadCategoryList();
            NoteApplication.NEED_UPDATE_LIST = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Builds a new list on every call, so the adapter is given a fresh list object each time
     * rather than a modified copy of its old one.
     */
    private void loadCategoryList() {
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                final List<Category> categoryList =
                        NoteApplication.dbManager.readCategoryFromDb();

                // The deleted-type category is counted with getDeletedNoteCount instead of by its
                // own id, and the loop skips the per-category query for it.
                for (Category category : categoryList) {
                    if (Constants.CATEGORY_TYPE_DELETED == category.getCatType()) {

                        int noteCount = NoteApplication.dbManager.getDeletedNoteCount();
                        category.setNoteCount(noteCount);
                        continue;
                    }
                    // Notes in the trash still carry their category, so only the listed ones
                    // count.
                    int count = NoteApplication.
                            dbManager.readNoteWithCategoryFromDB(category.getCatId()).size();
                    category.setNoteCount(count);
                }

                // With no categories no "all" entry is added and the adapter simply gets the empty
                // list.
                if (categoryList.size() > 0) {
                    // The "all" entry goes first, the deleted-notes category last
                    Category totalCategory = new Category();
                    totalCategory.setCatName(getString(R.string.str_all_directory));
                    totalCategory.setTotalCategory(true);
                    totalCategory.setCatType(Constants.CATEGORY_TYPE_ALL);
                    int totalSize = 0;

                    // Example: counts [a:3, deleted:2, b:4] give totalSize 9, which includes the
                    // deleted count, and deletedCatIndex 1; the move then yields [a, b, deleted]
                    // and the prepend yields [all:9, a, b, deleted]. If several entries have the
                    // deleted type, the last one found is moved.
                    int deletedCatIndex = 0;
                    for (int i = 0; i < categoryList.size(); i++) {
                        totalSize += categoryList.get(i).getNoteCount();
                        if (Constants.CATEGORY_TYPE_DELETED == categoryList.get(i).getCatType()) {
                            deletedCatIndex = i;
                        }
                    }

                    // Removing and re-adding puts the deleted category last; its id is also
                    // published on NoteApplication so other code can look it up.
                    Category deletedCat = categoryList.remove(deletedCatIndex);

                    NoteApplication.DELETED_CATEGORY_ID = deletedCat.getCatId();

                    categoryList.add(deletedCat);

                    totalCategory.setNoteCount(totalSize);
                    categoryList.add(0, totalCategory);

                    // Each entry takes the current edit mode, so a reload during editing, such as
                    // the one after a delete, keeps the rows in edit state.
                    for (Category category : categoryList) {
                        category.setShowEdit(isEditing());
                    }

                    Log.d("CategoryListActivity", "---categoryList--- " + categoryList.get(0).getNoteCount());
                }

                // The adapter and RecyclerView are only touched on the UI thread; the worker
                // thread only builds the list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (categoryListAdapter == null) {
                            categoryListAdapter = new CategoryListAdapter(categoryList, CategoryListActivity.this);
                            categoryRv.setAdapter(categoryListAdapter);
                        } else {
                            categoryListAdapter.setCategories(categoryList);
                            categoryListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        ThreadPool.getInstance().submitTask(loadTask);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_category_add:
                // ADD_NEW_CATEGORY_REQUEST_CODE is matched in onActivityResult to pick up the new
                // category.
                startActivityForResult(new Intent(this, AddCategoryActivity.class),
                        Constants.ADD_NEW_CATEGORY_REQUEST_CODE);
                break;
            case R.id.tv_category_edit:

                // delTv starts gray here and only turns orange once editListChangeListener reports
                // a selection.
                if (categoryListAdapter != null) {
                    categoryListAdapter.edit();
                    editTv.setVisibility(View.GONE);
                    editCompleteTv.setVisibility(View.VISIBLE);
                    addTv.setVisibility(View.GONE);
                    delTv.setVisibility(View.VISIBLE);
                    delTv.setTextColor(Color.GRAY);
                }

                break;
            case R.id.tv_category_edit_complete:

                if (categoryListAdapter != null) {
                    categoryListAdapter.closeEdit();
                    editTv.setVisibility(View.VISIBLE);
                    editCompleteTv.setVisibility(View.GONE);
                    addTv.setVisibility(View.VISIBLE);
                    delTv.setVisibility(View.GONE);
                }


                break;
            case R.id.tv_category_del:

                // Notes of each selected category are deleted first, then all selected categories
                // in one call; the adapter drops them from its list and a full reload recomputes
                // the counts and the "all" total.
                if (categoryListAdapter != null) {
                    List<Category> editCategories = categoryListAdapter.getEditList();
                    if (editCategories.size() > 0) {
                        int[] catIds = new int[editCategories.size()];

                        for (int i = 0; i < editCategories.size(); i++) {
                            catIds[i] = editCategories.get(i).getCatId();
                            // deleteNoteWithCategory runs inside the log argument, so removing
                            // this log line would also stop the notes from being deleted.
                            Log.d("CategoryListActivity", "---result---- "
                                    + NoteApplication.dbManager.deleteNoteWithCategory(catIds[i]));
                        }

                        NoteApplication.dbManager.deleteCategory(catIds);

                        categoryListAdapter.delCategory();

                        loadCategoryList();
                    }
                }

                break;
        }
    }

    /**
     * Hides the title bar and action bar and sets the window type and keyguard flag; translucent
     * status and fullscreen flags are added only on KitKat and later.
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

    @Override
    public void categoryItemClick(Category category) {
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra("open_category_key", category);
        // TO_CATEGORY_ACTIVITY_REQUEST_CODE is matched in onActivityResult to apply note count
        // changes made in that screen.
        startActivityForResult(intent, Constants.TO_CATEGORY_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void editListChangeListener(boolean isNotEmpty) {
        if (isNotEmpty) {
            delTv.setTextColor(Color.parseColor("#dfa500"));
            delTv.setEnabled(true);
        } else {
            delTv.setTextColor(Color.GRAY);
            delTv.setEnabled(false);
        }
    }

    @Override
    public boolean isEditing() {
        return (editTv.getVisibility() != View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constants.ADD_NEW_CATEGORY_REQUEST_CODE == requestCode && data != null) {
            Category category = data.getParcelableExtra("add_category_key");

            if (category != null && categoryListAdapter != null) {
                // Index 1 puts the new category right after the "all" entry; the "all" count is
                // left as it was.
                categoryListAdapter.getCategories().add(1, category);
                categoryListAdapter.notifyDataSetChanged();
            }
        } else if (Constants.TO_CATEGORY_ACTIVITY_REQUEST_CODE == requestCode && data != null) {

            Category category = data.getParcelableExtra("category_to_note_list_key");
            if (category != null && categoryListAdapter != null) {
                // Only the first entry with the same id and a different count is changed, and the
                // loop stops there. Example: old count 5, new 3 gives addCount -2, so an "all"
                // total of 20 becomes 18.
                for (int i = 0; i < categoryListAdapter.getCategories().size(); i++) {
                    Category tempCat = categoryListAdapter.getCategories().get(i);
                    if (category.getCatId() == tempCat.getCatId()
                            && category.getNoteCount() != tempCat.getNoteCount()) {
                        int oldCount = tempCat.getNoteCount();

                        int updateCount = category.getNoteCount();

                        tempCat.setNoteCount(updateCount);

                        int addCount = updateCount - oldCount;

                        // Keep the "all" entry's total in step
                        Category totalCat = categoryListAdapter.getCategories().get(0);

                        totalCat.setNoteCount(totalCat.getNoteCount() + addCount);

                        categoryListAdapter.notifyDataSetChanged();

                        break;
                    }
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only when a permission is marked as never asking again is the user sent toward the app
        // settings screen; other denials are left alone.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {

            new AppSettingsDialog.Builder(this).build().show();
        }

    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
    }

    @AfterPermissionGranted(Constants.RP_ALL_PERMISSION)
    private void checkAllPermission() {
        checkCallLogPermission();
        checkCallPhonePermission();
        checkWakeLockPermission();
    }

    @AfterPermissionGranted(Constants.RP_CALL_PHONE)
    private void checkCallPhonePermission() {
        if (!Utils.hasCallPhonePermission(this)) {
            EasyPermissions.requestPermissions(this, "Request Call Phone Permission",
                    Constants.RP_CALL_PHONE, Manifest.permission.CALL_PHONE);
        }
    }

    @AfterPermissionGranted(Constants.RP_CALL_LOG)
    private void checkCallLogPermission() {
        if (!Utils.hasReadCallLogPermission(this)) {
            EasyPermissions.requestPermissions(this, "Request Call Log Permission",
                    Constants.RP_CALL_LOG, Manifest.permission.READ_CALL_LOG);
        }
    }

    @AfterPermissionGranted(Constants.RP_WAKE_LOCK)
    private void checkWakeLockPermission() {
        if (!Utils.hasWakeLockPermission(this)) {
            EasyPermissions.requestPermissions(this, "Request Wake Lock Permission",
                    Constants.RP_WAKE_LOCK, Manifest.permission.WAKE_LOCK);
        }
    }
}
