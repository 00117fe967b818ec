/*
 * Drives the running MIDlet through the player list, main menu, help screens, link dialogs and
 * exit. The tests run in name order, and each one starts from the screen and the stored players
 * that the test before it left. A message listener collects the logged platform requests in urls,
 * which p6_links polls to see that a link was opened. mainMenu posts an event and checks that the
 * main menu is in front. p7 ends the MIDlet, so any test named after it would find no MIDlet
 * running.
 */
package tube42.brickade2;

import static org.junit.Assert.*;
import static tube42.brickade2.Emulator.*;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

import tube42.brickade2.screen.AboutScreen;
import tube42.brickade2.screen.GameScreen;
import tube42.brickade2.screen.HelpMenu;
import tube42.brickade2.screen.HowToPlayForm;
import tube42.brickade2.screen.MainMenu;
import tube42.brickade2.screen.PlayerList;
import tube42.brickade2.storage.Names;
import tube42.brickade2.storage2.Game;
import tube42.lib.ui.TextInput;
import tube42.lib.ui.canvas.BaseCanvas;
import tube42.lib.ui.dialog.Dialog;
import tube42.lib.util.MidletBase;

/** Players, menus, help and links, from the start of the MIDlet; in order, the last one exits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    /**
     * Written by the message listener and read inside wait conditions, so every access
     * synchronizes on the list itself.
     */
    static final List<String> urls = new ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        // the headless platformRequest logs the URL here and returns false
        Message.addListener((level, title, text, t) -> { synchronized (urls) { urls.add(title + " " + text); } });
        Emulator.start(null);
        // Tests begin only once the MIDlet shows its player list.
        Emulator.waitFor(() -> Emulator.screen() instanceof PlayerList);
    }

    static void mainMenu() throws Exception {
        // Posting event 5 with no data returns to the main menu from whatever screen the previous
        // step left, and the assertion fails at once if it does not.
        post(5, null);
        assertTrue(Emulator.screen() instanceof MainMenu);
    }

    @Test
    public void p1_addPlayer() throws Exception {
        PlayerList list = (PlayerList) Emulator.screen();
        // Index 99 is past the end, so the list pins it to its last row, the add-player row, and
        // FIRE there opens the name input.
        list.setSelectedIndex(99);
        key(Emulator.FIRE);
        TextInput in = (TextInput) Emulator.current();
        // The offered name is two words: the first is drawn from Names.names[0] and the second
        // from Names.names[1].
        String[] offered = in.getString().split(" ");
        assertTrue(in.getString(), Arrays.asList(Names.names[0]).contains(offered[0])
            && Arrays.asList(Names.names[1]).contains(offered[1]));
        in.setString("Bob acmeGames");
        // This name is refused, so OK leaves the same input in front.
        command("OK");
        assertSame(in, Emulator.current());
        in.setString("Alice");
        command("OK");
        assertSame(list, Emulator.screen());
        assertEquals(1, Game.getPlayerList().count());
        // text() joins the screen's strings between bars, so "|Alice|" matches only a whole row.
        assertTrue(text(), text().contains("|Alice|"));
        tap("Add new player");
        // Cancel on a fresh input adds no one, and the count stays at one.
        command("Cancel");
        assertSame(list, Emulator.screen());
        assertEquals(1, Game.getPlayerList().count());
    }

    @Test
    public void p2_removePlayer() throws Exception {
        PlayerList list = (PlayerList) Emulator.screen();
        tap("Add new player");
        ((TextInput) Emulator.current()).setString("Carol");
        command("OK");
        // Row 1 is Carol, the second player, and '#' on her row asks whether to remove her.
        list.setSelectedIndex(1);
        key('#');
        assertTrue(text(), Emulator.screen() instanceof Dialog && text().contains("remove"));
        // Answering '#' declines, so both players remain.
        key('#');
        assertSame(list, Emulator.screen());
        assertEquals(2, Game.getPlayerList().count());
        // SOFT_RIGHT asks again and SOFT_LEFT takes the first answer, which removes Carol and
        // leaves only Alice.
        key(Emulator.SOFT_RIGHT);
        key(Emulator.SOFT_LEFT);
        assertSame(list, Emulator.screen());
        assertEquals(1, Game.getPlayerList().count());
        assertEquals("Alice", Game.getPlayerList().get(0).getName());
        assertFalse(text().contains("|Carol|"));
    }

    @Test
    public void p3_choosePlayer() throws Exception {
        tap("Alice");
        assertTrue(Emulator.screen() instanceof MainMenu);
        // With no game going, the main menu's first item is New game.
        assertTrue(text(), text().contains("|New game|Statistics|"));
        // Event 221 with level 0 starts that level, after which the menu offers Continue and
        // Abandon in place of New game.
        post(221, 0);
        mainMenu();
        assertTrue(text(), text().contains("|Continue game|Abandon game|"));
    }

    @Test
    public void p4_restartAsks() throws Exception {
        // Event 230 asks before restarting; '#' declines and returns to the running game screen.
        post(230, null);
        assertTrue(text(), text().contains("|Restart this game?|Are you sure?|"));
        key('#');
        assertTrue(Emulator.screen() instanceof GameScreen);
    }

    @Test
    public void p5_helpMenu() throws Exception {
        mainMenu();
        tap("Help");
        assertTrue(Emulator.screen() instanceof HelpMenu);
        tap("How to play");
        Form f = (Form) Emulator.current();
        assertTrue(f instanceof HowToPlayForm);
        try (InputStream is = getClass().getResourceAsStream("/howto.txt")) {
            // The How to play text must equal the bundled /howto.txt resource read as UTF-8.
            assertEquals(new String(is.readAllBytes(), "UTF-8"), ((StringItem) f.get(0)).getText());
        }
        command("Back");
        assertTrue(Emulator.screen() instanceof HelpMenu);
        tap("About");
        assertTrue(Emulator.current() instanceof AboutScreen);
        command("Back");
        assertTrue(Emulator.screen() instanceof HelpMenu);
    }

    @Test
    public void p6_links() throws Exception {
        mainMenu();
        // Each row pairs a menu label with the URL its confirmation should open. The null row taps
        // Help, which only moves into the help menu, where the labels of the following rows are
        // tapped.
        String[][] links = {{"See my other apps", "http://m.acmegames.example"}, {"Help", null},
            {"Brickade2 at examplesoft", "http://blog.acmegames.example/?p=881"},
            {"@examplesoft", "http://twitter.com/acmegames"},
            {"Brickade2 at getjar", "http://www.getjar.com/brickade2"}};
        for (String[] l : links) {
            // The menu in front is captured each round, so each link must return to the menu it
            // was tapped from.
            Object menu = Emulator.screen();
            tap(l[0]);
            if (l[1] == null) continue;
            // A link first asks whether to continue. '#' declines and returns to the menu; a
            // second tap followed by '*' accepts, and the platform request is logged.
            assertTrue(text(), Emulator.screen() instanceof Dialog && text().contains("continue?"));
            key('#');
            assertSame(menu, Emulator.screen());
            tap(l[0]);
            key('*');
            // The request is logged on another thread, so the test waits for its URL before
            // checking that the menu is back and the MIDlet is still the game.
            Emulator.waitFor(() -> { synchronized (urls) { return urls.toString().contains(l[1]); } });
            settle();
            assertSame(menu, Emulator.screen());
            assertTrue(Emulator.midlet().midlet instanceof Main);
        }
    }

    @Test
    public void p7_exitAsksThenQuitsWithDataSaved() throws Exception {
        // Quentin is added only now, so finding him in the record after exit shows that exiting
        // saved the players.
        run(() -> Game.addPlayer("Quentin"));
        mainMenu();
        tap("Exit");
        assertTrue(text(), text().contains("|Really exit?|"));
        // CLEAR declines the exit question and leaves the main menu in front.
        key(Emulator.CLEAR);
        assertTrue(Emulator.screen() instanceof MainMenu);
        tap("Exit");
        Emulator.paint();
        Emulator.display().keyPressed('*'); // no settling: the MIDlet ends
        // The MIDlet has ended once its slot no longer holds a Main instance.
        Emulator.waitFor(() -> !(Emulator.midlet().midlet instanceof Main));
        RecordStore rs = RecordStore.openRecordStore("players", false);
        // Record 1 of the players store must contain the new name when read as UTF-8 text.
        assertTrue(new String(rs.getRecord(1), "UTF-8").contains("Quentin"));
    }
}
