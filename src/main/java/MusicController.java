import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Holds the music and effects players and runs at most one FadeThread at a time.
 */
public final class MusicController {
    private FadeThread thread;
    public Player musicPlayer;
    public Player sfxPlayer;
    public boolean threadStarted;
    public long startTime;
    public int volume;

    public final void start() {
        if (threadStarted) return;  // Already running, exit early

        // The threadStarted guard above keeps a second FadeThread from starting.
        thread = new FadeThread(this, -1);  // Create new FadeThread with -1 as parameter
        thread.start();  // Start the thread
        threadStarted = true;  // Mark as started
    }

    public final void stop() {
        if (!threadStarted) {
            return;  // Not running, exit early
        }

        thread.halt();  // Stop the thread
        thread = null;  // Release thread reference
        // Clearing the flag lets a later start create a new thread.
        threadStarted = false;  // Mark as stopped
    }

    /**
     * The level is clamped to 0 to 100 and applied to both players, so both must be set. The
     * volume field is not updated.
     */
    public final void setVolume(int volume) {
        // Clamp volume between 0 and 100
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 100) {
            volume = 100;
        }

        // Get volume controls for both music and SFX players
        VolumeControl musicVolumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
        VolumeControl sfxVolumeControl = (VolumeControl) sfxPlayer.getControl("VolumeControl");

        // Set volume for both players
        musicVolumeControl.setLevel(volume);
        sfxVolumeControl.setLevel(volume);
    }
}
