/*
 * Checks the game rules straight through each class's own methods, with the canvas frames stopped,
 * so every test steps its screen by hand. A key is set down with keyPressed just before the step
 * that reads it. Generators are checked over many fresh instances and games over a right and a
 * wrong answer each. Further tests cover the score screen's exit and the high score table and its
 * reload. The rest cover string table parsing, font widths, text wrapping and twelve-bit
 * fixed-point math. The shared Graphics draws into an offscreen 240 x 320 image for the screens
 * that are painted.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.Emulator.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the jobs rest on, through each class's own entry points. The canvas's frames
 * are stopped (as when its screen goes away): each test steps its screen itself.
 */
public class RulesTest {
    private static Graphics graphics;

    @BeforeClass
    public static void withoutFrames() throws Exception {
        start();
        // After start, hideNotify stops the frames and the test waits 200 ms before any screen is
        // stepped by hand.
        canvas.hideNotify();
        pause(200);
        graphics = Image.createImage(240, 320).getGraphics();
    }

    @Before
    public void practice() {
        // Reset before every test; the score-screen test sets it false for its own run.
        MenuScreen.actionPending = true;
        // Drops any key left down by the previous test.
        GameCanvas.clearKeys();
    }

    /** A key that is down for the next step of the screen, which clears it. */
    private static void press(int keyCode) {
        canvas.keyPressed(keyCode);
    }

    @Test
    public void mathProblemsShowTheirArithmeticWithWholeResults() {
        // Three hundred fresh problems, each shown as two-digit, zero-padded text: 7 shows as
        // "07".
        for (int i = 0; i < 300; i++) {
            MathGame game = new MathGame(canvas.screens);
            int a = getInt(game, "operandA");
            int b = getInt(game, "operandB");
            int c = getInt(game, "result");
            String shown = get(game, "textA") + " " + get(game, "textB") + " " + get(game, "textResult");
            assertEquals((a < 10 ? "0" : "") + a + " " + (b < 10 ? "0" : "") + b + " " + (c < 10 ? "0" : "") + c, shown);
            assertTrue(shown, a > 0 && b > 0 && c >= 0);
            // Indexed by opType: 0 adds, 1 subtracts, 2 multiplies, 3 divides.
            int[] results = {a + b, a - b, a * b, a / b};
            assertEquals(shown, results[getInt(game, "opType")], c);
            if (getInt(game, "opType") == 3) {
                assertEquals("a whole quotient: " + shown, 0, a % b);
            }
        }
    }

    @Test
    public void mathTakesOneAnswerAProblem() {
        // Screen 1 is MathGame; FIRE leaves its instructions, then updates run until state 3, the
        // first problem.
        canvas.screens.switchTo(1);
        MathGame game = canvas.screens.firstScreen;
        press(FIRE);
        game.handleInput();
        while (MathGame.state != 3) {
            game.update(100);
        }
        int right = getInt(game, "opType");
        // A wrong key first, then the right one: only the first answer is taken, so the score
        // stays 0.
        press(Canvas.KEY_NUM1 + (right + 1) % 4);
        game.handleInput();
        press(Canvas.KEY_NUM1 + right);
        game.handleInput();
        assertEquals("the first answer counts, and it was wrong", 0, getInt(game, "score"));
        // Two seconds of updates bring the next problem.
        game.update(1000);
        game.update(1000);
        press(Canvas.KEY_NUM1 + getInt(game, "opType"));
        game.handleInput();
        assertEquals("the next problem takes an answer", 100, getInt(game, "score"));
    }

    @Test
    public void gameScreenTakesOneSlotAPicture() {
        canvas.screens.switchTo(2);
        GameScreen game = canvas.screens.secondScreen;
        press(FIRE);
        // Painted once so the slots are laid out before the taps, as the job test renders before
        // tapping.
        game.update();
        game.paint(graphics);
        int right = getInt(game, "hitSlot");
        // (200, 150) lies outside all three slot positions.
        game.onPress(200, 150);
        game.onRelease(200, 150);
        assertEquals("a tap beside the slots takes none", -1, getInt(game, "selection"));
        // hitSlot % 3 is a wrong slot, then NUM1 + hitSlot - 1 the right one, which comes too late
        // to count.
        press(Canvas.KEY_NUM1 + right % 3);
        game.update();
        press(Canvas.KEY_NUM1 + right - 1);
        game.update();
        assertEquals("the first slot counts, and it was wrong", 0, getInt(game, "score"));
        // 700 ms brings the next picture.
        game.tick(700);
        game.paint(graphics);
        press(Canvas.KEY_NUM1 + getInt(game, "hitSlot") - 1);
        game.update();
        assertEquals("the next picture takes a slot", 100, getInt(game, "score"));
    }

