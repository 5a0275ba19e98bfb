/**
 * Holds the career of the user's squad.
 */
public final class Squad {
    public static Career career = new Career();
}
