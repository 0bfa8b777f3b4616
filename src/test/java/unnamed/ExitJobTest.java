/*
 * Opens the main menu's Exit item: FIRE on the question (screen 6) shows the credits (screen 13),
 * and a second FIRE ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.ralsano.midlet.GameMIDlet;

/** Job 9: Exit asks, shows the credits, then the MIDlet quits. */
public class ExitJobTest {
    @Test
    public void exitAsksShowsTheCreditsAndEndsTheMidlet() throws Exception {
        start();
        openMenuItem(6);
        assertEquals("the question", 6, GameController.screenState);
        render();
        key(FIRE);
        assertEquals("the credits", 13, GameController.screenState);
        render();
        key(FIRE);
        // The host no longer reporting this MIDlet as its current one is the sign that it has
        // ended.
        waitFor("the end of the MIDlet", 3000, () -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);
    }
}
