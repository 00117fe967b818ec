/*
 * Runs stubs/StatsServer.java in its own JVM on a free port, waits until it accepts connections
 * and then starts the emulator with its address. The test sends one row for another player
 * straight to the server, then goes through the game's menus as a user would to reach the global
 * scoreboard. It checks the names, the highlight values and the first figure the screen reads from
 * the reply.
 */
package tube42.brickade2;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tube42.brickade2.screen.GlobalStatsScreen;
import tube42.brickade2.screen.MainMenu;
import tube42.brickade2.screen.PlayerList;
import tube42.brickade2.screen.StatsScreen;

/** The global scoreboard job against the stand-in server of stubs/. */
public class GlobalStatsTest {
    private static Process server;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Given a .java file, the java launcher runs it from source; inheritIO sends the server's
        // output into the test log.
        server = new ProcessBuilder("java", new File("stubs/StatsServer.java").getPath(), "" + port)
            .inheritIO().start();
        // Polls until a connection succeeds, so the emulator does not start before the server is
        // listening.
        Emulator.waitFor(() -> {
            try (Socket s = new Socket("localhost", port)) {
                return true;
            } catch (Exception ex) {
                return false;
            }
        });
        Emulator.start("http://localhost:" + port + "/stats");
        Emulator.waitFor(() -> Emulator.screen() instanceof PlayerList);
    }

    @AfterClass
    public static void stop() {
        // Ends the server process so it does not outlive the test run.
        server.destroy();
    }

    @Test
    public void statisticsShowTheScoreboardWithThePlayersOwnRow() throws Exception {
        // another phone has sent its figures
        HttpURLConnection c = (HttpURLConnection) new URL(
            "http://localhost:" + port + "/stats?name=Bob&levels=7&percent=30").openConnection();
        assertEquals(200, c.getResponseCode());

        Emulator.choosePlayer("Ann Lee");
        // Message 213 is posted as the screens would; the wait below expects it to show the
        // StatsScreen.
        Emulator.post(213, null);
        Emulator.waitFor(() -> Emulator.screen() instanceof StatsScreen);

        Emulator.key('#');                      // "# GLOBAL stats": the notice first
        Emulator.waitFor(() -> Emulator.screen() instanceof tube42.lib.ui.dialog.Dialog);
        Emulator.key('*');                      // Yes
        Emulator.waitFor(() -> Emulator.screen() instanceof GlobalStatsScreen);
        GlobalStatsScreen gs = (GlobalStatsScreen) Emulator.screen();
        // State 2 is awaited before the fields below are read.
        Emulator.waitFor(() -> (Integer) Emulator.field(gs, "state") == 2);

        String[] names = (String[]) Emulator.field(gs, "names");
        int[] highlight = (int[]) Emulator.field(gs, "highlight");
        // Bob's row, sent earlier, comes first with highlight 0; the player's own row follows with
        // highlight 2.
        assertArrayEquals(new String[] {"Bob", "Ann Lee"}, names);
        assertArrayEquals(new int[] {0, 2}, highlight);
        // "7" matches the levels=7 sent for Bob.
        assertEquals("7", ((String[][]) Emulator.field(gs, "columnValues"))[0][0]);
        Emulator.paint();
    }
}
