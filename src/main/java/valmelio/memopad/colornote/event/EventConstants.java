/*
 * Holds the event key strings that callers pass to EventManger.sendEvent for analytics; the string
 * itself is the name that gets sent.
 */
package valmelio.memopad.colornote.event;

public class EventConstants {

    public static String HOME_DISPLAY_EVENT = "home_display";//首页展示
    public static String HOME_DISPLAY_SECOND_EVENT = "home_display_second";//首页展示次数
    public static String NOTE_LIST_NEW_NOTE_CLICK_EVENT = "note_list_new_note_click";//列表-新笔记
    public static String NOTE_LIST_NOTE_CLICK_EVENT = "note_list_note_click";//笔记列表
    public static String CALL_NOTE_DISPLAY_EVENT = "call_note_display";
    public static String CALL_NOTE_INPUT_CLICK_EVENT = "call_note_input_click";
    public static String CALL_NOTE_SAVE_CLICK_EVENT = "call_note_save_click";
    public static String CALL_DISPLAY_EVENT = "call_display";
    /**
     * Only these two keys are final; the ones above are plain static fields that code could
     * reassign at run time.
     */
    public static final String CALL_PERMISSION_GUIDE_PAGE_DISPLAY_EVENT = "call_permission_guide_page_display";//权限引导页面展示数
    public static final String CALL_PERMISSION_OBTAINED_EVENT = "call_permission_obtained";//权限开通数


}
