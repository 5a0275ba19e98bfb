/*
 * Loads a packed sprite resource into parallel arrays of module sizes, frame parts and animation
 * rows, then draws modules through Nokia DirectGraphics as 16-bit ARGB 4444 pixel arrays. load
 * reads a length-prefixed blob and hands it to parse, which must finish before any draw call. The
 * mode field, set beforehand, decides whether palettes go to the shared static paletteTable (mode
 * 0), are skipped (mode 1) or are kept per sprite. Drawing goes from drawFrame (animation row) to
 * drawParts (group of parts) to drawPart and drawFrameImage (one module), which decodes pixels
 * into the shared static pixelBuffer. buildPalette composes workPalettes from paletteTable, and
 * modes 0 and 1 draw with those.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    /**
     * Static sprite list; drawFrameImage reads sprites[2], so it needs at least three entries
     * whenever the special modules in modes 0 and 1 are drawn.
     */
    public static Sprite[] sprites;
    /**
     * Shared decode target for every sprite, so each decode overwrites the last one and a module's
     * width times height must fit in its 7000 entries.
     */
    public static short[] pixelBuffer = new short[7000];
    /**
     * Must be set before load, because parse and the draw paths branch on it.
     */
    public int mode;
    /**
     * Taken from bit 0x1000 of the header properties; when set, partData is not read.
     */
    public boolean compact;
    public int frameCount;
    /**
     * Per-module width, read back masked with 255, so 0 to 255 pixels; heights below works the
     * same way.
     */
    public byte[] widths;
    public byte[] heights;
    /**
     * partCounts and partStarts are per part group: part i of group g sits at (partStarts[g] + i)
     * * 4 in parts.
     */
    public byte[] partCounts;
    public short[] partStarts;
    public byte[] partData;
    /**
     * Four shorts per part: the low byte of the module index, the x offset, the y offset, and a
     * byte whose top two bits extend the module index and whose low four bits are XORed into the
     * flip flags.
     */
    public short[] parts;
    /**
     * frameRefs and frameIndexes are per animation; frameIndexes gives the first five-byte row of
     * that animation in frameData.
     */
    public byte[] frameRefs;
    public short[] frameIndexes;
    /**
     * Five bytes per row: group index low byte, a byte doubled at load in modes 0 and 1, x offset,
     * y offset, and a flags byte laid out like the fourth short of a part.
     */
    public byte[] frameData;
    public short[][] palettes;
    public int paletteCount;
    /**
     * Indexes palettes, workPalettes and paletteCache; bit 0x80 is consumed by drawParts.
     */
    public int currentPalette;
    public short codec;
    /**
     * codeMask and codeShift split a run-length code into color index and run length; parse sets
     * them only for codec 25840.
     */
    public int codeMask;
    public int codeShift;
    public byte[] pixelData;
    /**
     * Start of each module's encoded bytes within pixelData.
     */
    public int[] dataOffsets;

    /**
     * Optional pre-decoded pixels per [palette][module], checked before decoding in modes other
     * than 0 and 1.
     */
    public short[][][] paletteCache;
    /**
     * Filled only by parsing a mode 0 sprite and read by buildPalette.
     */
    public static short[][] paletteTable;
    /**
     * True only while load parses a mode 0 or mode 1 sprite.
     */
    private static boolean scaleFrameData = false;
    /**
     * Fifty palettes of 44 entries; buildPalette writes entries 0 to 31 and modes 0 and 1 decode
     * with them.
     */
    private static short[][] workPalettes = new short[50][44];

    /**
     * Drops the loaded arrays but leaves frameCount, paletteCount and the static tables as they
     * were, so any draw call after this throws a NullPointerException.
     */
    public final void release() {
        widths = null;
        heights = null;
        partCounts = null;
        partStarts = null;
        partData = null;
        parts = null;
        frameRefs = null;
        frameIndexes = null;
        frameData = null;
        if (palettes != null) {
            for (int i = 0; i < palettes.length; i++) {
                palettes[i] = null;
            }

            palettes = null;
        }

        paletteCache = null;
        pixelData = null;
    }

    /**
     * The first four bytes are a big-endian length, as DataInputStream.readInt reads them,
     * followed by that many bytes; any failure is printed and the sprite stays unparsed.
     */
    public final void load(String filename) {
        try {
            DataInputStream stream = new DataInputStream(filename.getClass().getResourceAsStream(filename));
            byte[] data = new byte[stream.readInt()];
            stream.readFully(data);
            stream.close();
            // Switched on only around this parse call so that a later direct parse call does not
            // double frame bytes.
            if (mode == 0 || mode == 1) {
                scaleFrameData = true;
            }

            parse(data, 0);
            scaleFrameData = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Multi-byte fields are little-endian; a short or malformed blob throws inside the try and is
	 * swallowed, leaving the fields parsed so far set and the rest unchanged.
	 */
	public final void parse(byte[] data, int position) {
    try {
        // Collects garbage first, since the arrays allocated below can be large.
        System.gc();
        position++; // Skip unused byte
        position++; // Skip unused byte

        // Read properties flags
        int properties = (data[position++] & 0xFF) |
                        ((data[position++] & 0xFF) << 8) |
                        ((data[position++] & 0xFF) << 16) |
                        ((data[position++] & 0xFF) << 24);
        
        // Both flags come from this 32-bit word: 0x1000 for compact, 0x400 for the wide part
        // layout.
        compact = (properties & 0x1000) != 0;

        // Read frame data
        frameCount = (data[position++] & 0xFF) | ((data[position++] & 0xFF) << 8);
        
        if (frameCount > 0) {
            widths = new byte[frameCount];
            heights = new byte[frameCount];
            for (int i = 0; i < frameCount; i++) {
                widths[i] = data[position++];
                heights[i] = data[position++];
            }
        }

        // Read part data
        int partCount = (data[position++] & 0xFF) | ((data[position++] & 0xFF) << 8);
        
        if (partCount > 0) {
            // With bit 0x400 clear every part value is one signed byte; with it set the x and y
            // offsets are 16-bit, so six bytes make one part.
            if ((properties & 0x400) == 0) {
                // Simple format
                parts = new short[partCount << 2];
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = data[position++];
                }
            } else {
                // Complex format
                parts = new short[partCount << 2];
                for (int i = 0; i < parts.length; i += 4) {
                    parts[i] = data[position++];
                    parts[i+1] = (short)((data[position++] & 0xFF) | ((data[position++] & 0xFF) << 8));
                    parts[i+2] = (short)((data[position++] & 0xFF) | ((data[position++] & 0xFF) << 8));
                    parts[i+3] = data[position++];
                }
            }
        }

        // Read part shapes
        int partShapesCount = (data[position++] & 0xFF) | ((data[position++] & 0xFF) << 8);
        
        if (partShapesCount > 0) {
            partCounts = new byte[partShapesCount];
            partStarts = new short[partShapesCount];
            for (int i = 0; i < partShapesCount; i++) {
                partCounts[i] = data[position++];
                partStarts[i] = (short)((data[position++] & 0xFF) | ((data[position++] & 0xFF) << 8));
            }

            // Four bytes per part group, read only for non-compact sprites.
            if (!compact) {
                int partDataLength = partShapesCount << 2;
                partData = new byte[partDataLength];
                for (int i = 0; i < partDataLength; i++) {
                    partData[i] = data[position++];
                }
            }
        }

        // Read frame part array
        int frameDataCount = (data[position++] & 0xFF) | ((data[position++] & 0xFF) << 8);
        
        if (frameDataCount > 0) {
            // Rows are copied raw, five bytes each, and decoded at draw time.
            frameData = new byte[frameDataCount * 5];
            System.arraycopy(data, position, frameData, 0, frameData.length);
            position += frameData.length;
        }

        // Double the second byte of every frame entry when requested
        if (scaleFrameData) {
            // Both branches do the same doubling, and the byte cast wraps: 100 becomes 200, while
            // 200 becomes 400, stored as 144.
            for (int i = 0; i < frameDataCount; i++) {
                if (i <= 227 && i >= 195) {
                    frameData[i * 5 + 1] = (byte)((frameData[i * 5 + 1] & 255) * 2);
                } else {
                    frameData[i * 5 + 1] = (byte)((frameData[i * 5 + 1] & 255) * 2);
                }
            }
        }

        // Read shape table
        int shapeCount = (data[position++] & 0xFF) | ((data[position++] & 0xFF) << 8);
        
        if (shapeCount > 0) {
            frameRefs = new byte[shapeCount];
            frameIndexes = new short[shapeCount];
            for (int i = 0; i < shapeCount; i++) {
                frameRefs[i] = data[position++];
                frameIndexes[i] = (short)((data[position++] & 0xFF) | ((data[position++] & 0xFF) << 8));
            }
        }

        // With no modules the parse stops before palettes and pixels, so the sprite has nothing to
        // draw.
        if (frameCount <= 0) {
            System.gc();
            return;
        }

        // Read color table
        short colorTableID = (short)((data[position++] & 0xFF) | ((data[position++] & 0xFF) << 8));
        // One byte each, so up to 255 palettes; a color count of 0 stands for 256.
        paletteCount = data[position++] & 0xFF;
        int colorCount = data[position++] & 0xFF;
        
        if (colorCount == 0) {
            colorCount = 256;
        }

        // Replaces the static paletteTable from any earlier mode 0 sprite; this sprite's own
        // palettes stays null.
        if (mode == 0) {
            // Special mode 0 handling
            paletteTable = new short[paletteCount][colorCount];
            for (int i = 0; i < paletteCount; i++) {
                for (int j = 0; j < colorCount; j++) {
                    int lo = data[position++] & 0xFF;
                    int hi = data[position++] & 0xFF;
                    int color = (lo | (hi << 8));
                    
                    // Colors that are not fully opaque become transparent
                    if ((color & 0xF000) != 0xF000) {
                        color = 0;
                    }
                    paletteTable[i][j] = (short)(color & 0xFFFF);
                }
            }
        } else if (mode == 1) {
            // Special mode 1 handling
            position += paletteCount * colorCount * 2; // Skip 16-bit color values
        } else {
            // Regular mode handling
            palettes = new short[paletteCount][];
            for (int i = 0; i < paletteCount; i++) {
                palettes[i] = new short[colorCount];
                
                // When the table id is not 0x4444, the row stays all zeros and no color bytes are
                // consumed.
                if (colorTableID != 0x4444) {
                    // Keep default palette
                } else {
                    for (int j = 0; j < colorCount; j++) {
                        int lo = data[position++] & 0xFF;
                        int hi = data[position++] & 0xFF;
                        int color = (lo | (hi << 8));
                        
                        // Colors that are not fully opaque become transparent
                        if ((color & 0xF000) != 0xF000) {
                            color = 0;
                        }
                        palettes[i][j] = (short)(color & 0xFFFF);
                    }
                }
            }
        }

        // Read codec information
        codec = (short)((data[position++] & 0xFF) | ((data[position++] & 0xFF) << 8));
        // The loop counts the bits of colorCount - 1; with 16 colors, b = 15 takes four shifts,
        // giving codeShift 4 and codeMask 15, so a code has a 4-bit index and a 4-bit run. With
        // 256 colors the shift is 8 and no run bits remain.
        if (codec == 25840) {
            // Run-length codec: derive the color mask and shift from the palette size
            int b = colorCount - 1;
            codeMask = 1;
            codeShift = 0;
            
            while (b != 0) {
                b >>= 1;
                codeMask <<= 1;
                codeShift++;
            }
            codeMask--;
        }

        // Read image data
        if (frameCount > 0) {
            // The first pass walks the 16-bit length prefixes with a separate cursor to size
            // pixelData and record offsets; the second pass copies the bytes without their
            // prefixes.
            dataOffsets = new int[frameCount];
            int totalSize = 0;
            int pos = position;
            
            // Calculate total data size
            for (int i = 0; i < frameCount; i++) {
                int size = (data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8);
                dataOffsets[i] = totalSize;
                pos += size;
                totalSize += size;
            }
            
            // Read the image data
            pixelData = new byte[totalSize];
            for (int i = 0; i < frameCount; i++) {
                int size = (data[position++] & 0xFF) | ((data[position++] & 0xFF) << 8);
                System.arraycopy(data, position, pixelData, dataOffsets[i] & ~0, size);
                position += size;
            }
        }
        
        System.gc();
    } catch (Exception e) {
        // Malformed data is ignored
    }
}

    /**
     * Masks to 0 to 255, because the stored byte is signed.
     */
    public final int getFrameRef(int frameIndex) {
        return frameRefs[frameIndex] & 0xff;
    }

    /**
     * frameIndexes[frameRef] + baseIndex picks the row. Its x offset is added to clipX when bit 1
     * is set and subtracted otherwise before the group is drawn at x - clipX, so the offset
     * mirrors with the flip: offset 5 and clipX 0 put the group at x + 5 unflipped and at x - 5
     * flipped.
     */
    public final void drawFrame(Graphics g, int frameRef, int baseIndex, int x, int y, int flags, int clipX, int clipY) {
        int frameIndex = frameIndexes[frameRef] + baseIndex;
        int baseFrameIdx = frameIndex * 5;
        frameIndex = frameData[baseFrameIdx] & 255;
        byte extraBits = frameData[baseFrameIdx + 4];
        // Top two bits of the flags byte become index bits 8 and 9; byte 0 of 0x10 and flags 0x40
        // give 0x100 | 0x10 = 272.
        frameIndex |= (extraBits & 192) << 2;
        if ((flags & 1) != 0) {
            clipX += frameData[baseFrameIdx + 2];
        } else {
            clipX -= frameData[baseFrameIdx + 2];
        }

        if ((flags & 2) != 0) {
            clipY += frameData[baseFrameIdx + 3];
        } else {
            clipY -= frameData[baseFrameIdx + 3];
        }

        // Operator precedence makes this flags ^ (flags byte & 15), so the row's own flip bits
        // toggle the caller's.
        drawParts(g, frameIndex, x - clipX, y - clipY, flags ^ frameData[baseFrameIdx + 4] & 15, clipX, clipY);
    }

    /**
     * Draws every part of the group in order, each one through drawPart.
     */
    public final void drawParts(Graphics g, int partGroup, int x, int y, int flags, int clipX, int clipY) {
        int partCount = partCounts[partGroup] & 255;
        // Bit 0x80 of the palette index is a one-shot flag that is cleared here
        int noAnimFlag = 0;
        if ((currentPalette & 128) != 0) {
            noAnimFlag = 1;
        }

        currentPalette &= ~0x80;

        for (int i = 0; i < partCount; i++) {
            // The shift applies to the sum, so this is (partStarts + i) * 4, matching drawPart.
            int start = partStarts[partGroup] + i << 2;
            // A part is skipped only when the one-shot flag was set, the sprite is in mode 1 and
            // the part's 10-bit module index equals 335.
            if (noAnimFlag == 0 || mode != 1 || ((parts[start] & 255) | (parts[start + 3] & 192) << 2) != 335) {
                drawPart(g, partGroup, i, x, y, flags);
            }
        }

    }

    /**
     * Unpacks one part, moves the pen by its offsets and draws its module with the combined flip
     * flags.
     */
    private void drawPart(Graphics graphics, int mainIndex, int index, int px, int py, int orientation) {
        int startIndex = (partStarts[mainIndex] + index) << 2;
        int byte3 = parts[startIndex + 3] & 255;
        int partIndex = parts[startIndex] & 255;
        partIndex |= (byte3 & 192) << 2;

        if ((orientation & 1) != 0) {
            px -= parts[startIndex + 1];
        } else {
            px += parts[startIndex + 1];
        }

        if ((orientation & 2) != 0) {
            py -= parts[startIndex + 2];
        } else {
            py += parts[startIndex + 2];
        }

        // A flipped module must also shift by its own size to cover the mirrored span: pen 50,
        // offset 10 and width 16 draw 60 to 76 unflipped, and flipped the pen becomes 50 - 10 - 16
        // = 24, covering 24 to 40.
        if ((orientation & 1) != 0) {
            px -= widths[partIndex] & 255;
        }

        if ((orientation & 2) != 0) {
            py -= heights[partIndex] & 255;
        }

        // Same precedence as in drawFrame: the part's low four bits XOR into the orientation.
        drawFrameImage(graphics, partIndex, px, py, orientation ^ byte3 & 15);
    }

    /**
     * Skips zero-sized modules and those wholly outside the 176 by 208 screen; a module that only
     * touches an edge is still drawn.
     */
    public final void drawFrameImage(Graphics graphics, int module, int x, int y, int flags) {
        int width = widths[module] & 255;
        int height = heights[module] & 255;
        if (width > 0 && height > 0) {
            if (x + width >= 0 && x <= 176) {
                if (y + height >= 0 && y <= 208) {
                    short[] pixels = null;
                    int transform;
                    // Other modes use the cache first and otherwise decode with the sprite's own
                    // current palette; a null result means no pixel data or no palette, and
                    // nothing is drawn.
                    if (mode != 0 && mode != 1) {
                        if (paletteCache != null && paletteCache[currentPalette] != null && paletteCache[currentPalette][module] != null) {
                            pixels = paletteCache[currentPalette][module];
                        }

                        if (pixels == null) {
                            pixels = getPaletteFrame(module, flags);
                            if (pixels == null) return;
                        }

                        // Only these modes pass horizontal flipping to DirectGraphics; the rest
                        // pass vertical flipping only, and with codec 25840 decodePixels mirrors
                        // the rows itself when flag bit 1 is set.
                        if (mode == 6 || mode == 640 || mode == 8 || mode == 641 || mode == 19) {
                            transform = getTransformFlags((flags & 1) != 0, (flags & 2) != 0);
                        } else {
                            transform = getTransformFlags(false, (flags & 2) != 0);
                        }
                    } else {
                        // Mode 0 module 335 and mode 1 module 101 draw module 0 of sprites[2]
                        // under that sprite's current palette. They are skipped entirely unless
                        // the Match checks pass.
                        if ((mode != 0 || 335 != module) && (mode != 1 || 101 != module)) {
                            // Decodes with the composed palette, so buildPalette must already have
                            // filled workPalettes[currentPalette], and currentPalette must be
                            // below 50.
                            pixels = decodePixels(module, flags, workPalettes[currentPalette]);
                        } else {
                            if (Match.isHidden || !Match.isReady && !Match.isActive && !Match.isVisible()) {
                                return;
                            }

                            pixels = sprites[2].getPaletteFrame(0, 0);
                        }

                        transform = getTransformFlags(false, (flags & 2) != 0);
                    }

                    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                    // The pixel array uses the module width as scan length, with transparency
                    // turned on.
                    directGraphics.drawPixels(pixels, true, 0, width, x, y, width, height, transform, DirectGraphics.TYPE_USHORT_4444_ARGB);
                }
            }
        }
    }

    /**
     * Looks up the current row of this sprite's own palettes, which stays null for sprites parsed
     * in modes 0 and 1.
     */
    private short[] getPaletteFrame(int frameIndex, int params) {
        return decodePixels(frameIndex, params, palettes[currentPalette]);
    }

    /**
     * Returns the shared pixelBuffer itself, filled row by row, or null when no pixel data is
     * loaded or the palette is missing.
     */
    private short[] decodePixels(int frameIndex, int params, short[] sourcePalette) {
        if (pixelData != null && dataOffsets != null) {
            int width = widths[frameIndex] & 255;
            int height = heights[frameIndex] & 255;
            int totalPixels = width * height;
            short[] pixels = pixelBuffer;
            short[] currentPalette = sourcePalette;
            if (sourcePalette == null) {
                return null;
            }

            byte[] data = pixelData;
            int dataPtr = dataOffsets[frameIndex];
            int pixelPtr = 0;
            int remaining, index, color;

            if (codec == 25840) {
                // Each code holds a color index and a run of (count + 1) pixels
                if ((params & 1) == 0) {
                    remaining = totalPixels;

                    while (true) {
                        // Acts as the loop exit, checked before each code is read.
                        while (remaining <= 0) {
                            return pixels;
                        }

                        // With 16 colors, code 0x35 gives color index 5 and run 3, so four pixels.
                        index = data[dataPtr++] & 255;
                        color = currentPalette[index & codeMask];
                        index >>= codeShift;

                        for (int i = index; i >= 0; i--) {
                            pixels[pixelPtr++] = (short) color;
                            remaining--;
                        }
                    }
                }

                // Horizontally mirrored: fill each row from right to left
                remaining = totalPixels;
                // x counts down from the width, so with width 4 the first pixel lands at column 3
                // of row 0, and after four pixels x reaches 0 and the pointer moves to the next
                // row.
                int x = width;

                while (remaining > 0) {
                    index = data[dataPtr++] & 255;
                    color = currentPalette[index & codeMask];
                    index >>= codeShift;
                    
                    for (int i = index; i >= 0; i--) {
                        remaining--;
                        x--;
                        pixels[pixelPtr + x] = (short) color;
                        if (x <= 0) {
                            x = width;
                            pixelPtr += width;
                        }
                    }
                }
            } else if (codec == 22258) {
                remaining = totalPixels;

                while (remaining > 0) {
                    int length;
                    if ((length = data[dataPtr++] & 255) > 127) {
                        length -= 128;
                        for (int i = length - 1; i >= 0; i--) {
                            pixels[pixelPtr++] = currentPalette[data[dataPtr++] & 255];
                        }
                        remaining -= length;
                    } else {
                        index = currentPalette[data[dataPtr++] & 255];
                        for (int i = length - 1; i >= 0; i--) {
                            pixels[pixelPtr++] = (short) index;
                        }
                        // A zero length byte consumes a color byte but paints nothing and does not
                        // change the remaining count.
                        remaining -= length;
                    }
                }
            }

            // For any other codec value the buffer keeps whatever the previous decode wrote.
            return pixels;
        }

        return null;
    }

	/**
	 * Composes entries 0 to 31 of workPalettes[targetIndex] from rows of paletteTable, so a mode 0
	 * sprite must have been parsed first. baseRow values -1, -2 and -3 select the clear, partial and
	 * flat fills.
	 */
	public static void buildPalette(int targetIndex, int baseRow, int mainRow, int trimRow, int detailRow, int highRow,
                               int lowRow, boolean flag1, boolean flag2, int extraRow, int markRow) {
    switch (baseRow) {
        case -1:
            // Clear palette (all colors transparent)
            for (int i = 0; i < 32; i++) {
                workPalettes[targetIndex][i] = 0;
            }
            workPalettes[targetIndex][31] = 0;
            break;

        case -2:
            // Clear, then copy selected ranges from other palettes
            for (int i = 0; i < 32; i++) {
                workPalettes[targetIndex][i] = 0;
            }
            
            // Leaves entries 0, 1, 10 to 20, 30 and 31 transparent; 2 to 9 come from mainRow, 21
            // to 23 from detailRow and 24 to 29 from trimRow.
            System.arraycopy(paletteTable[mainRow], 2, workPalettes[targetIndex], 2, 8);
            System.arraycopy(paletteTable[detailRow], 21, workPalettes[targetIndex], 21, 3);
            System.arraycopy(paletteTable[trimRow], 24, workPalettes[targetIndex], 24, 6);
            break;

        case -3:
            // Fill with a single color
            for (int i = 0; i < 32; i++) {
                workPalettes[targetIndex][i] = 21845;  // 0x5555
            }
            workPalettes[targetIndex][31] = 0;
            break;

        default:
            // Standard palette combination
            workPalettes[targetIndex][23] = paletteTable[markRow][23];
            workPalettes[targetIndex][20] = paletteTable[markRow][20];
            workPalettes[targetIndex][22] = paletteTable[markRow][22];
            
            // Copy colors from specified palettes
            System.arraycopy(paletteTable[highRow], 16, workPalettes[targetIndex], 16, 4);
            System.arraycopy(paletteTable[lowRow], 12, workPalettes[targetIndex], 12, 3);
            workPalettes[targetIndex][15] = paletteTable[markRow][15];
            workPalettes[targetIndex][31] = paletteTable[baseRow][31];
            System.arraycopy(paletteTable[mainRow], 1, workPalettes[targetIndex], 1, 4);
            System.arraycopy(paletteTable[detailRow], 9, workPalettes[targetIndex], 9, 3);
            System.arraycopy(paletteTable[trimRow], 5, workPalettes[targetIndex], 5, 4);

            // flag1 takes entries 29 and 30 from lowRow's 14 and 13; otherwise 30 repeats
            // baseRow's entry 31 and 29 repeats mainRow's entry 4.
            if (flag1) {
                workPalettes[targetIndex][29] = paletteTable[lowRow][14];
                workPalettes[targetIndex][30] = paletteTable[lowRow][13];
            } else {
                workPalettes[targetIndex][30] = paletteTable[baseRow][31];
                workPalettes[targetIndex][29] = paletteTable[mainRow][4];
            }

            if (flag2) {
                // A negative extraRow means no extra row, and mainRow's entries 3 and 4 fill 24
                // and 25 instead.
                if (extraRow >= 0) {
                    workPalettes[targetIndex][28] = paletteTable[extraRow][28];
                    System.arraycopy(paletteTable[extraRow], 24, workPalettes[targetIndex], 24, 2);
                } else {
                    workPalettes[targetIndex][28] = paletteTable[mainRow][4];
                    System.arraycopy(paletteTable[mainRow], 3, workPalettes[targetIndex], 24, 2);
                }
                System.arraycopy(paletteTable[mainRow], 2, workPalettes[targetIndex], 26, 2);
            } else {
                System.arraycopy(paletteTable[highRow], 17, workPalettes[targetIndex], 26, 3);
                if (extraRow >= 0) {
                    System.arraycopy(paletteTable[extraRow], 24, workPalettes[targetIndex], 24, 2);
                } else {
                    System.arraycopy(paletteTable[mainRow], 3, workPalettes[targetIndex], 24, 2);
                }
            }

            // Runs after the markRow and flag writes, so entries 21 to 23 always come from row 3 +
            // GameCanvas.aiMoveE, which must be a valid paletteTable row.
            System.arraycopy(paletteTable[3 + GameCanvas.aiMoveE], 21, workPalettes[targetIndex], 21, 3);
            
            // Targets 2 and 3 take entry 0 from row 6; every other target takes it from highRow.
            if (targetIndex == 2 || targetIndex == 3) {
                workPalettes[targetIndex][0] = paletteTable[6][0];
            } else {
                workPalettes[targetIndex][0] = paletteTable[highRow][0];
            }
            break;
    }
}
	
	 /**
	  * Draws the ARGB 4444 pixels into a new mutable image of w by h; flag is passed on as the
	  * transparency argument of drawPixels.
	  */
	 public static Image createImage(short[] pixels, int w, int h, boolean flag) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawPixels(pixels, flag, 0, w, 0, 0, w, h, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);

        return img;
    }

	/**
	 * The results are DirectGraphics manipulation values: 0x2000 for horizontal only, 0xB4 for
	 * both, 0x4000 for vertical only, and 0 for none.
	 */
	private static int getTransformFlags(boolean flipH, boolean flipV) {
    if (flipH) {
        return flipV ? 0xB4 : 0x2000; // 0xB4 = 180° rotation, 0x2000 = horizontal flip
    } else {
        return flipV ? 0x4000 : 0x0000; // 0x4000 = vertical flip
    }
}

	/**
	 * Draws a part group directly, bypassing the frame table; only modes 0 to 3 take the given
	 * palette, and flipH and flipV become flag bits 1 and 2.
	 */
	public final void drawAt(Graphics graphics, int posX, int posY, boolean flipH, boolean flipV, int frameIndex, int paletteIndex) {
        graphics.setClip(0, 0, 176, 208);

        if (mode == 0 || mode == 1 || mode == 2 || mode == 3) {
            currentPalette = paletteIndex;
        }

        drawParts(graphics, frameIndex, posX, posY, (flipH ? 1 : 0) | (flipV ? 2 : 0), 0, 0);
    }

	/**
	 * Draws through the frame table with the caller's flag bits unchanged, after resetting the
	 * clip to the full screen; only modes 0 to 3 take the given palette.
	 */
	public final void drawClipped(Graphics graphics, int frameRef, int frameOffset, int x, int y, int flags, int paletteIndex) {
        graphics.setClip(0, 0, 176, 208);

        if (mode == 0 || mode == 1 || mode == 2 || mode == 3) {
            currentPalette = paletteIndex;
        }

        drawFrame(graphics, frameRef, frameOffset, x, y, flags, 0, 0);
    }
	
}
