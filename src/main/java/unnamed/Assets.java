/*
 * Maps each integer id to one image, read from the PNG "/img/{id}.png" on its first request and
 * held in a static 102-slot cache. getImage is the single loading path: getImageHeight goes
 * through it, and the two release methods only clear cache slots, so the next request reads the
 * file again. An id outside 0..101 fails on the array index before any file is read. cropImage
 * does not touch the cache; it cuts a region out of an image the caller already holds.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The image table: each id stands for the PNG /img/{id}.png, read the first time it is
 * asked for and kept until it is released.
 */
public final class Assets {
    /**
     * Each value is both an index into images and the number in the file name, so LETTERS (12) is
     * read from "/img/12.png".
     */
    public static final int BACKGROUND_MENU = 0;
    public static final int BACKGROUND_PANEL = 1;
    public static final int BACKGROUND_PLAIN = 2;
    public static final int BACKGROUND_SCORE = 3;
    public static final int BACKGROUND_GAME = 4;
    public static final int TOP_ARROW = 5;
    public static final int TOP_ARROW_PRESSED = 6;
    public static final int BOTTOM_ARROW = 7;
    public static final int BOTTOM_ARROW_PRESSED = 8;
    public static final int BUTTON_NORMAL = 9;
    public static final int BUTTON_SELECTED = 10;
    public static final int BUTTON_SELECTED_ALT = 11;
    public static final int LETTERS = 12;
    public static final int BOX = 13;
    public static final int BACK = 14;
    public static final int EXIT = 15;
    public static final int RETURN_BUTTON = 16;
    public static final int SCORE_BAR = 17;
    public static final int SCORE_OVERLAY = 18;
    public static final int SCORE_SPRITE = 19;
    public static final int ANIM_SHEET = 20;
    public static final int BACKGROUND_IMAGE = 21;
    public static final int CORNER_IMAGE = 22;
    public static final int SHEET_IMAGE = 23;
    // 24 to 29, 30 to 35: GameScreen's frame sets
    public static final int MENU_SOUND = 36;
    public static final int HUD_ICON = 37;
    public static final int PRELOADED_IMAGE_1 = 38;
    // 39 to 44: PlayScreen's digits
    public static final int PRELOADED_IMAGE_2 = 45;
    public static final int PRELOADED_IMAGE_3 = 46;
    public static final int PRELOADED_IMAGE_4 = 47;
    public static final int MENU_BACKGROUND = 48;
    public static final int PLAY_BACKGROUND = 49;
    public static final int GROUND_STRIP = 50;
    public static final int PANEL_IMAGE = 51;
    public static final int TILE_SHEET = 52;
    public static final int SELECTOR = 53;
    public static final int ANSWER_BOX = 54;
    public static final int TIMER_SHEET = 55;
    public static final int PROGRESS_SHEET = 56;
    public static final int CORRECT_MARK = 57;
    public static final int WRONG_MARK = 58;
    public static final int SPINNER_SHEET = 59;
    public static final int BUTTON_A = 60;
    public static final int BUTTON_B = 61;
    public static final int BACK_BUTTON = 62;
    public static final int BACKGROUND = 63;
    public static final int GAME_BACKGROUND = 64;
    public static final int BANNER = 65;
    public static final int PANEL_BORDER = 66;
    public static final int PANEL_FILL = 67;
    public static final int REEL_SHEET = 68;
    public static final int SCROLL_SHEET = 69;
    public static final int RESULT_SHEET = 70;
    public static final int RIGHT_MARK = 71;
    // 72 to 77: GameScreen's highlight frames
    public static final int IMG_BACKGROUND = 78;
    public static final int IMG_BACKGROUND_GAME = 79;
    public static final int IMG_BUTTON_LEFT = 80;
    public static final int IMG_HUD_CHROME = 81;
    public static final int IMG_SOUND_ICON = 82;
    public static final int IMG_REEL_SHEET = 83;
    public static final int IMG_SHEET_B = 84;
    public static final int IMG_BAR_SHEET = 85;
    public static final int IMG_RESULT_STRIP = 86;
    public static final int IMG_CLOUD = 87;
    public static final int IMG_CLOUD_BACK = 88;
    public static final int IMG_TAB_SHEET = 89;
    public static final int IMG_BANNER = 90;
    public static final int IMG_HEADER = 91;
    public static final int IMG_FOOTER = 92;
    public static final int IMG_FINISH = 93;
    public static final int INTRO_BACKGROUND = 94;
    public static final int DIALOG_BACKGROUND = 95;
    public static final int DIALOG_BUTTON = 96;
    public static final int SOUND_ICON = 97;
    public static final int COIN = 98;
    public static final int SCORE_FRAME = 99;
    public static final int SPRITE_SHEET = 100;
    public static final int FINISH_ANIMATION = 101;

    /**
     * 102 slots cover ids 0 to 101, the highest being FINISH_ANIMATION; the ids that have no
     * constant still get a slot.
     */
    private static final Image[] images = new Image[102];

    private Assets() {
    }

    /**
     * The file is read only while the slot is null, so repeated calls for one id return the same
     * Image object until it is released.
     */
    public static Image getImage(int id) {
        if (images[id] == null) {
            String name = "/img/" + id + ".png";
            try {
                images[id] = Image.createImage(name);
            } catch (Exception e) {
                // Any failure from Image.createImage, including a missing file, becomes an
                // unchecked exception that carries the path, so callers need no try block.
                throw new RuntimeException("Cannot read the image " + name + ": " + e);
            }
        }
        return images[id];
    }

    /**
     * Loads the image if it is not yet cached, just to read its height.
     */
    public static int getImageHeight(int id) {
        return getImage(id).getHeight();
    }

    /**
     * Clears only the cache's reference; an Image already handed to a caller stays usable, and the
     * next getImage for this id reads the file again.
     */
    public static void releaseImage(int id) {
        images[id] = null;
    }

    public static void releaseAll() {
        for (int id = 0; id < images.length; id++) {
            images[id] = null;
        }
    }

    /**
     * Goes through MIDP's Image.createImage(Image, x, y, w, h, transform), which returns a new
     * immutable image of that region with the transform applied; a region that does not lie inside
     * the source throws IllegalArgumentException.
     */
    public static Image cropImage(Image image, int x, int y, int width, int height, int transform) {
        return Image.createImage(image, x, y, width, height, transform);
    }
}
