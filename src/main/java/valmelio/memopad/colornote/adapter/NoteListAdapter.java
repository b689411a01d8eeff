/*
 * Adapts an in-memory list of notes to a RecyclerView, where each row shows the note's content,
 * edit time and a colour and can be swiped open to reveal a menu. A long press switches the whole
 * list into a selection mode: every note gets its edit flag, checkboxes appear, and ticking them
 * fills a separate list of selected notes that callers read back and then commit with updateUi().
 * The row callbacks, the bulk select and clear methods and the list-update methods all change the
 * same noteList, editNoteList and isEditList state. Clicks, menu taps and the end of selection are
 * passed on to a single OnClickListener. The adapter also tracks which sliding menu is open so
 * that only one stays open at a time.
 */
package valmelio.memopad.colornote.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.model.Note;
import valmelio.memopad.colornote.tools.TimeUtils;
import valmelio.memopad.colornote.tools.Utils;
import valmelio.memopad.colornote.view.slidmenu.SlidMenuAdapterInterface;
import valmelio.memopad.colornote.view.slidmenu.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.NoteViewHolder> implements
        SlidMenuAdapterInterface {

    /**
     * Adapter-owned copy of the notes shown; row positions index into this list.
     */
    private List<Note> noteList = new ArrayList<>();
    /**
     * Notes currently ticked in selection mode, kept in sync by each row's checkbox listener.
     */
    private List<Note> editNoteList = new ArrayList<>();
    /**
     * True while the list is in selection mode; decides whether a row click toggles its checkbox
     * or opens the note.
     */
    private boolean isEditList = false;
    private SlidingMenu mScrollingMenu;
    /**
     * Menu recorded through holdOpenMenu so that closeOpenMenu can shut it later.
     */
    private SlidingMenu mOpenMenu;
    private OnClickListener mOnClickListener;
    private Context mContext;

    @Override
    @NonNull
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_layout, parent, false);
        return new NoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NoteViewHolder holder, final int position) {
        final Note tempNote = noteList.get(position);
        holder.noteEditTimeTv.setText(TimeUtils.millis2String(tempNote.getEditTime()));
        holder.noteContentTv.setText(tempNote.getContent());
        // The colour is chosen by row position rather than by note, so a note's colour follows
        // where it sits in the list.
        holder.noteColorIv.setImageResource(Utils.getNoteColorResId(position));

        if (tempNote.isEdit()) {
            holder.noteListCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.noteListCheckBox.setVisibility(View.GONE);
        }
        // The listener is attached before the saved state is restored below, so a recycled
        // checkbox whose state differs fires it, which brings editNoteList into line with the
        // note's checked flag.
        holder.noteListCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tempNote.setChecked(isChecked);
                if (isChecked) {
                    if (!editNoteList.contains(tempNote)) {
                        editNoteList.add(tempNote);
                    }
                } else {
                    editNoteList.remove(tempNote);
                    Log.d("NoteListAdapter", "-----editNoteList----- " + editNoteList.size());
                    // Unticking the last selected note ends selection mode through the callback.
                    if (editNoteList.size() == 0 && mOnClickListener != null) {
                        mOnClickListener.exitEditMode();
                    }
                }
            }
        });
        holder.noteListCheckBox.setChecked(tempNote.isChecked());

        holder.menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNoteList.remove(tempNote);
                // The holder's current layout position is used instead of the bound position,
                // which can be stale after earlier removals.
                noteList.remove(holder.getLayoutPosition());
                notifyItemRemoved(holder.getLayoutPosition());
                if (mOnClickListener != null) {
                    mOnClickListener.onMenuClick(tempNote);
                }
                closeOpenMenu();
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditList) {
                    // Toggling the checkbox fires its change listener, which updates the note and
                    // editNoteList.
                    holder.noteListCheckBox.setChecked(!holder.noteListCheckBox.isChecked());
                } else {
                    if (mOnClickListener != null) {
                        mOnClickListener.onContentClick(tempNote);
                    }
                }
            }
        });
        holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The note is marked checked before editList() rebinds every row, so its checkbox
                // comes back ticked and its listener adds it to editNoteList.
                tempNote.setChecked(true);
                editList();
                if (mOnClickListener != null) {
                    mOnClickListener.onContentLongClick();
                }
                return true;
            }
        });
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return noteList.size();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list
     * object do not affect the rows shown.
     */
    public NoteListAdapter(List<Note> list, Context context) {
        noteList.clear();
        noteList.addAll(list);
        mContext = context;
    }

    @Override
    public SlidingMenu getScrollingMenu() {
        return mScrollingMenu;
    }

    @Override
    public void setScrollingMenu(SlidingMenu scrollingMenu) {
        mScrollingMenu = scrollingMenu;
    }

    @Override
    public void holdOpenMenu(SlidingMenu slidingMenu) {
        mOpenMenu = slidingMenu;
    }

    @Override
    public void closeOpenMenu() {
        // The reference is dropped only if the menu was still open; a held menu that has already
        // closed stays referenced.
        if (mOpenMenu != null && mOpenMenu.isOpen()) {
            mOpenMenu.closeMenu();
            mOpenMenu = null;
        }
    }

    private void editList() {
        isEditList = true;
        for (Note note : noteList) {
            note.setEdit(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView; updateUi() refreshes the rows after calling this.
     */
    private void finishEditList() {
        isEditList = false;
        for (Note note : noteList) {
            note.setEdit(false);
        }
    }

    /**
     * Ticks every note and rebuilds editNoteList from scratch; checkbox visibility still follows
     * each note's edit flag, which this method leaves unchanged.
     */
    public void selectAllNote() {
        isEditList = true;
        editNoteList.clear();
        for (Note note : noteList) {
            note.setChecked(true);
            if (!editNoteList.contains(note)) {
                editNoteList.add(note);
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelectedNote() {
        isEditList = false;
        editNoteList.clear();
        boolean flag = false;
        for (Note note : noteList) {
            if (note.isChecked() || note.isEdit()) {
                note.setChecked(false);
                note.setEdit(false);
                flag = true;
            }
        }
        // Rows are redrawn only when at least one note had its checked or edit flag set.
        if (flag) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so callers see later selection changes and can alter the adapter's
     * selection.
     */
    public List<Note> getEditNoteList() {
        return editNoteList;
    }

    public void updateUi() {
        // Selected notes must be removed before editNoteList is cleared at the end; removal uses
        // Note equality.
        noteList.removeAll(editNoteList);
        finishEditList();
        this.notifyDataSetChanged();
        editNoteList.clear();
    }

    /**
     * Moves the note to the top; a note not already in the list is simply inserted at index 0.
     */
    public void updateUi(Note note) {
        if (note == null) {
            return;
        }
        noteList.remove(note);
        noteList.add(0, note);
        notifyDataSetChanged();
    }

    public void delNoteUi(Note note) {
        if (note == null) {
            return;
        }
        noteList.remove(note);
        notifyDataSetChanged();
    }

    public void updateList(List<Note> list) {
        noteList.clear();
        noteList.addAll(list);
        notifyDataSetChanged();
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout menuLayout;
        private ConstraintLayout contentLayout;
        private SlidingMenu slidingMenu;
        private CheckBox noteListCheckBox;
        private TextView noteContentTv;
        private TextView noteEditTimeTv;
        private ImageView noteColorIv;

        public NoteViewHolder(View view) {
            super(view);
            // Views are looked up from the row layout inflated in onCreateViewHolder.
            slidingMenu = (SlidingMenu) view.findViewById(R.id.slid_menu);
            noteListCheckBox = (CheckBox) view.findViewById(R.id.check_note_list);
            menuLayout = (RelativeLayout) view.findViewById(R.id.layout_menu);
            noteContentTv = (TextView) view.findViewById(R.id.tv_note_list_item_content);
            noteEditTimeTv = (TextView) view.findViewById(R.id.tv_note_edit_time);
            noteColorIv = (ImageView) view.findViewById(R.id.iv_note_item_color);
            contentLayout = (ConstraintLayout) view.findViewById(R.id.layout_content);
        }

    }

    @Override
    public SlidMenuAdapterInterface getAdapter() {
        return this;
    }

    public interface OnClickListener {
        void onContentClick(Note note);

        void onMenuClick(Note note);

        void onContentLongClick();

        void exitEditMode();
    }

}
