/**
 * A raw ARGB 4444 image, drawn with DirectGraphics.drawPixels.
 */
public final class RawImage {
    public int height;
    public int width;
    public short[] pixels;
}
