import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Binds the MIDlet's canvas to the game's logical screen.
 */
public final class ScreenConfig {
    public static void attach(MIDlet a0, Canvas a1, int a2, int a3) {
    }
}
