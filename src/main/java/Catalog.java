/**
 * A list of entries shown one by one.
 */
public final class Catalog {
    public int[] entries;
}
