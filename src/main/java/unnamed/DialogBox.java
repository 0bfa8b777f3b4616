/*
 * Wraps its text into lines once, at construction, and draws them clipped to the box, shifted up
 * by a pixel offset. The caller sets upPressed or downPressed during a frame, and update turns
 * them into pixel steps at 10 ms per pixel, keeping the leftover milliseconds for later frames;
 * selectNext and selectPrevious jump by one line height. Every offset change goes through
 * scrollTo, which clamps it to 0..(content height minus box height). paint saves the clip and
 * restores it around the text, so the background and the corner image draw without the box's clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text panel: the text wrapped to the box's width and drawn in a FontRenderer font.
 * A text taller than the box scrolls: up, towards its end, while upPressed is set,
 * and back while downPressed is set.
 */
public final class DialogBox {
    /** Milliseconds for each pixel that the text scrolls. */
    private static final int SCROLL_MS = 10;

    /**
     * Public and writable; a new width does not rewrap lines, and a new height only changes the
     * clip and the scroll limit.
     */
    public int width;
    public int height;
    public byte style;
    public boolean upPressed;
    public boolean downPressed;
    private int x;
    private int y;
    private Vector lines;
    private int offset;
    private long scrollMillis;
    private Image background;
    private Image corner;

    public DialogBox(String text, byte font, int x, int y, int width, int height) {
        // The wrap uses the constructor's font; a later setStyle changes how lines are measured
        // and drawn, but not where they were broken.
        this.lines = TextWrapper.wrapText(text, font, width);
        this.style = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public DialogBox(String text, byte font, int width) {
        this(text, font, 0, 0, width, 0);
        // Sizes the box to fit all its lines, for example 4 lines of a 12-pixel font give 48, so
        // scrollTo's limit is 0 and the text never scrolls.
        this.height = this.lines.size() * FontRenderer.getFontHeight(font);
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setStyle(byte style) {
        this.style = style;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** The first image is drawn behind the text, the second in the box's bottom right corner. */
    public final void setImages(Image background, Image corner) {
        this.background = background;
        this.corner = corner;
    }

    /**
     * Example: 25 ms with no carry gives a step of 2 and a carry of 5; another 25 ms makes 30, a
     * step of 3 and a carry of 0. If both flags are set, up wins.
     */
    public final void update(long ms) {
        if (this.upPressed || this.downPressed) {
            this.scrollMillis += ms;
            int step = (int) (this.scrollMillis / SCROLL_MS);
            this.scrollMillis -= step * SCROLL_MS;
            this.scrollTo(this.upPressed ? this.offset + step : this.offset - step);
        }
        // Both flags are cleared on each call, so the caller has to set them again on every frame
        // the key is held.
        this.upPressed = false;
        this.downPressed = false;
    }

    public final void selectNext() {
        this.scrollTo(this.offset + FontRenderer.getFontHeight(this.style));
    }

    public final void selectPrevious() {
        this.scrollTo(this.offset - FontRenderer.getFontHeight(this.style));
    }

    private void scrollTo(int offset) {
        // Example: 20 lines of 12 pixels in a 200-pixel box give a limit of 40. Text shorter than
        // the box gives a negative limit, and the max then forces the offset to 0.
        int last = this.lines.size() * FontRenderer.getFontHeight(this.style) - this.height;
        this.offset = Math.max(0, Math.min(offset, last));
    }

    public final void close() {
        // After this the box paints only its images.
        this.lines.removeAllElements();
        this.offset = 0;
    }

    public final void paint(Graphics g) {
        if (this.background != null) {
            g.drawImage(this.background, this.x, this.y, 0);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the current clip, so the text stays inside both the box and
        // whatever clip the caller had set.
        g.clipRect(this.x, this.y, this.width, this.height);
        int lineHeight = FontRenderer.getFontHeight(this.style);
        for (int i = 0; i < this.lines.size(); i++) {
            // Line i is drawn at y + i * lineHeight - offset, and the clip hides the lines that
            // fall outside the box.
            FontRenderer.drawText(g, (String) this.lines.elementAt(i), this.x, this.y + i * lineHeight - this.offset, this.style);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        if (this.corner != null) {
            // Anchor 0 is MIDP's top-left, so subtracting the corner image's size places its
            // bottom-right corner on the box's bottom-right corner.
            g.drawImage(this.corner, this.x + this.width - this.corner.getWidth(), this.y + this.height - this.corner.getHeight(), 0);
        }
    }
}
