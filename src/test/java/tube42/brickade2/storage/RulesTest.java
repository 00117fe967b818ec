package tube42.brickade2.storage;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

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
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "tube42.brickade2.Main"});
    }

    static Player player(int level, byte[] data, int ofs) {
        Player p = new Player("p");
        p.loadLevel(level, data, ofs);
        p.getGame().ready();
        return p;
    }

    static void move(Game g, int x, int y) {
        assertTrue(g.placeMove(x, y));
        g.finishMove();
    }

    /** a record with the par byte and a board holding the given packed cells */
    static byte[] record(int par, String hexCells) {
        byte[] d = new byte[16];
        d[0] = (byte) par;
        for (int i = 0; i < 13; i++) d[3 + i] = (byte) Integer.parseInt(hexCells.substring(2 * i, 2 * i + 2), 16);
        return d;
    }

    /** wins level id for p: brick 4 at (0,0) empties the brick below it in one move */
    static void win(Player p, int id) {
        p.loadLevel(id, record(1, "40000100000000000000000000"), 0);
        Game g = p.getGame();
        g.ready();
        move(g, 0, 0);
        g.tick(1);
        assertEquals(3, g.getState());
    }

    @Test
    public void aMoveShowsItsPatternThenCommitsAndUndoes() {
        Game g = player(2, LEVELS, 2 * 16).getGame();
        Board b = g.getBoard();
        assertTrue(g.placeMove(3, 2)); // brick 1: "010101010"
        assertEquals(2, g.getState());
        assertEquals(1, b.getCell(3, 2)); // still pending
        List<String> changes = new ArrayList<>();
        for (int i = 0; i < g.getMoveList().getSize(); i++) {
            Cell c = g.getMoveList().get(i);
            changes.add(c.toX + "," + c.toY + ":" + c.oldType + ">" + c.newType);
        }
        assertEquals(List.of("3,1:0>1", "2,2:0>1", "3,2:1>0", "4,2:5>0", "3,3:4>0"), changes);
        g.tick(249);
        assertEquals(1, g.getState());
        assertEquals("1,1,0,0,0", b.getCell(3, 1) + "," + b.getCell(2, 2) + "," + b.getCell(3, 2) + ","
            + b.getCell(4, 2) + "," + b.getCell(3, 3));
        assertEquals(8, g.getRemainingMoves());
        assertFalse(g.placeMove(1, 1)); // an empty cell is no move

        g.undo();
        assertEquals("0,0,1,5,4", b.getCell(3, 1) + "," + b.getCell(2, 2) + "," + b.getCell(3, 2) + ","
            + b.getCell(4, 2) + "," + b.getCell(3, 3));
        assertEquals(0, g.getMoves());
        assertFalse(g.canUndo());
    }

    @Test
    public void runningOutOfMovesLosesTheGame() {
        Player p = player(2, LEVELS, 2 * 16);
        Game g = p.getGame();
        for (int i = 0; i <= 9; i++) { // par 2: 5 + 2 * 2 moves
            int c = 0;
            while (g.getBoard().getCell(c % 5, c / 5) == 0) c++;
            if (i == 9) assertFalse("no move past the limit", g.placeMove(c % 5, c / 5));
            else move(g, c % 5, c / 5);
        }
        g.tick(1);
        assertEquals(4, g.getState());
        assertTrue(p.getProgress().hasAchievement(1)); // games lost
    }

    /** plays the 15-move board as level id with the par given, saved and loaded again before the last move */
    static Player longGame(Player p, int id, int par) throws Exception {
        p.loadLevel(id, record(par, LONG_BOARD), 0);
        p.getGame().ready();
        for (int i = 0; i < 14; i++) move(p.getGame(), LONG_MOVES.charAt(2 * i) - '0', LONG_MOVES.charAt(2 * i + 1) - '0');
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        p.save(new java.io.DataOutputStream(bytes));
        Player q = new Player("");
        q.load(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())), 1);
        move(q.getGame(), 0, 4);
        q.getGame().tick(1);
        assertEquals(3, q.getGame().getState());
        return q;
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
        assertEquals(1, p.getProgress().getLevelScore(7));
        p = longGame(p, 6, 5);
        assertEquals(2, p.getProgress().getLevelScore(6));
        win(p, 7);
        assertEquals(10, p.getProgress().getLevelScore(7));
    }

    @Test
    public void achievementsReachTheirStagesAtTheThresholds() {
        Player p = new Player("p");
        Statistics st = p.getProgress();
        assertFalse(st.hasAchievement(0));
        win(p, 0);
        assertEquals(1, st.getAchievementStageNumber(0)); // games won: 1 of 1, 3, 5...
        assertEquals("1", st.getThresholdText(0));
        assertEquals("3", st.getNextThresholdText(0));
        assertFalse(st.hasAchievement(4));
        win(p, 1); // 2 of the 8 Beginner levels: a set 25% completed
        assertTrue(st.hasAchievement(4));
        assertFalse(st.hasAchievement(5));
        win(p, 1);
        assertEquals(2, st.getAchievementStageNumber(0));
        assertFalse(st.hasAchievement(3)); // levels completed: 2 of 5
        win(p, 2);
        win(p, 3);
        win(p, 4);
        assertEquals(1, st.getAchievementStageNumber(3));
        assertEquals(3, st.getAchievementStageNumber(0));
        assertTrue(st.getProgressPercent() > 0);
    }

    @Test
    public void setsUnlockByHalfDoneSetsAndLevelsByWholeGroupsOfFour() {
        LevelInfo[] sets = tube42.brickade2.storage2.Game.getLevels();
        List<String> posts = new ArrayList<>();
        tube42.lib.util.EventListener l = (cmd, from, data) -> posts.add(cmd + ":" + data);
        Player p = new Player("p");

        ThemeScreen themes = new ThemeScreen(l, p, 224, 5);
        LevelSelectList levels = new LevelSelectList(l, p, 221, 223);
        tube42.brickade2.storage2.Game.setSelectedLevel(sets[0]);
        for (int won = 0; won <= 4; won++) {
            if (won > 0) win(p, won - 1);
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
        // sets need others half done, so Expert waits for Advanced; Master holds no levels
        assertFalse(sets[2].completed);
        assertEquals(0, sets[3].bestTime);
    }

    @Test
    public void everyLevelLoadsAsABoardWithBricksSolvableWithinPar() {
        tube42.brickade2.storage2.Game.addPlayer("r");
        tube42.brickade2.storage2.Game.getPlayerList().select(
            tube42.brickade2.storage2.Game.getPlayerList().count() - 1);
        tube42.brickade2.storage2.Game.setSelectedLevel(null);
        assertFalse(tube42.brickade2.storage2.Game.loadLevel(-1));
        assertFalse(tube42.brickade2.storage2.Game.loadLevel(24));
        assertEquals(24 * 16, LEVELS.length);
        for (int n = 0; n < 24; n++) {
            assertTrue(tube42.brickade2.storage2.Game.loadLevel(n));
            // with no set chosen, the set is the one holding the level played
            assertEquals(n / 8 * 8, tube42.brickade2.storage2.Game.getSelectedLevel().levelNumber);
            Game g = tube42.brickade2.storage2.Game.getGame().getGame();
            assertEquals(n, g.getLevelId());
            assertFalse("level " + n, g.getBoard().isCleared());
            g.ready();
            assertTrue("level " + n, solve(g, g.getBoardSize(), new HashSet<>()));
        }
    }

    /** depth-first search for a clearing within depth moves, through the game's own moves and undo */
    static boolean solve(Game g, int depth, HashSet<String> seen) {
        Board b = g.getBoard();
        StringBuilder key = new StringBuilder().append(depth);
        for (int c = 0; c < 25; c++) key.append((char) ('a' + b.getCell(c % 5, c / 5)));
        if (b.isCleared()) return true;
        if (depth == 0 || !seen.add(key.toString())) return false;
        for (int c = 0; c < 25; c++) {
            if (!g.placeMove(c % 5, c / 5)) continue;
            g.finishMove();
            boolean ok = solve(g, depth - 1, seen);
            g.undo();
            if (ok) return true;
        }
        return false;
    }
}
