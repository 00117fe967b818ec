/*
 * Tests the list, menu and dialog widgets directly, calling their key, pointer and paint methods
 * and recording the events they post. start launches the game in the headless host so that fonts,
 * key codes and a canvas exist, waiting up to ten seconds for a canvas to register. keys clears
 * the record before each batch, so each assertion sees only that batch's events. Events are
 * recorded as the command alone or as command:data.
 */
package tube42.lib.ui;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import tube42.brickade2.screen.HelpMenu;
import tube42.brickade2.screen.PlayerList;
import tube42.brickade2.storage2.Game;
import tube42.lib.ui.canvas.CanvasContent;
import tube42.lib.ui.dialog.Dialog;
import tube42.lib.util.EventListener;
import tube42.lib.util.Registry;

/** The rules of the list, menu and dialog widgets, on the game's own screens. */
public class WidgetsTest {
    /**
     * Painting at W by H sets up the layout that the pointer tests then hit.
     */
    static final int UP = -1, DOWN = -2, SOFT_LEFT = -6, SOFT_RIGHT = -7, W = 176, H = 208;

    final List<Object> posted = new ArrayList<>();
    final EventListener listener = (cmd, from, data) -> posted.add(data == null ? cmd : cmd + ":" + data);

    @BeforeClass
    public static void start() throws Exception {
        // fonts and key mapping come from the emulated device and the game's canvas
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "tube42.brickade2.Main"});
        long end = System.currentTimeMillis() + 10000;
        while (Registry.find(Canvas.class) == null && System.currentTimeMillis() < end) Thread.sleep(20);
    }

    static Graphics paint(CanvasContent c) {
        Graphics g = Image.createImage(W, H).getGraphics();
        c.paintScreen(g, W, H);
        return g;
    }

    /** presses keys (0 for fire, 'c' for clear) and returns what was posted */
    List<Object> keys(CanvasContent c, int... keys) {
        posted.clear();
        // Zero is flagged as fire and 'c' as clear, and the key code itself is passed on
        // unchanged.
        for (int k : keys) c.handleKeyEvent(k, 0, k == 0, k == 'c');
        return posted;
    }

    @Test
    public void listSelectionStaysInItsRowsAndWraps() {
        Game.addPlayer("A");
        Game.addPlayer("B");
        PlayerList list = new PlayerList(listener, 202, 205, 204, 208);
        list.onFocus(true);
        // Out-of-range indexes are pinned: -4 goes to row 0 and 9 to the last row, here row 2,
        // with two players plus the add row.
        list.setSelectedIndex(-4);
        assertEquals(0, list.getSelectedIndex());
        list.setSelectedIndex(9);
        assertEquals(2, list.getSelectedIndex());
        // DOWN from the last row wraps to row 0, and UP from row 0 wraps back to the last row.
        keys(list, DOWN);
        assertEquals(0, list.getSelectedIndex());
        keys(list, UP);
        assertEquals(2, list.getSelectedIndex());
        paint(list);
        // FIRE on the add row posts 205, and '#' there posts nothing.
        assertEquals(List.of(205), keys(list, 0, '#'));
        keys(list, UP);
        paint(list);
        // On a player row, SOFT_RIGHT posts 204 with the row index and '*' posts 208.
        assertEquals(List.of("204:1", 208), keys(list, SOFT_RIGHT, '*'));
        posted.clear();
        // Rows start below a title font line, 4 pixels and the header. A tap just above them is
        // not handled, while a tap inside row 1 selects it and posts 202.
        int top = Theme.fonts[0].getHeight() + 4 + list.getHeaderHeight();
        assertFalse(list.handlePointerEvent(10, top - 1, true, false));
        list.handlePointerEvent(10, top + list.getItemHeight() + 1, true, false);
        assertEquals(1, list.getSelectedIndex());
        assertEquals(List.of(202), posted);
    }

    @Test
    public void menuSelectionWrapsAndBackTakesItsItem() {
        HelpMenu menu = new HelpMenu(listener, 5, 210, 9);
        // UP from the first item wraps to the last, whose FIRE posts 305, and DOWN wraps back to
        // the first, which posts 5; clear also posts 5.
        assertEquals(List.of(305, 5), keys(menu, UP, 0, DOWN, 0));
        assertEquals(List.of(5), keys(menu, 'c'));
        paint(menu);
        posted.clear();
        // Items start 16 pixels plus a title font line down and are one font line plus 6 pixels
        // apart, so this tap lands in the third item, which posts 210.
        int top = 16 + Theme.fonts[2].getHeight(), line = Theme.fonts[1].getHeight() + 6;
        assertFalse(menu.handlePointerEvent(W / 2, top - 1, true, false));
        assertTrue(menu.handlePointerEvent(W / 2, top + 2 * line + 1, true, false));
        assertEquals(List.of(210), posted);
    }

    @Test
    public void dialogAnswersByKeysPointerAndCancel() {
        Dialog d = new Dialog(listener);
        d.setup("Really?", "Yes", "No", 10, 11, 12);
        paint(d);
        // '*' and SOFT_LEFT give the first answer, '#' and SOFT_RIGHT the second, and clear gives
        // the cancel code; other keys post nothing.
        assertEquals(List.of(10, 11, 10, 11, 12), keys(d, '*', '#', SOFT_LEFT, SOFT_RIGHT, 'c'));
        assertEquals(List.of(), keys(d, UP, 0, '5'));
        posted.clear();
        // A tap at the top left gives the first answer and one at the top right the second, while
        // a tap at mid height on the right posts nothing.
        d.handlePointerEvent(2, 2, true, false);
        d.handlePointerEvent(W - 2, 2, true, false);
        d.handlePointerEvent(W - 2, H / 2, true, false);
        assertEquals(List.of(10, 11), posted);
        // Without a cancel code, clear gives the second answer.
        d.setup("Really?", "Yes", "No", 10, 11);
        paint(d);
        assertEquals(List.of(11), keys(d, 'c'));
    }
}
