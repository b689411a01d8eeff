/*
 * Holds one phone call's caller name, number, type code and time text, and is Parcelable so it can
 * travel in Intents and Bundles.
 */
package valmelio.memopad.colornote.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CallRecord implements Parcelable {

    private String callName;
    private String callNumber;
    private int callType;
    /**
     * 来电时间
     */
    private String callTime;

    public CallRecord() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Adding or reordering a field
     * means changing both methods together, or later values are read from the wrong bytes.
     */
    protected CallRecord(Parcel in) {
        callName = in.readString();
        callNumber = in.readString();
        callType = in.readInt();
        callTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callName);
        dest.writeString(callNumber);
        dest.writeInt(callType);
        dest.writeString(callTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's unparceling looks up this field by name, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<CallRecord> CREATOR = new Creator<CallRecord>() {
        @Override
        public CallRecord createFromParcel(Parcel in) {
            return new CallRecord(in);
        }

        @Override
        public CallRecord[] newArray(int size) {
            return new CallRecord[size];
        }
    };

    @Override
    public String toString() {
        // Fields that are null print as the text null.
        return "CallRecord{" +
                "callName='" + callName + '\'' +
                ", callNumber='" + callNumber + '\'' +
                ", callType=" + callType +
                ", callTime=" + callTime +
                '}';
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * The time is kept as text, in whatever format the caller stored.
     */
    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }
}
