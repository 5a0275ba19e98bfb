import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the extras module behind main-menu entries 5 and 6, whose screens came from an
 * outside promotion service that is not part of this project. It offers both entries; each
 * opens a plain page with its title, which select or the right soft key leaves.
 */
public final class MenuExtras {
    private static String title = "";
    private static boolean first;
    private static boolean second;

    public static boolean firstVisited() {
        return first;
    }
    public static boolean hasFirst() {
        return true;
    }
    public static boolean hasSecond() {
        return true;
    }
    public static boolean secondVisited() {
        return second;
    }
    // Screen 132 passes select as 25 and the right soft key as 26
    public static boolean handleKey(int key) {
        return key == 25 || key == 26;
    }
    public static void paint(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xFFFFFF);
        g.drawString(title, 88, 96, Graphics.TOP | Graphics.HCENTER);
    }
    public static void openFirst(String text, int entry) {
        title = text;
        first = true;
    }
    public static void openSecond(String text, int entry) {
        title = text;
        second = true;
    }
}
