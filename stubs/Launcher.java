/**
 * Stand-in for the promotion service's notice, which the extras screen shows on its way back to
 * the main menu. The service is not part of this project, so the notice shows nothing.
 */
public final class Launcher {
    public static Launcher[] instances;
    public void showNotice(String text) {
    }
}
