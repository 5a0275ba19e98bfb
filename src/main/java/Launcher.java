/**
 * Shows a notice from the extra screen.
 */
public final class Launcher {
    public static Launcher[] instances;
    public void showNotice(String text) {
    }
}
