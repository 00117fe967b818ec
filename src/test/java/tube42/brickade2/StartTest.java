/*
 * Checks the MIDlet after its start, through pause and resume, and the reading back of players and
 * settings from record stores. tickerRunning follows private fields from the MIDlet to its
 * controller's ticker and reads the ticker's running flag. Because of this reflection chain,
 * renaming any of those three fields makes getDeclaredField throw and fails the tests.
 */
package tube42.brickade2;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import tube42.brickade2.screen.GameScreen;
import tube42.brickade2.screen.MainMenu;
import tube42.brickade2.screen.PlayerList;
import tube42.brickade2.storage.Settings;
import tube42.brickade2.storage2.Game;
import tube42.lib.util.Controller;
import tube42.lib.util.MidletBase;
import tube42.lib.util.Ticker;

public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start(null);
        Emulator.waitFor(() -> Emulator.screen() instanceof PlayerList);
    }

    private static boolean tickerRunning() throws Exception {
        Field c = MidletBase.class.getDeclaredField("controller");
        c.setAccessible(true);
        Field t = Controller.class.getDeclaredField("ticker");
        t.setAccessible(true);
        Field r = Ticker.class.getDeclaredField("running");
        r.setAccessible(true);
        return r.getBoolean(t.get(c.get(Emulator.midlet().midlet)));
    }

    @Test
    public void startShowsThePlayerListOnTheCanvas() throws Exception {
        assertTrue(Emulator.current() instanceof tube42.brickade2.screen.SyncCanvas);
        // The list holds one row per player plus the add-player row.
        assertEquals(Game.getPlayerList().count() + 1, ((PlayerList) Emulator.screen()).getCount());
    }

    @Test
    public void pauseLeavesTheGameForTheMenuAndResumeRunsTheTicker() throws Exception {
        Emulator.choosePlayer("Pat");
        Emulator.post(221, 0);
        Emulator.waitFor(() -> Emulator.screen() instanceof GameScreen);

        // Pausing must bring up the menu, stop the ticker and put the game into state 6. Resuming
        // restarts only the ticker and leaves the menu in front.
        Emulator.midlet().pauseApp();
        assertTrue(Emulator.screen() instanceof MainMenu);
        assertFalse(tickerRunning());
        assertEquals(6, Game.getSelectedPlayer().getGame().getState());

        Emulator.midlet().startApp();
        assertTrue(tickerRunning());
        assertTrue(Emulator.screen() instanceof MainMenu);
    }

    @Test
    public void playersAndSettingsAreReadBackFromRecordStores() throws Exception {
        Game.addPlayer("Ann");
        int count = Game.getPlayerList().count();
        // Ann's game is stopped before saving, and after loading it must be in state 5.
        Game.getPlayerList().get(count - 1).getGame().stop();
        Settings.graphicsMode = 2;
        Game.savePlayerData();
        Game.saveSettings();

        // Ann is removed and the graphics mode reset in memory, so only loading can bring them
        // back.
        Game.getPlayerList().remove(count - 1);
        Settings.graphicsMode = 0;
        Game.loadPlayerData();
        Game.init();

        assertEquals(count, Game.getPlayerList().count());
        assertEquals("Ann", Game.getPlayerList().get(count - 1).getName());
        assertEquals(5, Game.getPlayerList().get(count - 1).getGame().getState());
        assertEquals(2, Settings.graphicsMode);
        Emulator.post(201, null); // the list shows the players read back
    }
}
