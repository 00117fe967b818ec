/*
 * Plays the game through the running MIDlet as the player Tester: starting levels, winning,
 * losing, undo, restart, pause, the game screen's ticker and taps, the settings menu and
 * statistics. Helpers read the selected player's live Game, find bricks on its 5 by 5 board, and
 * steer the cursor with keys. play starts a level by posting an event and then waits until the
 * game reports that level in state 1. Every test posts its way to the screen it needs, so no test
 * depends on another's order.
 */
package tube42.brickade2;

import static org.junit.Assert.*;
import static tube42.brickade2.Emulator.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import tube42.brickade2.screen.*;
import tube42.brickade2.screen.tile.*;
import tube42.brickade2.storage.Settings;
import tube42.brickade2.storage2.Game;
import tube42.lib.ui.dialog.Dialog;

/** The play jobs, driven through the MIDlet from its start. */
public class PlayTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start(null);
        Emulator.waitFor(() -> Emulator.screen() instanceof PlayerList);
        Emulator.choosePlayer("Tester");
    }

    static tube42.brickade2.storage.Game game() {
        // Looked up anew on each call rather than cached, so it always reflects the player
        // selected now.
        return Game.getSelectedPlayer().getGame();
    }

    /** the first cell holding a brick, as x + 5 * y */
    static int brick() {
        int c = 0;
        while (game().getBoard().getCell(c % 5, c / 5) == 0) c++;
        return c;
    }

    /** moves the cursor with the cursor keys to x, y and presses FIRE */
    static void fireAt(int x, int y) throws Exception {
        tube42.brickade2.storage.Board b = game().getBoard();
        // The loop waits until the cursor index changes before choosing the next key, and it
        // settles x before y. For example, from (0,0) to (3,4) it presses RIGHT three times and
        // then DOWN four times.
        while (b.getCursorX() != x || b.getCursorY() != y) { // keys are handled on the event thread
            int at = b.getCursorX() + 5 * b.getCursorY();
            Emulator.key(b.getCursorX() < x ? Emulator.RIGHT : b.getCursorX() > x ? Emulator.LEFT
                : b.getCursorY() < y ? Emulator.DOWN : Emulator.UP);
            Emulator.waitFor(() -> b.getCursorX() + 5 * b.getCursorY() != at);
        }
        Emulator.key(Emulator.FIRE);
    }

    static void play(int level) throws Exception {
        // Event 221 with a level id starts that level; the game reporting the same id in state 1
        // shows the board is ready for moves.
        post(221, level);
        show(GameScreen.class);
        Emulator.waitFor(() -> game().getLevelId() == level && game().getState() == 1);
    }

    @Test
    public void newGameLeadsThroughSetsAndLevelsToTheBoard() throws Exception {
        post(234, null); // no game going: the first item is "New game"
        show(MainMenu.class);
        // FIRE takes the preselected entry on each screen in turn: New game, then the first set,
        // then the level the list preselects.
        Emulator.key(Emulator.FIRE);
        show(ThemeScreen.class);
        Emulator.key(Emulator.FIRE);
        show(LevelSelectList.class);
        Emulator.key(Emulator.FIRE);
        show(GameScreen.class);
        Emulator.waitFor(() -> game().getState() == 1);
        // The level opened must be the first unsolved one of set 0.
        assertEquals(Game.getSelectedPlayer().getProgress().findFirstUnsolved(Game.getLevelSets()[0]), game().getLevelId());
    }

    @Test
    public void aWinRecordsTheScoreAndOffersTheNextLevel() throws Exception {
        play(0);
        // On level 0, the move at (3,4) clears the board in one move, so the score is the top
        // value of 10 and achievement 0 is reached.
        fireAt(3, 4);
        show(Dialog.class);
        assertEquals(10, Game.getSelectedPlayer().getProgress().getLevelScore(0));
        assertTrue(Game.getSelectedPlayer().getProgress().hasAchievement(0));
        Emulator.key('*'); // Yes
        show(GameScreen.class);
        // Yes goes on to level 1.
        Emulator.waitFor(() -> game().getLevelId() == 1 && game().getState() == 1);
    }

    @Test
    public void aLossOffersARetry() throws Exception {
        play(1);
        for (int i = 0; i < 7; i++) { // par 1: 5 + 2 moves, none of them clearing
            int c = brick();
            // Event 232 with {x, y} makes a move without steering the cursor. After the seventh
            // move there is no wait for state 1, because the game turns to state 4 and opens a
            // dialog instead.
            post(232, new int[] {c % 5, c / 5});
            if (i < 6) Emulator.waitFor(() -> game().getState() == 1);
        }
        show(Dialog.class);
        assertEquals(4, game().getState());
        Emulator.key('*'); // Yes
        show(GameScreen.class);
        // A retry restarts the same level with its move count back at zero.
        Emulator.waitFor(() -> game().getState() == 1 && game().getMoves() == 0);
    }

    @Test
    public void inTheGameZeroUndoesHashRestartsAndStarLeavesForTheMenu() throws Exception {
        play(2);
        fireAt(1, 0);
        Emulator.waitFor(() -> game().getState() == 1 && game().getMoves() == 1);
        // '0' undoes the move at (1,0), bringing the move count back to 0 and that cell back to 5.
        Emulator.key('0');
        Emulator.waitFor(() -> game().getMoves() == 0 && game().getBoard().getCell(1, 0) == 5);
        fireAt(1, 0);
        // '#' asks before restarting, and the confirmation resets the move count to 0.
        Emulator.key('#');
        show(Dialog.class);
        Emulator.key('*'); // Confirm
        show(GameScreen.class);
        Emulator.waitFor(() -> game().getState() == 1 && game().getMoves() == 0);

        // '*' in the game leaves for the menu, where Continue is the first item and Abandon the
        // second.
        Emulator.key('*');
        show(MainMenu.class);
        assertEquals(6, game().getState()); // paused
        Emulator.key(Emulator.FIRE); // Continue game
        show(GameScreen.class);
        Emulator.waitFor(() -> game().getState() == 1);
        Emulator.key('*');
        show(MainMenu.class);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE); // Abandon game
        // Abandoning puts the game into state 5 and keeps the main menu in front.
        Emulator.waitFor(() -> game().getState() == 5);
        show(MainMenu.class);
    }

    @Test
    public void theGameScreenIsReadyOnFocusTicksAndTakesTaps() throws Exception {
        play(3);
        // A time below 999 shows that ticks arrive while the screen has focus.
        Emulator.waitFor(() -> game().getTime() < 999); // the ticker drives Game.tick
        GameScreen s = (GameScreen) Emulator.screen();
        // The screen's private layout fields give a cell's pixel centre as originX + cellSize * x
        // + cellSize / 2, and likewise for y. For example, with cellSize 30 and origin (10,20),
        // cell (2,1) is tapped at (85,65).
        int size = (Integer) field(s, "cellSize");
        int x0 = (Integer) field(s, "originX"), y0 = (Integer) field(s, "originY");
        int c = brick();
        Emulator.tap(x0 + size * (c % 5) + size / 2, y0 + size * (c / 5) + size / 2);
        Emulator.waitFor(() -> game().getMoves() == 1);
        // The tap counts as a move and also puts the cursor on the tapped cell.
        assertEquals(c, game().getBoard().getCursorX() + 5 * game().getBoard().getCursorY());

        // each graphics level draws the board with its tiles; auto picks them by the cell size
        Class<?>[] tiles = {size < 12 ? RectAnimation.class : size < 24 ? SpriteAnimation.class : CountAnimation.class,
            RectAnimation.class, SpriteAnimation.class, CountAnimation.class};
        // Each paint must build the tile set for the mode now in force, ending on mode 0.
        for (int i = 3; i >= 0; i--) {
            Settings.graphicsMode = i;
            Emulator.paint();
            assertEquals(tiles[i], field(s, "animation").getClass());
        }
    }

    @Test
    public void configurationChangesAreAppliedSavedAndReadBackAtStart() throws Exception {
        // Event 10 opens the settings menu, where FIRE on the first item steps the graphics mode
        // up by one and wraps from 3 back to 0.
        post(10, null);
        show(ConfigMenu.class);
        int graphics = Settings.graphicsMode;
        int height = ((Canvas) Emulator.current()).getHeight();
        Emulator.key(Emulator.FIRE); // Graphics
        Emulator.waitFor(() -> Settings.graphicsMode == (graphics + 1) % 4);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE); // Full screen
        // Full screen takes effect at once, so the canvas grows taller.
        Emulator.waitFor(() -> Settings.fullScreen && ((Canvas) Emulator.current()).getHeight() > height);

        // Resetting the fields in memory means only reading back the saved settings can restore
        // the new values.
        Settings.graphicsMode = graphics;
        Settings.fullScreen = false;
        Game.init(); // as at the next start: the saved settings are in force
        assertEquals((graphics + 1) % 4, Settings.graphicsMode);
        assertTrue(Settings.fullScreen);

        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE); // Back
        show(MainMenu.class);
        // The starting values go back into the settings, so other tests in the run see the
        // settings as they were.
        Settings.graphicsMode = graphics;
        Settings.fullScreen = false;
        post(214, null);
    }

    @Test
    public void statisticsShowTheAchievementsReachedAndTheRank() throws Exception {
        play(0);
        // This wins level 0 again with a posted move; '#' then declines the next level and returns
        // to the level list.
        post(232, new int[] {3, 4});
        show(Dialog.class);
        Emulator.key('#'); // No: back to the levels
        show(LevelSelectList.class);
        // Event 213 opens the statistics, whose count must equal the number of achievements, out
        // of 8, that the player has reached.
        post(213, null);
        show(StatsScreen.class);
        StatsScreen s = (StatsScreen) Emulator.screen();
        tube42.brickade2.storage.Statistics st = Game.getSelectedPlayer().getProgress();
        int reached = 0;
        for (int i = 0; i < 8; i++) if (st.hasAchievement(i)) reached++;
        assertTrue(reached > 0 && reached == s.getCount());
        // rankText is a private field of the screen, read through reflection.
        assertTrue(((String) field(s, "rankText")).contains(st.getRankTitle()));
    }
}
