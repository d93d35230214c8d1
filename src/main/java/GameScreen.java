import com.draverex.AnimationData;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only the three hit-frame counters, canvas, graphics and clusterEmptyTimer belong to an instance;
 * every other field is static, so all instances and all static helpers share it.
 */
final class GameScreen {

   /**
    * Bold small system font used for the two "x" multiplier labels drawn beside the missile and
    * cluster icons in the HUD.
    */
   public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
   /**
    * Current level from 1 to 5. It picks the ammo, enemies and intro text, and the level-intro
    * paint sends any value of 6 or more to state 8.
    */
   protected static int level = 1;
   /**
    * Frames spent on the win screen, state 6. The text shows for the first 120 frames and the
    * game-over image after that; only resetGameState sets it back to 0.
    */
   protected static int gameOverTimer = 0;
   /**
    * Screen state read by updateScreen and paintFrame: 0 loading and title, 1 hint, 2 level intro,
    * 3 play, 5 game over, 6 win, 7 and 8 score hand-off, 9 restart, 11 return to the canvas menu.
    * Change it through setScreenState so that per-state counters are reset too.
    */
   protected static int screenState = 0;
   /**
    * Ticks spent in state 0. Resources load at steps 0, 1, 2 and 5, and step 36 finishes loading,
    * so loading takes 37 ticks.
    */
   protected static int loadStep = 0;
   /**
    * Score. resetRoundState keeps it across levels and updateMothership carries it over the reset
    * after the final win; only resetGameState zeroes it.
    */
   protected static int score;
   /**
    * Base selected to fire: 0 left, 1 center, 2 right. After a shot it is -1, and after a reset
    * -10; neither value matches a case in updateUserMissiles, so nothing fires until a new lane is
    * chosen.
    */
   protected static int weaponSlot;
   /**
    * Spawn attempts made by spawnMeteors this level. Attempts on a lane whose base is destroyed
    * count too, even though nothing spawns.
    */
   protected static int spawnCount = 0;
   /**
    * Scratch coordinates for the falling opponent that updateFallingOpponents is processing; they
    * only hold meaning inside that loop.
    */
   protected static int scratchX;
   protected static int scratchY;
   protected static int hitCounter;
   /**
    * Position of the missile under test in the various collision loops; shared scratch, valid only
    * within the loop that set it.
    */
   protected static int missileX;
   protected static int missileY;
   /**
    * Base sprite size, 54 by 61. Base rectangles, launch points, clip areas and sprite-sheet
    * offsets are derived from it, so a base's top edge sits at 320 - 61 = 259.
    */
   protected static int shipWidth;
   protected static int shipHeight;
   /**
    * Warp ship hitbox, 65 by 51. warpWidth also sets how far below the ship its bombs appear.
    */
   protected static int warpWidth;
   protected static int warpHeight;
   /**
    * Boss hitbox height; with hitboxWidth 47 it gives a 47 by 96 box at bossX, bossY.
    */
   protected static int hitboxHeight;
   /**
    * Cursor for the left base health icons. paintFrame restarts it at 0 every frame before
    * drawing.
    */
   protected static int lifeIconX;
   /**
    * Start x of the center health bar, 90, which is also the floor of center health. paintFrame
    * uses it as the loop cursor and restarts it at 90 each frame.
    */
   protected static int centerBarStart;
   /**
    * Reset values set it to 178, but paintFrame restarts it at 175 before drawing the right bar,
    * so 175 is where the icons begin.
    */
   protected static int rightBarStart;
   protected static int spawnLimit;
   /**
    * Base health in bar coordinates, so paint can use the value directly as the end x of the icon
    * row. The ranges are left 0 to 62, center 90 to 152 and right 175 to 237.
    */
   protected static int leftBaseHealth;
   protected static int centerBaseHealth;
   protected static int rightBaseHealth;
   /**
    * Level-1 goal counter. Missile kills, base collisions and opponents falling off the bottom
    * each lower it, spawnMeteors forces it to 0 once its limit is reached, and at 0 level 1 ends.
    */
   protected static int enemiesLeft;
   /**
    * Level-4 selector: 0 runs the warp ship and 1 the boss. Resets leave it at -10, so the first
    * toggle in updateScreen turns it into 0.
    */
   protected static int attackMode;
   /**
    * Ticks since the last opponent spawn; spawnMeteors spawns once it reaches 10.
    */
   protected static int spawnDelay;
   /**
    * One health pool shared by both fighters; each missile hit on either fighter costs one point.
    */
   protected static int fighterHealth;
   /**
    * Missiles left. The value -1 marks "ran out": updateUserMissiles sets it when the last missile
    * leaves the screen, and updateLevelEnd reacts to it.
    */
   protected static int ammo;
   /**
    * Height of each band in the title fade. It grows for the first 10 frames and then shrinks;
    * MIDP fillRect draws nothing for a negative height.
    */
   protected static int fadeHeight = 0;
   /**
    * Frames the out-of-ammo message has shown; at 30 the game goes to state 5.
    */
   protected static int endTick;
   protected static int enemyKills;
   /**
    * Frames since all three bases were destroyed; at 35 the game goes to state 5.
    */
   protected static int exitTick;
   /**
    * Cluster bombs left: 2 at level 3, 5 at level 4 and 8 at level 5.
    */
   protected static int clusterAmmo;
   /**
    * Frame counter for the bases; its value modulo 3 picks one of three idle frames from the
    * sprite sheet.
    */
   protected static int shipAnimTick;
   /**
    * Offset added to every base clip, base sprite and bullet flash position.
    */
   protected static int shipOffsetX;
   protected static int shipOffsetY;
   /**
    * Frames the muzzle flash has been drawn; it reaches 1 on the first frame, so the flash lasts
    * one frame.
    */
   protected static int missileDrawTick;
   /**
    * Animation step of the health pickup; it cycles 0 to 8 and picks the sprite frame with modulo
    * 3.
    */
   protected static int flashFrame;
   /**
    * 25 while the health pickup drifts across the play screen, 0 when it is hidden.
    */
   protected static int flashTimer;
   /**
    * Muzzle flash x for the chosen lane: 4, 94 or 176.
    */
   protected static int shotTargetX;
   /**
    * Warp ship kills still needed. Levels 3 and 4 end when it reaches 0, and at level 5 it has to
    * drop below 0 before the mothership can appear.
    */
   protected static int remainingWarpWaves;
   protected static int bossX;
   protected static int bossY;
   /**
    * Boss lives left: 15 at level 4, 7 at level 5. The level-5 boss keeps running while it is 0 or
    * more.
    */
   protected static int bossLives;
   /**
    * Missile hits the current boss life can still take, 4 per life.
    */
   protected static int bossHits;
   /**
    * y the warp ship descends to before it starts lane hopping: 110 at levels 3 and 5, 162 at
    * level 4.
    */
   protected static int warpStopY;
   protected static int clusterSpawnX;
   protected static int clusterSpawnY;
   protected static int omenSpawnX;
   protected static int omenSpawnY;
   protected static int mothershipX;
   protected static int mothershipY;
   protected static int mothershipHits;
   /**
    * Height of the bottom strip that the full-screen effect shows during its wipe-in, in steps of
    * 80.
    */
   protected static int clipHeight;
   /**
    * Frames of the hit sprite left to show for each base. A hit sets it to 1, paintFrame counts it
    * up and clears it after frame 5.
    */
   int leftHitFrames = 0;
   int rightHitFrames = 0;
   int centerHitFrames = 0;
   /**
    * Title scroll positions, advanced by 3 and 4 in each title frame.
    */
   static int titleScrollY = -40;
   static int titleScrollX = 0;
   /**
    * Frames spent on the level intro screen.
    */
   static int levelTick = 0;
   /**
    * Per-base launch cooldowns. A base fires only at 2; after a shot the count restarts at 0 and
    * climbs only while that lane stays selected.
    */
   static int leftCooldown;
   static int rightCooldown;
   static int centerCooldown;
   /**
    * Frames since the warp ship last picked a lane; every 50 frames it picks a new one into
    * warpPattern, 0 to 2.
    */
   static int warpTimer;
   static int warpPattern;
   /**
    * Health pickup position. Each new level starts it at (0, 120) and paint moves it right by 1
    * per frame while flashTimer is 25.
    */
   static int powerupX;
   static int powerupY;
   /**
    * Background scroll offset, 0 to 319. The sky is drawn at this y and again 320 above it, so the
    * two copies tile.
    */
   static int skyScroll;
   /**
    * y of the "SKIP" label on the hint screen; it slides up by one per frame from 330 to 304.
    */
   static int skipY = 330;
   static int scrollSpeed;
   /**
    * Missile hits on the current warp wave; two destroy the wave.
    */
   static int warpHitCount;
   static int hitboxWidth;
   /**
    * Positions of the two fighters; index 0 enters at -70 and index 1 at -170, so they arrive one
    * after the other.
    */
   static int[] fighterX = new int[2];
   static int[] fighterY = new int[2];
   static int smokeTick = 0;
   /**
    * Warp ship position. Lane hopping overwrites x, and levels above 3 keep whatever y the last
    * death left, which is -300.
    */
   static int warpX;
   static int warpY;
   /**
    * Current fighter actors. updateFighters replaces one with a fresh actor once its hit animation
    * ends.
    */
   static Actor[] fighterShips = new Actor[2];
   static Actor warpShip;
   static Actor bossShip;
   static Actor motherShip;
   /**
    * Flag with several uses. It is set when all bases are lost or a score is submitted, and state
    * 0 and state 11 read it to decide between a full reset to the level intro and resuming play.
    */
   protected static boolean transitionPending;
   /**
    * Whether each base is still alive. A dead base neither fires, spawns opponents in its lane nor
    * takes damage.
    */
   protected static boolean leftBaseActive;
   protected static boolean centerBaseActive;
   protected static boolean rightBaseActive;
   /**
    * Set once start is accepted in state 0; paintFrame's title branch then moves to the hint or
    * the level intro.
    */
   protected static boolean startPressed;
   /**
    * Makes updateFighters create both fighters on its next call.
    */
   protected static boolean fightersPending;
   /**
    * Level-5 omen bomb flags. omenReady allows one launch and omenActive keeps it updated and its
    * icon drawn until it detonates.
    */
   protected static boolean omenActive;
   /**
    * Set by updateUserMissiles whenever ammo was above 0 when it ran; the out-of-ammo check needs
    * it so it does not fire before any play.
    */
   protected static boolean missileFired;
   /**
    * Stops the same fighter-health threshold from starting the health pickup again. updateFighters
    * clears it when health drops one below a threshold.
    */
   protected static boolean fighterFlashed;
   /**
    * Hides the fighters once their shared health reaches 0, so the per-level paint code skips
    * drawing them.
    */
   protected static boolean fightersHidden;
   /**
    * Set when the warp ship or the boss finishes its death animation; level 4 reads it to switch
    * attackMode.
    */
   protected static boolean stageRestart;
   /**
    * Set when the boss drops to 2 hits or the mothership to 10, if no debris exists; moveDebris
    * clears it on its next call.
    */
   protected static boolean bossWeakened;
   protected static boolean omenReady;
   /**
    * Pending omen effects: fighterHitPending costs the fighters a point or the mothership 20 hits,
    * and omenHitPending destroys the current warp wave or boss.
    */
   protected static boolean fighterHitPending;
   protected static boolean omenHitPending;
   /**
    * Makes updateMothership create the mothership on its first call.
    */
   protected static boolean mothershipSpawnPending;
   /**
    * While true the play paint draws the full-screen effect sequence over the sky; cluster and
    * omen detonations set it.
    */
   protected static boolean effectActive;
   /**
    * One cluster detonation sets all three so that each target reads its own flag:
    * fighterHitByCluster for the fighters, clusterHitPending for the warp ship and
    * clusterHitSignal for the boss.
    */
   protected static boolean fighterHitByCluster;
   protected static boolean clusterHitPending;
   protected static boolean clusterHitSignal;
   /**
    * Allows the next cluster launch. It is cleared by a launch and set again by a detonation while
    * ammo remains.
    */
   protected static boolean clusterReady;
   /**
    * Makes updateBoss choose a new spawn point and reset the boss hit count.
    */
   protected static boolean bossSpawnPending;
   /**
    * Cleared when a level is won or ammo runs out, which stops the falling-opponent update.
    */
   protected static boolean gameRunning;
   /**
    * Horizontal direction for the boss, and also for the mothership, which reuses the same two
    * flags.
    */
   protected static boolean bossMoveRight;
   protected static boolean bossMoveLeft;
   /**
    * Set by the hint screen paint once the prompt shows, so a start press is accepted only after
    * the credits have scrolled.
    */
   protected static boolean startReady;
   /**
    * Set when a missile launches: update adds a bullet flash and paint draws bullets for one
    * frame.
    */
   protected static boolean missileFlashActive;
   /**
    * Set by a collision just before applyBaseDamage runs, telling it which base to damage;
    * applyBaseDamage clears it.
    */
   protected static boolean leftBaseHit;
   protected static boolean centerBaseHit;
   protected static boolean rightBaseHit;
   /**
    * Makes updateWarpShip pick a new entry x and create or reset the warp actor.
    */
   protected static boolean warpEntryPending;
   GameCanvas canvas;
   /**
    * Animation data shared by every gameplay Actor; it is loaded in loading step 0.
    */
   public static AnimationData A_DATA;
   /**
    * HUD and screen images, loaded during state 0 steps 1, 2 and 5.
    */
   public static Image hudImage;
   public static Image levelScreenImage;
   public static Image missileIcon;
   public static Image lifeIcon;
   public static Image omenIcon;
   public static Image clusterIcon;
   /**
    * Full-screen effect image. It is loaded when the effect starts and set to null when the effect
    * ends.
    */
   public static Image effectSprite;
   public static Image healthImage;
   public static Image gameOverImage;
   /**
    * Live actors by role. Most update loops move, collide and remove elements in place while
    * iterating by index.
    */
   public static Vector userMissiles = new Vector();
   public static Vector fallingOpponents = new Vector();
   public static Vector baseBombs = new Vector();
   public static Vector clusterBombs = new Vector();
   /**
    * Drawn once and removed by paintMeteors, and only while falling opponents exist.
    */
   public static Vector meteors = new Vector();
   public static Vector smokeClouds = new Vector();
   public static Vector smokeTrails = new Vector();
   public static Vector bossDebris = new Vector();
   public static Vector userBullets = new Vector();
   public static Vector omenBombs = new Vector();
   public static Vector bossExplosions = new Vector();
   public static Vector warpExplosions = new Vector();
   public static Vector fighterExplosions = new Vector();
   public static Vector mothershipExplosions = new Vector();
   public static Vector warpBombs = new Vector();
   public static Vector cruiseBombs = new Vector();
   /**
    * Walking direction of each fighter. At most one is meant to be true, and the pair flips when
    * the fighter reaches x 190 or 15.
    */
   public static boolean[] fighterDirRight = new boolean[2];
   public static boolean[] fighterDirLeft = new boolean[2];
   /**
    * Frame counter shared by the fighters, warp ship, boss and mothership, each firing when it is
    * a multiple of their own interval. updateScreen zeroes it only when it equals exactly 50 at
    * the end of a play tick.
    */
   public static int shotCounter = 0;
   /**
    * Graphics from the latest paintFrame, kept for paintSmoke and passed to updateWarpShip and
    * updateMothership.
    */
   Graphics graphics;
   /**
    * Frames spent with zero cluster ammo; the empty message shows for the first 20.
    */
   int clusterEmptyTimer;


   /**
    * Enters state 0 so that the story text is wrapped and scrolling starts from the top.
    */
   public GameScreen(GameCanvas canvas) {
      this.clusterEmptyTimer = 0;
      this.canvas = canvas;
      this.setScreenState(0);
   }

   /**
    * Full new-game reset: it zeroes score, gives every base full health, sets the spawn goals to
    * 50 and empties most actor vectors. bossDebris and clusterBombs are not among the vectors it
    * empties.
    */
   public static final void resetGameState() {
      loadStep = 0;
      score = 0;
      gameOverTimer = 0;
      skyScroll = 0;
      scrollSpeed = 1;
      powerupX = 0;
      powerupY = 120;
      enemiesLeft = 50;
      spawnLimit = 50;
      spawnCount = 0;
      // Ammo for the current level. setupLevel sets the same amounts again after its reset, and a
      // level outside 1 to 5 keeps the old ammo.
      if(level == 1) {
         ammo = 70;
      } else if(level == 2) {
         ammo = 130;
      } else if(level == 3) {
         ammo = 250;
      } else if(level == 4) {
         ammo = 340;
      } else if(level == 5) {
         ammo = 390;
      }

      // Base size and enemy hitboxes are set here because launch points, clips and collision
      // rectangles are computed from them on every frame.
      shipWidth = 54;
      shipHeight = 61;
      hitboxHeight = 96;
      weaponSlot = -10;
      spawnDelay = 30;
      endTick = 0;
      exitTick = 0;
      enemyKills = 50;
      hitCounter = 0;
      missileDrawTick = 0;
      flashFrame = 0;
      flashTimer = 0;
      warpWidth = 65;
      warpHeight = 51;
      hitboxWidth = 47;
      levelTick = 0;
      // Cooldowns start at the ready value 2, so the first press on each base fires at once.
      leftCooldown = 2;
      rightCooldown = 2;
      centerCooldown = 2;
      lifeIconX = 0;
      centerBarStart = 90;
      rightBarStart = 178;
      // Full health in bar coordinates: left 62, center 90 + 62 = 152, right 237.
      leftBaseHealth = 62;
      centerBaseHealth = centerBarStart + 62;
      rightBaseHealth = 237;
      fightersPending = true;
      leftBaseActive = true;
      centerBaseActive = true;
      rightBaseActive = true;
      gameRunning = true;
      fightersHidden = false;
      missileFired = false;
      // Fighter 0 starts walking right and fighter 1 left; the other two direction flags are left
      // as they were.
      fighterDirRight[0] = true;
      fighterDirLeft[1] = true;
      stageRestart = false;
      effectActive = false;
      fighterFlashed = false;
      userBullets.removeAllElements();
      smokeClouds.removeAllElements();
      smokeTrails.removeAllElements();
      baseBombs.removeAllElements();
      cruiseBombs.removeAllElements();
      userMissiles.removeAllElements();
      fallingOpponents.removeAllElements();
      meteors.removeAllElements();
      warpBombs.removeAllElements();
      omenBombs.removeAllElements();
      fighterExplosions.removeAllElements();
      bossExplosions.removeAllElements();
      warpExplosions.removeAllElements();
      mothershipExplosions.removeAllElements();
   }

