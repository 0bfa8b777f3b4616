/*
 * Mutable rectangle with public fields; FontRenderer uses one to hold a copy of the caller's clip
 * while it draws.
 */
package unnamed;

public final class Rect {
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final String toString() {
        return "x = " + this.x + " y = " + this.y + " width = " + this.width + " height = " + this.height;
    }
}
