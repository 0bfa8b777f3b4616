/*
 * Covers the pause menu and the host's pause, run in name order, so the host test goes first and
 * leaves the shared MIDlet at the main menu for the second. A pause from the host stops the tune,
 * and during a game it opens the pause menu (screen 10), whose rows are resume (0), sound (2) and
 * quit (3), with row 1 selected first. Keeping the game still is checked by reading its timeLeft
 * field: it must not fall while the menu shows, and must fall again after resume. Quitting asks
 * first (screen 11) and then returns to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.ralsano.midlet.GameMIDlet;

/** Job 10: the pause menu over a running game. The host's pause runs first: it ends at the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseJobTest {
    @Test(timeout = 60000)
    public void hostPauseAndResumeLeaveTheMenusAndTheGameRunning() throws Exception {
        GameController controller = start().controller;
        MIDletAccess host = MIDletBridge.getMIDletAccess(GameMIDlet.instance);
        // At the main menu, pause only stops the tune, because the canvas opens the pause menu
        // only while a game runs; startApp must get the frames running again.
        host.pauseApp();
        host.startApp();
        pause(300);
        int item = getInt(controller, "nextIndex");
        key(DOWN);
        // The main menu holds seven items and wraps, so DOWN advances nextIndex by one modulo 7.
        assertEquals("the main menu's keys work", (item + 1) % 7, getInt(controller, "nextIndex"));

        openMenuItem(0);
        // Two FIREs get past the Practice screens to the first problem (MathGame state 3).
        keys(FIRE, FIRE);
        waitFor("the clock tune", 5000, () -> MathGame.state == 3 && canvas.player.isPlaying());
        MathGame game = canvas.screens.firstScreen;
        // The same host pause during a game now opens the pause menu.
        host.pauseApp();
        assertEquals("the pause menu", 10, GameController.screenState);
        assertFalse("the tune stops", canvas.player.isPlaying());
        host.startApp();
        pause(300);
        // Read after the resume: the clock may only fall once resume is chosen with FIRE.
        int timeLeft = getInt(game, "timeLeft");
        key(DOWN);
        assertEquals("the pause menu's keys work", 2, controller.subSelected);
        keys(UP, UP, FIRE);
        assertEquals("resumed", 4, canvas.gameState);
        assertEquals("where it stood", 3, MathGame.state);
        waitFor("the clock", 3000, () -> getInt(game, "timeLeft") < timeLeft);
        waitFor("the tune", 3000, () -> canvas.player.isPlaying());

        key(RIGHT_SOFT);
        // DOWN twice moves from row 1 to quit (3); the first FIRE asks and the second confirms.
        keys(DOWN, DOWN, FIRE, FIRE);
        assertEquals("the main menu", 0, GameController.screenState);
    }

    @Test(timeout = 60000)
    public void pauseMenuHoldsTheGameResumesItAndQuitsToTheMainMenu() throws Exception {
        GameController controller = start().controller;
        openMenuItem(0);
        keys(FIRE, FIRE);
        waitFor("the first problem", 5000, () -> MathGame.state == 3);
        MathGame game = canvas.screens.firstScreen;
        waitFor("the clock tune", 3000, () -> canvas.player.isPlaying());

        key(RIGHT_SOFT);
        assertEquals("the pause menu", 10, GameController.screenState);
        assertFalse("the tune stops", canvas.player.isPlaying());
        render();
        key(DOWN);
        assertEquals("DOWN brings sound to the middle row", 2, controller.subSelected);
        key(FIRE);
        assertFalse(GameCanvas.soundOn);
        key(FIRE);
        assertTrue(GameCanvas.soundOn);
        keys(UP, UP);
        assertEquals("UP brings resume to the middle row", 0, controller.subSelected);
        int timeLeft = getInt(game, "timeLeft");
        pause(1500);
        // While the pause menu runs, the frames go to the controller and not to the game screens,
        // so timeLeft does not change.
        assertEquals("the game's clock stands still", timeLeft, getInt(game, "timeLeft"));
        key(FIRE);
        assertEquals(4, canvas.gameState);
        assertEquals("the game where it was", 3, MathGame.state);
        // The tune has to come back as the same sound index that was playing before the pause.
        waitFor("its tune again", 3000, () -> canvas.player.isPlaying() && getInt(canvas.player, "currentSound") == 2);

        // A tap in the bottom-right corner of the game screen also pauses.
        tap(220, 300);
        assertEquals("the corner button pauses too", 10, GameController.screenState);
        keys(DOWN, DOWN);
        key(FIRE);
        assertEquals("the quit question", 11, GameController.screenState);
        render();
        key(FIRE);
        assertEquals("the main menu", 0, GameController.screenState);
        render();
        openMenuItem(0);
        key(FIRE);
        assertEquals("a game starts again", 4, canvas.gameState);
        // A new game starts at state 2 rather than at the state 3 where the quit game stood.
        assertEquals(2, MathGame.state);
    }
}
