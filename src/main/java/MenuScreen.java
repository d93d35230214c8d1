/*
 * Drives every screen outside play: a loading splash, an intro, the main menu with its sub-pages,
 * level choice, sound volume, local and online score tables, and high-score name entry. updatePage
 * reads key bits from GameCanvas.pressed and changes state, and paintPage draws from that state;
 * both switch on the static currentPage, which only setPage assigns. setPage loads what a page
 * needs, so page 1 must run before others, because it creates the sound player, font array and
 * record store. Page 2 must run before any page that draws with bitmapFonts. Nearly all state is
 * static and is read or written from GameCanvas and GameScreen.
 */
import com.melrabex.j2me.font.BitmapFont;
import com.melrabex.j2me.rms.GameRecordStore;
import com.melrabex.j2me.sound.SoundPlayer;
import com.draverex.AnimationData;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All drawing here assumes a fixed 240 by 320 area; every full-screen fill and clip reset uses
 * those bounds.
 */
public final class MenuScreen {
    public static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * These three flags step page 8 through its states: the player has asked for scores, the fetch
     * task has been started once, and a reply has been parsed. Leaving page 8 clears all three.
     */
    protected static boolean scoreRequested;
    protected static boolean scoreThreadStarted;
    protected static boolean scoresLoaded;
    public static int currentPage;
    /**
     * Highest unlocked level. It is read from the record store on page 1, with a stored 0 treated
     * as 1. Levels above it get a lock on page 3 and cannot be selected there.
     */
    public static int currentLevel = 1;
    /**
     * Slot passed to submitScore, later handed with the typed name to insertScore.
     */
    public static int scoreSlot;
    public static AnimationData animData;
    /**
     * Character tables for multi-tap name entry on page 12, one per key bit tested in updatePage.
     * Repeated presses of one key inside the timing window step through its table and wrap to the
     * start.
     */
    public static final char[] digitKeyChars = { '0' };
    public static final char[] symbolKeyChars = { '1', '.', '-' };
    public static final char[] key2Chars = { 'a', 'b', 'c', '2' };
    public static final char[] key3Chars = { 'd', 'e', 'f', '3' };
    public static final char[] key4Chars = { 'g', 'h', 'i', '4' };
    public static final char[] key5Chars = { 'j', 'k', 'l', '5' };
    public static final char[] key6Chars = { 'm', 'n', 'o', '6' };
    public static final char[] key7Chars = { 'p', 'q', 'r', 's', '7' };
    public static final char[] key8Chars = { 't', 'u', 'v', '8' };
    public static final char[] key9Chars = { 'w', 'x', 'y', 'z', '9' };
    public static int playerPosition;
    public static int menuIndex;
    public static int introTimer;
    public static int scoreWaitTicks;
    /**
     * Frames left in the multi-tap window. Each handled key press on page 12 sets it to 20, and
     * paintPage counts it down while the name is shorter than 8. At 0, a repeat of the same key
     * appends a new char instead of cycling.
     */
    public static int multiTapTimer = 20;
    /**
     * Table number of the last key used: 0 for digitKeyChars, 1 for symbolKeyChars, 2 to 9 for
     * key2Chars to key9Chars.
     */
    public static int lastNameKey;
    /**
     * Position of the name's last char within its key's table. It is shared by all keys and reset
     * to 0 on every append.
     */
    public static int nameCharIndex = 0;
    /**
     * Page of wrapped text shown on the text pages. setPage(2) resets it, and updatePage keeps it
     * between 0 and the last page computed from pageSize.
     */
    public static int scrollPage;
    public static int chooseBlinkTimer;
    public static int introFrames = 0;
    /**
     * Lines per page from the most recent paged-text paint. updatePage divides by it to find the
     * last page, so it reflects whichever text page was painted last.
     */
    public static int pageSize;
    public static int pageStartY;
    /**
     * Credit-scroll state set by setCreditLines: visible height, content height at 15 pixels per
     * line, and an offset that scrollCredits lowers by 2 per call.
     */
    public static int scrollViewHeight;
    public static int scrollContentHeight;
    public static int scrollOffset;
    public static int introSceneTicks;
    public static int introBlinkTicks;
    /**
     * X offset of the moving marker on the intro's dot bar. It steps by 9 and wraps to 0 once it
     * reaches 123.
     */
    public static int loadingBarOffset;
    /**
     * Moved 17 pixels per menu step. Starting from 95, the bounds in updatePage keep it between 44
     * and 197.
     */
    public static int menuCursorX = 95;
    public static int menuAnimTicks = 0;
    /**
     * Index into the strip tables for the selected menu row's opening effect. It is set to 7 on
     * each move and counted down to 0 on every second painted frame.
     */
    public static int highlightFrame = 6;
    /**
     * Counts painted frames after the opening effect ends. paintMenu draws an alternate strip at
     * 3, 8 and 13 and loops 13 back to 3.
     */
    public static int arrowFrame = 0;
    /**
     * Ticks since the last opponent spawn. Because it starts at 110, the first updateOpponents
     * call already passes the 100 threshold and spawns at once.
     */
    public static int frameCounter = 110;
    public static int loadingTicks;
    /**
     * Splash animation: loadingY is the top edge of the loading image, moved up by
     * loadingScrollStep every 5 ticks once 20 frames have passed.
     */
    public static int loadingScrollStep = 70;
    public static int loadingY = 160;
    static int scrollTicks;
    /**
     * Strip tables indexed by highlightFrame. For entry n, menuItemY[n] is the row inside
     * panelImage where a strip starts and menuItemHeight[n] is its height. menuItemX is only read
     * at index 2, where it holds 0.
     */
    private int[] menuItemX;
    private int[] menuItemY;
    private int[] menuItemHeight;
    /**
     * Main menu entries in display order. Entry n opens page n + 2, except entry 0, which starts
     * play. paintMenu may overwrite entry 0.
     */
    private static String[] menuLabels = { "START", "LOAD LEVEL", "INSTRUCTIONS", "CONTROLS", "SOUND", "TOP SCORES", "HALL OF FAME", "ABOUT", "EXIT" };
    /**
     * Ten rows of the online table. parseTopScores resets them to these defaults before each
     * parse.
     */
    private static String[] topScoreNames = { "empty", "empty", "empty", "empty", "empty", "empty", "empty", "empty", "empty", "empty" };
    private static String[] topScoreValues = { "--", "--", "--", "--", "--", "--", "--", "--", "--", "--" };
    protected static String[] introMusicPaths = { "/intro.mid" };
    protected static String[] introMusicTypes = { "audio/midi" };
    protected static String playerName;
    /**
     * After setCreditLines, creditLines and textLines can hold the same Vector. Clearing textLines
     * in setPage then empties creditLines too.
     */
    public static Vector creditLines = new Vector();
    public static Vector textLines = new Vector();
    public static Vector opponents = new Vector();
    /**
     * Name being typed on page 12. The entry logic stops appending at 8 characters.
     */
    private static StringBuffer nameBuffer = new StringBuffer();
    public static GameCanvas gameCanvas;
    public static HighScoreTask scoreThread;
    public static Image loadingImage;
    public static Image menuBackground;
    public static Image lockImage;
    public static Image loadingDotsImage;
    public static Image introImage;
    public static Image pressJoystickImage;
    public static Image arrowImage;
    public static Image backgroundImage;
    public static Image digitalEntImage;
    public static Image panelImage;
    public static Image spriteSheet;
    protected static GameRecordStore scoreStore;
    /**
     * Four fonts built on page 2. Slots 0 and 1 share one computed glyph layout with different
     * images, and slots 2 and 3 share the table from /cpl.cpl. Slot 2 draws titles and the
     * selected menu row, slot 3 the other rows.
     */
    protected static BitmapFont[] bitmapFonts;
    protected static SoundPlayer soundPlayer;

    /**
     * Keeps the canvas in a static field so static methods and later pages can reach it, then
     * loads the splash images.
     */
    public MenuScreen(GameCanvas canvas) {
        this.menuItemX = new int[] { 0, 0, 0, 0, 1, 4, 5, 8 };
        this.menuItemY = new int[] { 37, 18, 36, 18, 37, 54, 64, 72 };
        this.menuItemHeight = new int[] { 18, 18, 18, 18, 16, 9, 7, 1 };
        gameCanvas = canvas;
        setPage(0);
    }

    static int lastRandom = 0;
    static Random random = new Random();

