import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DisplayUtil {

    // Requests a small bold font and resets the clip to the whole screen
    public static void setupGraphics(Graphics graphics) {
        // Use a small bold system font
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        
        // Set clipping rectangle to the entire game screen (176x208)
        graphics.setClip(0, 0, 176, 208);
    }
}