    @Test
    public void playScreenTilesHoldTheCode() {
        // Two hundred fresh codes; equal sorted arrays mean the tiles hold exactly the code's
        // digits, with the same repeats.
        for (int i = 0; i < 200; i++) {
            PlayScreen game = new PlayScreen(canvas.screens);
            int[] code = ((int[]) get(game, "expectedDigits")).clone();
            int[] tiles = ((int[]) get(game, "answerDigits")).clone();
            Arrays.sort(code);
            Arrays.sort(tiles);
            assertArrayEquals(code, tiles);
        }
    }

    @Test
    public void playScreenTakesTheCodeOnlyOnceHiddenAndInItsOrder() {
        canvas.screens.switchTo(3);
        PlayScreen game = canvas.screens.thirdScreen;
        press(FIRE);
        game.update();
        int[] code = (int[]) get(game, "expectedDigits");
        int[] tiles = (int[]) get(game, "answerDigits");
        // The tile holding the code's second digit, pressed first both while the code shows and
        // after it hides.
        int second = indexOf(tiles, code[1]);
        press(Canvas.KEY_NUM1 + second);
        game.update();
        assertEquals("no key while the code shows", -1, getInt(game, "lastGuess"));
        // With sound off, the test ticks until the panel closes. It then compares the player
        // object across one more tick, which must not replace it.
        GameCanvas.soundOn = false;
        while (!(Boolean) get(game, "panelClosed")) {
            game.tick(40);
            game.render(graphics);
        }
        game.tick(40);
        Object tune = get(canvas.player, "player");
        game.tick(40);
        GameCanvas.soundOn = true;
        assertSame("with sound off the clock tune is not reloaded", tune, get(canvas.player, "player"));
        // Ticks until input unlocks; then the second digit's tile, out of order, gives lastGuess 0
        // and no points.
        while ((Boolean) get(game, "inputLocked")) {
            game.tick(40);
            game.render(graphics);
        }
        press(Canvas.KEY_NUM1 + second);
        game.update();
        assertEquals("the code's second digit first", 0, getInt(game, "lastGuess"));
        assertEquals(0, getInt(game, "score"));
    }

    @Test
    public void gameScreen2TakesTheSmallestFirstAndSkipsPickedNumbers() {
        // Screen 4 is GameScreen2; UP moves the selection onto the smallest value.
        canvas.screens.switchTo(4);
        GameScreen2 game = canvas.screens.gameScreen;
        press(FIRE);
        game.processInput();
        int[] values = (int[]) get(game, "values");
        int[] sorted = (int[]) get(game, "sortedValues");
        int smallest = indexOf(values, sorted[0]);
        while (getInt(game, "selected") != smallest) {
            press(UP);
            game.processInput();
        }
        press(FIRE);
        game.processInput();
        // A picked entry is overwritten with -50 in values.
        assertEquals("picked", -50, values[smallest]);
        // DOWN then UP would land back on the picked entry if it were not skipped.
        press(DOWN);
        game.processInput();
        press(UP);
        game.processInput();
        assertTrue("the selection skips it", getInt(game, "selected") != smallest);
        int largest = indexOf(values, sorted[4]);
        // Picking the largest while four smaller remain sets result 0.
        while (getInt(game, "selected") != largest) {
            press(DOWN);
            game.processInput();
        }
        press(FIRE);
        game.processInput();
        assertEquals("the largest before the others", 0, getInt(game, "result"));
        assertEquals(0, getInt(game, "score"));
    }

    @Test
    public void aRunBelowTheFifthScoreEndsOnNoHighScore() {
        MenuScreen.actionPending = false;
        GameController controller = canvas.controller;
        HighScoreTable scores = controller.scores;
        // Defaults reset the table. Four counters of 900 give 3600, below the fifth score of 4000,
        // so the table is not entered.
        scores.initDefaults();
        for (int game = 0; game < 4; game++) {
            ScreenManager.setCounter(game, 900);
        }
        GameController.screenState = 12;
        controller.prepareScoreScreen();
        // FIRE is only taken once scrollY reaches 10.
        while (getInt(controller, "scrollY") < 10) {
            controller.updateTimed(100);
        }
        controller.renderScreen(graphics);
        press(FIRE);
        controller.updateLogic();
        assertEquals("3600 is not above 4000", 14, GameController.screenState);
        controller.updateTimed(100);
        controller.renderScreen(graphics);
        // getScore returns text.
        assertEquals("4000", scores.getScore(4));
        press(FIRE);
        controller.updateLogic();
        assertEquals(0, GameController.screenState);
    }

