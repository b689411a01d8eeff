/*
 * Holds the app-specific permission name as a constant string.
 */
package valmelio.memopad.colornote;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE = "valmelio.memopad.colornote.permission.C2D_MESSAGE";
    }
}
