import java.util.Vector;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Plays like a player: reads where the enemies are and fires from the base whose missile will
 * meet one of them on its way up.
 */
final class Gunner {
    /**
     * The x of a new missile from the left, center and right base, as PlayTest checks.
     */
    static final int[] MISSILE_X = { 28, 118, 210 };
    static final int[] BASE_KEYS = { '4', '5', '6' };

    /** Fires when a base can hit a target (the omen bomb at the mothership), then paints the frame. */
    static void step() {
        int base = aim();
        // With a mothership on screen and the omen ready, '9' takes priority over any base.
        if (GameScreen.motherShip != null && GameScreen.omenReady) Harness.press('9');
        else if (base >= 0) Harness.press(BASE_KEYS[base]);
        else Harness.frame();
    }

    /** Plays until done; fails on game over or after max frames. */
    static void playUntil(String what, BooleanSupplier done, int max) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(what + " within " + max + " frames", i < max);
            // State 5 is the game over that useUpAmmunition waits for.
            assertTrue("no game over before " + what, GameScreen.screenState != 5);
            step();
        }
    }

    /** Fires from the bases in turn until no missile is left, or the game is over. */
    static void useUpAmmunition() {
        // Stops once play leaves state 3. The 1000-press cap keeps a stuck game from looping
        // forever.
        for (int i = 0; GameScreen.ammo > 0 && GameScreen.screenState == 3; i++) {
            assertTrue("ammunition used up", i < 1000);
            Harness.press(BASE_KEYS[i % 3]);
        }
    }

    static int aim() {
        boolean[] active = { GameScreen.leftBaseActive, GameScreen.centerBaseActive, GameScreen.rightBaseActive };
        int[] cooldown = { GameScreen.leftCooldown, GameScreen.centerCooldown, GameScreen.rightCooldown };
        Vector targets = targets();
        for (int b = 0; b < 3; b++) {
            if (!active[b]) continue;
            for (int t = 0; t < targets.size(); t++) {
                int[] target = (int[]) targets.elementAt(t);
                // Skips a target the missiles already in the air will finish (target[5] hits).
                // Bases are tried left first, and the first that can hit fires.
                if (hitsOnTheWay(target) < target[5] && hits(MISSILE_X[b], 254, 2 - cooldown[b], target)) return b;
            }
        }
        return -1;
    }

    /** How many missiles already in the air will meet the target. */
    private static int hitsOnTheWay(int[] target) {
        int count = 0;
        for (int i = 0; i < GameScreen.userMissiles.size(); i++) {
            Actor missile = (Actor) GameScreen.userMissiles.elementAt(i);
            if (hits(missile.getX(), missile.getY(), 0, target)) count++;
        }
        return count;
    }

    /**
     * Follows a missile that is at missileY, or is fired at 254 after delay frames, and the
     * target, moving and turning at its bounds as the game moves it, while the two overlap in
     * height.
     */
    private static boolean hits(int missileX, int missileStartY, int delay, int[] target) {
        int x = target[0], speed = target[4];
        // 45 frames of 6 pixels is 270, enough for a missile fired at 254 to pass the top of the
        // screen.
        for (int frame = 1; frame <= delay + 45; frame++) {
            if (speed > 0) {
                x += speed;
                // At the right bound the speed turns and the step is taken back. At the left bound
                // it only turns.
                if (x >= target[7]) { speed = -speed; x += speed; }
            } else if (speed < 0) {
                x += speed;
                if (x <= target[6]) speed = -speed;
            }
            // From frame delay + 1 the missile rises 6 a frame: with delay 2, frame 3 puts it at
            // 254 and frame 4 at 248.
            int missileY = missileStartY - 6 * (frame - delay - 1);
            // Nothing to test before the missile is fired or while it is still below the target.
            if (frame <= delay || missileY > target[1] + target[3]) continue;
            // The missile's bottom, 15 below its y, is above the target, so it has passed without
            // a hit.
            if (missileY + 15 < target[1]) return false;
            // Only the missile's columns x + 2 to x + 5 count for a hit.
            if (missileX + 5 >= x && missileX + 2 <= x + target[2]) return true;
        }
        return false;
    }

    /** What can be hit now: x, y, width, height, x speed, hits it takes, left and right bounds. */
    private static Vector targets() {
        Vector targets = new Vector();
        for (int i = 0; i < GameScreen.fallingOpponents.size(); i++) {
            Actor fly = (Actor) GameScreen.fallingOpponents.elementAt(i);
            // A fly has no speed and takes one hit, so its bounds are never read.
            if (fly.animState == 14 && fly.getY() < 230) targets.addElement(new int[] { fly.getX(), fly.getY(), 22, 22, 0, 1, 0, 0 });
        }
        for (int s = 0; s < 2; s++) {
            Actor ship = GameScreen.fighterShips[s];
            if (GameScreen.level > 1 && GameScreen.fighterHealth >= 0 && ship != null && ship.animState != 0 && ship.getY() > ship.yOffset) {
                // Fighters are aimed at 10 below their y and move 5 a frame.
                targets.addElement(new int[] { ship.getX(), ship.getY() + 10, 32, 38, GameScreen.fighterDirRight[s] ? 5 : -5, 1, 15, 190 });
            }
        }
        Actor warp = GameScreen.warpShip;
        if (warp != null && warp.animState != 1 && GameScreen.warpY > GameScreen.warpStopY && GameScreen.remainingWarpWaves >= 0
                && (GameScreen.level != 4 || GameScreen.attackMode == 0)) {
            targets.addElement(new int[] { GameScreen.warpX, GameScreen.warpY, 65, 51, 0, 2 - GameScreen.warpHitCount, 0, 0 });
        }
        Actor boss = GameScreen.bossShip;
        if (boss != null && boss.animState != 2 && GameScreen.bossY > 60 && GameScreen.bossLives >= 0
                && (GameScreen.level == 4 ? GameScreen.attackMode == 1 : GameScreen.fighterHealth <= 0 || GameScreen.remainingWarpWaves <= 0)) {
            targets.addElement(new int[] { GameScreen.bossX, GameScreen.bossY, 47, 96, GameScreen.bossMoveRight ? 2 : -2, GameScreen.bossHits, -60, 270 });
        }
        Actor mother = GameScreen.motherShip;
        if (mother != null && mother.animState != 3 && GameScreen.mothershipY > 50) {
            // The mothership turns with the boss's direction flag, at 1 a frame.
            targets.addElement(new int[] { GameScreen.mothershipX, GameScreen.mothershipY, 57, 127, GameScreen.bossMoveRight ? 1 : -1, GameScreen.mothershipHits, 10, 180 });
        }
        return targets;
    }
}
