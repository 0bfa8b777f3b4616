/*
 * Runs a four-button menu laid out as a two-by-two grid, driven both by keys and by the pointer.
 * navigate moves a highlighted index with wraparound and acts on confirm keys. pointerPressed or
 * markTouch set a per-button touch flag, which paint uses to draw that button's frame and
 * pointerReleased turns into a choice. Both paths run an identical switch that sets actionPending,
 * sets the canvas gameState to 4 and switches the screen manager to the chosen option with state
 * option plus four. A corner image acts as a back control that resets GameController.screenState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Tuning {

    private GameCanvas canvas;
    private int selection;
    private Image cornerImage;
    private Image sheetImage;
    private AnimatedSprite button;
    /**
     * Top-left corners of the buttons by index: 0 and 1 on the upper row, 2 and 3 on the lower
     * row, so the column is index % 2 and the row is index / 2.
     */
    private final int[] xs = { 10, 130, 10, 130 };
    private final int[] ys = { 65, 65, 200, 200 };
    /**
     * Keyboard highlight, kept within 0..optionCount-1 by the wraparound in navigate.
     */
    private int index = 0;
    /**
     * Set by pointerPressed or markTouch and read by paint and pointerReleased; each marks the
     * button the pointer went down on.
     */
    public boolean touch0 = false;
    public boolean touch1 = false;
    public boolean touch2 = false;
    public boolean touch3 = false;
    private boolean released0 = false;
    private boolean released1 = false;
    private boolean released2 = false;
    private boolean released3 = false;
    private int optionCount = 4;
    /**
     * Set to true whenever an option is chosen by key or by pointer; nothing in this class clears
     * it.
     */
    public static boolean actionPending = false;


    public MenuScreen(GameCanvas canvas) {
        this.canvas = canvas;
        Assets.getImage(Assets.MENU_SOUND);
        cornerImage = Assets.getImage(Assets.CORNER_IMAGE);
        sheetImage = Assets.getImage(Assets.SHEET_IMAGE);
        // The sheet holds four frames stacked vertically, each as wide as the sheet and a quarter
        // of its height; frame numbers match button indices.
        button = (new AnimatedSprite(sheetImage, sheetImage.getWidth(), sheetImage.getHeight() / 4));
        sheetImage = null;
    }

    public final void navigate() {

        // Key states are tested as bit flags in a fixed order, so only the first matching branch
        // runs per call; this one resets GameController.screenState to 0.
        if (GameCanvas.isPressed(262144)) {
            GameController.screenState = 0;
        } else if ( // next option
            GameCanvas.isPressed(4)
            ||
            GameCanvas.isPressed(2048)) {

            // Wraps forward: from 3 the index returns to 0.
            if (index < optionCount - 1) {
                index += 1;
            } else {
                index = 0;
            }
        } else if ( // previous option
            GameCanvas.isPressed(8)
            ||
            GameCanvas.isPressed(512)) {
            // Wraps backward: from 0 the index goes to 3.
            if (index > 0) {
                index -= 1;
            } else {
                index = optionCount - 1;
            }

        } else if ( // previous row
            GameCanvas.isPressed(1)
            ||
            GameCanvas.isPressed(128)) {

            // Moving up from the top row jumps to the same column on the last row: index 1 gives 4
            // - (2 - 1) = 3, and index 0 gives 2.
            if ((index - 2) < 0) {
                index = optionCount - (2 - (index % 2));   // Find the index on the last row.
            } else {
                index -= 2;
            }

        } else if ( // next row
            GameCanvas.isPressed(2)
            ||
            GameCanvas.isPressed(8192)) {

            // Moving down from the bottom row keeps the column and returns to the top: index 3
            // gives 1, and index 2 gives 0.
            if ((index + 2) > optionCount - 1) {    // End reached, circulate to first row.
                index = (index % 2);
            } else {
                index += 2;
            }

        } else if (GameCanvas.isPressed(131072)
            ||
            GameCanvas.isPressed(16)
            ||
            GameCanvas.isPressed(1024)) {

            // Selection is one-based, so index 2 becomes option 3, which switches to screen 3 with
            // state 7; every case uses state = option + 4.
            selection = index + 1;
            try {
                switch (selection) {
                    case 1:
                        MenuScreen.actionPending = true;
                        canvas.gameState = 4;
                        canvas.screens.switchTo(1);
                        canvas.screens.state = 5;
                        break;
                    case 2:
                        MenuScreen.actionPending = true;
                        canvas.gameState = 4;
                        canvas.screens.switchTo(2);
                        canvas.screens.state = 6;
                        break;
                    case 3:
                        MenuScreen.actionPending = true;
                        canvas.gameState = 4;
                        canvas.screens.switchTo(3);
                        canvas.screens.state = 7;
                        break;
                    case 4:
                        MenuScreen.actionPending = true;
                        canvas.gameState = 4;
                        canvas.screens.switchTo(4);
                        canvas.screens.state = 8;
                        break;
                }

            } catch (Exception e) {
                // Failures are printed and swallowed; fields set before the failing call, such as
                // gameState, stay changed.
                System.out.println("Exception:::::  " + canvas.screens);
            }
        }

        // Reached on every call, whichever branch ran or whether any key matched.
        GameCanvas.clearKeys();

    }

    /**
     * Draws the background first, then each touched button with its own frame at its grid
     * position, then the corner image last so it stays on top.
     */
    public final void paint(Graphics graphics) {
        try {
            graphics.drawImage(Assets.getImage(Assets.BACKGROUND_IMAGE), 0, 0, 0);
            if (touch0) {
                System.out.println(touch0 + ":: inside if ifTouch1+::");
                button.currentFrame = 0;
                button.setPosition(xs[0], ys[0]);
                button.paint(graphics);
            }

            if (touch1) {
                button.currentFrame = 1;
                button.setPosition(xs[1], ys[1]);
                button.paint(graphics);
            }
            if (touch2) {
                button.currentFrame = 2;
                button.setPosition(xs[2], ys[2]);
                button.paint(graphics);
            }
            if (touch3) {
                button.currentFrame = 3;
                button.setPosition(xs[3], ys[3]);
                button.paint(graphics);
            }

            // Places the corner image at the bottom-right of a 240 by 320 area with a 2-pixel
            // right margin; a 30-pixel-wide image starts at x 208.
            graphics.drawImage(cornerImage, 240 - (cornerImage.getWidth() + 2), (320 - cornerImage.getHeight()), 0);

        } catch (Exception e) {
            // Any exception is printed and the rest of the frame is skipped.
            System.out.println(" Exception ==  " + e);
        }

    }

    /**
     * Uses the same hit tests as pointerPressed, but a miss leaves every touch flag unchanged; the
     * comparisons are strict, so a point on a button's edge does not count.
     */
    final void markTouch(final int x, final int y) {
        if ((x > 10 && x < (10 + button.getFrameWidth())) && (y > 65 && y < (65 + button.getFrameHeight()))) {
            touch0 = true;
        } else if ((x > 130 && x < (130 + button.getFrameWidth())) && (y > 65 && y < (65 + button.getFrameHeight()))) {
            touch1 = true;
            return;
        } else if ((x > 10 && x < (10 + button.getFrameWidth())) && (y > 200 && y < (200 + button.getFrameHeight()))) {
            touch2 = true;
            return;

        } else if ((x > 130 && x < (130 + button.getFrameWidth())) && (y > 200 && y < (200 + button.getFrameHeight()))) {
            touch3 = true;
            return;

        }
    }

    /**
     * A choice is made only when the release falls inside the same button whose touch flag was set
     * on press; releasing elsewhere leaves selection at 0, and the switch then does nothing.
     */
    final void pointerReleased(final int x, final int y) {

        // Reset first so a release on the corner control or outside every button selects nothing;
        // the corner hit area reaches 20 pixels left of and above the image.
        selection = 0;
        // Corner button returns to the first screen state.
        if (x > (240 - cornerImage.getWidth()) - 20 && x < 238 && y > (320 - cornerImage.getHeight()) - 20 && y < 320) {
            GameController.screenState = 0;
        } else {
            if ((x > 10 && x < (10 + button.getFrameWidth())) && (y > 65 && y < (65 + button.getFrameHeight()))) {
                released0 = true;

                if (released0 && touch0) {
                    selection = 1;
                }
                touch0 = false;
            } else if ((x > 130 && x < (130 + button.getFrameWidth())) && (y > 65 && y < (65 + button.getFrameHeight()))) {
                released1 = true;
                if (released1 && touch1) {
                    selection = 2;
                }
                touch1 = false;
            } else if ((x > 10 && x < (10 + button.getFrameWidth())) && (y > 200 && y < (200 + button.getFrameHeight()))) {
                released2 = true;
                if (released2 && touch2) {
                    selection = 3;
                }

            } else if ((x > 130 && x < (130 + button.getFrameWidth())) && (y > 200 && y < (200 + button.getFrameHeight()))) {
                released3 = true;
                if (released3 && touch3) {
                    selection = 4;
                }

                touch3 = false;
            }
        }
        // Every release clears all four flags, so paint stops drawing pressed buttons.
        touch0 = false;
        touch1 = false;
        touch2 = false;
        touch3 = false;
        // Matches the confirm switch in navigate: option n switches to screen n with state n + 4.
        try {
            switch (selection) {
                case 1:
                    MenuScreen.actionPending = true;
                    canvas.gameState = 4;
                    canvas.screens.switchTo(1);
                    canvas.screens.state = 5;
                    break;
                case 2:
                    MenuScreen.actionPending = true;
                    canvas.gameState = 4;
                    canvas.screens.switchTo(2);
                    canvas.screens.state = 6;
                    break;
                case 3:
                    MenuScreen.actionPending = true;
                    canvas.gameState = 4;
                    canvas.screens.switchTo(3);
                    canvas.screens.state = 7;
                    break;
                case 4:
                    MenuScreen.actionPending = true;
                    canvas.gameState = 4;
                    canvas.screens.switchTo(4);
                    canvas.screens.state = 8;

                    break;
            }

        } catch (Exception e) {
            System.out.println("Exception:::::  " + e);
        }
    }

    /**
     * Only the first button containing the point is flagged; a miss anywhere clears all four
     * flags, dropping any press left over from before.
     */
    final void pointerPressed(final int x, final int y) {

        if ((x > 10 && x < (10 + button.getFrameWidth())) && (y > 65 && y < (65 + button.getFrameHeight()))) {
            touch0 = true;
        } else if ((x > 130 && x < (130 + button.getFrameWidth())) && (y > 65 && y < (65 + button.getFrameHeight()))) {
            touch1 = true;
        } else if ((x > 10 && x < (10 + button.getFrameWidth())) && (y > 200 && y < (200 + button.getFrameHeight()))) {
            touch2 = true;
        } else if ((x > 130 && x < (130 + button.getFrameWidth())) && (y > 200 && y < (200 + button.getFrameHeight()))) {
            touch3 = true;
        } else {
            touch0 = false;
            touch1 = false;
            touch2 = false;
            touch3 = false;
        }
    }
}
