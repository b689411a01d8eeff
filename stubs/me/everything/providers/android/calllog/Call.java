/*
 * Stand-in for me.everything.providers.android.calllog (Call). The real "providers" library is not
 * served by the package repositories this build can reach; only the fields the app uses are here.
 */
package me.everything.providers.android.calllog;

/**
 * One entry of the call log.
 */
public class Call {
    public String name;
    public String number;
    public long callDate;

    public Call() {
    }

    /**
     * Direction of a call.
     */
    public enum CallType {
        INCOMING, OUTGOING, MISSED
    }
}
