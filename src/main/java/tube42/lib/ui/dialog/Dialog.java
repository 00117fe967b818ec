/*
 * Canvas screen asking a question, with yes and no answers on the menu bar; the text is
 * word-wrapped to the canvas width and centred below the bar. The bar and the wrapped lines are
 * built during paint, and only when the width changes, so input before the first paint is ignored,
 * except the clear key. An instance can be reused, because each setup call stores new text and
 * codes and forces a rebuild.
 */
package tube42.lib.ui.dialog;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import tube42.lib.ui.Screen;
import tube42.lib.ui.Theme;
import tube42.lib.ui.canvas.CanvasContent;
import tube42.lib.ui.widget.MenuBar;
import tube42.lib.util.EventListener;
import tube42.lib.util.Events;

/* ==================================================================== */

/** A question with two answers; clear or back posts the cancel code */
public final class Dialog extends Screen implements CanvasContent
{
    private static final Font font = Theme.fonts[0];

    private EventListener listener;
    private String text, yes, no;
    private int yesCode, noCode, cancelCode;

    private MenuBar menu;
    private String[] lines;
    private int width;

    public Dialog(EventListener listener)
    {
        this.listener = listener;
    }

    public final void setup(String text, String yes, String no, int yesCode, int noCode)
    {
        // With no separate cancel code given, cancelling counts as no.
        setup(text, yes, no, yesCode, noCode, noCode);
    }

    public final void setup(String text, String yes, String no, int yesCode, int noCode, int cancelCode)
    {
        this.text = text;
        this.yes = yes;
        this.no = no;
        this.yesCode = yesCode;
        this.noCode = noCode;
        this.cancelCode = cancelCode;
        // -1 matches no width, so the next paint wraps the new text.
        this.width = -1;
    }

    // ===========================================================================
    public final int getInterval()
    {
        return 1000;
    }

    public final boolean advanceTick(int elapsed)
    {
        // Nothing moves, so ticks never ask for a repaint.
        return false;
    }

    public final void paintScreen(Graphics g, int w, int h)
    {
        if(width != w) {
            width = w;
            menu = new MenuBar(w, 0, 2);
            lines = wrap(text, w - 8);
        }

        g.setColor(Theme.background);
        g.fillRect(0, 0, w, h);
        menu.paint(g);
        menu.paintItem(g, 0, "* " + yes, 0);
        menu.paintItem(g, 1, "# " + no, 1);

        int dy = font.getHeight();
        // Centres the block of lines below the bar but keeps at least a 4 px gap; with h at 208, a
        // 20 px bar and three 14 px lines, the top line is at 20 + 73 = 93.
        int y = menu.getHeight() + Math.max(4, (h - menu.getHeight() - lines.length * dy) / 2);
        g.setFont(font);
        g.setColor(Theme.foreground);
        for(int i = 0; i < lines.length; i++, y += dy)
            g.drawString(lines[i], w / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    /** breaks the text at newlines and between words so each line fits the width */
    private static String[] wrap(String text, int w)
    {
        Vector out = new Vector();
        int start = 0;
        // Using <= means a text ending in a newline gives a final empty line, and an empty text
        // gives one empty line.
        while(start <= text.length()) {
            int nl = text.indexOf('\n', start);
            if(nl == -1) nl = text.length();
            String line = "";
            int pos = start;
            while(pos < nl) {
                int sp = text.indexOf(' ', pos);
                // A space found past the newline belongs to the next line, so the word ends at the
                // newline.
                if(sp == -1 || sp > nl) sp = nl;
                String word = text.substring(pos, sp);
                String next = line.length() == 0 ? word : line + " " + word;
                // A word always goes onto an empty line, so a word wider than w gets a line of its
                // own and overflows it.
                if(line.length() > 0 && font.stringWidth(next) > w) {
                    out.addElement(line);
                    line = word;
                } else {
                    line = next;
                }
                pos = sp + 1;
            }
            out.addElement(line);
            start = nl + 1;
        }
        String[] ret = new String[out.size()];
        out.copyInto(ret);
        return ret;
    }

    // ===========================================================================
    public final boolean handleKeyEvent(int key, int repeat, boolean action, boolean clear)
    {
        // The clear key cancels; other keys go through the menu bar, and returning true always
        // asks for a repaint.
        if(clear) reply(2);
        else if(menu != null) reply(menu.handleKey(key, action));
        return true;
    }

    public final boolean handlePointerEvent(int x, int y, boolean action, boolean clear)
    {
        if(menu != null) reply(menu.handlePointer(x, y, action, clear));
        return true;
    }

    /** 0 yes, 1 no, 2 cancel */
    private void reply(int cmd)
    {
        // Any other value, such as -1 for a key the bar does not use, posts nothing.
        if(cmd == 0) Events.post(listener, yesCode, this, null);
        else if(cmd == 1) Events.post(listener, noCode, this, null);
        else if(cmd == 2) Events.post(listener, cancelCode, this, null);
    }
}
