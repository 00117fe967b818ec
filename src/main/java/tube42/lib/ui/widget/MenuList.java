/*
 * Draws a centred, vertically scrolling text menu and turns fire, clear, up, down and taps into
 * calls on the subclass. Subclasses supply the labels and the count and act on items in
 * handleAction, which always receives 2 as its second argument. paintScreen stores the size and
 * then calls paintContent, which subclasses may override. Painting moves offset so the selected
 * item stays visible, and the pointer handler relies on that same offset and on the margins to
 * find the tapped item.
 */
package tube42.lib.ui.widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import tube42.lib.ui.Screen;
import tube42.lib.ui.Theme;
import tube42.lib.ui.canvas.CanvasContent;

/* ==================================================================== */

/** A vertical menu of text items; fire or a tap calls handleAction(item, 2) */
public abstract class MenuList extends Screen implements CanvasContent
{
    private static final Font font = Theme.fonts[1];

    protected int lineHeight;
    protected int foreground;
    protected int width;

    private int height;
    private int marginTop;
    private int marginBottom;
    private int selected;
    private int offset;

    public MenuList()
    {
        // Six extra pixels give each line room around the label, which is drawn 3 pixels below the
        // line's top.
        lineHeight = font.getHeight() + 6;
        foreground = Theme.foreground;
        selected = 0;
        offset = 0;
    }

    protected abstract String getItemLabel(int i);

    protected abstract int getItemCount();

    protected abstract boolean handleAction(int i, int action);

    /** the clear or back key; returns true when handled */
    protected boolean onBackPressed()
    {
        return false;
    }

    /**
     * Space kept free above and below the list; the number of visible lines comes from the height
     * between the margins.
     */
    protected final void setMargins(int top, int bottom)
    {
        marginTop = top;
        marginBottom = bottom;
    }

    // ===========================================================================
    public int getInterval()
    {
        return 1000;
    }

    public boolean advanceTick(int elapsed)
    {
        return false;
    }

    public final void paintScreen(Graphics g, int w, int h)
    {
        width = w;
        height = h;
        paintContent(g);
    }

    protected void paintContent(Graphics g)
    {
        g.setColor(Theme.background);
        g.fillRect(0, 0, width, height);

        // keep the selected item in view
        int rows = Math.max(1, (height - marginTop - marginBottom) / lineHeight);
        if(selected < offset) offset = selected;
        if(selected >= offset + rows) offset = selected - rows + 1;

        g.setFont(font);
        int count = getItemCount();
        int y = marginTop;
        // Unlike the loop in ListScreen this stops after the lines that fit, so nothing is drawn
        // into the bottom margin.
        for(int i = offset; i < count && i < offset + rows; i++) {
            if(i == selected) {
                g.setColor(Theme.selection);
                // The selection bar is inset 4 pixels on each side, 8 in all.
                g.fillRect(4, y, width - 8, lineHeight);
            }
            g.setColor(foreground);
            g.drawString(getItemLabel(i), width / 2, y + 3, Graphics.TOP | Graphics.HCENTER);
            y += lineHeight;
        }
    }

    // ===========================================================================
    public boolean handleKeyEvent(int key, int repeat, boolean action, boolean clear)
    {
        int count = getItemCount();
        // Clear is tested before action, so a key that reports both is taken as back.
        if(clear) return onBackPressed();
        if(action) return handleAction(selected, 2);

        int ga = getGameAction(key);
        // Up from item 0 of 4 gives (0 + 3) % 4 = 3, so selection wraps at both ends.
        if(ga == Canvas.UP) selected = (selected + count - 1) % count;
        else if(ga == Canvas.DOWN) selected = (selected + 1) % count;
        else return false;
        return true;
    }

    public boolean handlePointerEvent(int x, int y, boolean action, boolean clear)
    {
        if(!action || y < marginTop) return false;
        int i = offset + (y - marginTop) / lineHeight;
        if(i >= getItemCount()) return false;
        selected = i;
        return handleAction(i, 2);
    }
}
