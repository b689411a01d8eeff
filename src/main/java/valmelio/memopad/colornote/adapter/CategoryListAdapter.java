/*
 * Lists categories with their name and note count and supports a selection mode for editing them.
 * The constructor copies the given list; edit and closeEdit set every category's show-edit flag,
 * clear editList and rebind all rows. While editing, a row tap toggles its checkbox, and the
 * checkbox listener keeps editList in step and reports through editListChangeListener whether
 * anything is selected. Outside editing the tap goes to categoryItemClick instead. delCategory
 * then drops the selected categories from the shown list.
 */
package valmelio.memopad.colornote.adapter;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.model.Category;
import valmelio.memopad.colornote.tools.Constants;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder> {

    private List<Category> categories;
    /**
     * Categories checked while editing; cleared by edit, closeEdit and a successful delCategory.
     */
    private List<Category> editList;
    private CategoryItemClickCallback callback;

    public CategoryListAdapter(List<Category> categories, CategoryItemClickCallback callback) {
        editList = new ArrayList<>();

        this.categories = new ArrayList<>();
        this.categories.clear();
        this.categories.addAll(categories);
        this.callback = callback;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_list_layout, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryViewHolder holder, int position) {
        final Category category = categories.get(position);
        holder.tvCount.setText(String.valueOf(category.getNoteCount()));
        holder.tvTitle.setText(category.getCatName());
        // The checked state is restored from editList because holders are reused across positions;
        // the old listener goes first, so the restore can't act on the category shown before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(editList.contains(category));

        // The listener captures this position's category, so it is set again on every bind to
        // follow holder reuse.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != callback) {
                    boolean isEditing = callback.isEditing();
                    if (isEditing) {
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    } else {
                        callback.categoryItemClick(category);
                    }
                }
            }
        });

        // Attached only after setChecked above, so restoring the state never adds to or removes
        // from editList.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    editList.add(category);
                } else {
                    editList.remove(category);
                }
                if (null != callback) {
                    // Passes true while at least one category is selected, e.g. 1 checked gives
                    // true, unchecking it gives false.
                    callback.editListChangeListener(editList.size() > 0);
                }
            }
        });

        if (category.isShowEdit()) {
            // Categories of type 2, 5 and 6 cannot be selected for editing
            if (Constants.CATEGORY_TYPE_ALL != category.getCatType() && Constants.CATEGORY_TYPE_DELETED != category.getCatType()
                    && Constants.CATEGORY_TYPE_CALL_NOTE != category.getCatType()) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setEnabled(true);
                holder.rootView.setEnabled(true);
                holder.tvCount.setTextColor(holder.tvCount.getContext().getResources().getColor(R.color.color_text_default_color));
                holder.tvTitle.setTextColor(holder.tvCount.getContext().getResources().getColor(R.color.color_text_default_color));
            } else {
                // A disabled root view does not run its click listener, so these categories can't
                // be toggled by tapping the row either.
                holder.checkBox.setEnabled(false);
                holder.rootView.setEnabled(false);
                holder.tvCount.setTextColor(holder.tvCount.getContext().getResources().getColor(R.color.color_darker_gray));
                holder.tvTitle.setTextColor(holder.tvCount.getContext().getResources().getColor(R.color.color_darker_gray));
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            // Outside edit mode every row is re-enabled and given the default colours, undoing any
            // greyed state the reused holder carried.
            holder.checkBox.setVisibility(View.GONE);
            holder.rootView.setEnabled(true);
            holder.tvCount.setTextColor(holder.tvCount.getContext().getResources().getColor(R.color.color_text_default_color));
            holder.tvTitle.setTextColor(holder.tvCount.getContext().getResources().getColor(R.color.color_text_default_color));
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Replaces the contents without notifying, so the caller has to call a notify method for the
     * rows to redraw.
     */
    public void setCategories(List<Category> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
    }

    public void edit() {
        editList.clear();
        for (Category category : categories) {
            category.setShowEdit(true);
        }
        notifyDataSetChanged();
    }

    public void closeEdit() {
        editList.clear();
        for (Category category : categories) {
            category.setShowEdit(false);
        }
        notifyDataSetChanged();
    }

    public List<Category> getEditList() {
        return editList;
    }

    /**
     * Removes only when every selected category is still in the list; if one is missing, nothing
     * is removed and the selection stays. Example: list A, B, C with B and C checked leaves A and
     * an empty editList.
     */
    public void delCategory() {
        if (categories.containsAll(editList)) {
            categories.removeAll(editList);
            notifyDataSetChanged();
            editList.clear();
        }
    }

    /**
     * isEditing decides whether a row tap toggles selection or opens the category;
     * editListChangeListener gets true while something is selected.
     */
    public interface CategoryItemClickCallback {

        void categoryItemClick(Category category);

        boolean isEditing();

        void editListChangeListener(boolean hasSelected);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout rootView;
        private ImageView ivArrow;
        private TextView tvTitle, tvCount;
        private CheckBox checkBox;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_item);
            ivArrow = itemView.findViewById(R.id.iv_category_arrow);
            tvTitle = itemView.findViewById(R.id.tv_category_name);
            tvCount = itemView.findViewById(R.id.tv_note_count);
            checkBox = itemView.findViewById(R.id.cb_check_edit);
        }
    }
}
