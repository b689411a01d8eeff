/*
 * Shows categories as targets for moving a note, each row with its name and note count, and passes
 * a tapped category to ItemClickCallback. The list is copied at construction, and this adapter
 * never changes it afterwards. Row style depends on category type: one type gets a larger title,
 * and another is greyed and disabled so it can't be picked.
 */
package valmelio.memopad.colornote.adapter;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.model.Category;
import valmelio.memopad.colornote.tools.Constants;

import java.util.ArrayList;
import java.util.List;

public class MoveNoteAdapter extends RecyclerView.Adapter<MoveNoteAdapter.MoveCategoryViewHolder> {

    private List<Category> categories;
    private ItemClickCallback callback;
    private int currentCategoryId;

    /**
     * Copies the given list into the adapter's own ArrayList; a null list makes addAll throw
     * NullPointerException.
     */
    public MoveNoteAdapter(List<Category> categories, ItemClickCallback callback) {
        this.categories = new ArrayList<>(0);
        this.categories.clear();
        this.categories.addAll(categories);
        this.callback = callback;
    }

    @NonNull
    @Override
    public MoveCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_move_note_category_list_layout, parent, false);
        return new MoveCategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MoveCategoryViewHolder holder, int position) {
        final Category category = categories.get(position);
        holder.tvCount.setText(String.valueOf(category.getNoteCount()));
        holder.tvTitle.setText(category.getCatName());

        // The listener captures this position's category, so it is set again on every bind to
        // follow holder reuse.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != callback) {
                    callback.categoryItemClick(category);
                }
            }
        });

        // Type 3 rows get a larger title in the default colour; other rows get the layout's 16sp back.
        if (Constants.CATEGORY_TYPE_CREATE == category.getCatType()) {
            // The next check runs after this one, so its else branch sets the title colour again
            // for these rows as well.
            holder.tvTitle.setTextColor(holder.tvTitle.getContext().getResources().getColor(R.color.color_text_default_color));
            holder.tvTitle.setTextSize(25f);
        } else {
            holder.tvTitle.setTextSize(16f);
        }

        // Type 4 rows are greyed out and disabled, so tapping them never reaches the callback;
        // other rows are made active again, as their holder may have shown a type 4 row.
        if (Constants.CATEGORY_TYPE_UNENABLE == category.getCatType()) {
            holder.tvTitle.setTextColor(holder.tvTitle.getContext().getResources().getColor(R.color.color_darker_gray));
            holder.tvCount.setTextColor(holder.tvCount.getContext().getResources().getColor(R.color.color_darker_gray));
            // A disabled root view does not run its click listener, which is what keeps the
            // callback from receiving these categories.
            holder.rootView.setEnabled(false);
        } else {
            holder.tvTitle.setTextColor(holder.tvTitle.getContext().getResources().getColor(R.color.color_text_default_color));
            holder.tvCount.setTextColor(holder.tvCount.getContext().getResources().getColor(R.color.color_text_default_color));
            holder.rootView.setEnabled(true);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Receives only categories whose row is enabled.
     */
    public interface ItemClickCallback {
        void categoryItemClick(Category category);
    }

    class MoveCategoryViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout rootView;
        private TextView tvTitle, tvCount;

        public MoveCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_item);
            tvTitle = itemView.findViewById(R.id.tv_category_name);
            tvCount = itemView.findViewById(R.id.tv_note_count);
        }
    }
}