   /**
    * Reset between levels. It keeps score and fighter and boss settings, heals each base by half
    * its missing health, and clears the actor vectors, including bossDebris.
    */
   public static final void resetRoundState() {
      spawnDelay = 30;
      endTick = 0;
      exitTick = 0;
      shotCounter = 0;
      enemyKills = 50;
      warpStopY = 0;
      // -10 matches neither mode, so level 4's first toggle in updateScreen yields 0 and the warp
      // ship attacks first.
      attackMode = -10;
      powerupX = 0;
      powerupY = 120;
      spawnCount = 0;
      levelTick = 0;
      hitCounter = 0;
      leftCooldown = 2;
      rightCooldown = 2;
      centerCooldown = 2;
      weaponSlot = -10;
      // introTimer is shared: the level-clear countdown and the effect sequence both count with
      // it, so it has to start at 0.
      MenuScreen.introTimer = 0;
      lifeIconX = 0;
      centerBarStart = 90;
      rightBarStart = 178;
      flashTimer = 0;
      clipHeight = 0;
      // bases get back half of the damage taken in the previous level
      if(leftBaseHealth <= 62) {
         // Shift binds looser than plus, so this is (health + 62) / 2. For example 30 becomes (30
         // + 62) >> 1 = 46, half of the 32 missing points; a full 62 stays 62.
         leftBaseHealth = leftBaseHealth + 62 >> 1;
      }

      if(centerBaseHealth <= centerBarStart + 62) {
         // The same half-heal in center coordinates: 120 becomes (120 + 152) >> 1 = 136.
         centerBaseHealth = centerBaseHealth + (centerBarStart + 62) >> 1;
      }

      if(rightBaseHealth <= 237) {
         // Right base example: 200 becomes (200 + 237) >> 1 = 218.
         rightBaseHealth = rightBaseHealth + 237 >> 1;
      }

      fightersPending = true;
      // The warp ship has to re-enter, starting 100 pixels above the screen unless the level sets
      // warpY again.
      warpEntryPending = true;
      warpY = -100;
      leftBaseActive = true;
      centerBaseActive = true;
      rightBaseActive = true;
      gameRunning = true;
      fightersHidden = false;
      effectActive = false;
      fighterFlashed = false;
      missileFired = false;
      // Sets all four direction flags so each fighter walks exactly one way.
      fighterDirRight[0] = true;
      fighterDirLeft[0] = false;
      fighterDirRight[1] = false;
      fighterDirLeft[1] = true;
      // Lets the first cluster bomb of the level launch.
      clusterReady = true;
      smokeClouds.removeAllElements();
      smokeTrails.removeAllElements();
      userBullets.removeAllElements();
      baseBombs.removeAllElements();
      cruiseBombs.removeAllElements();
      warpBombs.removeAllElements();
      userMissiles.removeAllElements();
      fallingOpponents.removeAllElements();
      meteors.removeAllElements();
      bossDebris.removeAllElements();
      omenBombs.removeAllElements();
      fighterExplosions.removeAllElements();
      bossExplosions.removeAllElements();
      warpExplosions.removeAllElements();
      mothershipExplosions.removeAllElements();
   }

   /**
    * Prepares level levelNumber. Level 1 is a full reset, levels 2 to 5 are a round reset followed
    * by that level's tuning, and any other value changes nothing.
    */
   public static final void setupLevel(int levelNumber) {
      switch(levelNumber) {
      case 1:
         resetGameState();
         // resetGameState already gives level 1 70 missiles; this only repeats it.
         ammo = 70;
         return;
      case 2:
         resetRoundState();
         ammo = 130;
         // Level 2 has 20 falling opponents and 50 shared fighter health points. Its threshold at
         // 32 starts one health pickup.
         fighterHealth = 50;
         enemyKills = 20;
         enemiesLeft = 20;
         spawnLimit = 20;
         // The fighters start staggered above the screen; spawnFighter uses the same heights.
         fighterY[0] = -70;
         fighterY[1] = -170;
         return;
      case 3:
         resetRoundState();
         ammo = 250;
         // Level 3 has a warp ship that stops at y 110, 15 waves to clear and 2 cluster bombs.
         warpStopY = 110;
         clusterAmmo = 2;
         fighterY[0] = -70;
         fighterY[1] = -170;
         warpX = 0;
         warpY = 0;
         fighterHealth = 60;
         remainingWarpWaves = 15;
         warpHitCount = 0;

         // Drops both fighter actors so that updateFighters, with fightersPending set, builds
         // fresh ones.
         for(int index = 1; index >= 0; --index) {
            fighterShips[index] = null;
         }

         fightersPending = true;
         return;
      case 4:
         resetRoundState();
         ammo = 340;
         // A null warp ship makes the next warp entry build a new actor.
         warpShip = null;
         bossLives = 15;
         fighterY[0] = -70;
         fighterY[1] = -170;
         warpX = 0;
         warpY = 0;
         warpHitCount = 0;
         remainingWarpWaves = 10;
         warpStopY = 162;
         fighterHealth = 85;
         clusterAmmo = 5;
         bossHits = 4;
         bossSpawnPending = true;
         // stageRestart makes the first play tick toggle attackMode from -10 to 0.
         stageRestart = true;
         return;
      case 5:
         resetRoundState();
         // Level 5 has one omen bomb, 8 clusters, 7 warp waves, 7 boss lives and a mothership
         // queued behind them.
         omenActive = true;
         omenReady = true;
         clusterAmmo = 8;
         ammo = 390;
         warpStopY = 110;
         effectActive = false;
         fighterHealth = 85;
         remainingWarpWaves = 7;
         bossLives = 7;
         mothershipSpawnPending = true;
         bossSpawnPending = true;
         effectSprite = null;
         warpHitCount = 0;
         bossHits = 4;
         mothershipHits = 15;
         // Parks every enemy position off-screen until its own spawn step places it.
         warpX = -50;
         warpY = -50;
         fighterY[0] = -70;
         fighterY[1] = -170;
         bossX = -50;
         bossY = -50;
         mothershipX = -50;
         mothershipY = -50;
         bossWeakened = false;
         fightersHidden = false;
         break;
      default:
         break;
      }
   }

   /**
    * Per-tick logic for the current screenState. Only the play state, 3, moves the world, and
    * several branches end by calling setScreenState, so the next tick runs a different case.
    */
   public final void updateScreen() {
      switch(screenState) {
      case 0:
         // Until GameCanvas.gameStarted is set, one resource group loads per tick, keyed by
         // loadStep.
         if(!GameCanvas.gameStarted) {
            try {
               switch(loadStep) {
               case 0:
                  // Loading errors here are swallowed, so loading continues even if this resource
                  // fails.
                  try {
                     A_DATA = new AnimationData("/new.anu", MenuScreen.spriteSheet, false);
                  } catch (Exception ex) {
                  }
                  break;
               case 1:
                  try {
                     hudImage = Image.createImage("/hud.png");
                     missileIcon = Image.createImage("/m1.png");
                     levelScreenImage = Image.createImage("/level-screen.png");
                     lifeIcon = Image.createImage("/life.png");
                  } catch (Exception ex) {
                  }
                  break;
               case 2:
                  // A failure in steps 2 or 5 goes to the outer catch, which prints it; loadStep
                  // still advances below.
                  healthImage = Image.createImage("/health.png");
                  break;
               case 5:
                  omenIcon = Image.createImage("/Omen.png");
                  clusterIcon = Image.createImage("/Cluster.png");
                  Image.createImage("/Neutron.png");
                  break;
               // Reached after 36 ticks; it resets game state and marks the game as started so the
               // next press is treated as start.
               case 36:
                  resetGameState();
                  transitionPending = false;
                  GameCanvas.gameStarted = true;
                  break;
               default:
                  break;
               }
            } catch (Exception ex) {
               System.out.println("exception in loadStep " + loadStep + " error is " + ex);
            }
         } else if((GameCanvas.pressed & 16416) != 0) {
            startPressed = true;
            setupLevel(level);
            // transitionPending is set when returning from a score or menu screen; it forces a
            // full reset and goes straight to the level intro.
            if(transitionPending) {
               resetGameState();
               this.setScreenState(2);
               transitionPending = false;
            }
         }

         // Advances on every state-0 tick, before and after loading.
         ++loadStep;
         return;
      case 1:
         // Hint screen. MenuScreen scrolls the credits, and start is accepted only after paint has
         // set startReady.
         MenuScreen.tickScroll();
         if((GameCanvas.pressed & 16416) != 0 && startReady) {
            MenuScreen.soundPlayer.stop(0);
            this.setScreenState(2);
            startReady = false;
         }

         // The bits in 65536 skip the hint without waiting for the scroll.
         if((GameCanvas.pressed & 65536) != 0) {
            MenuScreen.soundPlayer.stop(0);
            this.setScreenState(2);
            startReady = false;
            return;
         }
         break;
      case 2:
         // Level intro screen: music stops and the bits in 16416 enter play through
         // setScreenState(3), which also clears the effect counters.
         MenuScreen.soundPlayer.stop(0);
         if((GameCanvas.pressed & 16416) != 0) {
            this.setScreenState(3);
            return;
         }
         break;
      case 3:
         MenuScreen.soundPlayer.stop(0);
         // The bits in 32768 go to state 11 with transitionPending cleared, so state 11 hands
         // control to the canvas and re-enters play.
         if((GameCanvas.pressed & 32768) != 0) {
            transitionPending = false;
            this.setScreenState(11);
         }

         // Lane choice. The checks run left, center, right, so if several masks are down in one
         // tick the rightmost wins.
         if((GameCanvas.pressed & 4112) != 0) {
            weaponSlot = 0;
            shotTargetX = 4;
         }

         if((GameCanvas.pressed & 16416) != 0) {
            weaponSlot = 1;
            shotTargetX = 94;
         }

         if((GameCanvas.pressed & 8256) != 0) {
            weaponSlot = 2;
            shotTargetX = 176;
         }

         // Cluster bombs exist from level 3 on and the omen bomb only at level 5; each spawn
         // method applies its own ammo and ready checks.
         if(level >= 3 && (GameCanvas.pressed & 128) != 0) {
            this.spawnClusterBomb();
         }

         if(level == 5 && (GameCanvas.pressed & 512) != 0) {
            this.spawnOmenBomb();
         }

         // Per-level world update. Fighters update while their health is 0 or more, so the branch
         // that hides them still runs once at 0.
         switch(level) {
         case 1:
            // Level 1 launches and moves missiles only while opponents remain, then keeps
            // spawning.
            if(enemiesLeft > 0) {
               this.updateUserMissiles();
            }

            this.spawnMeteors();
            break;
         case 2:
            // Level 2 adds fighters to the falling opponents; missiles stop once fighter health
            // reaches 0, which ends the level.
            this.spawnMeteors();
            if(fighterHealth >= 0) {
               this.updateFighters();
            }

            if(fighterHealth > 0) {
               this.updateUserMissiles();
            }
            break;
         case 3:
            // The warp ship keeps updating at 0 waves so its last death animation can finish, but
            // missiles stop at 0.
            if(fighterHealth >= 0) {
               this.updateFighters();
            }

            if(remainingWarpWaves >= 0) {
               this.updateWarpShip(this.graphics);
            }

            if(remainingWarpWaves > 0) {
               this.updateUserMissiles();
            }
            break;
         case 4:
            // This runs once per warp-ship or boss defeat, because both death paths set
            // stageRestart. It switches attackMode, so after the warp ship dies the boss attacks
            // next, and after the boss dies the warp ship.
            if(stageRestart) {
               stageRestart = false;
               attackMode = attackMode == 0 ? 1 : 0;
            }

            // Fighters keep flying during both level-4 modes; only the big enemy alternates.
            if(fighterHealth >= 0) {
               this.updateFighters();
            }

            if(attackMode == 0) {
               this.updateWarpShip(this.graphics);
            } else if(attackMode == 1) {
               this.updateBoss();
            }

            if(remainingWarpWaves > 0) {
               this.updateUserMissiles();
            }
            break;
         case 5:
            // Level 5 chain: fighters and warp waves run side by side, the boss appears once
            // either of them is used up, and the mothership once all three counts are below 0.
            this.updateUserMissiles();
            if(fighterHealth >= 0) {
               this.updateFighters();
            }

            if(remainingWarpWaves >= 0) {
               this.updateWarpShip(this.graphics);
            }

            if((fighterHealth <= 0 || remainingWarpWaves <= 0) && bossLives >= 0) {
               this.updateBoss();
            }

            if(bossLives < 0 && fighterHealth < 0 && remainingWarpWaves < 0) {
               this.updateMothership(this.graphics);
            }
            break;
         default:
            break;
         }

         // Falling opponents exist only at levels 1 and 2, and they stop once the level is won or
         // ammo has run out.
         if(gameRunning && level < 3) {
            this.updateFallingOpponents();
         }

         // Adds the muzzle-flash bullet for the shot that updateUserMissiles made this tick.
         if(missileFlashActive) {
            this.fireBullet();
         }

         this.updateSmoke();
         // Zeroed only on an exact 50; with several enemies adding to shotCounter in one tick it
         // can step past 50 and keep growing.
         if(shotCounter == 50) {
            shotCounter = 0;
            return;
         }
         break;
      // State 4 has no logic.
      case 4:
         return;
      case 5:
         // Game over. A press submits the score, raises the unlocked level to the current one if
         // that is higher, and restarts through state 9.
         if((GameCanvas.pressed & 16416) != 0) {
            GameCanvas.menu.submitScore(score);
            if(level >= MenuScreen.currentLevel) {
               MenuScreen.currentLevel = level;
            }

            transitionPending = true;
            this.setScreenState(9);
         }

         // Keeps the background enemies of the game-over screen falling.
         this.updateIntroSprites();
         return;
      case 6:
         // Win screen: a press submits the score and unlocks all five levels.
         if((GameCanvas.pressed & 16416) != 0) {
            GameCanvas.menu.submitScore(score);
            MenuScreen.currentLevel = 5;
            transitionPending = true;
            this.setScreenState(9);
            return;
         }
         break;
      case 7:
         // States 7 and 8 behave like game over without the background enemies.
         if((GameCanvas.pressed & 16416) != 0) {
            GameCanvas.menu.submitScore(score);
            if(level >= MenuScreen.currentLevel) {
               MenuScreen.currentLevel = level;
            }

            transitionPending = true;
            this.setScreenState(9);
            return;
         }
         break;
      case 8:
         if((GameCanvas.pressed & 16416) != 0) {
            GameCanvas.menu.submitScore(score);
            if(level >= MenuScreen.currentLevel) {
               MenuScreen.currentLevel = level;
            }

            transitionPending = true;
            this.setScreenState(9);
            return;
         }
         break;
      case 9:
         // Restart: the intro music plays, level 1 gets a full reset and any other level a round
         // reset, then the canvas state returns to 0 and loading restarts at step 0.
         MenuScreen.playSound("/intro.mid", "audio/midi");
         MenuScreen.startPlayback(0);
         if(level == 1) {
            resetGameState();
         } else {
            resetRoundState();
         }

         // State 0 then either reloads or, if GameCanvas.gameStarted is already set, waits for the
         // start bits, where transitionPending makes it reset and jump to the level intro.
         GameCanvas.state = 0;
         loadStep = 0;
         this.setScreenState(0);
         return;
      case 11:
         // Return to the canvas menu. The intro music plays, the unlocked level is raised to the
         // current one if that is higher, and the canvas state goes to 0.
         MenuScreen.playSound("/intro.mid", "audio/midi");
         MenuScreen.startPlayback(0);
         if(level >= MenuScreen.currentLevel) {
            MenuScreen.currentLevel = level;
         }

         GameCanvas.state = 0;
         // Without a pending transition this is a pause: play resumes in state 3 the next time
         // this screen is ticked.
         if(!transitionPending) {
            this.setScreenState(3);
            return;
         }

         // With a transition pending the game restarts from the level-1 intro.
         loadStep = 0;
         level = 1;
         this.setScreenState(2);
         break;
      default:
         break;
      }
   }

