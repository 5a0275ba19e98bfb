/**
 * A task that runs one step per frame while the menus load.
 */
public final class BackgroundTask {
    public void step() {
    }
}
