/*
 * Binds notes to rows showing their content and edit time, and keeps a separate editList of the
 * notes checked in edit mode. The adapter copies the list it is given, so adding to or removing
 * from the caller's list later does not change the rows. A row tap goes through ItemClickCallBack.
 * In edit mode it toggles the row's checkbox, whose listener adds or removes the note in editList
 * and reports whether the selection is now empty; otherwise the note goes to noteItemClick.
 * showEdit and closeEdit switch every note's edit flag and clear the selection.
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
import android.widget.TextView;

import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.model.Note;
import valmelio.memopad.colornote.tools.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CallNotesAdapter extends RecyclerView.Adapter<CallNotesAdapter.NoteViewHolder> {

    /**
     * The adapter's own copy; setNoteList and the removal methods change it in place, and
     * getNoteList hands out this same list.
     */
    private List<Note> noteList;
    /**
     * Notes checked in edit mode, kept in step by the checkbox listener; onBindViewHolder reads it
     * to restore each row's checked state.
     */
    private List<Note> editList;
    private ItemClickCallBack callBack;

    public CallNotesAdapter(List<Note> noteList, ItemClickCallBack callBacks) {
        editList = new ArrayList<>();
        this.noteList = new ArrayList<>();
        this.noteList.clear();
        this.noteList.addAll(noteList);
        this.callBack = callBacks;
    }

    public void removeAllItem() {
        noteList.clear();
        notifyDataSetChanged();

    }

    /**
     * index must lie in 0..size-1, or ArrayList.remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int index) {
        noteList.remove(index);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View currentItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_row, parent, false);
        return new NoteViewHolder(currentItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final NoteViewHolder holder, int position) {
        final Note note = noteList.get(position);

        holder.noteContent.setText(note.getContent());
        holder.noteTime.setText(TimeUtils.millis2String(note.getEditTime()));

        // The listener captures this position's note, so it is set again on every bind to follow
        // holder reuse.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callBack) {
                    boolean isEditing = callBack.isEditing();
                    if (isEditing) {
                        holder.editCb.setChecked(!holder.editCb.isChecked());
                    } else {
                        callBack.noteItemClick(note);
                    }
                }
            }
        });

        // Checkbox visibility follows the note's own edit flag, which showEdit and closeEdit set
        // on every note.
        if (note.isEdit()) {
            holder.editCb.setVisibility(View.VISIBLE);
        } else {
            holder.editCb.setVisibility(View.GONE);
        }

        // The old listener goes first, so restoring the box from editList can't act on the note
        // the holder showed before.
        holder.editCb.setOnCheckedChangeListener(null);
        holder.editCb.setChecked(editList.contains(note));
        holder.editCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    editList.add(note);
                } else {
                    editList.remove(note);
                }
                if (null != callBack) {
                    callBack.editNoteSelect(editList.isEmpty());
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return noteList.size();
    }

    public List<Note> getNoteList() {
        return noteList;
    }

    /**
     * Replaces the contents without notifying, so the caller has to call a notify method for the
     * rows to redraw.
     */
    public void setNoteList(List<Note> noteList) {
        this.noteList.clear();
        this.noteList.addAll(noteList);
    }

    public void showEdit() {

        editList.clear();

        for (Note note : noteList) {
            note.setEdit(true);
        }
        notifyDataSetChanged();
    }

    public void closeEdit() {
        editList.clear();
        for (Note note : noteList) {
            note.setEdit(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the checked notes from the list, or empties the whole list when nothing is checked.
     * Example: 5 notes with 2 checked leave 3 rows; with 0 checked, 0 rows remain. Only the
     * adapter's rows change here.
     */
    public void delNotes() {
        if (editList.size() > 0) {
            noteList.removeAll(editList);
            notifyDataSetChanged();
            editList.clear();
        } else {
            noteList.clear();
            notifyDataSetChanged();
            editList.clear();
        }
    }

    /**
     * Matches by id rather than by equality, so a different Note object with the same id still
     * finds its row. Only the first match is removed, and an unknown id changes nothing.
     */
    public void delOneNote(Note note) {
        Note temp = null;
        for (Note item : noteList) {
            if (item.getId() == note.getId()) {
                temp = item;
                break;
            }
        }
        if (null != temp) {
            noteList.remove(temp);
            notifyDataSetChanged();
        }
    }

    public List<Note> getEditList() {
        return editList;
    }

    /**
     * isEditing decides whether a row tap toggles selection or opens the note; editNoteSelect gets
     * true when editList is empty after a change.
     */
    public interface ItemClickCallBack {

        void noteItemClick(Note note);

        void editNoteSelect(boolean isEmpty);

        boolean isEditing();
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {

        private CheckBox editCb;
        private TextView noteTime, noteContent;
        private ConstraintLayout rootView;

        public NoteViewHolder(@NonNull View itemView) {
            super(itemView);
            editCb = itemView.findViewById(R.id.cb_note_list);
            noteTime = itemView.findViewById(R.id.tv_note_time);
            noteContent = itemView.findViewById(R.id.tv_note_content);
            rootView = itemView.findViewById(R.id.cl_note_row_root);

        }
    }
}
