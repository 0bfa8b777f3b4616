/*
 * Runs every screen outside actual play from one static screenState: the scrolling main menu,
 * help, high scores, options, about, exit and quit confirmations, name entry, the pause menu, the
 * end-of-round score tally and a closing dialog. The canvas drives it through updateLogic for
 * keys, updateTimed with elapsed milliseconds for blinking, scrolling and sprite frames, and
 * renderScreen for drawing. The three pointer handlers give touch the same choices through hit
 * rectangles around the drawn buttons. Almost every transition sets screenState and subState
 * together, subState naming the screen just left. loadResources fills the images, labels and slot
 * sizes the screens draw with, so it must run before the first paint and again after releaseImages
 * clears them for play.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Manages menu screens, dialogs, score display, and all UI navigation.
 * Handles both touch and keyboard input for multiple screen states.
 */
public final class GameController implements CommandListener {
    /**
     * Owning canvas; the resume, sound and name-entry paths read and write its player, gameState
     * and screens fields.
     */
    private GameCanvas canvas;
    /**
     * Selects the branch taken by updateLogic, renderScreen, updateTimed and the pointer handlers;
     * values 0 to 14 are handled, and the constructor starts it at 0, the main menu.
     */
    public static int screenState;
    /**
     * Set together with screenState to the number of the screen being left, or 0 when leaving the
     * main menu; the score table compares it with 12 to choose its exit button and key, and the
     * constructor starts it at -1.
     */
    private static int subState;
    /**
     * Dialog shown by screens 1, 4, 5, 8, 11, 13 and 14; each branch that enters one of those
     * screens builds a new one first.
     */
    private DialogBox panel;
    private String titleText;
    private Localizer texts;
    /**
     * Seven main-menu labels, indexed by the same numbers the activation switches use; filled by
     * loadResources, and the entries are nulled by releaseImages.
     */
    private String[] menuItems = null;
    /**
     * Options-screen labels: sound at 0, vibrate at 1 and a third entry that opens screen 8; the
     * first two carry an on or off suffix rebuilt on every toggle.
     */
    private String[] optionLabels = null;
    /**
     * Pause-menu labels in a different order from optionLabels: entry 0 resumes, 1 is vibrate, 2
     * is sound and 3 leaves for the main menu, matching the pause-menu switch cases.
     */
    private String[] subMenuLabels = null;
    private Image topArrowImage;
    private Image topArrowPressedImage;
    private Image bottomArrowImage;
    private Image bottomArrowPressedImage;
    private Image backImage;
    private Image exitImage;
    private Image boxImage;
    private Image letterImage;
    /**
     * Number of rows visible at once on the scrolling menus; the label loops and the row step both
     * use it.
     */
    private int visibleRows = 3;
    /**
     * Vertical gap in pixels between button slots.
     */
    private int rowSpacing = 10;
    /**
     * Y of the top button slot; the arrows are placed relative to it, the top one just above it
     * and the bottom one at 320 - menuTopY + 5, which is 255 with the default.
     */
    private int menuTopY = 70;
    /**
     * Slot sizes come from the button images in loadResources; until then they are zero, so the
     * touch hit tests and label layout depend on loadResources having run.
     */
    private int itemSlotHeight;
    private int itemSlotGap;
    private int itemWidthNormal;
    private int itemWidthSelected;
    /**
     * First of the three visible main-menu labels; the label loop draws selectedIndex,
     * selectedIndex + 1 and selectedIndex + 2, wrapping 7 and 8 back to 0 and 1.
     */
    private int selectedIndex = 0;
    private int drawIndex;
    /**
     * Index of the middle visible label, the one the select keys activate; it is kept equal to
     * selectedIndex + 1 with 7 wrapped to 0, so selectedIndex 6 pairs with nextIndex 0.
     */
    private int nextIndex = selectedIndex + 1;
    private String titleLabel;
    private String versionNumber;
    private String aboutText;
    /**
     * Touch highlight flags for the arrow images; on the keyboard menus bottomArrowHeld is also
     * set on the first update an arrow key is held and cleared once none is.
     */
    private boolean topArrowHeld = false;
    private boolean bottomArrowHeld = false;
    private AnimatedSprite scoreSprite;
    private String valueText;
    /**
     * Fixed-point speed factor copied from Tuning.value when resources load; updateTimed
     * multiplies elapsed milliseconds by it to get score-bar pixels.
     */
    private int configValue;
    /**
     * Fixed-point accumulator holding the fraction of a pixel not yet applied to scrollY between
     * timed updates.
     */
    private int scrollPhase;
    /**
     * Y of the score bar on the tally screen; it starts above the screen and grows until it
     * reaches 10, after which the tally's select keys are accepted.
     */
    private int scrollY = -320;
    MenuScreen stage;
    /**
     * Name shown in the greeting and stored with a new high score; static, so it is shared by
     * every instance, and null after a cancelled name entry.
     */
    private static String playerName;
    HighScoreTable scores;
    /**
     * Sum of the four round counters, computed by prepareScoreScreen and compared with the fifth
     * stored score when the tally closes.
     */
    private int totalScore;
    /**
     * False whenever the score table must be rebuilt; updateTimed then inserts any pending score
     * and reloads records once, and sets it true.
     */
    private boolean scoreListReady;
    /**
     * Flips at most once per 250 ms update on screens 0, 3 and 10, so a pressed button alternates
     * between its two selected images.
     */
    private boolean blinkOn;
    private AnimatedSprite animSprite;
    private Image tempImage;
    /**
     * True while the closing-dialog sprite on screen 14 still has frames to play; it turns false
     * after the last frame and is set again when screen 14 is left.
     */
    private boolean animating = true;
    /**
     * Coordinates of the last pointer press; drag distance and direction are measured from the
     * press point, not from the previous drag event.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Index activated by a release on the top or bottom main-menu slot: the label shown before or
     * after nextIndex, wrapping between 0 and 6.
     */
    private int prevIndex;
    private int upcomingIndex;
    /**
     * Options-row indices used by touch releases on screen 3: focusPrev is the sound row,
     * focusIndex the vibrate row and focusNext the last row, set to 0, 1 and 2 when options are
     * entered by touch.
     */
    private int focusPrev;
    private int focusNext = 2;
    /**
     * Pause-menu counterparts of the main-menu indices: subTop is the first visible label,
     * subSelected the middle one the keys activate, and prevSub and nextSub the labels activated
     * by the top and bottom slots.
     */
    int prevSub;
    int nextSub;
    int subSelected;
    int subTop;
    /**
     * Set when a press lands inside the top, middle or bottom button slot and cleared on drag or
     * release; a release only activates a slot whose flag is still set, so press and release must
     * both fall on it.
     */
    public boolean item0Down = false;
    public boolean item1Down = false;
    public boolean item2Down = false;
    private boolean press0 = false;
    private boolean press1 = false;
    private boolean press2 = false;
    private int menuOffset = 0;
    private int focusIndex = 1;
    /**
     * Set true by each pause-menu resume path; nothing in this class clears it.
     */
    public boolean resumeRequested;
    private String separator = " ";
    /**
     * Milliseconds left over below one blink or frame period, carried into the next timed update
     * so partial periods are not lost.
     */
    private long tickMillis = 0L;
    private StringBuffer nameBuffer;
    private int cursorPos;
    /**
     * Characters a name slot cycles through: index 0 is the underscore marking an empty slot,
     * followed by the 26 capitals, 27 characters in all.
     */
    private StringBuffer charset = new StringBuffer("_ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    /**
     * Current charset index for each of the six name slots.
     */
    private int[] charIndex = new int[6];
    /**
     * Six underscores, the empty name; its length matches the six-slot limit used throughout name
     * entry.
     */
    private static String blankName = "______";
    private DialogBox nameBox;
    private static String greetingText;
    /**
     * Greeting dialog built when a name is submitted; static and package-visible, so it is
     * reachable without a reference to this controller.
     */
    static DialogBox greetingBox;
    /**
     * System text box used for name entry on touch, with its two commands; commandAction tells the
     * commands apart by their label text.
     */
    private TextBox nameField;
    private Command exitCommand;
    private Command submitCommand;

    /**
     * Creates a new GameController and loads the high score table.
     *
     * @param canvas the game canvas.
     */
    public GameController(GameCanvas canvas) {
        this.canvas = canvas;
        subState = -1;
        screenState = 0;
        // scores has no initializer, so on a new controller this always creates the table; loading
        // records here makes them available before any game is played.
        if (scores == null) {
            scores = new HighScoreTable();
        }
        scores.loadRecords();
        texts = Localizer.getInstance();
    }

    /**
     * Loads the menu images and builds the menu and option labels.
     */
    public final void loadResources() {
        topArrowImage = Assets.getImage(Assets.TOP_ARROW);
        topArrowPressedImage = Assets.getImage(Assets.TOP_ARROW_PRESSED);
        bottomArrowImage = Assets.getImage(Assets.BOTTOM_ARROW);
        bottomArrowPressedImage = Assets.getImage(Assets.BOTTOM_ARROW_PRESSED);
        letterImage = Assets.getImage(Assets.LETTERS);
        boxImage = Assets.getImage(Assets.BOX);
        backImage = Assets.getImage(Assets.BACK);
        exitImage = Assets.getImage(Assets.EXIT);
        // A slot is five pixels taller than the normal button and the gap five pixels shorter than
        // the selected button; for example a 40-pixel normal button gives a 45-pixel slot.
        itemSlotHeight = Assets.getImage(Assets.BUTTON_NORMAL).getHeight() + 5;
        itemSlotGap = Assets.getImage(Assets.BUTTON_SELECTED).getHeight() - 5;
        itemWidthNormal = Assets.getImage(Assets.BUTTON_NORMAL).getWidth();
        itemWidthSelected = Assets.getImage(Assets.BUTTON_SELECTED).getWidth();
        // Entry 6 is assigned first, but each index holds a fixed label, and the activation
        // switches use the same 0 to 6 numbering.
        menuItems = new String[7];
        menuItems[6] = texts.getString(2);
        menuItems[0] = texts.getString(20);
        menuItems[1] = texts.getString(14);
        menuItems[2] = texts.getString(15);
        menuItems[3] = texts.getString(16);
        menuItems[4] = texts.getString(17);
        menuItems[5] = texts.getString(18);
        optionLabels = new String[3];
        // Each toggle label is the setting name, the separator and suffix string 23 when the
        // setting is on or 24 when it is off; the toggle handlers rebuild labels the same way.
        if (GameCanvas.soundOn) {
            optionLabels[0] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(23)).toString();
        } else {
            optionLabels[0] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(24)).toString();
        }
        if (GameCanvas.vibrateOn) {
            optionLabels[1] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(23)).toString();
        } else {
            optionLabels[1] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(24)).toString();
        }
        optionLabels[2] = texts.getString(28);
        titleText = texts.getString(7);
        // Rebuilt here along with the main-menu labels, so the pause menu shows the sound and
        // vibrate states as they stand when resources load.
        subMenuLabels = new String[4];
        subMenuLabels[0] = texts.getString(38);
        if (GameCanvas.soundOn) {
            subMenuLabels[2] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(23)).toString();
        } else {
            subMenuLabels[2] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(24)).toString();
        }
        if (GameCanvas.vibrateOn) {
            subMenuLabels[1] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(23)).toString();
        } else {
            subMenuLabels[1] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(24)).toString();
        }
        subMenuLabels[3] = texts.getString(9);
        // Read once here, so the tally scroll speed follows Tuning.value as of the last resource
        // load.
        configValue = Tuning.value;
        stage = new MenuScreen(canvas);
        // The sheet holds nine frames side by side, so one frame is a ninth of its width; screen
        // 14 plays frames 0 to 8 once. Clearing tempImage leaves the sprite as the only holder of
        // the image.
        tempImage = Assets.getImage(Assets.ANIM_SHEET);
        animSprite = new AnimatedSprite(tempImage, tempImage.getWidth() / 9, tempImage.getHeight());
        tempImage = null;
        // Starts the bar one background height above the screen; prepareScoreScreen sets it to
        // -320 at the start of each tally.
        scrollY = -Assets.getImageHeight(Assets.BACKGROUND_SCORE);
    }

    /**
     * Draws the three visible pause-menu labels starting at subTop; with four labels, rows 4 and 5
     * wrap to 0 and 1, so subTop 3 shows labels 3, 0 and 1.
     */
    private void drawMenuItems(Graphics graphics) {
        // Centres text of font 9's height vertically in the first slot; a 45-pixel slot with a
        // 15-pixel font starts at 70 + 15 = 85.
        int rowY = menuTopY + (itemSlotHeight - FontRenderer.getFontHeight(9)) / 2;
        for (int row = subTop; row < subTop + visibleRows; row++) {
            drawIndex = row;
            if (row == 4) {
                drawIndex = 0;
            }
            if (row == 5) {
                drawIndex = 1;
            }
            FontRenderer.drawText(graphics,
                    subMenuLabels[drawIndex], 120 - FontRenderer.measureText(subMenuLabels[drawIndex], (byte) 6) / 2, rowY, 6);
            // With three visible rows the step reduces to itemSlotGap + rowSpacing, one slot gap
            // plus the 10-pixel spacing per label.
            rowY += itemSlotGap + rowSpacing - visibleRows + 3;
        }
    }

    /**
     * Updates game logic based on current screen state and input.
     * Handles menu navigation, option toggling, and screen transitions.
     */
    public final void updateLogic() {
        // Handles one update of keyboard input for the current screen; most branches clear all
        // keys afterwards so a single press is not seen again by the screen it opened.
        switch (screenState) {
            case 0:
                // On the main menu any of the codes 131072, 16 or 1024 activates the middle label,
                // nextIndex.
                if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                    switch (nextIndex) {
                        case 0:
                            // Screen 7 hands input and drawing over to the MenuScreen stage.
                            screenState = 7;
                            break;
                        case 1:
                            subState = 0;
                            screenState = 9;
                            // initNameEntry must run before screen 9 is drawn, since renderScreen
                            // reads nameBox and nameBuffer.
                            initNameEntry();
                            break;
                        case 2:
                            subState = 0;
                            screenState = 1;
                            // The help dialog is 200 by 208 and centred: x = (240 - width) / 2 and
                            // y = (320 - height) / 2.
                            panel = new DialogBox(texts.getString(10), (byte) 9, 0, 0, 200, 208);
                            panel.setPosition((240 - panel.width) / 2, (320 - panel.height) / 2);
                            break;
                        case 3:
                            subState = 0;
                            screenState = 2;
                            scoreListReady = false;
                            break;
                        case 4:
                            // Entering options by key resets its window so sound sits at index 0
                            // and the middle row is 1.
                            selectedIndex = 0;
                            nextIndex = selectedIndex + 1;
                            subState = 0;
                            screenState = 3;
                            break;
                        case 5:
                            subState = 0;
                            screenState = 4;
                            titleLabel = texts.getString(26);
                            versionNumber = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                            aboutText = new StringBuffer().append(titleLabel).append(" |").append("v").append(versionNumber).append(texts.getString(27)).toString();
                            panel = new DialogBox(aboutText, (byte) 9, 0, 0, 200, 230);
                            // Shift binds looser than subtraction, so y = 2 * (320 - height) / 3;
                            // for a 230-pixel panel that is 2 * 90 / 3 = 60.
                            panel.setPosition((240 - panel.width) / 2, (320 - panel.height << 1) / 3);
                            panel.style = 9;
                            break;
                        case 6:
                            subState = 0;
                            screenState = 6;
                            break;
                        case 7:
                            subState = 0;
                            screenState = 5;
                            panel = new DialogBox(texts.getString(25), (byte) 9, 0, 0, 200, 208);
                            panel.setPosition((240 - panel.width) / 2, (320 - panel.height) / 2);
                            panel.style = 0;
                            break;
                        default:
                            break;
                    }
                    // Clearing keys here stops the same select press from also acting on the first
                    // update of the new screen.
                    GameCanvas.clearKeys();
                } else if (GameCanvas.isHeld(1) || GameCanvas.isHeld(128)) {
                    // the arrow flag also keeps a held key from scrolling more than once
                    if (!bottomArrowHeld) {
                        bottomArrowHeld = true;
                        // Moving up shifts the window back one label, wrapping 0 to 6, and
                        // nextIndex follows as selectedIndex + 1 with 7 wrapped to 0.
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        } else {
                            selectedIndex = 6;
                        }
                        if (selectedIndex < 6) {
                            nextIndex = selectedIndex + 1;
                        } else {
                            nextIndex = 0;
                        }
                    }
                } else if (GameCanvas.isHeld(2) || GameCanvas.isHeld(8192)) {
                    if (!bottomArrowHeld) {
                        bottomArrowHeld = true;
                        // Moving down shifts the window forward; nextIndex is tested before it is
                        // updated, which gives selectedIndex + 1 wrapped because the two are kept
                        // in step: selectedIndex 5 with nextIndex 6 becomes 6 with 0, and 6 with 0
                        // becomes 0 with 1.
                        if (selectedIndex < 6) {
                            selectedIndex++;
                        } else {
                            selectedIndex = 0;
                        }
                        if (nextIndex < 6) {
                            nextIndex = selectedIndex + 1;
                        } else {
                            nextIndex = 0;
                        }
                    }
                } else {
                    // No arrow key is held, so the next held arrow scrolls again.
                    bottomArrowHeld = false;
                }
                break;

            case 1:
                // Code 262144 leaves help for the main menu and releases the panel background
                // image so its memory can be reclaimed.
                if (GameCanvas.isPressed(262144)) {
                    subState = 1;
                    screenState = 0;
                    Assets.releaseImage(Assets.BACKGROUND_PANEL);
                    System.gc();
                    GameCanvas.clearKeys();
                    break;
                }
                // Held arrow keys set the panel's scroll flags; the panel's update runs from
                // updateTimed.
                if (GameCanvas.isHeld(2) || GameCanvas.isHeld(8192)) {
                    panel.upPressed = true;
                }
                if (GameCanvas.isHeld(1) || GameCanvas.isHeld(128)) {
                    panel.downPressed = true;
                }
                break;
            case 2:
                // The score table has two exits: opened from the main menu, code 262144 returns
                // with the scores label, index 3, in the middle row; opened from the tally
                // (subState 12), a select code returns with label 0 in the middle.
                if (subState != 12) {
                    if (GameCanvas.isPressed(262144)) {
                        nextIndex = 3;
                        selectedIndex = nextIndex - 1;
                        subState = 2;
                        screenState = 0;
                    }
                } else if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                    nextIndex = 0;
                    selectedIndex = 6;
                    subState = 2;
                    screenState = 0;
                }
                GameCanvas.clearKeys();
                break;
            case 3:
                // Code 262144 returns to the main menu with the options label, index 4, in the
                // middle row.
                if (GameCanvas.isPressed(262144)) {
                    subState = 3;
                    screenState = 0;
                    nextIndex = 4;
                    selectedIndex = nextIndex - 1;
                    System.gc();
                } else if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                    switch (nextIndex) {
                        case 0:
                            // Turning sound off stops the player when one exists; turning it on
                            // loads clip 1 and plays it.
                            if (GameCanvas.soundOn) {
                                GameCanvas.soundOn = false;
                                optionLabels[nextIndex] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(24)).toString();
                                if (canvas.player != null) {
                                    canvas.player.stop();
                                }
                            } else {
                                GameCanvas.soundOn = true;
                                optionLabels[nextIndex] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(23)).toString();
                                canvas.player.load((byte) 1);
                                canvas.player.play((byte) 1, 1);
                            }
                            break;
                        case 1:
                            // Turning vibration on also vibrates the device for 200 ms through the
                            // display.
                            if (GameCanvas.vibrateOn) {
                                GameCanvas.vibrateOn = false;
                                optionLabels[nextIndex] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(24)).toString();
                            } else {
                                GameCanvas.vibrateOn = true;
                                optionLabels[nextIndex] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(23)).toString();
                                GameMIDlet.display.vibrate(200);
                            }
                            break;
                        case 2:
                            // The third option opens a confirmation on screen 8 whose select path
                            // calls scores.initDefaults.
                            panel = new DialogBox(texts.getString(8), (byte) 10, 200);
                            panel.setPosition((240 - panel.width) / 2, (320 - panel.height) / 2);
                            subState = 3;
                            screenState = 8;
                            break;
                        default:
                            break;
                    }
                    GameCanvas.clearKeys();
                } else if (GameCanvas.isHeld(1) || GameCanvas.isHeld(128)) {
                    if (!bottomArrowHeld) {
                        bottomArrowHeld = true;
                        // Same wrap-around scrolling as the main menu over three options:
                        // selectedIndex 0 wraps to 2, and selectedIndex 2 pairs with nextIndex 0.
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        } else {
                            selectedIndex = 2;
                        }
                        if (selectedIndex < 2) {
                            nextIndex = selectedIndex + 1;
                        } else {
                            nextIndex = 0;
                        }
                    }
                } else if (GameCanvas.isHeld(2) || GameCanvas.isHeld(8192)) {
                    if (!bottomArrowHeld) {
                        bottomArrowHeld = true;
                        if (selectedIndex < 2) {
                            selectedIndex++;
                        } else {
                            selectedIndex = 0;
                        }
                        if (nextIndex < 2) {
                            nextIndex = selectedIndex + 1;
                        } else {
                            nextIndex = 0;
                        }
                    }
                } else {
                    bottomArrowHeld = false;
                }
                break;

            case 4:
                if (GameCanvas.isPressed(262144)) {
                    subState = 4;
                    screenState = 0;
                    // Closes the about panel before leaving; the next entry to screen 4 builds a
                    // new one.
                    panel.close();
                    System.gc();
                    GameCanvas.clearKeys();
                    break;
                }
                if (GameCanvas.isHeld(2) || GameCanvas.isHeld(8192)) {
                    panel.upPressed = true;
                }
                if (GameCanvas.isHeld(1) || GameCanvas.isHeld(128)) {
                    panel.downPressed = true;
                }
                break;
            case 5:
                if (GameCanvas.isPressed(262144)) {
                    subState = 5;
                    screenState = 0;
                    panel.close();
                    System.gc();
                    // Only code 262144 is cleared here, while the other dialog exits clear every
                    // key.
                    GameCanvas.clearKey(262144);
                    break;
                }
                if (GameCanvas.isHeld(2) || GameCanvas.isHeld(8192)) {
                    panel.upPressed = true;
                }
                if (GameCanvas.isHeld(1) || GameCanvas.isHeld(128)) {
                    panel.downPressed = true;
                }
                break;
            case 6:
                // Screen 6 asks whether to exit: code 262144 goes back, and a select code builds
                // the quit dialog for screen 13 from strings 41 and 26, the MIDlet-Version
                // property and string 42.
                if (GameCanvas.isPressed(262144)) {
                    subState = 6;
                    screenState = 0;
                } else if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                    // show about info
                    titleLabel = new StringBuffer().append(texts.getString(41)).append(" ").append(texts.getString(26)).toString();
                    versionNumber = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                    aboutText = new StringBuffer().append(titleLabel).append(" |").append("v").append(versionNumber).append(texts.getString(42)).toString();
                    panel = new DialogBox(aboutText, (byte) 10, 0, 0, 200, 240);
                    // Placed a third of the free height down: y = (320 - height) / 3, for example
                    // 26 for a 240-pixel dialog.
                    panel.setPosition((240 - panel.width) / 2, (320 - panel.height) / 3);
                    subState = 6;
                    screenState = 13;
                }
                GameCanvas.clearKeys();
                break;
            case 7:
                stage.navigate();
                break;
            case 8:
                // From the reset confirmation, code 262144 returns to options; a select code
                // restores the default table and opens the score table with scoreListReady false
                // so updateTimed reloads it.
                if (GameCanvas.isPressed(262144)) {
                    subState = 8;
                    screenState = 3;
                    panel.close();
                    System.gc();
                } else if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                    subState = 8;
                    screenState = 2;
                    scoreListReady = false;
                    scores.initDefaults();
                }
                GameCanvas.clearKeys();
                break;
            case 9:
                handleNameInput();
                break;
            case 10:
                // the right soft key does nothing on the pause menu
                if (!GameCanvas.isPressed(262144)) {
                    if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                        // Select acts on the middle pause label: 0 resumes by setting the canvas
                        // gameState to 4, 1 and 2 toggle vibration and sound, and 3 opens the
                        // leave-game confirmation on screen 11.
                        switch (subSelected) {
                            case 0:
                                try {
                                    canvas.gameState = 4;
                                    resumeRequested = true;
                                } catch (Exception ee) {
                                    System.out.println("Exception in resume: " + " " + ee);
                                }
                                break;
                            case 1:
                                if (GameCanvas.vibrateOn) {
                                    GameCanvas.vibrateOn = false;
                                    // Pause toggles write subMenuLabels only; the touch path for
                                    // leaving the pause menu rebuilds optionLabels from the flags.
                                    subMenuLabels[subSelected] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(24)).toString();
                                } else {
                                    GameCanvas.vibrateOn = true;
                                    subMenuLabels[subSelected] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(23)).toString();
                                    GameMIDlet.display.vibrate(200);
                                }
                                break;
                            case 2:
                                if (GameCanvas.soundOn) {
                                    GameCanvas.soundOn = false;
                                    subMenuLabels[subSelected] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(24)).toString();
                                    if (canvas.player != null) {
                                        canvas.player.stop();
                                    }
                                } else {
                                    GameCanvas.soundOn = true;
                                    subMenuLabels[subSelected] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(23)).toString();
                                    canvas.player.load((byte) 1);
                                    canvas.player.play((byte) 1, 1);
                                }
                                break;
                            case 3:
                                panel = new DialogBox(texts.getString(39), (byte) 10, 200);
                                panel.setPosition((240 - panel.width) / 2, (320 - panel.height) / 3);
                                subState = 10;
                                screenState = 11;
                                break;
                            default:
                                break;
                        }
                        GameCanvas.clearKeys();
                    } else if (GameCanvas.isHeld(1) || GameCanvas.isHeld(128)) {
                        if (!bottomArrowHeld) {
                            bottomArrowHeld = true;
                            // Pause-menu scrolling wraps subTop over 0 to 3 and keeps subSelected
                            // at subTop + 1 with 4 wrapped to 0.
                            if (subTop > 0) {
                                subTop--;
                            } else {
                                subTop = 3;
                            }
                            if (subTop < 3) {
                                subSelected = subTop + 1;
                            } else {
                                subSelected = 0;
                            }
                        }
                    } else if (GameCanvas.isHeld(2) || GameCanvas.isHeld(8192)) {
                        if (!bottomArrowHeld) {
                            bottomArrowHeld = true;
                            if (subTop < 3) {
                                subTop++;
                            } else {
                                subTop = 0;
                            }
                            if (subSelected < 3) {
                                subSelected = subTop + 1;
                            } else {
                                subSelected = 0;
                            }
                        }
                    } else {
                        bottomArrowHeld = false;
                    }
                }
                break;
            case 11:
                if (GameCanvas.isPressed(262144)) {
                    // Code 262144 cancels leaving and returns to the pause menu with labels 0 to 2
                    // in view; the touch handler recomputes prevSub and nextSub before using them.
                    subState = 11;
                    screenState = 10;
                    subTop = 0;
                    subSelected = subTop + 1;
                    prevSub = subTop - 1;
                    nextSub = subSelected + 1;
                } else if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                    // Confirming leaves the game: any pending MenuScreen action is cleared, the
                    // canvas's screens reference is dropped so those screens can be collected, and
                    // the main menu opens at its first item with label 1 in the middle.
                    scoreListReady = false;
                    subState = 11;
                    screenState = 0;
                    if (MenuScreen.actionPending) {
                        MenuScreen.actionPending = false;
                    }
                    canvas.screens = null;
                    System.gc();
                    selectedIndex = 0;
                    nextIndex = selectedIndex + 1;
                    prevIndex = nextIndex - 1;
                    upcomingIndex = nextIndex + 1;
                }
                GameCanvas.clearKeys();
                break;
            case 12:
                // The tally only accepts a select code once the bar has finished sliding and
                // scrollY has reached 10.
                if ((GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024))
                        && (scrollY >= 10)) {
                    // Reloads the labels and images that releaseImages cleared when play began,
                    // since the screens that follow draw with them.
                    loadResources();
                    subState = 12;
                    // A total above the fifth stored score, with no action pending, goes to the
                    // score table, where updateTimed inserts it; with an action pending the tally
                    // returns to the main menu; otherwise the closing dialog with string 54 opens
                    // on screen 14.
                    if (scores.getFifthScore() < totalScore && MenuScreen.actionPending == false) {
                        screenState = 2;
                    } else {
                        if (MenuScreen.actionPending) {
                            screenState = 0;
                            selectedIndex = 0;
                            nextIndex = selectedIndex + 1;
                            prevIndex = nextIndex - 1;
                            upcomingIndex = nextIndex + 1;
                            MenuScreen.actionPending = false;
                        } else {
                            screenState = 14;
                            panel = new DialogBox(texts.getString(54), (byte) 9, 0, 40, 230, 75);
                        }
                    }
                    cursorPos = 0;
                    scoreListReady = false;

                    // Drops the tally sprite and its four images once the tally is left;
                    // prepareScoreScreen builds the sprite again for the next round.
                    scoreSprite = null;
                    Assets.releaseImage(Assets.BACKGROUND_SCORE);
                    Assets.releaseImage(Assets.SCORE_BAR);
                    Assets.releaseImage(Assets.SCORE_OVERLAY);
                    Assets.releaseImage(Assets.SCORE_SPRITE);
                    System.gc();
                }
                GameCanvas.clearKeys();
                break;
            case 13:
                if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                    // The record store is closed before the MIDlet quits.
                    HighScoreTable.closeStore();
                    GameMIDlet.instance.quit();
                    System.gc();
                } else if (GameCanvas.isPressed(2) || GameCanvas.isPressed(8192)) {
                    // Arrow presses move the dialog's selection, codes 2 and 8192 to the next
                    // entry and 1 and 128 to the previous one.
                    panel.selectNext();
                } else if (GameCanvas.isPressed(1) || GameCanvas.isPressed(128)) {
                    panel.selectPrevious();
                }
                GameCanvas.clearKeys();
                break;
            case 14:
                // Leaving the closing dialog puts label 0 in the middle of the main menu and
                // re-arms the dialog's animation for the next visit.
                if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                    subState = 14;
                    screenState = 0;
                    nextIndex = 0;
                    selectedIndex = 6;
                    animating = true;
                    cursorPos = 0;
                }
                GameCanvas.clearKeys();
                break;
            default:
                break;
        }
    }

    /**
     * Renders the current screen based on screenState and subState.
     *
     * @param g the graphics context.
     */
    public final void renderScreen(Graphics g) {

        // Each frame starts by filling the 240 by 320 area with black, so screens whose images do
        // not cover it show no earlier pixels.
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);

        switch (screenState) {
            case 0: {
                g.drawImage(Assets.getImage(Assets.BACKGROUND_MENU), 0, 0, 0);
                // Draw menu arrows
                if (topArrowHeld) {
                    // The top arrow sits 5 pixels above the first slot; its pressed image replaces
                    // it while touched.
                    g.drawImage(topArrowPressedImage, (240 - topArrowImage.getWidth()) / 2, menuTopY - topArrowImage.getHeight() - 5, 0);
                } else {
                    g.drawImage(topArrowImage, (240 - topArrowImage.getWidth()) / 2, menuTopY - topArrowImage.getHeight() - 5, 0);
                }
                if (bottomArrowHeld) {
                    g.drawImage(bottomArrowPressedImage, (240 - bottomArrowImage.getWidth()) / 2, 320 - menuTopY + 5, 0);
                }

                if (bottomArrowHeld) {
                    g.drawImage(bottomArrowPressedImage, (240 - bottomArrowImage.getWidth()) / 2, 320 - menuTopY + 5, 0);
                } else {
                    g.drawImage(bottomArrowImage, (240 - bottomArrowImage.getWidth()) / 2, 320 - menuTopY + 5, 0);
                }

                // draw toggle menu buttons
                if (item0Down) {
                    if (blinkOn) {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED_ALT),
                                (240 - itemWidthSelected) / 2, menuTopY, 0);
                    } else {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED),
                                (240 - itemWidthSelected) / 2, menuTopY, 0);
                    }
                } else {
                    g.drawImage(Assets.getImage(Assets.BUTTON_NORMAL),
                            (240 - itemWidthNormal) / 2, menuTopY, 0);
                }
                if (item1Down) {
                    if (blinkOn) {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED_ALT),
                                (240 - itemWidthSelected) / 2, menuTopY + rowSpacing + itemSlotHeight, 0);
                    } else {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED),
                                (240 - itemWidthSelected) / 2, menuTopY + rowSpacing + itemSlotHeight, 0);
                    }
                } else {
                    g.drawImage(Assets.getImage(Assets.BUTTON_NORMAL),
                            (240 - itemWidthNormal) / 2, menuTopY + rowSpacing + itemSlotHeight, 0);
                }
                if (item2Down) {
                    if (blinkOn) {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED_ALT),
                                (240 - itemWidthSelected) / 2, menuTopY + (rowSpacing << 1) + itemSlotHeight + itemSlotGap, 0);
                    } else {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED),
                                (240 - itemWidthSelected) / 2, menuTopY + (rowSpacing << 1) + itemSlotHeight + itemSlotGap, 0);
                    }
                } else {
                    g.drawImage(Assets.getImage(Assets.BUTTON_NORMAL),
                            (240 - itemWidthNormal) / 2, menuTopY + (rowSpacing << 1) + itemSlotHeight + itemSlotGap, 0);
                }
                int rowY = menuTopY + (itemSlotHeight - FontRenderer.getFontHeight(9)) / 2;
                // Labels run from selectedIndex through the next two, rows 7 and 8 wrapping to 0
                // and 1; selectedIndex 6 draws labels 6, 0 and 1.
                for (int row = selectedIndex; row < selectedIndex + visibleRows; row++) {
                    drawIndex = row;
                    if (row == 7) {
                        drawIndex = 0;
                    }
                    if (row == 8) {
                        drawIndex = 1;
                    }
                    FontRenderer.drawText(g, menuItems[drawIndex],
                            120 - FontRenderer.measureText(menuItems[drawIndex], (byte) 6) / 2, rowY, 6);
                    rowY += itemSlotGap + rowSpacing - visibleRows + 3;
                }
                break;
            }

            case 1:
                g.drawImage(Assets.getImage(Assets.BACKGROUND_PANEL), 0, 0, 0);
                // The help title, string 15, is centred in font 1 at y 35, and the exit image sits
                // 2 pixels from the right edge at the bottom.
                FontRenderer.drawText(g, texts.getString(15), (240 - FontRenderer.measureText(texts.getString(15), (byte) 1)) / 2, 35, 1);
                g.drawImage(exitImage, 240 - (exitImage.getWidth() + 2), 320 - exitImage.getHeight(), 0);
                // Draw help text panel
                panel.paint(g);
                break;

            case 2:
                g.drawImage(Assets.getImage(Assets.BACKGROUND_PANEL), 0, 0, 0);
                FontRenderer.drawText(g, texts.getString(16),
                        (240 - FontRenderer.measureText(texts.getString(16), (byte) 1)) / 2, 45, 1);
                // Reached from the tally, the screen shows the back image at the bottom left,
                // otherwise the exit image at the bottom right, matching the two exits in
                // updateLogic.
                if (subState != 12) {
                    g.drawImage(exitImage,
                            240 - (exitImage.getWidth() + 2), 320 - exitImage.getHeight(),
                            0);
                } else {
                    g.drawImage(backImage, 2, 320 - backImage.getHeight(), 0);
                }
                // At most five records are drawn; row i sits at 40 + (i + 2) * 32, so rows fall at
                // 104, 136, 168, 200 and 232, each with a line from x 20 to 220 five pixels below
                // the text height.
                for (int i = 0; i < scores.getRecordCount() && i < 5; i++) {
                    FontRenderer.drawText(g, scores.getName(i), 24, 40 + (i + 2) * 320 / 10, 6);
                    FontRenderer.drawText(g, scores.getScore(i), 180, 40 + (i + 2) * 320 / 10, 6);
                    g.drawLine(20, 40 + (i + 2) * 320 / 10 + FontRenderer.getFontHeight(6) + 5, 220, 40 + (i + 2) * 320 / 10 + FontRenderer.getFontHeight(6) + 5);
                }
                break;
            case 3: {
                // Options always show the same three labels, so unlike the main menu the loop
                // starts at 0 and does not scroll.
                g.drawImage(Assets.getImage(Assets.BACKGROUND_MENU), 0, 0, 0);
                FontRenderer.drawText(g, texts.getString(17),
                        (240 - FontRenderer.measureText(texts.getString(17), (byte) 2)) / 2, 30, 2);

                if (item0Down) {
                    if (blinkOn) {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED_ALT),
                                (240 - itemWidthSelected) / 2, menuTopY, 0);
                    } else {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED),
                                (240 - itemWidthSelected) / 2, menuTopY, 0);
                    }
                } else {
                    g.drawImage(Assets.getImage(Assets.BUTTON_NORMAL),
                            (240 - itemWidthNormal) / 2, menuTopY, 0);
                }
                if (item1Down) {
                    if (blinkOn) {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED_ALT),
                                (240 - itemWidthSelected) / 2, menuTopY + rowSpacing + itemSlotHeight, 0);
                    } else {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED),
                                (240 - itemWidthSelected) / 2, menuTopY + rowSpacing + itemSlotHeight, 0);
                    }
                } else {
                    g.drawImage(Assets.getImage(Assets.BUTTON_NORMAL),
                            (240 - itemWidthNormal) / 2, menuTopY + rowSpacing + itemSlotHeight, 0);
                }
                if (item2Down) {
                    if (blinkOn) {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED_ALT),
                                (240 - itemWidthSelected) / 2, menuTopY + (rowSpacing << 1) + itemSlotHeight + itemSlotGap, 0);
                    } else {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED),
                                (240 - itemWidthSelected) / 2, menuTopY + (rowSpacing << 1) + itemSlotHeight + itemSlotGap, 0);
                    }
                } else {
                    g.drawImage(Assets.getImage(Assets.BUTTON_NORMAL),
                            (240 - itemWidthNormal) / 2, menuTopY + (rowSpacing << 1) + itemSlotHeight + itemSlotGap, 0);
                }
                int rowY1 = menuTopY + (itemSlotHeight - FontRenderer.getFontHeight(9)) / 2;
                for (int currentRow1 = 0; currentRow1 < visibleRows; currentRow1++) {
                    drawIndex = currentRow1;
                    if (drawIndex == 2) {
                        // the last option is drawn on two lines
                        FontRenderer.drawText(g, optionLabels[drawIndex],
                                120 - FontRenderer.measureText(optionLabels[drawIndex], (byte) 6) / 2, rowY1 - 7, 6);

                        // The second line is string 16, drawn 6 pixels below the row start while
                        // the first line moves 7 pixels up.
                        FontRenderer.drawText(g, texts.getString(16),
                                120 - FontRenderer.measureText(texts.getString(16), (byte) 6) / 2, rowY1 + 6, 6);
                    } else {
                        FontRenderer.drawText(g, optionLabels[drawIndex],
                                120 - FontRenderer.measureText(optionLabels[drawIndex], (byte) 6) / 2, rowY1, 6);
                    }
                    rowY1 += itemSlotGap + rowSpacing - visibleRows + 3;
                }
                g.drawImage(exitImage,
                        240 - (exitImage.getWidth() + 2), 320 - exitImage.getHeight(),
                        0);
                break;
            }
            case 4:
                g.drawImage(Assets.getImage(Assets.BACKGROUND_PANEL), 0, 0, 0);
                FontRenderer.drawText(g, texts.getString(18),
                        (240 - FontRenderer.measureText(texts.getString(18), (byte) 1)) / 2, 35, 1);
                panel.paint(g);
                g.drawImage(exitImage,
                        240 - (exitImage.getWidth() + 2), 320 - exitImage.getHeight(),
                        0);
                break;

            case 5:
                g.drawImage(Assets.getImage(Assets.BACKGROUND_PANEL), 0, 0, 0);
                FontRenderer.drawText(g, texts.getString(19),
                        (240 - FontRenderer.measureText(texts.getString(19), (byte) 1)) / 2, 35, 1);
                panel.paint(g);
                g.drawImage(exitImage,
                        240 - (exitImage.getWidth() + 2), 320 - exitImage.getHeight(),
                        0);
                break;
            case 6:
                // Exit confirmation: title in font 10 at y 106, with the return button at the
                // bottom right and the back image at the bottom left, the two targets the touch
                // handler tests.
                g.drawImage(Assets.getImage(Assets.BACKGROUND_PLAIN), 0, 0, 0);
                FontRenderer.drawText(g, titleText, (240 - FontRenderer.measureText(titleText, (byte) 10)) / 2, 106, 10);
                g.drawImage(Assets.getImage(Assets.RETURN_BUTTON),
                        240 - (Assets.getImage(Assets.RETURN_BUTTON).getWidth() + 2),
                        320 - Assets.getImage(Assets.RETURN_BUTTON).getHeight(), 0);
                g.drawImage(backImage, 2, 320 - backImage.getHeight(), 0);
                break;
            case 7:
                stage.paint(g);
                break;

            case 8:
                g.drawImage(Assets.getImage(Assets.BACKGROUND_PLAIN), 0, 0, 0);
                panel.paint(g);
                g.drawImage(Assets.getImage(Assets.RETURN_BUTTON),
                        240 - (Assets.getImage(Assets.RETURN_BUTTON).getWidth() + 2),
                        320 - Assets.getImage(Assets.RETURN_BUTTON).getHeight(), 0);
                g.drawImage(backImage, 2, 320 - backImage.getHeight(), 0);
                break;

            case 9: {
                g.drawImage(Assets.getImage(Assets.BACKGROUND_PANEL), 0, 0, 0);
                nameBox.paint(g);
                // The name strip is centred for six letter widths; white bars are painted at y 160
                // before the name is drawn over them in font 7.
                int nameX = (240 - letterImage.getWidth() * 6) / 2;
                g.setColor(0xFFFFFF);
                // A full six-character name also gets a bar as wide as its measured text; the bar
                // six letter widths minus 10 wide is drawn in every case.
                if (nameBuffer.toString().length() == 6) {
                    g.fillRect(nameX, 160, FontRenderer.measureText(nameBuffer.toString(), (byte) 7), FontRenderer.getFontHeight(7));
                }
                g.fillRect(nameX, 160, letterImage.getWidth() * 6 - 10, FontRenderer.getFontHeight(7));
                FontRenderer.drawText(g, nameBuffer.toString(), nameX, 160, 7);
                g.drawImage(backImage, 2, 320 - backImage.getHeight(), 0);
                g.drawImage(exitImage,
                        240 - (exitImage.getWidth() + 2), 320 - exitImage.getHeight(),
                        0);
                break;
            }
            case 10:
                // The pause menu reuses the main-menu arrows, slots and blink images, with string
                // 55 as its title and drawMenuItems for the labels.
                g.drawImage(Assets.getImage(Assets.BACKGROUND_MENU), 0, 0, 0);
                FontRenderer.drawText(g, texts.getString(55),
                        (240 - FontRenderer.measureText(texts.getString(55), (byte) 2)) / 2, 30, 2);
                if (topArrowHeld) {
                    g.drawImage(topArrowPressedImage,
                            (240 - topArrowImage.getWidth()) / 2, menuTopY - topArrowImage.getHeight() - 5,
                            0);
                } else {
                    g.drawImage(topArrowImage,
                            (240 - topArrowImage.getWidth()) / 2, menuTopY - topArrowImage.getHeight() - 5,
                            0);
                }
                if (bottomArrowHeld) {
                    g.drawImage(bottomArrowPressedImage,
                            (240 - bottomArrowImage.getWidth()) / 2, 320 - menuTopY + 5,
                            0);
                } else {
                    g.drawImage(bottomArrowImage,
                            (240 - bottomArrowImage.getWidth()) / 2, 320 - menuTopY + 5,
                            0);
                }

                if (item0Down) {
                    if (blinkOn) {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED_ALT),
                                (240 - itemWidthSelected) / 2, menuTopY, 0);
                    } else {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED),
                                (240 - itemWidthSelected) / 2, menuTopY, 0);
                    }
                } else {
                    g.drawImage(Assets.getImage(Assets.BUTTON_NORMAL),
                            (240 - itemWidthNormal) / 2, menuTopY, 0);
                }


                if (item1Down) {
                    if (blinkOn) {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED_ALT),
                                (240 - itemWidthSelected) / 2, menuTopY + rowSpacing + itemSlotHeight, 0);
                    } else {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED),
                                (240 - itemWidthSelected) / 2, menuTopY + rowSpacing + itemSlotHeight, 0);
                    }
                } else {
                    g.drawImage(Assets.getImage(Assets.BUTTON_NORMAL),
                            (240 - itemWidthNormal) / 2, menuTopY + rowSpacing + itemSlotHeight, 0);
                }

                if (item2Down) {
                    if (blinkOn) {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED_ALT),
                                (240 - itemWidthSelected) / 2, menuTopY + (rowSpacing << 1) + itemSlotHeight + itemSlotGap, 0);
                    } else {
                        g.drawImage(Assets.getImage(Assets.BUTTON_SELECTED),
                                (240 - itemWidthSelected) / 2, menuTopY + (rowSpacing << 1) + itemSlotHeight + itemSlotGap, 0);
                    }
                } else {
                    g.drawImage(Assets.getImage(Assets.BUTTON_NORMAL),
                            (240 - itemWidthNormal) / 2, menuTopY + (rowSpacing << 1) + itemSlotHeight + itemSlotGap, 0);
                }

                drawMenuItems(g);
                break;

            case 11:
                g.drawImage(Assets.getImage(Assets.BACKGROUND_PLAIN), 0, 0, 0);
                panel.paint(g);
                g.drawImage(Assets.getImage(Assets.RETURN_BUTTON),
                        240 - (Assets.getImage(Assets.RETURN_BUTTON).getWidth() + 2),
                        320 - Assets.getImage(Assets.RETURN_BUTTON).getHeight(), 0);
                g.drawImage(backImage, 2, 320 - backImage.getHeight(), 0);
                break;
            case 12: {
                // The bar and every counter are drawn at scrollY offsets, so they slide down
                // together; counter i sits 100 + i * 25 below the bar top.
                g.drawImage(Assets.getImage(Assets.BACKGROUND_SCORE), 0, 0, 0);
                g.drawImage(Assets.getImage(Assets.SCORE_BAR), 0, scrollY, 0);
                int counterIndex;
                for (counterIndex = 0; counterIndex < 4; counterIndex++) {
                    int counterValue = ScreenManager.getCounter(counterIndex);
                    // With an action pending, counters still at zero are drawn as an underscore
                    // instead of 0.
                    if (MenuScreen.actionPending == true && counterValue == 0) {
                        valueText = "_";
                    } else {
                        valueText = "" + counterValue;
                    }
                    FontRenderer.drawText(g, valueText, 160, 100 + scrollY + counterIndex * 25, 6);
                }
                // the total goes on the row below the counters
                valueText = "" + totalScore;
                // The loop leaves counterIndex at 4, so the total is drawn 200 pixels below the
                // bar top.
                FontRenderer.drawText(g, valueText, 160, 100 + scrollY + counterIndex * 25, 6);

                // The overlay is drawn after the bar and its text so it covers them, followed by
                // the back image and the sprite.
                g.drawImage(Assets.getImage(Assets.SCORE_OVERLAY), 0, 0, 0);
                g.drawImage(Assets.getImage(Assets.BACK),
                        2, 320 - Assets.getImage(Assets.BACK).getHeight(), 0);
                // The sprite is positioned from its frame size on every paint, keeping it flush
                // with the bottom-right corner.
                scoreSprite.setPosition(
                        240 - scoreSprite.getFrameWidth(),
                        320 - scoreSprite.getFrameHeight());
                scoreSprite.paint(g);
                break;
            }

            case 13:
                g.drawImage(Assets.getImage(Assets.BACKGROUND_PLAIN), 0, 0, 0);
                panel.paint(g);
                g.drawImage(backImage, 2, 320 - backImage.getHeight(), 0);
                break;
            case 14:
                g.drawImage(Assets.getImage(Assets.BACKGROUND_GAME), 0, 0, 0);
                panel.paint(g);
                // The closing dialog's sprite is drawn at 182, 252 over the game background.
                animSprite.setPosition(182, 252);
                animSprite.paint(g);
                g.drawImage(backImage, 2, 320 - backImage.getHeight(), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Updates UI elements that depend on elapsed time, such as blinking effects and score scrolling.
     *
     * @param timeSinceLast the time since last update in milliseconds.
     */
    public final void updateTimed(long timeSinceLast) {
        switch (screenState) {
            case 0:
                // Whole 250 ms periods since the last blink; the remainder carries in tickMillis.
                // With 200 carried and 120 elapsed, 320 / 250 gives 1 blink and 70 ms carries on.
                // Several periods in one call still toggle only once.
                long menuBlinks = (timeSinceLast + tickMillis) / 250;
                tickMillis += timeSinceLast - (menuBlinks * 250);
                if (menuBlinks > 0) {
                    if (blinkOn) {
                        blinkOn = false;
                    } else {
                        blinkOn = true;
                    }
                }
                // Any playing music is paused and released while the main menu is shown;
                // exceptions, including those from a missing player, are ignored.
                try {
                    if (canvas.player.isPlaying()) {
                        canvas.player.pause();
                        canvas.player.release();
                    }
                } catch (Exception ex) {
                }
                break;
            case 1:
                // The help panel scrolls according to the flags set by keys and drags.
                panel.update(timeSinceLast);
                break;

            case 2:
                if (!scoreListReady) {
                    // A score is inserted at most once per tally: ScreenManager must report
                    // loaded, the flag set by prepareScoreScreen must still be set and the total
                    // must be non-zero.
                    if (ScreenManager.loaded && HighScoreTable.newHighScore && totalScore != 0) {
                        scores.loadRecords();
                        // The new record's position is one past the current count while fewer than
                        // five are stored, otherwise 6; three stored records give 4.
                        int recordIndex = scores.getRecordCount() < 5 ? scores.getRecordCount() + 1 : 6;
                        scores.insertScore(recordIndex, playerName, totalScore);
                        HighScoreTable.newHighScore = false; // Reset flag after saving
                    }
                    // Reloads so the drawn list includes any record just inserted; scoreListReady
                    // limits this to once per visit.
                    scores.loadRecords();
                    scoreListReady = true;
                }
                break;

            case 3:
                long optionBlinks = (timeSinceLast + tickMillis) / 250;
                tickMillis += timeSinceLast - (optionBlinks * 250);
                if (optionBlinks > 0) {
                    if (blinkOn) {
                        blinkOn = false;
                    } else {
                        blinkOn = true;
                    }
                }
                break;

            case 4:
                panel.update(timeSinceLast);
                break;
            case 5:
                panel.update(timeSinceLast);
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            case 10:
                long pauseBlinks = (timeSinceLast + tickMillis) / 250;
                tickMillis += timeSinceLast - (pauseBlinks * 250);
                if (pauseBlinks > 0) {
                    if (blinkOn) {
                        blinkOn = false;
                    } else {
                        blinkOn = true;
                    }
                }
                break;
            case 12:
                // Fixed-point accumulation: configValue times the elapsed milliseconds is added,
                // and its integer part becomes this update's step. If the product adds 2.5 pixels,
                // the bar moves 2 and 0.5 carries to the next call.
                scrollPhase += FixedMath.multiply(configValue, FixedMath.toFixed((int) timeSinceLast));
                int step = FixedMath.toInt(scrollPhase);
                // The bar stops once scrollY reaches 10; the last step may carry it past 10.
                if (scrollY < 10) {
                    scrollY += step;
                    // Once the bar's bottom edge reaches y 160, that is scrollY of at least 160
                    // minus the bar height, the tally sprite switches to its second frame.
                    if (scrollY >= -Assets.getImageHeight(Assets.SCORE_BAR) + 160) {
                        scoreSprite.currentFrame = 1;
                    }
                }
                // Subtracting the whole pixels just applied leaves only the fraction in
                // scrollPhase.
                scrollPhase = FixedMath.subtract(scrollPhase, FixedMath.toFixed(step));
                break;
            case 14:
                if (animating) {
                    // One sprite frame every 300 ms; on reaching frame 8, the last of the nine,
                    // the sprite goes back to frame 0 and the animation stops until screen 14 is
                    // left.
                    long frames = (timeSinceLast + tickMillis) / 300;
                    tickMillis += timeSinceLast - (frames * 300);
                    if (frames > 0) {
                        animSprite.nextFrame();
                        if (animSprite.currentFrame == 8) {
                            animSprite.currentFrame = 0;
                            animating = false;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    //-------- High Score--------------

    private void initNameEntry() {
        // Builds the name prompt across the full 240-pixel width at y 106 and starts a six-slot
        // buffer of underscores.
        nameBox = new DialogBox(texts.getString(29), (byte) 7, 240);
        nameBox.setPosition(0, 106);
        nameBuffer = new StringBuffer(6);
        nameBuffer.append(blankName);
    }

    private void handleNameInput() {
        // Called on each update of screen 9. While code 129 is held, the slot under the cursor
        // steps backwards through charset: an empty slot jumps to Z, index 26, and stepping back
        // from A reaches the underscore at 0.
        if (GameCanvas.isHeld(129)) {
            if (nameBuffer.charAt(cursorPos) == '_') {
                charIndex[cursorPos] = charset.length() - 1;
                nameBuffer.setCharAt(cursorPos, charset.charAt(charIndex[cursorPos]));
            } else {
                charIndex[cursorPos]--;
                if (charIndex[cursorPos] < 0) {
                    charIndex[cursorPos] = charset.length() - 1;
                }
                nameBuffer.setCharAt(cursorPos, charset.charAt(charIndex[cursorPos]));
            }
        } else if (GameCanvas.isHeld(8194)) {
            if (nameBuffer.charAt(cursorPos) == '_') {
                charIndex[cursorPos] = 1;
                nameBuffer.setCharAt(cursorPos, charset.charAt(charIndex[cursorPos]));
            } else {
                charIndex[cursorPos]++;
                if (charIndex[cursorPos] >= charset.length()) {
                    charIndex[cursorPos] = 0;
                }
                nameBuffer.setCharAt(cursorPos, charset.charAt(charIndex[cursorPos]));
            }
        } else if (GameCanvas.isPressed(520)) {
            // Moving the cursor left stops at slot 0.
            cursorPos--;
            if (cursorPos < 0) {
                cursorPos = 0;
            }
        } else if (GameCanvas.isPressed(2052)) {
            // The cursor only moves right from a filled slot and stops at slot 5, so empty slots
            // cannot be skipped over with this key.
            if (nameBuffer.charAt(cursorPos) != '_') {
                cursorPos++;
                if (cursorPos >= 6) {
                    cursorPos = 5;
                }
            }
        } else if (GameCanvas.isPressed(32768)) {
            // Clears the current slot and moves left like a backspace; the buffer stays six
            // characters long.
            nameBuffer.setCharAt(cursorPos, '_');
            nameBuffer.setLength(6);
            cursorPos--;
            if (cursorPos < 0) {
                cursorPos = 0;
            }
        } else if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
            // Confirming turns every underscore into a space and trims: "AB__C_" becomes "AB  C"
            // with the inner spaces kept, and an all-empty name becomes "BUDDY".
            if (nameBuffer != null) {
                playerName = nameBuffer.toString();
                if (playerName.indexOf('_') >= 0) {
                    for (int i = 0; i < 6; i++) {
                        // Each underscore is replaced in place by deleting and inserting, so the
                        // buffer keeps six characters and the loop index stays valid.
                        if (nameBuffer.charAt(i) == '_') {
                            nameBuffer.deleteCharAt(i);
                            nameBuffer.insert(i, ' ');
                        }
                    }
                }
                playerName = nameBuffer.toString().trim();
            }
            if (playerName.length() == 0) {
                playerName = "BUDDY";
            }
            greetingText = "Hi" + "|~" + playerName + "|" + " " + texts.getString(30);
            // The greeting dialog joins "Hi", the name and string 30, using boxImage and
            // letterImage, which must be taken before releaseImages clears them.
            greetingBox = new DialogBox(greetingText, (byte) 11, 10, 30, 220, 75);
            greetingBox.setImages(boxImage, letterImage);
            greetingBox.style = 0;
            // Hands control back to play: the canvas gameState becomes 4 and canvas.screens
            // switches to 1 with state 5, after which the menu images and labels are released.
            canvas.gameState = 4;
            canvas.screens.switchTo(1);
            subState = 9;
            canvas.screens.state = 5;
            releaseImages();
            System.gc();

        } else if (GameCanvas.isPressed(262144)) {
            // Code 262144 cancels: back to the main menu with the name and buffer cleared;
            // initNameEntry builds a new buffer on the next visit.
            subState = 9;
            screenState = 0;
            cursorPos = 0;
            playerName = null;
            nameBuffer = null;
        }

        GameCanvas.clearKeys();
    }
    //-----------------------------------Touch--------------

    /**
     * Called when a pointer drag event occurs. Used to track touch movement for highlighting UI elements.
     *
     * @param x the x coordinate of the drag.
     * @param y the y coordinate of the drag.
     */
    protected final void handlePointerDragged(int x, int y) {
        // Cancels button presses when the finger moves and turns drags into panel scrolling, all
        // measured against the press point.
        switch (screenState) {
            case 0:
                // A move of more than 10 pixels across and more than 5 up or down from the press
                // point un-presses the slot now under the finger.
                if ((lastTouchX - x > 10 || lastTouchX - x < -10) && (lastTouchY - y > 5 || lastTouchY - y < -5)) {
                    if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY && y < menuTopY + itemSlotHeight) {
                        item0Down = false;
                    } else if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + rowSpacing + itemSlotHeight && y < menuTopY + rowSpacing + itemSlotHeight + itemSlotGap) {
                        item1Down = false;
                    } else if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + 2 * rowSpacing + 2 * itemSlotHeight && y < menuTopY + 2 * rowSpacing + 2 * itemSlotHeight + itemSlotGap) {
                        item2Down = false;
                    }
                }
                break;

            case 1:
                // On help, a drag inside y 110 to 230 scrolls down when below the press point and
                // up when above it; an equal y changes nothing.
                if ((x > 0 && x < 240) && (y > 110 && y < 230)) {
                    if (y > lastTouchY) {
                        panel.downPressed = true;
                        panel.upPressed = false;
                    } else if (y < lastTouchY) {
                        panel.upPressed = true;
                        panel.downPressed = false;
                    }
                }
                break;
            case 3:
                if ((lastTouchX - x > 10 || lastTouchX - x < -10) && (lastTouchY - y > 5 || lastTouchY - y < -5)) {
                    if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY && y < menuTopY + itemSlotHeight) {
                        item0Down = false;
                    } else if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + rowSpacing + itemSlotHeight && y < menuTopY + rowSpacing + itemSlotHeight + itemSlotGap) {
                        item1Down = false;
                    } else if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + 2 * rowSpacing + 2 * itemSlotHeight && y < menuTopY + 2 * rowSpacing + 2 * itemSlotHeight + itemSlotGap) {
                        item2Down = false;
                    }
                }
                break;

            case 5:
                // On screen 5 both flags are set from the comparison with the press point: below
                // sets down only, above sets up only, and an equal y sets both.
                if ((x > 0 && x < 240) && (y > 90 && y < 230)) {
                    if (y > lastTouchY) {
                        panel.upPressed = false;
                    } else {
                        panel.upPressed = true;
                    }
                    if (y < lastTouchY) {
                        panel.downPressed = false;
                    } else {
                        panel.downPressed = true;
                    }
                }
                break;
            case 7:
                stage.markTouch(x, y);
                break;
            case 10:
                if ((lastTouchX - x > 10 || lastTouchX - x < -10) && (lastTouchY - y > 5 || lastTouchY - y < -5)) {
                    if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY && y < menuTopY + itemSlotHeight) {
                        item0Down = false;
                    } else if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + rowSpacing + itemSlotHeight && y < menuTopY + rowSpacing + itemSlotHeight + itemSlotGap) {
                        item1Down = false;
                    } else if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + 2 * rowSpacing + 2 * itemSlotHeight && y < menuTopY + 2 * rowSpacing + 2 * itemSlotHeight + itemSlotGap) {
                        item2Down = false;
                    }
                }
                break;
            default:
                break;
        }
        // Any move of more than 2 pixels on both axes clears all three slot presses, so the
        // following release activates nothing; from a press at 120, 90 a drag to 124, 94 is
        // enough.
        if ((lastTouchX - x > 2 || lastTouchX - x < -2) && (lastTouchY - y > 2 || lastTouchY - y < -2)) {
            item0Down = false;
            item1Down = false;
            item2Down = false;
        }
    }

    /**
     * Called when a pointer press event occurs. Used to track touch to highlight UI elements.
     *
     * @param x the x coordinate of the press.
     * @param y the y coordinate of the press.
     */
    protected final void handlePointerPressed(int x, int y) {

        // The press point is stored before anything else, since drags and releases compare against
        // it.
        lastTouchX = x;
        lastTouchY = y;

        if (screenState == 0 || screenState == 10) {
            // On the main and pause menus a press over an arrow image lights that arrow; the
            // release handler does the scrolling.
            if (x > (240 - topArrowImage.getWidth()) / 2 && x < 120 + topArrowImage.getWidth() / 2 && y > menuTopY - topArrowImage.getHeight() - 5 && y < menuTopY - 5) {
                topArrowHeld = true;
            } else if (x > (240 - bottomArrowImage.getWidth()) / 2 && x < 120 + bottomArrowImage.getWidth() / 2 && y > 320 - menuTopY + 5 && y < 320 - menuTopY + 5 + bottomArrowImage.getHeight()) {
                bottomArrowHeld = true;
            }
        }
        switch (screenState) {
            case 0:
                // A slot counts as hit when x lies strictly inside the normal button's width
                // centred on 120 and y inside the slot; only the first matching slot is marked.
                if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY && y < menuTopY + itemSlotHeight) {
                    item0Down = true;
                } else if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + rowSpacing + itemSlotHeight && y < menuTopY + rowSpacing + itemSlotHeight + itemSlotGap) {
                    item1Down = true;
                } else if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + 2 * rowSpacing + 2 * itemSlotHeight && y < menuTopY + 2 * rowSpacing + 2 * itemSlotHeight + itemSlotGap) {
                    item2Down = true;
                }
                break;

            case 1:
            case 5:
                lastTouchX = x;
                lastTouchY = y;
                break;
            case 3:
                if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY && y < menuTopY + itemSlotHeight) {
                    item0Down = true;
                } else if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + rowSpacing + itemSlotHeight && y < menuTopY + rowSpacing + itemSlotHeight + itemSlotGap) {
                    item1Down = true;
                } else if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + 2 * rowSpacing + 2 * itemSlotHeight && y < menuTopY + 2 * rowSpacing + 2 * itemSlotHeight + itemSlotGap) {
                    item2Down = true;
                }
                break;
            case 7:
                stage.pointerPressed(x, y);
                break;
            case 10:
                if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY && y < menuTopY + itemSlotHeight) {
                    item0Down = true;
                } else if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + rowSpacing + itemSlotHeight && y < menuTopY + rowSpacing + itemSlotHeight + itemSlotGap) {
                    item1Down = true;
                } else if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + 2 * rowSpacing + 2 * itemSlotHeight && y < menuTopY + 2 * rowSpacing + 2 * itemSlotHeight + itemSlotGap) {
                    item2Down = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called when a pointer release event occurs. Handles the selection of UI elements.
     *
     * @param x the x coordinate of the release.
     * @param y the y coordinate of the release.
     */
    protected final void handlePointerReleased(int x, int y) {
        // Activates whatever was pressed and released on the same target; most screens test
        // rectangles reaching 20 pixels beyond the button image to the left and above.
        switch (screenState) {
            case 0:
                if (x > (240 - itemWidthSelected) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY && y < menuTopY + itemSlotHeight) {
                    press0 = true;
                    if (item0Down && press0) {
                        // the top row shows the item before the selected one
                        if (nextIndex == 0) {
                            prevIndex = 6;
                        } else {
                            prevIndex = nextIndex - 1;
                        }

                        // trigger screen based on selection
                        switch (prevIndex) {
                            case 0:
                                screenState = 7;
                                break;
                            case 1:
                                subState = 0;
                                screenState = 9;
                                initNameEntry();
                                break;
                            case 2:
                                subState = 0;
                                screenState = 1;
                                panel = new DialogBox(texts.getString(10), (byte) 9, 0, 0, 200, 208);
                                panel.setPosition((240 - panel.getWidth()) / 2, (320 - panel.getHeight()) / 2);
                                break;
                            case 3:
                                subState = 0;
                                screenState = 2;
                                scoreListReady = false;
                                break;
                            case 4:
                                menuOffset = 0;
                                focusIndex = 1;
                                focusPrev = focusIndex - 1;
                                focusNext = focusIndex + 1;
                                subState = 0;
                                screenState = 3;
                                break;
                            case 5:
                                subState = 0;
                                screenState = 4;
                                titleLabel = texts.getString(26);
                                versionNumber = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                                aboutText = new StringBuffer().append(titleLabel).append(" |").append("v").append(versionNumber).append(texts.getString(27)).toString();
                                panel = new DialogBox(aboutText, (byte) 9, 0, 0, 200, 230);
                                panel.setPosition((240 - panel.getWidth()) / 2, (320 - panel.getHeight() << 1) / 3);
                                panel.setStyle((byte) 9);
                                break;
                            case 6:
                                subState = 0;
                                screenState = 6;
                                break;
                            case 7:
                                subState = 0;
                                screenState = 5;
                                panel = new DialogBox(texts.getString(25), (byte) 9, 0, 0, 200, 208);
                                panel.setPosition((240 - panel.getWidth()) / 2, (320 - panel.getHeight()) / 2);
                                panel.setStyle((byte) 0);
                                break;
                            default:
                                break;
                        }
                    }
                    // The return skips the common clearing at the end of this case, so item0Down
                    // is cleared here.
                    item0Down = false;
                    return;
                } else if (x > (240 - itemWidthSelected) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + rowSpacing + itemSlotHeight && y < menuTopY + rowSpacing + itemSlotHeight + itemSlotGap) {
                    press1 = true;
                    if (item1Down && press1) {
                        // trigger screen based on selection
                        switch (nextIndex) {

                            case 0:
                                screenState = 7;
                                break;
                            case 1:
                                subState = 0;
                                screenState = 9;
                                initNameEntry();
                                break;
                            case 2:
                                subState = 0;
                                screenState = 1;
                                panel = new DialogBox(texts.getString(10), (byte) 9, 0, 0, 200, 200);
                                panel.setPosition((240 - panel.getWidth()) / 2, (320 - panel.getHeight()) / 2);
                                break;
                            case 3:
                                subState = 0;
                                screenState = 2;
                                scoreListReady = false;
                                break;
                            case 4:
                                menuOffset = 0;
                                focusIndex = 1;
                                focusPrev = focusIndex - 1;
                                focusNext = focusIndex + 1;
                                subState = 0;
                                screenState = 3;
                                break;
                            case 5:
                                subState = 0;
                                screenState = 4;
                                titleLabel = texts.getString(26);
                                versionNumber = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                                aboutText = new StringBuffer().append(titleLabel).append(" |").append("v").append(versionNumber).append(texts.getString(27)).toString();
                                panel = new DialogBox(aboutText, (byte) 9, 0, 0, 200, 230);
                                panel.setPosition((240 - panel.getWidth()) / 2, (320 - panel.getHeight() << 1) / 3);
                                panel.setStyle((byte) 9);
                                break;
                            case 6:
                                subState = 0;
                                screenState = 6;
                                break;
                            case 7:
                                subState = 0;
                                screenState = 5;
                                panel = new DialogBox(texts.getString(25), (byte) 9, 0, 0, 200, 208);
                                panel.setPosition((240 - panel.getWidth()) / 2, (320 - panel.getHeight()) / 2);
                                panel.setStyle((byte) 0);
                                break;
                            default:
                                break;
                        }
                    }
                    item1Down = false;
                } else if (x > (240 - itemWidthSelected) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + 2 * rowSpacing + 2 * itemSlotHeight && y < menuTopY + 2 * rowSpacing + 2 * itemSlotHeight + itemSlotGap) {
                    press2 = true;
                    if (item2Down && press2) {
                        // the bottom row shows the item after the selected one
                        if (nextIndex == 6) {
                            upcomingIndex = 0;
                        } else {
                            upcomingIndex = nextIndex + 1;
                        }
                        switch (upcomingIndex) {
                            case 0:
                                screenState = 7;
                                break;
                            case 1:
                                subState = 0;
                                screenState = 9;
                                initNameEntry();
                                break;
                            case 2:
                                subState = 0;
                                screenState = 1;
                                panel = new DialogBox(texts.getString(10), (byte) 9, 0, 0, 200, 200);
                                panel.setPosition((240 - panel.getWidth()) / 2, (320 - panel.getHeight()) / 2);
                                break;
                            case 3:
                                subState = 0;
                                screenState = 2;
                                scoreListReady = false;
                                break;
                            case 4:
                                menuOffset = 0;
                                focusIndex = 1;
                                focusPrev = focusIndex - 1;
                                focusNext = focusIndex + 1;
                                subState = 0;
                                screenState = 3;
                                break;
                            case 5:
                                subState = 0;
                                screenState = 4;
                                titleLabel = texts.getString(26);
                                versionNumber = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                                aboutText = new StringBuffer().append(titleLabel).append(" |").append("v").append(versionNumber).append(texts.getString(27)).toString();
                                panel = new DialogBox(aboutText, (byte) 9, 0, 0, 200, 230);
                                panel.setPosition((240 - panel.getWidth()) / 2, (320 - panel.getHeight() << 1) / 3);
                                panel.setStyle((byte) 9);
                                break;
                            case 6:
                                subState = 0;
                                screenState = 6;
                                break;
                            case 7:
                                subState = 0;
                                screenState = 5;
                                panel = new DialogBox(texts.getString(25), (byte) 9, 0, 0, 200, 208);
                                panel.setPosition((240 - panel.getWidth()) / 2, (320 - panel.getHeight()) / 2);
                                panel.setStyle((byte) 0);
                                break;
                            default:
                                break;
                        }
                    }
                    item2Down = false;
                } else if (x > (240 - topArrowImage.getWidth()) / 2 && x < 120 + topArrowImage.getWidth() / 2 && y > menuTopY - topArrowImage.getHeight() - 5 && y < menuTopY - 5) {
                    if (!topArrowHeld) {
                        topArrowHeld = false;
                    } else {
                        topArrowHeld = false;
                        bottomArrowHeld = false;
                    }
                    // A tap on the top arrow clears the arrow highlights and scrolls back one
                    // label with the same wrapping as the keys.
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        selectedIndex = 6;
                    }
                    if (selectedIndex < 6) {
                        nextIndex = selectedIndex + 1;
                    } else {
                        nextIndex = 0;
                    }
                } else if (x > (240 - bottomArrowImage.getWidth()) / 2 && x < 120 + bottomArrowImage.getWidth() / 2 && y > 320 - menuTopY + 5 && y < 320 - menuTopY + 5 + bottomArrowImage.getHeight()) {
                    if (!bottomArrowHeld) {
                        bottomArrowHeld = false;
                    } else {
                        topArrowHeld = false;
                        bottomArrowHeld = false;
                    }
                    // A tap on the bottom arrow scrolls forward one label, updating the indices in
                    // the same order as the key handler.
                    if (selectedIndex < 6) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 0;
                    }
                    if (nextIndex < 6) {
                        nextIndex = selectedIndex + 1;
                    } else {
                        nextIndex = 0;
                    }
                }
                item0Down = false;
                item1Down = false;
                item2Down = false;
                break;

            case 1:
                // The help exit target spans from 20 pixels left of the exit image to x 238 and
                // from 20 pixels above it to the bottom edge.
                if (x > 240 - exitImage.getWidth() - 20 && x < 238 && y > 320 - exitImage.getHeight() - 20 && y < 320) {
                    subState = 1;
                    screenState = 0;
                    Assets.releaseImage(Assets.BACKGROUND_PANEL);
                    System.gc();
                }
                break;
            case 2:
                // Exit or back target, depending on whether the table was opened from the tally,
                // matching what renderScreen draws.
                if (subState != 12) {
                    if (x > 240 - exitImage.getWidth() - 20 && x < 238 && y > 320 - exitImage.getHeight() - 20 && y < 320) {
                        subState = 2;
                        screenState = 0;
                    }
                } else if (x > 2 && x < Assets.getImage(Assets.BACK).getWidth() + 20 && y < 318 && y > 320 - Assets.getImage(Assets.BACK).getHeight() - 20) {
                    subState = 2;
                    screenState = 0;
                }
                break;
            case 3:
                // On options the exit target returns to the main menu; the slot checks below still
                // run for the same release.
                if (x > 240 - exitImage.getWidth() - 20 && x < 238 && y > 320 - exitImage.getHeight() - 20 && y < 320) {
                    subState = 3;
                    screenState = 0;
                }
                if (x > (240 - itemWidthNormal) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY && y < menuTopY + itemSlotHeight) {
                    press0 = true;
                    // The top slot toggles sound at focusPrev; turning it on loads and plays clip
                    // 1, and turning it off stops the player when present.
                    if (item0Down && press0) {
                        if (GameCanvas.soundOn) {
                            GameCanvas.soundOn = false;

                            if (false != false) {
                                canvas.player.release();
                            }
                            optionLabels[focusPrev] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(24)).toString();
                            if (canvas.player != null) {
                                canvas.player.stop();
                            }
                        } else {
                            GameCanvas.soundOn = true;
                            optionLabels[focusPrev] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(23)).toString();

                            canvas.player.load((byte) 1);
                            canvas.player.play((byte) 1, 1);

                        }
                        item0Down = false;
                    }
                } else if (x > (240 - itemWidthSelected) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + rowSpacing + itemSlotHeight && y < menuTopY + rowSpacing + itemSlotHeight + itemSlotGap) {
                    press1 = true;
                    // The middle slot toggles vibration at focusIndex; turning it on calls
                    // canvas.refreshVibration.
                    if (press1 && item1Down) {
                        System.out.println("selected Option" + optionLabels[focusIndex]);
                        if (GameCanvas.vibrateOn) {
                            GameCanvas.vibrateOn = false;
                            optionLabels[focusIndex] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(24)).toString();
                        } else {
                            GameCanvas.vibrateOn = true;
                            optionLabels[focusIndex] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(23)).toString();
                            canvas.refreshVibration();

                        }
                    }
                    item1Down = false;
                } else if (x > (240 - itemWidthSelected) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + 2 * rowSpacing + 2 * itemSlotHeight && y < menuTopY + 2 * rowSpacing + 2 * itemSlotHeight + itemSlotGap) {
                    press2 = true;
                    // The bottom slot opens the reset confirmation on screen 8, a third of the
                    // free height down.
                    if (item2Down && press2) {
                        System.out.println("selected Option" + optionLabels[focusNext]);
                        panel = new DialogBox(texts.getString(8), (byte) 10, 200);
                        panel.setPosition((240 - panel.getWidth()) / 2, (320 - panel.getHeight()) / 3);
                        subState = 3;
                        screenState = 8;
                    }
                    item2Down = false;
                }
                item0Down = false;
                item1Down = false;
                item2Down = false;
                break;
            case 4:
                // The about exit closes the panel, clears keys and returns so nothing else runs
                // for this release.
                if (x > 240 - exitImage.getWidth() - 20 && x < 238 && y > 320 - exitImage.getHeight() - 20 && y < 320) {
                    subState = 4;
                    screenState = 0;
                    panel.close();
                    System.gc();
                    GameCanvas.clearKeys();
                    return;
                }
                break;

            case 5:
                // The screen 5 exit target is the exit image itself, without the 20-pixel margin.
                if (x > 240 - (exitImage.getWidth() + 2) && x < 238 && y > 320 - exitImage.getHeight() && y < 320) {
                    subState = 5;
                    screenState = 0;
                    panel.close();
                    System.gc();
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 6:
                // The return button goes back to the main menu; the back image opens the quit
                // dialog, as the select keys do on this screen.
                if (x > 240 - Assets.getImage(Assets.RETURN_BUTTON).getWidth() - 20 && x < 238 && y > 320 - Assets.getImage(Assets.RETURN_BUTTON).getHeight() - 20 && y < 318) {
                    subState = 6;
                    screenState = 0;
                } else if (x > 2 && x < Assets.getImage(Assets.BACK).getWidth() + 20 && y < 318 && y > 320 - Assets.getImage(Assets.BACK).getHeight() - 20) {
                    // show about info
                    titleLabel = new StringBuffer().append(texts.getString(41)).append(" ").append(texts.getString(26)).toString();
                    versionNumber = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                    aboutText = new StringBuffer().append(titleLabel).append(" |").append("v").append(versionNumber).append(texts.getString(42)).toString();
                    panel = new DialogBox(aboutText, (byte) 10, 0, 0, 200, 240);
                    panel.setPosition((240 - panel.getWidth()) / 2, (320 - panel.getHeight()) / 3);
                    subState = 6;
                    screenState = 13;
                }
                GameCanvas.clearKeys();
                break;
            case 7:
                stage.pointerReleased(x, y);
                break;
            case 8:
                if (x > 240 - Assets.getImage(Assets.RETURN_BUTTON).getWidth() - 20 && x < 238 && y > 320 - Assets.getImage(Assets.RETURN_BUTTON).getHeight() - 20 && y < 318) {
                    subState = 8;
                    screenState = 3;
                } else if (x > 2 && x < Assets.getImage(Assets.BACK).getWidth() + 20 && y < 318 && y > 320 - Assets.getImage(Assets.BACK).getHeight() - 20) {
                    // The back image confirms the reset by running RecordInitTask on a new thread,
                    // then opens the score table with a rebuild requested.
                    new Thread(new RecordInitTask(this)).start();
                    subState = 8;
                    screenState = 2;
                    scoreListReady = false;
                }
                GameCanvas.clearKeys();
                break;
            case 9:
                // A tap on the name strip opens the system text box; the back image submits the
                // current name, and the exit image cancels like code 262144.
                if (x > (240 - letterImage.getWidth() * 6) / 2 - 20 && x < 240 - letterImage.getWidth() * 6 + 7 && y > 140 && y < 180) {
                    showNameEntry();
                } else if (x > 2 && x < 2 + backImage.getWidth() + 20 && y > 320 - backImage.getHeight() - 20 && y < 320) {
                    submitGreeting();
                } else if (x > 240 - (exitImage.getWidth() + 2) - 20 && x < 238 && y > 320 - exitImage.getHeight() - 20 && y < 318) {
                    subState = 9;
                    screenState = 0;
                    cursorPos = 0;
                    playerName = null;
                    nameBuffer = null;
                }
                break;
            case 10:
                if (x > (240 - itemWidthSelected) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY && y < menuTopY + itemSlotHeight) {
                    press0 = true;
                    if (press0 && item0Down) {
                        // The top pause slot activates the label before the middle one,
                        // subSelected - 1, with 0 wrapping to 3.
                        if (subSelected == 0) {
                            prevSub = 3;
                        } else {
                            prevSub = subSelected - 1;
                        }

                        switch (prevSub) {
                            case 0:
                                try {
                                    // The resume assignments are wrapped so any exception is
                                    // printed rather than thrown out of the touch handler.
                                    canvas.gameState = 4;
                                    resumeRequested = true;
                                } catch (Exception ee) {
                                    System.out.println("Exception in resume: " + " " + ee);
                                }
                                // restart the game music if the resumed screen is running
                                switch (canvas.screens.state) {
                                    case 5:
                                        if (MathGame.state == 5) {
                                            canvas.player.load((byte) 3);
                                            canvas.player.play((byte) 3, -1);
                                        }
                                        break;
                                    case 6:
                                        if (canvas.screens.secondScreen.state == 4) {
                                            canvas.player.load((byte) 3);
                                            canvas.player.play((byte) 3, -1);
                                        }
                                        break;
                                    case 7:
                                        if (canvas.screens.thirdScreen.state == 4) {
                                            canvas.player.load((byte) 3);
                                            canvas.player.play((byte) 3, -1);
                                        }
                                        break;
                                    case 8:
                                        if (canvas.screens.gameScreen.phase == 4) {
                                            canvas.player.load((byte) 3);
                                            canvas.player.play((byte) 3, -1);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 1:
                                if (GameCanvas.vibrateOn) {
                                    GameCanvas.vibrateOn = false;
                                    subMenuLabels[prevSub] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(24)).toString();
                                } else {
                                    GameCanvas.vibrateOn = true;
                                    subMenuLabels[prevSub] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(23)).toString();
                                    canvas.refreshVibration();
                                }
                                break;
                            case 2:
                                if (GameCanvas.soundOn) {
                                    GameCanvas.soundOn = false;
                                    subMenuLabels[prevSub] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(24)).toString();
                                    if (canvas.player != null) {
                                        canvas.player.stop();
                                    }
                                } else {
                                    GameCanvas.soundOn = true;
                                    subMenuLabels[prevSub] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(23)).toString();

                                    canvas.player.load((byte) 1);
                                    canvas.player.play((byte) 1, 1);

                                }
                                break;
                            case 3:
                                // deactivate the game screens before leaving to the main menu
                                if (canvas.screens != null) {
                                    if (canvas.screens.firstScreen != null) {
                                        canvas.screens.firstScreen.inAnswerPhase = false;
                                    }
                                    if (canvas.screens.secondScreen != null) {
                                        canvas.screens.secondScreen.painting = false;
                                    }
                                    if (canvas.screens.thirdScreen != null) {
                                        canvas.screens.thirdScreen.rendering = false;
                                    }
                                    if (canvas.screens.gameScreen != null) {
                                        canvas.screens.gameScreen.paintingCountdown = false;
                                    }
                                }
                                // The confirmation opens on screen 11, the main-menu window is
                                // reset to its first item, and the sound and vibrate option labels
                                // are rebuilt from the flags because the pause toggles only
                                // rewrote subMenuLabels.
                                panel = new DialogBox(texts.getString(39), (byte) 10, 200);
                                panel.setPosition((240 - panel.getWidth()) / 2, (320 - panel.getHeight()) / 3);
                                selectedIndex = 0;
                                nextIndex = selectedIndex + 1;
                                prevIndex = nextIndex - 1;
                                upcomingIndex = nextIndex + 1;
                                subState = 10;
                                screenState = 11;
                                if (GameCanvas.soundOn) {
                                    optionLabels[0] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(23)).toString();
                                } else {
                                    optionLabels[0] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(24)).toString();
                                }

                                if (GameCanvas.vibrateOn) {
                                    optionLabels[1] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(23)).toString();
                                } else {
                                    optionLabels[1] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(24)).toString();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    item0Down = false;
                } else if (x > (240 - itemWidthSelected) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + rowSpacing + itemSlotHeight && y < menuTopY + rowSpacing + itemSlotHeight + itemSlotGap) {
                    press1 = true;
                    if (press1 && item1Down) {
                        // The middle pause slot activates subSelected, the label the select keys
                        // act on.
                        switch (subSelected) {
                            case 0:
                                try {
                                    canvas.gameState = 4;
                                    resumeRequested = true;
                                } catch (Exception ee) {
                                    System.out.println("Exception in resume: " + " " + ee);
                                }

                                // restart the game music if the resumed screen is running
                                switch (canvas.screens.state) {
                                    case 5:
                                        if (MathGame.state == 5) {
                                            canvas.player.load((byte) 3);
                                            canvas.player.play((byte) 3, -1);
                                        }
                                        break;
                                    case 6:
                                        if (canvas.screens.secondScreen.state == 4) {
                                            canvas.player.load((byte) 3);
                                            canvas.player.play((byte) 3, -1);
                                        }
                                        break;
                                    case 7:
                                        if (canvas.screens.thirdScreen.state == 4) {
                                            canvas.player.load((byte) 3);
                                            canvas.player.play((byte) 3, -1);
                                        }
                                        break;
                                    case 8:
                                        if (canvas.screens.gameScreen.phase == 4) {
                                            canvas.player.load((byte) 3);
                                            canvas.player.play((byte) 3, -1);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                                if (GameCanvas.vibrateOn) {
                                    GameCanvas.vibrateOn = false;
                                    subMenuLabels[subSelected] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(24)).toString();
                                } else {
                                    GameCanvas.vibrateOn = true;
                                    subMenuLabels[subSelected] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(23)).toString();
                                    canvas.refreshVibration();
                                }
                                break;
                            case 2:
                                if (GameCanvas.soundOn) {
                                    GameCanvas.soundOn = false;
                                    subMenuLabels[subSelected] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(24)).toString();
                                    if (canvas.player != null) {
                                        canvas.player.stop();
                                    }
                                } else {
                                    GameCanvas.soundOn = true;
                                    subMenuLabels[subSelected] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(23)).toString();

                                    canvas.player.load((byte) 1);
                                    canvas.player.play((byte) 1, 1);

                                }
                                break;
                            case 3:
                                // deactivate the game screens before leaving to the main menu
                                if (canvas.screens != null) {
                                    if (canvas.screens.firstScreen != null) {
                                        canvas.screens.firstScreen.inAnswerPhase = false;
                                    }
                                    if (canvas.screens.secondScreen != null) {
                                        canvas.screens.secondScreen.painting = false;
                                    }
                                    if (canvas.screens.thirdScreen != null) {
                                        canvas.screens.thirdScreen.rendering = false;
                                    }
                                    if (canvas.screens.gameScreen != null) {
                                        canvas.screens.gameScreen.paintingCountdown = false;
                                    }
                                }
                                panel = new DialogBox(texts.getString(39), (byte) 10, 200);
                                panel.setPosition((240 - panel.getWidth()) / 2, (320 - panel.getHeight()) / 3);
                                selectedIndex = 0;
                                nextIndex = selectedIndex + 1;
                                prevIndex = nextIndex - 1;
                                upcomingIndex = nextIndex + 1;
                                subState = 10;
                                screenState = 11;
                                // Same option-label refresh as the top slot's leave path.
                                if (GameCanvas.soundOn) {
                                    optionLabels[0] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(23)).toString();
                                } else {
                                    optionLabels[0] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(24)).toString();
                                }

                                if (GameCanvas.vibrateOn) {
                                    optionLabels[1] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(23)).toString();
                                } else {
                                    optionLabels[1] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(24)).toString();
                                }
                                break;
                            default:
                                break;
                        }


                    }
                    item1Down = false;
                } else if (x > (240 - itemWidthSelected) / 2 && x < 120 + itemWidthNormal / 2 && y > menuTopY + 2 * rowSpacing + 2 * itemSlotHeight && y < menuTopY + 2 * rowSpacing + 2 * itemSlotHeight + itemSlotGap) {
                    press2 = true;
                    if (press2 && item2Down) {
                        // The bottom pause slot activates the label after the middle one,
                        // subSelected + 1, with 3 wrapping to 0.
                        if (subSelected == 3) {
                            nextSub = 0;
                        } else {
                            nextSub = subSelected + 1;
                        }
                        switch (nextSub) {
                            case 0:
                                try {
                                    canvas.gameState = 4;
                                    resumeRequested = true;
                                } catch (Exception ee) {
                                    System.out.println("Exception in resume: " + " " + ee);
                                }


                                // restart the game music if the resumed screen is running
                                switch (canvas.screens.state) {
                                    case 5:
                                        if (MathGame.state == 5) {
                                            canvas.player.load((byte) 3);
                                            canvas.player.play((byte) 3, -1);
                                        }
                                        break;
                                    case 6:
                                        if (canvas.screens.secondScreen.state == 4) {
                                            canvas.player.load((byte) 3);
                                            canvas.player.play((byte) 3, -1);
                                        }
                                        break;
                                    case 7:
                                        if (canvas.screens.thirdScreen.state == 4) {
                                            canvas.player.load((byte) 3);
                                            canvas.player.play((byte) 3, -1);
                                        }
                                        break;
                                    case 8:
                                        if (canvas.screens.gameScreen.phase == 4) {
                                            canvas.player.load((byte) 3);
                                            canvas.player.play((byte) 3, -1);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                                if (GameCanvas.vibrateOn) {
                                    GameCanvas.vibrateOn = false;
                                    subMenuLabels[nextSub] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(24)).toString();
                                } else {
                                    GameCanvas.vibrateOn = true;
                                    subMenuLabels[nextSub] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(23)).toString();
                                    canvas.refreshVibration();
                                }
                                break;
                            case 2:
                                if (GameCanvas.soundOn) {
                                    GameCanvas.soundOn = false;
                                    subMenuLabels[nextSub] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(24)).toString();
                                    if (canvas.player != null) {
                                        canvas.player.stop();
                                    }
                                } else {
                                    GameCanvas.soundOn = true;
                                    subMenuLabels[nextSub] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(23)).toString();

                                    canvas.player.load((byte) 1);
                                    canvas.player.play((byte) 1, 1);

                                }
                                break;
                            case 3:
                                // deactivate the game screens before leaving to the main menu
                                if (canvas.screens != null) {
                                    if (canvas.screens.firstScreen != null) {
                                        canvas.screens.firstScreen.inAnswerPhase = false;
                                    }
                                    if (canvas.screens.secondScreen != null) {
                                        canvas.screens.secondScreen.painting = false;
                                    }
                                    if (canvas.screens.thirdScreen != null) {
                                        canvas.screens.thirdScreen.rendering = false;
                                    }
                                    if (canvas.screens.gameScreen != null) {
                                        canvas.screens.gameScreen.paintingCountdown = false;
                                    }
                                }
                                panel = new DialogBox(texts.getString(39), (byte) 10, 200);
                                panel.setPosition((240 - panel.getWidth()) / 2, (320 - panel.getHeight()) / 3);
                                // This path opens the confirmation without resetting the main-menu
                                // window.
                                subState = 10;
                                screenState = 11;
                                if (GameCanvas.soundOn) {
                                    optionLabels[0] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(23)).toString();
                                } else {
                                    optionLabels[0] = new StringBuffer().append(texts.getString(21)).append(separator).append(texts.getString(24)).toString();
                                }

                                if (GameCanvas.vibrateOn) {
                                    optionLabels[1] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(23)).toString();
                                } else {
                                    optionLabels[1] = new StringBuffer().append(texts.getString(22)).append(separator).append(texts.getString(24)).toString();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    item2Down = false;
                } else if (x > (240 - topArrowImage.getWidth()) / 2 && x < 120 + topArrowImage.getWidth() / 2 && y > menuTopY - topArrowImage.getHeight() - 5 && y < menuTopY - 5) {
                    if (!topArrowHeld) {
                        topArrowHeld = false;
                    } else {
                        topArrowHeld = false;
                        bottomArrowHeld = false;
                    }
                    // Arrow taps scroll the pause labels with the same wrap over 0 to 3 as the
                    // keys and clear the arrow highlights.
                    if (subTop > 0) {
                        subTop--;
                    } else {
                        subTop = 3;
                    }
                    if (subTop < 3) {
                        subSelected = subTop + 1;
                    } else {
                        subSelected = 0;
                    }
                } else if (x > (240 - bottomArrowImage.getWidth()) / 2 && x < 120 + bottomArrowImage.getWidth() / 2 && y > 320 - menuTopY + 5 && y < 320 - menuTopY + 5 + bottomArrowImage.getHeight()) {
                    if (!bottomArrowHeld) {
                        bottomArrowHeld = false;
                    } else {
                        topArrowHeld = false;
                        bottomArrowHeld = false;
                    }
                    if (subTop < 3) {
                        subTop++;
                    } else {
                        subTop = 0;
                    }

                    if (subSelected < 3) {
                        subSelected = subTop + 1;
                    } else {
                        subSelected = 0;
                    }
                }
                item0Down = false;
                item1Down = false;
                item2Down = false;
                break;
            case 11:
                // The return button goes back to the pause menu with labels 0 to 2 in view; the
                // back target leaves for the main menu, clearing any pending MenuScreen action.
                if (x > 240 - Assets.getImage(Assets.RETURN_BUTTON).getWidth() - 20 && x < 238 && y > 320 - Assets.getImage(Assets.RETURN_BUTTON).getHeight() - 20 && y < 318) {
                    subState = 11;
                    screenState = 10;
                    subTop = 0;
                    subSelected = subTop + 1;
                    prevSub = subTop - 1;
                    nextSub = subSelected + 1;
                } else if (x > 2 && x < 240 - Assets.getImage(Assets.BACK).getWidth() - 180 && y > 320 - Assets.getImage(Assets.BACK).getHeight() + 2 - 20 && y < 318) {
                    scoreListReady = false;
                    subState = 11;
                    screenState = 0;

                    if (MenuScreen.actionPending) {
                        MenuScreen.actionPending = false;
                    }
                    selectedIndex = 0;
                    nextIndex = selectedIndex + 1;
                    prevIndex = nextIndex - 1;
                    upcomingIndex = nextIndex + 1;
                }
                break;
            case 12:
                // Same exit logic as the tally's select keys, but without waiting for scrollY to
                // reach 10.
                if (x > 2 && x < Assets.getImage(Assets.BACK).getWidth() + 20 && y < 318 && y > 320 - Assets.getImage(Assets.BACK).getHeight() - 20) {
                    loadResources();
                    subState = 12;
                    if (scores.getFifthScore() < totalScore && MenuScreen.actionPending == false) {
                        screenState = 2;
                    } else {
                        if (MenuScreen.actionPending) {
                            screenState = 0;
                            selectedIndex = 0;
                            MenuScreen.actionPending = false;
                            nextIndex = selectedIndex + 1;
                            prevIndex = nextIndex - 1;
                            upcomingIndex = nextIndex + 1;
                        } else {
                            screenState = 14;
                            panel = new DialogBox(texts.getString(54), (byte) 9, 0, 40, 230, 75);
                        }
                    }
                    cursorPos = 0;
                    scoreListReady = false;

                    scoreSprite = null;
                    Assets.releaseImage(Assets.BACKGROUND_SCORE);
                    Assets.releaseImage(Assets.SCORE_BAR);
                    Assets.releaseImage(Assets.SCORE_OVERLAY);
                    Assets.releaseImage(Assets.SCORE_SPRITE);
                    System.gc();
                }
                break;
            case 13:
                // The back image quits after closing the record store.
                if (x > 2 && x < Assets.getImage(Assets.BACK).getWidth() + 20 && y < 318 && y > 320 - Assets.getImage(Assets.BACK).getHeight() - 20) {
                    HighScoreTable.closeStore();
                    GameMIDlet.instance.quit();
                    System.gc();
                }

                break;
            case 14:
                // The back target leaves the closing dialog for the main menu at its first item
                // and re-arms the animation.
                if (x > 2 && x < 240 - Assets.getImage(Assets.BACK).getWidth() - 160 && y > 320 - Assets.getImage(Assets.BACK).getHeight() + 2 && y < 318) {
                    subState = 14;
                    screenState = 0;
                    animating = true;
                    cursorPos = 0;
                    selectedIndex = 0;
                    nextIndex = selectedIndex + 1;
                    prevIndex = nextIndex - 1;
                    upcomingIndex = nextIndex + 1;
                }
                break;
            default:
                break;
        }
    }

    //---------- Score Screen-------
    public final void prepareScoreScreen() {
        // Must run before screen 12 is drawn, since renderScreen paints scoreSprite. It clears the
        // scroll carry, places the bar 320 pixels up, arms the one-time score insertion and sums
        // the four counters: 3, 0, 5 and 2 give 10.
        scrollPhase = 0;
        HighScoreTable.newHighScore = true;
        Image img = Assets.getImage(Assets.SCORE_SPRITE);
        // The tally sprite sheet holds two frames side by side; frame 1 is shown once the bar has
        // slid far enough.
        scoreSprite = new AnimatedSprite(img, img.getWidth() / 2, img.getHeight());
        scrollY = -320;
        totalScore = 0;
        for (int index = 0; index < 4; index++) {
            int counterValue = ScreenManager.getCounter(index);
            totalScore += counterValue;
        }
    }

    private void releaseImages() {
        // Nulls the main-menu and option labels, the menu images and both sprites so they can be
        // collected during play; subMenuLabels is kept. loadResources must run before the main
        // menu or options are drawn again, as the tally exit does.
        for (int item = 0; item < menuItems.length; item++) {
            menuItems[item] = null;
        }
        for (int item = 0; item < optionLabels.length; item++) {
            optionLabels[item] = null;
        }
        topArrowImage = null;
        topArrowPressedImage = null;
        bottomArrowImage = null;
        bottomArrowPressedImage = null;
        backImage = null;
        exitImage = null;
        boxImage = null;
        letterImage = null;
        titleLabel = null;
        versionNumber = null;
        aboutText = null;
        scoreSprite = null;
        valueText = null;
        animSprite = null;

    }

    private void showNameEntry() {
        try {
            // Opens a system text box of at most six characters with words capitalised, plus Exit
            // and Submit commands routed to commandAction; a failure is printed and the canvas
            // stays current.
            nameField = new TextBox("Player Name", "", 6, TextField.INITIAL_CAPS_WORD);
            exitCommand = new Command("Exit", Command.EXIT, 0);
            submitCommand = new Command("Submit", Command.SCREEN, 0);
            nameField.addCommand(exitCommand);
            nameField.addCommand(submitCommand);
            nameField.setCommandListener(this);
            GameMIDlet.display.setCurrent(nameField);

        } catch (Exception ex) {
            System.out.println("exception in  enterplayer  Ex" + ex);
        }
    }

    public final void commandAction(Command command, Displayable d) {
        try {
            // Commands are told apart by label, so these strings must match the ones given to the
            // Command constructors.
            if (command.getLabel().equals("Submit")) {
                if (nameField != null) {
                    playerName = nameField.getString();
                }
                if (playerName.trim().equals("")) {
                    playerName = "BUDDY";
                }
                // Writes the upper-cased name into the six-slot buffer: for "Ann" the buffer
                // "______" becomes "ANN______", is cut to "ANN", then padded with underscores and
                // cut back to "ANN___".
                nameBuffer.insert(0, playerName.toUpperCase());
                nameBuffer.delete(playerName.length(), nameBuffer.length());
                nameBuffer.append(blankName).setLength(6);
                screenState = 9;
            } else if (command.getLabel().equals("Exit")) {
                // Exit leaves six underscores, the empty name; inserting them at the front and
                // cutting at six discards the earlier contents.
                playerName = blankName;
                nameBuffer.insert(0, playerName.toUpperCase());
                nameBuffer.delete(playerName.length(), nameBuffer.length());
                screenState = 9;
            }
            // Either way the canvas is made current again with screen 9 kept, canvas.screens is
            // switched to 1 with state 5, and a repaint is requested.
            GameMIDlet.display.setCurrent(canvas);
            canvas.gameState = 3;
            canvas.screens.switchTo(1);
            screenState = 9;
            canvas.screens.state = 5;
            canvas.repaint();
        } catch (Exception e) {
            System.out.println("exce in submit: : : :" + e);
        }
    }

    private void submitGreeting() {
        if (nameBuffer != null) {
            // Touch counterpart of the key submission: underscores become spaces and the result is
            // trimmed, so "JO____" gives "JO", and an empty result becomes "BUDDY". The greeting
            // and the hand-off to canvas.screens then match the key path.
            playerName = nameBuffer.toString().replace('_', ' ').trim();
        }
        if (playerName.length() == 0) {
            playerName = "BUDDY";
        }
        greetingText = "Hi" + "|~" + playerName + "|" + " " + texts.getString(30);
        greetingBox = new DialogBox(greetingText, (byte) 11, 10, 30, 220, 75);
        greetingBox.setImages(boxImage, letterImage);
        greetingBox.style = 0;
        canvas.gameState = 4;
        canvas.screens.switchTo(1);
        subState = 9;
        canvas.screens.state = 5;
        releaseImages();
        System.gc();
    }
}
