/*
 * Checks the game rules directly on Player, Game, Board and Statistics objects, using screens only
 * for the two unlock lists. Levels come either from the bundled levels.dat, 16 bytes per level, or
 * from records built here, with the par in byte 0 and packed cells in bytes 3 to 15. start loads a
 * record and readies the game, and move places and commits one move. win and longGame play a level
 * through to state 3 so that scores and achievements can be checked.
 */
package tube42.brickade2.storage;

import static org.junit.Assert.*;
import static tube42.brickade2.storage2.Game.*;

import java.io.*;
import java.util.*;

import org.junit.BeforeClass;
import org.junit.Test;

import tube42.brickade2.screen.LevelSelectList;
import tube42.brickade2.screen.ThemeScreen;

/** The rules the play jobs rest on. */
public class RulesTest {
    static final byte[] LEVELS = Cell.loadData("/levels.dat");
    /** a board cleared by 15 moves, and those moves as x,y digits */
    static final String LONG_BOARD = "23662634764543273454200650", LONG_MOVES = "234333433401414400022311333004";

    @BeforeClass
    public static void start() throws Exception {
        // the list screens need the MIDP fonts and images: bring up the headless host
        tube42.brickade2.Emulator.start(null);
    }

    static Game start(Player p, int id, byte[] data, int ofs) {
        // ofs is the byte offset of the level's 16-byte record, for example 2 * 16 for level 2 of
        // levels.dat.
        p.loadLevel(id, data, ofs);
        p.getGame().ready();
        return p.getGame();
    }

    static void move(Game g, int x, int y) {
        // placeMove only shows the move as pending; finishMove commits it without waiting for
        // ticks.
        assertTrue(g.placeMove(x, y));
        g.finishMove();
    }

    static int brick(Board b) {
        int c = 0;
        while (b.getCell(c % 5, c / 5) == 0) c++;
        return c;
    }

    /** a record with the par byte and a board holding the given packed cells */
    static byte[] record(int par, String hexCells) {
        byte[] d = new byte[16];
        d[0] = (byte) par;
        // Each pair of hex digits fills one byte starting at offset 3, while bytes 1 and 2 stay
        // zero.
        for (int i = 0; i < 13; i++) d[3 + i] = (byte) Integer.parseInt(hexCells.substring(2 * i, 2 * i + 2), 16);
        return d;
    }

    /** wins level id for p: brick 4 at (0,0) empties the brick below it in one move */
    static void win(Player p, int id) {
        Game g = start(p, id, record(1, "40000100000000000000000000"), 0);
        move(g, 0, 0);
        // One tick after the move lets the game see the cleared board and enter state 3.
        g.tick(1);
        assertEquals(3, g.getState());
    }

