import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the extras module behind main-menu entries 5 and 6, whose screen came from an
 * outside promotion service that is not part of this project. It offers no entries, so the main
 * menu hides both rows.
 */
public final class MenuExtras {
    public static boolean firstVisited() {
        return false;
    }
    public static boolean hasFirst() {
        return false;
    }
    public static boolean hasSecond() {
        return false;
    }
    public static boolean secondVisited() {
        return false;
    }
    public static boolean handleKey(int key) {
        return false;
    }
    public static void paint(Graphics g) {
    }
    public static void openFirst(String title, int entry) {
    }
    public static void openSecond(String title, int entry) {
    }
}
