/**
 * The competitions the user has unlocked.
 */
public final class Career {
    public boolean[] unlocked = new boolean[21];
}
