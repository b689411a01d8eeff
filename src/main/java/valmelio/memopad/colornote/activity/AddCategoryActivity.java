/*
 * Screen for creating a category. The user types a name, and save writes a new, empty category to
 * the database through NoteApplication.dbManager. On success the stored Category, now carrying its
 * row id, goes back to the caller under "add_category_key" with RESULT_OK. Cancel just finishes
 * with no result. The save button's colour and enabled state follow the text field through
 * textChangeCallBack.
 */
package valmelio.memopad.colornote.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import valmelio.memopad.colornote.NoteApplication;
import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.model.Category;
import valmelio.memopad.colornote.tools.Constants;
import valmelio.memopad.colornote.view.ClearEditText;

import com.umeng.analytics.MobclickAgent;

public class AddCategoryActivity extends Activity implements View.OnClickListener,ClearEditText.TextChangeCallBack {
    private ClearEditText categoryNameEt;
    private TextView saveTv;
    private TextView cancelTv;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_category_layout);


        categoryNameEt = (ClearEditText) findViewById(R.id.et_category_name);
        categoryNameEt.setTextChangeCallBack(this);
        saveTv = (TextView) findViewById(R.id.tv_save);
        saveTv.setOnClickListener(this);
        // Save starts grey to match the empty field but is not disabled until textChangeCallBack
        // first runs, so saveCategory still checks for an empty name.
        saveTv.setTextColor(getResources().getColor(R.color.color_darker_gray));
        cancelTv = (TextView) findViewById(R.id.tv_cancel);
        cancelTv.setOnClickListener(this);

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
        switch (v.getId()){
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_save:
                Category category = saveCategory();
                // A null category means the name was empty or the insert failed, and in both cases
                // the screen stays open.
                if (category != null){
                    Intent intent = new Intent();
                    intent.putExtra("add_category_key",category);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Builds a category with no notes, no delete time and the current edit time, inserts it, and
     * copies the returned row id into it. Only an id above 0 counts as success; an id of -1, for
     * example, returns null with no message, unlike an empty name, which shows a toast.
     */
    private Category saveCategory() {
        String categoryName = categoryNameEt.getText().toString();
        if ("".equals(categoryName)){
            Toast.makeText(this,getString(R.string.str_enter_the_directory_name),Toast.LENGTH_SHORT).show();
            return null;
        } else {
            Category data = new Category();
            data.setCatName(categoryName);
            data.setDel(false);
            data.setNoteCount(0);
            data.setCatDelTime(0);
            data.setCatEditTime(System.currentTimeMillis());
            data.setCatType(Constants.CATEGORY_TYPE_DEFAULT);
            long id = NoteApplication.dbManager.addCategoryToDb(data);
            if (id > 0){
                // The row id comes back as a long and is narrowed to int for Category.
                data.setCatId((int) id);
                return data;
            }
            return null;
        }
    }

    @Override
    public void textChangeCallBack(boolean isHaveChars) {
        if (saveTv != null){
            if (isHaveChars){
                saveTv.setTextColor(getResources().getColor(R.color.color_text_default_color));
                saveTv.setEnabled(true);
            } else {
                saveTv.setTextColor(getResources().getColor(R.color.color_darker_gray));
                saveTv.setEnabled(false);
            }
        }
    }
}
