/*
 * Plays one full run: entering a name with keys and through a TextBox, four games one after
 * another, the score screen, and the high scores that then hold the new total. startGame waits for
 * the manager to reach a game screen, then presses past its instructions. The first game is played
 * by pressing an answer key whenever no answer is selected; the other three run until their clocks
 * end. The total is summed from ScreenManager's counters and checked against the controller's
 * totalScore and against the record kept under ANN.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.ralsano.midlet.GameMIDlet;

/** Job 3: the name, the four games in a row, the score screen and a new best total. */
public class PlayJobTest {
    /** Starts the game on the screen that the manager runs, once its instructions show. */
    private void startGame(int managerState) {
        // Up to 70 seconds, because each game runs on its own clock until it ends; manager states
        // 6, 7 and 8 are the second, third and fourth games.
        waitFor("the next game", 70000, () -> canvas.gameState == 4 && canvas.screens.state == managerState);
        render();
        keys(FIRE, FIRE);
        render();
    }

    @Test(timeout = 330000)
    public void playRunsTheFourGamesAndKeepsANewBestTotal() throws Exception {
        GameController controller = start().controller;
        openMenuItem(1);
        assertEquals("the name entry", 9, GameController.screenState);
        keys(DOWN, Canvas.KEY_NUM8, Canvas.KEY_NUM6, UP, Canvas.KEY_NUM2, Canvas.KEY_NUM6, DOWN, Canvas.KEY_STAR, Canvas.KEY_NUM4);
        // The name buffer is six characters long, and underscores fill the unused places.
        assertEquals("BY____", get(controller, "nameBuffer").toString());
        render();
        // The tap opens a TextBox for the name; the test sets its text and passes the controller's
        // private submit command to commandAction, just as choosing that command would.
        tap(40, 160);
        waitFor("the name's TextBox", 2000, () -> GameMIDlet.display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) GameMIDlet.display.getCurrent();
        box.setString("Ann");
        controller.commandAction((Command) get(controller, "submitCommand"), box);
        waitFor("the canvas again", 2000, () -> GameMIDlet.display.getCurrent() == canvas);
        // "Ann" comes back in capitals and padded to six places.
        assertEquals("ANN___", get(controller, "nameBuffer").toString());
        // Four RIGHTs cannot move the cursor past 2, the index of the name's last letter.
        keys(RIGHT, RIGHT, RIGHT, RIGHT, Canvas.KEY_STAR);
        assertEquals("the cursor stops at the name's end", 2, getInt(controller, "cursorPos"));
        key(FIRE);

        assertEquals("the greeting", 1, MathGame.state);
        assertTrue(GameController.greetingBox.getHeight() > 0);
        render();
        keys(FIRE, FIRE);
        waitFor("the first problem", 5000, () -> MathGame.state == 3);
        MathGame math = canvas.screens.firstScreen;
        while (MathGame.state == 3) {
            if (getInt(math, "selected") == -1) {
                // Presses the digit key offset from 1 by the problem's opType, but only while no
                // answer is selected, so each problem gets one press.
                key(Canvas.KEY_NUM1 + getInt(math, "opType"));
            }
            pause(50);
        }
        startGame(6);
        startGame(7);
        startGame(8);

        waitFor("the score screen", 70000, () -> canvas.gameState == 3 && GameController.screenState == 12);
        int total = 0;
        for (int game = 0; game < 4; game++) {
            total += ScreenManager.getCounter(game);
        }
        // The first game's counter alone has to exceed 4000 for the total to rank.
        assertTrue("the total " + total + " beats the fifth score", ScreenManager.getCounter(0) > 4000);
        assertEquals(total, getInt(controller, "totalScore"));
        render();
        // FIRE is pressed only after the scores have scrolled in at least 10 pixels.
        waitFor("the scores to scroll in", 5000, () -> getInt(controller, "scrollY") >= 10);
        key(FIRE);
        assertEquals("the high scores with the new entry", 2, GameController.screenState);
        pause(200);
        HighScoreTable kept = new HighScoreTable();
        kept.loadRecords();
        int rank = 0;
        // Reloads the table from the records and finds ANN's rank there, not on the screen.
        while (!"ANN".equals(kept.getName(rank))) {
            rank++;
        }
        assertEquals(String.valueOf(total), kept.getScore(rank));
        render();
        key(FIRE);
        assertEquals(0, GameController.screenState);
    }
}
