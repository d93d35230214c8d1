/*
 * Drives the main menu and the pages behind it: moving the selection, opening each item and coming
 * back, the level chooser, the wrapped instruction and control texts, the sound volume and the
 * credits. All tests share one run, started once. A saved game with level 3 unlocked is written
 * before the menu is reached, so the level chooser offers three levels. Each test leaves with a
 * key that goes back to the menu, so that the next test starts there.
 */
import com.melrabex.j2me.rms.GameRecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    @BeforeClass
    public static void toMenu() throws Exception {
        // false keeps the record store in memory. The saved record below goes through
        // GameRecordStore, the same class the game uses to read it.
        Harness.start(Harness.noServer(), false);
        // a saved game from an earlier run, with three levels unlocked
        GameRecordStore saved = new GameRecordStore("Orbital");
        saved.level = 3;
        saved.release();
        Harness.toMenu();
    }

    @Test
    public void keysMoveTheSelectionWithinTheItemsAndEveryPageComesBackOnTheRightSoftKey() {
        // The selection is held at the ends, which are 0 here and 8 after nine presses down below.
        // The keys '2' and '8' move it one item up and one item down, like UP and DOWN.
        Harness.press(Harness.UP);
        assertEquals(0, MenuScreen.menuIndex);
        Harness.press(Harness.DOWN, 3);
        assertEquals(3, MenuScreen.menuIndex);
        Harness.press('2');
        assertEquals(2, MenuScreen.menuIndex);
        Harness.press('8');
        assertEquals(3, MenuScreen.menuIndex);
        Harness.press(Harness.DOWN, 9);
        assertEquals(8, MenuScreen.menuIndex);

        // The page that each item opens, by index. Entry 0 is unused because item 0 starts a game
        // rather than opening a page.
        int[] pages = { 0, 3, 4, 5, 6, 7, 8, 9, 10 };
        for (int item = 1; item < pages.length; item++) {
            Harness.openMenuItem(item);
            assertEquals("item " + item, pages[item], MenuScreen.currentPage);
            Harness.frame();
            Harness.press(Harness.SOFT_RIGHT);
            assertEquals("back from item " + item, 2, MenuScreen.currentPage);
        }
    }

    @Test
    public void loadLevelOffersTheUnlockedLevelsAndStartsTheChosenOne() {
        // Item 1 is the level chooser. currentLevel is the 3 that was saved in toMenu, and UP and
        // DOWN move GameScreen.level between 1 and 3. A digit key picks that level directly.
        Harness.openMenuItem(1);
        assertEquals(3, MenuScreen.currentLevel);
        Harness.press(Harness.UP);
        assertEquals(1, GameScreen.level);
        Harness.press(Harness.DOWN, 4);
        assertEquals("held at the highest unlocked level", 3, GameScreen.level);
        Harness.press('2');
        assertEquals(2, GameScreen.level);

        // '5' starts the chosen level. GameCanvas.state is 1 during the game and 0 on the menu, as
        // the asserts here show.
        Harness.press('5');
        assertEquals(1, GameCanvas.state);
        Harness.until("loading", () -> GameCanvas.gameStarted, 100);
        // After loading, level 2 goes straight to its intro (screenState 2). Level 1 shows a hint
        // page (screenState 1) first, so this is the difference. A second '5' starts play
        // (screenState 3).
        Harness.press('5');
        Harness.frame();
        assertEquals("level intro", 2, GameScreen.screenState);
        Harness.press('5');
        assertEquals(3, GameScreen.screenState);
        Harness.frame();
        assertEquals(2, GameScreen.level);
        assertTrue("level 2's fighters", GameScreen.fighterShips[0] != null && GameScreen.fighterHealth == 50);

        // The left soft key during play goes back to the menu page, and GameCanvas.state returns
        // to 0.
        Harness.press(Harness.SOFT_LEFT);
        Harness.frame();
        assertEquals(0, GameCanvas.state);
        assertEquals(2, MenuScreen.currentPage);
    }

    @Test
    public void instructionsAndControlsShowTheirWrappedTexts() {
        // Each wrapped line must measure under 260 in plainFont. Joined together, the lines must
        // still hold the whole text up to its last sentence, so no words are lost in the wrapping.
        Harness.openMenuItem(2);
        assertEquals(4, MenuScreen.currentPage);
        assertTrue(((String) MenuScreen.textLines.elementAt(0)).startsWith("PLAY AS THE 3 MOSQUITEERS"));
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < MenuScreen.textLines.size(); i++) {
            String line = (String) MenuScreen.textLines.elementAt(i);
            assertTrue("fits: " + line, MenuScreen.plainFont.stringWidth(line.trim()) < 260);
            text.append(line);
        }
        assertTrue(text.toString().trim().endsWith("HEAVY DAMAGE TO THE FLY BOSSES."));
        Harness.frame();
        assertEquals(18, MenuScreen.pageSize);
        // On this page UP and DOWN scroll the text and do not move the level chooser, so
        // currentLevel stays 3.
        Harness.press(Harness.UP);
        Harness.press(Harness.DOWN);
        assertEquals("the unlocked levels stay", 3, MenuScreen.currentLevel);
        Harness.press(Harness.SOFT_RIGHT);

        Harness.openMenuItem(3);
        assertEquals(5, MenuScreen.currentPage);
        assertTrue(((String) MenuScreen.textLines.elementAt(0)).startsWith("4 / LEFT"));
        assertTrue(((String) MenuScreen.textLines.elementAt(4)).startsWith("9 - TO USE THE MALARIA BOMB"));
        Harness.frame();
        Harness.press(Harness.DOWN, 3);
        // scrollPage stops at the last page. For example, with 20 lines in pages of 18, the last
        // page is (20 - 1) / 18 = 1, so three presses down still leave it at 1.
        assertEquals("no page past the last", (MenuScreen.textLines.size() - 1) / MenuScreen.pageSize, MenuScreen.scrollPage);
        Harness.press(Harness.UP);
        assertEquals(0, MenuScreen.scrollPage);
        Harness.press(Harness.SOFT_RIGHT);
    }

    @Test
    public void soundVolumeStepsByTenAndSilenceDisablesSound() {
        Harness.openMenuItem(4);
        assertEquals(6, MenuScreen.currentPage);
        // One RIGHT gives 100, so the volume moves by 10 and is capped at 100. '4' and '6' act
        // like LEFT and RIGHT. Nine presses of '4' from 90 reach 0, which disables sound, and any
        // rise enables it again.
        Harness.press(Harness.RIGHT);
        assertEquals(100, MenuScreen.soundPlayer.volume);
        Harness.press(Harness.LEFT);
        assertEquals(90, MenuScreen.soundPlayer.volume);
        assertTrue(MenuScreen.soundPlayer.enabled);
        Harness.press('4', 9);
        assertEquals(0, MenuScreen.soundPlayer.volume);
        assertFalse(MenuScreen.soundPlayer.enabled);
        Harness.press('6');
        assertEquals(10, MenuScreen.soundPlayer.volume);
        assertTrue(MenuScreen.soundPlayer.enabled);
        Harness.press(Harness.RIGHT, 9);
        assertEquals(100, MenuScreen.soundPlayer.volume);
        Harness.press(Harness.SOFT_RIGHT);
    }

    @Test
    public void aboutShowsTheCredits() {
        // Item 7 opens page 9, and its credit lines are put in textLines.
        Harness.openMenuItem(7);
        assertEquals(9, MenuScreen.currentPage);
        assertTrue(MenuScreen.textLines.contains("THE 3 MOSQUITEERS "));
        assertTrue(MenuScreen.textLines.contains("WWW.BRIGHTLEAF.EXAMPLE"));
        Harness.frames(2);
        assertEquals(7, MenuScreen.pageSize);
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals(2, MenuScreen.currentPage);
    }
}
