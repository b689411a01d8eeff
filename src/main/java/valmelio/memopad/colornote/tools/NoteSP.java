/*
 * Application-wide preference store backed by the private file "_note", built once from the global
 * application context on the first getInstance call.
 */
package valmelio.memopad.colornote.tools;

import valmelio.memopad.colornote.NoteApplication;

public class NoteSP extends BasePreference {
    private NoteSP() {
        super(NoteApplication.getGlobalContext(), "_note");
    }

    public static NoteSP getInstance() {
        return NoteSPHolder.noteSP;
    }

    private static class NoteSPHolder {
        static NoteSP noteSP = new NoteSP();
    }

}
