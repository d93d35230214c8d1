/*
 * Tests the high-score flow on a game that starts from a saved table of five names and scores. The
 * tests check the hall of fame when no server answers, naming a new high score by multi-tap,
 * submitting it to a local ScoreServer and reading it back, a score too low for the table, and
 * that the table survives a restart. The tests run in name order because each one starts from the
 * screen and store the one before it left. `score` carries the earned score from b into c and e,
 * and `server` is started in c and stopped after the class.
 */
import com.melrabex.j2me.rms.GameRecordStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest {
    /**
     * Comes from Harness.noServer(). Test c starts ScoreServer on the port after the last ':', so
     * later requests from the game reach a server while earlier ones in test a got no answer.
     */
    static String address;
    static HttpServer server;
    static int score;

    @BeforeClass
    public static void toMenu() throws Exception {
        address = Harness.noServer();
        Harness.start(address, true);
        // the table an earlier run left
        GameRecordStore saved = new GameRecordStore("Orbital");
        saved.names = new String[] { "ann", "bob", "cy", "dee", "eve" };
        // The scores are in descending order, so a new score between 8000 and 100 lands third and
        // pushes "eve" off the five-entry table, as test b expects.
        saved.scores = new int[] { 9000, 8000, 100, 50, 10 };
        saved.release();
        Harness.toMenu();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void a_hallOfFameFallsBackToItsTextWhenNoServerAnswers() throws Exception {
        Harness.openMenuItem(6);
        assertEquals(8, MenuScreen.currentPage);
        Harness.press(Harness.SOFT_LEFT);
        // Waiting for the thread to start comes first; otherwise the next condition, with both
        // flags false, would already hold before the request began.
        Harness.waitFor("the request", () -> MenuScreen.scoreThreadStarted, 5000);
        Harness.waitFor("the failure", () -> !MenuScreen.scoreRequested && !MenuScreen.scoreThreadStarted, 10000);
        assertFalse(MenuScreen.scoresLoaded);
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals(2, MenuScreen.currentPage);
    }

    @Test
    public void b_aNewHighScoreIsNamedWithMultiTapAndTakesItsPlace() throws Exception {
        Harness.startFirstGame();
        Gunner.playUntil("a kill", () -> GameScreen.score > 0, 300);
        Gunner.useUpAmmunition();
        Harness.until("game over", () -> GameScreen.screenState == 5, 200);
        score = GameScreen.score;
        Harness.press('5');
        Harness.frame();
        // Page 12 is where the player enters a name, reached here because the score ranks in the
        // table.
        assertEquals(12, MenuScreen.currentPage);

        Harness.press(Harness.SOFT_LEFT);
        // Confirming an empty name keeps the entry page open.
        assertEquals("no empty name", 12, MenuScreen.currentPage);
        Harness.press('2');
        Harness.press(Harness.BACKSPACE);
        // After '2' and a backspace, two taps on '2' cycle a to b instead of continuing the erased
        // letter.
        Harness.press('2', 2);
        assertEquals("the same key on an emptied name starts a new letter", "b", name());
        // Waiting 21 frames ends the pending letter, so the next '2' starts a new "a" instead of
        // cycling "b" to "c".
        Harness.frames(21);
        Harness.press('2');
        // A different key commits the "a", and three taps on '9' cycle w, x, y.
        Harness.press('9', 3);
        assertEquals("bay", name());
        Harness.press(Harness.BACKSPACE);
        assertEquals("ba", name());
        Harness.press(Harness.SOFT_LEFT);
        assertEquals(13, MenuScreen.currentPage);
        assertArrayEquals(new String[] { "ann", "bob", "ba", "cy", "dee" }, MenuScreen.scoreStore.names);
        assertArrayEquals(new int[] { 9000, 8000, score, 100, 50 }, MenuScreen.scoreStore.scores);
    }

    @Test
    public void c_submitSendsTheScoreAndTheHallOfFameListsIt() throws Exception {
        server = ScoreServer.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
        Harness.press(Harness.SOFT_LEFT);
        assertEquals(2, MenuScreen.currentPage);
        // Waiting for the submit thread means the server holds the score before the hall of fame
        // asks for it.
        MenuScreen.scoreThread.join(5000);

        Harness.openMenuItem(6);
        Harness.press(Harness.SOFT_LEFT);
        Harness.waitFor("the top scores", () -> MenuScreen.scoresLoaded, 10000);
        assertEquals("ba", ((String[]) Harness.field(MenuScreen.class, "topScoreNames"))[0]);
        assertEquals("" + score, ((String[]) Harness.field(MenuScreen.class, "topScoreValues"))[0]);
        // The server has only this one score, so the second row shows "empty".
        assertEquals("empty", ((String[]) Harness.field(MenuScreen.class, "topScoreNames"))[1]);
        Harness.press(Harness.SOFT_RIGHT);
    }

    @Test
    public void d_aScoreBelowTheTableGoesStraightToTheMenu() {
        // After b the lowest entry is 50, and an equal score does not displace it, so no name
        // entry is shown.
        GameCanvas.menu.submitScore(50);
        assertEquals(2, MenuScreen.currentPage);
    }

    @Test
    public void e_topScoresAreKeptAfterExit() throws Exception {
        Harness.openMenuItem(5);
        assertEquals(7, MenuScreen.currentPage);
        Harness.frame();
        Harness.press(Harness.SOFT_RIGHT);
        Harness.openMenuItem(8);
        Harness.press(Harness.SOFT_LEFT);

        // The restarted menu is a different class from the statically linked MenuScreen, so its
        // fields are reached by reflection.
        Class<?> menu = Harness.restart();
        Object table = Harness.field(menu, "scoreStore");
        assertArrayEquals(new String[] { "ann", "bob", "ba", "cy", "dee" }, (String[]) table.getClass().getField("names").get(table));
        assertArrayEquals(new int[] { 9000, 8000, score, 100, 50 }, (int[]) table.getClass().getField("scores").get(table));
    }

    private static String name() throws Exception {
        return Harness.field(MenuScreen.class, "nameBuffer").toString();
    }
}
