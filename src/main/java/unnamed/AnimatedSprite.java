/*
 * Draws one frame at a time from a sprite sheet image that is cut into a grid of equal frames. The
 * constructor checks that the grid divides the image exactly, and init records each frame's
 * top-left corner in row-major order. nextFrame moves the frame index forward in a cycle. paint
 * clips to the frame's rectangle at the set position, then draws the whole image shifted so that
 * only the chosen frame shows, and finally restores the caller's clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int frameCount;
    private int[] frameXs;
    private int[] frameYs;
    public int currentFrame;
    private int[] frameOrder;
    private int posX;
    private int posY;
    private int imageWidth;
    private int imageHeight;
    /**
     * Starts true; paint draws nothing while it is false.
     */
    private boolean visible = true;
    private int drawX;
    private int drawY;

    public AnimatedSprite(Image img, int width, int height) {
        // Frame sizes must be at least 1 and divide the image exactly, or IllegalArgumentException
        // is thrown; for example, a 64x32 image with 16x16 frames gives 4 columns and 2 rows.
        if (width >= 1 && height >= 1 && img.getWidth() % width == 0 && img.getHeight() % height == 0) {
            this.init(img, width, height, false);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Frames are numbered left to right, then top to bottom; for example, with a 64x32 image and
     * 16x16 frames, frame 5 is the second cell of the second row, at x=16, y=16.
     */
    private void init(Image img, int width, int height, boolean flag) {
        this.imageWidth = img.getWidth();
        this.imageHeight = img.getHeight();
        int columns = this.imageWidth / width;
        int rows = this.imageHeight / height;
        this.image = img;
        this.frameWidth = width;
        this.frameHeight = height;
        this.frameCount = columns * rows;
        this.frameXs = new int[this.frameCount];
        this.frameYs = new int[this.frameCount];
        this.currentFrame = 0;
        // Starts as the identity mapping; paint looks the current frame up through this table
        // before reading its coordinates.
        this.frameOrder = new int[this.frameCount];
        int frame = 0;

        for(int y = 0; y < this.imageHeight; y += height) {
            for(int x = 0; x < this.imageWidth; x += width) {
                this.frameXs[frame] = x;
                this.frameYs[frame] = y;
                this.frameOrder[frame] = frame;
                ++frame;
            }
        }

    }

    public final void nextFrame() {
        // Wraps back to 0 after the last frame, so with 8 frames, index 7 becomes 0.
        this.currentFrame = (this.currentFrame + 1) % this.frameOrder.length;
    }

    public final void paint(Graphics g) {
        if (g == null) {
            throw new NullPointerException();
        } else {
            if (this.visible) {
                // The caller's clip is saved here so it can be restored once the frame is drawn.
                int x = g.getClipX();
                int y = g.getClipY();
                int w = g.getClipWidth();
                int h = g.getClipHeight();
                // setClip replaces the clip, so only the frame-sized rectangle at the sprite's
                // position can receive pixels.
                g.setClip(this.posX, this.posY, this.frameWidth, this.frameHeight);
                // The image is shifted left and up by the frame's offset so that the frame lands
                // at the position; for example, a frame at (16,16) drawn at (100,50) puts the
                // image at (84,34).
                this.drawX = this.posX - this.frameXs[this.frameOrder[this.currentFrame]];
                this.drawY = this.posY - this.frameYs[this.frameOrder[this.currentFrame]];
                g.drawImage(this.image, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                g.setClip(x, y, w, h);
            }

        }
    }

    public final int getFrameWidth() {
        return this.frameWidth;
    }

    public final int getFrameHeight() {
        return this.frameHeight;
    }

    public final int getImageWidth() {
        return this.imageWidth;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
