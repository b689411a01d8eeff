/*
 * Static helpers that check single runtime permissions through EasyPermissions and map a note
 * index to one of six list item drawables.
 */
package valmelio.memopad.colornote.tools;

import android.Manifest;
import android.content.Context;

import valmelio.memopad.colornote.R;

import pub.devrel.easypermissions.EasyPermissions;

public class Utils {
    public static boolean hasReadCallLogPermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.READ_CALL_LOG);
    }

    public static boolean hasCallPhonePermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.CALL_PHONE);
    }

    public static boolean hasWakeLockPermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.WAKE_LOCK);
    }

    public static int getNoteColorResId(int index) {
        int id;
        // The index cycles through six drawables: 7 gives 7 % 6 = 1 and icon_note_list_item_1.
        // Java keeps the sign of the remainder, so a negative index that is not a multiple of six,
        // such as -1 or -8, falls to default and gets icon_note_list_item_5.
        switch (index % 6) {
            case 0:
                id = R.drawable.icon_note_list_item_0;
                break;
            case 1:
                id = R.drawable.icon_note_list_item_1;
                break;
            case 2:
                id = R.drawable.icon_note_list_item_2;
                break;
            case 3:
                id = R.drawable.icon_note_list_item_3;
                break;
            case 4:
                id = R.drawable.icon_note_list_item_4;
                break;
            default:
                id = R.drawable.icon_note_list_item_5;
                break;
        }
        return id;
    }

}
