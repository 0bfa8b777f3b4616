/*
 * Plays each of the four games in practice mode through the emulated app. Every test starts at the
 * main menu, opens its first item to reach the chooser and picks one game. It then scores one
 * right answer and makes one wrong one, and lets the timed game run out. finish waits for the
 * score screen, checks the stored counter for that game and leaves with FIRE, which must land on
 * the main menu. Taps use fixed screen positions of the game's buttons, so each tap comes after
 * render() has drawn the current screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Job 4: the practice chooser runs one game for 30 seconds, then the score screen. */
public class PracticeJobTest {
    /**
     * Runs before each test: screen state 0 is the main menu, and its item 0 leads to the chooser,
     * state 7.
     */
    @Before
    public void atTheMainMenu() throws Exception {
        start();
        assertEquals(0, GameController.screenState);
        openMenuItem(0);
        assertEquals("the chooser", 7, GameController.screenState);
    }

    /** Waits for the end of the game, checks its score on the score screen and goes back. */
    private void finish(int game, int score) {
        // The 45 s limit covers the whole timed game; gameState 3 together with screenState 12
        // marks the score screen.
        waitFor("the score screen", 45000, () -> canvas.gameState == 3 && GameController.screenState == 12);
        // Counter indexes follow the test order: 0 MathGame, 1 GameScreen, 2 PlayScreen, 3
        // GameScreen2.
        assertEquals(score, ScreenManager.getCounter(game));
        render();
        // FIRE is sent only after scrollY reaches 10, the same point RulesTest waits for before
        // its score-screen key.
        waitFor("the scores to scroll in", 5000, () -> getInt(canvas.controller, "scrollY") >= 10);
        key(FIRE);
        assertEquals("practice goes back to the main menu", 0, GameController.screenState);
    }

    @Test(timeout = 60000)
    public void mathGameAddsAHundredForTheRightSign() {
        // FIRE on the chooser picks its first entry, MathGame, and the canvas enters gameState 4.
        key(FIRE);
        assertEquals(4, canvas.gameState);
        assertEquals("the instructions", 2, MathGame.state);
        render();
        // The same tap at (20, 300) leaves the instructions in PlayScreen too.
        tap(20, 300);
        waitFor("the first problem", 5000, () -> MathGame.state == 3);
        MathGame game = canvas.screens.firstScreen;
        render();
        // The four sign buttons sit on row y 270 at x 50, 90, 125, 160 in opType order, so opType
        // 2 taps x 125.
        tap(new int[] {50, 90, 125, 160}[getInt(game, "opType")], 270);
        assertEquals("a tap on the right sign", 100, getInt(game, "score"));
        // selected returns to -1 once the next problem is shown.
        waitFor("the next problem", 3000, () -> getInt(game, "selected") == -1);
        // Key NUM1 + k answers sign k, and (opType + 1) % 4 is never the right one: opType 3 gives
        // key NUM1, sign 0.
        key(Canvas.KEY_NUM1 + (getInt(game, "opType") + 1) % 4);
        assertEquals("a wrong sign", 100, getInt(game, "score"));
        waitFor("the next problem", 3000, () -> getInt(game, "selected") == -1);
        int right = getInt(game, "opType");
        // x 65 lies inside the first sign's button, right of its x 50 position. It scores only
        // when that sign is right, hence the expected total of 200 or 100.
        tap(65, 270);
        assertEquals("a tap on the first sign's right part", 0, getInt(game, "selected"));
        finish(0, right == 0 ? 200 : 100);
    }

