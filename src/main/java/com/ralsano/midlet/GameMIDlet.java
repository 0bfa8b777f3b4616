package com.ralsano.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The game entry point and MIDP application class.
 */

public class GameMIDlet extends MIDlet {

    public static GameMIDlet instance;
    public static Display display;
    private GameCanvas canvas;

    public GameMIDlet() {
        // Set before the canvas is created, so instance and display are already non-null while the
        // GameCanvas constructor runs.
        instance = this;
        display = Display.getDisplay(this);
        canvas = new GameCanvas();
    }

    /**
     * Called when the application becomes active.
     * Starts the canvas and sets it as the current display.
     */
    public void startApp() {
        canvas.start();
        display.setCurrent(canvas);
    }

    /**
     * Called when the application is paused.
     */
    public void pauseApp() {
        canvas.pause();
    }

    /**
     * Called when the application is destroyed.
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Request to exit the application.
     * Calls destroyApp and notifies the platform.
     */
    public void quit() {
        // MIDP does not call destroyApp when notifyDestroyed is used, so it is called here first.
        destroyApp(true);
        notifyDestroyed();
    }
}
