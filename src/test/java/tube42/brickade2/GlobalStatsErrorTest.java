/*
 * Starts the emulator with a stats address on a free local port, then checks how the game handles
 * that address. One test covers the scoreboard screen when nothing answers and a refresh once a
 * server is up; the other checks how Game.submitGame parses replies. serve starts one HttpServer
 * on that port the first time it is called and later only changes the text it answers with. The
 * tests share the static server.
 */
package tube42.brickade2;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tube42.brickade2.screen.GlobalStatsScreen;
import tube42.brickade2.screen.MainMenu;
import tube42.brickade2.screen.PlayerList;
import tube42.brickade2.storage.Player;
import tube42.brickade2.storage.Timeline;
import tube42.brickade2.storage2.Game;

/** The scoreboard with no server, and the replies the client reads. */
public class GlobalStatsErrorTest {
    private static int port;
    private static HttpServer server;
    /**
     * The handler runs on the server's own thread, so volatile makes a newly set reply visible to
     * it.
     */
    private static volatile String reply;

    @BeforeClass
    public static void start() throws Exception {
        // Binding port 0 and closing the socket gives a free port for the MIDlet's address, with
        // nothing listening there yet.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Emulator.start("http://localhost:" + port + "/stats");
        Emulator.waitFor(() -> Emulator.screen() instanceof PlayerList);
    }

    @AfterClass
    public static void stop() {
        if (server != null) server.stop(0);
    }

    /** answers every request with the given text, from now on */
    static void serve(String text) throws Exception {
        reply = text;
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/stats", ex -> {
            byte[] body = reply.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @Test
    public void noServerShowsTheErrorAndRefreshTriesAgain() throws Exception {
        // Stopping any server left by the other test makes sure nothing listens, whatever order
        // the tests run in.
        stop();
        server = null;
        Emulator.choosePlayer("Ann");
        // Message 241 is posted as the screens would; the cast below relies on it showing the
        // GlobalStatsScreen.
        Emulator.post(241, null);
        GlobalStatsScreen gs = (GlobalStatsScreen) Emulator.screen();
        Emulator.waitFor(() -> (Integer) Emulator.field(gs, "state") == 3);
        // Matching "onnect" accepts the word whether or not it is capitalised.
        assertTrue(((String) Emulator.field(gs, "errorMessage")).contains("onnect"));
        Emulator.paint();

        serve("0,0,9,50,Zoe\n1,2,3,10,Ann\n");
        // '#' picks the bar's right slot; the wait below expects it to fetch again and reach state
        // 2 with the names in reply order.
        Emulator.key('#');
        Emulator.waitFor(() -> (Integer) Emulator.field(gs, "state") == 2);
        assertArrayEquals(new String[] {"Zoe", "Ann"}, (String[]) Emulator.field(gs, "names"));
    }

    @Test
    public void repliesAreReadRowByRowAndABadLineIsAnError() throws Exception {
        BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(1);
        Player p = new Player("Al, the 2nd");
        // The blank line is skipped, and the name keeps its comma, so the name is the rest of the
        // line after four numbers.
        serve("0,0,12,80,Zoe\n\n1,2,0,4,Al, the 2nd\n");
        Game.submitGame(p, (cmd, from, data) -> answers.add(new Object[] {cmd, data}), 0, 1);
        Object[] ok = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(0, ok[0]);
        Timeline t = (Timeline) ok[1];
        assertSame(t, Game.getGlobalStats());
        assertEquals(2, t.size());
        assertEquals("Al, the 2nd", t.get(1).name);
        // "1,2,0,4" maps to place 1, highlight 2, levels 0 and percent 4.
        assertEquals(1, t.get(1).place);
        assertEquals(2, t.get(1).highlight);
        assertEquals(0, t.get(1).levels);
        assertEquals(4, t.get(1).percent);
        assertEquals(12, t.get(0).levels);

        // "two" is not a number, so the whole reply is refused and the listener receives 1 with
        // "Bad reply" in place of a Timeline.
        serve("0,0,12,80,Zoe\n1,two,0,4,Al\n");
        Game.submitGame(p, (cmd, from, data) -> answers.add(new Object[] {cmd, data}), 0, 1);
        Object[] bad = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(1, bad[0]);
        assertEquals("Bad reply", bad[1]);
    }
}
