/*
 * Carries one category for display. Its fields parallel the tab_category columns, plus two
 * screen-only flags: isTotalCategory for the all-categories entry and isShowEdit for edit mode. It
 * is Parcelable so it can be passed between components, and the Parcel constructor must read
 * exactly the sequence writeToParcel writes.
 */
package valmelio.memopad.colornote.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {
    private String catName;
    private long catEditTime;
    private int noteCount;
    private long catDelTime;
    private boolean isDel;
    /**
     * 分类类型 2-垃圾箱
     */
    private int catType;
    private int catId;

    private boolean isTotalCategory = false;//标识是否为全部分类
    private boolean isShowEdit = false;//标识列表分类是否在编辑状态


    public Category() {
    }

    /**
     * Each boolean travels as one byte, written as 1 or 0 and read back as true for any non-zero
     * byte. The read order here mirrors writeToParcel field for field.
     */
    protected Category(Parcel in) {
        catName = in.readString();
        catEditTime = in.readLong();
        noteCount = in.readInt();
        catDelTime = in.readLong();
        isDel = in.readByte() != 0;
        catType = in.readInt();
        catId = in.readInt();
        // The two UI flags are parceled too, so a category passed to another screen keeps its
        // all-categories and edit-mode marks.
        isTotalCategory = in.readByte() != 0;
        isShowEdit = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(catName);
        dest.writeLong(catEditTime);
        dest.writeInt(noteCount);
        dest.writeLong(catDelTime);
        dest.writeByte((byte) (isDel ? 1 : 0));
        dest.writeInt(catType);
        dest.writeInt(catId);
        dest.writeByte((byte) (isTotalCategory ? 1 : 0));
        dest.writeByte((byte) (isShowEdit ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's unparceling looks up this public static field named CREATOR to rebuild single
     * instances and arrays.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public long getCatEditTime() {
        return catEditTime;
    }

    public void setCatEditTime(long catEditTime) {
        this.catEditTime = catEditTime;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public long getCatDelTime() {
        return catDelTime;
    }

    public void setCatDelTime(long catDelTime) {
        this.catDelTime = catDelTime;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean del) {
        isDel = del;
    }

    public int getCatType() {
        return catType;
    }

    public void setCatType(int catType) {
        this.catType = catType;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    /**
     * isShowEdit is left out of this text, and the two long times are wrapped in quotes.
     */
    @Override
    public String toString() {
        return "Category{" +
                "catName='" + catName + '\'' +
                ", catEditTime='" + catEditTime + '\'' +
                ", noteCount=" + noteCount +
                ", catDelTime='" + catDelTime + '\'' +
                ", isDel=" + isDel +
                ", catType=" + catType +
                ", catId=" + catId +
                ", isTotalCategory=" + isTotalCategory +
                '}';
    }

    public boolean isTotalCategory() {
        return isTotalCategory;
    }

    public void setTotalCategory(boolean totalCategory) {
        isTotalCategory = totalCategory;
    }

    public boolean isShowEdit() {
        return isShowEdit;
    }

    public void setShowEdit(boolean showEdit) {
        isShowEdit = showEdit;
    }
}
