/*
 * Draws a screen with a command bar at the top, a header below it and a scrolling list of rows
 * under that; subclasses supply the bar, the header and the rows through the abstract methods.
 * paintScreen must run before input arrives, because it builds the MenuBar and sets listTop, which
 * the key and pointer handlers read. Keys and taps go to the bar first, so a bar command wins over
 * moving or choosing a row. The selection index is shared by painting and input, and painting
 * scrolls offset so that the selected row stays visible.
 */
package tube42.lib.ui.widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import tube42.lib.ui.Screen;
import tube42.lib.ui.Theme;
import tube42.lib.ui.canvas.CanvasContent;

/* ==================================================================== */

/**
 * A scrolling list of rows below a command bar and a header. Fire or a tap on a
 * row calls onSelect, the bar's slots call onCommand.
 */
public abstract class ListScreen extends Screen implements CanvasContent
{
    protected int textColor;
    protected int width;
    protected Font itemFont, titleFont, smallFont;
    protected int itemFontHeight, titleFontHeight, smallFontHeight;

    private MenuBar menu;
    private int height;
    private int listTop;
    private int selected;
    private int offset;

    public ListScreen()
    {
        textColor = Theme.foreground;
        smallFont = Theme.fonts[0];
        itemFont  = Theme.fonts[1];
        titleFont = Theme.fonts[2];
        smallFontHeight = smallFont.getHeight();
        itemFontHeight  = itemFont.getHeight();
        titleFontHeight = titleFont.getHeight();
        // -1 never equals a real screen width, so the first paint builds the bar even apart from
        // the null check.
        width = -1;
    }

    public abstract MenuBar createItem(int width);

    public abstract void onCommand(int cmd);

    public abstract void paintItems(Graphics g, MenuBar menu);

    public abstract int getCount();

    public abstract int getItemHeight();

    public abstract int getHeaderHeight();

    public abstract void paintTitle(Graphics g, int y);

    public abstract void paintItem(Graphics g, int x, int y, int w, int h, int index);

    public abstract void onSelect(int index);

    /** the clear or back key; returns true when handled */
    protected boolean onBackPressed()
    {
        return false;
    }

    // ===========================================================================
    public final int getSelectedIndex()
    {
        return selected;
    }

    /** selects the row, kept within the rows there are */
    public final void setSelectedIndex(int index)
    {
        // Clamps to the range 0 to count-1, so an index of 7 with 5 rows gives 4; with no rows min
        // gives -1 and max lifts it to 0.
        selected = Math.max(0, Math.min(index, getCount() - 1));
    }

    public void onFocus(boolean val)
    {
        // The row count may have changed while the screen was hidden, so regaining focus pulls the
        // selection back within range.
        if(val) setSelectedIndex(selected);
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
        // The bar is rebuilt only when the width changes, for example on rotation, so the commands
        // it holds stay matched to the current layout.
        if(menu == null || width != w) menu = createItem(w);
        width = w;
        height = h;

        g.setColor(Theme.background);
        g.fillRect(0, 0, w, h);
        paintItems(g, menu);
        paintTitle(g, menu.getHeight());
        // Stored for handlePointerEvent, which maps a tap to a row from the same top edge.
        listTop = menu.getHeight() + getHeaderHeight();

        // keep the selected row in view
        int ih = getItemHeight();
        // With h 200, listTop 40 and rows 20 high there are 8 rows; a selection of 10 with offset
        // 0 moves offset to 3, showing rows 3 to 10. The max keeps at least one row when the area
        // is shorter than one row.
        int rows = Math.max(1, (h - listTop) / ih);
        if(selected < offset) offset = selected;
        if(selected >= offset + rows) offset = selected - rows + 1;

        // Clipping keeps a partly visible last row from drawing past the bottom and keeps rows off
        // the header; the clip is reset afterwards for whoever paints next.
        g.setClip(0, listTop, w, h - listTop);
        int count = getCount();
        int y = listTop;
        for(int i = offset; i < count && y < h; i++) {
            if(i == selected) {
                g.setColor(Theme.selection);
                g.fillRect(0, y, w, ih);
            }
            paintItem(g, 0, y, w, ih, i);
            y += ih;
        }
        g.setClip(0, 0, w, h);
    }

    // ===========================================================================
    public boolean handleKeyEvent(int key, int repeat, boolean action, boolean clear)
    {
        int cmd = menu == null ? -1 : menu.handleKey(key, action);
        int count = getCount();
        if(cmd != -1) onCommand(cmd);
        else if(clear) return onBackPressed();
        else if(action) {
            if(count > 0) onSelect(selected);
        } else {
            int ga = getGameAction(key);
            if(count == 0) return false;
            // Moving wraps around: from row 0 of 5, (0 + 4) % 5 gives 4. An empty list returns
            // false before this, so the modulo never divides by zero.
            if(ga == Canvas.UP) selected = (selected + count - 1) % count;
            else if(ga == Canvas.DOWN) selected = (selected + 1) % count;
            else return false;
        }
        return true;
    }

    public boolean handlePointerEvent(int x, int y, boolean action, boolean clear)
    {
        int cmd = menu == null ? -1 : menu.handlePointer(x, y, action, clear);
        if(cmd != -1) {
            onCommand(cmd);
            return true;
        }
        if(!action || y < listTop) return false;
        // With listTop 40, rows 20 high and offset 3, a tap at y 85 gives row 3 + 45 / 20 = 5;
        // taps below the last row are ignored.
        int i = offset + (y - listTop) / getItemHeight();
        if(i >= getCount()) return false;
        selected = i;
        onSelect(i);
        return true;
    }
}
