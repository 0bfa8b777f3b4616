package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas that starts and runs the game. Its thread runs the frames: the
 * menus of the GameController while gameState is 3, the games of the ScreenManager while
 * it is 4. Keys become the bit masks that the screens test, taps go to the screen that runs.
 * A frame and an event never interleave: both hold the canvas's lock.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /** Milliseconds between two frames. */
    private static final int FRAME_MS = 40;

    public static boolean soundOn = true;
    public static boolean vibrateOn = true;
    /**
     * pressedKeys stays set until a screen clears it; heldKeys clears when the key is released.
     */
    private static int pressedKeys;
    private static int heldKeys;

    MidiPlayer player;
    int gameState;
    GameController controller;
    ScreenManager screens;
    private volatile Thread thread;
    /** showNotify calls not yet matched by a hideNotify: a resumed MIDlet shows the canvas again while it is shown. */
    private int shown;

    public GameCanvas() {
        setFullScreenMode(true);
        FontRenderer.loadFonts();
        Localizer.getInstance().loadUiResources();
        player = new MidiPlayer();
        controller = new GameController(this);
        controller.loadResources();
        screens = new ScreenManager(this);
        gameState = 3;
    }

    public static boolean isPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (heldKeys & mask) != 0;
    }

    public static void clearKeys() {
        pressedKeys = 0;
        heldKeys = 0;
    }

    public static void clearKey(int mask) {
        pressedKeys &= ~mask;
        heldKeys &= ~mask;
    }

    public void start() {
        // Only one frame thread runs at a time. After hideNotify clears the field, the old loop
        // ends at its next check, and a new thread can start.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public synchronized void pause() {
        if (player.isPlaying()) {
            player.stop();
        }
        if (gameState == 4) {
            showMenu();
        }
    }

    public void run() {
        // Elapsed time runs from one frame's start to the next one's, so the screens get the
        // render and the sleep in their time too.
        long last = System.currentTimeMillis();
        while (thread == Thread.currentThread()) {
            long now = System.currentTimeMillis();
            synchronized (this) {
                if (screens == null) {
                    screens = new ScreenManager(this);
                }
                // each step asks gameState anew: a key may open the pause menu, or leave it
                if (gameState == 3) {
                    controller.updateLogic();
                } else {
                    screens.update();
                }
                if (gameState == 3) {
                    controller.updateTimed(now - last);
                } else {
                    screens.advance(now - last);
                }
            }
            last = now;
            // The lock is not held here. serviceRepaints waits for paint on the event thread, and
            // paint needs the same lock.
            repaint();
            serviceRepaints();
            try {
                // Keeps frames about 40 ms apart: a frame that took 15 ms sleeps 25. It sleeps at
                // least 1 ms even when a frame ran over.
                Thread.sleep(Math.max(1, FRAME_MS - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        if (gameState == 3) {
            controller.renderScreen(g);
        } else {
            screens.render(g);
        }
    }

    /** The MIDlet's screen went away (a TextBox, or its end): the frames stop until it shows again. */
    protected synchronized void hideNotify() {
        // The loop stops only when every showNotify has had its hideNotify.
        if (--shown <= 0) {
            thread = null;
        }
    }

    protected synchronized void showNotify() {
        shown++;
        start();
    }

    void refreshVibration() {
        // Each call starts a thread of its own.
        new Thread(new VibrateTask(this)).start();
    }

    /** Opens the pause menu over the game that runs. */
    void showMenu() {
        // Rows start with 0 on top and 1 in the middle, so prevSub is -1 and nextSub is 2.
        gameState = 3;
        GameController.screenState = 10;
        controller.subTop = 0;
        controller.subSelected = controller.subTop + 1;
        controller.prevSub = controller.subTop - 1;
        controller.nextSub = controller.subSelected + 1;
        controller.loadResources();
    }

    protected synchronized void keyPressed(int keyCode) {
        int mask = keyMask(keyCode);
        pressedKeys |= mask;
        heldKeys |= mask;
    }

    /**
     * Each repeat sets the pressed bit again, as a new press would.
     */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        heldKeys &= ~keyMask(keyCode);
    }

    private int keyMask(int keyCode) {
        // Number keys are tested before game actions, so a digit only ever sets its own bit.
        // KEY_NUM0 gives 32 and KEY_NUM9 gives 16384.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 32 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case KEY_STAR:
                return 32768;
            case KEY_POUND:
                return 65536;
            case -6:
                return 131072;
            case -7:
                return 262144;
            // Codes -6 and -7 get bits 131072 and 262144. Any key without a mask gives 0 and sets
            // nothing.
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case RIGHT:
                return 4;
            case LEFT:
                return 8;
            case FIRE:
                return 16;
            default:
                return 0;
        }
    }

    protected synchronized void pointerPressed(int x, int y) {
        if (gameState == 3) {
            controller.handlePointerPressed(x, y);
        } else {
            screens.onPointerPressed(x, y);
        }
    }

    protected synchronized void pointerDragged(int x, int y) {
        if (gameState == 3) {
            controller.handlePointerDragged(x, y);
        } else {
            screens.onPointerDragged(x, y);
        }
    }

    protected synchronized void pointerReleased(int x, int y) {
        if (gameState == 3) {
            controller.handlePointerReleased(x, y);
        } else {
            screens.onPointerReleased(x, y);
        }
    }
}
