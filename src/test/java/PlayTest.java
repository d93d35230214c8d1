/*
 * Plays one game through, one test per stage. The methods run in name order, so each test begins
 * where the one before it left the game. Along the way it checks the firing keys and each level's
 * enemies, and it checks the final win and the game lost for lack of ammunition, both of which
 * hand the score to the menu. It then checks pausing and warp bombs. Gunner does the play by
 * aiming from the game's own statics, and the asserts read those same statics.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** One game played through, in the order a player meets the jobs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void toMenu() throws Exception {
        Harness.start(Harness.noServer(), false);
        Harness.toMenu();
    }

    @Test
    public void a_startLoadsThenStoryHintLevelIntroAndPlay() {
        Harness.openMenuItem(0);
        // Item 0 switches to the game (state 1) at screenState 0, the story text, while loading
        // runs. Pressing '5' has no effect until gameStarted is set.
        assertEquals(1, GameCanvas.state);
        assertEquals(0, GameScreen.screenState);
        assertTrue(((String) MenuScreen.textLines.elementAt(0)).startsWith("ATHOLES, POTHOLES"));
        Harness.press('5');
        assertEquals("5 waits for the loading", 0, GameScreen.screenState);
        Harness.until("loading", () -> GameCanvas.gameStarted, 100);
        assertNotNull(GameScreen.A_DATA);
        assertNotNull(GameScreen.hudImage);
        assertNotNull(GameScreen.clusterIcon);

        // screenState then moves from 0 (story) to 1 (hint) to 2 (level intro) to 3 (play), as the
        // asserts in this test show.
        Harness.press('5');
        Harness.frame();
        assertEquals("the hint at level 1", 1, GameScreen.screenState);
        Harness.press('5');
        assertEquals("5 waits for PRESS 5 TO START", 1, GameScreen.screenState);
        // The hint text scrolls until startReady is set. By then scrollOffset has moved below
        // -180.
        Harness.until("PRESS 5 TO START", () -> GameScreen.startReady, 400);
        assertTrue(MenuScreen.scrollOffset < -180);
        Harness.press('5');
        assertEquals(2, GameScreen.screenState);
        Harness.press('5');
        assertEquals(3, GameScreen.screenState);
    }

    @Test
    public void b_basesFireMissilesThatKillFlies() {
        // The keys '4', '5' and '6' fire from the bases at x 28, 118 and 210. RIGHT and FIRE fire
        // like '6' and '5'. Each shot costs one ammo, so three shots take ammo down by 3.
        int ammo = GameScreen.ammo;
        Harness.press('4');
        assertEquals(ammo - 1, GameScreen.ammo);
        Actor missile = (Actor) GameScreen.userMissiles.lastElement();
        assertEquals(28, missile.getX());
        int y = missile.getY();
        Harness.press(Harness.RIGHT);
        assertEquals(210, ((Actor) GameScreen.userMissiles.lastElement()).getX());
        assertTrue("the first missile rises", missile.getY() < y);
        Harness.press(Harness.FIRE);
        assertEquals(118, ((Actor) GameScreen.userMissiles.lastElement()).getX());
        assertEquals(ammo - 3, GameScreen.ammo);

        Harness.until("a fly", () -> GameScreen.fallingOpponents.size() > 0, 100);
        Actor fly = (Actor) GameScreen.fallingOpponents.elementAt(0);
        int left = GameScreen.enemiesLeft;
        // Gunner aims until the fly's animState leaves 14, the value that Gunner.targets treats as
        // a live fly. The fly's animState must then be 8. The score must reach at least 110 by
        // then.
        for (int i = 0; i < 200 && fly.animState == 14; i++) Gunner.step();
        assertEquals("the fly dies", 8, fly.animState);
        assertTrue(GameScreen.enemiesLeft < left);
        assertTrue(GameScreen.score >= 110);
    }

    @Test
    public void c_levelWonShowsTheBannerThenTheNextLevelAndRepairsBases() {
        // the flies of the left lane reach their base for a while
        Harness.until("a hit on the left base", () -> GameScreen.leftBaseHealth < 62, 600);
        Gunner.playUntil("level 1 won", () -> !GameScreen.gameRunning, 2000);
        // This reads the left base's health as level 1 ends. The next intro repairs half the
        // damage up to 62, the health the hit check above starts from. For example, 40 becomes (40
        // + 62) >> 1 = 51, since + binds before >>.
        int damaged = GameScreen.leftBaseHealth;
        Harness.frame();
        // screenState stays 3 while introTimer runs the banner. It then goes to 2 for level 2's
        // intro, and currentLevel is raised to 2.
        assertEquals(3, GameScreen.screenState);
        assertTrue("the banner shows", MenuScreen.introTimer > 0);
        Harness.until("the next level's intro", () -> GameScreen.screenState == 2, 60);
        assertEquals(2, GameScreen.level);
        assertEquals(2, MenuScreen.currentLevel);
        assertEquals("half the damage repaired", damaged + 62 >> 1, GameScreen.leftBaseHealth);
    }

    @Test
    public void d_eachLevelBringsItsEnemiesAndTheyCanBeDestroyed() {
        Harness.press('5');
        Harness.frame();
        assertTrue("fighters", GameScreen.fighterShips[0] != null && GameScreen.fighterShips[1] != null);
        // The fighters start at 50 health, as MenuTest checks. They are worn to 34 or below before
        // waiting for flashTimer to reach 25, the moment the health pickup shows.
        Gunner.playUntil("the fighters worn down", () -> GameScreen.fighterHealth <= 34, 3000);
        // one missile at a time, so that no two hits in a frame pass the health that shows the pickup
        for (int i = 0; GameScreen.flashTimer != 25; i++) {
            assertTrue("the health pickup", i < 2000);
            if (GameScreen.userMissiles.isEmpty()) Gunner.step();
            else Harness.frame();
        }
        int health = 0;
        // Each '4' press fires from the left base until powerupX goes negative, and -5 marks the
        // pickup as taken. The health is read before each press, so a rise shows the repair made
        // by the hit.
        for (int i = 0; i < 60 && GameScreen.powerupX >= 0; i++) {
            health = GameScreen.leftBaseHealth;
            Harness.press('4');
        }
        assertEquals("the pickup taken", -5, GameScreen.powerupX);
        assertTrue("a left missile's pickup repairs the left base", GameScreen.leftBaseHealth > health);
        // The level turns to 3 only once the fighters are gone.
        Gunner.playUntil("fighters destroyed", () -> GameScreen.level == 3, 6000);

        Harness.press('5');
        // '7' drops a cluster bomb, so clusterAmmo falls to 1 and one bomb is in flight. When the
        // bomb goes off, the warp ship in place is destroyed and remainingWarpWaves stays the
        // same.
        Harness.until("the warp ship in place", () -> GameScreen.warpShip != null && GameScreen.warpY > GameScreen.warpStopY, 300);
        int waves = GameScreen.remainingWarpWaves;
        Harness.press('7');
        assertEquals(1, GameScreen.clusterAmmo);
        assertEquals(1, GameScreen.clusterBombs.size());
        Harness.until("the cluster bomb going off", () -> GameScreen.clusterBombs.size() == 0, 60);
        Harness.frame();
        assertTrue("the cluster bomb destroys the warp ship", GameScreen.warpShip == null || GameScreen.warpShip.animState == 1);
        assertEquals(waves, GameScreen.remainingWarpWaves);
        Gunner.playUntil("warp ships destroyed", () -> GameScreen.level == 4, 6000);

        Harness.press('5');
        // Level 4 switches attackMode between the warp ship (0) and the boss (1). Destroying the
        // boss lowers bossLives and brings the warp ship back.
        int bossLives = GameScreen.bossLives;
        Gunner.playUntil("the boss after a warp ship", () -> GameScreen.attackMode == 1 && GameScreen.bossShip != null, 3000);
        Gunner.playUntil("the boss destroyed", () -> GameScreen.bossLives < bossLives, 3000);
        Gunner.playUntil("the warp ship again", () -> GameScreen.attackMode == 0, 600);
        Gunner.playUntil("level 4 won", () -> GameScreen.level == 5, 8000);

        Harness.press('5');
        // Level 5 brings the boss and then the mothership. Gunner.step fires the omen bomb with
        // '9' once omenReady is set. The mothership starts at 40 hits, and the omen bomb takes 20
        // of them once the mothership is in place.
        Gunner.playUntil("the boss", () -> GameScreen.bossShip != null && GameScreen.bossY > 0, 8000);
        Gunner.playUntil("the mothership", () -> GameScreen.motherShip != null, 8000);
        Gunner.playUntil("the omen bomb", () -> GameScreen.omenBombs.size() == 1, 200);
        assertEquals(40, GameScreen.mothershipHits);
        Gunner.playUntil("the omen bomb going off", () -> !GameScreen.omenActive, 60);
        Gunner.playUntil("the mothership in place", () -> GameScreen.mothershipY > 50, 200);
        Harness.frame();
        assertTrue("the omen takes 20 hits", GameScreen.mothershipHits <= 20);
        Gunner.playUntil("the mothership destroyed", () -> GameScreen.screenState == 6, 3000);
    }

    @Test
    public void e_finalWinUnlocksAllLevelsAndHandsOnTheScore() {
        // After the mothership falls (screenState 6), '5' past the game-over picture unlocks level
        // 5. It also copies the score into MenuScreen.scoreSlot and opens page 12 for the new high
        // score.
        int score = GameScreen.score;
        assertTrue(score > 0);
        Harness.until("the game over picture", () -> GameScreen.gameOverTimer > 120, 200);
        Harness.press('5');
        assertEquals(5, MenuScreen.currentLevel);
        assertEquals(score, MenuScreen.scoreSlot);
        assertEquals("a new high score", 12, MenuScreen.currentPage);
        Harness.frame();
        assertEquals(0, GameCanvas.state);
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals(2, MenuScreen.currentPage);
    }

    @Test
    public void f_gameOverWhenOutOfAmmunitionHandsOnTheScoreAndOffersPlayAgain() throws Exception {
        Harness.frame();
        // The first menu label reads PLAY AGAIN after a finished game and CONTINUE during a paused
        // one, as g_ checks. Harness.field reads it by reflection.
        assertEquals("PLAY AGAIN", ((String[]) Harness.field(MenuScreen.class, "menuLabels"))[0]);
        Harness.openMenuItem(0);
        assertEquals(1, GameScreen.level);
        assertEquals("a fresh score", 0, GameScreen.score);
        Harness.frame();
        assertEquals("the hint", 1, GameScreen.screenState);
        // This time the right soft key skips the hint and goes straight to the level intro.
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals("skipped", 2, GameScreen.screenState);
        Harness.press('5');

        // This sums all three bases' health, so that a fly's hit on any base shows as a drop.
        int health = GameScreen.leftBaseHealth + GameScreen.centerBaseHealth + GameScreen.rightBaseHealth;
        Harness.until("a fly reaching a base", () -> GameScreen.leftBaseHealth + GameScreen.centerBaseHealth + GameScreen.rightBaseHealth < health, 300);
        Gunner.playUntil("a kill", () -> GameScreen.score > 0, 300);
        // Firing every missile and then painting frames ends in game over (screenState 5), with
        // ammo left at -1.
        Gunner.useUpAmmunition();
        Harness.until("game over", () -> GameScreen.screenState == 5, 200);
        int score = GameScreen.score;
        assertEquals(-1, GameScreen.ammo);

        Harness.press('5');
        assertEquals(score, MenuScreen.scoreSlot);
        assertEquals(12, MenuScreen.currentPage);
        Harness.frame();
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals(2, MenuScreen.currentPage);
        assertTrue(GameScreen.transitionPending);
    }

    @Test
    public void g_pauseReturnsToTheMenuAndContinueResumes() throws Exception {
        // This starts a fresh game, skips the hint and fires one missile with '6', so that ammo
        // has a value to compare after resuming.
        Harness.openMenuItem(0);
        Harness.frame();
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press('5');
        assertEquals(3, GameScreen.screenState);
        Harness.press('6');
        int ammo = GameScreen.ammo;

        // SOFT_LEFT pauses into the menu, and item 0 then resumes play with the same ammo.
        // hideNotify, which runs when the device hides the canvas, pauses in the same way.
        Harness.press(Harness.SOFT_LEFT);
        Harness.frame();
        assertEquals(0, GameCanvas.state);
        assertEquals(2, MenuScreen.currentPage);
        assertEquals("CONTINUE", ((String[]) Harness.field(MenuScreen.class, "menuLabels"))[0]);
        Harness.openMenuItem(0);
        assertEquals(1, GameCanvas.state);
        assertEquals(3, GameScreen.screenState);
        assertEquals(ammo, GameScreen.ammo);

        Harness.canvas.hideNotify();
        Harness.frame();
        assertEquals(0, GameCanvas.state);
        assertEquals(2, MenuScreen.currentPage);
        Harness.openMenuItem(0);
        assertEquals(3, GameScreen.screenState);
    }

    @Test
    public void h_warpBombsFallOffTheScreenAloneAndDestroyWornBases() {
        // This pauses, then goes through the level chooser, where two steps down select level 3,
        // the level with warp ships.
        Harness.press(Harness.SOFT_LEFT);
        Harness.frame();
        Harness.openMenuItem(1);
        Harness.press(Harness.DOWN, 2);
        Harness.press('5');
        assertEquals(3, GameScreen.level);
        Harness.until("the warp ship in place", () -> GameScreen.warpShip != null && GameScreen.warpY > GameScreen.warpStopY, 300);

        // A bomb at y 330, below the 320-high screen, is gone after one frame. The bomb added
        // after it, at y 100, stays in warpBombs, so removing one bomb leaves the next in place.
        Actor gone = warpBomb(100, 330), next = warpBomb(100, 100);
        Harness.frame();
        assertFalse(GameScreen.warpBombs.contains(gone));
        assertTrue("the bomb behind falls on", GameScreen.warpBombs.contains(next));

        // worn down to the line where the other bombs destroy a base
        GameScreen.centerBaseHealth = 102;
        GameScreen.rightBaseHealth = 195;
        warpBomb(100, 250);
        warpBomb(190, 250);
        Harness.frame();
        assertFalse(GameScreen.centerBaseActive);
        assertFalse(GameScreen.rightBaseActive);
    }

    /**
     * Puts a bomb Actor at x, y straight into warpBombs, as if a warp ship had dropped it. It
     * returns the bomb so that the test can look it up afterwards.
     */
    private static Actor warpBomb(int x, int y) {
        Actor bomb = new Actor(GameScreen.A_DATA, GameCanvas.scene, 18, x, y);
        GameScreen.warpBombs.addElement(bomb);
        return bomb;
    }
}
