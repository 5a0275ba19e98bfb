import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftRF09 extends MIDlet {

    // Fields
    public static long counter = 1161981756646125696L;
    public static GloftRF09 instance;  // Singleton instance
    public static GameCanvas gameCanvas;  // Main game canvas

    // Constructor
    public GloftRF09() {
        instance = this;
        // The promotion service's notice, which the extras screen shows on its way back
        Launcher.instances = new Launcher[] {new Launcher()};
        counter++;
    }

    // Start the midlet and initialize game canvas  
    public final void startApp() {
        // startApp runs again when the MIDlet resumes from a pause, so this check keeps a second
        // canvas and game-loop thread from being created.
        if (gameCanvas == null) {
            gameCanvas = new GameCanvas();  // Create new canvas instance 
            ScreenConfig.attach(this, gameCanvas, 176, 208);  // Attach to display
            Display.getDisplay(this).setCurrent(gameCanvas); // Set current display
            new Thread(gameCanvas).start();  // Start game loop thread
        }
    }

    // Pause the midlet
    public final void pauseApp() {
        notifyPaused();  // Call parent method
    }

    // Destroy the midlet and clean up resources
    public final void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);  // Clear display
        notifyDestroyed();  // Call parent method
        // The static reference is cleared so that a later startApp builds a fresh canvas and
        // thread instead of reusing this one.
        gameCanvas = null;  // Release canvas reference
    }
}