   /**
    * Called from paintFrame in states 3, 5 and 6 with that frame's Graphics. It checks whether
    * levels 1 to 4 are cleared, scrolls the sky, starts the health pickup and counts down to game
    * over.
    */
   public final void updateLevelEnd(Graphics graphics) {
      // Clear conditions: level 1 has no opponents left, level 2 has fighter health at 0 or below,
      // and levels 3 and 4 have no warp waves left. Level 5 is finished by updateMothership
      // instead.
      if(enemiesLeft <= 0 && level == 1 || fighterHealth <= 0 && level == 2 || remainingWarpWaves <= 0 && level == 3 || remainingWarpWaves <= 0 && level == 4) {
         // Stops spawning and clears every enemy and projectile each frame the message shows, so
         // nothing can hit a base during the countdown.
         gameRunning = false;
         baseBombs.removeAllElements();
         fighterExplosions.removeAllElements();
         cruiseBombs.removeAllElements();
         bossExplosions.removeAllElements();
         warpBombs.removeAllElements();
         warpExplosions.removeAllElements();
         // Parks every enemy position off-screen so that nothing is drawn or collided until the
         // next level places them.
         warpX = -50;
         warpY = -50;
         fighterY[0] = -70;
         fighterY[1] = -170;
         bossX = -50;
         bossY = -50;
         mothershipX = -50;
         mothershipY = -50;
         userMissiles.removeAllElements();
         fallingOpponents.removeAllElements();
         meteors.removeAllElements();
         // introTimer counts frames from the 0 set by resetRoundState. Frames 1 to 50 show the
         // message and frame 51 moves on, so the banner lasts 50 frames.
         ++MenuScreen.introTimer;
         if(MenuScreen.introTimer <= 50) {
            MenuScreen.bitmapFonts[3].drawString(graphics, "YOU MADE IT", 112, 160, 17, true);
         } else {
            // Advances to the next level. Dropping the fighter actors makes updateFighters rebuild
            // them, and setupLevel resets introTimer so the countdown does not repeat.
            ++level;
            fighterShips[0] = null;
            fighterShips[1] = null;
            MenuScreen.currentLevel = level;
            setupLevel(level);
            this.setScreenState(2);
         }
      }

      // Scrolls the sky by scrollSpeed and wraps at 320, matching the two background copies drawn
      // 320 apart.
      skyScroll += scrollSpeed;
      if(skyScroll >= 320) {
         skyScroll = 0;
      }

      // Reaching a fighter-health threshold for the first time starts the health pickup by setting
      // flashTimer to 25. For example at level 3 health 50 starts it, the hit to 49 re-arms it in
      // updateFighters, and 45 starts it again.
      if(level == 2 && fighterHealth == 32 && !fighterFlashed) {
         fighterFlashed = true;
         flashTimer = 25;
      } else if(level == 3 && !fighterFlashed && (fighterHealth == 50 || fighterHealth == 45)) {
         fighterFlashed = true;
         flashTimer = 25;
      } else if(level == 4 && !fighterFlashed && (fighterHealth == 100 || fighterHealth == 60 || fighterHealth == 20)) {
         fighterFlashed = true;
         flashTimer = 25;
      } else if(level == 5 && !fighterFlashed && (fighterHealth == 150 || fighterHealth == 100 || fighterHealth == 50 || fighterHealth == 3)) {
         fighterFlashed = true;
         flashTimer = 25;
      }

      // Hides the pickup once it leaves the right or bottom edge.
      if(powerupX >= 240 || powerupY >= 320) {
         flashTimer = 0;
      }

      // All bases destroyed. After 35 frames, counted here and also in applyBaseDamage, it
      // switches to game over.
      if(!leftBaseActive && !centerBaseActive && !rightBaseActive) {
         transitionPending = true;
         smokeClouds.removeAllElements();
         smokeTrails.removeAllElements();
         ++exitTick;
         if(exitTick >= 35) {
            // The score is kept for the game-over screen to hand on.
            resetRoundState();

            this.setScreenState(5);
         }
      }

      // Out of ammunition: ammo is -1, at least one fire attempt has happened and no missile is
      // still flying. The message shows for 30 frames, then game over.
      if(ammo < 0 && missileFired && userMissiles.size() == 0) {
         MenuScreen.bitmapFonts[3].drawString(graphics, "YOU RAN ", 90, 160, 20, true);
         MenuScreen.bitmapFonts[3].drawString(graphics, "OUT OF AMMUNITION", 60, 175, 20, true);
         gameRunning = false;
         ++endTick;
         if(endTick >= 30) {
            // The score is kept for the game-over screen to hand on.
            resetRoundState();

            this.setScreenState(5);
         }
      }
   }


   /**
    * Applies damage to whichever base flag is set, checking left, then center, then right and
    * clearing the flag it handles. Callers set exactly one flag just before calling.
    */
   public final void applyBaseDamage(int damage) {
      if(!leftBaseActive && !centerBaseActive && !rightBaseActive) {
         ++exitTick;
         if(exitTick >= 35) {
            // The score is kept for the game-over screen to hand on.
            resetRoundState();

            this.setScreenState(5);
         }
      }

      // Damage applies only at or above each base's floor (0 left, 90 center, 178 right), so a
      // base well below its floor takes no further damage.
      if(leftBaseHit) {
         leftBaseHit = false;
         if(leftBaseHealth >= 0) {
            leftBaseHealth -= damage;
            return;
         }
      } else if(centerBaseHit) {
         centerBaseHit = false;
         // Example: center health 104 hit by an 8-damage opponent drops to 96, which the caller
         // then finds at or below its death threshold of 100.
         if(centerBaseHealth >= 90) {
            centerBaseHealth -= damage;
            return;
         }
      } else if(rightBaseHit) {
         rightBaseHit = false;
         if(rightBaseHealth >= 178) {
            rightBaseHealth -= damage;
         }
      }
   }


