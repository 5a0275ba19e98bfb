import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

public class SpriteTest {
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, WHITE = 0xFFFFFFFF;

    // A headless MicroEmulator device, so that Image and Graphics work
    @BeforeClass
    public static void device() {
        new Headless();
        ((Common) MIDletBridge.getMicroEmulator()).initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
    }

    // One 2x2 module (red row over green row), one part, one part group, one animation of one
    // step, a 2-color 0x4444 palette and run-length codec 25840 (low bit color, run = rest + 1)
    static final byte[] DATA = {
        0, 0, 0x00, 0x10, 0, 0,      // skipped bytes, flags: compact
        1, 0, 2, 2,                  // modules: 2x2
        1, 0, 0, 0, 0, 0,            // parts: module 0 at 0,0
        1, 0, 1, 0, 0,               // part groups: 1 part from 0
        1, 0, 0, 1, 0, 0, 0,         // frame entries: group 0
        1, 0, 1, 0, 0,               // animations: 1 step from entry 0
        0x44, 0x44, 1, 2,            // palette table id, 1 palette of 2 colors
        0x00, (byte) 0xFF, (byte) 0xF0, (byte) 0xF0, // 0xFF00 red, 0xF0F0 green
        (byte) 0xF0, 0x64,           // codec 25840
        2, 0, 2, 3,                  // module 0: 2 red, 2 green
    };

    @Test
    public void decodesAndDrawsFrame() {
        Sprite sprite = new Sprite();
        sprite.mode = 2;
        sprite.parse(DATA, 0);
        Image image = Image.createImage(16, 16);
        Graphics g = image.getGraphics();

        sprite.drawClipped(g, 0, 0, 3, 4, 0, 0);
        assertRow(image, 3, 4, WHITE, RED, RED, WHITE);
        assertRow(image, 3, 5, WHITE, GREEN, GREEN, WHITE);
        assertRow(image, 3, 6, WHITE, WHITE, WHITE, WHITE);

        // Flipped vertically the module ends above its anchor, green row first
        sprite.drawClipped(g, 0, 0, 10, 10, 2, 0);
        assertRow(image, 10, 8, WHITE, GREEN, GREEN, WHITE);
        assertRow(image, 10, 9, WHITE, RED, RED, WHITE);
        assertRow(image, 10, 10, WHITE, WHITE, WHITE, WHITE);
    }

    // Checks the pixels from x - 1 to x + 2 of row y
    static void assertRow(Image image, int x, int y, int... expected) {
        int[] rgb = new int[4];
        image.getRGB(rgb, 0, 4, x - 1, y, 4, 1);
        for (int i = 0; i < 4; i++) {
            assertEquals("pixel " + (x - 1 + i) + "," + y, Integer.toHexString(expected[i]), Integer.toHexString(rgb[i]));
        }
    }
}
