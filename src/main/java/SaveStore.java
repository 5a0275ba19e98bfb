/**
 * Stores the match state when the match is left.
 */
public final class SaveStore {
    public static void store(boolean save) {
    }
}
