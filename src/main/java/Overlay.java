import javax.microedition.lcdui.Graphics;

/**
 * An overlay painted over the match.
 */
public final class Overlay {
    public static void paint(Graphics g) {
    }
}
