/*
 * Plays practice MathGame twice from app start. The first run uses the default options and expects
 * the clock tune (sound 2), vibration before the end and the time-up tune (sound 3). Both options
 * are then switched off in menu item 4, and the second run expects none of these. Switching sound
 * back on must play the option beep, sound 1. practiceUntilTheEnd counts the Emulator's vibrations
 * from the running clock to the game's end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Test;

/** Job 11: with sound on the games play their tunes, with vibration on they vibrate; with either off, nothing. */
public class SoundJobTest {
    private int tune() {
        return getInt(canvas.player, "currentSound");
    }

    /** Plays a practice MathGame until its clock runs; returns the vibrations until its end. */
    private int practiceUntilTheEnd(boolean tunes) {
        // Item 0 opens the chooser; FIRE picks MathGame and FIRE leaves its instructions.
        openMenuItem(0);
        keys(FIRE, FIRE);
        waitFor("the first problem", 5000, () -> MathGame.state == 3);
        // The tune is checked 1.5 s into the first problem.
        pause(1500);
        assertEquals("the clock tune", tunes, canvas.player.isPlaying() && tune() == 2);
        if (!tunes) {
            // With sound off the player object must stay the same, that is, not be reloaded.
            Object player = get(canvas.player, "player");
            pause(300);
            assertSame("the clock tune is not reloaded", player, get(canvas.player, "player"));
        }
        int before = vibrations;
        // MathGame state 5 is the end of the game.
        waitFor("the end", 40000, () -> MathGame.state == 5);
        int vibrated = vibrations - before;
        if (tunes) {
            waitFor("the time-up tune", 3000, () -> canvas.player.isPlaying() && tune() == 3);
        } else {
            pause(1000);
            assertFalse("no time-up tune", canvas.player.isPlaying());
        }
        waitFor("the score screen", 10000, () -> GameController.screenState == 12);
        waitFor("the scores to scroll in", 5000, () -> getInt(canvas.controller, "scrollY") >= 10);
        key(FIRE);
        return vibrated;
    }

    @Test(timeout = 150000)
    public void tunesAndVibrationFollowTheOptions() throws Exception {
        start();
        assertTrue("vibrates before the end", practiceUntilTheEnd(true) > 0);

        // In menu item 4, these keys turn both vibration and sound off, and RIGHT_SOFT leaves
        // before the second run.
        openMenuItem(4);
        key(FIRE);
        keys(UP, FIRE);
        assertFalse(GameCanvas.vibrateOn);
        assertFalse(GameCanvas.soundOn);
        key(RIGHT_SOFT);
        assertEquals("no vibration", 0, practiceUntilTheEnd(false));

        openMenuItem(4);
        // UP and FIRE turn sound back on, which plays the options beep at once.
        keys(UP, FIRE);
        assertTrue(GameCanvas.soundOn);
        assertTrue("the options beep", canvas.player.isPlaying() && tune() == 1);
    }
}
