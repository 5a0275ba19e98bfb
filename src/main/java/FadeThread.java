/**
 * Fades both of the controller's players from its volume level, one level per LEVEL_MS in the
 * given direction (-1 fades out), until the level reaches 0 or 100 or halt is called.
 */
public final class FadeThread extends Thread {
    private static final int LEVEL_MS = 10;
    private static final int STEP_MS = 50;
    private final MusicController controller;
    private final int direction;
    private volatile boolean halted;

    public FadeThread(MusicController controller, int direction) {
        this.controller = controller;
        this.direction = direction;
    }

    public final void halt() {
        halted = true;
        interrupt();
    }

    public final void run() {
        controller.startTime = System.currentTimeMillis();
        while (!halted) {
            // The level follows the time since the start, so late wake-ups do not slow the fade
            int elapsed = (int) (System.currentTimeMillis() - controller.startTime);
            int level = controller.volume + direction * elapsed / LEVEL_MS;
            controller.setVolume(level);
            if (level <= 0 || level >= 100) {
                return;
            }

            try {
                sleep(STEP_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
