/*
 * Forwards an event key to Stat.onEvent, with or without a map of string attributes; both
 * overloads supply the application's global context, so callers need none.
 */
package valmelio.memopad.colornote.event;

import valmelio.memopad.colornote.NoteApplication;

import com.cydelor.common.eventcollector.Stat;

import java.util.Map;

public class EventManger {

    public static void sendEvent(String eventKey) {
        Stat.onEvent(NoteApplication.getGlobalContext(), eventKey);
    }

    public static void sendEvent(String eventKey, Map<String, String> attribute) {
        Stat.onEvent(NoteApplication.getGlobalContext(), eventKey, attribute);
    }
}
