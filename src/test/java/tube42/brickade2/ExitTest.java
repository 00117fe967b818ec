package tube42.brickade2;

import org.junit.BeforeClass;
import org.junit.Test;

import tube42.brickade2.screen.PlayerList;

/** Exit from the player list ends the MIDlet; in its own JVM, as MenusTest ends with the other exit. */
public class ExitTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start(null);
        Emulator.waitFor(() -> Emulator.screen() instanceof PlayerList);
    }

    @Test
    public void playerListExitQuits() throws Exception {
        Emulator.paint();
        Emulator.display().keyPressed('*'); // no settling: the MIDlet ends
        Emulator.waitFor(() -> !(Emulator.midlet().midlet instanceof Main));
    }
}
