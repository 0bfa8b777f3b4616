/*
 * Runs one timed matching round for the host: update reads keys, tick advances time, paint draws,
 * and onPress, onDrag and onRelease handle touch. The state field moves from 1 to 2 to 3 to 4, or
 * starts at 2 when MenuScreen.actionPending is set. In state 3, pickLayout deals a target and
 * three slot frames, paint places them by variant and derives hitSlot, and registerHit scores the
 * pick against it. A pick stays revealed until tick's 600 ms countdown deals a new layout, and the
 * clock counts timeLeft down once per second. After 70 result ticks, tick hands control back to
 * the owner and frees the assets.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Gameplay screen: intro and instruction panels, a timed round of picking
// the matching slot, scoring, and the result banner at the end.

public final class GameScreen
{
    /**
     * Host manager, reached through owner.canvas for the player, controller and menu; it is set to
     * null when the result sequence ends.
     */
    ScreenManager owner;
    /**
     * 1 intro panel, 2 instruction panel, 3 timed round, 4 result sequence; update, tick, paint
     * and the touch handlers all switch on it.
     */
    public int state;
    private DialogBox menuPanel;
    private Localizer strings;
    private Image panelBorder;
    private Image panelFill;
    private Image backButton;
    /**
     * Nine-frame strip cut from reelSheet; in states 1 and 2 it plays through once for each
     * needsRedraw request.
     */
    private AnimatedSprite reelAnimation;
    private Image reelSheet;
    /**
     * Six images each, loaded from consecutive asset indices; pickLayout uses entry n of each
     * array together, so the target, its matching slot frame and its highlight share an index.
     */
    private Image[] topFrames;
    private Image[] bodyFrames;
    private Image[] highlightFrames;
    private Image selectedHighlight;
    private Image hoverHighlight;
    private Image lockedHighlight;
    /**
     * Set by onPress when a touch lands in slot A, B or C; paint flashes the chosen slot's
     * highlight only when its flag is set, so a pick made by key gets no flash.
     */
    private boolean pressedLeft;
    private boolean pressedMiddle;
    private boolean pressedRight;
    /**
     * Time of the last press that hit a slot; the highlight shows for 300 ms after it.
     */
    private long pressTime;
    /**
     * Target image drawn at highlightX/highlightY; registerHit nulls it on a correct pick, so the
     * target stays hidden until the next layout.
     */
    private Image pickFrame;
    /**
     * slotFrameA is always bodyFrames[layout], the match for pickFrame; B and C are the next two
     * entries, wrapping past index 5.
     */
    private Image slotFrameA;
    private Image slotFrameB;
    private Image slotFrameC;
    /**
     * 0 to 5, chosen by pickLayout; it never equals previousLayout because their sum is forced to
     * be odd.
     */
    private int layout;
    /**
     * 0 to 2; chooses which slot position shows slotFrameA, and paint turns it into hitSlot =
     * variant + 1.
     */
    private int variant;
    private Random random;
    private int highlightX;
    private int highlightY;
    private Image scrollSheet;
    private AnimatedSprite scrollAnimation;
    /**
     * True from a pick until tick's countdown deals the next layout; while it is true, paint shows
     * the right or wrong mark.
     */
    private boolean answerPending;
    /**
     * Carries leftover milliseconds between ticks, so frame steps land on fixed 300 ms boundaries
     * in states 1 and 2 and 200 ms boundaries in state 3.
     */
    private long frameAccumulator;
    /**
     * Leftover milliseconds for the 600 ms reveal countdown after a pick.
     */
    private long countdownAccumulator;
    private int secondsElapsed;
    /**
     * -1 before any pick, 0 for wrong, 1 for right; drawn only while answerPending.
     */
    private int lastResult;
    /**
     * Correct selection number, 1 to 3; paint recomputes it from variant on every round frame.
     */
    private int hitSlot;
    /**
     * -1 while the player may still pick; 1, 2 or 3 for slot A, B or C once picked, which blocks
     * further picks until tick resets it.
     */
    private int selection;
    private int score;
    private int timeLeft;
    /**
     * Stops tick's round logic; cleared when the round starts and set again when the clock reaches
     * zero.
     */
    private boolean paused;
    private String scoreText;
    private String timeText;
    /**
     * Top-left corners of the three slot positions A, B and C; variant moves the frames between
     * these positions.
     */
    private int slotAX;
    private int slotBX;
    private int slotCX;
    private int slotAY;
    private int slotBY;
    private int slotCY;
    /**
     * Built from a sheet of six frames stacked vertically when the clock reaches zero.
     */
    private AnimatedSprite resultAnimation;
    /**
     * Counts state 4 ticks up to 70; the tick after that ends the result sequence.
     */
    private int resultFrame;
    /**
     * Slide offset for the banner in state 4, growing by 6 per tick.
     */
    private int resultY;
    private String titleText;
    private Image rightMark;
    private Image wrongMark;
    private long bannerAccumulator;
    /**
     * Vertical banner offset in state 3; it toggles between 1 and 5 to shake the banner in the
     * last five seconds.
     */
    private int bannerY;
    /**
     * In states 1 and 2, requests one more pass of the reel animation; tick clears it when the
     * strip wraps.
     */
    private boolean needsRedraw;
    /**
     * Wall-clock time of the last one-second step; stamped again whenever the round starts.
     */
    private long lastSecondMillis;
    public boolean started;
    /**
     * True only after paint has drawn a round frame; tick waits for it before restarting the
     * music.
     */
    boolean painting;
    private int previousLayout;
    /**
     * Y of the last press; onDrag compares each drag against it, and drags never update it.
     */
    private int pointerY;
    /**
     * Right and bottom edges of the three touch areas, computed by pickLayout from each slot
     * frame's size at positions A, B and C.
     */
    private int slotCRight;
    private int slotBRight;
    private int slotARight;
    private int slotCBottom;
    private int slotBBottom;
    private int slotABottom;

    public GameScreen(ScreenManager owner) {
        this.topFrames = new Image[]{null, null, null, null, null, null};
        this.bodyFrames = new Image[]{null, null, null, null, null, null};
        this.highlightFrames = new Image[]{null, null, null, null, null, null};
        this.pressedLeft = false;
        this.pressedMiddle = false;
        this.pressedRight = false;
        this.resultFrame = 0;
        this.highlightX = 0;
        this.highlightY = 0;
        // lastResult -1 means no mark is drawn, and selection -1 allows a pick.
        this.lastResult = -1;
        this.hitSlot = 0;
        this.selection = -1;
        this.score = 0;
        this.scoreText = "" + this.score;
        // Slot positions on the 240 x 320 layout that the constants throughout assume.
        this.slotAX = 88;
        this.slotBX = 47;
        this.slotCX = 125;
        this.slotAY = 225;
        this.slotBY = 264;
        this.slotCY = 262;
        this.bannerY = 1;
        this.needsRedraw = true;
        this.started = false;
        this.painting = false;
        this.owner = owner;
        // With MenuScreen.actionPending the intro is skipped: a 30-second round starts at the
        // instruction panel, unpaused. Otherwise a 60-second round starts at the intro, paused.
        if (MenuScreen.actionPending) {
            this.timeLeft = 30;
            this.state = 2;
            this.paused = false;
        }
        else {
            this.timeLeft = 60;
            this.state = 1;
            this.paused = true;
        }
        this.timeText = "" + this.timeLeft;
        this.strings = Localizer.getInstance();
        this.random = new Random();
        // initialize needs strings and random set first, because it reads titles and calls
        // pickLayout.
        this.initialize();
    }

    private void initialize() {
        // These panel images are reused by every DialogBox that update and onRelease build later.
        this.panelFill = Assets.getImage(Assets.PANEL_FILL);
        this.panelBorder = Assets.getImage(Assets.PANEL_BORDER);
        this.backButton = Assets.getImage(Assets.BACK_BUTTON);
        this.reelSheet = Assets.getImage(Assets.REEL_SHEET);
        // The reel sheet holds nine frames side by side, so each frame is a ninth of its width;
        // the field is cleared once the sprite is built.
        this.reelAnimation = new AnimatedSprite(this.reelSheet, this.reelSheet.getWidth() / 9, this.reelSheet.getHeight());
        this.reelSheet = null;
        // The panel text depends on the mode: string 32 under actionPending, otherwise string 48
        // or 49 depending on whether counter 0 has reached 1800.
        if (MenuScreen.actionPending) {
            this.menuPanel = new DialogBox(this.strings.getString(32), (byte)11, 10, 30, 220, 75);
        }
        else {
            if (ScreenManager.getCounter(0) >= 1800) {
                this.titleText = this.strings.getString(48);
            }
            else {
                this.titleText = this.strings.getString(49);
            }
            this.menuPanel = new DialogBox(this.titleText, (byte)11, 10, 30, 220, 75);
        }
        this.menuPanel.setImages(this.panelBorder, this.panelFill);
        // Asset indices 24-29, 30-35 and 72-77 fill the three six-entry arrays in order.
        for (int i = 0; i < this.topFrames.length; ++i) {
            this.topFrames[i] = Assets.getImage(i + 24);
        }
        for (int j = 0; j < this.bodyFrames.length; ++j) {
            this.bodyFrames[j] = Assets.getImage(j + 30);
        }
        for (int k = 0; k < this.highlightFrames.length; ++k) {
            this.highlightFrames[k] = Assets.getImage(k + 72);
        }
        // If loading a mark fails, the error is only printed and that mark stays null.
        try {
            this.rightMark = Assets.getImage(Assets.RIGHT_MARK);
            this.wrongMark = Assets.getImage(Assets.WRONG_MARK);
        }
        catch (Exception ex) {
            System.out.println("Exception in sprite  W  or R");
        }
        this.scrollSheet = Assets.getImage(Assets.SCROLL_SHEET);
        // The scroll sheet holds five frames side by side.
        this.scrollAnimation = new AnimatedSprite(this.scrollSheet, this.scrollSheet.getWidth() / 5, this.scrollSheet.getHeight());
        this.scrollSheet = null;
        // Deals the first layout so the round can draw and hit-test from its first frame.
        this.pickLayout();
        this.resultY = 0;
        this.resultFrame = 0;
    }

    public final void update() {
        switch (this.state) {
            case 1:
                // Any of the three listed keys leaves the intro: the panel is rebuilt with string
                // 32, a reel pass is requested and pending key state is cleared.
                if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                    this.paused = false;
                    this.needsRedraw = true;
                    this.menuPanel = new DialogBox(this.strings.getString(32), (byte)11, 10, 30, 220, 75);
                    this.menuPanel.setImages(this.panelBorder, this.panelFill);
                    this.state = 2;
                    System.gc();
                    GameCanvas.clearKeys();
                }
                // Held up or down keys scroll the panel, and each held frame also requests a reel
                // pass.
                if (GameCanvas.isHeld(2) || GameCanvas.isHeld(8192)) {
                    this.menuPanel.upPressed = true;
                    this.needsRedraw = true;
                }
                else {
                    this.menuPanel.upPressed = false;
                }
                if (GameCanvas.isHeld(1) || GameCanvas.isHeld(128)) {
                    this.menuPanel.downPressed = true;
                    this.needsRedraw = true;
                    break;
                }
                this.menuPanel.downPressed = false;
                break;
            case 2:
                // Starting the round stamps lastSecondMillis so the first second counts from now,
                // then loads, seeks and plays sound 2.
                if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                    this.paused = false;
                    this.state = 3;
                    this.lastSecondMillis = System.currentTimeMillis();
                    this.owner.canvas.player.load((byte)2);
                    this.owner.canvas.player.seek(1000000L);
                    this.owner.canvas.player.play((byte)2, -1);
                    GameCanvas.clearKeys();
                }
                if (GameCanvas.isHeld(2) || GameCanvas.isHeld(8192)) {
                    this.menuPanel.upPressed = true;
                    this.needsRedraw = true;
                }
                else {
                    this.menuPanel.upPressed = false;
                }
                if (GameCanvas.isHeld(1) || GameCanvas.isHeld(128)) {
                    this.menuPanel.downPressed = true;
                    this.needsRedraw = true;
                    break;
                }
                this.menuPanel.downPressed = false;
                break;
            case 3:
                // Three keys map to selections 1, 2 and 3; each counts only while selection is -1,
                // so the player gets one pick per layout.
                if (GameCanvas.isPressed(64)) {
                    if (this.selection == -1) {
                        this.selection = 1;
                        this.registerHit();
                    }
                }
                else if (GameCanvas.isPressed(128)) {
                    if (this.selection == -1) {
                        this.selection = 2;
                        this.registerHit();
                    }
                }
                else if (GameCanvas.isPressed(256)) {
                    if (this.selection == -1) {
                        this.selection = 3;
                        this.registerHit();
                    }
                }
                else if (GameCanvas.isPressed(262144)) {
                    if (GameCanvas.soundOn) {
                        this.owner.canvas.player.pause();
                    }
                    this.owner.canvas.showMenu();
                }
                // Keys are cleared every frame of the round, so each press is seen once.
                GameCanvas.clearKeys();
                break;
            case 4:
                break;
        }
    }

    public final void tick(final long delta) {
        switch (this.state) {
            case 1:
                this.menuPanel.update(delta);
                if (this.needsRedraw) {
                    // Accumulator example: with 250 ms carried and a delta of 100, frames = 350 /
                    // 300 = 1 and the carry becomes 250 + 100 - 300 = 50. At most one frame is
                    // stepped per tick, even when frames is larger.
                    final long frames = (delta + this.frameAccumulator) / 300L;
                    this.frameAccumulator += delta - frames * 300L;
                    if (frames > 0L) {
                        this.reelAnimation.nextFrame();
                        // Frame 8 is the last of nine; rewinding to 0 and clearing needsRedraw
                        // leaves the reel still until a scroll or key asks for another pass.
                        if (this.reelAnimation.currentFrame == 8) {
                            this.reelAnimation.currentFrame = 0;
                            this.needsRedraw = false;
                        }
                    }
                }
                // no break: the intro state also runs the state 2 update
            case 2:
                this.menuPanel.update(delta);
                if (this.needsRedraw) {
                    final long frames = (delta + this.frameAccumulator) / 300L;
                    this.frameAccumulator += delta - frames * 300L;
                    if (frames > 0L) {
                        this.reelAnimation.nextFrame();
                        if (this.reelAnimation.currentFrame == 8) {
                            this.reelAnimation.currentFrame = 0;
                            this.needsRedraw = false;
                        }
                    }
                    break;
                }
                break;
            case 3:
                // Reloads and restarts sound 2 when it has stopped and no resume is pending, but
                // only once paint has shown a round frame.
                if (GameCanvas.soundOn && !this.owner.canvas.player.isPlaying() && !this.owner.canvas.controller.resumeRequested && this.painting) {
                    this.owner.canvas.player.load((byte)2);
                    this.owner.canvas.player.seek(100000L);
                    this.owner.canvas.player.play((byte)2, -1);
                }
                if (!this.paused) {
                    // The scroll strip advances one frame for each tick that crosses a 200 ms
                    // boundary.
                    final long frames = (delta + this.frameAccumulator) / 200L;
                    this.frameAccumulator += delta - frames * 200L;
                    if (frames > 0L) {
                        this.scrollAnimation.nextFrame();
                    }
                    // In the last five seconds the banner shakes: bannerY is 5 on ticks that cross
                    // no 100 ms boundary and 1 on ticks that do.
                    if (this.timeLeft <= 5) {
                        final long bounces = (delta + this.bannerAccumulator) / 100L;
                        this.bannerAccumulator += delta - bounces * 100L;
                        if (bounces == 0L) {
                            this.bannerY = 5;
                        }
                        else {
                            this.bannerY = 1;
                        }
                        // Vibration is refreshed on every tick while exactly 5 seconds remain.
                        if (this.timeLeft == 5 && GameCanvas.vibrateOn) {
                            this.owner.canvas.refreshVibration();
                        }
                    }
                    // The clock steps at most once per tick, and only after more than 1000 ms have
                    // passed since the last step; restamping from now drops any overshoot.
                    if (System.currentTimeMillis() - this.lastSecondMillis > 1000L) {
                        --this.timeLeft;
                        // Keeps two digits on screen, so 9 becomes "09".
                        if (this.timeLeft < 10) {
                            this.timeText = new StringBuffer().append("0").append(this.timeLeft).toString();
                        }
                        else {
                            this.timeText = "" + this.timeLeft;
                        }
                        // A pending resume is handled on a second boundary: the music is paused,
                        // reloaded from the same offset and played, then the request is cleared.
                        if (GameCanvas.soundOn && this.owner.canvas.controller.resumeRequested) {
                            this.owner.canvas.player.pause();
                            this.owner.canvas.player.load((byte)2);
                            this.owner.canvas.player.seek(100000L);
                            this.owner.canvas.player.play((byte)2, -1);
                            this.owner.canvas.controller.resumeRequested = false;
                        }
                        this.lastSecondMillis = System.currentTimeMillis();
                    }
                    // Time up: stop the sound, build the result sprite centred on the 240-pixel
                    // width at y 106, store the score in counter 1 and switch to state 4. Setting
                    // paused also skips the reveal countdown below.
                    if (this.timeLeft == 0) {
                        if (GameCanvas.soundOn) {
                            this.owner.canvas.player.load((byte)3);
                            this.owner.canvas.player.stop();
                        }
                        final Image resultImage = Assets.getImage(Assets.RESULT_SHEET);
                        this.resultAnimation = new AnimatedSprite(resultImage, resultImage.getWidth(), resultImage.getHeight() / 6);
                        this.resultAnimation.setPosition((240 - this.resultAnimation.getImageWidth()) / 2, 106);
                        this.resultFrame = 0;
                        this.resultY = 0;
                        ScreenManager.setCounter(1, this.score);
                        this.paused = true;
                        this.state = 4;
                    }
                    // After a pick, the first 600 ms boundary crossed ends the reveal: selection
                    // reopens and a fresh layout is dealt. secondsElapsed never passes 1 here
                    // before it is reset.
                    if (this.answerPending && !this.paused) {
                        final long ticks = (delta + this.countdownAccumulator) / 600L;
                        this.countdownAccumulator += delta - ticks * 600L;
                        if (ticks > 0L) {
                            ++this.secondsElapsed;
                        }
                        if (this.secondsElapsed > 0) {
                            this.secondsElapsed = 0;
                            this.selection = -1;
                            this.pickLayout();
                            this.answerPending = false;
                            break;
                        }
                        break;
                    }
                    break;
                }
                break;
            case 4:
                // Only on the first result tick, a GamePollTask thread starts when sound is on;
                // started keeps it from starting twice.
                if (!this.started) {
                    if (GameCanvas.soundOn) {
                        new Thread(new GamePollTask(this)).start();
                    }
                    this.started = true;
                }
                // The result runs for 70 ticks. First the banner slides down 6 pixels per tick
                // until resultY reaches 106 plus one result frame height; then every fifth tick
                // steps the result sprite, which holds on frame 5.
                if (this.resultFrame < 70) {
                    ++this.resultFrame;
                    if (this.resultY < 106 + this.resultAnimation.getFrameHeight()) {
                        this.resultY += 6;
                        // Vibration fires once, on the first slide step.
                        if (this.resultY == 6 && GameCanvas.vibrateOn) {
                            this.owner.canvas.refreshVibration();
                        }
                    }
                    else if (this.resultFrame % 5 == 0) {
                        if (this.resultAnimation.currentFrame < 5) {
                            this.resultAnimation.nextFrame();
                        }
                        else {
                            this.resultAnimation.currentFrame = 5;
                        }
                    }
                    // In actionPending mode, each of these ticks also resets the owner, stores the
                    // score and prepares the score screen.
                    if (MenuScreen.actionPending) {
                        this.owner.reset();
                        ScreenManager.setCounter(1, this.score);
                        this.owner.canvas.controller.prepareScoreScreen();
                        break;
                    }
                    break;
                }
                else {
                    // After 70 ticks control returns to the owner. actionPending mode sets the
                    // canvas and controller states directly; otherwise the owner switches to
                    // screen 3 with state 7. Both paths release screen 2 and all assets.
                    if (GameCanvas.soundOn) {
                        this.owner.canvas.player.stop();
                    }
                    if (MenuScreen.actionPending) {
                        this.owner.canvas.gameState = 3;
                        GameController.screenState = 12;
                    }
                    else {
                        this.owner.switchTo(3);
                        this.owner.state = 7;
                        ScreenManager.setCounter(1, this.score);
                    }
                    this.owner.releaseScreen(2);
                    Assets.releaseAll();
                    // Cleared last, after every call that still goes through owner.
                    this.owner = null;
                    break;
                }
        }
    }

    public final void paint(final Graphics graphics) {
        // Reset on each paint; only the round branch sets it again.
        this.painting = false;
        // State 1 draws the intro and exits. State 2 breaks out of the switch and falls through to
        // the instruction drawing. State 3 breaks drawRound to reach the round drawing. State 4
        // draws the result and exits.
        done: {
        drawRound:
            while (true) {
                switch (this.state) {
                    case 1:
                        graphics.drawImage(Assets.getImage(Assets.BACKGROUND), 0, 0, 0);
                        this.reelAnimation.setPosition(182, 252);
                        this.reelAnimation.paint(graphics);
                        this.menuPanel.paint(graphics);
                        graphics.drawImage(this.backButton, 2, 320 - this.backButton.getHeight(), 0);
                        break done;
                    case 2:
                        break;
                    case 3:
                        break drawRound;
                    case 4:
                        graphics.drawImage(Assets.getImage(Assets.GAME_BACKGROUND), 0, 0, 0);
                        graphics.drawImage(Assets.getImage(Assets.BANNER), 0, this.resultY, 0);
                        FontRenderer.drawText(graphics, this.timeText, 37, 18 + this.resultY, 4);
                        FontRenderer.drawText(graphics, this.scoreText, 99, 19 + this.resultY, 4);
                        // The result sprite appears only once the banner has slid past 106 plus
                        // one frame height.
                        if (this.resultY > 106 + this.resultAnimation.getFrameHeight()) {
                            this.resultAnimation.paint(graphics);
                            break done;
                        }
                        break done;
                    default:
                        break done;
                }
                graphics.drawImage(Assets.getImage(Assets.BACKGROUND), 0, 0, 0);
                // Title string 45 is centred with x = (240 - text width) / 2 and placed one font
                // height plus 5 pixels above y 30, the panel's top.
                FontRenderer.drawText(graphics, this.strings.getString(45), (240 - FontRenderer.measureText(this.strings.getString(45), (byte)6)) / 2, 30 - (FontRenderer.getFontHeight(6) + 5), 6);
                this.reelAnimation.setPosition(182, 252);
                this.reelAnimation.paint(graphics);
                this.menuPanel.paint(graphics);
                graphics.drawImage(this.backButton, 2, 320 - this.backButton.getHeight(), 0);
                break done;
            }
            // Round frame: the background, the banner at its shake offset, the scroll strip along
            // the bottom edge, then the target if it is not yet matched.
            this.painting = true;
            graphics.drawImage(Assets.getImage(Assets.GAME_BACKGROUND), 0, 0, 0);
            graphics.drawImage(Assets.getImage(Assets.BANNER), 0, this.bannerY, 0);
            this.scrollAnimation.setPosition(0, 320 - this.scrollAnimation.getFrameHeight());
            this.scrollAnimation.paint(graphics);
            // Null after a correct pick, until the next layout.
            if (this.pickFrame != null) {
                graphics.drawImage(this.pickFrame, this.highlightX, this.highlightY, 0);
            }
            FontRenderer.drawText(graphics, this.timeText, 37, 18 + this.bannerY, 4);
            FontRenderer.drawText(graphics, this.scoreText, 99, 19 + this.bannerY, 4);
            // A mark shows only during the reveal after a pick.
            if (this.lastResult == 0 && this.answerPending) {
                graphics.drawImage(this.wrongMark, 95, 107, 0);
            }
            else if (this.lastResult == 1 && this.answerPending) {
                graphics.drawImage(this.rightMark, 95, 107, 0);
            }
            // Derived from variant: variant 0 puts slotFrameA at position A (hitSlot 1), variant 1
            // at B (2) and variant 2 at C (3).
            this.hitSlot = this.variant + 1;
            while (true) {
                while (true) {
                    slots: {
                        // Before a pick, all three frames are drawn at their variant's positions.
                        // After a pick the chosen position's frame is left out, and in its place
                        // the highlight paired with that frame flashes for 300 ms if the slot was
                        // touched.
                        switch (this.variant) {
                            case 0: {
                                if (this.selection == -1) {
                                    graphics.drawImage(this.slotFrameA, this.slotAX, this.slotAY, 0);
                                    graphics.drawImage(this.slotFrameB, this.slotBX, this.slotBY, 0);
                                    graphics.drawImage(this.slotFrameC, this.slotCX, this.slotCY, 0);
                                }
                                else if (this.selection == 1) {
                                    if (this.pressedLeft && System.currentTimeMillis() - this.pressTime < 300L) {
                                        graphics.drawImage(this.selectedHighlight, this.slotAX, this.slotAY, 0);
                                    }
                                    graphics.drawImage(this.slotFrameB, this.slotBX, this.slotBY, 0);
                                    graphics.drawImage(this.slotFrameC, this.slotCX, this.slotCY, 0);
                                }
                                else if (this.selection == 2) {
                                    if (this.pressedMiddle && System.currentTimeMillis() - this.pressTime < 300L) {
                                        graphics.drawImage(this.hoverHighlight, this.slotBX, this.slotBY, 0);
                                    }
                                    graphics.drawImage(this.slotFrameA, this.slotAX, this.slotAY, 0);
                                    graphics.drawImage(this.slotFrameC, this.slotCX, this.slotCY, 0);
                                }
                                else {
                                    // A selection other than 1, 2 or 3 draws no slots.
                                    if (this.selection != 3) {
                                        break slots;
                                    }
                                    if (this.pressedRight && System.currentTimeMillis() - this.pressTime < 300L) {
                                        graphics.drawImage(this.lockedHighlight, this.slotCX, this.slotCY, 0);
                                    }
                                    graphics.drawImage(this.slotFrameA, this.slotAX, this.slotAY, 0);
                                    graphics.drawImage(this.slotFrameB, this.slotBX, this.slotBY, 0);
                                    break slots;
                                }
                                break slots;
                            }
                            // Variant 1 swaps the frames of A and B.
                            case 1: {
                                if (this.selection == -1) {
                                    graphics.drawImage(this.slotFrameA, this.slotBX, this.slotBY, 0);
                                    graphics.drawImage(this.slotFrameB, this.slotAX, this.slotAY, 0);
                                    graphics.drawImage(this.slotFrameC, this.slotCX, this.slotCY, 0);
                                }
                                else if (this.selection == 1) {
                                    if (this.pressedLeft && System.currentTimeMillis() - this.pressTime < 300L) {
                                        graphics.drawImage(this.hoverHighlight, this.slotAX, this.slotAY, 0);
                                    }
                                    graphics.drawImage(this.slotFrameA, this.slotBX, this.slotBY, 0);
                                    graphics.drawImage(this.slotFrameC, this.slotCX, this.slotCY, 0);
                                }
                                else {
                                    if (this.selection == 2) {
                                        if (this.pressedMiddle && System.currentTimeMillis() - this.pressTime < 300L) {
                                            graphics.drawImage(this.selectedHighlight, this.slotBX, this.slotBY, 0);
                                        }
                                        graphics.drawImage(this.slotFrameB, this.slotAX, this.slotAY, 0);
                                        graphics.drawImage(this.slotFrameC, this.slotCX, this.slotCY, 0);
                                        break slots;
                                    }
                                    if (this.selection != 3) {
                                        break slots;
                                    }
                                    if (this.pressedRight && System.currentTimeMillis() - this.pressTime < 300L) {
                                        graphics.drawImage(this.lockedHighlight, this.slotCX, this.slotCY, 0);
                                    }
                                    graphics.drawImage(this.slotFrameA, this.slotBX, this.slotBY, 0);
                                    graphics.drawImage(this.slotFrameB, this.slotAX, this.slotAY, 0);
                                    break slots;
                                }
                                break slots;
                            }
                            // Variant 2 rotates the frames: A shows B's frame, B shows C's and C
                            // shows A's. For example, selection 2 flashes lockedHighlight, which
                            // is C's pair.
                            case 2: {
                                if (this.selection == -1) {
                                    graphics.drawImage(this.slotFrameA, this.slotCX, this.slotCY, 0);
                                    graphics.drawImage(this.slotFrameB, this.slotAX, this.slotAY, 0);
                                    graphics.drawImage(this.slotFrameC, this.slotBX, this.slotBY, 0);
                                }
                                else if (this.selection == 1) {
                                    if (this.pressedLeft && System.currentTimeMillis() - this.pressTime < 300L) {
                                        graphics.drawImage(this.hoverHighlight, this.slotAX, this.slotAY, 0);
                                    }
                                    graphics.drawImage(this.slotFrameA, this.slotCX, this.slotCY, 0);
                                    graphics.drawImage(this.slotFrameC, this.slotBX, this.slotBY, 0);
                                }
                                else {
                                    if (this.selection == 2) {
                                        if (this.pressedMiddle && System.currentTimeMillis() - this.pressTime < 300L) {
                                            graphics.drawImage(this.lockedHighlight, this.slotBX, this.slotBY, 0);
                                        }
                                        graphics.drawImage(this.slotFrameA, this.slotCX, this.slotCY, 0);
                                        graphics.drawImage(this.slotFrameB, this.slotAX, this.slotAY, 0);
                                        break slots;
                                    }
                                    if (this.selection != 3) {
                                        break slots;
                                    }
                                    if (this.pressedRight && System.currentTimeMillis() - this.pressTime < 300L) {
                                        graphics.drawImage(this.selectedHighlight, this.slotCX, this.slotCY, 0);
                                    }
                                    graphics.drawImage(this.slotFrameC, this.slotBX, this.slotBY, 0);
                                    graphics.drawImage(this.slotFrameB, this.slotAX, this.slotAY, 0);
                                    break slots;
                                }
                                break slots;
                            }
                        }
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    public final void release() {
        this.strings = null;
        // topFrames and bodyFrames share the length 6, so one loop clears both.
        for (int i = 0; i < this.bodyFrames.length; ++i) {
            this.topFrames[i] = null;
            this.bodyFrames[i] = null;
        }
        this.pickFrame = null;
        this.slotFrameA = null;
        this.slotFrameB = null;
        this.slotFrameC = null;
        this.random = null;
        this.scoreText = null;
        this.timeText = null;
        this.resultAnimation = null;
        this.titleText = null;
        this.scrollAnimation = null;
    }

    private void pickLayout() {
        this.previousLayout = this.layout;
        // Each term is |nextInt % 3|, 0 to 2, so the sum is 0 to 4, and the bump below can reach
        // 5. Making previous plus new odd guarantees a change: previous 2 with rolls 1 and 1 gives
        // 2, the sum 4 is even, so the layout becomes 3.
        this.layout = Math.abs(this.random.nextInt() % 3) + Math.abs(this.random.nextInt() % 3);
        if ((this.previousLayout + this.layout) % 2 == 0) {
            ++this.layout;
        }
        // Layout n takes topFrames[n] as the target, bodyFrames n, n+1 and n+2 mod 6 as slots A, B
        // and C with matching highlights, and its own target position.
        switch (this.layout) {
            case 0:
                this.pickFrame = this.topFrames[0];
                this.slotFrameA = this.bodyFrames[0];
                this.slotFrameB = this.bodyFrames[1];
                this.slotFrameC = this.bodyFrames[2];
                this.selectedHighlight = this.highlightFrames[0];
                this.hoverHighlight = this.highlightFrames[1];
                this.lockedHighlight = this.highlightFrames[2];
                this.highlightX = 66;
                this.highlightY = 75;
                break;
            case 1:
                this.pickFrame = this.topFrames[1];
                this.slotFrameA = this.bodyFrames[1];
                this.slotFrameB = this.bodyFrames[2];
                this.slotFrameC = this.bodyFrames[3];
                this.selectedHighlight = this.highlightFrames[1];
                this.hoverHighlight = this.highlightFrames[2];
                this.lockedHighlight = this.highlightFrames[3];
                this.highlightX = 115;
                this.highlightY = 81;
                break;
            case 2:
                this.pickFrame = this.topFrames[2];
                this.slotFrameA = this.bodyFrames[2];
                this.slotFrameB = this.bodyFrames[3];
                this.slotFrameC = this.bodyFrames[4];
                this.selectedHighlight = this.highlightFrames[2];
                this.hoverHighlight = this.highlightFrames[3];
                this.lockedHighlight = this.highlightFrames[4];
                this.highlightX = 71;
                this.highlightY = 145;
                break;
            case 3:
                this.pickFrame = this.topFrames[3];
                this.slotFrameA = this.bodyFrames[3];
                this.slotFrameB = this.bodyFrames[4];
                this.slotFrameC = this.bodyFrames[5];
                this.selectedHighlight = this.highlightFrames[3];
                this.hoverHighlight = this.highlightFrames[4];
                this.lockedHighlight = this.highlightFrames[5];
                this.highlightX = 122;
                this.highlightY = 104;
                break;
            case 4:
                this.pickFrame = this.topFrames[4];
                this.slotFrameA = this.bodyFrames[4];
                this.slotFrameB = this.bodyFrames[5];
                this.slotFrameC = this.bodyFrames[0];
                this.selectedHighlight = this.highlightFrames[4];
                this.hoverHighlight = this.highlightFrames[5];
                this.lockedHighlight = this.highlightFrames[0];
                this.highlightX = 141;
                this.highlightY = 81;
                break;
            case 5:
                this.pickFrame = this.topFrames[5];
                this.slotFrameA = this.bodyFrames[5];
                this.slotFrameB = this.bodyFrames[0];
                this.slotFrameC = this.bodyFrames[1];
                this.selectedHighlight = this.highlightFrames[5];
                this.hoverHighlight = this.highlightFrames[0];
                this.lockedHighlight = this.highlightFrames[1];
                this.highlightX = 104;
                this.highlightY = 113;
                break;
        }
        // variant chooses where slotFrameA is drawn; the bounds below use each frame's size at its
        // nominal position A, B or C.
        this.variant = Math.abs(this.random.nextInt() % 3);
        this.slotARight = this.slotAX + this.slotFrameA.getWidth();
        this.slotABottom = this.slotAY + this.slotFrameA.getHeight();
        this.slotBRight = this.slotBX + this.slotFrameB.getWidth();
        this.slotBBottom = this.slotBY + this.slotFrameB.getHeight();
        this.slotCRight = this.slotCX + this.slotFrameC.getWidth();
        this.slotCBottom = this.slotCY + this.slotFrameC.getHeight();
    }

    private void registerHit() {
        // Compared against hitSlot as paint last set it. A correct pick adds 100 points and hides
        // the target; a wrong pick leaves the score unchanged. Either way the reveal starts.
        if (this.selection == this.hitSlot) {
            this.lastResult = 1;
            this.score += 100;
            this.scoreText = "" + this.score;
            this.pickFrame = null;
        }
        else {
            this.lastResult = 0;
        }
        this.answerPending = true;
    }

    final void onDrag(final int x, final int y) {
        switch (this.state) {
            case 1:
                // Only drags inside the panel band, x 1-239 and y 31-99, scroll it: a drag below
                // the press point scrolls down, one above scrolls up, and an equal y changes
                // nothing.
                if (x <= 0 || x >= 240 || y <= 30 || y >= 100) {
                    break;
                }
                if (y > this.pointerY) {
                    this.menuPanel.upPressed = false;
                    this.menuPanel.downPressed = true;
                    this.needsRedraw = true;
                }
                if (y < this.pointerY) {
                    this.menuPanel.upPressed = true;
                    this.menuPanel.downPressed = false;
                    this.needsRedraw = true;
                }
                break;
            case 2:
                break;
            default:
                return;
        }
        // states 1 and 2 both get this scroll check
        if (x <= 0 || x >= 240 || y <= 30 || y >= 100) {
            return;
        }
        if (y > this.pointerY) {
            this.menuPanel.downPressed = true;
            this.menuPanel.upPressed = false;
            this.needsRedraw = true;
        }
        if (y < this.pointerY) {
            this.menuPanel.upPressed = true;
            this.menuPanel.downPressed = false;
            this.needsRedraw = true;
        }
    }

    final void onPress(final int x, final int y) {
        // Stored in every state for onDrag.
        this.pointerY = y;
        switch (this.state) {
            case 3:
                // At most one flag is set: slots are tested A, B, C with strict edges, and the
                // first hit wins.
                this.pressedLeft = false;
                this.pressedMiddle = false;
                this.pressedRight = false;
                if (x > this.slotAX && x < this.slotARight && y > this.slotAY && y < this.slotABottom) {
                    this.pressedLeft = true;
                }
                else if (x > this.slotBX && x < this.slotBRight && y > this.slotBY && y < this.slotBBottom) {
                    this.pressedMiddle = true;
                }
                else if (x > this.slotCX && x < this.slotCRight && y > this.slotCY && y < this.slotCBottom) {
                    this.pressedRight = true;
                }
                // pressTime changes only on a slot hit, so a miss does not restart a flash.
                if (this.pressedLeft || this.pressedMiddle || this.pressedRight) {
                    this.pressTime = System.currentTimeMillis();
                }
                break;
            default:
                break;
        }
    }

    final void onRelease(int x, int y) {
        switch (this.state) {
            case 1:
                // The back-button area is widened by 20 pixels right and up: x from 3 to width +
                // 21, y from 301 - height to 319.
                if (x > 2 && x < 2 + this.backButton.getWidth() + 20 && y > 320 - this.backButton.getHeight() - 20 && y < 320) {
                    this.paused = false;
                    this.needsRedraw = true;
                    this.menuPanel = new DialogBox(this.strings.getString(32), (byte)11, 10, 30, 220, 75);
                    this.menuPanel.setImages(this.panelBorder, this.panelFill);
                    this.state = 2;
                    System.gc();
                    return;
                }
                // A miss clears keys, then falls into the shared check below, which misses the
                // same way.
                GameCanvas.clearKeys();
                break;
            case 2:
                break;
            case 3:
                // A release in a slot picks it only while selection is -1.
                if (x > this.slotAX && x < this.slotARight && y > this.slotAY && y < this.slotABottom) {
                    if (this.selection == -1) {
                        this.selection = 1;
                        this.answerPending = true;
                        this.registerHit();
                    }
                }
                else if (x > this.slotBX && x < this.slotBRight && y > this.slotBY && y < this.slotBBottom) {
                    if (this.selection == -1) {
                        this.selection = 2;
                        this.answerPending = true;
                        this.registerHit();
                    }
                }
                else if (x > this.slotCX && x < this.slotCRight && y > this.slotCY && y < this.slotCBottom) {
                    if (this.selection == -1) {
                        this.selection = 3;
                        this.answerPending = true;
                        this.registerHit();
                    }
                }
                else if (x > 208 && x < 238 && y > 288 && y < 318) {
                    if (GameCanvas.soundOn) {
                        this.owner.canvas.player.pause();
                    }
                    this.owner.canvas.showMenu();
                }
                GameCanvas.clearKeys();
                return;
            default:
                return;
        }
        // states 1 and 2: the same button starts the round
        if (x > 2 && x < 2 + this.backButton.getWidth() + 20 && y > 320 - this.backButton.getHeight() - 20 && y < 320) {
            this.paused = false;
            this.state = 3;
            this.lastSecondMillis = System.currentTimeMillis();
        }
        GameCanvas.clearKeys();
    }
}
