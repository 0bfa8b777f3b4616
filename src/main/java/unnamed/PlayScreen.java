/*
 * Runs a timed memory round as a four-state machine. States 1 and 2 show scrollable dialog boxes,
 * state 3 is play, and state 4 plays the closing animation before control passes back to the
 * owner. update reads keys, tick advances timers by the elapsed milliseconds, and render draws;
 * the pointer handlers feed touch into the same states. Each round shows three target digits
 * briefly and then hides them, and the player must pick the answer slots whose digits match them
 * in order; three matches add 100 points. render also sets panelClosed and solved, and tick reads
 * them on its next call to move the round on.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayScreen {

    ScreenManager owner;
    /**
     * Screen phase: 1 hint dialog, 2 second dialog, 3 play, 4 closing animation. update, tick,
     * render and the touch handlers all branch on it.
     */
    public int state;
    private DialogBox dialog;
    private Localizer strings;
    private Image leftButtonImage;
    private Image rightButtonImage;
    private Image backButtonImage;
    private Image logoImage;
    private Image scrollBarImage;
    private Image titleBarImage;
    /**
     * Index i holds the picture for digit i + 1, since render maps digits 1 to 6 onto indices 0 to
     * 5.
     */
    private Image[] digitImages = new Image[6];
    private Image bottomBarImage;
    private AnimatedSprite spinnerSprite;
    private AnimatedSprite answerSprite;
    private AnimatedSprite feedbackSprite;
    private Image feedbackImage;
    private AnimatedSprite progressSprite;
    private Image spinnerImage;
    private Image answerImage;
    /**
     * Millisecond accumulators: each call adds the elapsed time, removes whole periods and keeps
     * the remainder for the next call, so short frames still add up to a step.
     */
    private long frameAccumulator;
    private long slowAccumulator;
    private long mediumAccumulator;
    private Image cloudImage;
    private Image cloudImageBack;
    /**
     * Distance the intro panel has slid left. render treats the panel as closed once this reaches
     * 230, since 240 - 230 = 10.
     */
    private int slideOffset = 0;
    /**
     * Horizontal positions of the near and far cloud layers, advanced in tick and wrapped back in
     * render.
     */
    private int cloudOffsetX = 0;
    private int farCloudOffset = 0;
    /**
     * True once the intro panel has slid away. render sets it, and tick reads it to gate the
     * music, the countdown and the round's progress.
     */
    private boolean panelClosed = true;
    private String hintText;
    /**
     * Paired code tables of equal length, indexed together. Every entry is three digits from 1 to
     * 6. shuffleCode splits entry A into the digits on the answer slots and entry B into the
     * target digits.
     */
    private final int[] optionCodesA = {246, 645, 126, 453, 364, 521, 234, 135, 261, 256, 461, 254, 356, 241, 452, 435,
        156, 312, 561, 451, 536, 412, 623, 413, 631, 513, 564, 523, 654, 314, 163, 641, 125, 154,
        625, 342, 243, 531, 621, 563, 431, 415, 143, 632, 132, 542, 162, 652};
    private final int[] optionCodesB = {642, 465, 621, 543, 463, 251, 432, 513, 612, 526, 641, 452, 635, 412, 542, 534,
        651, 231, 615, 154, 356, 214, 362, 314, 163, 135, 465, 352, 564, 413, 631, 461, 251, 541,
        562, 423, 342, 153, 261, 356, 341, 145, 413, 326, 321, 254, 216, 562};
    /**
     * Digits of the current A code from left to right, drawn on the three slots the player picks
     * from.
     */
    private int[] answerDigits = new int[3];
    /**
     * Digits of the current B code from left to right, which the player must match in order.
     */
    private int[] expectedDigits = new int[3];
    private int digitX;
    private int digitY;
    private int slotX;
    private int pendingCodeB;
    private int pendingCodeA;
    /**
     * Number of target digits matched this round, 0 to 3. checkDigit compares against
     * expectedDigits at this index.
     */
    private int inputIndex;
    /**
     * Number of target digits render draws while showSlots is set: 3 during the preview, then 1
     * and 2 as matches come in.
     */
    private int digitCount = 3;
    private int solvedTicks;
    private int randomIndex;
    private int digitIndex;
    private int slotStartX = 25;
    private int slotY = 140;
    private int slotSpacing = 67;
    private int digitStartX = 28;
    private int bottomY = 310;
    private int digitSpacing = 65;
    private boolean showSlots = true;
    /**
     * While true, picks are ignored. It is set at the start of each round and cleared in tick
     * after the 800 ms preview.
     */
    private boolean inputLocked = false;
    /**
     * Set by render once lastGuess holds a result. tick then shows the outcome and starts a new
     * round.
     */
    private boolean solved;
    private static final Random random = new Random();
    /**
     * -1 while no result, 0 after a wrong pick, 1 after all three digits matched.
     */
    private int lastGuess = -1;
    private int score;
    private int secondsLeft;
    /**
     * Built from score's default of 0 and rebuilt each time checkDigit adds points.
     */
    private String scoreText = "" + score;
    private String timeText;
    /**
     * When true, the countdown is frozen. Play clears it, and the end of time sets it again.
     */
    private boolean timerDisabled;
    private AnimatedSprite exitSprite;
    private int exitFrame = 0;
    private int exitY;
    private AnimatedSprite tabSprite;
    private Image tabImage;
    /**
     * Vertical offset of the header. It is normally 1 and drops to 5 for part of each 100 ms step
     * in the last five seconds, which makes the header shake.
     */
    private int blinkY = 1;
    private long blinkAccumulator;
    /**
     * Requests one pass of the spinner animation in the dialog states. It is cleared when the
     * spinner wraps back to frame 0.
     */
    private boolean needsRedraw = true;
    /**
     * Marks the answer slot held down by touch. It is set on press and cleared on release, and
     * render reads it to animate the feedback sprite.
     */
    private boolean touchedSlot0 = false;
    private boolean touchedSlot1 = false;
    private boolean touchedSlot2 = false;
    private boolean firstRun = true;
    private long lastSecondMillis;
    /**
     * Ensures the closing state starts its GameLoop at most once.
     */
    public boolean threadStarted = false;
    /**
     * True only while the last render drew the play state. tick pauses the player when it is
     * false.
     */
    boolean rendering = false;
    /**
     * Y coordinate of the last press, used by handleDrag to tell the scroll direction.
     */
    private int lastTouchY;

    public PlayScreen(ScreenManager owner) {
        this.owner = owner;
        // actionPending skips the hint. The screen opens at state 2 with a 30 second round and the
        // play flags already set. Otherwise it starts at state 1 with 60 seconds and the timer
        // frozen.
        if (MenuScreen.actionPending) {
            secondsLeft = 30;
            state = 2;
            timerDisabled = false;
            inputLocked = true;
            panelClosed = false;
        } else {
            secondsLeft = 60;
            state = 1;
            timerDisabled = true;
        }
        timeText = "" + secondsLeft;
        strings = Localizer.getInstance();
        loadImages();
    }

    private void loadImages() {
        rightButtonImage = Assets.getImage(Assets.IMG_HUD_CHROME);
        leftButtonImage = Assets.getImage(Assets.IMG_BUTTON_LEFT);
        backButtonImage = Assets.getImage(Assets.IMG_SOUND_ICON);
        spinnerImage = Assets.getImage(Assets.IMG_REEL_SHEET);
        // Sheets are cut into equal frames: the spinner into 9 across, the answer and feedback
        // sheets into 3 across, the bar sheet into 2 down and the tab sheet into 3 down.
        spinnerSprite = new AnimatedSprite(spinnerImage, spinnerImage.getWidth() / 9, spinnerImage.getHeight());
        answerImage = Assets.getImage(Assets.IMG_SHEET_B);
        answerSprite = new AnimatedSprite(answerImage, answerImage.getWidth() / 3, answerImage.getHeight());
        scrollBarImage = Assets.getImage(Assets.IMG_BAR_SHEET);
        progressSprite = new AnimatedSprite(scrollBarImage, scrollBarImage.getWidth(), scrollBarImage.getHeight() / 2);
        feedbackImage = Assets.getImage(Assets.IMG_RESULT_STRIP);
        feedbackSprite = new AnimatedSprite(feedbackImage, feedbackImage.getWidth() / 3, feedbackImage.getHeight());
        // Only the sprites use these sheets from here on, so the fields are cleared.
        answerImage = null;
        spinnerImage = null;
        scrollBarImage = null;
        cloudImage = Assets.getImage(Assets.IMG_CLOUD);
        cloudImageBack = Assets.getImage(Assets.IMG_CLOUD_BACK);
        tabImage = Assets.getImage(Assets.IMG_TAB_SHEET);
        tabSprite = new AnimatedSprite(tabImage, tabImage.getWidth(), tabImage.getHeight() / 3);
        tabImage = null;
        if (MenuScreen.actionPending) {
            dialog = new DialogBox(strings.getString(33), (byte) 11, 10, 30, 220, 75);
        } else {
            // The hint depends on stored counter 1. A value of 2100 or more selects string 50, and
            // anything lower selects string 51.
            if (ScreenManager.getCounter(1) >= 2100) {
                hintText = strings.getString(50);
            } else {
                hintText = strings.getString(51);
            }
            dialog = new DialogBox(hintText, (byte) 11, 10, 30, 220, 75);
        }
        dialog.setImages(leftButtonImage, rightButtonImage);
        logoImage = Assets.getImage(Assets.IMG_BANNER);
        titleBarImage = Assets.getImage(Assets.IMG_HEADER);
        for (int i = 0; i < digitImages.length; i++) {
            // Six consecutive asset ids starting at 39 fill the digit table.
            digitImages[i] = Assets.getImage(39 + i);
        }
        bottomBarImage = Assets.getImage(Assets.IMG_FOOTER);
        // Resets the layout cursors and round state, then draws the first code.
        digitX = digitStartX;
        digitY = bottomY;
        inputIndex = 0;
        digitIndex = 3;
        slotX = slotStartX;
        solvedTicks = 0;
        solved = false;
        shuffleCode();
        exitY = 0;
        exitFrame = 0;
    }

    // Picks a random code pair and splits both three-digit codes into their digits.
    private void shuffleCode() {
        digitIndex = 2;
        digitCount = 3;
        randomIndex = random.nextInt();
        // Taking the remainder before abs keeps the index in 0..47. For example, nextInt() = -50
        // gives -50 % 48 = -2 and index 2, so the codes are 126 and 621, answerDigits = {1, 2, 6}
        // and expectedDigits = {6, 2, 1}.
        randomIndex = Math.abs(randomIndex % optionCodesA.length);
        pendingCodeA = optionCodesA[randomIndex];
        pendingCodeB = optionCodesB[randomIndex];
        // Peels off the last digit into the highest index first. Because the codes have three
        // digits, each loop runs three times and fills indices 2, 1 and 0.
        while (pendingCodeA != 0) {
            answerDigits[digitIndex] = pendingCodeA % 10;
            digitIndex--;
            pendingCodeA /= 10;
        }
        digitIndex = 2;
        while (pendingCodeB != 0) {
            expectedDigits[digitIndex] = pendingCodeB % 10;
            digitIndex--;
            pendingCodeB /= 10;
        }
        // A fresh code starts with the full target visible for the preview.
        showSlots = true;
    }

    final public void update() {
        // Keys only change state and flags here; timing and animation happen in tick.
        switch (state) {
            case 1:
                // Any of these three keys leaves the hint for the second dialog, which is rebuilt
                // with string 33. Clearing the keys keeps the same press from being read again.
                if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                    state = 2;
                    needsRedraw = true;
                    dialog = new DialogBox(strings.getString(33), (byte) 11, 10, 30, 220, 75);
                    dialog.setImages(leftButtonImage, rightButtonImage);
                    GameCanvas.clearKeys();
                }
                // Held keys scroll the dialog, and needsRedraw restarts the spinner.
                if (GameCanvas.isHeld(2) || GameCanvas.isHeld(8192)) {
                    dialog.upPressed = true;
                    needsRedraw = true;
                } else {
                    dialog.upPressed = false;
                }
                if (GameCanvas.isHeld(1) || GameCanvas.isHeld(128)) {
                    dialog.downPressed = true;
                    needsRedraw = true;
                } else {
                    dialog.downPressed = false;
                }
                break;
            case 2:
                // Confirming here starts play: the timer runs, input stays locked for the preview,
                // and the panel must slide away before the round begins.
                if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16) || GameCanvas.isPressed(1024)) {
                    state = 3;
                    timerDisabled = false;
                    inputLocked = true;
                    panelClosed = false;
                    System.gc();
                    GameCanvas.clearKeys();
                }
                if (GameCanvas.isHeld(2) || GameCanvas.isHeld(8192)) {
                    dialog.upPressed = true;
                    needsRedraw = true;
                } else {
                    dialog.upPressed = false;
                }
                if (GameCanvas.isHeld(1) || GameCanvas.isHeld(128)) {
                    dialog.downPressed = true;
                    needsRedraw = true;
                } else {
                    dialog.downPressed = false;
                }
                break;
            case 3:
                // Digit keys pick slots 0, 1 and 2 only while a round is open: not solved, no
                // wrong pick pending, and the preview over.
                if (!solved && lastGuess != 0 && !inputLocked) {
                    if (GameCanvas.isPressed(64)) {
                        checkDigit(answerDigits[0]);
                    } else if (GameCanvas.isPressed(128)) {
                        checkDigit(answerDigits[1]);
                    } else if (GameCanvas.isPressed(256)) {
                        checkDigit(answerDigits[2]);
                    }
                }
                // This key pauses the music when sound is on and opens the menu.
                if (GameCanvas.isPressed(262144)) {
                    if (GameCanvas.soundOn) {
                        owner.canvas.player.pause();
                    }
                    owner.canvas.showMenu();
                }
                // Keys are cleared on every play update, so a press is read at most once.
                GameCanvas.clearKeys();
                break;
            case 4:
                break;
        }
    }

    final public void tick(long elapsedTime) {
        long numTicks;
        switch (state) {
            case 1:
                dialog.update(elapsedTime);
                if (needsRedraw) {
                    frameAccumulator += elapsedTime;
                    // Each call that completes at least one 300 ms period advances the spinner one
                    // frame. For example, 350 ms gives one step and leaves 50 ms for next time. At
                    // frame 8 the spinner wraps to 0 and stops until needsRedraw is set again.
                    numTicks = frameAccumulator / 300L;
                    frameAccumulator -= numTicks * 300L;
                    if (numTicks > 0) {
                        spinnerSprite.nextFrame();
                        if (spinnerSprite.currentFrame == 8) {
                            spinnerSprite.currentFrame = 0;
                            needsRedraw = false;
                        }
                    }
                }
                break;
            case 2:
                dialog.update(elapsedTime);
                if (needsRedraw) {
                    frameAccumulator += elapsedTime;
                    numTicks = frameAccumulator / 300L;
                    frameAccumulator -= numTicks * 300L;
                    if (numTicks > 0) {
                        spinnerSprite.nextFrame();
                        if (spinnerSprite.currentFrame == 8) {
                            spinnerSprite.currentFrame = 0;
                            needsRedraw = false;
                        }
                    }
                }
                break;
            case 3:
                // Nothing starts while the player is playing, a resume is pending, or the last
                // render was not the play state, and that last case pauses it. Once the panel is
                // closed and the preview runs, the first pass also starts the one-second clock.
                // Later passes restart the track only when sound is on.
                if (owner.canvas.player.isPlaying() || owner.canvas.controller.resumeRequested || !rendering) {
                    if (!rendering) {
                        owner.canvas.player.pause();
                    }
                } else if (inputLocked && panelClosed) {
                    if (firstRun) {
                        lastSecondMillis = System.currentTimeMillis();
                        owner.canvas.player.load((byte) 2);
                        owner.canvas.player.seek(100000L);
                        owner.canvas.player.play((byte) 2, -1);
                        firstRun = false;
                    } else if (GameCanvas.soundOn) {
                        owner.canvas.player.load((byte) 2);
                        owner.canvas.player.seek(100000L);
                        owner.canvas.player.play((byte) 2, -1);
                    }
                }
                // Clouds move one pixel per call once 200 ms have built up; render wraps them.
                frameAccumulator += elapsedTime;
                numTicks = frameAccumulator / 200L;
                frameAccumulator -= numTicks * 200L;
                if (numTicks > 0) {
                    cloudOffsetX++;
                    farCloudOffset++;
                }
                // The panel slides 5 px on a call that brings at least 5 ms. The bar sprite steps
                // only when 10 ms or more have built up, and the tab sprite only at 55 ms or more.
                if (!panelClosed) {
                    slowAccumulator += elapsedTime;
                    numTicks = slowAccumulator / 5L;
                    slowAccumulator -= numTicks * 5L;
                    if (numTicks > 0) {
                        slideOffset += 5;
                    }
                    if (numTicks > 1) {
                        progressSprite.nextFrame();
                    }
                    if (numTicks > 10) {
                        tabSprite.nextFrame();
                    }
                } else if (solved && panelClosed) {
                    mediumAccumulator += elapsedTime;
                    numTicks = mediumAccumulator / 700L;
                    mediumAccumulator -= numTicks * 700L;
                    if (numTicks > 0) {
                        solvedTicks++;
                    }
                    if (lastGuess == 1) {
                        answerSprite.currentFrame = 1;
                    } else if (lastGuess == 0) {
                        answerSprite.currentFrame = 2;
                    }
                    if (solvedTicks > 0) {
                        solvedTicks = 0;
                        solved = false;
                        shuffleCode();
                        inputLocked = true;
                        inputIndex = 0;
                        lastGuess = -1;
                        answerSprite.currentFrame = 0;
                    }
                } else if (inputLocked && panelClosed) {
                    mediumAccumulator += elapsedTime;
                    numTicks = mediumAccumulator / 800L;
                    mediumAccumulator -= numTicks * 800L;
                    if (numTicks > 0) {
                        showSlots = false;
                        inputLocked = false;
                    }
                }
                if (!timerDisabled && panelClosed) {
                    // In the last five seconds, the header sits at 5 while the built-up time is
                    // under 100 ms, and it returns to 1 on the call that completes a step.
                    if (secondsLeft <= 5) {
                        blinkAccumulator += elapsedTime;
                        numTicks = blinkAccumulator / 100L;
                        blinkAccumulator -= numTicks * 100L;
                        if (numTicks == 0) {
                            blinkY = 5;
                        } else {
                            blinkY = 1;
                        }
                        // refreshVibration is called on every tick while exactly five seconds
                        // remain.
                        if (secondsLeft == 5 && GameCanvas.vibrateOn) {
                            owner.canvas.refreshVibration();
                        }
                    }
                    // Seconds follow the wall clock rather than elapsedTime. A value under 10 gets
                    // a leading zero, so 9 shows as "09".
                    if (System.currentTimeMillis() - lastSecondMillis > 1000L) {
                        lastSecondMillis = System.currentTimeMillis();
                        secondsLeft--;
                        if (secondsLeft < 10) {
                            timeText = "0" + secondsLeft;
                        } else {
                            timeText = "" + secondsLeft;
                        }
                        // A pending resume restarts the track at the next second boundary and
                        // clears the request.
                        if (GameCanvas.soundOn && owner.canvas.controller.resumeRequested) {
                            owner.canvas.player.pause();
                            owner.canvas.player.load((byte) 2);
                            owner.canvas.player.seek(100000L);
                            owner.canvas.player.play((byte) 2, -1);
                            owner.canvas.controller.resumeRequested = false;
                        }
                    }
                    // Time up: the music stops and a finish sprite is built from a sheet of 6
                    // frames stacked vertically, centred on 240 px at y 106. The score goes into
                    // counter 2, the timer freezes, and the closing state begins.
                    if (secondsLeft == 0) {
                        if (GameCanvas.soundOn) {
                            owner.canvas.player.load((byte) 3);
                            owner.canvas.player.stop();
                        }
                        Image finishImage = Assets.getImage(Assets.IMG_FINISH);
                        exitSprite = new AnimatedSprite(finishImage, finishImage.getWidth(), finishImage.getHeight() / 6);
                        exitSprite.setPosition((240 - exitSprite.getImageWidth()) / 2, 106);
                        exitFrame = 0;
                        exitY = 0;
                        ScreenManager.setCounter(2, score);
                        timerDisabled = true;
                        state = 4;
                    }
                }
                break;
            case 4:
                // A GameLoop thread starts at most once, and only when sound is on.
                if (!threadStarted) {
                    if (GameCanvas.soundOn) {
                        new Thread(new GameLoop(this)).start();
                    }
                    threadStarted = true;
                }
                // The closing animation lasts 70 ticks. The header drops 6 px per tick until it
                // reaches 106 plus one frame height, vibrating on its first step. After that the
                // finish sprite advances every fifth tick and holds at frame 5.
                if (exitFrame < 70) {
                    exitFrame++;
                    if (exitY < 106 + exitSprite.getFrameHeight()) {
                        exitY += 6;
                        if (exitY == 6 && GameCanvas.vibrateOn) {
                            owner.canvas.refreshVibration();
                        }
                    } else if (exitFrame % 5 == 0) {
                        if (exitSprite.currentFrame < 5) {
                            exitSprite.nextFrame();
                        } else {
                            exitSprite.currentFrame = 5;
                        }
                    }
                    // With actionPending, the owner is reset and the score screen is prepared on
                    // each of these ticks.
                    if (MenuScreen.actionPending) {
                        owner.reset();
                        ScreenManager.setCounter(2, score);
                        owner.canvas.controller.prepareScoreScreen();
                    }
                } else {
                    // After 70 ticks control passes on. With actionPending, the canvas and
                    // controller states are set; otherwise the owner switches to screen 4 with
                    // state 8 and stores the score. Then this screen is released and all assets
                    // are freed.
                    if (GameCanvas.soundOn) {
                        owner.canvas.player.stop();
                    }
                    if (MenuScreen.actionPending) {
                        owner.canvas.gameState = 3;
                        GameController.screenState = 12;
                    } else {
                        owner.switchTo(4);
                        owner.state = 8;
                        ScreenManager.setCounter(2, score);
                    }
                    owner.releaseScreen(3);
                    owner = null;
                    Assets.releaseAll();
                }
                break;
        }
    }

    final public void render(Graphics canvasGraphics) {
        // Cleared first so that only the play state leaves it true.
        rendering = false;
        int numSlots;
        switch (state) {
            case 1:
                canvasGraphics.drawImage(Assets.getImage(Assets.IMG_BACKGROUND), 0, 0, 0);
                spinnerSprite.setPosition(182, 252);
                spinnerSprite.paint(canvasGraphics);
                dialog.paint(canvasGraphics);
                canvasGraphics.drawImage(backButtonImage, 2, 320 - backButtonImage.getHeight(), 0);
                break;
            case 2:
                canvasGraphics.drawImage(Assets.getImage(Assets.IMG_BACKGROUND), 0, 0, 0);
                FontRenderer.drawText(canvasGraphics, strings.getString(46), (240 - FontRenderer.measureText(strings.getString(46), (byte) 6)) / 2, 30 - (FontRenderer.getFontHeight(6) + 5), 6);
                spinnerSprite.setPosition(182, 252);
                spinnerSprite.paint(canvasGraphics);
                dialog.paint(canvasGraphics);
                canvasGraphics.drawImage(backButtonImage, 2, 320 - backButtonImage.getHeight(), 0);
                break;
            case 3:
                rendering = true;
                canvasGraphics.drawImage(Assets.getImage(Assets.IMG_BACKGROUND_GAME), 0, 0, 0);
                // A cloud past its limit is moved back off the left edge instead of drawn. The far
                // layer is drawn 240 px left of its offset, so its range is twice as wide.
                if (cloudOffsetX < 240) {
                    canvasGraphics.drawImage(cloudImage, cloudOffsetX, cloudImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                } else {
                    cloudOffsetX = -cloudImage.getWidth();
                }
                if (farCloudOffset < 480) {
                    canvasGraphics.drawImage(cloudImageBack, farCloudOffset - 240, cloudImageBack.getHeight() - 50, Graphics.TOP | Graphics.LEFT);
                } else {
                    farCloudOffset = -cloudImageBack.getWidth();
                }
                int logoX;
                int logoY;
                // While the panel has more than 10 px left to travel, it is drawn sliding left
                // with its bar and two tabs, and panelClosed stays false. After that only the logo
                // is drawn at rest and panelClosed becomes true.
                if (240 - slideOffset > 10) {
                    logoX = 240 - slideOffset;
                    logoY = titleBarImage.getHeight() + 15;
                    canvasGraphics.drawImage(logoImage, logoX, logoY, Graphics.TOP | Graphics.HCENTER);
                    progressSprite.setPosition(70 - slideOffset, titleBarImage.getHeight() + 15 + 152);
                    progressSprite.paint(canvasGraphics);
                    tabSprite.setPosition(88 - slideOffset, logoImage.getHeight() + 15);
                    tabSprite.paint(canvasGraphics);
                    tabSprite.setPosition(logoImage.getWidth() - 20 - slideOffset, logoImage.getHeight() + 15);
                    tabSprite.paint(canvasGraphics);
                    panelClosed = false;
                } else {
                    panelClosed = true;
                    canvasGraphics.drawImage(logoImage, 10, titleBarImage.getHeight() + 15, Graphics.TOP | Graphics.HCENTER);
                }
                // The play HUD appears only once the panel is closed; the header and its time and
                // score text follow blinkY.
                if (panelClosed) {
                    canvasGraphics.drawImage(bottomBarImage, 0, 320 - bottomBarImage.getHeight() + 2, 0);
                    canvasGraphics.drawImage(titleBarImage, 0, blinkY, 0);
                    FontRenderer.drawText(canvasGraphics, timeText, 37, 18 + blinkY, 4);
                    FontRenderer.drawText(canvasGraphics, scoreText, 99, 19 + blinkY, 4);
                    canvasGraphics.setColor(255, 255, 214);
                    logoX = (240 - answerSprite.getFrameWidth()) / 2;
                    // Shifting left by 2 multiplies by 4, so the sprite sits above four fifths of
                    // the bottom bar. With a 50 px bar, its y is 320 - 40 - frame height.
                    logoY = 320 - (bottomBarImage.getHeight() << 2) / 5 - answerSprite.getFrameHeight();
                    answerSprite.setPosition(logoX, logoY);
                    answerSprite.paint(canvasGraphics);
                    // Draws the first digitCount target digits from slotStartX in 67 px steps,
                    // with digit d as image d - 1, then resets the cursor for the next frame.
                    if (showSlots) {
                        numSlots = digitCount;
                        for (int i = 0; i < numSlots; i++) {
                            switch (expectedDigits[i]) {
                                case 1:
                                    canvasGraphics.drawImage(digitImages[0], slotX, slotY, Graphics.BOTTOM | Graphics.LEFT);
                                    break;
                                case 2:
                                    canvasGraphics.drawImage(digitImages[1], slotX, slotY, Graphics.BOTTOM | Graphics.LEFT);
                                    break;
                                case 3:
                                    canvasGraphics.drawImage(digitImages[2], slotX, slotY, Graphics.BOTTOM | Graphics.LEFT);
                                    break;
                                case 4:
                                    canvasGraphics.drawImage(digitImages[3], slotX, slotY, Graphics.BOTTOM | Graphics.LEFT);
                                    break;
                                case 5:
                                    canvasGraphics.drawImage(digitImages[4], slotX, slotY, Graphics.BOTTOM | Graphics.LEFT);
                                    break;
                                case 6:
                                    canvasGraphics.drawImage(digitImages[5], slotX, slotY, Graphics.BOTTOM | Graphics.LEFT);
                                    break;
                            }
                            slotX += slotSpacing;
                        }
                        slotX = slotStartX;
                    }
                    // Either result ends the round; tick reads solved next.
                    if (lastGuess == 1) {
                        solved = true;
                    } else if (lastGuess == 0) {
                        solved = true;
                    }
                    // Only one held slot is animated. The feedback sprite steps one frame per
                    // render and is hidden once it reaches frame 2.
                    if (touchedSlot0) {
                        if (feedbackSprite.currentFrame < 3) {
                            feedbackSprite.nextFrame();
                        }
                        feedbackSprite.setPosition(26, 320 - bottomBarImage.getHeight() + 10);
                        feedbackSprite.paint(canvasGraphics);
                        if (feedbackSprite.currentFrame == 2) {
                            feedbackSprite.setVisible(false);
                        }
                    } else if (touchedSlot1) {
                        if (feedbackSprite.currentFrame < 3) {
                            feedbackSprite.nextFrame();
                        }
                        feedbackSprite.setPosition(88, 320 - bottomBarImage.getHeight() + 10);
                        feedbackSprite.paint(canvasGraphics);
                        if (feedbackSprite.currentFrame == 2) {
                            feedbackSprite.setVisible(false);
                        }
                    } else if (touchedSlot2) {
                        if (feedbackSprite.currentFrame < 3) {
                            feedbackSprite.nextFrame();
                        }
                        feedbackSprite.setPosition(153, 320 - bottomBarImage.getHeight() + 10);
                        feedbackSprite.paint(canvasGraphics);
                        if (feedbackSprite.currentFrame == 2) {
                            feedbackSprite.setVisible(false);
                        }
                    }
                    // The three answer digits are drawn in 65 px steps at x 28, 93 and 158 on y
                    // 310, then the cursor is reset.
                    for (int i = 0; i < 3; i++) {
                        switch (answerDigits[i]) {
                            case 1:
                                canvasGraphics.drawImage(digitImages[0], digitX, digitY, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 2:
                                canvasGraphics.drawImage(digitImages[1], digitX, digitY, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 3:
                                canvasGraphics.drawImage(digitImages[2], digitX, digitY, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 4:
                                canvasGraphics.drawImage(digitImages[3], digitX, digitY, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 5:
                                canvasGraphics.drawImage(digitImages[4], digitX, digitY, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 6:
                                canvasGraphics.drawImage(digitImages[5], digitX, digitY, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                        }
                        digitX += digitSpacing;
                    }
                    digitX = digitStartX;
                }
                break;
            case 4:
                // Closing frame: the same background and clouds as play, the logo at rest, and the
                // header with its text drawn at exitY so they slide down together.
                canvasGraphics.drawImage(Assets.getImage(Assets.IMG_BACKGROUND_GAME), 0, 0, 0);
                if (cloudOffsetX < 240) {
                    canvasGraphics.drawImage(cloudImage, cloudOffsetX, cloudImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                } else {
                    cloudOffsetX = -cloudImage.getWidth();
                }
                if (farCloudOffset < 480) {
                    canvasGraphics.drawImage(cloudImageBack, farCloudOffset - 240, cloudImageBack.getHeight() - 50, Graphics.TOP | Graphics.LEFT);
                } else {
                    farCloudOffset = -cloudImageBack.getWidth();
                }
                canvasGraphics.drawImage(logoImage, 10, titleBarImage.getHeight() + 15, Graphics.TOP | Graphics.HCENTER);
                canvasGraphics.drawImage(Assets.getImage(Assets.IMG_HEADER), 0, exitY, 0);
                canvasGraphics.drawImage(bottomBarImage, 0, 320 - bottomBarImage.getHeight(), 0);
                FontRenderer.drawText(canvasGraphics, timeText, 37, 18 + exitY, 4);
                FontRenderer.drawText(canvasGraphics, scoreText, 99, 19 + exitY, 4);
                // The finish sprite appears only after the header has moved past it.
                if (exitY > 106 + exitSprite.getFrameHeight()) {
                    exitSprite.paint(canvasGraphics);
                }
                break;
        }
    }

    /**
     * Compares a picked answer digit with the target at inputIndex. A match advances the index and
     * reveals that many target digits, and any miss sets lastGuess to 0. The third match sets
     * lastGuess to 1 and adds 100. Example: with answer {1, 2, 6} and target {6, 2, 1}, picking
     * slots 2, 1 and then 0 matches all three.
     */
    private void checkDigit(int value) {
        switch (inputIndex) {
            case 0:
                if (value == expectedDigits[0]) {
                    inputIndex++;
                    showSlots = true;
                    digitCount = 1;
                } else {
                    lastGuess = 0;
                }
                break;
            case 1:
                if (value == expectedDigits[1]) {
                    inputIndex++;
                    showSlots = true;
                    digitCount = 2;
                } else {
                    lastGuess = 0;
                }
                break;
            case 2:
                if (value == expectedDigits[2]) {
                    inputIndex++;
                    showSlots = true;
                    digitCount = 3;
                    lastGuess = 1;
                    score += 100;
                    scoreText = "" + score;
                } else {
                    lastGuess = 0;
                }
        }
    }

    /**
     * Drops references to text, images and sprites so they can be reclaimed. Drawing needs them,
     * so this belongs after the screen is finished.
     */
    public final void releaseResources() {
        strings = null;
        leftButtonImage = null;
        rightButtonImage = null;
        backButtonImage = null;
        logoImage = null;
        scrollBarImage = null;
        titleBarImage = null;
        for (int i = 0; i < digitImages.length; i++) {
            digitImages[i] = null;
        }
        bottomBarImage = null;
        spinnerSprite = null;
        answerSprite = null;
        progressSprite = null;
        spinnerImage = null;
        answerImage = null;
        scoreText = null;
        timeText = null;
        exitSprite = null;
        hintText = null;
        tabSprite = null;
    }

    /**
     * In the dialog states, a drag inside the box area between y 30 and 100 scrolls down when the
     * finger is below where it first touched and up when it is above. lastTouchY is only set on
     * press.
     */
    final void handleDrag(int x, int y) {
        switch (state) {
            case 1:
                if (x > 0 && x < 240 && y > 30 && y < 100) {
                    if (y > lastTouchY) {
                        dialog.downPressed = true;
                        dialog.upPressed = false;
                        needsRedraw = true;
                    }
                    if (y < lastTouchY) {
                        dialog.downPressed = false;
                        dialog.upPressed = true;
                        needsRedraw = true;
                    }
                }
                break;
            case 2:
                if (x > 0 && x < 240 && y > 30 && y < 100) {
                    if (y > lastTouchY) {
                        dialog.downPressed = true;
                        dialog.upPressed = false;
                        needsRedraw = true;
                    }
                    if (y < lastTouchY) {
                        dialog.downPressed = false;
                        dialog.upPressed = true;
                        needsRedraw = true;
                    }
                }
                break;
        }
    }

    final void handlePointerPressed(int x, int y) {
        // Recorded in every state for handleDrag.
        lastTouchY = y;
        switch (state) {
            case 3:
                // The bottom-right 30 px box opens the menu. Otherwise, a press inside one of the
                // three slot boxes marks that slot held and shows its feedback sprite; the pick
                // itself happens on release.
                if (x > 208 && x < 238 && y > 288 && y < 318) {
                    if (GameCanvas.soundOn) {
                        owner.canvas.player.pause();
                    }
                    owner.canvas.showMenu();
                } else if (x > 22 && x < 82 && y > 320 - bottomBarImage.getHeight() + 10 && y < 310) {
                    touchedSlot0 = true;
                    feedbackSprite.setVisible(true);
                } else if (x > 88 && x < 148 && y > 320 - bottomBarImage.getHeight() + 10 && y < 310) {
                    touchedSlot1 = true;
                    feedbackSprite.setVisible(true);
                } else if (x > 158 && x < 218 && y > 320 - bottomBarImage.getHeight() + 10 && y < 310) {
                    touchedSlot2 = true;
                    feedbackSprite.setVisible(true);
                }
                if (x > 208 && x < 238 && y > 288 && y < 318) {
                    if (GameCanvas.soundOn) {
                        owner.canvas.player.pause();
                    }
                    owner.canvas.showMenu();
                }
                GameCanvas.clearKeys();
                break;
        }
    }

    final void handlePointerReleased(int x, int y) {
        try {
            switch (state) {
                case 1:
                    // Releasing over the back button area, widened by 20 px, moves from the hint
                    // to the second dialog.
                    if (x > 2 && x < 2 + backButtonImage.getWidth() + 20 && y > 320 - backButtonImage.getHeight() - 20 && y < 320) {
                        state = 2;
                        dialog = new DialogBox(strings.getString(33), (byte) 11, 10, 30, 220, 75);
                        dialog.setImages(leftButtonImage, rightButtonImage);
                    }
                    break;
                case 2:
                    // The same area in state 2 starts play with the same settings as the key path
                    // in update.
                    if (x > 2 && x < 2 + backButtonImage.getWidth() + 20 && y > 320 - backButtonImage.getHeight() - 20 && y < 320) {
                        state = 3;
                        timerDisabled = false;
                        inputLocked = true;
                        panelClosed = false;
                        System.gc();
                    }
                    GameCanvas.clearKeys();
                    break;
                case 3:
                    // A release over a slot box submits that slot's digit under the same guards as
                    // the digit keys.
                    if (!solved && lastGuess != 0 && !inputLocked) {
                        if (x > 22 && x < 82 && y > 320 - bottomBarImage.getHeight() + 10 && y < 310) {
                            touchedSlot0 = false;
                            checkDigit(answerDigits[0]);
                        } else if (x > 88 && x < 148 && y > 320 - bottomBarImage.getHeight() + 10 && y < 310) {
                            touchedSlot0 = false;
                            checkDigit(answerDigits[1]);
                        } else if (x > 158 && x < 218 && y > 320 - bottomBarImage.getHeight() + 10 && y < 310) {
                            touchedSlot0 = false;
                            checkDigit(answerDigits[2]);
                        }
                    }
                    if (x > 208 && x < 238 && y > 288 && y < 318) {
                        if (GameCanvas.soundOn) {
                            owner.canvas.player.pause();
                        }
                        owner.canvas.showMenu();
                    }
                    GameCanvas.clearKeys();
                    // Every release clears all held flags, so the feedback animation stops.
                    touchedSlot0 = false;
                    touchedSlot1 = false;
                    touchedSlot2 = false;
                    break;
            }
        } catch (Exception e) {
            // Exceptions from any branch are printed and not rethrown.
            System.out.println("Print the error: : : " + e);
        }
    }
}