    /** plays the 15-move board as level id with the par given, saved and loaded again before the last move */
    static Player longGame(Player p, int id, int par) throws Exception {
        Game g = start(p, id, record(par, LONG_BOARD), 0);
        // The first 14 moves are digit pairs of LONG_MOVES; the 15th, at (0,4), is made only after
        // saving and loading.
        for (int i = 0; i < 14; i++) move(g, LONG_MOVES.charAt(2 * i) - '0', LONG_MOVES.charAt(2 * i + 1) - '0');
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        p.save(new DataOutputStream(bytes));
        Player q = new Player("");
        // Loading into a fresh Player must restore the board, the move count and the par mid-game,
        // or the last move would not win with the expected score.
        q.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 1);
        move(q.getGame(), 0, 4);
        q.getGame().tick(1);
        assertEquals(3, q.getGame().getState());
        return q;
    }

    static String cells(Board b) {
        // Gives the cells around (3,2) that the move on level 2 changes.
        return "" + b.getCell(3, 1) + b.getCell(2, 2) + b.getCell(3, 2) + b.getCell(4, 2) + b.getCell(3, 3);
    }

    @Test
    public void aMoveShowsItsPatternThenCommitsAndUndoes() {
        Game g = start(new Player("p"), 2, LEVELS, 2 * 16);
        assertTrue(g.placeMove(3, 2)); // brick 1: "010101010"
        assertEquals(2, g.getState());
        assertEquals("00154", cells(g.getBoard())); // still pending
        String changes = "";
        for (int i = 0; i < g.getMoveList().getSize(); i++) {
            Cell c = g.getMoveList().get(i);
            changes += " " + c.toX + c.toY + ":" + c.oldType + ">" + c.newType;
        }
        // Each entry is the target x,y followed by old>new type. The move at (3,2) fills (3,1) and
        // (2,2) and empties (3,2), (4,2) and (3,3).
        assertEquals(" 31:0>1 22:0>1 32:1>0 42:5>0 33:4>0", changes);
        // tick(249) finishes the pending move and returns the game to state 1.
        g.tick(249);
        assertEquals(1, g.getState());
        assertEquals("11000", cells(g.getBoard()));
        // Par 2 allows 5 + 2 * 2 = 9 moves, so one used leaves 8.
        assertEquals(8, g.getRemainingMoves());
        assertFalse(g.placeMove(1, 1)); // an empty cell is no move

        g.undo();
        assertEquals("00154", cells(g.getBoard()));
        assertEquals(0, g.getMoves());
        assertFalse(g.canUndo());
    }

    @Test
    public void runningOutOfMovesLosesTheGame() {
        Player p = new Player("p");
        Game g = start(p, 2, LEVELS, 2 * 16);
        // Each move goes on the first brick left, and nine of them use up the allowance, so a
        // tenth move is refused.
        for (int i = 0; i < 9; i++) move(g, brick(g.getBoard()) % 5, brick(g.getBoard()) / 5); // par 2: 5 + 2 * 2
        int c = brick(g.getBoard());
        assertFalse("no move past the limit", g.placeMove(c % 5, c / 5));
        // A tick after the last allowed move turns the game into state 4.
        g.tick(1);
        assertEquals(4, g.getState());
        assertTrue(p.getProgress().hasAchievement(1)); // games lost
        g = start(p, 2, LEVELS, 2 * 16);
        g.tick(1022976); // the whole time limit
        // Running out of time also ends in state 4 and refuses any further move.
        assertEquals(4, g.getState());
        c = brick(g.getBoard());
        assertFalse("no move once the time is up", g.placeMove(c % 5, c / 5));
    }

    @Test
    public void scoreIsTenLessMovesOverParAtLeastOneAndOnlyABetterOneIsKept() throws Exception {
        Player p = new Player("p");
        win(p, 5); // par 1, 1 move
        assertEquals(10, p.getProgress().getLevelScore(5));
        p = longGame(p, 6, 7); // 10 - (15 - 7), the par kept over a restart
        assertEquals(2, p.getProgress().getLevelScore(6));
        assertEquals(10, p.getProgress().getLevelScore(5));
        p = longGame(p, 7, 5); // 10 - 10
        // The raw score of 0 is raised to the minimum of 1.
        assertEquals(1, p.getProgress().getLevelScore(7));
        p = longGame(p, 6, 5);
        // A worse replay, 10 - 10 = 0 raised to 1, does not replace the stored 2.
        assertEquals(2, p.getProgress().getLevelScore(6));
        win(p, 7);
        // A better win, worth 10, replaces the stored 1.
        assertEquals(10, p.getProgress().getLevelScore(7));
    }

    @Test
    public void achievementsReachTheirStagesAtTheThresholds() {
        Player p = new Player("p");
        Statistics st = p.getProgress();
        win(p, 0);
        assertEquals(1, st.getAchievementStageNumber(0)); // games won: 1 of 1, 3, 5...
        assertEquals("1 3", st.getThresholdText(0) + " " + st.getNextThresholdText(0));
        win(p, 1); // 2 of the 8 Beginner levels: a set 25% but not 50% completed
        assertEquals("true false", st.hasAchievement(4) + " " + st.hasAchievement(5));
        win(p, 1);
        assertEquals(2, st.getAchievementStageNumber(0));
        assertFalse(st.hasAchievement(3)); // levels completed: 2 of 5
        // Winning levels 2 to 4 makes five levels completed, which reaches stage 1 of achievement
        // 3, and six wins in all reach stage 3 of games won.
        for (int id = 2; id < 5; id++) win(p, id);
        assertEquals(1, st.getAchievementStageNumber(3));
        assertEquals(3, st.getAchievementStageNumber(0));
        assertEquals(0, st.getStageCount(st.getAchievementCount() - 1)); // a stage slot with no row
    }

    @Test
    public void setsUnlockByHalfDoneSetsAndLevelsByWholeGroupsOfFour() {
        LevelInfo[] sets = getLevelSets();
        List<String> posts = new ArrayList<>();
        tube42.lib.util.EventListener l = (cmd, from, data) -> posts.add(cmd + ":" + data);
        Player p = new Player("p");
        ThemeScreen themes = new ThemeScreen(l, p, 224, 5);
        LevelSelectList levels = new LevelSelectList(l, p, 221, 223);
        setSelectedLevelSet(sets[0]);
        // Each round wins one more level of set 0 and then taps every set, then levels 3 and 4.
        // Set 1 opens only after 4 of the 8 levels are won, level 4 only once levels 0 to 3 are
        // all won, and level 3 is open from the start.
        for (int won = 0; won <= 4; won++) {
            if (won > 0) win(p, won - 1);
            // Focusing again makes both screens read the progress after the latest win.
            themes.onFocus(true);
            levels.onFocus(true);
            posts.clear();
            for (int i = 0; i < sets.length; i++) themes.onSelect(i);
            levels.onSelect(3);
            levels.onSelect(4);
            String expect = won < 4 ? "[224:" + sets[0] + ", 221:3]"
                : "[224:" + sets[0] + ", 224:" + sets[1] + ", 221:3, 221:4]";
            assertEquals("after " + won + " won", expect, posts.toString());
            assertEquals(won, levels.getSelectedIndex()); // the first unsolved level
        }
    }

    @Test
    public void everyLevelLoadsAsABoardWithBricksSolvableWithinPar() {
        addPlayer("r");
        getPlayerList().select(getPlayerList().count() - 1);
        setSelectedLevelSet(null);
        // Ids outside 0 to 23 are refused.
        assertFalse(loadLevel(-1));
        assertFalse(loadLevel(24));
        for (int n = 0; n < 24; n++) {
            assertTrue(loadLevel(n));
            assertEquals(n / 8 * 8, getSelectedLevelSet().firstLevel); // no set chosen: the level's own
            Game g = getSelectedPlayer().getGame();
            assertFalse("level " + n, g.getBoard().isCleared());
            g.ready();
            assertTrue("level " + n, solve(g, g.getBoardSize(), new HashSet<>()));
        }
    }

    /** depth-first search for a clearing within depth moves, through the game's own moves and undo */
    static boolean solve(Game g, int depth, HashSet<String> seen) {
        Board b = g.getBoard();
        // The key is the remaining depth followed by one letter per cell, so a board is searched
        // again only when it is reached with a different depth left.
        StringBuilder key = new StringBuilder().append(depth);
        for (int c = 0; c < 25; c++) key.append((char) ('a' + b.getCell(c % 5, c / 5)));
        // A cleared board is accepted before depth and repeats are checked, so a clear made on the
        // last allowed move still counts.
        if (b.isCleared()) return true;
        if (depth == 0 || !seen.add(key.toString())) return false;
        for (int c = 0; c < 25; c++) {
            // Each legal move is committed, searched and undone, which leaves the game as it was
            // whether or not a path is found.
            if (!g.placeMove(c % 5, c / 5)) continue;
            g.finishMove();
            boolean ok = solve(g, depth - 1, seen);
            g.undo();
            if (ok) return true;
        }
        return false;
    }
}
