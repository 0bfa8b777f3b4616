/*
 * Draws text with bitmap fonts, up to twelve of them, each made of one image strip holding every
 * glyph side by side. loadFonts must run before anything else: it loads font_N.png for each font
 * and parses font.bin into per-font character lists and glyph x offsets. drawText, measureText and
 * charWidth each find a character by a linear search of the font's list and take its width as the
 * gap between that glyph's offset and the next. drawText keeps the graphics and pen position in
 * static fields, so all callers share that state.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
    /**
     * Indexed by font number, 0 to 11, matching the font_N.png names.
     */
    private static final Image[] fontImages = new Image[12];
    /**
     * Each font's array has one more entry than its characters, so entry j+1 marks where glyph j
     * ends.
     */
    private static final short[][] glyphOffsets = new short[12][];
    private static final char[][] glyphChars = new char[12][];
    /**
     * Holds a copy of the caller's clip while a glyph is drawn.
     */
    private static Rect savedClip = new Rect(0, 0, 0, 0);
    private static int drawX;
    private static int drawY;
    private static int fontIndex;
    private static Graphics graphics;

    public static final void loadFonts() {
        ByteArrayOutputStream aos = null;
        InputStream is = null;

        try {
            aos = new ByteArrayOutputStream();
            int i = 0;

            for(int font = 0; font < 12; ++font) {
                fontImages[font] = Image.createImage("/font/font_" + font + ".png");
            }

            is = GameMIDlet.instance.getClass().getResourceAsStream("/font/font.bin");

            // Lines alternate: glyph characters, then their comma-separated offsets
            int rec = 0;
            // The file is read byte by byte, and each newline ends one line; bytes after the last
            // newline are never stored.
            while((i = is.read()) != -1) {
                if (i == '\n') {
                    String s = aos.toString();
                    if (rec % 2 == 0) {
                        glyphChars[rec / 2] = s.toCharArray();
                    } else {
                        glyphOffsets[rec / 2] = parseWidths(s, glyphChars[rec / 2].length);
                    }

                    ++rec;
                    aos.reset();
                } else {
                    aos.write(i);
                }
            }
        } catch (Exception e) {
            // Any failure stops loading, and fonts parsed before it keep their data.
            e.printStackTrace();
        } finally {
            try {
                if (aos != null) {
                    aos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                ;
            }

        }

    }

    /**
     * Splits a comma-separated line into an array of length+1 offsets. The loop is bounded by the
     * string length but ends through the break on the last field.
     */
    private static short[] parseWidths(String str, int length) {
        short[] offsets = new short[length + 1];
        int last = 0;
        int start = 0;
        int i = 0;

        for(int length1 = str.length(); i < length1; ++i) {
            int end = str.indexOf(",", last);
            if (end == -1) {
                // The last field has no comma after it and is taken without its final character,
                // so the final number needs one trailing character after it.
                offsets[i] = (short)Integer.parseInt(str.substring(last, length1 - 1));
                break;
            }

            offsets[i] = (short)Integer.parseInt(str.substring(last, end));
            last = end + 1;
        }

        return offsets;
    }

    public static final void drawText(Graphics g, String text, int x, int y, int index) {
        graphics = g;
        drawX = x;
        drawY = y;
        fontIndex = index;
        if (text != null) {
            for(int i = 0; i < text.length(); ++i) {
                char ch = text.charAt(i);
                int j = 0;

                boolean found = true;
                // The search finds the glyph's index j in this font's character list.
                while(ch != glyphChars[index][j]) {
                    ++j;
                    if (j >= glyphChars[index].length) {
                        found = false;
                        break;
                    }
                }

                if (!found) {
                    // A character missing from the font advances the pen by 5 pixels and draws
                    // nothing.
                    drawX += 5;
                } else {
                    // For example, with offsets 0,6,11, glyph 1 starts at x=6 in the image and is
                    // 5 pixels wide.
                    int width = glyphOffsets[index][j + 1] - glyphOffsets[index][j];
                    int intersectX = graphics.getClipX();
                    int intersectY = graphics.getClipY();
                    int intersectWidth = graphics.getClipWidth();
                    int intersectHeight = graphics.getClipHeight();
                    savedClip.x = intersectX;
                    savedClip.y = intersectY;
                    savedClip.width = intersectWidth;
                    savedClip.height = intersectHeight;
                    // The clip narrows horizontally to the glyph's cell while keeping the caller's
                    // vertical range; because setClip replaces the clip, the old clip is restored
                    // right after.
                    graphics.setClip(drawX, intersectY, width, intersectHeight);
                    // The font image is shifted left by the glyph's offset so that its strip lands
                    // at the pen position; fontIndex holds the same value as index.
                    graphics.drawImage(fontImages[fontIndex], drawX - glyphOffsets[index][j], drawY, 0);
                    graphics.setClip(intersectX, intersectY, intersectWidth, intersectHeight);
                    drawX += width;
                }
            }
        }

    }

    /**
     * Adds up the same advances that drawText uses, including 5 pixels for each unknown character,
     * and returns 0 for null text.
     */
    public static final int measureText(String text, byte index) {
        int w = 0;
        if (text == null) {
            return 0;
        } else {
            for(int i = 0; i < text.length(); ++i) {
                boolean found = true;
                int j = 0;
                char ch = text.charAt(i);

                while(ch != glyphChars[index][j]) {
                    ++j;
                    if (j >= glyphChars[index].length) {
                        w += 5;
                        found = false;
                        break;
                    }
                }

                if (found) {
                    w += glyphOffsets[index][j + 1] - glyphOffsets[index][j];
                }
            }

            return w;
        }
    }

    /**
     * Unlike measureText, this returns 0 for a character the font lacks. The loop sets found
     * whenever it advances and clears it once the list is exhausted.
     */
    public static final int charWidth(char ch, byte index) {
        int w = 0;
        boolean found = false;
        int j = 0;
        if (ch == glyphChars[index][0]) {
            found = true;
        }

        while(ch != glyphChars[index][j]) {
            ++j;
            found = true;
            if (j >= glyphChars[index].length) {
                found = false;
                break;
            }
        }

        if (found) {
            w = glyphOffsets[index][j + 1] - glyphOffsets[index][j];
        }

        return w;
    }

    public static final int getFontHeight(int index) {
        // The height of the whole font image serves as the line height.
        return fontImages[index].getHeight();
    }
}