    @Test
    public void highScoresInsertInOrderAndKeepEachNewBest() {
        HighScoreTable scores = canvas.controller.scores;
        scores.initDefaults();
        // 9000 goes first, 6500 fourth, and 100 falls off the five entries.
        scores.insertScore(6, "NEW", 6500);
        scores.insertScore(6, "TOP", 9000);
        scores.insertScore(6, "LOW", 100);
        String[] expected = {"TOP 9000", "Alex 8000", "Maria 7000", "NEW 6500", "Chris 6000"};
        // A fresh table loading its records must see the same five entries, so each insert is
        // stored.
        HighScoreTable nextRun = new HighScoreTable();
        nextRun.loadRecords();
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], scores.getName(i) + " " + scores.getScore(i));
            assertEquals("kept: " + expected[i], expected[i], nextRun.getName(i) + " " + nextRun.getScore(i));
        }
    }

    private static StringTable load(String lines) throws IOException {
        // Text is encoded as ISO-8859-1 and read as the en_US UIResources table.
        return StringTable.load("en_US", new ByteArrayInputStream(lines.getBytes("ISO-8859-1")), "UIResources");
    }

    @Test
    public void stringTableReadsNumberedLinesAndRefusesAGap() throws IOException {
        // CRLF and LF both end lines and values are trimmed. A backslash keeps a leading @
        // literal, and an index past the end gives null.
        StringTable table = load("0=Play\r\n1= two words \n2=\\@home\n");
        assertEquals("Play", table.getEntry(0));
        assertEquals("two words", table.getEntry(1));
        assertEquals("@home", table.getEntry(2));
        assertNull(table.getEntry(3));
        // A value starting with @ is replaced by the named resource's text, here the whole en_US
        // file ending in entry 55.
        assertTrue(load("0=@/locale/l10n/UIResources_en_US.properties\n").getEntry(0).endsWith("55=Paused\n"));
        assertEquals("the last line without its newline", "Help", load("0=Play\n1=Help").getEntry(1));
        // Indexes must run 0, 1, 2 with no gap, else an IOException names the first out-of-order
        // index.
        try {
            load("0=Play\n2=Help\n");
            fail("a gap");
        } catch (IOException e) {
            assertEquals("Index not sequential: 2", e.getMessage());
        }
    }

    @Test
    public void fontWidthsComeFromTheStripOffsetsAndUnknownCharactersTakeFive() {
        // Font 1; the last glyph, '_', must still measure wider than 0.
        byte font = 1;
        int a = FontRenderer.charWidth('A', font);
        assertTrue(a > 0);
        assertTrue("the last glyph ends at the last offset", FontRenderer.charWidth('_', font) > 0);
        assertEquals(a + FontRenderer.charWidth('W', font), FontRenderer.measureText("AW", font));
        // The space between the two A's counts 5; null measures 0.
        assertEquals(2 * a + 5, FontRenderer.measureText("A A", font));
        assertEquals(0, FontRenderer.measureText(null, font));
    }

    @Test
    public void wrappedLinesBreakAtBarsAndSpacesWithinTheWidth() {
        // A bar always breaks a line, and the space after it stays on the next line.
        assertEquals(Arrays.asList("Hi", "~ANN", " Go"), TextWrapper.wrapText("Hi|~ANN| Go", (byte) 11, 220));
        String text = "Pick the numbers from the smallest up, move with UP and DOWN and pick with FIRE";
        // At width 100 in font 9 each line fits. Joining them with single spaces restores the
        // text, so breaks fall only at spaces.
        Vector lines = TextWrapper.wrapText(text, (byte) 9, 100);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, FontRenderer.measureText(line, (byte) 9) <= 100);
            joined.append(i == 0 ? "" : " ").append(line);
        }
        assertTrue(lines.size() > 1);
        assertEquals(text, joined.toString());
    }

    @Test
    public void fixedMathRoundsDividesAndMultipliesWithTwelveFractionBits() {
        // One is 4096. toInt rounds half away from zero: 3 + 2047/4096 gives 3, 3 + 2048/4096
        // gives 4, and the negatives mirror this.
        assertEquals(3 << 12, FixedMath.toFixed(3));
        assertEquals(3, FixedMath.toInt((3 << 12) + 2047));
        assertEquals(4, FixedMath.toInt((3 << 12) + 2048));
        assertEquals(-4, FixedMath.toInt(-(3 << 12) - 2048));
        assertEquals(-1, FixedMath.toInt(FixedMath.toFixed(-1)));
        assertEquals(-3, FixedMath.toInt(-(3 << 12) - 2047));
        // 200 / 1000 = 0.2, and 0.2 x 4096 = 819.2 drops to 819.
        assertEquals("0.2 of a pixel a millisecond", 819, FixedMath.divide(200, 1000));
        assertEquals(-819, FixedMath.divide(-200, 1000));
        // 200.0 is 819200, which times 4096 would pass the int range in 32 bits, yet 200.0 / 4.0
        // must come out as 50.
        assertEquals("a large dividend", 50, FixedMath.toInt(FixedMath.divide(FixedMath.toFixed(200), FixedMath.toFixed(4))));
        assertEquals(FixedMath.toFixed(6), FixedMath.multiply(FixedMath.toFixed(3), FixedMath.toFixed(2)));
        // 2.5 is 10240 and 1.5 is 6144; 3.75 x 4096 = 15360.
        assertEquals("2.5 x 1.5", 15360, FixedMath.multiply(10240, 6144));
        assertEquals(-15360, FixedMath.multiply(-10240, 6144));
        // Tuning.value times 40 must round to 8.
        assertEquals(8, FixedMath.toInt(FixedMath.multiply(Tuning.value, FixedMath.toFixed(40))));
    }
}
