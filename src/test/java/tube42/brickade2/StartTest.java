package tube42.brickade2;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import tube42.brickade2.screen.MainMenu;
import tube42.brickade2.screen.PlayerList;
import tube42.brickade2.storage2.Game;

public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start(null);
    }

    @Test
    public void splashGivesWayToThePlayerList() throws Exception {
        Emulator.waitFor(() -> Emulator.screen() instanceof PlayerList);
    }
}
