import org.junit.AfterClass;
import org.junit.BeforeClass;

// The game StartTest starts without a window, one for each test class that extends this
public abstract class EmulatorGame {
    @BeforeClass
    public static void start() throws Exception {
        StartTest.boot();
    }

    @AfterClass
    public static void stop() throws Exception {
        StartTest.stop();
    }
}
