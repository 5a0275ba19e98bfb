import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Binds the MIDlet's canvas to the game's logical screen.
 */
public final class ScreenConfig {
    // The game draws for a fixed width x height screen, so the canvas takes the whole display
    public static void attach(MIDlet midlet, Canvas canvas, int width, int height) {
        canvas.setFullScreenMode(true);
    }
}
