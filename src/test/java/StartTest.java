/*
 * Checks startup and drawing. Test a goes from the splash page through the intro, where confirming
 * is ignored until the loading sweep reaches 60 ticks, to the menu with its images, fonts and
 * animation data loaded and flies falling. Test b measures where bitmap text lands for each anchor
 * by taking the box of non-black pixels. Test c checks the animation rectangles and how long
 * sequences run. The tests run in name order because b and c use the fonts, sheet and animation
 * data that test a loaded.
 */
import com.draverex.AnimationData;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a_splashThenIntroThenMenuWithFallingFlies() throws Exception {
        Harness.start(Harness.noServer(), false);
        assertEquals(0, MenuScreen.currentPage);
        assertNotNull(MenuScreen.loadingImage);
        Harness.until("the intro page", () -> MenuScreen.currentPage == 1, 200);
        assertNotNull(MenuScreen.introImage);

        // the confirm key is ignored while the loading sweep runs
        Harness.press(Harness.FIRE);
        Harness.press('5');
        assertEquals(1, MenuScreen.currentPage);
        Harness.until("the end of the sweep", () -> MenuScreen.introSceneTicks >= 60, 100);
        Harness.press('5');

        assertEquals(2, MenuScreen.currentPage);
        assertNotNull(MenuScreen.backgroundImage);
        assertNotNull(MenuScreen.panelImage);
        assertNotNull(MenuScreen.spriteSheet);
        assertNotNull(MenuScreen.animData);
        for (int i = 0; i < 4; i++) assertNotNull("font " + i, MenuScreen.bitmapFonts[i]);

        Harness.until("a fly on the menu", () -> MenuScreen.opponents.size() > 0, 150);
        Actor fly = (Actor) MenuScreen.opponents.elementAt(0);
        int y = fly.getY();
        Harness.frames(3);
        // The y coordinate grows downward on the screen, so a larger y means the fly moved down.
        assertTrue("the fly falls", fly.getY() > y);
    }

    @Test
    public void b_textIsPlacedByItsAnchor() {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        MenuScreen.bitmapFonts[2].drawString(g, "A B", 120, 50, Graphics.HCENTER | Graphics.TOP, true);
        assertArrayEquals("glyphs 7 wide and 8 high, a space of 10 and 2 between", new int[] { 107, 50, 133, 58 }, inked(image));
        // Drawing text must give back a clip covering the whole 240-wide view.
        assertEquals("the clip is the whole view again", 240, g.getClipWidth());

        g.fillRect(0, 0, 240, 320);
        MenuScreen.bitmapFonts[2].drawString(g, "BACK", 236, 318, Graphics.RIGHT | Graphics.BOTTOM, true);
        // Four glyphs 7 wide with 2 between span 34 pixels, so a right edge of 236 starts them at
        // 202. The bottom anchor at 318 puts the 8-high glyphs from 310.
        assertArrayEquals(new int[] { 202, 310, 236, 318 }, inked(image));

        g.fillRect(0, 0, 240, 320);
        MenuScreen.bitmapFonts[2].drawString(g, "OK", 120, 160, Graphics.HCENTER | Graphics.VCENTER, true);
        // "OK" is 7+2+7=16 wide around 120, giving 112 to 128, and 8 high around 160, giving 156
        // to 164.
        assertArrayEquals(new int[] { 112, 156, 128, 164 }, inked(image));
    }

    @Test
    public void c_deathSequencesEndWithinAFewFramesAndFlightLoops() {
        AnimationData data = MenuScreen.animData;
        // frameRects holds four ints per frame (x, y, width, height), and each frame must lie
        // inside the sprite sheet.
        for (int i = 0; i < data.frameRects.length; i += 4) {
            assertTrue("rectangle " + i / 4 + " inside the sheet", data.frameRects[i] + data.frameRects[i + 2] <= MenuScreen.spriteSheet.getWidth()
                    && data.frameRects[i + 1] + data.frameRects[i + 3] <= MenuScreen.spriteSheet.getHeight());
        }
        // Kinds 0, 1, 2, 3 and 8 must finish within five ticks, while kinds 10 to 14 must still be
        // running after 50 ticks.
        int[] deaths = { 0, 1, 2, 3, 8 };
        for (int k = 0; k < deaths.length; k++) {
            Actor actor = new Actor(data, GameCanvas.menu, deaths[k], 0, 0);
            for (int tick = 0; tick < 5 && !actor.isDone(); tick++) actor.tick();
            assertTrue("death " + deaths[k] + " ends", actor.isDone());
        }
        for (int kind = 10; kind <= 14; kind++) {
            Actor actor = new Actor(data, GameCanvas.menu, kind, 0, 0);
            for (int tick = 0; tick < 50; tick++) actor.tick();
            assertFalse("flight " + kind + " loops", actor.isDone());
        }
    }

    /** Left, top, right and bottom (exclusive) of what is not black. */
    private static int[] inked(Image image) {
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        // The box starts inverted so the first inked pixel sets all four sides. With no ink it
        // comes back as 240, 320, 0, 0.
        int[] box = { 240, 320, 0, 0 };
        for (int i = 0; i < rgb.length; i++) {
            // The mask drops alpha so only colour decides whether a pixel is inked.
            if ((rgb[i] & 0xFFFFFF) == 0) continue;
            // The scan length is 240, so index i is at x = i % 240 and y = i / 240. Right and
            // bottom get +1 to be exclusive.
            box[0] = Math.min(box[0], i % 240);
            box[1] = Math.min(box[1], i / 240);
            box[2] = Math.max(box[2], i % 240 + 1);
            box[3] = Math.max(box[3], i / 240 + 1);
        }
        return box;
    }
}