    /**
     * Returns a value from low to high inclusive. Java's % keeps the sign of nextInt, so Math.abs
     * folds the remainder into 0 to span. lastRandom is one value shared by every caller, so each
     * draw is compared with the previous draw from any caller. Example: low 0, high 2 and a draw
     * of 0 after a previous 0. Adding 2 / 3 gives 0, which is not above 0, so 2 / 2 is added and 1
     * is returned.
     */
    protected static final int randomInRange(int low, int high) {
        int span = high - low;
        // Equal bounds skip the random draw and return that single value.
        if (span == 0) {
            return high;
        }
        int offset = Math.abs(random.nextInt() % (span + 1));
        // nudge the result away from the previous one to avoid repeats
        if (offset == lastRandom) {
            // The shift can push offset past span; the span/2 correction pulls it back in.
            if ((offset += span / 3) <= 0) {
                offset += span / 2;
            } else if (offset > span) {
                offset -= span / 2;
            }
        }
        lastRandom = offset;
        return low + Math.abs(offset);
    }

    /**
     * Picks one element of values at a random index from 0 to length - 1. For the five opponent
     * kinds, that is randomInRange(0, 4).
     */
    protected static final int randomRange(int[] values) {
        return values[randomInRange(0, values.length - 1)];
    }

    /**
     * Sets currentPage and prepares that page. Pages 0 to 2 load images, page 1 also sets up
     * sound, the font array and the saved level, the text pages build wrapped text, and page 11
     * enters play. Load failures are caught and printed, and the page change still happens.
     */
    public final void setPage(int page) {
        switch (page) {
        case 0:
            currentPage = 0;
            try {
                loadingImage = Image.createImage("/loding_205x70.png");
                digitalEntImage = Image.createImage("/digital_ent.png");
                loadingDotsImage = Image.createImage("/loadeingdots.png");
                menuBackground = Image.createImage("/menu-mat.png");
            } catch (Exception e1) {
                System.out.println(new StringBuffer().append("Exception during creating loading img ").append(e1).toString());
            }
            break;
        case 1:
            currentPage = 1;
            introTimer = 0;
            // Nothing in this class returns to page 0, so its splash images are dropped here.
            loadingImage = null;
            digitalEntImage = null;
            try {
                introImage = Image.createImage("/intro.png");
                pressJoystickImage = Image.createImage("/pressjoystick_60.png");
                lockImage = Image.createImage("/lock.png");
            } catch (Exception e1) {
                System.out.println(new StringBuffer().append("Exception during creating imgs for INTRO_PAGE").append(e1).toString());
            }
            // The player, the font array and the record store are created only here, which is why
            // every later page relies on page 1 having run.
            soundPlayer = new SoundPlayer(introMusicPaths, introMusicTypes);
            bitmapFonts = new BitmapFont[4];
            scoreStore = new GameRecordStore("Orbital");
            scoreStore.load();
            // The sound on/off flag and the unlocked level come from the saved record; a stored
            // level of 0 is read as level 1.
            soundPlayer.enabled = scoreStore.soundEnabled;
            if (scoreStore.level == 0) {
                currentLevel = 1;
            } else {
                currentLevel = scoreStore.level;
            }
            System.out.println(new StringBuffer().append("scoreStore.level ").append(scoreStore.level).toString());
            // Puts the intro music in slot 0 of the player. The startPlayback(0) calls made each
            // tick in updatePage play it.
            playSound("/intro.mid", "audio/midi");
            break;
        case 2:
            currentPage = 2;
            scrollPage = 0;
            // Menu assets load only once. backgroundImage is set inside this block, so later
            // visits to page 2 skip it and keep the fonts and sprites already built.
            if (backgroundImage == null) {
                try {
                    // The intro images are released before the larger menu images are loaded.
                    if (introImage != null) {
                        introImage = null;
                    }
                    if (pressJoystickImage != null) {
                        pressJoystickImage = null;
                    }
                    spriteSheet = Image.createImage("/ingame_allobject.png");
                    // The animation data is built against the sprite sheet, and updateOpponents
                    // passes it to every Actor it creates.
                    animData = new AnimationData("/new.anu", spriteSheet, false);
                    backgroundImage = Image.createImage("/bg.png");
                    panelImage = Image.createImage("/pannel.png");
                    Image.createImage("/au.png");
                    arrowImage = Image.createImage("/ad.png");
                    try {
                        byte[] charCodes = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
                                85, 86, 87, 88, 89, 90, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100,
                                101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117,
                                118, 119, 120, 121, 122, 63, 38, 33, 47, 40, 41, 42, 45, 35, 37, 36, 58, 59, 44, 95,
                                39, 46, -87, 64, 96, 124 };
                        byte[] charWidths = { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                                5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 5, 5, 4, 5, 5, 1, 3, 4, 1, 5, 5, 5, 5, 5, 5,
                                5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 1, 5, 2, 2, 5, 5, 5, 5, 5, 1, 2, 2, 5, 3, 1, 7, 7, 1,
                                1 };
                        // Builds the glyph layout for the first font. The sprite sheet has four
                        // rows, ending at indices 19, 39, 61 and 82. The first glyph of each row
                        // gets its x, y and height set explicitly; each following glyph is placed one
                        // pixel after the previous glyph's width. Example: index 1 gets x = 0 + 5
                        // + 1 = 6.
                        byte[] charHeights = new byte[charCodes.length];
                        int[] charX = new int[charCodes.length];
                        int[] charY = new int[charCodes.length];
                        int rowStart = 0;
                        int[] rowEnds = { 19, 39, 61, 82 };
                        charHeights[0] = 8;
                        charHeights[20] = 8;
                        charHeights[40] = 10;
                        charHeights[62] = 8;
                        charX[62] = 0;
                        charX[40] = 0;
                        charX[20] = 0;
                        charX[0] = 0;
                        charY[0] = 0;
                        charY[20] = 8;
                        charY[40] = 16;
                        charY[62] = 26;
                        // Example for the second row: index 21 copies height 8 and y 8 from index
                        // 20, and gets x = charX[20] + charWidths[20] + 1 = 0 + 5 + 1 = 6.
                        for (int row = 0; row < rowEnds.length; row++) {
                            for (int index = rowStart + 1; index <= rowEnds[row]; index++) {
                                // Later glyphs copy height and y from the first glyph of their own
                                // row (rowEnds[row-1]+1, or 0 for the first row).
                                charHeights[index] = charHeights[row - 1 >= 0 ? rowEnds[row - 1] + 1 : 0];
                                charX[index] = charX[index - 1] + charWidths[index - 1] + 1;
                                charY[index] = charY[row - 1 >= 0 ? rowEnds[row - 1] + 1 : 0];
                            }
                            // rowStart jumps past the row end, so each row's first glyph keeps the
                            // values set above instead of being chained from the row before.
                            rowStart = rowEnds[row] + 1;
                        }
                        // Fonts 1 and 0 get the same glyph geometry but different images. loadFont
                        // leaves a slot alone if it is already filled.
                        loadFont(1, "/menufont2.png", (byte) 12, (byte) 5, charCodes, charWidths, charHeights, charX, charY, (byte) 36, (byte) 2, 240, 320);
                        loadFont(0, "/menufont1.png", (byte) 12, (byte) 5, charCodes, charWidths, charHeights, charX, charY, (byte) 36, (byte) 2, 240, 320);
                    } catch (Exception ex) {
                        System.out.println(new StringBuffer().append("Exception during creating imgs for MENU_PAGE Inner One").append(ex).toString());
                    }
                    try {
                        // The caps fonts hold only A to Z. Their geometry is read from /cpl.cpl,
                        // with one row of x, y, width and height per letter.
                        byte[] letters = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90 };
                        // Each table row describes one glyph, in the order of letters. Width and
                        // height are narrowed from short to byte.
                        short[][] table = readShortTable("/cpl.cpl");
                        int count = table.length;
                        int[] charX = new int[count];
                        int[] charY = new int[count];
                        byte[] charWidths = new byte[count];
                        byte[] charHeights = new byte[count];
                        for (int i = 0; i < count; i++) {
                            charX[i] = table[i][0];
                            charY[i] = table[i][1];
                            charWidths[i] = (byte) table[i][2];
                            charHeights[i] = (byte) table[i][3];
                        }
                        loadFont(2, "/capsfont1.png", (byte) 8, (byte) 10, letters, charWidths, charHeights, charX, charY, (byte) 0, (byte) 2, 240, 320);
                        loadFont(3, "/capsfont2.png", (byte) 8, (byte) 10, letters, charWidths, charHeights, charX, charY, (byte) 0, (byte) 2, 240, 320);
                    } catch (Exception ex) {
                        System.out.println(new StringBuffer().append("Exception during creating imgs for MENU_PAGE Inner One").append(ex).toString());
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("Exception during creating imgs for MENU_PAGE ").append(ex).toString());
                }
            }
            break;
        case 3:
            currentPage = 3;
            break;
        case 4:
            currentPage = 4;
            // Each text page clears the old Vector and then replaces it with a freshly wrapped
            // one. The second argument to wrapText is the width limit.
            textLines.removeAllElements();
            textLines = wrapText("PLAY AS THE 3 MOSQUITEERS AND DEFEAT THE ADVANCING FORCES OF THE FLIES. BEAT THE SCORPION FLY - SCARDINAL IN THE LAST LEVEL TO WIN THE BATTLE. USING DENGUE BOMB WILL TAKE AWAY ONE UNIT OF HEALTH OF ALL THE FLIES ON THE SCREEN. USE MALARIA BOMB TO DESTROY ALL THE FLIES AND CAUSE HEAVY DAMAGE TO THE FLY BOSSES.", 270);
            break;
        case 5:
            currentPage = 5;
            textLines.removeAllElements();
            textLines = wrapText("4 / LEFT - ATHOLES FIRES ^5 / JOYSTICK - POTHOLES FIRES ^6 / RIGHT - ZARAMIS FIRES. ^7 - TO USE THE DENGUE BOMB. ^9 - TO USE THE MALARIA BOMB.", 260);
            break;
        case 6:
            currentPage = 6;
            break;
        case 7:
            currentPage = 7;
            break;
        case 8:
            currentPage = 8;
            textLines.removeAllElements();
            textLines = wrapText("LIST OF TOP 10 PLAYERS AND THEIR SCORE. DOWNLOADING DATA MAY TAKE SOME TIME. THIS FUNCTIONALITY IS AVAILABLE ONLY WITH COMPATIBLE HANDSETS AND OPERATOR NETWORKS.", 270);
            break;
        case 9:
            currentPage = 9;
            textLines.removeAllElements();
            textLines = wrapText("^THE 3 MOSQUITEERS ^\u00a92007 BRIGHTLEAF: ^PLAY & PIXEL ^STUDIOS ^ALL RIGHTS RESERVED ^WWW.BRIGHTLEAF.EXAMPLE", 290);
            // The About text is also handed to the credit scroller, with a 220-pixel view.
            setCreditLines(textLines, 220);
            break;
        case 10:
            currentPage = 10;
            textLines.removeAllElements();
            textLines = wrapText("DO YOU WANT TO EXIT?", 190);
            break;
        case 11:
            // Starting play first runs page 2's setup, so menu assets and fonts exist whichever
            // way this page was reached.
            setPage(2);
            // A GameScreen is built only when no game has started, so an existing one is kept.
            if (!GameCanvas.gameStarted) {
                try {
                    GameCanvas.scene = new GameScreen(gameCanvas);
                } catch (Exception e1) {
                    System.out.println(new StringBuffer().append("error in creation game object menu class").append(e1).toString());
                }
            }
            // currentPage stays at 2 from the setPage(2) call above while GameCanvas.state becomes
            // 1.
            GameCanvas.state = 1;
            break;
        case 12:
            currentPage = 12;
            // Entering name entry opens a fresh 20-frame multi-tap window.
            multiTapTimer = 20;
            break;
        case 13:
            currentPage = 13;
            textLines.removeAllElements();
            textLines = wrapText("Wanna compete with other gamers? ^Submit your score now ... ^^(Note: This function is available  only with compatible handsets & operator networks.)", 220);
            setCreditLines(textLines, 220);
            break;
        }
    }

    /**
     * Draws the current page. Several pages also advance their own blink and animation counters
     * here, so those effects follow the paint rate, not the updatePage rate.
     */
    public final void paintPage(Graphics graphics) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        switch (currentPage) {
        case 0:
            introFrames++;
            loadingTicks++;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            // The splash is drawn 45 pixels higher. The translate is undone before the clip is
            // reset to the full screen.
            graphics.translate(0, -45);
            // Once 20 frames have passed, the image steps up 70 pixels whenever loadingTicks is a
            // multiple of 5. The 70-pixel clip at y 160 shows one band at a time. Example: at tick
            // 20 loadingY drops from 160 to 90, so image rows 70 to 139 fill the band.
            if (introFrames >= 20) {
                if (loadingTicks % 5 == 0) {
                    loadingY -= loadingScrollStep;
                }
                graphics.setClip(0, 160, 240, loadingScrollStep);
                graphics.drawImage(loadingImage, 115, loadingY, 17);
                // introTimer is advanced in updatePage, which leaves the splash after 120. The
                // second image therefore disappears a few ticks before the intro starts.
                if (introTimer < 114) {
                    graphics.setClip(35, 220, 240, 12);
                    graphics.drawImage(digitalEntImage, 35, 220, 20);
                }
            }
            graphics.translate(0, 45);
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            break;
        case 1:
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            introSceneTicks++;
            introBlinkTicks++;
            // For the first 60 painted frames the intro shows a loading bar. updatePage ignores
            // the leave key until introSceneTicks reaches 60.
            if (introSceneTicks <= 60) {
                for (int i = 0; i < 14; i++) {
                    graphics.setClip(55 + i * 9, 260, 117, 9);
                    graphics.drawImage(loadingDotsImage, 55 + i * 9 - 9, 260, 20);
                }
                // The marker moves 9 pixels every second frame through offsets 0, 9, up to 117.
                // The next step reaches 126, which is 123 or more, so it wraps to 0, giving 14
                // positions that match the 14 drawn dots.
                if (introBlinkTicks % 2 == 0) {
                    loadingBarOffset += 9;
                    if (loadingBarOffset >= 123) {
                        loadingBarOffset = 0;
                    }
                }
                graphics.setClip(55 + (loadingBarOffset - 3), 258, 9, 9);
                graphics.drawImage(loadingDotsImage, 55 + (loadingBarOffset - 3), 258, 20);
            } else {
                graphics.drawImage(introImage, 0, 0, 20);
                introTimer++;
                // The prompt is hidden whenever introTimer is a multiple of 5. Resetting after 10
                // makes a short repeating blink.
                if (introTimer % 5 != 0) {
                    graphics.drawImage(pressJoystickImage, 120, 302, 17);
                }
                if (introTimer > 10) {
                    introTimer = 0;
                }
            }
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            break;
        case 2:
            graphics.setFont(plainFont);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            paintOpponents(graphics);
            paintMenu(graphics, menuLabels);
            break;
        case 3:
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(menuBackground, 0, 0, 20);
            graphics.setFont(boldFont);
            bitmapFonts[1].drawString(graphics, "CHOOSE LEVEL", 120, 20, 17, true);
            chooseBlinkTimer++;
            // PRESS 5 is hidden whenever chooseBlinkTimer is a multiple of 5, and the timer wraps
            // after 10, the same blink pattern as the intro prompt.
            if (chooseBlinkTimer % 5 != 0) {
                bitmapFonts[1].drawString(graphics, "PRESS 5", 120, 280, 17, true);
            }
            if (chooseBlinkTimer > 10) {
                chooseBlinkTimer = 0;
            }
            // Levels 1 to 5 are listed 30 pixels apart at y = 45 + 30 * i, so level 1 is at 75 and
            // level 5 at 195. Levels above currentLevel also get the lock image to their left.
            for (int i = 1; i < 6; i++) {
                if (i <= currentLevel) {
                    bitmapFonts[1].drawString(graphics, new StringBuffer().append("LEVEL    ").append(i).toString(), 120, 30 + 30 * i + 15, 17, true);
                } else {
                    graphics.drawImage(lockImage, 65, 30 + 30 * i + 10, 20);
                    bitmapFonts[1].drawString(graphics, new StringBuffer().append("LEVEL    ").append(i).toString(), 120, 30 + 30 * i + 15, 17, true);
                }
                // The arrow marks GameScreen.level, the level updatePage moves between 1 and
                // currentLevel. It is drawn through DirectGraphics turned by 90 degrees.
                if (i == GameScreen.level) {
                    directGraphics.drawImage(arrowImage, 65, 23 + 30 * i + 20, 17, 90);
                }
            }
            bitmapFonts[2].drawString(graphics, "BACK", 236, 318, 40, true);
            break;
        case 4:
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(menuBackground, 0, 0, 20);
            paintPagedTextFont1(graphics, textLines, 18, 18, 13, 40, scrollPage);
            graphics.setFont(boldFont);
            bitmapFonts[2].drawString(graphics, "INSTRUCTIONS", 125, 5, 17, true);
            bitmapFonts[2].drawString(graphics, "BACK", 238, 318, 40, true);
            break;
        case 5:
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(menuBackground, 0, 0, 20);
            paintPagedTextFont1(graphics, textLines, 9, 25, 13, 55, scrollPage);
            graphics.setFont(boldFont);
            bitmapFonts[2].drawString(graphics, "CONTROLS", 125, 5, 17, true);
            bitmapFonts[2].drawString(graphics, "BACK", 238, 318, 40, true);
            break;
        case 6:
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(menuBackground, 0, 0, 20);
            for (int i = 1; i <= 10; i++) {
                // Ten bars share a bottom edge at y 180, stand 15 pixels apart and grow 8 pixels
                // taller per step. Bar i is filled when i <= volume / 10, so volume 40 fills bars
                // 1 to 4 and volume 0 fills none.
                if (i <= soundPlayer.volume / 10) {
                    graphics.setColor(255, 0, 0);
                    graphics.fillRect(30 + i * 15, 180 - i * 8, 10, i * 8);
                }
                graphics.setColor(61, 65, 13);
                graphics.drawRect(30 + i * 15, 180 - i * 8, 10, i * 8);
            }
            graphics.setFont(boldFont);
            graphics.setColor(0, 0, 0);
            bitmapFonts[1].drawString(graphics, new StringBuffer().append("VOLUME (").append(soundPlayer.volume).append("%)").toString(), 120, 200, 17, true);
            graphics.setColor(0, 0, 185);
            // The frame is drawn only while GameCanvas.nextState is 0, the same condition under
            // which updatePage lets the volume keys act.
            if (GameCanvas.nextState == 0) {
                graphics.drawRect(25, 87, 180, 140);
            }
            graphics.setFont(boldFont);
            bitmapFonts[2].drawString(graphics, "SOUND", 120, 5, 17, true);
            bitmapFonts[2].drawString(graphics, "BACK", 238, 318, 40, true);
            break;
        case 7:
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(menuBackground, 0, 0, 20);
            paintScoreTable(graphics);
            graphics.setFont(boldFont);
            bitmapFonts[2].drawString(graphics, "TOP SCORES", 120, 20, 17, true);
            bitmapFonts[2].drawString(graphics, "BACK", 238, 318, 40, true);
            break;
        case 8:
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(menuBackground, 0, 0, 20);
            // Page 8 has three states: an info text before the request, a waiting message while no
            // reply has been parsed, and the table once scoresLoaded is set.
            if (!scoreRequested && !scoresLoaded) {
                paintPagedTextFont1(graphics, textLines, 8, 30, 37, 55, scrollPage);
                graphics.setFont(boldFont);
                graphics.setColor(0, 0, 0);
                bitmapFonts[2].drawString(graphics, "OK", 22, 318, 40, true);
                graphics.setFont(boldFont);
                bitmapFonts[2].drawString(graphics, "HALL OF FAME", 120, 5, 17, true);
            } else if (scoreRequested && !scoresLoaded) {
                bitmapFonts[2].drawString(graphics, "GETTING SCORE ...", 120, 160, 3, true);
                // The waiting message is drawn for five frames before the fetch task starts.
                // scoreThreadStarted makes sure it starts only once per visit, and a failure to
                // start is dropped silently.
                if (scoreWaitTicks < 5) {
                    scoreWaitTicks++;
                } else if (!scoreThreadStarted) {
                    scoreThreadStarted = true;
                    try {
                        scoreThread = new HighScoreTask(0);
                        scoreThread.start();
                    } catch (Exception ex) {
                    }
                }
            } else if (scoreRequested && scoresLoaded) {
                paintTopScores(graphics);
            }
            graphics.setFont(boldFont);
            graphics.setColor(0, 0, 0);
            bitmapFonts[2].drawString(graphics, "BACK", 238, 318, 40, true);
            break;
        case 9:
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(menuBackground, 0, 0, 20);
            paintPagedTextFont1(graphics, textLines, 7, 20, 30, 75, scrollPage);
            graphics.setFont(boldFont);
            bitmapFonts[2].drawString(graphics, "ABOUT", 118, 5, 17, true);
            bitmapFonts[2].drawString(graphics, "BACK", 238, 318, 40, true);
            break;
        case 10:
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(menuBackground, 0, 0, 20);
            // The exit question is drawn one wrapped line per 15 pixels, starting at y 150.
            for (int i = 0; i < textLines.size(); i++) {
                bitmapFonts[1].drawString(graphics, (String) textLines.elementAt(i), 120, 150 + i * 15, 33, true);
            }
            graphics.setFont(boldFont);
            graphics.setColor(0, 0, 0);
            bitmapFonts[2].drawString(graphics, "YES", 28, 316, 40, true);
            bitmapFonts[2].drawString(graphics, "NO", 235, 316, 40, true);
            break;
        case 12:
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(menuBackground, 0, 0, 20);
            // The window only counts down while there is room in the name. At 8 characters it
            // stays where the last key press left it.
            if (nameBuffer.length() < 8 && multiTapTimer > 0) {
                multiTapTimer--;
            }
            graphics.setColor(0, 0, 0);
            bitmapFonts[1].drawString(graphics, "YOU HAVE A NEW HIGH SCORE . . .", 120, 130, 17, true);
            bitmapFonts[1].drawString(graphics, "ENTER YOUR NAME", 60, 180, 20, true);
            bitmapFonts[1].drawString(graphics, new StringBuffer().append(nameBuffer.toString()).append("_").toString(), 84, 222, 20, true);
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(6409208);
            graphics.drawRect(81, 216, 72, 20);
            paintLeftSoftKey(graphics, "OK");
            paintRightSoftKey(graphics, "CANCEL");
            break;
        case 13:
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(menuBackground, 0, 0, 20);
            paintLeftSoftKey(graphics, "OK");
            paintRightSoftKey(graphics, "CANCEL");
            paintPagedTextFont1(graphics, textLines, 12, 20, 15, 55, scrollPage);
            break;
        }
    }

    /**
     * Handles one tick of input for the current page by testing bits of GameCanvas.pressed. A
     * setPage call takes effect immediately, and the rest of the case still runs afterwards
     * against the new state.
     */
    public final void updatePage() {
        switch (currentPage) {
        case 0:
            introTimer++;
            // The splash lasts until introTimer passes 120, which is 121 ticks, then the intro
            // starts.
            if (introTimer > 120) {
                setPage(1);
            }
            break;
        case 1:
            // The leave key only works after the loading bar's 60 frames; introSceneTicks is
            // advanced in paintPage.
            if ((GameCanvas.pressed & 0x4020) != 0 && introSceneTicks >= 60) {
                setPage(2);
            }
            introTimer++;
            if (introTimer > 120) {
                introTimer = 0;
            }
            startPlayback(0);
            break;
        case 2:
            // Both move directions restart the highlight effect. menuIndex is clamped to the
            // entries of menuLabels, so holding a key at an end does nothing.
            if ((GameCanvas.pressed & 0x404) != 0) {
                highlightFrame = 7;
                arrowFrame = 0;
                if (menuCursorX >= 60) {
                    menuCursorX -= 17;
                }
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 0;
                }
            } else if ((GameCanvas.pressed & 0x900) != 0) {
                highlightFrame = 7;
                arrowFrame = 0;
                if (menuCursorX <= 196) {
                    menuCursorX += 17;
                }
                menuIndex++;
                if (menuIndex > menuLabels.length - 1) {
                    menuIndex = menuLabels.length - 1;
                }
            }
            // Entry n opens page n + 2, so TOP SCORES at index 5 opens page 7. Entry 0 goes
            // through page 11 into play.
            if ((GameCanvas.pressed & 0x4020) != 0) {
                switch (menuIndex) {
                case 0:
                    setPage(11);
                    // This is the flag that makes paintMenu show PLAY AGAIN. Choosing it clears
                    // the flag, sets level 1 and resets the game state, all after setPage(11) has
                    // run.
                    if (GameScreen.transitionPending) {
                        GameScreen.transitionPending = false;
                        GameScreen.level = 1;
                        GameScreen.resetGameState();
                    }
                    // Restarts the opponent spawn count, so the next menu spawn waits 100 ticks.
                    frameCounter = 0;
                    break;
                case 1:
                    setPage(3);
                    break;
                case 2:
                    setPage(4);
                    break;
                case 3:
                    setPage(5);
                    break;
                case 4:
                    setPage(6);
                    break;
                case 5:
                    setPage(7);
                    break;
                case 6:
                    setPage(8);
                    break;
                case 7:
                    setPage(9);
                    break;
                case 8:
                    setPage(10);
                    break;
                default:
                    break;
                }
            }
            updateOpponents();
            startPlayback(0);
            break;
        case 4:
            try {
                introTimer = 0;
                // Example: 20 lines at pageSize 18 give a last page of (20 - 1) / 18 = 1, so
                // paging down stops at page 1.
                if ((GameCanvas.pressed & 0x400) != 0 && scrollPage != 0) {
                    scrollPage--;
                }
                if ((GameCanvas.pressed & 0x800) != 0 && scrollPage < (textLines.size() - 1) / pageSize) {
                    scrollPage++;
                }
                if ((GameCanvas.pressed & 0x10000) != 0) {
                    setPage(2);
                }
                startPlayback(0);
                // The normal path returns here, so only an exception reaches the level-choice code
                // below.
                return;
            } catch (Exception e1) {
                System.out.println(new StringBuffer().append("In Load mission ").append(e1).toString());
            }
            // after an error, continue with the level selection handling
        case 3:
            // GameScreen.level stays between 1 and currentLevel.
            if ((GameCanvas.pressed & 0x404) != 0 && GameScreen.level > 1) {
                GameScreen.level--;
            }
            if ((GameCanvas.pressed & 0x900) != 0 && currentLevel > GameScreen.level) {
                GameScreen.level++;
            }
            if ((GameCanvas.pressed & 0x10000) != 0) {
                setPage(2);
            }
            if ((GameCanvas.pressed & 0x4020) != 0) {
                // Level 1 gets a full game reset. A higher level clears both fighter ships and the
                // warp ship, resets the round and sets up the chosen level before play begins.
                if (GameScreen.level == 1) {
                    GameScreen.resetGameState();
                }
                if (GameScreen.level > 1) {
                    GameScreen.fighterShips[0] = null;
                    GameScreen.fighterShips[1] = null;
                    GameScreen.warpShip = null;
                    GameScreen.resetRoundState();
                    GameScreen.setupLevel(GameScreen.level);
                }
                setPage(11);
            }
            startPlayback(0);
            break;
        case 5:
            if ((GameCanvas.pressed & 0x10000) != 0) {
                setPage(2);
            }
            if ((GameCanvas.pressed & 0x400) != 0 && scrollPage != 0) {
                scrollPage--;
            }
            if ((GameCanvas.pressed & 0x800) != 0 && scrollPage < (textLines.size() - 1) / pageSize) {
                scrollPage++;
            }
            scrollCredits();
            startPlayback(0);
            break;
        case 6:
            // Raising the volume goes up in steps of 10 to at most 100 and always turns sound on.
            if ((GameCanvas.pressed & 0x2040) != 0 && GameCanvas.nextState == 0) {
                if (soundPlayer.volume < 100) {
                    soundPlayer.volume += 10;
                }
                soundPlayer.setAllVolumes();
                soundPlayer.enabled = true;
            }
            // Lowering goes down in steps of 10. Example: from 10 the volume drops to 0, which
            // stops all sounds and turns sound off.
            if ((GameCanvas.pressed & 0x1010) != 0 && GameCanvas.nextState == 0) {
                if (soundPlayer.volume > 0) {
                    soundPlayer.volume -= 10;
                }
                if (soundPlayer.volume <= 0) {
                    soundPlayer.stopSounds();
                    soundPlayer.enabled = false;
                }
                soundPlayer.setAllVolumes();
            }
            // Confirm toggles sound only when nextState is 1. Either way the volumes are
            // reapplied, and sounds are stopped first when sound is off.
            if ((GameCanvas.pressed & 0x4020) != 0) {
                if (GameCanvas.nextState == 1) {
                    soundPlayer.enabled = !soundPlayer.enabled;
                }
                if (soundPlayer.enabled) {
                    soundPlayer.setAllVolumes();
                } else {
                    soundPlayer.stopSounds();
                    soundPlayer.setAllVolumes();
                }
            }
            if ((GameCanvas.pressed & 0x10000) != 0) {
                setPage(2);
            }
            startPlayback(0);
            break;
        case 7:
            if ((GameCanvas.pressed & 0x10000) != 0) {
                setPage(2);
            }
            startPlayback(0);
            break;
        case 8:
            // This only raises the request flag; page 8's paint path shows the waiting message and
            // starts the fetch task.
            if ((GameCanvas.pressed & 0x8000) != 0 && !scoreRequested) {
                scoreRequested = true;
            }
            if ((GameCanvas.pressed & 0x10000) != 0) {
                // Going back closes the task's streams and clears all fetch flags, so the next
                // visit starts again from the info text.
                HighScoreTask.closeStreams();
                scoreThread = null;
                scoreWaitTicks = 0;
                scoresLoaded = false;
                scoreThreadStarted = false;
                scoreRequested = false;
                setPage(2);
            }
            startPlayback(0);
            break;
        case 9:
            try {
                if ((GameCanvas.pressed & 0x10000) != 0) {
                    setPage(2);
                }
                if ((GameCanvas.pressed & 0x400) != 0 && scrollPage != 0) {
                    scrollPage--;
                }
                if ((GameCanvas.pressed & 0x800) != 0 && scrollPage < (textLines.size() - 1) / pageSize) {
                    scrollPage++;
                }
                scrollCredits();
            } catch (Exception e1) {
                System.out.println(new StringBuffer().append("In Credits ").append(e1).toString());
            }
            startPlayback(0);
            break;
        case 10:
            if ((GameCanvas.pressed & 0x10000) != 0) {
                setPage(2);
            }
            // Confirming exit copies the unlocked level and the sound flag into the record store
            // object, stops sound, then calls shutdown on the canvas.
            if ((GameCanvas.pressed & 0x8000) != 0) {
                scoreStore.level = currentLevel;
                scoreStore.soundEnabled = soundPlayer.enabled;
                soundPlayer.stopSounds();
                System.out.println(new StringBuffer().append("scoreStore.level ").append(scoreStore.level).append(" currentLevel ").append(currentLevel).toString());
                gameCanvas.shutdown();
            }
            startPlayback(0);
            break;
        case 12:
            // OK needs a non-empty name. The name is passed with playerPosition and scoreSlot to
            // insertScore, and the page moves on to score submission.
            if ((GameCanvas.pressed & 0x8000) != 0 && nameBuffer.length() > 0) {
                if (nameBuffer.length() > 0) {
                    playerName = nameBuffer.toString();
                    nameBuffer.setLength(0);
                }
                scoreStore.insertScore(playerPosition, scoreSlot, playerName);
                setPage(13);
                System.out.println(new StringBuffer().append(playerName).append(" playerPosition ").append(playerPosition).toString());
            }
            if ((GameCanvas.pressed & 0x10000) != 0) {
                nameBuffer.setLength(0);
                setPage(2);
            }
            // This key removes the last character when there is one.
            if ((GameCanvas.pressed & 0x20000) != 0 && nameBuffer.length() > 0) {
                nameBuffer.setLength(nameBuffer.length() - 1);
            }
            // multi-tap name entry: a new key appends, repeating the same key cycles the last char
            if ((GameCanvas.pressed & 1) != 0) {
                // Same pattern for every key: append to an empty name, or when there is room and
                // either another key was last used or the multi-tap window expired. Otherwise cycle
                // the last char, which also works on a full 8-char name while the window is open.
                if (nameBuffer.length() == 0 || nameBuffer.length() < 8 && (lastNameKey != 0 || lastNameKey == 0 && multiTapTimer == 0)) {
                    // Key bit 1 uses digitKeyChars, which holds one char, so cycling keeps writing
                    // the same char.
                    lastNameKey = 0;
                    nameCharIndex = 0;
                    nameBuffer.append(digitKeyChars[nameCharIndex]);
                } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                    if (nameCharIndex < digitKeyChars.length - 1) {
                        nameCharIndex++;
                    } else {
                        nameCharIndex = 0;
                    }
                    nameBuffer.setCharAt(nameBuffer.length() - 1, digitKeyChars[nameCharIndex]);
                }
                // Any handled key press reopens the 20-frame window.
                multiTapTimer = 20;
            }
            if ((GameCanvas.pressed & 2) != 0) {
                if (nameBuffer.length() == 0 || nameBuffer.length() < 8 && (lastNameKey != 1 || lastNameKey == 1 && multiTapTimer == 0)) {
                    lastNameKey = 1;
                    nameCharIndex = 0;
                    nameBuffer.append(symbolKeyChars[nameCharIndex]);
                } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                    if (nameCharIndex < symbolKeyChars.length - 1) {
                        nameCharIndex++;
                    } else {
                        nameCharIndex = 0;
                    }
                    nameBuffer.setCharAt(nameBuffer.length() - 1, symbolKeyChars[nameCharIndex]);
                }
                multiTapTimer = 20;
            }
            if ((GameCanvas.pressed & 4) != 0) {
                // Example with this key: on an empty name the first press appends 'a'. Presses
                // while multiTapTimer is above 0 turn it into 'b', 'c', '2' and back to 'a'. A
                // press after the timer reaches 0 appends a new 'a'.
                if (nameBuffer.length() == 0 || nameBuffer.length() < 8 && (lastNameKey != 2 || lastNameKey == 2 && multiTapTimer == 0)) {
                    lastNameKey = 2;
                    nameCharIndex = 0;
                    nameBuffer.append(key2Chars[nameCharIndex]);
                } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                    if (nameCharIndex < key2Chars.length - 1) {
                        nameCharIndex++;
                    } else {
                        nameCharIndex = 0;
                    }
                    nameBuffer.setCharAt(nameBuffer.length() - 1, key2Chars[nameCharIndex]);
                }
                multiTapTimer = 20;
            }
            if ((GameCanvas.pressed & 8) != 0) {
                if (nameBuffer.length() == 0 || nameBuffer.length() < 8 && (lastNameKey != 3 || lastNameKey == 3 && multiTapTimer == 0)) {
                    lastNameKey = 3;
                    nameCharIndex = 0;
                    nameBuffer.append(key3Chars[nameCharIndex]);
                } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                    if (nameCharIndex < key3Chars.length - 1) {
                        nameCharIndex++;
                    } else {
                        nameCharIndex = 0;
                    }
                    nameBuffer.setCharAt(nameBuffer.length() - 1, key3Chars[nameCharIndex]);
                }
                multiTapTimer = 20;
            }
            if ((GameCanvas.pressed & 0x10) != 0) {
                if (nameBuffer.length() == 0 || nameBuffer.length() < 8 && (lastNameKey != 4 || lastNameKey == 4 && multiTapTimer == 0)) {
                    lastNameKey = 4;
                    nameCharIndex = 0;
                    nameBuffer.append(key4Chars[nameCharIndex]);
                } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                    if (nameCharIndex < key4Chars.length - 1) {
                        nameCharIndex++;
                    } else {
                        nameCharIndex = 0;
                    }
                    nameBuffer.setCharAt(nameBuffer.length() - 1, key4Chars[nameCharIndex]);
                }
                multiTapTimer = 20;
            }
            if ((GameCanvas.pressed & 0x20) != 0) {
                if (nameBuffer.length() == 0 || nameBuffer.length() < 8 && (lastNameKey != 5 || lastNameKey == 5 && multiTapTimer == 0)) {
                    lastNameKey = 5;
                    nameCharIndex = 0;
                    nameBuffer.append(key5Chars[nameCharIndex]);
                } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                    if (nameCharIndex < key5Chars.length - 1) {
                        nameCharIndex++;
                    } else {
                        nameCharIndex = 0;
                    }
                    nameBuffer.setCharAt(nameBuffer.length() - 1, key5Chars[nameCharIndex]);
                }
                multiTapTimer = 20;
            }
            if ((GameCanvas.pressed & 0x40) != 0) {
                if (nameBuffer.length() == 0 || nameBuffer.length() < 8 && (lastNameKey != 6 || lastNameKey == 6 && multiTapTimer == 0)) {
                    lastNameKey = 6;
                    nameCharIndex = 0;
                    nameBuffer.append(key6Chars[nameCharIndex]);
                } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                    if (nameCharIndex < key6Chars.length - 1) {
                        nameCharIndex++;
                    } else {
                        nameCharIndex = 0;
                    }
                    nameBuffer.setCharAt(nameBuffer.length() - 1, key6Chars[nameCharIndex]);
                }
                multiTapTimer = 20;
            }
            if ((GameCanvas.pressed & 0x80) != 0) {
                // key7Chars and key9Chars hold five chars, so their cycle takes five presses
                // instead of four.
                if (nameBuffer.length() == 0 || nameBuffer.length() < 8 && (lastNameKey != 7 || lastNameKey == 7 && multiTapTimer == 0)) {
                    lastNameKey = 7;
                    nameCharIndex = 0;
                    nameBuffer.append(key7Chars[nameCharIndex]);
                } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                    if (nameCharIndex < key7Chars.length - 1) {
                        nameCharIndex++;
                    } else {
                        nameCharIndex = 0;
                    }
                    nameBuffer.setCharAt(nameBuffer.length() - 1, key7Chars[nameCharIndex]);
                }
                multiTapTimer = 20;
            }
            if ((GameCanvas.pressed & 0x100) != 0) {
                if (nameBuffer.length() == 0 || nameBuffer.length() < 8 && (lastNameKey != 8 || lastNameKey == 8 && multiTapTimer == 0)) {
                    lastNameKey = 8;
                    nameCharIndex = 0;
                    nameBuffer.append(key8Chars[nameCharIndex]);
                } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                    if (nameCharIndex < key8Chars.length - 1) {
                        nameCharIndex++;
                    } else {
                        nameCharIndex = 0;
                    }
                    nameBuffer.setCharAt(nameBuffer.length() - 1, key8Chars[nameCharIndex]);
                }
                multiTapTimer = 20;
            }
            if ((GameCanvas.pressed & 0x200) != 0) {
                if (nameBuffer.length() == 0 || nameBuffer.length() < 8 && (lastNameKey != 9 || lastNameKey == 9 && multiTapTimer == 0)) {
                    lastNameKey = 9;
                    nameCharIndex = 0;
                    System.out.println("  222222 ");
                    nameBuffer.append(key9Chars[nameCharIndex]);
                } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                    if (nameCharIndex < key9Chars.length - 1) {
                        nameCharIndex++;
                    } else {
                        nameCharIndex = 0;
                    }
                    nameBuffer.setCharAt(nameBuffer.length() - 1, key9Chars[nameCharIndex]);
                }
                multiTapTimer = 20;
            }
            startPlayback(0);
            break;
        case 13:
            // The fetch task is started and the page returns to the menu in the same tick. The
            // finally block makes the return happen even if creating or starting the task throws.
            if ((GameCanvas.pressed & 0x8000) != 0) {
                try {
                    scoreThread = new HighScoreTask(1);
                    scoreThread.start();
                } catch (Exception e1) {
                    System.out.println(new StringBuffer().append("error in connection ").append(e1).toString());
                } finally {
                    setPage(2);
                }
            }
            if ((GameCanvas.pressed & 0x10000) != 0) {
                setPage(2);
            }
            scrollCredits();
            startPlayback(0);
            break;
        }
    }

    /**
     * Spawns and moves the figures that fall behind the main menu, once per menu tick. A spawn
     * needs at most 3 existing opponents and a frameCounter that reaches 100, so this method never
     * grows the list past 4.
     */
    public final void updateOpponents() {
        try {
            if (opponents.size() <= 3) {
                int[] types = { 10, 11, 12, 13, 14 };
                if (++frameCounter >= 100) {
                    // One of four lanes is picked at x 0, 50, 110 or 160. The leftmost lane starts
                    // higher, at y -190, the others at y -80.
                    switch (randomInRange(0, 3)) {
                    case 0:
                        opponents.addElement(new Actor(animData, this, randomRange(types), 0, -190));
                        break;
                    case 1:
                        opponents.addElement(new Actor(animData, this, randomRange(types), 50, -80));
                        break;
                    case 2:
                        opponents.addElement(new Actor(animData, this, randomRange(types), 110, -80));
                        break;
                    case 3:
                        opponents.addElement(new Actor(animData, this, randomRange(types), 160, -80));
                        break;
                    default:
                        break;
                    }
                    frameCounter = 0;
                }
            }
            for (int i = 0; i < opponents.size(); i++) {
                Actor actor = (Actor) opponents.elementAt(i);
                int x = actor.getX();
                int y = actor.getY();
                // The fall speed depends on the actor's kind. Kinds outside 10 to 14 do not
                // move.
                switch (actor.getKind()) {
                case 10:
                    y += 2;
                    break;
                case 11:
                    y += 2;
                    break;
                case 12:
                    y += 2;
                    break;
                case 13:
                    y += 3;
                    break;
                case 14:
                    y += 5;
                    break;
                default:
                    break;
                }
                actor.setPosition(x, y);
                actor.tick();
                // The removal limit is drawn again on every tick, so an opponent leaves somewhere
                // past y 380 and is sure to go once past 470. Example: kind 14 from y -80 falls 5
                // per tick, can first go after 93 ticks at y 385, and must go by tick 111 at y
                // 475.
                if (y > 320 + randomInRange(60, 150)) {
                    opponents.removeElementAt(i);
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" error is in MenuScreen update Falling opponents ").append(ex).toString());
        }
    }

    /**
     * Draws opponents in list order, so later spawns appear over earlier ones. It returns at once
     * when the list is empty.
     */
    public static final void paintOpponents(Graphics graphics) {
        try {
            if (opponents.size() <= 0) {
                return;
            }
            for (int i = 0; i < opponents.size(); i++) {
                Actor actor = (Actor) opponents.elementAt(i);
                actor.paintActor(graphics);
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" error is here in draw opponent ").append(ex).toString());
        }
    }

    /**
     * Draws one page of a line Vector with font 0, one line per lineHeight pixels from startY. It
     * also writes pageSize and pageStartY, which updatePage reads when bounding scrollPage.
     */
    public static final void drawIntroText(Graphics graphics, Vector vector, int linesPerPage, int lineHeight, int x, int startY, int page) {
        // pageCount is the index of the last page. Example: 25 lines at 8 per page give (25 - 1) /
        // 8 = 3, and page 3 draws only index 24.
        int pageCount = (vector.size() - 1) / linesPerPage;
        int firstIndex = page * linesPerPage;
        pageSize = linesPerPage;
        pageStartY = startY;
        graphics.setColor(0, 0, 0);
        graphics.setFont(plainFont);
        // A full page is drawn when more lines follow it. Otherwise the loop stops at the last
        // line of the Vector.
        if (firstIndex + linesPerPage < vector.size()) {
            for (int index = firstIndex; index < firstIndex + linesPerPage; index++) {
                bitmapFonts[0].drawString(graphics, vector.elementAt(index).toString(), x, pageStartY, 20, true);
                pageStartY += lineHeight;
            }
        } else {
            for (int index = firstIndex; index < vector.size(); index++) {
                bitmapFonts[0].drawString(graphics, vector.elementAt(index).toString(), x, pageStartY, 20, true);
                pageStartY += lineHeight;
            }
        }
        // The down arrow shows while the static scrollPage, not the page argument, is before the
        // last page. A text that fits on one page never shows it.
        if (pageCount != 0 && scrollPage >= 0 && scrollPage < pageCount) {
            graphics.drawImage(arrowImage, 120, 297, 17);
        }
    }

    /**
     * Same as drawIntroText but draws with font 1.
     */
    public static final void paintPagedTextFont1(Graphics graphics, Vector vector, int linesPerPage, int lineHeight, int x, int startY, int page) {
        int pageCount = (vector.size() - 1) / linesPerPage;
        int firstIndex = page * linesPerPage;
        // paintPage calls this version for the text pages, so its pageSize is the one updatePage
        // uses.
        pageSize = linesPerPage;
        pageStartY = startY;
        graphics.setColor(0, 0, 0);
        graphics.setFont(plainFont);
        if (firstIndex + linesPerPage < vector.size()) {
            for (int index = firstIndex; index < firstIndex + linesPerPage; index++) {
                bitmapFonts[1].drawString(graphics, vector.elementAt(index).toString(), x, pageStartY, 20, true);
                pageStartY += lineHeight;
            }
        } else {
            for (int index = firstIndex; index < vector.size(); index++) {
                bitmapFonts[1].drawString(graphics, vector.elementAt(index).toString(), x, pageStartY, 20, true);
                pageStartY += lineHeight;
            }
        }
        if (pageCount != 0 && scrollPage >= 0 && scrollPage < pageCount) {
            graphics.drawImage(arrowImage, 120, 297, 17);
        }
    }

    /**
     * Splits text into lines for the paged views. Widths are measured with the system plainFont,
     * not with the bitmap font that later draws the lines.
     */
    public static final Vector wrapText(String text, int maxWidth) {
        Vector lines = new Vector(0);
        int length = text.length();
        int pos = 0;
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        // '^' forces a line break
        while (pos < length) {
            char ch = text.charAt(pos);
            pos++;
            // A '^' pushes the line built so far, even an empty one, and starts a new line.
            // Characters of an unfinished word stay in word and go into the following line.
            if (ch == '^') {
                lines.addElement(line.toString());
                line.delete(0, line.length());
                continue;
            }
            if (ch != ' ') {
                word.append(ch);
                continue;
            }
            // A space ends a word. The word keeps its trailing space and joins the line only if
            // the joined text stays narrower than maxWidth - 10 pixels. Example: maxWidth 270
            // allows lines narrower than 260 pixels.
            word.append(ch);
            if (plainFont.stringWidth(new StringBuffer().append(line.toString()).append(word.toString()).toString()) < maxWidth - 10) {
                line.append(word);
                word.delete(0, word.length());
                continue;
            }
            // Otherwise the line is closed and the word starts the next one, so a single word
            // wider than the limit still becomes a line of its own.
            lines.addElement(line.toString());
            line.delete(0, line.length());
            line.append(word);
            word.delete(0, word.length());
        }
        // After the last character, the leftover word is joined to the line under the same width
        // rule, or is put on a line of its own.
        if (plainFont.stringWidth(new StringBuffer().append(line.toString()).append(word.toString()).toString()) < maxWidth - 10) {
            if (word.charAt(0) == '^') {
                word.deleteCharAt(0);
            }
            line.append(word);
            lines.addElement(line.toString());
        } else {
            if (word.charAt(0) == '^') {
                word.deleteCharAt(0);
            }
            lines.addElement(line.toString());
            lines.addElement(word.toString());
        }
        return lines;
    }

    /**
     * Stores the given Vector itself, not a copy, and restarts scrolling from offset 0.
     */
    public static final void setCreditLines(Vector lines, int viewHeight) {
        scrollViewHeight = viewHeight;
        scrollContentHeight = lines.size() * 15;
        scrollOffset = 0;
        creditLines = lines;
    }

    /**
     * Moves the scroll 2 pixels per call. Past -650, which takes 326 calls from 0, it restarts
     * from the current textLines with a 220-pixel view.
     */
    public static final void scrollCredits() {
        scrollOffset -= 2;
        if (scrollOffset < -650) {
            setCreditLines(textLines, 220);
        }
    }

    /**
     * Moves the credits up one pixel on every call and leaves scrollTicks at 0.
     */
    public static final void tickScroll() {
        scrollTicks++;
        if (scrollTicks % 1 == 0) {
            scrollOffset--;
            scrollTicks = 0;
        }
    }

    public static final void paintCredits(Graphics graphics, int top) {
        if (currentPage == 9) {
            graphics.clipRect(0, top, 240, scrollViewHeight);
            for (int i = 0; i < creditLines.size(); i++) {
                int y = i * 20 + 320 + scrollOffset;
                if (y >= top - 15) {
                    if (y > top + scrollViewHeight + 100) {
                        break;
                    }
                    if (y > top - 12 && y < top + scrollViewHeight) {
                        bitmapFonts[1].drawString(graphics, (String) creditLines.elementAt(i), 40, y, 20, true);
                    }
                }
            }
        } else {
            // Other pages use the same layout but set the system font and black before each
            // visible line.
            graphics.clipRect(0, top, 240, scrollViewHeight);
            for (int i = 0; i < creditLines.size(); i++) {
                int y = i * 20 + 320 + scrollOffset;
                if (y >= top - 15) {
                    if (y > top + scrollViewHeight + 100) {
                        break;
                    }
                    graphics.setFont(MenuScreen.plainFont);
                    graphics.setColor(0, 0, 0);
                    if (y > top - 12 && y < top + scrollViewHeight) {
                        bitmapFonts[1].drawString(graphics, String.valueOf(creditLines.elementAt(i)), 40, y, 20, true);
                    }
                }
            }
        }
        // clipRect only narrows the current clip, so the full screen is restored here for later
        // drawing.
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the menu rows 18 pixels apart with labels centred at x 121, y 84 + 18 * i. The
     * selected row is overlaid with a strip of panelImage picked by highlightFrame. labels[0] is
     * written into the array passed in, which for page 2 is menuLabels itself, so the new label
     * persists.
     */
    public final void paintMenu(Graphics graphics, String[] labels) {
        if (GameCanvas.gameStarted) {
            if (GameScreen.transitionPending) {
                labels[0] = "PLAY AGAIN";
            } else {
                labels[0] = "CONTINUE";
            }
        }
        for (int i = 0; i < labels.length; i++) {
            // Every row first gets a plain strip: the values at index 2 put clip and image
            // together at x 53, y 79 + 18 * i, so panelImage rows 0 to 17 fill the row.
            graphics.setClip(this.menuItemX[2] + 60 - 7, this.menuItemY[2] + 95 + i * 18 - 37 - 15, 133, this.menuItemHeight[2]);
            graphics.drawImage(panelImage, this.menuItemX[2] + 60 - 7, this.menuItemY[2] + 95 + i * 18 - 37 - 15, 20);
            graphics.setColor(255, 255, 255);
            graphics.setClip(0, 0, 240, 320);
            if (i == menuIndex) {
                if (highlightFrame > 0) {
                    // The strip is centred on y 88 + 18 * i and shows panelImage rows menuItemY[n]
                    // to menuItemY[n] + menuItemHeight[n] - 1. Example: at frame 7 it is the
                    // single row 72, and at frame 6 rows 64 to 70. As the frame counts down, the
                    // strip changes over several frames.
                    graphics.setClip(53, 103 + i * 18 - (this.menuItemHeight[highlightFrame] >> 1) - 15, 133, this.menuItemHeight[highlightFrame]);
                    graphics.drawImage(panelImage, 53, 80 + i * 18 + 8 - this.menuItemY[highlightFrame] - (this.menuItemHeight[highlightFrame] >> 1), 20);
                    graphics.setClip(0, 0, 240, 320);
                } else {
                    // Once the effect ends, an 18-pixel clip shows panelImage rows 36 to 53 on the
                    // selected row.
                    graphics.setClip(53, 88 + i * 18 - (this.menuItemHeight[3] >> 1), 133, this.menuItemHeight[3]);
                    graphics.drawImage(panelImage, 53, 80 + i * 18 + 8 - this.menuItemY[4] - (this.menuItemHeight[4] >> 1), 20);
                    graphics.setClip(0, 0, 240, 320);
                    arrowFrame++;
                    // On arrowFrame 3, 8 and 13 the row briefly shows panelImage rows 18 to 35
                    // instead. Looping 13 back to 3 repeats this every 10 frames.
                    if (arrowFrame == 3) {
                        graphics.setClip(53, 88 + i * 18 - (this.menuItemHeight[3] >> 1), 133, this.menuItemHeight[3]);
                        graphics.drawImage(panelImage, 53, 80 + i * 18 + 8 - this.menuItemY[3] - (this.menuItemHeight[3] >> 1), 20);
                        graphics.setClip(0, 0, 240, 320);
                    } else if (arrowFrame == 8) {
                        graphics.setClip(53, 88 + i * 18 - (this.menuItemHeight[3] >> 1), 133, this.menuItemHeight[3]);
                        graphics.drawImage(panelImage, 53, 80 + i * 18 + 8 - this.menuItemY[3] - (this.menuItemHeight[3] >> 1), 20);
                        graphics.setClip(0, 0, 240, 320);
                    } else if (arrowFrame == 13) {
                        graphics.setClip(53, 88 + i * 18 - (this.menuItemHeight[3] >> 1), 133, this.menuItemHeight[3]);
                        graphics.drawImage(panelImage, 53, 80 + i * 18 + 8 - this.menuItemY[3] - (this.menuItemHeight[3] >> 1), 20);
                        graphics.setClip(0, 0, 240, 320);
                        arrowFrame = 3;
                    }
                }
                menuAnimTicks++;
                // Only the selected row reaches this counter, so highlightFrame drops once per two
                // painted frames.
                if (menuAnimTicks % 2 == 0 && highlightFrame > 0) {
                    highlightFrame--;
                }
                bitmapFonts[2].drawString(graphics, labels[i], 121, 84 + i * 18, 17, true);
            } else {
                bitmapFonts[3].drawString(graphics, labels[i], 121, 84 + i * 18, 17, true);
            }
            graphics.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Draws the label in font 2 near the bottom-left corner at (15, 315), in black.
     */
    public static final void paintLeftSoftKey(Graphics graphics, String label) {
        graphics.setColor(0);
        bitmapFonts[2].drawString(graphics, label, 15, 315, 33, true);
    }

    /**
     * Draws the label in font 2 near the bottom-right corner at (235, 315), in black.
     */
    public static final void paintRightSoftKey(Graphics graphics, String label) {
        graphics.setColor(0);
        bitmapFonts[2].drawString(graphics, label, 235, 315, 40, true);
    }

    /**
     * Lists the local table from scoreStore, one row per names entry, 20 pixels apart from y 120.
     * scores is read with the same index, so it needs at least as many entries as names.
     */
    private static final void paintScoreTable(Graphics graphics) {
        graphics.setFont(boldFont);
        bitmapFonts[1].drawString(graphics, "NAME", 80, 100, 17, true);
        bitmapFonts[1].drawString(graphics, "SCORE", 140, 100, 17, true);
        int count = scoreStore.names.length;
        for (int i = 0; i < count; i++) {
            bitmapFonts[1].drawString(graphics, scoreStore.names[i], 80, 120 + i * 20, 17, true);
            bitmapFonts[1].drawString(graphics, String.valueOf(scoreStore.scores[i]), 140, 120 + i * 20, 17, true);
        }
    }

    /**
     * Asks the record store where the score in slot would rank. A result of -1 means no place and
     * sends the player back to the menu with the first entry selected. Any other position opens
     * name entry, where page 12 later passes playerPosition, scoreSlot and the typed name to
     * insertScore.
     */
    protected final void submitScore(int slot) {
        scoreSlot = slot;
        playerName = "";
        playerPosition = -1;
        playerPosition = scoreStore.getScorePosition(slot);
        if (playerPosition != -1) {
            for (int i = 0; i < 5; i++) {
                System.out.println(new StringBuffer().append(scoreStore.names[i]).append("   ").append(scoreStore.scores[i]).toString());
            }
            setPage(12);
        } else {
            menuIndex = 0;
            setPage(2);
        }
    }

    /**
     * Draws the online table from the arrays parseTopScores fills: ten rows 15 pixels apart from y
     * 80, numbered from 1. A row with a null name or value is skipped.
     */
    public static final void paintTopScores(Graphics graphics) {
        bitmapFonts[1].drawString(graphics, "NO.", 30, 60, 20, true);
        bitmapFonts[1].drawString(graphics, "NAME", 75, 60, 20, true);
        bitmapFonts[1].drawString(graphics, "SCORE", 145, 60, 20, true);
        for (int i = 0; i < topScoreNames.length; i++) {
            if (topScoreNames[i] != null && topScoreValues[i] != null) {
                bitmapFonts[1].drawString(graphics, new StringBuffer().append(i + 1).append(".").toString(), 30, 80 + i * 15, 20, true);
                bitmapFonts[1].drawString(graphics, topScoreNames[i], 75, 80 + i * 15, 20, true);
                bitmapFonts[1].drawString(graphics, topScoreValues[i], 145, 80 + i * 15, 20, true);
            }
        }
    }

    // parses "name~~score~~name~~score..." as received from the score server
    static final void parseTopScores(String text) {
        // All ten rows return to their defaults first, so rows missing from a short reply show as
        // empty.
        for (int i = 0; i < 10; i++) {
            topScoreNames[i] = "empty";
            topScoreValues[i] = "--";
        }
        int index = 0;
        String rest = text.trim();
        // A reply of null~~null leaves the defaults in place.
        if (!rest.equals("null~~null")) {
            // Each pass takes the text up to the next '~' as a name and skips it plus the two-char
            // separator, then does the same for the value. Example: "ann~~50~~bob~~40~~" gives ann
            // with 50 and bob with 40, and leaves an empty rest that ends the loop.
            while (rest.length() > 2) {
                String name = rest.substring(0, rest.indexOf('~'));
                topScoreNames[index] = name;
                String remainder = rest.substring(name.length() + 2, rest.length());
                String value = remainder.substring(0, remainder.indexOf('~'));
                topScoreValues[index] = value;
                rest = remainder.substring(value.length() + 2, remainder.length());
                index++;
            }
        }
        // scoresLoaded is set even when no entries were read; page 8's paint switches to the table
        // once it is true.
        scoresLoaded = true;
    }

    /**
     * Builds the font in slot index only when that slot is empty, so repeated menu setups reuse
     * fonts already built.
     */
    protected static final void loadFont(int index, String path, byte lineHeight, byte spaceWidth, byte[] charCodes, byte[] charWidths, byte[] charHeights, int[] charX, int[] charY, byte lowerCaseStart, byte charSpacing, int viewWidth, int viewHeight) {
        if (bitmapFonts[index] == null) {
            bitmapFonts[index] = new BitmapFont(path, lineHeight, spaceWidth, charCodes, charWidths, charHeights, charX, charY, lowerCaseStart, charSpacing, viewWidth, viewHeight);
        }
    }

    /**
     * Reads a resource holding a row count and a column count, then rows * cols shorts in
     * row-major order, all big-endian as DataInputStream reads them. The path is absolute, so it
     * resolves from the resource root whichever class looks it up.
     */
    private static final short[][] readShortTable(String path) throws Exception {
        DataInputStream stream = new DataInputStream(new String().getClass().getResourceAsStream(path));
        short rows = stream.readShort();
        short cols = stream.readShort();
        short[][] table = new short[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                table[i][j] = stream.readShort();
            }
        }
        stream.close();
        return table;
    }

    /**
     * Always fills slot 0 of the shared player, whatever path is given.
     */
    protected static final void playSound(String path, String type) {
        soundPlayer.setSound(0, path, type);
    }

    /**
     * Plays slot 0, the slot playSound fills. Every updatePage case except the splash calls this
     * once per tick.
     */
    protected static final void startPlayback(int index) {
        soundPlayer.playSound(0);
    }
}
