/*
 * Covers the main menu and each screen that it opens, all in one emulated MIDlet that every test
 * in the class shares. The before-method checks for screen 0, so each test has to end with the key
 * or tap that returns to the main menu; otherwise the next test fails at its start. Private fields
 * are read through Emulator.get while the canvas is locked, so the reads never fall in the middle
 * of a frame. Each item is reached with openMenuItem, which moves the menu down until the item is
 * in the middle row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.io.FileInputStream;
import java.util.Vector;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Jobs 1, 2 and 5 to 8: the start, the main menu and the screens that it opens. */
public class MenuJobsTest {
    private GameController controller;

    @Before
    public void atTheMainMenu() throws Exception {
        // start launches the emulator only once per JVM, so each test begins from the state the
        // previous test left behind.
        controller = start().controller;
        assertEquals(0, GameController.screenState);
    }

    private DialogBox panel() {
        // The DialogBox that the controller keeps for its text screens, here Help and About.
        return (DialogBox) get(controller, "panel");
    }

    @Test
    public void startShowsTheMainMenuWithItsSevenItems() {
        assertEquals(3, canvas.gameState);
        // Five high-score records exist from the start.
        assertEquals(5, controller.scores.getRecordCount());
        String[] items = (String[]) get(controller, "menuItems");
        assertEquals("Practice|Play|Help|High scores|Options|About|Exit", String.join("|", items));
        render();
    }

    @Test
    public void mainMenuScrollsWithKeysAndArrowsAndOpensTheMiddleRowByKeyOrTap() {
        openMenuItem(1);
        assertEquals("Play opens the name entry", 9, GameController.screenState);
        // From Play (item 1), the digit 8 moves to Help and 5 opens it; then 2 and UP step back
        // two items to Practice, and LEFT_SOFT opens it as screen 7.
        key(RIGHT_SOFT);
        key(Canvas.KEY_NUM8);
        key(Canvas.KEY_NUM5);
        assertEquals("8 moved to Help", 1, GameController.screenState);
        key(RIGHT_SOFT);
        keys(Canvas.KEY_NUM2, UP);
        key(LEFT_SOFT);
        assertEquals("2 and UP moved back to Practice", 7, GameController.screenState);
        key(RIGHT_SOFT);
        // y 265 is the bottom arrow, which moves the menu one item to Play; y 155 is the middle
        // row.
        tap(120, 265);
        tap(120, 155);
        assertEquals("the bottom arrow moved to Play, a tap on the middle row opened it", 9, GameController.screenState);
        key(RIGHT_SOFT);
        // y 55 is the top arrow, back to Practice; the top row at y 95 then shows Exit, because
        // the menu wraps from item 0 to item 6.
        tap(120, 55);
        tap(120, 95);
        assertEquals("the top arrow moved to Practice, the top row shows Exit", 6, GameController.screenState);
        key(RIGHT_SOFT);
        render();
    }

    @Test
    public void helpScrollsBothWaysWithKeysAndDragsAndReturns() {
        openMenuItem(2);
        assertEquals(1, GameController.screenState);
        DialogBox help = panel();
        // Only text taller than its panel can scroll; otherwise scrollTo clamps every offset to 0
        // and the checks below would show no movement.
        assertTrue("the help is longer than its panel", ((Vector) get(help, "lines")).size() * FontRenderer.getFontHeight(9) > help.height);
        canvas.keyPressed(DOWN);
        pause(400);
        canvas.keyReleased(DOWN);
        int scrolled = getInt(help, "offset");
        assertTrue("DOWN moves the text up", scrolled > 0);
        // UP is held twice as long as DOWN was, so the scroll reaches the clamp at 0 instead of
        // stopping partway back.
        canvas.keyPressed(UP);
        pause(800);
        canvas.keyReleased(UP);
        assertEquals("UP moves it back to its start", 0, getInt(help, "offset"));
        // A drag from y 220 to 120, made in five pointerDragged steps.
        drag(120, 220, 120);
        scrolled = getInt(help, "offset");
        assertTrue("a drag upwards moves it up", scrolled > 0);
        drag(120, 120, 220);
        assertTrue("a drag downwards moves it back", getInt(help, "offset") < scrolled);
        render();
        // The exit button sits in the bottom-right corner.
        tap(220, 305);
        assertEquals("the exit button returns", 0, GameController.screenState);
    }

    @Test
    public void highScoresShowTheFiveBestKeptInTheRecordStore() throws Exception {
        openMenuItem(3);
        assertEquals(2, GameController.screenState);
        pause(200);
        HighScoreTable shown = controller.scores;
        // Opening the record store and loading a fresh table compares what is on the screen with
        // what has been written, the same data that a new run would read.
        RecordStore store = RecordStore.openRecordStore("PlayersRecordStore", false);
        assertEquals(5, store.getNumRecords());
        HighScoreTable nextRun = new HighScoreTable();
        nextRun.loadRecords();
        for (int i = 0; i < 5; i++) {
            assertEquals(shown.getName(i), nextRun.getName(i));
            assertEquals(shown.getScore(i), nextRun.getScore(i));
        }
        render();
        key(RIGHT_SOFT);
    }

    @Test
    public void optionsTurnSoundAndVibrationAndResetTheHighScores() {
        openMenuItem(4);
        assertEquals(3, GameController.screenState);
        // The array is read by reference, so its entries show each later change of label.
        String[] labels = (String[]) get(controller, "optionLabels");
        // The middle row starts on vibration; UP then brings sound there.
        key(FIRE);
        assertFalse(GameCanvas.vibrateOn);
        assertEquals("Vibration off", labels[1]);
        keys(UP, FIRE);
        assertFalse(GameCanvas.soundOn);
        assertEquals("Sound off", labels[0]);
        tap(120, 95);
        assertTrue(GameCanvas.soundOn);
        assertEquals("Sound on", labels[0]);
        tap(120, 155);
        assertTrue(GameCanvas.vibrateOn);
        assertEquals("Vibration on", labels[1]);
        render();

        // Adds a top score, so the reset below has something to remove.
        controller.scores.insertScore(6, "TOP", 9000);
        tap(120, 215);
        assertEquals("the reset asks first", 8, GameController.screenState);
        render();
        // Confirming the reset shows the high scores, whose first entry is back to Alex with 8000
        // and no longer the inserted 9000.
        key(FIRE);
        assertEquals(2, GameController.screenState);
        assertEquals("Alex", controller.scores.getName(0));
        assertEquals("8000", controller.scores.getScore(0));
        key(RIGHT_SOFT);
    }

    @Test
    public void aboutShowsTheTitleAndTheSuiteVersion() throws Exception {
        // The expected version comes from the built manifest, so the check follows whatever
        // version is built.
        String version = new Manifest(new FileInputStream("target/classes/META-INF/MANIFEST.MF")).getMainAttributes().getValue("MIDlet-Version");
        openMenuItem(5);
        assertEquals(4, GameController.screenState);
        Vector lines = (Vector) get(panel(), "lines");
        // The title line is trimmed, because wrapping may leave spaces around it.
        assertEquals("Brain Games", ((String) lines.elementAt(0)).trim());
        assertEquals("v" + version, lines.elementAt(1));
        render();
        key(RIGHT_SOFT);
    }
}
