package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The three calls that the canvas makes on each frame while the games run.
 */
public interface Scene {
    void update();

    /**
     * ms is the time since the previous frame's start.
     */
    void advance(long ms);

    void render(Graphics g);
}