    @Test(timeout = 60000)
    public void gameScreenAddsAHundredForTheMatchingSlot() {
        // RIGHT then FIRE moves the chooser to its second entry.
        keys(RIGHT, FIRE);
        GameScreen game = canvas.screens.secondScreen;
        assertEquals("the instructions", 2, game.state);
        key(FIRE);
        assertEquals(3, game.state);
        // hitSlot is 1-based and stays 0 until the slots are up.
        waitFor("the slots", 2000, () -> getInt(game, "hitSlot") > 0);
        render();
        // Slot positions on screen, indexed by hitSlot - 1.
        int[][] slots = {{115, 243}, {74, 282}, {152, 280}};
        int[] right = slots[getInt(game, "hitSlot") - 1];
        tap(right[0], right[1]);
        assertEquals("a tap on the matching slot", 100, getInt(game, "score"));
        waitFor("the next picture", 3000, () -> getInt(game, "selection") == -1);
        // Key NUM1 + k answers slot k + 1, so hitSlot % 3 is always another slot: hitSlot 3 gives
        // NUM1, slot 1.
        key(Canvas.KEY_NUM1 + getInt(game, "hitSlot") % 3);
        assertEquals("a wrong slot", 100, getInt(game, "score"));
        finish(1, 100);
    }

    @Test(timeout = 60000)
    public void playScreenAddsAHundredForTheCode() {
        // A tap at (60, 245) picks the third game straight from the chooser.
        tap(60, 245);
        PlayScreen game = canvas.screens.thirdScreen;
        assertEquals("the instructions", 2, game.state);
        tap(20, 300);
        assertEquals(3, game.state);
        // inputLocked stays true while the code is shown.
        waitFor("the code to hide", 5000, () -> !(Boolean) get(game, "inputLocked"));
        render();
        int[] code = (int[]) get(game, "expectedDigits");
        int[] tiles = (int[]) get(game, "answerDigits");
        // expectedDigits is the code in order and answerDigits the three tiles at x 50, 118, 188;
        // each digit's tile is found and tapped in turn.
        for (int digit = 0; digit < 3; digit++) {
            tap(new int[] {50, 118, 188}[indexOf(tiles, code[digit])], 290);
        }
        assertEquals("the code, tapped", 100, getInt(game, "score"));
        waitFor("the next code to hide", 5000, () -> getInt(game, "lastGuess") == -1 && !(Boolean) get(game, "inputLocked"));
        int[] next = (int[]) get(game, "expectedDigits");
        // Tile 0 unless it holds the first digit, then tile 1, so the key is always wrong;
        // lastGuess then reads 0.
        int wrong = ((int[]) get(game, "answerDigits"))[0] == next[0] ? 1 : 0;
        key(Canvas.KEY_NUM1 + wrong);
        assertEquals("a wrong tile", 0, getInt(game, "lastGuess"));
        assertEquals(100, getInt(game, "score"));
        finish(2, 100);
    }

    @Test(timeout = 60000)
    public void gameScreen2AddsAHundredForARowPickedFromTheSmallestUp() {
        // These keys reach the fourth game, GameScreen2, from the chooser.
        keys(DOWN, Canvas.KEY_NUM6, Canvas.KEY_NUM5);
        GameScreen2 game = canvas.screens.gameScreen;
        assertEquals("the instructions", 2, game.phase);
        key(FIRE);
        assertEquals(3, game.phase);
        render();
        int[] values = (int[]) get(game, "values");
        // A copy, so the row's order stays as first read while the picks go on.
        int[] sorted = ((int[]) get(game, "sortedValues")).clone();
        for (int pick = 0; pick < 5; pick++) {
            // The selection moves until it rests on the next value, alternating DOWN and UP
            // between picks.
            while (values[getInt(game, "selected")] != sorted[pick]) {
                key(pick % 2 == 0 ? DOWN : UP);
            }
            key(FIRE);
        }
        assertEquals("a row picked with the keys", 100, getInt(game, "score"));
        waitFor("the next row", 3000, () -> getInt(game, "result") == -1);
        // This is the next row, whose largest value is tapped before any smaller one.
        int largest = indexOf(values, ((int[]) get(game, "sortedValues"))[4]);
        int[] labelX = (int[]) get(game, "labelX");
        int[] labelY = (int[]) get(game, "labelY");
        // The tap lands inside that value's label, just right of and below its x and y.
        tap(labelX[largest] + 2, labelY[largest] + 5);
        assertEquals("a tap on the largest first", 0, getInt(game, "result"));
        assertEquals(100, getInt(game, "score"));
        finish(3, 100);
    }
}
