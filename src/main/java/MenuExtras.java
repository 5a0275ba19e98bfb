import javax.microedition.lcdui.Graphics;

/**
 * The two extra main-menu entries (5 and 6) and the screen they open.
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
    public static boolean handleKey(int a0) {
        return false;
    }
    public static void paint(Graphics a0) {
    }
    public static void openFirst(String a0, int a1) {
    }
    public static void openSecond(String a0, int a1) {
    }
}
