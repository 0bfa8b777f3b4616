/*
 * Runs a timed arithmetic quiz screen in which two operands and a result are shown and the player
 * picks which of four operator tiles links them. A static state value decides what handleInput,
 * update, render and the pointer handlers do: 1 is an intro with a greeting box, 2 a dialog, 4 a
 * panel slide-in, 3 the answering phase, and 5 the closing score animation. The states move 1 → 2
 * → 4 → 3 → 5. The constructor skips straight to 2 with a 30-second clock when
 * MenuScreen.actionPending is set. generateProblem and checkAnswer share the operand, operator and
 * selection fields with the renderer, and update uses millisecond accumulators to pace each
 * animation independently of frame rate.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MathGame
{
    /**
     * Gives access to the canvas, sound player, controller and screen switching; it is set to null
     * at the end of state 5, so this object is finished after that branch.
     */
    ScreenManager owner;
    /**
     * Static, so one value is shared by every instance; the constructor overwrites it with 1 or 2.
     */
    public static int state;
    private DialogBox menu;
    private Localizer strings;
    private Random random;
    /**
     * Leftover milliseconds for the 300 ms spinner step in states 1 and 2 and for the 100 ms slide
     * step in state 4; the same field serves both.
     */
    private long frameAccumulator;
    /**
     * Leftover milliseconds toward the one-second pause that follows an answer before the next
     * problem appears.
     */
    private long secondAccumulator;
    /**
     * 0 is addition, 1 subtraction, 2 multiplication and 3 division, matching the slot index the
     * player picks; a pick is correct only when it equals this value.
     */
    private int opType;
    private int operandA;
    private int operandB;
    private int result;
    /**
     * -1 means the current problem has not been answered yet; every answer path checks this, so
     * only the first pick per problem is scored.
     */
    private int selected = -1;
    private int score = 0;
    private Image tileSheet;
    private Image tileTopLeft;
    private Image tileTopRight;
    private Image tileBottomLeft;
    private Image tileBottomRight;
    private Image selectorImage;
    private Image answerBox;
    private Image spinnerImage;
    private AnimatedSprite spinner;
    private String timeText;
    private String scoreText;
    private String textA = null;
    private String textB = null;
    private String textOp = null;
    private String textResult = null;
    /**
     * Whole seconds left on the countdown; it is decremented by wall-clock time in state 3, and
     * reaching 0 ends the round.
     */
    private int timeLeft = 60;
    /**
     * Counts whole seconds elapsed since an answer; any value above 0 triggers the next problem
     * and resets it.
     */
    private int tickCount = 0;
    private boolean answered;
    private boolean finished;
    /**
     * -1 while no answer is shown, 0 after a wrong pick and 1 after a correct one; render uses it
     * to choose between the answer box and a mark plus the revealed operator tile.
     */
    private int lastResult = -1;
    private Image timerImage;
    private AnimatedSprite timerBar;
    private AnimatedSprite progressBar;
    private Image backButton;
    private Image buttonB;
    private Image buttonA;
    /**
     * Counts state 5 updates up to 70; it paces the slide of the ground strip and the stepping of
     * the progress bar frames.
     */
    private int progress = 0;
    /**
     * Vertical offset in state 5 for the ground strip and the time and score texts, grown by 5 per
     * update.
     */
    private int panelY;
    /**
     * Leftover milliseconds for the 300 ms timer bar frames (timerAccumA) and for the 100 ms
     * bounce window (timerAccumB).
     */
    private long timerAccumA;
    private long timerAccumB;
    /**
     * Wall-clock time of the last countdown decrement; state 4 sets it when entering state 3 so
     * the first second is counted from then.
     */
    private long lastTickMs;
    private Image correctMark;
    private Image wrongMark;
    /**
     * Y offset of the ground strip and the time and score texts in state 3; it is 1 normally and
     * becomes 5 in the last five seconds for frames where no 100 ms boundary was crossed.
     */
    private int bounce;
    private long resultTime;
    /**
     * Touch highlight flags for the four slots: set on pointer down, cleared on drag or release;
     * render draws the selector under the first one set.
     */
    private boolean pickedA;
    private boolean pickedB;
    private boolean pickedC;
    private boolean pickedD;
    /**
     * Clip origin used in state 4 to reveal the panel, and the per-step amounts it moves by,
     * derived from the panel size when leaving state 2.
     */
    private int clipX;
    private int clipY;
    private int stepX;
    private int stepY;
    /**
     * Whether the spinner should keep stepping; input sets it, and update clears it when the
     * spinner wraps from frame 8.
     */
    private boolean animating;
    /**
     * Y of the last pointer press inside the 30–100 band; drags in states 1 and 2 compare against
     * it to decide scroll direction.
     */
    private int pointerY;
    /**
     * Ensures the PollTask thread in state 5 is started at most once for this instance.
     */
    public boolean threadStarted;
    /**
     * True only during a render pass in state 3; update requires it before restarting the music.
     */
    boolean inAnswerPhase;
    
    /**
     * Loads and slices the images, builds the first problem, then picks the start state: with
     * MenuScreen.actionPending it goes to the dialog (state 2) with a 30-second clock, otherwise
     * to the intro (state 1) with 60 seconds.
     */
    public MathGame(final ScreenManager owner) {
        this.score = 0;
        this.scoreText = "" + this.score;
        this.bounce = 1;
        this.animating = true;
        this.threadStarted = false;
        this.inAnswerPhase = false;
        this.owner = owner;
        this.random = new Random();
        // The tile sheet holds the four operator tiles in a 2x2 grid
        this.tileSheet = Assets.getImage(Assets.TILE_SHEET);
        // Each quadrant is half the sheet's width and height; top-left, top-right, bottom-left and
        // bottom-right become slots 0 to 3 and so stand for opType 0 to 3.
        this.tileTopLeft = Assets.cropImage(this.tileSheet, 0, 0, this.tileSheet.getWidth() / 2, this.tileSheet.getHeight() / 2, 0);
        this.tileTopRight = Assets.cropImage(this.tileSheet, this.tileSheet.getWidth() / 2, 0, this.tileSheet.getWidth() / 2, this.tileSheet.getHeight() / 2, 0);
        this.tileBottomLeft = Assets.cropImage(this.tileSheet, 0, this.tileSheet.getHeight() / 2, this.tileSheet.getWidth() / 2, this.tileSheet.getHeight() / 2, 0);
        this.tileBottomRight = Assets.cropImage(this.tileSheet, this.tileSheet.getWidth() / 2, this.tileSheet.getHeight() / 2, this.tileSheet.getWidth() / 2, this.tileSheet.getHeight() / 2, 0);
        this.selectorImage = Assets.getImage(Assets.SELECTOR);
        this.answerBox = Assets.getImage(Assets.ANSWER_BOX);
        this.timerImage = Assets.getImage(Assets.TIMER_SHEET);
        // The timer sheet holds three frames stacked vertically, each one third of the height; the
        // field reference is dropped once the sprite holds the image.
        this.timerBar = new AnimatedSprite(this.timerImage, this.timerImage.getWidth(), this.timerImage.getHeight() / 3);
        this.timerImage = null;
        final Image progressImage = Assets.getImage(Assets.PROGRESS_SHEET);
        // The progress sheet holds six frames stacked vertically, indexed 0 to 5, which state 5
        // steps through.
        this.progressBar = new AnimatedSprite(progressImage, progressImage.getWidth(), progressImage.getHeight() / 6);
        // If either mark fails to load, the exception is only printed and that field stays null.
        try {
            this.correctMark = Assets.getImage(Assets.CORRECT_MARK);
            this.wrongMark = Assets.getImage(Assets.WRONG_MARK);
        }
        catch (Exception ex) {
            System.out.println("Exception in sprite  W  or R");
        }
        // generateProblem fills textA, textB and textResult; textOp is fixed to "=" because the
        // operator itself is the hidden answer.
        this.generateProblem();
        this.textOp = "=";
        this.spinnerImage = Assets.getImage(Assets.SPINNER_SHEET);
        // The spinner sheet holds nine frames side by side, each one ninth of the width; update
        // wraps it after frame 8.
        this.spinner = new AnimatedSprite(this.spinnerImage, this.spinnerImage.getWidth() / 9, this.spinnerImage.getHeight());
        this.spinnerImage = null;
        this.buttonB = Assets.getImage(Assets.BUTTON_B);
        this.buttonA = Assets.getImage(Assets.BUTTON_A);
        this.backButton = Assets.getImage(Assets.BACK_BUTTON);
        this.timeLeft = 60;
        this.strings = Localizer.getInstance();
        // With actionPending the intro is skipped: the dialog is built here, and the clock is cut
        // to 30 seconds.
        if (MenuScreen.actionPending) {
            this.timeLeft = 30;
            MathGame.state = 2;
            this.menu = new DialogBox(this.strings.getString(31), (byte)11, 10, 30, 220, 75);
            this.menu.setImages(this.buttonA, this.buttonB);
        }
        else {
            this.timeLeft = 60;
            MathGame.state = 1;
        }
        this.timeText = "" + this.timeLeft;
    }
    
    /**
     * Polls the key state once per frame and acts only on the current state.
     */
    public final void handleInput() {
        switch (MathGame.state) {
            case 1: {
                // Any of the three confirm codes ends the intro and opens the dialog; clearKeys
                // stops the same press from also confirming the dialog on the next poll.
                if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                    MathGame.state = 2;
                    this.animating = true;
                    this.menu = new DialogBox(this.strings.getString(31), (byte)11, 10, 30, 220, 75);
                    this.menu.setImages(this.buttonA, this.buttonB);
                    GameCanvas.clearKeys();
                }
                // Held, not just pressed, codes drive the greeting box scroll flags, so scrolling
                // continues while the key is down; each flag is reset when its key is released.
                if (GameCanvas.isHeld(2) || GameCanvas.isHeld(8192)) {
                    GameController.greetingBox.upPressed = true;
                    this.animating = true;
                }
                else {
                    GameController.greetingBox.upPressed = false;
                }
                if (GameCanvas.isHeld(1) || GameCanvas.isHeld(128)) {
                    GameController.greetingBox.downPressed = true;
                    this.animating = true;
                    return;
                }
                GameController.greetingBox.downPressed = false;
                return;
            }
            case 2: {
                if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                    // Prepares the slide-in: stepX is a fifth of the panel width and stepY an
                    // eighth of its height, and the clip starts one full panel right and one full
                    // panel above the final spot at (31, 66).
                    this.stepX = Assets.getImage(Assets.PANEL_IMAGE).getWidth() / 5;
                    this.stepY = Assets.getImage(Assets.PANEL_IMAGE).getHeight() / 8;
                    this.clipX = 31 + Assets.getImage(Assets.PANEL_IMAGE).getWidth();
                    this.clipY = 66 - Assets.getImage(Assets.PANEL_IMAGE).getHeight();
                    MathGame.state = 4;
                    this.menu.close();
                    // Cached assets and the dialog images are dropped before play starts; the
                    // spinner is nulled too, which is acceptable because states 1 and 2 are not
                    // re-entered.
                    Assets.releaseAll();
                    this.backButton = null;
                    this.buttonB = null;
                    this.buttonA = null;
                    this.spinner = null;
                    System.gc();
                    GameCanvas.clearKeys();
                }
                if (GameCanvas.isHeld(2) || GameCanvas.isHeld(8192)) {
                    this.menu.upPressed = true;
                    this.animating = true;
                }
                else {
                    this.menu.upPressed = false;
                }
                if (GameCanvas.isHeld(1) || GameCanvas.isHeld(128)) {
                    this.menu.downPressed = true;
                    this.animating = true;
                    return;
                }
                this.menu.downPressed = false;
                return;
            }
            case 3: {
                // This code pauses the music if sound is on and opens the in-game menu.
                if (GameCanvas.isPressed(262144)) {
                    if (GameCanvas.soundOn) {
                        this.owner.canvas.player.pause();
                    }
                    this.owner.canvas.showMenu();
                }
                else if (!GameCanvas.isPressed(131072) && !GameCanvas.isPressed(16) && !GameCanvas.isPressed(1024)) {
                    // The four codes map in order to slots 0 to 3; a pick is ignored once selected
                    // is no longer -1.
                    if (GameCanvas.isPressed(64)) {
                        if (this.selected == -1) {
                            this.selected = 0;
                            this.checkAnswer();
                            this.answered = true;
                        }
                    }
                    else if (GameCanvas.isPressed(128)) {
                        if (this.selected == -1) {
                            this.selected = 1;
                            this.checkAnswer();
                            this.answered = true;
                        }
                    }
                    else if (GameCanvas.isPressed(256)) {
                        if (this.selected == -1) {
                            this.selected = 2;
                            this.checkAnswer();
                            this.answered = true;
                        }
                    }
                    else if (GameCanvas.isPressed(512) && this.selected == -1) {
                        this.selected = 3;
                        this.checkAnswer();
                        this.answered = true;
                    }
                }
                // Clears keys so a single press is acted on once.
                GameCanvas.clearKeys();
            }
            default: {}
        }
    }
    
    /**
     * Advances animations and timers by delta milliseconds for the current state.
     */
    public final void update(final long delta) {
        switch (MathGame.state) {
            case 1: {
                GameController.greetingBox.update(delta);
                if (this.animating) {
                    // Converts elapsed time to whole 300 ms steps and keeps the remainder, e.g. an
                    // accumulator of 250 with delta 100 gives one step and leaves 50; even when
                    // several steps are due, only one frame is advanced.
                    final long frames = (delta + this.frameAccumulator) / 300L;
                    this.frameAccumulator += delta - frames * 300L;
                    if (frames > 0L) {
                        this.spinner.nextFrame();
                        // After nine frames (0 to 8) the spinner is reset to 0 and stops until
                        // input sets animating again.
                        if (this.spinner.currentFrame == 8) {
                            this.spinner.currentFrame = 0;
                            this.animating = false;
                        }
                    }
                    return;
                }
                break;
            }
            case 2: {
                this.menu.update(delta);
                if (this.animating) {
                    final long frames = (delta + this.frameAccumulator) / 300L;
                    this.frameAccumulator += delta - frames * 300L;
                    if (frames > 0L) {
                        this.spinner.nextFrame();
                        if (this.spinner.currentFrame == 8) {
                            this.spinner.currentFrame = 0;
                            this.animating = false;
                        }
                    }
                    return;
                }
                break;
            }
            case 3: {
                // Restarts track 2 from offset 100000 on a loop whenever it has stopped, unless a
                // resume is pending; inAnswerPhase ensures a state 3 frame has been drawn first.
                if (GameCanvas.soundOn && !this.owner.canvas.player.isPlaying() && !this.owner.canvas.controller.resumeRequested && this.inAnswerPhase) {
                    this.owner.canvas.player.load((byte)2);
                    this.owner.canvas.player.seek(100000L);
                    this.owner.canvas.player.play((byte)2, -1);
                }
                if (!this.finished) {
                    // The timer bar advances one frame per 300 ms for as long as the round runs.
                    final long frames = (delta + this.timerAccumA) / 300L;
                    this.timerAccumA += delta - frames * 300L;
                    if (frames > 0L) {
                        this.timerBar.nextFrame();
                    }
                    if (this.timeLeft <= 5) {
                        final long bounces = (delta + this.timerAccumB) / 100L;
                        this.timerAccumB += delta - bounces * 100L;
                        // The bounce alternates between 5 and 1 depending on whether a 100 ms
                        // boundary was crossed this update, which makes the strip and texts
                        // jitter.
                        if (bounces == 0L) {
                            this.bounce = 5;
                        }
                        else {
                            this.bounce = 1;
                        }
                        // Refreshes vibration on every update while exactly five seconds remain.
                        if (this.timeLeft == 5 && GameCanvas.vibrateOn) {
                            this.owner.canvas.refreshVibration();
                        }
                    }
                    // The countdown uses wall-clock time, not delta, and decrements at most once
                    // per update.
                    if (System.currentTimeMillis() - this.lastTickMs > 1000L) {
                        --this.timeLeft;
                        if (this.timeLeft < 10) {
                            // Single digits are zero-padded, so 7 becomes "07", which keeps the
                            // display two characters wide.
                            this.timeText = new StringBuffer().append("0").append(this.timeLeft).toString();
                        }
                        else {
                            this.timeText = "" + this.timeLeft;
                        }
                        if (this.timeLeft == 5) {
                            this.resultTime = System.currentTimeMillis();
                        }
                        // On a pending resume the track is paused, reloaded and looped from the
                        // same offset, and the flag is cleared so this runs once.
                        if (GameCanvas.soundOn && this.owner.canvas.controller.resumeRequested) {
                            this.owner.canvas.player.pause();
                            this.owner.canvas.player.load((byte)2);
                            this.owner.canvas.player.seek(100000L);
                            this.owner.canvas.player.play((byte)2, -1);
                            this.owner.canvas.controller.resumeRequested = false;
                        }
                        this.lastTickMs = System.currentTimeMillis();
                    }
                    // When time runs out, the score is stored in counter 0, the progress bar is
                    // centered horizontally on the 240-pixel-wide screen at y 106, and the state 5
                    // animation counters are reset.
                    if (this.timeLeft == 0) {
                        if (GameCanvas.soundOn) {
                            this.owner.canvas.player.load((byte)3);
                            this.owner.canvas.player.stop();
                        }
                        ScreenManager.setCounter(0, this.score);
                        this.progressBar.setPosition((240 - this.progressBar.getImageWidth()) / 2, 106);
                        this.progress = 0;
                        this.panelY = 0;
                        this.finished = true;
                        MathGame.state = 5;
                    }
                }
                // After an answer, wait a second before showing the next problem
                if (this.answered && !this.finished) {
                    // Uses the same whole-unit accumulator scheme with a 1000 ms unit; the
                    // finished check stops a new problem from being built in the update that ended
                    // the round.
                    final long ticks = (delta + this.secondAccumulator) / 1000L;
                    this.secondAccumulator += delta - ticks * 1000L;
                    if (ticks > 0L) {
                        ++this.tickCount;
                    }
                    if (this.tickCount > 0) {
                        this.tickCount = 0;
                        this.lastResult = -1;
                        this.selected = -1;
                        this.answered = false;
                        this.generateProblem();
                    }
                    return;
                }
                break;
            }
            case 4: {
                // Slide the panel in from the top right
                final long frames = (delta + this.frameAccumulator) / 100L;
                this.frameAccumulator += delta - frames * 100L;
                if (frames > 0L) {
                    // Each 100 ms step moves the clip toward (31, 66) and snaps to it on the last
                    // step, e.g. a 150-pixel-wide panel gives stepX 30 and clipX 181 → 151 → 121 →
                    // 91 → 61 → 31, which is five steps.
                    if (this.clipX > 31 + this.stepX) {
                        this.clipX -= this.stepX;
                    }
                    else {
                        this.clipX = 31;
                    }
                    if (this.clipY < 66 - this.stepY) {
                        this.clipY += this.stepY;
                    }
                    else {
                        this.clipY = 66;
                    }
                    // Play starts only when both axes have arrived; lastTickMs is reset so the
                    // slide time is not taken off the first second.
                    if (this.clipX <= 31 && this.clipY >= 66) {
                        MathGame.state = 3;
                        this.lastTickMs = System.currentTimeMillis();
                    }
                }
                return;
            }
            case 5: {
                // The PollTask thread is started only if sound is on, but the flag is set either
                // way so this check runs once.
                if (!this.threadStarted) {
                    if (GameCanvas.soundOn) {
                        new Thread(new PollTask(this)).start();
                    }
                    this.threadStarted = true;
                }
                // Each update below 70 first slides panelY down by 5 until it reaches 106 plus the
                // bar frame height; after that, every fifth update advances the bar, which stops
                // at frame 5.
                if (this.progress < 70) {
                    ++this.progress;
                    if (this.panelY < 106 + this.progressBar.getFrameHeight()) {
                        this.panelY += 5;
                        // Vibrates once, on the first slide step.
                        if (this.panelY == 5 && GameCanvas.vibrateOn) {
                            this.owner.canvas.refreshVibration();
                        }
                    }
                    else if (this.progress % 5 == 0) {
                        if (this.progressBar.currentFrame < 5) {
                            this.progressBar.nextFrame();
                        }
                        else {
                            this.progressBar.currentFrame = 5;
                        }
                    }
                    // In the actionPending flow, this code resets the owner, stores the score and
                    // prepares the score screen on each update that passes here.
                    if (MenuScreen.actionPending) {
                        this.owner.reset();
                        ScreenManager.setCounter(0, this.score);
                        this.owner.canvas.controller.prepareScoreScreen();
                        return;
                    }
                    break;
                }
                else {
                    // After 70 updates the music stops and the game leaves this screen: to the
                    // score screen when actionPending is set, otherwise to screen 2 with the
                    // owner's state set to 6. The screen's resources are then released.
                    if (GameCanvas.soundOn) {
                        this.owner.canvas.player.stop();
                    }
                    if (MenuScreen.actionPending) {
                        this.owner.canvas.gameState = 3;
                        GameController.screenState = 12;
                        this.owner.canvas.controller.prepareScoreScreen();
                    }
                    else {
                        this.owner.switchTo(2);
                        this.owner.state = 6;
                        ScreenManager.setCounter(0, this.score);
                    }
                    this.owner.releaseScreen(1);
                    Assets.releaseAll();
                    this.owner = null;
                    break;
                }
            }
        }
    }
    
    /**
     * Draws the current state; the screen is laid out for 240 by 320 pixels.
     */
    public final void render(final Graphics graphics) {
        // This is cleared on every frame and set again only in state 3, so update's music restart
        // follows the last drawn state.
        this.inAnswerPhase = false;
        switch (MathGame.state) {
            case 1: {
                graphics.drawImage(Assets.getImage(Assets.MENU_BACKGROUND), 0, 0, 0);
                this.spinner.setPosition(182, 252);
                this.spinner.paint(graphics);
                GameController.greetingBox.paint(graphics);
                graphics.drawImage(this.backButton, 2, 320 - this.backButton.getHeight(), 0);
                return;
            }
            case 2: {
                graphics.drawImage(Assets.getImage(Assets.MENU_BACKGROUND), 0, 0, 0);
                // The title is centered with (240 − text width) / 2 and placed one font height
                // plus 5 pixels above the dialog's top at y 30.
                FontRenderer.drawText(graphics, this.strings.getString(44), (240 - FontRenderer.measureText(this.strings.getString(44), (byte)6)) / 2, 30 - (FontRenderer.getFontHeight(6) + 5), 6);
                this.spinner.setPosition(182, 252);
                this.spinner.paint(graphics);
                this.menu.paint(graphics);
                graphics.drawImage(this.backButton, 2, 320 - this.backButton.getHeight(), 0);
                return;
            }
            case 3: {
                this.inAnswerPhase = true;
                graphics.drawImage(Assets.getImage(Assets.PLAY_BACKGROUND), 0, 0, 0);
                // The bounce offset shifts the ground strip and, below, the time and score texts
                // together.
                graphics.drawImage(Assets.getImage(Assets.GROUND_STRIP), 0, this.bounce, 0);
                this.timerBar.setPosition(3, 55);
                this.timerBar.paint(graphics);
                graphics.drawImage(Assets.getImage(Assets.PANEL_IMAGE), 31, 66, 0);
                // The row at y 130 reads A, gap, B, "=", result, with a 7-pixel spacing between
                // items; the gap is the answer box's width. For example, with box width 30 and
                // text widths 20, 20 and 10, B is drawn at x 106, "=" at 133 and the result at
                // 150.
                FontRenderer.drawText(graphics, this.textA, 42, 130, 3);
                FontRenderer.drawText(graphics, this.textB, 42 + 14 + this.answerBox.getWidth() + FontRenderer.measureText(this.textA, (byte)3), 130, 3);
                FontRenderer.drawText(graphics, this.textOp, 42 + 21 + this.answerBox.getWidth() + FontRenderer.measureText(this.textA, (byte)3) + FontRenderer.measureText(this.textB, (byte)3), 130, 3);
                FontRenderer.drawText(graphics, this.textResult, 42 + 28 + this.answerBox.getWidth() + FontRenderer.measureText(this.textA, (byte)3) + FontRenderer.measureText(this.textB, (byte)3) + FontRenderer.measureText(this.textOp, (byte)3), 130, 3);
                FontRenderer.drawText(graphics, this.timeText, 37, 18 + this.bounce, 4);
                FontRenderer.drawText(graphics, this.scoreText, 99, 19 + this.bounce, 4);
                // The four operator tiles sit 35 pixels apart at x 45, 80, 115 and 150, in slot
                // order 0 to 3.
                graphics.drawImage(this.tileTopLeft, 45, 255, 0);
                graphics.drawImage(this.tileTopRight, 80, 255, 0);
                graphics.drawImage(this.tileBottomLeft, 115, 255, 0);
                graphics.drawImage(this.tileBottomRight, 150, 255, 0);
                // While a slot is pressed, the selector is drawn 10 pixels left of that tile,
                // centered vertically on y 300.
                if (this.pickedA) {
                    graphics.drawImage(this.selectorImage, 35, 300, Graphics.VCENTER | Graphics.LEFT);
                }
                else if (this.pickedB) {
                    graphics.drawImage(this.selectorImage, 70, 300, Graphics.VCENTER | Graphics.LEFT);
                }
                else if (this.pickedC) {
                    graphics.drawImage(this.selectorImage, 105, 300, Graphics.VCENTER | Graphics.LEFT);
                }
                else if (this.pickedD) {
                    graphics.drawImage(this.selectorImage, 140, 300, Graphics.VCENTER | Graphics.LEFT);
                }
                // After an answer, the correct operator tile fills the gap and a wrong or right
                // mark is drawn over the row; before the answer, the empty answer box fills the
                // gap.
                if (this.lastResult == 0) {
                    this.drawSelector(graphics);
                    graphics.drawImage(this.wrongMark, 95, 107, 0);
                }
                else if (this.lastResult == 1) {
                    this.drawSelector(graphics);
                    graphics.drawImage(this.correctMark, 95, 107, 0);
                }
                else {
                    graphics.drawImage(this.answerBox, 42 + FontRenderer.measureText(this.textA, (byte)3) + 7, 125, Graphics.TOP | Graphics.LEFT);
                }
                return;
            }
            case 4: {
                graphics.drawImage(Assets.getImage(Assets.PLAY_BACKGROUND), 0, 0, 0);
                graphics.drawImage(Assets.getImage(Assets.GROUND_STRIP), 0, 1, 0);
                this.timerBar.setPosition(3, 55);
                this.timerBar.paint(graphics);
                // The clip's origin follows clipX and clipY from update, so more of the panel at
                // (31, 66) becomes visible as they reach their final values.
                graphics.setClip(this.clipX, this.clipY, 31 + Assets.getImage(Assets.PANEL_IMAGE).getWidth(), 66 + Assets.getImage(Assets.PANEL_IMAGE).getHeight());
                graphics.drawImage(Assets.getImage(Assets.PANEL_IMAGE), 31, 66, 0);
                return;
            }
            case 5: {
                graphics.drawImage(Assets.getImage(Assets.PLAY_BACKGROUND), 0, 0, 0);
                this.timerBar.setPosition(3, 55);
                this.timerBar.paint(graphics);
                graphics.drawImage(Assets.getImage(Assets.PANEL_IMAGE), 31, 66, 0);
                graphics.drawImage(Assets.getImage(Assets.GROUND_STRIP), 0, this.panelY, 0);
                FontRenderer.drawText(graphics, this.timeText, 37, 18 + this.panelY, 4);
                FontRenderer.drawText(graphics, this.scoreText, 99, 19 + this.panelY, 4);
                // The bar is drawn only when panelY is strictly greater than 106 plus the frame
                // height; e.g. with a sum of 128, panelY stops at 130 and the bar appears.
                if (this.panelY > 106 + this.progressBar.getFrameHeight()) {
                    this.progressBar.paint(graphics);
                }
            }
            default: {}
        }
    }
    
    /**
     * Drops this screen's references to strings, images, texts and sprites.
     */
    public final void releaseResources() {
        this.strings = null;
        this.random = null;
        this.tileSheet = null;
        this.tileTopLeft = null;
        this.tileTopRight = null;
        this.tileBottomLeft = null;
        this.tileBottomRight = null;
        this.answerBox = null;
        this.textA = null;
        this.textB = null;
        this.textOp = null;
        this.textResult = null;
        this.spinner = null;
        this.spinnerImage = null;
        this.scoreText = null;
        this.timeText = null;
        this.backButton = null;
        this.buttonA = null;
        this.buttonB = null;
        this.progressBar = null;
    }
    
    // Builds a new problem; opType is the hidden operator the player has to pick
    private void generateProblem() {
        // Clearing lastResult hides the mark and the revealed tile from the previous problem.
        this.lastResult = -1;
        try {
            // Each operand is the absolute value of a random int modulo 99, giving 0 to 98; zeros
            // are replaced by 9 and 3 so later division and modulo steps never see 0.
            this.operandA = this.random.nextInt();
            this.operandA = Math.abs(this.operandA % 99);
            this.operandB = this.random.nextInt();
            this.operandB = Math.abs(this.operandB % 99);
            if (this.operandA == 0) {
                this.operandA = 9;
            }
            if (this.operandB == 0) {
                this.operandB = 3;
            }
            // The operator is chosen uniformly from 0 to 3.
            this.opType = this.random.nextInt();
            this.opType = Math.abs(this.opType) % 4;
            switch (this.opType) {
                case 0: {
                    this.result = this.operandA + this.operandB;
                    // A sum of 100 or more halves both operands, e.g. 70 + 45 becomes 35 + 22 =
                    // 57; since each operand is at most 98, the halved sum is at most 98.
                    if (this.result >= 100) {
                        this.operandA /= 2;
                        this.operandB /= 2;
                    }
                    this.result = this.operandA + this.operandB;
                    break;
                }
                case 1: {
                    // Keeps the difference non-negative; otherwise the operands are swapped
                    // without a temporary, e.g. A 12, B 40 gives A 52, B 12, A 40, and the result
                    // is 28. Equal operands give 0.
                    if (this.operandA > this.operandB) {
                        this.result = this.operandA - this.operandB;
                        break;
                    }
                    this.operandA += this.operandB;
                    this.operandB = this.operandA - this.operandB;
                    this.operandA -= this.operandB;
                    this.result = this.operandA - this.operandB;
                    break;
                }
                case 2: {
                    // When the product is 100 or more, the larger operand is divided by the
                    // smaller. A quotient of 1 is replaced by 3 or 5, and a second division is
                    // made if the product is still too big. For example, 40 × 7 becomes 5 × 7 =
                    // 35.
                    if (this.operandA * this.operandB >= 100) {
                        if (this.operandA > this.operandB) {
                            this.operandA /= this.operandB;
                            if (this.operandA == 1) {
                                this.operandA = 3;
                            }
                        }
                        else {
                            this.operandB /= this.operandA;
                            if (this.operandB == 1) {
                                this.operandB = 5;
                            }
                        }
                        if (this.operandA * this.operandB >= 100) {
                            if (this.operandA > this.operandB) {
                                this.operandA /= this.operandB;
                            }
                            else {
                                this.operandB /= this.operandA;
                            }
                        }
                        // Any operand left at 0 or 1 falls back to the fixed pair 18 × 3.
                        if (this.operandA == 1 || this.operandB == 1 || this.operandA == 0 || this.operandB == 0) {
                            this.operandA = 18;
                            this.operandB = 3;
                        }
                        this.result = this.operandA * this.operandB;
                        break;
                    }
                    if (this.operandA == 1 || this.operandB == 1 || this.operandA == 0 || this.operandB == 0) {
                        this.operandA = 18;
                        this.operandB = 3;
                    }
                    this.result = this.operandA * this.operandB;
                    break;
                }
                case 3: {
                    // Division needs the dividend to be at least the divisor, so the operands are
                    // swapped through a temporary when B is larger.
                    if (this.operandB > this.operandA) {
                        final int operandA = this.operandB;
                        this.operandB = this.operandA;
                        this.operandA = operandA;
                        // Already divisible pairs are used as is, apart from the fallback to 18 /
                        // 3 when an operand is 1.
                        if (this.operandA % this.operandB == 0) {
                            if (this.operandA == 1 || this.operandB == 1 || this.operandA == 0 || this.operandB == 0) {
                                this.operandA = 18;
                                this.operandB = 3;
                            }
                            this.result = this.operandA / this.operandB;
                            break;
                        }
                        // Otherwise the dividend is rounded down to a multiple of B and scaled by
                        // a random factor: 0–2 for 34–49, 0–3 for 20–33, 0–5 below 20, and
                        // unchanged from 50 up. For example, 47 and 9 give 45; ×2 makes 90 / 9 =
                        // 10, while ×0 gives 0 and falls back to 18 / 3 = 6.
                        this.operandA -= this.operandA % this.operandB;
                        if (this.operandA > 33 && this.operandA < 50) {
                            this.operandA *= Math.abs(this.random.nextInt() % 3);
                        }
                        else if (this.operandA >= 20 && this.operandA <= 33) {
                            this.operandA *= Math.abs(this.random.nextInt() % 4);
                        }
                        else if (this.operandA < 20) {
                            this.operandA *= Math.abs(this.random.nextInt() % 6);
                        }
                        if (this.operandA == 1 || this.operandB == 1 || this.operandA == 0 || this.operandB == 0) {
                            this.operandA = 18;
                            this.operandB = 3;
                        }
                        this.result = this.operandA / this.operandB;
                        break;
                    }
                    // This is the same exact-division logic as above, for the case where A already
                    // is the larger operand.
                    if (this.operandA % this.operandB == 0) {
                        if (this.operandA == 1 || this.operandB == 1 || this.operandA == 0 || this.operandB == 0) {
                            this.operandA = 18;
                            this.operandB = 3;
                        }
                        this.result = this.operandA / this.operandB;
                        break;
                    }
                    this.operandA -= this.operandA % this.operandB;
                    if (this.operandA > 33 && this.operandA < 50) {
                        this.operandA *= Math.abs(this.random.nextInt() % 3);
                    }
                    else if (this.operandA >= 20 && this.operandA <= 33) {
                        this.operandA *= Math.abs(this.random.nextInt() % 4);
                    }
                    else if (this.operandA < 20) {
                        this.operandA *= Math.abs(this.random.nextInt() % 6);
                    }
                    if (this.operandA == 1 || this.operandB == 1 || this.operandA == 0 || this.operandB == 0) {
                        this.operandA = 18;
                        this.operandB = 3;
                    }
                    this.result = this.operandA / this.operandB;
                    break;
                }
            }
            this.textA = "";
            this.textB = "";
            this.textResult = "";
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("Ex======= ").append(ex).toString());
        }
        // Values under 10 get a leading "0", so 7 is shown as "07"; the strings were reset to ""
        // inside the try block.
        if (this.operandA < 10) {
            this.textA = "0";
        }
        if (this.operandB < 10) {
            this.textB = "0";
        }
        if (this.result < 10) {
            this.textResult = "0";
        }
        this.textA = new StringBuffer().append(this.textA).append(this.operandA).toString();
        this.textB = new StringBuffer().append(this.textB).append(this.operandB).toString();
        this.textResult = new StringBuffer().append(this.textResult).append(this.result).toString();
    }
    
    /**
     * A pick matching opType adds 100 points and refreshes the score text; a wrong pick costs
     * nothing and only sets the wrong mark.
     */
    private void checkAnswer() {
        if (this.selected == this.opType) {
            this.lastResult = 1;
            this.score += 100;
            this.scoreText = "" + this.score;
        }
        else {
            this.lastResult = 0;
        }
    }
    
    /**
     * Draws the tile for the correct operator in the gap after A, at x 42 + 14 + width of A, the
     * same spot that B's position leaves for it.
     */
    private void drawSelector(final Graphics graphics) {
        switch (this.opType) {
            case 0: {
                graphics.drawImage(this.tileTopLeft, 42 + 14 + FontRenderer.measureText(this.textA, (byte)3), 130, 0);
                return;
            }
            case 1: {
                graphics.drawImage(this.tileTopRight, 42 + 14 + FontRenderer.measureText(this.textA, (byte)3), 130, 0);
                return;
            }
            case 2: {
                graphics.drawImage(this.tileBottomLeft, 42 + 14 + FontRenderer.measureText(this.textA, (byte)3), 130, 0);
                return;
            }
            case 3: {
                graphics.drawImage(this.tileBottomRight, 42 + 14 + FontRenderer.measureText(this.textA, (byte)3), 130, 0);
                break;
            }
            default: {}
        }
    }
    
    /**
     * Presses in the band between y 30 and 100 record pointerY for later drag direction. In state
     * 3, the first slot whose hit area contains the point is highlighted.
     */
    final void onPointerDown(final int x, final int y) {
        if (x > 0 && x < 240 && y > 30 && y < 100) {
            this.pointerY = y;
        }
        switch (MathGame.state) {
            case 3: {
                // Each slot accepts either the tile rectangle or a 25 by 35 area 10 pixels further
                // left around the selector, reaching to the bottom edge at y 320.
                if ((x > 45 && x < 70 && y > 250 && y < 300) || (x > 35 && x < 60 && y > 285 && y < 320)) {
                    this.pickedA = true;
                    return;
                }
                if ((x > 80 && x < 105 && y > 250 && y < 300) || (x > 70 && x < 95 && y > 285 && y < 320)) {
                    this.pickedB = true;
                    return;
                }
                if ((x > 115 && x < 140 && y > 250 && y < 300) || (x > 105 && x < 130 && y > 285 && y < 320)) {
                    this.pickedC = true;
                    return;
                }
                if ((x > 150 && x < 175 && y > 250 && y < 300) || (x > 140 && x < 165 && y > 285 && y < 320)) {
                    this.pickedD = true;
                }
            }
            default: {}
        }
    }
    
    /**
     * Acts on release: the back button in states 1 and 2, and the pause button or an answer slot
     * in state 3.
     */
    final void onPointerUp(final int x, final int y) {
        switch (MathGame.state) {
            case 1: {
                // The back button's hit area is enlarged 20 pixels to the right and upward beyond
                // the image.
                if (x > 2 && x < 2 + this.backButton.getWidth() + 20 && y > 320 - this.backButton.getHeight() - 20 && y < 320) {
                    MathGame.state = 2;
                    this.animating = true;
                    this.menu = new DialogBox(this.strings.getString(31), (byte)11, 10, 30, 220, 75);
                    this.menu.setImages(this.buttonA, this.buttonB);
                    return;
                }
                break;
            }
            case 2: {
                // This follows the same slide-in setup as the confirm key in state 2, but it runs
                // only on a release over the back button.
                if (x > 2 && x < 2 + this.backButton.getWidth() + 20 && y > 320 - this.backButton.getHeight() - 20 && y < 320) {
                    this.stepX = Assets.getImage(Assets.PANEL_IMAGE).getWidth() / 5;
                    this.stepY = Assets.getImage(Assets.PANEL_IMAGE).getHeight() / 8;
                    this.clipX = 31 + Assets.getImage(Assets.PANEL_IMAGE).getWidth();
                    this.clipY = 66 - Assets.getImage(Assets.PANEL_IMAGE).getHeight();
                    MathGame.state = 4;
                    Assets.releaseAll();
                    this.backButton = null;
                    this.buttonB = null;
                    this.buttonA = null;
                    this.spinner = null;
                    System.gc();
                }
                GameCanvas.clearKeys();
                return;
            }
            case 3: {
                // The area from 208 to 238 by 288 to 318 in the bottom-right corner acts as a
                // pause button.
                if (x > 208 && x < 238 && y > 288 && y < 318) {
                    if (GameCanvas.soundOn) {
                        this.owner.canvas.player.pause();
                    }
                    this.owner.canvas.showMenu();
                }
                else if (!GameCanvas.isPressed(131072) && !GameCanvas.isPressed(16) && !GameCanvas.isPressed(1024)) {
                    if ((x > 45 && x < 70 && y > 250 && y < 300) || (x > 35 && x < 60 && y > 285 && y < 320)) {
                        if (this.selected == -1) {
                            this.pickedA = false;
                            this.pickedB = false;
                            this.pickedC = false;
                            this.pickedD = false;
                            this.selected = 0;
                            this.checkAnswer();
                            this.answered = true;
                        }
                    }
                    else if ((x > 80 && x < 105 && y > 250 && y < 300) || (x > 70 && x < 95 && y > 285 && y < 320)) {
                        if (this.selected == -1) {
                            this.pickedA = false;
                            this.pickedB = false;
                            this.pickedC = false;
                            this.pickedD = false;
                            this.selected = 1;
                            this.checkAnswer();
                            this.answered = true;
                        }
                    }
                    else if ((x > 115 && x < 140 && y > 250 && y < 300) || (x > 105 && x < 130 && y > 285 && y < 320)) {
                        if (this.selected == -1) {
                            this.pickedA = false;
                            this.pickedB = false;
                            this.pickedC = false;
                            this.pickedD = false;
                            this.selected = 2;
                            this.checkAnswer();
                            this.answered = true;
                        }
                    }
                    else if (((x > 150 && x < 175 && y > 250 && y < 300) || (x > 140 && x < 165 && y > 285 && y < 320)) && this.selected == -1) {
                        this.pickedA = false;
                        this.pickedB = false;
                        this.pickedC = false;
                        this.pickedD = false;
                        this.selected = 3;
                        this.checkAnswer();
                        this.answered = true;
                    }
                }
                // All highlight flags are cleared on every release in state 3, whether or not a
                // slot was hit.
                this.pickedA = false;
                this.pickedB = false;
                this.pickedC = false;
                this.pickedD = false;
                break;
            }
        }
    }
    
    /**
     * A drag inside the top band scrolls the greeting box or dialog by setting its up or down
     * flags. In state 3, dragging over a slot while any highlight is active clears that slot's own
     * flag. Exceptions are caught and printed.
     */
    public final void onPointerDrag(final int x, final int y) {
        try {
            switch (MathGame.state) {
                case 1: {
                    if (x > 0 && x < 240 && y > 30 && y < 100) {
                        // Direction is measured from the press point in pointerY, which is not
                        // updated during the drag; moving below it sets down, and moving above it
                        // sets up.
                        if (y > this.pointerY) {
                            GameController.greetingBox.upPressed = false;
                            GameController.greetingBox.downPressed = true;
                            this.animating = true;
                        }
                        if (y < this.pointerY) {
                            GameController.greetingBox.downPressed = false;
                            GameController.greetingBox.upPressed = true;
                        }
                        this.animating = true;
                        break;
                    }
                    break;
                }
                case 2: {
                    if (x > 0 && x < 240 && y > 30 && y < 100) {
                        if (y > this.pointerY) {
                            this.menu.upPressed = false;
                            this.menu.downPressed = true;
                            this.animating = true;
                        }
                        if (y < this.pointerY) {
                            this.menu.downPressed = false;
                            this.menu.upPressed = true;
                            this.animating = true;
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 3: {
                    // The slot areas here end at y 310 rather than the 320 used for press and
                    // release, so drags in the bottom 10 pixels clear nothing.
                    if ((x > 45 && x < 70 && y > 250 && y < 300) || (x > 35 && x < 60 && y > 285 && y < 310)) {
                        if (!this.pickedA && !this.pickedB && !this.pickedC && !this.pickedD) {
                            break;
                        }
                        this.pickedA = false;
                        break;
                    }
                    else if ((x > 80 && x < 105 && y > 250 && y < 300) || (x > 70 && x < 95 && y > 285 && y < 310)) {
                        if (!this.pickedA && !this.pickedB && !this.pickedC && !this.pickedD) {
                            break;
                        }
                        this.pickedB = false;
                        break;
                    }
                    else if ((x > 115 && x < 140 && y > 250 && y < 300) || (x > 105 && x < 130 && y > 285 && y < 310)) {
                        if (!this.pickedA && !this.pickedB && !this.pickedC && !this.pickedD) {
                            break;
                        }
                        this.pickedC = false;
                        break;
                    }
                    else if (((x > 150 && x < 175 && y > 250 && y < 300) || (x > 140 && x < 165 && y > 285 && y < 310)) && (this.pickedA || this.pickedB || this.pickedC || this.pickedD)) {
                        this.pickedD = false;
                        break;
                    }
                    break;
                }
                default: {}
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("Exception Here::::: : : : ").append(ex).toString());
        }
    }
}
