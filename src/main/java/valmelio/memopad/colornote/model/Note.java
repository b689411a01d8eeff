package valmelio.memopad.colornote.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note. A new note has id -1 (not stored yet) and category 1, the call-note category. isEdit and
 * isChecked are list display state with no table columns, but they are still parcelled. Two notes
 * are equal when their ids are, so a note that comes back from another screen through a Parcel
 * replaces the listed one.
 */
public class Note implements Parcelable {
    private int id = -1;
    private String content;
    private long editTime;
    private int category = 1;
    private boolean isDel;
    private long delTime;

    private boolean isEdit = false;//标识列表是否在编辑状态
    private boolean isChecked = false;//标识是否被选中

    public Note() {
    }

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    protected Note(Parcel in) {
        id = in.readInt();
        content = in.readString();
        editTime = in.readLong();
        category = in.readInt();
        isDel = in.readByte() != 0;
        delTime = in.readLong();
        isEdit = in.readByte() != 0;
        isChecked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(content);
        dest.writeLong(editTime);
        dest.writeInt(category);
        dest.writeByte((byte) (isDel ? 1 : 0));
        dest.writeLong(delTime);
        dest.writeByte((byte) (isEdit ? 1 : 0));
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return o instanceof Note && ((Note) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getEditTime() {
        return editTime;
    }

    public void setEditTime(long editTime) {
        this.editTime = editTime;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean del) {
        isDel = del;
    }

    public long getDelTime() {
        return delTime;
    }

    public void setDelTime(long delTime) {
        this.delTime = delTime;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