	/**
	 * Inclusive overlap test for two axis-aligned boxes; edges that touch count as a hit. For
	 * example x1 = 0, w1 = 10 and x2 = 10 overlap because 0 + 10 >= 10.
	 */
	public final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 + w1 >= x2 && x1 <= x2 + w2 && y1 + h1 >= y2 && y1 <= y2 + h2;
	}

   /**
    * Moves falling opponents down, tests them against missiles and then against the three bases,
    * and removes them when they leave the bottom or finish exploding.
    */
   public final void updateFallingOpponents() {
      for(int index = 0; index < fallingOpponents.size(); ++index) {
         Actor opponent = (Actor)fallingOpponents.elementAt(index);
         scratchX = opponent.getX();
         scratchY = opponent.getY();
         // Opponents fall 5 pixels per tick, so one spawned at y -40 reaches the bottom, y 320,
         // after 72 ticks.
         scratchY += 5;
         // Animation 8 is the hit explosion. Exploding opponents stop moving and colliding and
         // only animate until they are done.
         if(opponent.animState != 8) {
            opponent.setPosition(scratchX, scratchY);
            opponent.tick();

            try {
               if(scratchY < 320) {
                  for(int missileIndex = 0; missileIndex < userMissiles.size(); ++missileIndex) {
                     Actor missile = (Actor)userMissiles.elementAt(missileIndex);
                     missileX = missile.getX();
                     missileY = missile.getY();
                     // A missile is a 7 by 32 box and an opponent 22 by 22. A hit scores 110 and
                     // removes the missile, but the opponent stays in the list to play animation
                     // 8.
                     if(rectsOverlap(missileX, missileY, 7, 32, scratchX, scratchY, 22, 22)) {
                        MenuScreen.playSound("/When the enemy gets hit.amr", "audio/amr");
                        MenuScreen.startPlayback(0);
                        opponent.setAnimation(8);
                        // If this was the last missile and no ammo remains, the opponent gets
                        // phase 1.
                        if(ammo == 0 && userMissiles.size() == 1) {
                           opponent.phase = 1;
                           fallingOpponents.setElementAt(opponent, index);
                        }

                        opponent.setPosition(scratchX, scratchY);
                        userMissiles.removeElementAt(missileIndex);
                        --enemyKills;
                        --enemiesLeft;
                        score += 110;
                     }
                  }

                  try {
                     // Re-reads the opponent and its position after the missile loop before
                     // testing the bases.
                     Actor current = (Actor)fallingOpponents.elementAt(index);
                     scratchX = current.getX();
                     scratchY = current.getY();

                     for(int base = 1; base < 4; ++base) {
                        switch(base) {
                        case 1:
                           // Left base probe: a 7 by 32 box at x (54 - 2) >> 1 = 26, y 320 - 61 +
                           // 5 = 264, which covers the lane where left-lane opponents spawn at x
                           // 19.
                           if(rectsOverlap(shipWidth - 2 >> 1, 320 - shipHeight + 5, 7, 32, scratchX, scratchY, 22, 22) && !leftBaseHit && leftBaseActive) {
                              MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                              MenuScreen.startPlayback(0);
                              leftBaseHit = true;
                              leftHitFrames = 1;
                              applyBaseDamage(8);
                              // At or below 8 health the left base dies and this opponent is
                              // reused as its destruction sprite (animation 9) placed on the base.
                              if(leftBaseHealth <= 8 && leftBaseActive) {
                                 leftBaseActive = false;
                                 current.setAnimation(9);
                                 current.setPosition(4, 320 - shipHeight);
                                 System.out.println("320 - shipHeight " + (320 - shipHeight));
                              }

                              // While the base survives, the opponent explodes where it hit.
                              if(leftBaseActive) {
                                 current.setAnimation(8);
                                 current.setPosition(scratchX, scratchY);
                              }

                              // A collision with a base counts toward the level-1 goal but gives
                              // no score.
                              --enemiesLeft;
                           }
                           break;
                        case 2:
                           // Center probe at x (175 + 54) >> 1 = 114; the center base dies at 100
                           // or below.
                           if(rectsOverlap(175 + shipWidth >> 1, 320 - shipHeight + 5, 7, 32, scratchX, scratchY, 22, 22) && !centerBaseHit && centerBaseActive) {
                              MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                              MenuScreen.startPlayback(0);
                              centerBaseHit = true;
                              this.centerHitFrames = 1;
                              applyBaseDamage(8);
                              if(centerBaseHealth <= 100 && centerBaseActive) {
                                 centerBaseActive = false;
                                 current.setAnimation(9);
                                 current.setPosition(90, 320 - shipHeight);
                              }

                              if(centerBaseActive) {
                                 current.setAnimation(8);
                                 current.setPosition(scratchX, scratchY);
                              }

                              --enemiesLeft;
                           }
                           break;
                        case 3:
                           // Right probe at x 195. The right base dies at 240 - 54 - 3 + 10 = 193
                           // or below.
                           if(rectsOverlap(195, 320 - shipHeight + 5, 7, 32, scratchX, scratchY, 22, 22) && !rightBaseHit && rightBaseActive) {
                              MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                              MenuScreen.startPlayback(0);
                              rightBaseHit = true;
                              rightHitFrames = 1;
                              applyBaseDamage(8);
                              if(rightBaseHealth <= 240 - shipWidth - 3 + 10 && rightBaseActive) {
                                 rightBaseActive = false;
                                 current.setAnimation(9);
                                 current.setPosition(190, 320 - shipHeight);
                              }

                              if(rightBaseActive) {
                                 current.setAnimation(8);
                                 current.setPosition(scratchX, scratchY);
                              }

                              --enemiesLeft;
                           }
                           break;
                        default:
                           break;
                        }
                     }
                  } catch (Exception ex) {
                     System.out.println("Error In collision with the user here" + ex);
                  }
               } else {
                  fallingOpponents.removeElementAt(index);
                  --enemiesLeft;
               }
            } catch (Exception ex) {
               System.out.println("Error In Upper Part");
            }
         } else {
            // Finished explosions are removed here, which is the only removal path for hit
            // opponents.
            opponent.tick();
            if(opponent.isDone()) {
               fallingOpponents.removeElementAt(index);
            }
         }
      }
   }


   /**
    * Boss logic for levels 4 and 5. It spawns, descends, fires cruise bombs at the bases, takes
    * missile, cluster and omen hits, and on death sets stageRestart and queues a respawn.
    * Exceptions anywhere in it are swallowed.
    */
   public final void updateBoss() {
      try {
         if(bossSpawnPending) {
            // Spawns above the screen at a random x from 10 to 140 and first heads toward the far
            // side: right if x is 70 or less, left otherwise.
            bossX = MenuScreen.randomInRange(10, 140);
            bossY = -150;
            if(bossX <= 70) {
               bossMoveRight = true;
               bossMoveLeft = false;
            } else {
               bossMoveLeft = true;
               bossMoveRight = false;
            }

            bossHits = 4;
            bossSpawnPending = false;
            // The boss actor is reused across lives; only its animation is reset to 11.
            if(bossShip == null) {
               bossShip = new Actor(A_DATA, this, 11, bossX, bossY);
            } else {
               bossShip.setAnimation(11);
            }
         }

         // Descends 4 pixels per tick: from -150 it passes y 60 after 53 ticks, at y 62, and only
         // then starts fighting. It drifts sideways during the descent as well.
         if(bossY <= 60) {
            bossY += 4;
            bossShip.setPosition(bossX, bossY);
            bossShip.tick();
         } else if(bossShip.animState != 2) {
            // Explosions follow the boss horizontally at bossX + 20.
            for(int index = 0; index < bossExplosions.size(); ++index) {
               Actor explosion = (Actor)bossExplosions.elementAt(index);
               explosion.setX(bossX + 20);
               explosion.tick();
               if(explosion.isDone()) {
                  bossExplosions.removeElementAt(index);
               }
            }

            // Fires a cruise bomb from below the boss whenever the shared shotCounter is a
            // multiple of 20.
            ++shotCounter;
            if(shotCounter % 20 == 0) {
               cruiseBombs.addElement(new Actor(A_DATA, this, 20, bossX + 22, bossY + 60));
            }

            for(int index = 0; index < cruiseBombs.size(); ++index) {
               Actor bomb = (Actor)cruiseBombs.elementAt(index);
               int bombX = bomb.getX();
               int bombY = bomb.getY();
               // Together with the loop at the end of the method, cruise bombs fall 12 pixels per
               // tick while the boss fights and 6 otherwise.
               bomb.setPosition(bombX, bombY + 6);
               bomb.tick();
               // Collisions use the position from before this tick's move. Bombs past y 320 are
               // removed.
               if(bombY <= 320) {
                  Actor current = (Actor)cruiseBombs.elementAt(index);

                  for(int base = 1; base < 4; ++base) {
                     try {
                        switch(base) {
                        case 1:
                           // Bases are full sprite rectangles here: left at x 4, center at 90,
                           // right at 175, all at y 259, 54 by 61. Each cruise bomb hit costs 4
                           // health.
                           if(rectsOverlap(bombX, bombY, 7, 24, 4, 320 - shipHeight, shipWidth, shipHeight) && leftBaseActive) {
                              MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                              MenuScreen.startPlayback(0);
                              leftBaseHit = true;
                              leftHitFrames = 1;
                              applyBaseDamage(4);
                              if(leftBaseHealth <= 8 && leftBaseActive) {
                                 leftBaseActive = false;
                                 current.setAnimation(9);
                                 current.setPosition(4, 320 - shipHeight);
                              }

                              // The bomb is removed only while the base survives; if the base just
                              // died, the bomb actor is the destruction sprite and stays.
                              if(cruiseBombs.size() > index && leftBaseActive) {
                                 cruiseBombs.removeElementAt(index);
                              }
                           }
                           break;
                        case 2:
                           if(rectsOverlap(bombX, bombY, 7, 24, 90, 320 - shipHeight, shipWidth, shipHeight) && centerBaseActive) {
                              MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                              MenuScreen.startPlayback(0);
                              centerBaseHit = true;
                              this.centerHitFrames = 1;
                              applyBaseDamage(4);
                              if(centerBaseHealth <= 100 && centerBaseActive) {
                                 centerBaseActive = false;
                                 current.setAnimation(9);
                                 current.setPosition(90, 320 - shipHeight);
                              }

                              if(cruiseBombs.size() > index && centerBaseActive) {
                                 cruiseBombs.removeElementAt(index);
                              }
                           }
                           break;
                        case 3:
                           if(rectsOverlap(bombX, bombY, 7, 24, 175, 320 - shipHeight, shipWidth, shipHeight) && rightBaseActive) {
                              MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                              MenuScreen.startPlayback(0);
                              rightBaseHit = true;
                              rightHitFrames = 1;
                              applyBaseDamage(4);
                              if(rightBaseHealth <= 240 - shipWidth - 3 + 10 && rightBaseActive) {
                                 rightBaseActive = false;
                                 current.setAnimation(9);
                                 current.setPosition(190, 320 - shipHeight);
                              }

                              if(cruiseBombs.size() > index && rightBaseActive) {
                                 cruiseBombs.removeElementAt(index);
                              }
                           }
                           break;
                        default:
                           break;
                        }
                     } catch (Exception ex) {
                        System.out.println("Not able to update CRUISE SHIP");
                     }
                  }
               } else {
                  cruiseBombs.removeElementAt(index);
               }
            }

            for(int index = 0; index < userMissiles.size(); ++index) {
               Actor missile = (Actor)userMissiles.elementAt(index);
               missileX = missile.getX();
               missileY = missile.getY();
               // Missiles still on screen are tested; those above y -5 are removed.
               if(missileY > -5) {
                  // Boss box is 47 by 96 against a 7 by 15 missile. Each hit costs one of the 4
                  // hits in this life.
                  if(rectsOverlap(bossX, bossY, hitboxWidth, hitboxHeight, missileX, missileY, 7, 15)) {
                     --bossHits;
                     MenuScreen.playSound("/When the enemy gets hit.amr", "audio/amr");
                     MenuScreen.startPlayback(0);
                     // The offset position lasts only until the setPosition further down in this
                     // branch puts the sprite back at bossX, bossY.
                     bossShip.setPosition(bossX + 15, bossY + 40);
                     // The fourth hit starts the death animation, scores 200 and uses up one life.
                     // bossHits is held at 0 so it cannot go negative from missiles still in
                     // flight.
                     if(bossHits <= 0) {
                        bossShip.setAnimation(2);
                        if(ammo == 0 && userMissiles.size() == 1) {
                           bossShip.phase = 1;
                        }

                        bossHits = 0;
                        score += 200;
                        --bossLives;
                     }

                     userMissiles.removeElementAt(index);
                  }

                  // A missile can also shoot down cruise bombs, 50 points each; both are removed.
                  for(int bombIndex = 0; bombIndex < cruiseBombs.size(); ++bombIndex) {
                     Actor bomb = (Actor)cruiseBombs.elementAt(bombIndex);
                     if(rectsOverlap(bomb.getX(), bomb.getY(), 7, 24, missileX, missileY, 7, 15)) {
                        if(userMissiles.size() > index) {
                           userMissiles.removeElementAt(index);
                        }

                        if(cruiseBombs.size() > bombIndex) {
                           cruiseBombs.removeElementAt(bombIndex);
                        }

                        score += 50;
                     }
                  }
               } else {
                  userMissiles.removeElementAt(index);
               }
            }

            // A cluster costs one hit, while an omen destroys the boss outright without lowering
            // bossLives. Either way all cruise bombs are cleared.
            if(clusterHitSignal || omenHitPending) {
               clusterHitSignal = false;
               --bossHits;
               if(bossHits <= 0 || omenHitPending) {
                  bossShip.setAnimation(2);
                  omenHitPending = false;
               }

               cruiseBombs.removeAllElements();
            }

            // At 2 hits left, with no debris out, the boss is marked weakened for moveDebris.
            if(bossHits == 2 && bossDebris.size() == 0) {
               bossWeakened = true;
            }

            // Debris trails the boss at (bossX + 17, bossY + 40).
            this.moveDebris(bossX + 17, bossY + 40);
            bossShip.setPosition(bossX, bossY);
            bossShip.tick();
         } else {
            // Death animation. When it ends, the boss parks off-screen, stageRestart tells level 4
            // to switch to the warp ship, and the next call spawns a new life.
            bossExplosions.removeAllElements();
            if(bossShip.isDone()) {
               bossDebris.removeAllElements();
               stageRestart = true;
               bossX = -100;
               bossY = -100;
               bossShip.setPosition(bossX, bossY);
               bossSpawnPending = true;
            }

            bossShip.tick();
         }

         // Moves 2 pixels per tick and turns at x 270 and x -60, so the boss leaves the 240-pixel
         // screen on both sides before turning back.
         if(bossMoveRight) {
            bossX += 2;
            if(bossX >= 270) {
               bossMoveRight = false;
               bossMoveLeft = true;
            }
         }

         if(bossMoveLeft) {
            bossX -= 2;
            if(bossX <= -60) {
               bossMoveRight = true;
               bossMoveLeft = false;
            }
         }

         // Second move of the same cruise bombs; it runs in every state, including descent and
         // death.
         for(int index = 0; index < cruiseBombs.size(); ++index) {
            Actor bomb = (Actor)cruiseBombs.elementAt(index);
            int bombX = bomb.getX();
            bomb.setPosition(bombX, bomb.getY() + 6);
            bomb.tick();
         }
      } catch (Exception ex) {
      }
   }

   /**
    * Draws the boss, its bombs, its debris and explosions. The boss blinks while it descends.
    */
   public final void paintBoss(Graphics graphics) {
      try {
         if(bossShip != null) {
            // Blink: the boss is skipped on frames where the shared chooseBlinkTimer is a multiple
            // of 10, and the timer wraps after 10.
            if(bossY <= 60) {
               ++MenuScreen.chooseBlinkTimer;
               if(MenuScreen.chooseBlinkTimer % 10 != 0) {
                  bossShip.paintActor(graphics);
               }

               if(MenuScreen.chooseBlinkTimer > 10) {
                  MenuScreen.chooseBlinkTimer = 0;
               }
            } else {
               bossShip.paintActor(graphics);
            }
         }

         for(int index = 0; index < cruiseBombs.size(); ++index) {
            ((Actor)cruiseBombs.elementAt(index)).paintActor(graphics);
         }

         for(int index = 0; index < bossDebris.size(); ++index) {
            Actor debris = (Actor)bossDebris.elementAt(index);
            // Debris is drawn while the boss has hits left; once bossHits is 0 each debris actor
            // is removed as paint reaches it.
            if(bossHits > 0) {
               debris.paintActor(graphics);
            } else {
               bossDebris.removeElementAt(index);
            }
         }

         for(int index = 0; index < bossExplosions.size(); ++index) {
            ((Actor)bossExplosions.elementAt(index)).paintActor(graphics);
         }
      } catch (Exception ex) {
      }
   }

   /**
    * Warp ship for levels 3 to 5. It enters from a random x, then every 50 frames jumps to one of
    * three lanes above the bases and bombs from there. Two missile hits destroy one wave and lower
    * remainingWarpWaves.
    */
   public final void updateWarpShip(Graphics graphics) {
      // Every exception is caught and printed, so one failing frame does not stop the game loop.
      try {
         if(warpEntryPending) {
            // New wave at a random x from 10 to 160. Hit count and pending cluster or omen hits
            // are reset, so earlier detonations cannot carry over.
            warpX = MenuScreen.randomInRange(10, 160);
            warpHitCount = 0;
            // Only level 3 restarts the entry at y -90; other levels enter from wherever warpY was
            // left, -300 after a death.
            if(level == 3) {
               warpY = -90;
            }

            warpEntryPending = false;
            clusterHitPending = false;
            omenHitPending = false;
            if(warpShip == null) {
               warpShip = new Actor(A_DATA, this, 12, warpX, warpY);
            } else {
               warpShip.setAnimation(12);
            }
         }

         // Descends 4 pixels per tick at level 3 and 5 above it. For example from -90 at level 3
         // the ship passes warpStopY 110 after 51 ticks, at y 114; at level 4 it needs 93 ticks
         // from -300 to reach 165.
         if(warpY <= warpStopY) {
            if(level == 3) {
               warpY += 4;
            } else if(level > 3) {
               warpY += 5;
            }

            // Detonations during the descent are dropped, so a cluster fired then does not affect
            // this wave.
            clusterHitPending = false;
            warpShip.setPosition(warpX, warpY);
            warpShip.tick();
         } else if(warpShip.animState != 1) {
            try {
               // Every 50 ticks a random lane 0 to 2 is chosen, and the ship jumps straight to it.
               ++warpTimer;
               if(warpTimer % 50 == 0) {
                  warpPattern = MenuScreen.randomInRange(0, 2);
                  warpTimer = 0;
               }

               // Warp explosions only animate here; they are drawn by paintWarpShip.
               for(int index = 0; index < warpExplosions.size(); ++index) {
                  Actor explosion = (Actor)warpExplosions.elementAt(index);
                  explosion.tick();
                  if(explosion.isDone()) {
                     warpExplosions.removeElementAt(index);
                  }
               }

               // Each lane sets the ship x, drops a bomb whenever shotCounter is a multiple of 25,
               // and tests missiles against bombs and the ship.
               switch(warpPattern) {
               case 0:
                  // Left lane at x 2; bombs appear at ((2 + 65) >> 1, warpY + 45) = (33, warpY +
                  // 45).
                  warpX = 2;
                  ++shotCounter;
                  if(shotCounter % 25 == 0) {
                     warpBombs.addElement(new Actor(A_DATA, this, 18, warpX + warpWidth >> 1, warpY + warpWidth - 20));
                  }

                  // Animation 4 skips all missile tests, so the ship and its bombs cannot be hit
                  // while it plays.
                  if(warpShip.animState != 4) {
                     for(int index = 0; index < userMissiles.size(); ++index) {
                        Actor missile = (Actor)userMissiles.elementAt(index);
                        missileX = missile.getX();
                        missileY = missile.getY();
                        if(missileY > -5) {
                           // Missiles shoot down warp bombs without scoring, and the missile keeps
                           // flying.
                           for(int bombIndex = 0; bombIndex < warpBombs.size(); ++bombIndex) {
                              Actor bomb = (Actor)warpBombs.elementAt(bombIndex);
                              if(rectsOverlap(bomb.getX(), bomb.getY(), 7, 24, missileX, missileY, 7, 15) && warpBombs.size() > bombIndex) {
                                 warpBombs.removeElementAt(bombIndex);
                              }
                           }

                           // A 7 by 32 missile against the 65 by 51 ship; each hit removes the
                           // missile.
                           if(rectsOverlap(missileX, missileY, 7, 32, warpX, warpY, warpWidth, warpHeight)) {
                              MenuScreen.playSound("/When the enemy gets hit.amr", "audio/amr");
                              MenuScreen.startPlayback(0);
                              ++hitCounter;
                              hitCounter = 0;
                              ++warpHitCount;
                              // The second hit destroys the wave: remainingWarpWaves drops and the
                              // death animation starts.
                              if(warpHitCount >= 2) {
                                 --remainingWarpWaves;
                                 warpShip.setAnimation(1);
                                 if(ammo == 0 && userMissiles.size() == 1) {
                                    warpShip.phase = 1;
                                 }

                                 warpHitCount = 0;
                              }

                              if(userMissiles.size() > index) {
                                 userMissiles.removeElementAt(index);
                              }
                           }
                        } else {
                           userMissiles.removeElementAt(index);
                        }
                     }
                  }
                  break;
               case 1:
                  // Center lane at x (120 + 54) >> 1 = 87; bombs appear at x (87 + 65 + 80) >> 1 =
                  // 116.
                  warpX = 120 + shipWidth >> 1;
                  ++shotCounter;
                  if(shotCounter % 25 == 0) {
                     warpBombs.addElement(new Actor(A_DATA, this, 18, warpX + warpWidth + 80 >> 1, warpY + warpWidth - 20));
                  }

                  if(warpShip.animState != 4) {
                     for(int index = 0; index < userMissiles.size(); ++index) {
                        Actor missile = (Actor)userMissiles.elementAt(index);
                        missileX = missile.getX();
                        missileY = missile.getY();
                        if(missileY > -5) {
                           for(int bombIndex = 0; bombIndex < warpBombs.size(); ++bombIndex) {
                              Actor bomb = (Actor)warpBombs.elementAt(bombIndex);
                              if(rectsOverlap(bomb.getX(), bomb.getY(), 7, 24, missileX, missileY, 7, 15) && warpBombs.size() > bombIndex) {
                                 warpBombs.removeElementAt(bombIndex);
                              }
                           }

                           if(rectsOverlap(missileX, missileY, 7, 32, warpX, warpY, warpWidth, warpHeight)) {
                              MenuScreen.playSound("/When the enemy gets hit.amr", "audio/amr");
                              MenuScreen.startPlayback(0);
                              ++hitCounter;
                              hitCounter = 0;
                              ++warpHitCount;
                              if(warpHitCount >= 2) {
                                 --remainingWarpWaves;
                                 warpShip.setAnimation(1);
                                 if(ammo == 0 && userMissiles.size() == 1) {
                                    warpShip.phase = 1;
                                 }

                                 warpHitCount = 0;
                              }

                              if(userMissiles.size() > index) {
                                 userMissiles.removeElementAt(index);
                              }
                           }
                        } else {
                           userMissiles.removeElementAt(index);
                        }
                     }
                  }
                  break;
               case 2:
                  // Right lane at x 175; bombs appear at x (175 + 65 + 170) >> 1 = 205.
                  warpX = 175;
                  ++shotCounter;
                  if(shotCounter % 25 == 0) {
                     warpBombs.addElement(new Actor(A_DATA, this, 18, warpX + warpWidth + 170 >> 1, warpY + warpWidth - 20));
                  }

                  if(warpShip.animState != 4) {
                     for(int index = 0; index < userMissiles.size(); ++index) {
                        Actor missile = (Actor)userMissiles.elementAt(index);
                        missileX = missile.getX();
                        missileY = missile.getY();
                        if(missileY > -5) {
                           for(int bombIndex = 0; bombIndex < warpBombs.size(); ++bombIndex) {
                              Actor bomb = (Actor)warpBombs.elementAt(bombIndex);
                              if(rectsOverlap(bomb.getX(), bomb.getY(), 7, 24, missileX, missileY, 7, 15) && warpBombs.size() > bombIndex) {
                                 warpBombs.removeElementAt(bombIndex);
                              }
                           }

                           if(rectsOverlap(missileX, missileY, 7, 32, warpX, warpY, warpWidth, warpHeight)) {
                              MenuScreen.playSound("/When the enemy gets hit.amr", "audio/amr");
                              MenuScreen.startPlayback(0);
                              ++hitCounter;
                              hitCounter = 0;
                              ++warpHitCount;
                              if(warpHitCount >= 2) {
                                 --remainingWarpWaves;
                                 warpHitCount = 0;
                                 warpShip.setAnimation(1);
                                 if(ammo == 0 && userMissiles.size() == 1) {
                                    warpShip.phase = 1;
                                 }
                              }

                              if(userMissiles.size() > index) {
                                 userMissiles.removeElementAt(index);
                              }
                           }
                        } else {
                           userMissiles.removeElementAt(index);
                        }
                     }
                  }
                  break;
               default:
                  break;
               }

               // Warp bombs fall 10 pixels per tick and cost 2 health per base hit. Collisions use
               // the position from before the move.
               for(int index = 0; index < warpBombs.size(); ++index) {
                  Actor bomb = (Actor)warpBombs.elementAt(index);
                  int bombX = bomb.getX();
                  int bombY = bomb.getY();
                  bomb.setPosition(bombX, bombY + 10);
                  bomb.tick();
                  Actor current = (Actor)warpBombs.elementAt(index);

                  for(int base = 1; base < 4; ++base) {
                     switch(base) {
                     case 1:
                        if(rectsOverlap(bombX, bombY, 7, 24, 4, 320 - shipHeight, shipWidth, shipHeight) && leftBaseActive) {
                           MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                           MenuScreen.startPlayback(0);
                           leftBaseHit = true;
                           leftHitFrames = 1;
                           applyBaseDamage(2);
                           if(leftBaseHealth <= 8 && leftBaseActive) {
                              leftBaseActive = false;
                              current.setAnimation(9);
                              current.setPosition(4, 320 - shipHeight);
                           }

                           // As with the other bombs, the bomb stays only when it has become the
                           // destruction sprite of a base that just died.
                           if(warpBombs.size() > index && leftBaseActive) {
                              warpBombs.removeElementAt(index);
                           }
                        }
                        break;
                     case 2:
                        if(rectsOverlap(bombX, bombY, 7, 24, 90, 320 - shipHeight, shipWidth, shipHeight) && centerBaseActive) {
                           MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                           MenuScreen.startPlayback(0);
                           centerBaseHit = true;
                           this.centerHitFrames = 1;
                           applyBaseDamage(2);
                           if(centerBaseHealth <= 100 && centerBaseActive) {
                              centerBaseActive = false;
                              current.setAnimation(9);
                              current.setPosition(90, 320 - shipHeight);
                           }

                           if(warpBombs.size() > index && centerBaseActive) {
                              warpBombs.removeElementAt(index);
                           }
                        }
                        break;
                     case 3:
                        if(rectsOverlap(bombX, bombY, 7, 24, 175, 320 - shipHeight, shipWidth, shipHeight) && rightBaseActive) {
                           MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                           MenuScreen.startPlayback(0);
                           rightBaseHit = true;
                           rightHitFrames = 1;
                           applyBaseDamage(2);
                           if(rightBaseHealth <= 240 - shipWidth - 3 + 10 && rightBaseActive) {
                              rightBaseActive = false;
                              current.setAnimation(9);
                              current.setPosition(190, 320 - shipHeight);
                           }

                           if(warpBombs.size() > index && rightBaseActive) {
                              warpBombs.removeElementAt(index);
                           }
                        }
                        break;
                     default:
                        break;
                     }
                  }

                  // Bombs that passed y 320 before this tick's move are removed.
                  if(bombY > 320) {
                     warpBombs.removeElementAt(index);
                  }
               }

               // A cluster or omen detonation destroys the current warp wave without lowering
               // remainingWarpWaves.
               if(clusterHitPending || omenHitPending) {
                  // Both flags are cleared together, so one detonation cannot also reach the next
                  // wave.
                  clusterHitPending = false;
                  omenHitPending = false;
                  warpShip.setAnimation(1);
               }

               warpShip.setPosition(warpX, warpY);
               warpShip.tick();
            } catch (Exception ex) {
               System.out.println("Error in manupulating X-Y of Warp Ship");
            }
         } else {
            // Death animation. When it ends, the actor is dropped, the ship parks at (-100, -300)
            // with its bombs cleared, stageRestart switches level 4 to the boss, and the next call
            // starts a new wave.
            warpShip.tick();
            warpExplosions.removeAllElements();
            if(warpShip.isDone()) {
               stageRestart = true;
               warpShip = null;
               warpX = -100;
               warpY = -300;
               warpEntryPending = true;
               warpBombs.removeAllElements();
            }
         }
      } catch (Exception ex) {
         System.out.println(" error is in  Ship1 update function  " + ex);
      }
   }

   /**
    * Draws the warp ship with the same descent blink as the boss, then its bombs and explosions;
    * errors are printed and the frame continues.
    */
   public final void paintWarpShip(Graphics graphics) {
      try {
         if(warpShip != null) {
            if(warpY <= warpStopY) {
               ++MenuScreen.chooseBlinkTimer;
               if(MenuScreen.chooseBlinkTimer % 10 != 0) {
                  warpShip.paintActor(graphics);
               }

               if(MenuScreen.chooseBlinkTimer > 10) {
                  MenuScreen.chooseBlinkTimer = 0;
               }
            } else {
               warpShip.paintActor(graphics);
            }
         }

         for(int index = 0; index < warpBombs.size(); ++index) {
            ((Actor)warpBombs.elementAt(index)).paintActor(graphics);
         }

         for(int index = 0; index < warpExplosions.size(); ++index) {
            ((Actor)warpExplosions.elementAt(index)).paintActor(graphics);
         }
      } catch (Exception ex) {
         System.out.println(" Cannot Draw Warp Ship " + ex);
      }
   }

   /**
    * Updates both fighters, their bombs and the missiles aimed at them. All of this runs once per
    * fighter, so parts of it run twice per tick.
    */
   public final void updateFighters() {
      // Both fighters are built together the first time after a level reset.
      if(fightersPending) {
         this.spawnFighter(0);
         this.spawnFighter(1);
         fightersPending = false;
      }

      for(int ship = 1; ship >= 0; --ship) {
         // Explosion ticking sits inside the per-fighter loop, so each explosion animates twice
         // per tick.
         for(int index = 0; index < fighterExplosions.size(); ++index) {
            Actor explosion = (Actor)fighterExplosions.elementAt(index);
            explosion.tick();
            if(explosion.isDone()) {
               fighterExplosions.removeElementAt(index);
            }
         }

         // shotCounter advances once per fighter, two per tick, which shifts the timing of the
         // other enemies that read it.
         ++shotCounter;
         fighterX[ship] = fighterShips[ship].getX();
         fighterY[ship] = fighterShips[ship].getY();
         // Each fighter descends 4 pixels per tick until it passes its actor's yOffset, then
         // patrols.
         if(fighterY[ship] <= fighterShips[ship].yOffset) {
            fighterY[ship] += 4;
         } else {
            // A patrolling fighter drops a bomb from (x + 15, y + 30) when its actor timer is a
            // multiple of 50.
            if(fighterShips[ship].timer % 50 == 0 && fighterY[ship] >= fighterShips[ship].yOffset) {
               baseBombs.addElement(new Actor(A_DATA, this, 18, fighterX[ship] + 15, fighterY[ship] + 30));
            }

            // Patrols at 5 pixels per tick and turns at x 190 and x 15. It stands still while
            // playing the hit animation 0.
            if(fighterDirRight[ship]) {
               if(fighterShips[ship].animState != 0) {
                  fighterX[ship] += 5;
               }

               if(fighterX[ship] >= 190) {
                  fighterDirRight[ship] = false;
                  fighterDirLeft[ship] = true;
               }
            }

            if(fighterDirLeft[ship]) {
               if(fighterShips[ship].animState != 0) {
                  fighterX[ship] -= 5;
               }

               if(fighterX[ship] <= 15) {
                  fighterDirRight[ship] = true;
                  fighterDirLeft[ship] = false;
               }
            }
         }

         fighterShips[ship].setPosition(fighterX[ship], fighterY[ship]);
         fighterShips[ship].tick();

         // The bomb loop is inside the per-fighter loop, so each bomb moves 6 pixels twice, 12 per
         // tick, and is tested against the bases twice.
         for(int index = 0; index < baseBombs.size(); ++index) {
            Actor bomb = (Actor)baseBombs.elementAt(index);
            int bombX = bomb.getX();
            int bombY = bomb.getY();
            bomb.setPosition(bombX, bombY + 6);
            bomb.tick();
            if(bombY <= 320) {
               Actor current = (Actor)baseBombs.elementAt(index);

               for(int base = 1; base < 4; ++base) {
                  try {
                     switch(base) {
                     case 1:
                        if(rectsOverlap(bombX, bombY, 7, 24, 4, 320 - shipHeight, shipWidth, shipHeight) && leftBaseActive) {
                           MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                           MenuScreen.startPlayback(0);
                           leftBaseHit = true;
                           leftHitFrames = 1;
                           // Fighter bombs cost 2 health per base hit; each base dies at its usual
                           // threshold.
                           applyBaseDamage(2);
                           if(leftBaseHealth <= 8 && leftBaseActive) {
                              leftBaseActive = false;
                              current.setAnimation(9);
                              current.setPosition(4, 320 - shipHeight);
                           }

                           if(baseBombs.size() > index && leftBaseActive) {
                              baseBombs.removeElementAt(index);
                           }
                        }
                        break;
                     case 2:
                        if(rectsOverlap(bombX, bombY, 7, 24, 90, 320 - shipHeight, shipWidth, shipHeight) && centerBaseActive) {
                           MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                           MenuScreen.startPlayback(0);
                           centerBaseHit = true;
                           this.centerHitFrames = 1;
                           applyBaseDamage(2);
                           if(centerBaseHealth <= 100 && centerBaseActive) {
                              centerBaseActive = false;
                              current.setAnimation(9);
                              current.setPosition(90, 320 - shipHeight);
                           }

                           if(baseBombs.size() > index && centerBaseActive) {
                              baseBombs.removeElementAt(index);
                           }
                        }
                        break;
                     case 3:
                        if(rectsOverlap(bombX, bombY, 7, 24, 175, 320 - shipHeight, shipWidth, shipHeight) && rightBaseActive) {
                           MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                           MenuScreen.startPlayback(0);
                           rightBaseHit = true;
                           rightHitFrames = 1;
                           applyBaseDamage(2);
                           if(rightBaseHealth <= 240 - shipWidth - 3 + 10 && rightBaseActive) {
                              rightBaseActive = false;
                              current.setAnimation(9);
                              current.setPosition(190, 320 - shipHeight);
                           }

                           if(baseBombs.size() > index && rightBaseActive) {
                              baseBombs.removeElementAt(index);
                           }
                        }
                        break;
                     default:
                        break;
                     }
                  } catch (Exception ex) {
                     System.out.println("checking bases===" + ex);
                  }
               }
            } else if(baseBombs.size() > index) {
               baseBombs.removeElementAt(index);
            }
         }

         // Animation 0 is the fighter hit animation. While it plays, the fighter cannot be hit and
         // the else branch waits for it to finish.
         if(fighterShips[ship].animState != 0) {
            for(int index = 0; index < userMissiles.size(); ++index) {
               Actor missile = (Actor)userMissiles.elementAt(index);
               missileX = missile.getX();
               missileY = missile.getY();
               fighterX[ship] = fighterShips[ship].getX();
               fighterY[ship] = fighterShips[ship].getY();
               // Fighter box is 32 by 38, starting 10 pixels below the actor's y. Each hit costs
               // one shared health point.
               if(rectsOverlap(fighterX[ship], fighterY[ship] + 10, 32, 38, missileX, missileY, 7, 15)) {
                  try {
                     --fighterHealth;
                     // Health one below a pickup threshold re-arms fighterFlashed, so the next
                     // threshold starts the health pickup again.
                     switch(level) {
                     case 2:
                        if(fighterHealth == 31) {
                           fighterFlashed = false;
                        }
                        break;
                     case 3:
                        if(fighterHealth == 44 || fighterHealth == 49) {
                           fighterFlashed = false;
                        }
                        break;
                     case 4:
                        if(fighterHealth == 99 || fighterHealth == 59 || fighterHealth == 19) {
                           fighterFlashed = false;
                        }
                        break;
                     case 5:
                        if(fighterHealth == 149 || fighterHealth == 99 || fighterHealth == 49 || fighterHealth == 2) {
                           fighterFlashed = false;
                        }
                        break;
                     default:
                        break;
                     }

                     MenuScreen.playSound("/When the enemy gets hit.amr", "audio/amr");
                     MenuScreen.startPlayback(0);
                     // The hit fighter switches to animation 0; when it ends the fighter is
                     // replaced with a new one entering from the top.
                     fighterShips[ship].setAnimation(0);
                     if(ammo == 0 && userMissiles.size() == 1) {
                        fighterShips[ship].phase = 1;
                     }

                     fighterShips[ship].setPosition(fighterX[ship], fighterY[ship]);
                     if(userMissiles.size() > index) {
                        userMissiles.removeElementAt(index);
                     }

                     // At 0 or below both fighters are hidden.
                     if(fighterHealth <= 0) {
                        fightersHidden = true;
                     } else {
                        fightersHidden = false;
                     }
                  } catch (Exception ex) {
                     System.out.println("commmmming heere in Fighter Ship===" + ex);
                  }
               }

               // a missile that catches the health pickup repairs the base it came from
               if(rectsOverlap(missileX, missileY, 7, 32, powerupX, powerupY, 15, 15)) {
                  System.out.println("Incrementing");
                  // The repair goes to the base whose launch x matches the missile's x: 28 left,
                  // (183 + 54) >> 1 = 118 center, 210 right. It adds 10 while that base is below
                  // full.
                  if(missileX == 5 + shipWidth - 2 >> 1 && leftBaseHealth < 62) {
                     System.out.println("Incrementing lt");
                     leftBaseHealth += 10;
                  } else if(missileX == 183 + shipWidth >> 1 && centerBaseHealth < 152) {
                     System.out.println("Incrementing cnt");
                     centerBaseHealth += 10;
                  } else if(missileX == 210 && rightBaseHealth < 237) {
                     System.out.println("Incrementing rt");
                     rightBaseHealth += 10;
                  }

                  // The missile is consumed, and the pickup is moved off-screen and hidden.
                  userMissiles.removeElementAt(index);
                  powerupX = -5;
                  flashTimer = 0;
               }

               // Shooting a fighter bomb removes both and scores 50.
               for(int bombIndex = 0; bombIndex < baseBombs.size(); ++bombIndex) {
                  Actor bomb = (Actor)baseBombs.elementAt(bombIndex);
                  if(rectsOverlap(bomb.getX(), bomb.getY(), 7, 24, missileX, missileY, 7, 15)) {
                     if(userMissiles.size() > index) {
                        userMissiles.removeElementAt(index);
                     }

                     if(baseBombs.size() > bombIndex) {
                        baseBombs.removeElementAt(bombIndex);
                     }

                     score += 50;
                  }
               }

               // Missiles that have left the top are removed.
               if(missileY < -5 && userMissiles.size() > index) {
                  userMissiles.removeElementAt(index);
               }
            }

            // A cluster or omen costs one health point, sets both fighters into the hit animation
            // and clears every fighter bomb.
            if(fighterHitByCluster || fighterHitPending) {
               --fighterHealth;
               fighterHitByCluster = false;
               fighterHitPending = false;
               fighterShips[0].setAnimation(0);
               fighterShips[1].setAnimation(0);
               fighterShips[0].setPosition(fighterX[0], fighterY[0]);
               fighterShips[1].setPosition(fighterX[1], fighterY[1]);
               baseBombs.removeAllElements();
               if(fighterHealth <= 0) {
                  fightersHidden = true;
               } else {
                  fightersHidden = false;
               }
            }
         } else {
            // Once the hit animation finishes, that fighter is replaced by a new one entering from
            // the top.
            try {
               fighterShips[ship].tick();
               if(fighterShips[ship].isDone()) {
                  fighterShips[ship] = null;
                  this.spawnFighter(ship);
               }
            } catch (Exception ex) {
               System.out.println("HHHHHHHHHHHHHH===" + ex);
            }
         }
      }
   }

   /**
    * Builds a fighter actor, animation 13, at a random x with fighter 0 entering at -70 and
    * fighter 1 at -170. The fighter position arrays are pre-set to -10.
    */
   public final void spawnFighter(int ship) {
      int startX = 0;
      int startY = 0;
      fighterX[ship] = -10;
      fighterY[ship] = -10;
      if(ship == 0) {
         // x is chosen from (54 - 15) >> 1 = 19 to 170, which keeps the patrol start between the
         // turning points at 15 and 190.
         startX = MenuScreen.randomInRange(shipWidth - 15 >> 1, 170);
         startY = -70;
      } else if(ship == 1) {
         startX = MenuScreen.randomInRange(shipWidth - 15 >> 1, 170);
         startY = -170;
      }

      fighterShips[ship] = new Actor(A_DATA, this, 13, startX, startY);
   }

   /**
    * Draws fighters, their bombs and explosions at levels 2 and up; null fighter slots are
    * skipped.
    */
   public static final void paintFighters(Graphics graphics) {
      if(level > 1) {
         try {
            for(int index = 0; index < 2; ++index) {
               Actor fighter = fighterShips[index];
               if(fighterShips[index] != null) {
                  fighter.paintActor(graphics);
               }
            }

            for(int index = 0; index < baseBombs.size(); ++index) {
               ((Actor)baseBombs.elementAt(index)).paintActor(graphics);
            }

            for(int index = 0; index < fighterExplosions.size(); ++index) {
               ((Actor)fighterExplosions.elementAt(index)).paintActor(graphics);
            }
         } catch (Exception ex) {
            System.out.println(" error is here in drawing Fighter Ship " + ex);
         }
      }
   }

   /**
    * Spawns falling opponents at levels 1 and 2: at most one every 10 ticks, no more than 7 on
    * screen, and until spawnLimit attempts have been made.
    */
   public final void spawnMeteors() {
      try {
         if(spawnCount < spawnLimit) {
            // spawnDelay only advances when the first two conditions hold, because of
            // short-circuit evaluation. For example a crowded screen freezes it until there is
            // room.
            if(enemiesLeft > 0 && fallingOpponents.size() <= 6 && ++spawnDelay >= 10) {
               switch(MenuScreen.randomInRange(0, 2)) {
               case 0:
                  // A destroyed base's lane spawns nothing, but the attempt still counts. Lanes
                  // are at x 19, (165 + 54) >> 1 = 109 and 201, entering at y -40.
                  if(leftBaseActive) {
                     fallingOpponents.addElement(new Actor(A_DATA, this, 14, shipWidth - 15 >> 1, -40));
                  }

                  ++spawnCount;
                  break;
               case 1:
                  if(centerBaseActive) {
                     fallingOpponents.addElement(new Actor(A_DATA, this, 14, 165 + shipWidth >> 1, -40));
                  }

                  ++spawnCount;
                  break;
               case 2:
                  if(rightBaseActive) {
                     fallingOpponents.addElement(new Actor(A_DATA, this, 14, 201, -40));
                  }

                  ++spawnCount;
                  break;
               default:
                  break;
               }

               spawnDelay = 0;
            }
         } else {
            // Once all attempts are made the goal is forced to 0, which ends level 1 once paint
            // next checks.
            enemiesLeft = 0;
            spawnDelay = 0;
         }
      } catch (Exception ex) {
         System.out.println(" error is in MenuScreen update Falling opponents " + ex);
      }
   }

   /**
    * Draws falling opponents, then any meteors; meteors are drawn once and removed in the same
    * pass.
    */
   public static final void paintMeteors(Graphics graphics) {
      try {
         // With no falling opponents the method returns early, so meteors are neither drawn nor
         // removed then.
         if(fallingOpponents.size() <= 0) {
            return;
         }

         for(int index = 0; index < fallingOpponents.size(); ++index) {
            ((Actor)fallingOpponents.elementAt(index)).paintActor(graphics);
         }

         for(int index = 0; index < meteors.size(); ++index) {
            ((Actor)meteors.elementAt(index)).paintActor(graphics);
            meteors.removeElementAt(index);
         }
      } catch (Exception ex) {
         System.out.println(" error is here in drawing Meteors " + ex);
      }
   }

   /**
    * Launches a missile from the selected base and moves every missile up, removing those past the
    * top.
    */
   public final void updateUserMissiles() {
      try {
         if(ammo > 0) {
            switch(weaponSlot) {
            case 0:
               // A base fires only at cooldown 2. The cooldown counts up only while this lane
               // stays selected, so after a shot a new press fires on the third tick: 0 to 1, 1 to
               // 2, then the shot.
               if(leftBaseActive) {
                  if(leftCooldown == 2) {
                     missileFlashActive = true;
                     // The missile starts at ((5 + 54 - 2) >> 1, 260) = (28, 260), with missiles
                     // from the other bases at 118 and 210. The health pickup code tells the bases
                     // apart by these x values.
                     userMissiles.addElement(new Actor(A_DATA, this, 16, 5 + shipWidth - 2 >> 1, 260));
                     // Clearing the slot to -1 means each press gives at most one missile.
                     weaponSlot = -1;
                     leftCooldown = 0;
                     --ammo;
                  } else if(leftCooldown < 2) {
                     ++leftCooldown;
                  }
               }
               break;
            case 1:
               if(centerBaseActive) {
                  if(centerCooldown == 2) {
                     missileFlashActive = true;
                     userMissiles.addElement(new Actor(A_DATA, this, 16, 183 + shipWidth >> 1, 260));
                     weaponSlot = -1;
                     centerCooldown = 0;
                     --ammo;
                  } else if(centerCooldown < 2) {
                     ++centerCooldown;
                  }
               }
               break;
            case 2:
               if(rightBaseActive) {
                  if(rightCooldown == 2) {
                     missileFlashActive = true;
                     userMissiles.addElement(new Actor(A_DATA, this, 16, 210, 260));
                     weaponSlot = -1;
                     rightCooldown = 0;
                     --ammo;
                  } else if(rightCooldown < 2) {
                     ++rightCooldown;
                  }
               }
               break;
            default:
               break;
            }

            // Set whenever ammo was positive, even on ticks with no shot, so the out-of-ammo check
            // can tell play has begun.
            missileFired = true;
         }

         for(int index = 0; index < userMissiles.size(); ++index) {
            Actor missile = (Actor)userMissiles.elementAt(index);
            missileX = missile.getX();
            missileY = missile.getY();
            // Missiles rise 6 pixels per tick; from 260 one is removed after 45 ticks, at y -10.
            missileY -= 6;
            missile.setPosition(missileX, missileY);
            missile.tick();
            if(missileY < -5) {
               // The last missile leaving with no ammo turns ammo into -1, the marker
               // updateLevelEnd waits for.
               if(ammo == 0 && userMissiles.size() == 1) {
                  ammo = -1;
               }

               userMissiles.removeElementAt(index);
            }
         }
      } catch (Exception ex) {
         System.out.println(" error is here in updateMissile function" + ex);
      }
   }

   /**
    * Draws every missile still in flight.
    */
   public static final void paintUserMissiles(Graphics graphics) {
      try {
         for(int index = 0; index < userMissiles.size(); ++index) {
            ((Actor)userMissiles.elementAt(index)).paintActor(graphics);
         }
      } catch (Exception ex) {
         System.out.println(" error is here in draw opponent " + ex);
      }
   }

   /**
    * Animates the smoke actors in place and removes any that stand on a destroyed base.
    */
   public final void updateSmoke() {
      ++smokeTick;
      if(smokeTick % 70 == 0) {
         smokeTick = 0;
      }

      for(int index = 0; index < smokeClouds.size(); ++index) {
         Actor smoke = (Actor)smokeClouds.elementAt(index);
         int smokeX = smoke.getX();
         smoke.setPosition(smokeX, smoke.getY());
         smoke.tick();
         // Clouds belong to bases by x: (54 - 27) >> 1 = 13 left, (175 + 54 - 22) >> 1 = 103
         // center, 205 right.
         if(smokeX == shipWidth - 27 >> 1 && !leftBaseActive) {
            smokeClouds.removeElementAt(index);
         } else if(smokeX == 175 + shipWidth - 22 >> 1 && !centerBaseActive) {
            smokeClouds.removeElementAt(index);
         } else if(smokeX == 205 && !rightBaseActive) {
            smokeClouds.removeElementAt(index);
         }
      }

      for(int index = 0; index < smokeTrails.size(); ++index) {
         Actor smoke = (Actor)smokeTrails.elementAt(index);
         int smokeX = smoke.getX();
         smoke.setPosition(smokeX, smoke.getY());
         smoke.tick();
         // Trails belong to bases by x: (54 + 1) >> 1 = 27 left, (175 + 54 + 9) >> 1 = 119 center,
         // 192 right.
         if(smokeX == shipWidth + 1 >> 1 && !leftBaseActive) {
            smokeTrails.removeElementAt(index);
         } else if(smokeX == 175 + shipWidth + 9 >> 1 && !centerBaseActive) {
            smokeTrails.removeElementAt(index);
         } else if(smokeX == 192 && !rightBaseActive) {
            smokeTrails.removeElementAt(index);
         }
      }
   }

   /**
    * Uses the Graphics stored by paintFrame, so it must only run after paintFrame has set it.
    */
   public final void paintSmoke() {
      try {
         for(int index = 0; index < smokeClouds.size(); ++index) {
            ((Actor)smokeClouds.elementAt(index)).paintActor(graphics);
         }

         for(int index = 0; index < smokeTrails.size(); ++index) {
            ((Actor)smokeTrails.elementAt(index)).paintActor(graphics);
         }
      } catch (Exception ex) {
         System.out.println(" error in draw UserShip Smoke " + ex);
      }
   }

   /**
    * Adds one muzzle-flash actor, then puts every bullet at the chosen lane's flash point,
    * (shotTargetX + shipOffsetX, 259 + shipOffsetY), and animates it.
    */
   public final void fireBullet() {
      userBullets.addElement(new Actor(A_DATA, this, 17, shipWidth - 2 >> 1, 320 - shipHeight));

      for(int index = 0; index < userBullets.size(); ++index) {
         Actor bullet = (Actor)userBullets.elementAt(index);
         bullet.setPosition(shotTargetX + shipOffsetX, 320 - shipHeight + shipOffsetY);
         bullet.tick();
      }
   }

   /**
    * Draws the flash bullets; paintFrame calls it only on the frame right after a launch.
    */
   public final void paintBullets(Graphics graphics) {
      if(userBullets.size() <= 0) {
         return;
      }

      for(int index = 0; index < userBullets.size(); ++index) {
         ((Actor)userBullets.elementAt(index)).paintActor(graphics);
      }
   }

   /**
    * Launches the single level-5 omen bomb from the leftmost living base, at x 26, 114 or 205 and
    * y 260.
    */
   public final void spawnOmenBomb() {
      try {
         if(omenReady) {
            omenReady = false;
            // If no base is alive, the bomb starts from the previous omen position.
            if(leftBaseActive) {
               omenSpawnX = shipWidth - 2 >> 1;
               omenSpawnY = 260;
            } else if(centerBaseActive) {
               omenSpawnX = 175 + shipWidth >> 1;
               omenSpawnY = 260;
            } else if(rightBaseActive) {
               omenSpawnX = 205;
               omenSpawnY = 260;
            } else if(leftBaseActive && centerBaseActive && rightBaseActive) {
               omenSpawnX = 175 + shipWidth >> 1;
               omenSpawnY = 260;
            }

            omenBombs.addElement(new Actor(A_DATA, this, 7, omenSpawnX, omenSpawnY));
         }
      } catch (Exception ex) {
         System.out.println("Error in updating Omen Bomb " + ex);
      }
   }

   /**
    * Moves the omen bomb up 4 pixels per frame and draws it; it is driven from paintFrame, not
    * from updateScreen.
    */
   public final void updateOmenBombs(Graphics graphics) {
      try {
         for(int index = 0; index < omenBombs.size(); ++index) {
            Actor bomb = (Actor)omenBombs.elementAt(index);
            int bombX = bomb.getX();
            int bombY = bomb.getY();
            bombY -= 4;
            bomb.setPosition(bombX, bombY);
            bomb.tick();
            // From y 260 the bomb reaches y 108 after 38 frames. From then on it fires the effect,
            // a fighter or mothership hit and a warp or boss kill.
            if(bombY <= 110) {
               MenuScreen.playSound("/When any special missile is fired.amr", "audio/amr");
               MenuScreen.startPlayback(0);
               effectActive = true;
               fighterHitPending = true;
               omenHitPending = true;
               // Clearing omenActive stops paintFrame from calling this again, so the bomb stays
               // in its list but is no longer moved or drawn.
               omenActive = false;
            }

            bomb.paintActor(graphics);
         }
      } catch (Exception ex) {
         System.out.println("Paint problem of Omen Bomb" + ex);
      }
   }

   /**
    * Launches a cluster bomb from the leftmost living base when ready. For example with 2 ammo the
    * first launch leaves 1 and its detonation re-arms, and the second leaves 0 and does not.
    */
   public final void spawnClusterBomb() {
      try {
         if(clusterReady && clusterAmmo >= 0) {
            clusterReady = false;
            if(leftBaseActive) {
               clusterSpawnX = shipWidth - 2 >> 1;
               clusterSpawnY = 260;
            } else if(centerBaseActive) {
               clusterSpawnX = 175 + shipWidth >> 1;
               clusterSpawnY = 260;
            } else if(rightBaseActive) {
               clusterSpawnX = 205;
               clusterSpawnY = 260;
            } else if(leftBaseActive && centerBaseActive && rightBaseActive) {
               clusterSpawnX = 175 + shipWidth >> 1;
               clusterSpawnY = 260;
            }

            clusterBombs.addElement(new Actor(A_DATA, this, 15, clusterSpawnX, clusterSpawnY));
            --clusterAmmo;
         }
      } catch (Exception ex) {
         System.out.println("Error in drawing Cluster Bomb" + ex);
      }
   }

   /**
    * Moves cluster bombs up 4 pixels per frame, detonates them at y 110 and shows the empty-ammo
    * message; driven from paintFrame.
    */
   public final void updateClusterBombs(Graphics graphics) {
      try {
         for(int index = 0; index < clusterBombs.size(); ++index) {
            Actor bomb = (Actor)clusterBombs.elementAt(index);
            int bombX = bomb.getX();
            int bombY = bomb.getY();
            bombY -= 4;
            bomb.setPosition(bombX, bombY);
            bomb.tick();
            // A detonation removes the bomb and sets one flag for each target type, so fighters,
            // the warp ship and the boss each react once.
            if(bombY <= 110) {
               MenuScreen.playSound("/When any special missile is fired.amr", "audio/amr");
               MenuScreen.startPlayback(0);
               clusterBombs.removeElementAt(index);
               effectActive = true;
               fighterHitByCluster = true;
               clusterHitPending = true;
               clusterHitSignal = true;
               // Re-arms only while ammo is left, so the launch that spent the last bomb is final.
               if(clusterAmmo >= 1) {
                  clusterReady = true;
               }
            }
         }

         // Counts frames at exactly 0 ammo; the message below shows during the first 20 of them.
         if(clusterAmmo == 0) {
            ++clusterEmptyTimer;
         }

         if(clusterAmmo <= 0 && clusterEmptyTimer <= 20) {
            MenuScreen.bitmapFonts[3].drawString(graphics, "CLUSTER AMMO EMPTY", 50, 160, 20, true);
         }

         // Draws the remaining cluster bombs after the move.
         for(int index = 0; index < clusterBombs.size(); ++index) {
            ((Actor)clusterBombs.elementAt(index)).paintActor(graphics);
         }
      } catch (Exception ex) {
         System.out.println("Error in drawing Cluster Bomb" + ex);
      }
   }

   /**
    * Final level-5 enemy. It descends, patrols, bombs the bases through baseBombs, takes 40 hits,
    * and on death resets the game to level 1 and shows the win screen.
    */
   public final void updateMothership(Graphics graphics) {
      // Built once. The shared boss direction flags are set to start moving right, and leftover
      // boss debris is cleared.
      if(mothershipSpawnPending) {
         bossDebris.removeAllElements();
         mothershipX = 95;
         mothershipY = -180;
         mothershipHits = 40;
         motherShip = new Actor(A_DATA, this, 10, mothershipX, mothershipY);
         mothershipSpawnPending = false;
         bossMoveRight = true;
         bossMoveLeft = false;
      }

      // Descends 2 pixels per tick: from -180 it passes y 50 after 116 ticks, at y 52.
      if(mothershipY <= 50) {
         mothershipY += 2;
         motherShip.setPosition(mothershipX, mothershipY);
         motherShip.tick();
      } else if(motherShip.animState != 3) {
         // Patrols at 1 pixel per tick between x 10 and 180, using the boss direction flags.
         if(bossMoveRight) {
            ++mothershipX;
            if(mothershipX >= 180) {
               bossMoveRight = false;
               bossMoveLeft = true;
            }
         }

         if(bossMoveLeft) {
            --mothershipX;
            if(mothershipX <= 10) {
               bossMoveRight = true;
               bossMoveLeft = false;
            }
         }

         // Explosions follow the mothership at mothershipX + 10.
         for(int index = 0; index < mothershipExplosions.size(); ++index) {
            Actor explosion = (Actor)mothershipExplosions.elementAt(index);
            explosion.setX(mothershipX + 10);
            explosion.tick();
            if(explosion.isDone()) {
               mothershipExplosions.removeElementAt(index);
            }
         }

         // A bomb (kind 20) drops from (x + 28, y + 131) whenever shotCounter is a multiple of 15.
         // The bombs go into baseBombs, the same list the fighters use.
         ++shotCounter;
         if(shotCounter % 15 == 0) {
            baseBombs.addElement(new Actor(A_DATA, this, 20, mothershipX + 28, mothershipY + 131));
         }

         for(int index = 0; index < baseBombs.size(); ++index) {
            Actor bomb = (Actor)baseBombs.elementAt(index);
            int bombX = bomb.getX();
            int bombY = bomb.getY();
            // With the loop at the end of the method, these bombs fall 12 pixels per tick while
            // the mothership fights.
            bomb.setPosition(bombX, bombY + 6);
            bomb.tick();
            if(bombY <= 320) {
               Actor current = (Actor)baseBombs.elementAt(index);

               for(int base = 1; base < 4; ++base) {
                  try {
                     switch(base) {
                     case 1:
                        if(rectsOverlap(bombX, bombY, 7, 24, 4, 320 - shipHeight, shipWidth, shipHeight) && leftBaseActive) {
                           MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                           MenuScreen.startPlayback(0);
                           leftBaseHit = true;
                           leftHitFrames = 1;
                           // Mothership bombs cost 4 health per base hit.
                           applyBaseDamage(4);
                           if(leftBaseHealth <= 8 && leftBaseActive) {
                              leftBaseActive = false;
                              current.setAnimation(9);
                              current.setPosition(4, 320 - shipHeight);
                           }

                           if(baseBombs.size() > index && leftBaseActive) {
                              baseBombs.removeElementAt(index);
                           }
                        }
                        break;
                     case 2:
                        if(rectsOverlap(bombX, bombY, 7, 24, 90, 320 - shipHeight, shipWidth, shipHeight) && centerBaseActive) {
                           MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                           MenuScreen.startPlayback(0);
                           centerBaseHit = true;
                           this.centerHitFrames = 1;
                           applyBaseDamage(4);
                           if(centerBaseHealth <= 100 && centerBaseActive) {
                              centerBaseActive = false;
                              current.setAnimation(9);
                              current.setPosition(90, 320 - shipHeight);
                           }

                           if(baseBombs.size() > index && centerBaseActive) {
                              baseBombs.removeElementAt(index);
                           }
                        }
                        break;
                     case 3:
                        if(rectsOverlap(bombX, bombY, 7, 24, 175, 320 - shipHeight, shipWidth, shipHeight) && rightBaseActive) {
                           MenuScreen.playSound("/When user gets hit.amr", "audio/amr");
                           MenuScreen.startPlayback(0);
                           rightBaseHit = true;
                           rightHitFrames = 1;
                           applyBaseDamage(4);
                           if(rightBaseHealth <= 240 - shipWidth - 3 + 10 && rightBaseActive) {
                              rightBaseActive = false;
                              current.setAnimation(9);
                              current.setPosition(190, 320 - shipHeight);
                           }

                           if(baseBombs.size() > index && rightBaseActive) {
                              baseBombs.removeElementAt(index);
                           }
                        }
                        break;
                     default:
                        break;
                     }
                  } catch (Exception ex) {
                     System.out.println("Error in base Collision with MotherShip Bomb ");
                  }
               }
            } else {
               baseBombs.removeElementAt(index);
            }
         }

         for(int index = 0; index < userMissiles.size(); ++index) {
            Actor missile = (Actor)userMissiles.elementAt(index);
            missileX = missile.getX();
            missileY = missile.getY();
            if(missileY > -5) {
               // The mothership box is 57 by 127. Every missile hit scores 50, and the killing hit
               // adds 400 and starts the death animation.
               if(rectsOverlap(mothershipX, mothershipY, 57, 127, missileX, missileY, 7, 15)) {
                  --mothershipHits;
                  MenuScreen.playSound("/When the enemy gets hit.amr", "audio/amr");
                  MenuScreen.startPlayback(0);
                  if(mothershipHits <= 0) {
                     motherShip.setAnimation(3);
                     if(ammo == 0 && userMissiles.size() == 1) {
                        motherShip.phase = 1;
                     }

                     mothershipHits = 0;
                     score += 400;
                  }

                  userMissiles.removeElementAt(index);
                  score += 50;
               }

               // Shooting a bomb removes the bomb and the missile without scoring.
               for(int bombIndex = 0; bombIndex < baseBombs.size(); ++bombIndex) {
                  Actor bomb = (Actor)baseBombs.elementAt(bombIndex);
                  int bombX = bomb.getX();
                  int bombY = bomb.getY();
                  if(rectsOverlap(missileX, missileY, 7, 32, bombX, bombY, 7, 24)) {
                     if(baseBombs.size() > bombIndex) {
                        baseBombs.removeElementAt(bombIndex);
                     }

                     if(userMissiles.size() > index) {
                        userMissiles.removeElementAt(index);
                     }
                  }
               }
            } else {
               userMissiles.removeElementAt(index);
            }
         }

         // A pending omen hit takes 20 at once. For example 25 hits left drops to 5, and 20 or
         // fewer kills it outright.
         if(fighterHitPending) {
            fighterHitPending = false;
            mothershipHits -= 20;
            if(mothershipHits <= 0) {
               motherShip.setAnimation(3);
            }
         }

         // Marks the mothership weakened at exactly 10 hits left if no debris is out.
         if(mothershipHits == 10 && bossDebris.size() == 0) {
            bossWeakened = true;
         }

         // Debris trails the mothership at (x + 18, y + 20).
         this.moveDebris(mothershipX + 18, mothershipY + 20);
         motherShip.setPosition(mothershipX, mothershipY);
         motherShip.tick();
      } else {
         // Keeps the full-screen effect on during the death animation, then resets to level 1,
         // keeping the score for the win screen to hand on, and unlocks only level 1 before it.
         effectActive = true;
         // The death animation plays while the effect stays on.
         motherShip.tick();
         if(motherShip.isDone()) {
            motherShip = null;
            mothershipX = -100;
            mothershipY = -300;
            mothershipExplosions.removeAllElements();
            level = 1;
            // setupLevel(1) zeroes the score, so it is saved and put back for the win screen.
            int finalScore = score;
            setupLevel(level);
            score = finalScore;
            MenuScreen.currentLevel = 1;
            this.setScreenState(6);
         }
      }

      // Second move of every base bomb each tick, including fighter bombs still in the list.
      for(int index = 0; index < baseBombs.size(); ++index) {
         Actor bomb = (Actor)baseBombs.elementAt(index);
         int bombX = bomb.getX();
         bomb.setPosition(bombX, bomb.getY() + 6);
         bomb.tick();
      }
   }

   /**
    * Draws the mothership, the base bombs, debris and explosions; a paint error prints once and
    * skips the rest of the frame.
    */
   public final void paintMothership(Graphics graphics) {
      try {
         motherShip.paintActor(graphics);

         for(int index = 0; index < baseBombs.size(); ++index) {
            ((Actor)baseBombs.elementAt(index)).paintActor(graphics);
         }

         for(int index = 0; index < bossDebris.size(); ++index) {
            ((Actor)bossDebris.elementAt(index)).paintActor(graphics);
         }

         for(int index = 0; index < mothershipExplosions.size(); ++index) {
            ((Actor)mothershipExplosions.elementAt(index)).paintActor(graphics);
         }
      } catch (Exception ex) {
         System.out.println("Paint Problem in MOTHER SHIP");
      }
   }

   /**
    * Clears the weakened flag and places every debris actor at (x, y), then animates it.
    */
   public final void moveDebris(int x, int y) {
      if(bossWeakened) {
         bossWeakened = false;
      }

      for(int index = 0; index < bossDebris.size(); ++index) {
         Actor debris = (Actor)bossDebris.elementAt(index);
         debris.setPosition(x, y);
         debris.tick();
      }
   }

   /**
    * Background enemies on the game-over screen: at most 4 at once, a new one about every 100
    * frames, each falling at a speed set by its kind.
    */
   public final void updateIntroSprites() {
      try {
         if(MenuScreen.opponents.size() <= 3) {
            // Candidate kinds 10 to 14; MenuScreen.randomRange picks one, and the kind later sets
            // the fall speed.
            int[] kinds = new int[]{10, 11, 12, 13, 14};
            if(++MenuScreen.frameCounter >= 100) {
               switch(MenuScreen.randomInRange(0, 3)) {
               case 0:
                  MenuScreen.opponents.addElement(new Actor(MenuScreen.animData, this, MenuScreen.randomRange(kinds), 0, -190));
                  break;
               case 1:
                  MenuScreen.opponents.addElement(new Actor(MenuScreen.animData, this, MenuScreen.randomRange(kinds), 50, -80));
                  break;
               case 2:
                  MenuScreen.opponents.addElement(new Actor(MenuScreen.animData, this, MenuScreen.randomRange(kinds), 110, -80));
                  break;
               case 3:
                  MenuScreen.opponents.addElement(new Actor(MenuScreen.animData, this, MenuScreen.randomRange(kinds), 160, -80));
                  break;
               default:
                  break;
               }

               MenuScreen.frameCounter = 0;
            }
         }

         for(int index = 0; index < MenuScreen.opponents.size(); ++index) {
            Actor opponent = (Actor)MenuScreen.opponents.elementAt(index);
            int opponentX = opponent.getX();
            int opponentY = opponent.getY();
            // Fall speed by kind: 2 pixels for kinds 10 to 12, 3 for 13, 5 for 14.
            switch(opponent.getKind()) {
            case 10:
               opponentY += 2;
               break;
            case 11:
               opponentY += 2;
               break;
            case 12:
               opponentY += 2;
               break;
            case 13:
               opponentY += 3;
               break;
            case 14:
               opponentY += 5;
               break;
            default:
               break;
            }

            opponent.setPosition(opponentX, opponentY);
            opponent.tick();
            // Removal depth is rolled again every frame, so a sprite leaves somewhere between 60
            // and 150 pixels below the screen.
            if(opponentY > 320 + MenuScreen.randomInRange(60, 150)) {
               MenuScreen.opponents.removeElementAt(index);
            }
         }
      } catch (Exception ex) {
         System.out.println(" error is in MenuScreen update Falling opponents " + ex);
      }
   }

   /**
    * Draws the current screenState into a 240 by 320 area. Some branches also change game state:
    * title transitions, cluster and omen movement, and level-end checks.
    */
   public final void paintFrame(Graphics graphics) {
      // Kept for paintSmoke and the warp and mothership updates, which draw through it.
      this.graphics = graphics;
      graphics.setClip(0, 0, 240, 320);
      switch(screenState) {
      case 0:
         // Title screen. Background and menu art come first, then the fade bands and, after 40
         // frames, the paged story text.
         graphics.drawImage(MenuScreen.backgroundImage, 0, 0, 20);
         graphics.drawImage(MenuScreen.menuBackground, 0, 0, 20);
         titleScrollY += 3;
         titleScrollX += 4;
         // Once start is pressed, paintFrame itself moves on: to the hint at level 1, else to the
         // level intro. frameCounter -1 restarts the fade after the increment below.
         if(startPressed) {
            // frameCounter -1 becomes 0 after the increment below, so the next screen's fade
            // starts from the beginning.
            MenuScreen.frameCounter = -1;
            if(level == 1) {
               this.setScreenState(1);
            } else if(level > 1) {
               this.setScreenState(2);
            }
         }

         // Frames 1 to 10 grow the bands, later frames shrink them and show the prompt until start
         // is pressed.
         MenuScreen.frameCounter++;
         if(MenuScreen.frameCounter <= 10) {
            ++fadeHeight;
         } else {
            --fadeHeight;
            if(!startPressed) {
               MenuScreen.bitmapFonts[1].drawString(graphics, "PRESS 5", 120, 295, 17, true);
            }
         }

         // 33 bands 10 pixels apart. At fadeHeight 10 they join and cover the whole screen.
         graphics.setColor(69, 65, 13);
         graphics.fillRect(0, 0, 240, fadeHeight);
         graphics.fillRect(0, 10, 240, fadeHeight);
         graphics.fillRect(0, 20, 240, fadeHeight);
         graphics.fillRect(0, 30, 240, fadeHeight);
         graphics.fillRect(0, 40, 240, fadeHeight);
         graphics.fillRect(0, 50, 240, fadeHeight);
         graphics.fillRect(0, 60, 240, fadeHeight);
         graphics.fillRect(0, 70, 240, fadeHeight);
         graphics.fillRect(0, 80, 240, fadeHeight);
         graphics.fillRect(0, 90, 240, fadeHeight);
         graphics.fillRect(0, 100, 240, fadeHeight);
         graphics.fillRect(0, 110, 240, fadeHeight);
         graphics.fillRect(0, 120, 240, fadeHeight);
         graphics.fillRect(0, 130, 240, fadeHeight);
         graphics.fillRect(0, 140, 240, fadeHeight);
         graphics.fillRect(0, 150, 240, fadeHeight);
         graphics.fillRect(0, 160, 240, fadeHeight);
         graphics.fillRect(0, 170, 240, fadeHeight);
         graphics.fillRect(0, 180, 240, fadeHeight);
         graphics.fillRect(0, 190, 240, fadeHeight);
         graphics.fillRect(0, 200, 240, fadeHeight);
         graphics.fillRect(0, 210, 240, fadeHeight);
         graphics.fillRect(0, 220, 240, fadeHeight);
         graphics.fillRect(0, 230, 240, fadeHeight);
         graphics.fillRect(0, 240, 240, fadeHeight);
         graphics.fillRect(0, 250, 240, fadeHeight);
         graphics.fillRect(0, 260, 240, fadeHeight);
         graphics.fillRect(0, 270, 240, fadeHeight);
         graphics.fillRect(0, 280, 240, fadeHeight);
         graphics.fillRect(0, 290, 240, fadeHeight);
         graphics.fillRect(0, 300, 240, fadeHeight);
         graphics.fillRect(0, 310, 240, fadeHeight);
         graphics.fillRect(0, 320, 240, fadeHeight);
         // From frame 40 the wrapped story text is drawn one page at a time.
         if(MenuScreen.frameCounter >= 40) {
            MenuScreen.paintPagedTextFont1(graphics, MenuScreen.textLines, 23, 17, 25, 30, MenuScreen.scrollPage);
            return;
         }
         break;
      case 1:
         // Hint screen: scrolling credits with the hint text set up by setScreenState(1).
         graphics.drawImage(MenuScreen.backgroundImage, 0, 0, 20);
         graphics.drawImage(MenuScreen.menuBackground, 0, 0, 20);
         MenuScreen.paintCredits(graphics, 20);
         // Once the credits have scrolled past -180, the start prompt blinks, and it is accepted
         // only on frames when it shows.
         if(MenuScreen.scrollOffset < -180) {
            ++MenuScreen.chooseBlinkTimer;
            if(MenuScreen.chooseBlinkTimer % 13 != 0) {
               MenuScreen.bitmapFonts[1].drawString(graphics, "PRESS 5 TO START", 70, 300, 20, true);
               startReady = true;
            }

            if(MenuScreen.chooseBlinkTimer > 10) {
               MenuScreen.chooseBlinkTimer = 0;
            }
         }

         // "SKIP" slides up one pixel per frame and stops at y 304.
         if(skipY >= 305) {
            --skipY;
         }

         MenuScreen.bitmapFonts[1].drawString(graphics, "SKIP", 205, skipY, 20, true);
         return;
      case 2:
         // Level intro for levels 1 to 5; a higher level goes to state 8.
         if(level < 6) {
            graphics.drawImage(MenuScreen.backgroundImage, 0, 0, 20);
            graphics.drawImage(levelScreenImage, 0, 0, 20);
            // The prompt is hidden on frames where the shared blink timer is a multiple of 5, and
            // the timer wraps after 10.
            ++MenuScreen.chooseBlinkTimer;
            if(MenuScreen.chooseBlinkTimer % 5 != 0) {
               MenuScreen.bitmapFonts[0].drawString(graphics, "PRESS 5", 120, 295, 17, true);
            }

            if(MenuScreen.chooseBlinkTimer > 10) {
               MenuScreen.chooseBlinkTimer = 0;
            }

            MenuScreen.bitmapFonts[0].drawString(graphics, "LEVEL " + level, 120, 27, 17, true);
            graphics.setColor(61, 65, 13);
            ++levelTick;
            switch(level) {
            case 1:
               // The intro text is wrapped again on every frame. Level 5 uses a width of 230 and
               // the others 210.
               MenuScreen.textLines.removeAllElements();
               MenuScreen.textLines = MenuScreen.wrapText((new StringBuffer()).append("Mosquiteers, you are about to enter the territory of the flies! ").append("Watch out for the soldier flies coming your way.").toString(), 210);
               MenuScreen.drawIntroText(graphics, MenuScreen.textLines, 20, 17, 50, 45, MenuScreen.scrollPage);
               break;
            case 2:
               try {
                  MenuScreen.textLines.removeAllElements();
                  MenuScreen.textLines = MenuScreen.wrapText((new StringBuffer()).append("Well Done Mosquiteers! But a fleet of fighter flies is on their ").append("way to stop you from causing further damage.").toString(), 210);
                  MenuScreen.drawIntroText(graphics, MenuScreen.textLines, 20, 17, 50, 45, MenuScreen.scrollPage);
               } catch (Exception ex) {
               }
               break;
            case 3:
               MenuScreen.textLines.removeAllElements();
               MenuScreen.textLines = MenuScreen.wrapText((new StringBuffer()).append("Great! You will now have to fight it out with another deadly ").append("fleet of sawflies.").toString(), 210);
               MenuScreen.drawIntroText(graphics, MenuScreen.textLines, 20, 17, 50, 45, MenuScreen.scrollPage);
               break;
            case 4:
               MenuScreen.textLines.removeAllElements();
               MenuScreen.textLines = MenuScreen.wrapText((new StringBuffer()).append("That was great! But Mosquiteers, things are going to get really ").append("tough now. One of the strongest flies - The Mayfly, is heading your ").append("way!").toString(), 210);
               MenuScreen.drawIntroText(graphics, MenuScreen.textLines, 20, 17, 50, 45, MenuScreen.scrollPage);
               break;
            case 5:
               MenuScreen.textLines.removeAllElements();
               MenuScreen.textLines = MenuScreen.wrapText((new StringBuffer()).append("Bravo! But the time has come to show your bravery and fighting ").append("skills. The Scorpion Fly is coming to wipe you out himself. You must ").append("destroy him to end it all!").toString(), 230);
               MenuScreen.drawIntroText(graphics, MenuScreen.textLines, 20, 17, 50, 45, MenuScreen.scrollPage);
               break;
            default:
               break;
            }

            return;
         }

         this.setScreenState(8);
         return;
      case 3:
         // Play screen. Without the effect only the scrolling sky is drawn behind the action.
         if(!effectActive) {
            graphics.drawImage(MenuScreen.backgroundImage, 0, skyScroll, 20);
            graphics.drawImage(MenuScreen.backgroundImage, 0, skyScroll - 320, 20);
            clipHeight = 80;
         } else {
            try {
               // The effect image loads when the effect begins, and the effect counters restart at
               // that moment.
               if(effectSprite == null) {
                  effectSprite = Image.createImage("/effect.png");
                  MenuScreen.frameCounter = 0;
                  MenuScreen.introTimer = 0;
               }
            } catch (Exception ex) {
               System.out.println("Failed to show effect");
            }

            graphics.drawImage(MenuScreen.backgroundImage, 0, skyScroll, 20);
            graphics.drawImage(MenuScreen.backgroundImage, 0, skyScroll - 320, 20);
            ++MenuScreen.introTimer;
            // the effect wipes in from the bottom, then blinks full screen
            if(MenuScreen.introTimer < 2) {
               // introTimer 1 shows the bottom 80 pixels; frames 2, 3 and 4 add 80 each, reaching
               // 320, the full height, on frame 4.
               clipHeight = 80;
            } else if(MenuScreen.introTimer < 3) {
               clipHeight += 80;
            } else if(MenuScreen.introTimer < 4) {
               clipHeight += 80;
            } else if(MenuScreen.introTimer < 5) {
               clipHeight += 80;
            }

            // From frame 5 the image covers the whole screen, drawn on every third frameCounter
            // value so it blinks.
            if(MenuScreen.introTimer >= 5) {
               graphics.setClip(0, 0, 240, 320);
               MenuScreen.frameCounter++;
               if(MenuScreen.frameCounter % 3 == 0) {
                  graphics.drawImage(effectSprite, 0, 0, 20);
               }

               if(MenuScreen.frameCounter > 10) {
                  MenuScreen.frameCounter = 0;
               }
            } else {
               graphics.setClip(0, 320 - clipHeight, 240, clipHeight);
               graphics.drawImage(effectSprite, 0, 0, 20);
            }

            // After 10 frames the effect ends and its image is released.
            if(MenuScreen.introTimer > 10) {
               effectActive = false;
               effectSprite = null;
               MenuScreen.frameCounter = 0;
            }
         }

         // Missiles are drawn before the bases so the base sprites cover their launch point.
         paintUserMissiles(graphics);
         ++shipAnimTick;
         if(leftBaseActive) {
            // The left base is drawn by clipping to its 54 by 61 box and shifting the sprite
            // sheet. Shifts 5, -49 and -103 show the idle frames at sheet x 0, 54 and 108, and
            // -157 shows the hit frame at 162.
            if(leftHitFrames > 0 && leftHitFrames < 6) {
               graphics.setClip(5 + shipOffsetX, 320 - shipHeight + shipOffsetY, shipWidth, shipHeight);
               graphics.drawImage(MenuScreen.spriteSheet, -157 + shipOffsetX, 320 - shipHeight - (MenuScreen.spriteSheet.getHeight() - shipHeight) + shipOffsetY, 20);
               ++leftHitFrames;
               if(leftHitFrames > 5) {
                  leftHitFrames = 0;
               }
            } else if(shipAnimTick % 3 == 0) {
               graphics.setClip(5 + shipOffsetX, 320 - shipHeight + shipOffsetY, shipWidth, shipHeight);
               graphics.drawImage(MenuScreen.spriteSheet, 5 + shipOffsetX, 320 - shipHeight - (MenuScreen.spriteSheet.getHeight() - shipHeight) + shipOffsetY, 20);
            } else if(shipAnimTick % 3 == 1) {
               graphics.setClip(5 + shipOffsetX, 320 - shipHeight + shipOffsetY, shipWidth, shipHeight);
               graphics.drawImage(MenuScreen.spriteSheet, -49 + shipOffsetX, 320 - shipHeight - (MenuScreen.spriteSheet.getHeight() - shipHeight) + shipOffsetY, 20);
            } else if(shipAnimTick % 3 == 2) {
               graphics.setClip(5 + shipOffsetX, 320 - shipHeight + shipOffsetY, shipWidth, shipHeight);
               graphics.drawImage(MenuScreen.spriteSheet, -103 + shipOffsetX, 320 - shipHeight - (MenuScreen.spriteSheet.getHeight() - shipHeight) + shipOffsetY, 20);
            }

            graphics.setClip(0, 0, 240, 320);
            // At 30 or below the left health bar blinks on the shared timer and smoke is drawn.
            if(leftBaseHealth <= 30) {
               ++MenuScreen.chooseBlinkTimer;
               if(MenuScreen.chooseBlinkTimer % 5 != 0) {
                  lifeIconX = 0;

                  // One icon every 4 pixels while the cursor is at most health - 10. Full health
                  // 62 gives icons at 0 to 52, 14 icons; health 30 gives 6.
                  while(lifeIconX <= leftBaseHealth - 10) {
                     graphics.drawImage(lifeIcon, 2 + lifeIcon.getWidth() + lifeIconX, 314, 20);
                     lifeIconX += 4;
                  }
               }

               if(MenuScreen.chooseBlinkTimer > 10) {
                  MenuScreen.chooseBlinkTimer = 0;
               }

               graphics.setClip(0, 0, 240, 320);
               this.paintSmoke();
            } else {
               lifeIconX = 0;

               while(lifeIconX <= leftBaseHealth - 10) {
                  graphics.drawImage(lifeIcon, 2 + lifeIcon.getWidth() + lifeIconX, 314, 20);
                  lifeIconX += 4;
               }
            }
         } else {
            graphics.setClip(0, 0, 240, 320);
         }

         if(centerBaseActive) {
            // Center base at x 95. Shifts 95, 41 and -13 select sheet frames 0, 54 and 108, and
            // -67 selects the hit frame at 162.
            if(centerHitFrames > 0 && centerHitFrames < 6) {
               graphics.setClip(95 + shipOffsetX, 320 - shipHeight + shipOffsetY, shipWidth, shipHeight);
               graphics.drawImage(MenuScreen.spriteSheet, -67 + shipOffsetX, 320 - shipHeight - (MenuScreen.spriteSheet.getHeight() - shipHeight) + shipOffsetY, 20);
               ++centerHitFrames;
               if(centerHitFrames > 5) {
                  centerHitFrames = 0;
               }
            } else if(shipAnimTick % 3 == 2) {
               graphics.setClip(95 + shipOffsetX, 320 - shipHeight + shipOffsetY, shipWidth, shipHeight);
               graphics.drawImage(MenuScreen.spriteSheet, 95 + shipOffsetX, 320 - shipHeight - (MenuScreen.spriteSheet.getHeight() - shipHeight) + shipOffsetY, 20);
            } else if(shipAnimTick % 3 == 1) {
               graphics.setClip(95 + shipOffsetX, 320 - shipHeight + shipOffsetY, shipWidth, shipHeight);
               graphics.drawImage(MenuScreen.spriteSheet, 41 + shipOffsetX, 320 - shipHeight - (MenuScreen.spriteSheet.getHeight() - shipHeight) + shipOffsetY, 20);
            } else if(shipAnimTick % 3 == 0) {
               graphics.setClip(95 + shipOffsetX, 320 - shipHeight + shipOffsetY, shipWidth, shipHeight);
               graphics.drawImage(MenuScreen.spriteSheet, -13 + shipOffsetX, 320 - shipHeight - (MenuScreen.spriteSheet.getHeight() - shipHeight) + shipOffsetY, 20);
            }

            graphics.setClip(0, 0, 240, 320);
            // The center bar blinks at 116 or below. It runs from 90 up to health - 10, so full
            // health 152 also draws 14 icons.
            if(centerBaseHealth <= 116) {
               ++MenuScreen.chooseBlinkTimer;
               if(MenuScreen.chooseBlinkTimer % 5 != 0) {
                  centerBarStart = 90;

                  while(centerBarStart <= centerBaseHealth - 10) {
                     graphics.drawImage(lifeIcon, 2 + lifeIcon.getWidth() + centerBarStart, 314, 20);
                     centerBarStart += 4;
                  }
               }

               if(MenuScreen.chooseBlinkTimer > 10) {
                  MenuScreen.chooseBlinkTimer = 0;
               }

               graphics.setClip(0, 0, 240, 320);
               this.paintSmoke();
            } else {
               centerBarStart = 90;

               while(centerBarStart <= centerBaseHealth - 10) {
                  graphics.drawImage(lifeIcon, 2 + lifeIcon.getWidth() + centerBarStart, 314, 20);
                  centerBarStart += 4;
               }
            }
         } else {
            graphics.setClip(0, 0, 240, 320);
         }

         // Right base at x 245 - 54 - 5 = 186. Its shifts resolve to sheet frames 0, 54 and 108,
         // and the hit frame at 162, like the other bases.
         if(rightBaseActive) {
            if(rightHitFrames > 0 && rightHitFrames < 6) {
               graphics.setClip(245 - shipWidth - 5 + shipOffsetX, 320 - shipHeight + shipOffsetY, shipWidth, shipHeight);
               graphics.drawImage(MenuScreen.spriteSheet, 83 - shipWidth - 5 + shipOffsetX, 320 - shipHeight - (MenuScreen.spriteSheet.getHeight() - shipHeight) + shipOffsetY, 20);
               ++rightHitFrames;
               if(rightHitFrames > 5) {
                  rightHitFrames = 0;
               }
            } else if(shipAnimTick % 3 == 0) {
               graphics.setClip(245 - shipWidth - 5 + shipOffsetX, 320 - shipHeight + shipOffsetY, shipWidth, shipHeight);
               graphics.drawImage(MenuScreen.spriteSheet, 245 - shipWidth - 5 + shipOffsetX, 320 - shipHeight - (MenuScreen.spriteSheet.getHeight() - shipHeight) + shipOffsetY, 20);
            } else if(shipAnimTick % 3 == 2) {
               graphics.setClip(245 - shipWidth - 5 + shipOffsetX, 320 - shipHeight + shipOffsetY, shipWidth, shipHeight);
               graphics.drawImage(MenuScreen.spriteSheet, 191 - shipWidth - 5 + shipOffsetX, 320 - shipHeight - (MenuScreen.spriteSheet.getHeight() - shipHeight) + shipOffsetY, 20);
            } else if(shipAnimTick % 3 == 1) {
               graphics.setClip(245 - shipWidth - 5 + shipOffsetX, 320 - shipHeight + shipOffsetY, shipWidth, shipHeight);
               graphics.drawImage(MenuScreen.spriteSheet, 137 - shipWidth - 5 + shipOffsetX, 320 - shipHeight - (MenuScreen.spriteSheet.getHeight() - shipHeight) + shipOffsetY, 20);
            }

            graphics.setClip(0, 0, 240, 320);
            // The right bar blinks at 209 or below. It runs from 175 up to health - 10, one pixel
            // further left than the other bars.
            if(rightBaseHealth <= 209) {
               ++MenuScreen.chooseBlinkTimer;
               if(MenuScreen.chooseBlinkTimer % 5 != 0) {
                  rightBarStart = 175;

                  while(rightBarStart <= rightBaseHealth - 10) {
                     graphics.drawImage(lifeIcon, 1 + lifeIcon.getWidth() + rightBarStart, 314, 20);
                     rightBarStart += 4;
                  }
               }

               if(MenuScreen.chooseBlinkTimer > 10) {
                  MenuScreen.chooseBlinkTimer = 0;
               }

               graphics.setClip(0, 0, 240, 320);
               this.paintSmoke();
            } else {
               rightBarStart = 175;

               while(rightBarStart <= rightBaseHealth - 10) {
                  graphics.drawImage(lifeIcon, 1 + lifeIcon.getWidth() + rightBarStart, 314, 20);
                  rightBarStart += 4;
               }
            }
         } else {
            graphics.setClip(0, 0, 240, 320);
         }

         // health pickup drifting across the screen
         if(flashTimer == 25) {
            // The pickup moves one pixel right per frame. The 13-pixel clip shows one of two
            // frames of healthImage, the second on every third step.
            ++flashFrame;
            ++powerupX;
            graphics.setClip(powerupX, powerupY, 13, 13);
            if(flashFrame % 3 != 0) {
               graphics.drawImage(healthImage, powerupX, powerupY, 20);
            } else {
               graphics.drawImage(healthImage, powerupX - 13, powerupY, 20);
            }

            graphics.setClip(0, 0, 240, 320);
            if(flashFrame > 8) {
               flashFrame = 0;
            }
         }

         // Falling opponents are drawn at levels 1 and 2 while a spawn limit is set.
         if(level <= 2 && spawnLimit > 0) {
            paintMeteors(graphics);
         }

         // Enemies are drawn following the same per-level rules updateScreen uses to update them.
         if(level == 2 && fighterHealth >= 0 && !fightersHidden) {
            paintFighters(graphics);
         } else if(level == 3) {
            if(!fightersHidden) {
               paintFighters(graphics);
            }

            this.paintWarpShip(graphics);
         } else if(level == 4) {
            // Level 4 draws only the enemy for the current attackMode, plus the fighters while
            // they are visible.
            if(attackMode == 0) {
               this.paintWarpShip(graphics);
            } else if(attackMode == 1) {
               this.paintBoss(graphics);
            }

            if(!fightersHidden) {
               paintFighters(graphics);
            }
         } else if(level == 5) {
            if(fighterHealth >= 0 && !fightersHidden) {
               paintFighters(graphics);
            }

            if(remainingWarpWaves >= 0) {
               this.paintWarpShip(graphics);
            }

            if(bossLives >= 0 && (fighterHealth <= 0 || remainingWarpWaves <= 0)) {
               this.paintBoss(graphics);
            }

            if(fighterHealth < 0 && remainingWarpWaves < 0 && bossLives < 0) {
               this.paintMothership(graphics);
            }
         }

         graphics.setClip(0, 0, 240, 320);
         // HUD. An ammo value of -1 shows as 0.
         graphics.drawImage(hudImage, 12, 0, 20);
         graphics.setColor(255, 205, 18);
         graphics.setFont(boldFont);
         graphics.drawString("x", 113, 18, 20);
         if(ammo >= 0) {
            MenuScreen.bitmapFonts[1].drawString(graphics, "" + ammo, 126, 26, 20, true);
         } else {
            MenuScreen.bitmapFonts[1].drawString(graphics, "0", 126, 26, 20, true);
         }

         graphics.drawImage(missileIcon, 104, 16, 20);
         // From level 3 the cluster count is drawn and cluster bombs are moved and drawn here,
         // once per painted frame.
         if(level >= 3) {
            graphics.setFont(boldFont);
            graphics.drawString("x", 35, 4, 20);
            MenuScreen.bitmapFonts[1].drawString(graphics, "" + clusterAmmo, 48, 12, 20, true);
            graphics.drawImage(clusterIcon, 25, 3, 20);
            this.updateClusterBombs(graphics);
         }

         // The omen icon and the omen bomb are handled only until the omen detonates.
         if(level == 5 && omenActive) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(omenIcon, 193, 5, 20);
            this.updateOmenBombs(graphics);
         }

         // The muzzle flash is drawn for one frame, then the flag clears.
         if(missileFlashActive) {
            ++missileDrawTick;
            this.paintBullets(graphics);
            if(missileDrawTick >= 1) {
               missileDrawTick = 0;
               missileFlashActive = false;
            }
         }

         // Smoke is drawn again after the HUD, and updateLevelEnd runs last so its messages appear
         // on top.
         this.paintSmoke();
         this.updateLevelEnd(graphics);
         return;
      case 4:
         return;
      case 5:
         // Game-over screen; the same message is wrapped for every level, with level 5 drawing it
         // at a different offset.
         graphics.drawImage(levelScreenImage, 0, 0, 20);
         graphics.setColor(61, 65, 13);
         MenuScreen.bitmapFonts[0].drawString(graphics, "Game Over", 120, 25, 17, true);
         if(level <= 2) {
            MenuScreen.textLines.removeAllElements();
            MenuScreen.textLines = MenuScreen.wrapText("^^You fought bravely! But the flies were just too tough for you!", 210);
            MenuScreen.drawIntroText(graphics, MenuScreen.textLines, 20, 19, 50, 50, MenuScreen.scrollPage);
         }

         if(level == 3 || level == 4) {
            MenuScreen.textLines.removeAllElements();
            MenuScreen.textLines = MenuScreen.wrapText("^^You fought bravely! But the flies were just too tough for you!", 210);
            MenuScreen.drawIntroText(graphics, MenuScreen.textLines, 20, 19, 50, 50, MenuScreen.scrollPage);
         }

         if(level == 5) {
            MenuScreen.textLines.removeAllElements();
            MenuScreen.textLines = MenuScreen.wrapText("^^You fought bravely! But the flies were just too tough for you!", 210);
            MenuScreen.drawIntroText(graphics, MenuScreen.textLines, 20, 19, 30, 50, MenuScreen.scrollPage);
         }

         // The prompt hides on frames where the shared blink timer is a multiple of 9, and the
         // timer wraps after 10.
         ++MenuScreen.chooseBlinkTimer;
         if(MenuScreen.chooseBlinkTimer % 9 != 0) {
            MenuScreen.bitmapFonts[0].drawString(graphics, "PRESS 5", 120, 295, 17, true);
         }

         if(MenuScreen.chooseBlinkTimer > 10) {
            MenuScreen.chooseBlinkTimer = 0;
         }

         // updateLevelEnd keeps scrolling the sky and running its countdowns here.
         this.updateLevelEnd(graphics);
         return;
      case 6:
         // Win screen. The effect image is released, and game_over.png loads on the first frame
         // here.
         effectSprite = null;
         graphics.drawImage(MenuScreen.backgroundImage, 0, skyScroll, 20);
         graphics.drawImage(MenuScreen.backgroundImage, 0, skyScroll - 320, 20);
         if(gameOverImage == null) {
            try {
               gameOverImage = Image.createImage("/game_over.png");
            } catch (Exception ex) {
               System.out.println("Error in Creation of game over image");
            }
         }

         // The first 120 frames show the victory text, then the game-over image with a blinking
         // prompt.
         ++gameOverTimer;
         if(gameOverTimer <= 120) {
            graphics.drawImage(levelScreenImage, 0, 0, 20);
            MenuScreen.bitmapFonts[0].drawString(graphics, "Game Over", 120, 25, 17, true);
            MenuScreen.bitmapFonts[0].drawString(graphics, "Well Done!", 120, 55, 17, true);
            MenuScreen.bitmapFonts[0].drawString(graphics, "You have defeated the", 120, 70, 17, true);
            MenuScreen.bitmapFonts[0].drawString(graphics, "flies and saved", 120, 85, 17, true);
            MenuScreen.bitmapFonts[0].drawString(graphics, "the mosquito race", 120, 100, 17, true);
            MenuScreen.bitmapFonts[0].drawString(graphics, "from extinction.", 120, 115, 17, true);
         } else {
            graphics.drawImage(gameOverImage, 0, 0, 20);
            ++MenuScreen.chooseBlinkTimer;
            if(MenuScreen.chooseBlinkTimer % 9 != 0) {
               MenuScreen.bitmapFonts[0].drawString(graphics, "PRESS 5", 120, 295, 17, true);
            }
         }

         if(MenuScreen.chooseBlinkTimer > 10) {
            MenuScreen.chooseBlinkTimer = 0;
         }

         this.updateLevelEnd(graphics);
         break;
      default:
         break;
      }
   }

   /**
    * Switches screenState and resets what the new state expects. States 0, 1, 3 and 11 do extra
    * setup; other listed values only set the state, and unlisted values are ignored.
    */
   public final void setScreenState(int state) {
      switch(state) {
      case 0:
         screenState = 0;
         // State 0 restarts the text pager and wraps the story at width 260.
         MenuScreen.scrollPage = 0;
         MenuScreen.scrollTicks = 0;
         MenuScreen.scrollOffset = 0;
         MenuScreen.textLines.removeAllElements();
         MenuScreen.textLines = MenuScreen.wrapText("ATHOLES, POTHOLES & ZARAMIS HAVE SET OUT TO DEFEAT THE ARMY OF FLIES LEAD BY SCARDINAL - THE SCORPION FLY, WHO IS POISONING HUMANS RAPIDLY WITH HIS DEADLY STING. THE MOSQUITOES ARE DYING AFTER TASTING THE POISONOUS BLOOD OF THE HUMANS. HELP THE 3 MOSQUITEERS TO SAVE THEIR SPECIES FROM BECOMING EXTINCT.", 260);
         return;
      case 1:
         screenState = 1;
         MenuScreen.textLines.removeAllElements();
         // State 1 wraps the hint text and hands it to the credit scroller.
         MenuScreen.textLines = MenuScreen.wrapText("^=================Hint: ^After each level your Orbital Battle Stations will be repaired upto 50 % of the damage suffered before the next attack wave comes in.", 260);
         MenuScreen.setCreditLines(MenuScreen.textLines, 260);
         return;
      case 2:
         screenState = 2;
         return;
      case 3:
         // Entering play clears introTimer and frameCounter, which the effect sequence and
         // level-end countdown depend on.
         MenuScreen.introTimer = 0;
         MenuScreen.frameCounter = 0;
         screenState = 3;
         return;
      case 4:
         screenState = 4;
         return;
      case 5:
         screenState = 5;
         return;
      case 6:
         screenState = 6;
         return;
      case 7:
         screenState = 7;
         return;
      case 8:
         screenState = 8;
         return;
      case 9:
         screenState = 9;
         return;
      case 11:
         // State 11 loads the intro music into sound slot 0 before the menu takes over.
         MenuScreen.soundPlayer.setSound(0, "/intro.mid", "audio/midi");
         screenState = 11;
         break;
      default:
         break;
      }
   }
}
