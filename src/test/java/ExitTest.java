/*
 * Plays level 1 to a win, turns the sound off and leaves through menu item 8, which opens page 10.
 * It then starts the program again as a new run and reads that run's statics to check that the
 * unlocked level and the sound setting came back. The record store is kept on disk so that the
 * second run can read what the first wrote.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ExitTest {

    @Test
    public void exitStoresTheUnlockedLevelAndSoundAndTheNextRunReadsThem() throws Exception {
        Harness.start(Harness.noServer(), true);
        Harness.toMenu();
        Harness.startFirstGame();
        Gunner.playUntil("level 1 won", () -> GameScreen.level == 2, 3000);
        Harness.press('5');
        Harness.press(Harness.SOFT_LEFT);
        Harness.frame();
        assertEquals(2, MenuScreen.currentLevel);

        Harness.openMenuItem(4);
        // Ten steps left bring the volume to zero from at most 100, and zero turns sound off.
        Harness.press(Harness.LEFT, 10);
        assertFalse(MenuScreen.soundPlayer.enabled);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.openMenuItem(8);
        assertEquals(10, MenuScreen.currentPage);
        Harness.press(Harness.SOFT_LEFT);

        Class<?> menu = Harness.restart();
        assertEquals("levels offered by LOAD LEVEL", 2, menu.getField("currentLevel").getInt(null));
        Object sound = Harness.field(menu, "soundPlayer");
        assertFalse("sound stays off", sound.getClass().getField("enabled").getBoolean(sound));
    }
}
