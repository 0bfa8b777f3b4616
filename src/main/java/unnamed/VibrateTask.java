/*
 * Vibrates the device for 700 ms each time it runs.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

final class VibrateTask implements Runnable {

    VibrateTask(GameCanvas gameCanvas) {
    }

    public final void run() {
        GameMIDlet.display.vibrate(700);
    }
}
