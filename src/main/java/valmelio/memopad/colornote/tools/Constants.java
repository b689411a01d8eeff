/*
 * Shared keys and codes: Intent extra names, activity and permission request codes, category type
 * values, call-state values, the foreground notification ID and a date formatter. HeartService
 * uses ADD_NEW_NOTE_REQUEST_CODE, IS_OPEN_FROM_NOTI and FOREGROUND_SERVICE_ID when it builds its
 * notification.
 */
package valmelio.memopad.colornote.tools;

import android.Manifest;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Constants {
    /**
     * 笔记列表跳转至便签编辑界面的标示
     */
    public static final String TARGET_NOTE = "target_note";
    /**
     * 新建笔记时，分配的笔记标识位ID
     */
    public static final String ADD_NOTE_KEY = "add_note_key";
    /**
     * 删除笔记跳转参数标示
     */
    public static final String DEL_NOTE_KEY = "del_note_key";

    /**
     * 分类列表跳转至笔记列表的标示
     */
    public static final String CATEGORY_TO_NOTE_LIST_KEY = "category_to_note_list_key";

    public static final String OPEN_CATEGORY_KEY = "open_category_key";

    /**
     * 新建笔记时，分配的笔记标识位名字
     */
    public static final String ADD_NOTE_CATEGORY_KEY = "add_note_category_key";

    /**
     * add new category from 2nd activity to first activity key
     */
    public static final String ADD_CATEGORY_KEY = "add_category_key";


    /**
     * from第一个activity到第二个activity的常量
     */
    public static final int TO_CATEGORY_ACTIVITY_REQUEST_CODE = 0x4234;
    /**
     * Request codes tell apart which request a result belongs to, so the values in this block,
     * 0x4234, 0x6234 and 0x5234, stay distinct from one another and from the codes below.
     */
    public static final int MOVE_NOTE_CATEGORY_REQUEST_CODE = 0x6234;
    public static final int MOVE_NOTE_CREATE_NEW_CATEGORY_REQUEST_CODE = 0x5234;

    /**
     * 调转到编辑界面的请求码
     */
    public static final int EDIT_NOTE_REQUEST_CODE = 0x3345;
    /**
     * 编辑界面调转到新建界面的请求码
     */
    public static final int ADD_NEW_NOTE_REQUEST_CODE = 0x2345;

    /**
     * 从第二个界面到第一个界面请求码
     */
    public static final int ADD_NEW_CATEGORY_REQUEST_CODE = 0x1234;


    /**
     * movenote movecount
     */
    public static final String MOVE_NOTE_COUNT_KEY = "move_note_count";

    /**
     * move_note->add_category key
     */
    public static final String MOVE_NOTE_TARGET_CATEGORY_ID_KEY = "move_note_target_category_id";

    /**
     * category types
     */
    public static final int CATEGORY_TYPE_DEFAULT = 1;
    /**
     * Category types run from 1 to 6 without gaps; they are plain ints, so anything that stores or
     * compares a category type depends on these exact numbers.
     */
    public static final int CATEGORY_TYPE_DELETED = 2;
    public static final int CATEGORY_TYPE_CREATE = 3;
    public static final int CATEGORY_TYPE_UNENABLE = 4;
    public static final int CATEGORY_TYPE_ALL = 5;
    public static final int CATEGORY_TYPE_CALL_NOTE = 6;


    /**
     * Request code for asking for the PERMIS entries together, separate from the single-permission
     * codes below.
     */
    public static final int RP_ALL_PERMISSION = 0x151;

    /**
     * Call-related runtime permissions: reading the call log, placing calls and reading phone
     * state.
     */
    public static String[] PERMIS = {
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * 权限请求requestcode
     */
    public static final int RP_CALL_LOG = 0x121;
    public static final int RP_CALL_PHONE = 0x131;
    public static final int RP_WAKE_LOCK = 0x141;

    /**
     * extra
     */
    public static final String IS_OPEN_FROM_NOTI = "is_open_from_noti";
    public static final String ADD_NOTE_DIRECTLY_FROM_CALL = "add_note_directly_from_call";
    public static final String ADD_CALL_NOTE_KEY = "add_call_note_key";

    public static String getTime(long time) {
        // Formats milliseconds since the epoch in the default locale's default date and time
        // style; a new formatter per call means no SimpleDateFormat instance is shared between
        // threads.
        return SimpleDateFormat.getDateTimeInstance().format(new Date(time));
    }

    /*Foreground Service id*/
    public static final int FOREGROUND_SERVICE_ID = 0x23232;


    /*global error code*/
    public static final int GLOBAL_ERROR_CODE = -9999;

    /*TELEPHONE STATE*/
    public static final int CALL_MISSED = 0;
    public static final int CALL_RECEIVED = 1;
    public static final int CALL_DIALED = 2;

    /*intent action hide floating view*/
    public static final String INTENT_ACTION_HIDE_FLOATING_VIEW = "intent_action_hide_floating_view";




}
