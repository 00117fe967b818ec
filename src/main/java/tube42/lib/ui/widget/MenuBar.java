package tube42.lib.ui.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import tube42.lib.ui.Theme;

/* ==================================================================== */

/**
 * Command bar with a left and a right slot. Slot 0 answers '*' and the left soft
 * key, slot 1 '#' and the right soft key; a slot holds the command last painted in it.
 */
public final class MenuBar
{
    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;

    private static final Font font = Theme.fonts[0];

    private int width;
    private int y;
    private int height;
    private int[] commands;

    public MenuBar(int width, int y, int slots)
    {
        this.width = width;
        this.y = y;
        this.height = font.getHeight() + 4;
        this.commands = new int[slots];
        for(int i = 0; i < slots; i++) commands[i] = -1;
    }

    public final int getHeight()
    {
        return height;
    }

    /** draws the empty bar and forgets the commands painted before */
    public final void paint(Graphics g)
    {
        for(int i = 0; i < commands.length; i++) commands[i] = -1;
        g.setColor(Theme.bar);
        g.fillRect(0, y, width, height);
    }

    public final void paintItem(Graphics g, int slot, String label, int cmd)
    {
        if(slot < 0 || slot >= commands.length) return;
        commands[slot] = cmd;
        g.setColor(Theme.foreground);
        g.setFont(font);
        if(slot == 0) g.drawString(label, 3, y + 2, Graphics.TOP | Graphics.LEFT);
        else g.drawString(label, width - 3, y + 2, Graphics.TOP | Graphics.RIGHT);
    }

    /** returns the command of the slot the key selects, or -1 */
    public final int handleKey(int key, boolean action)
    {
        if(key == '*' || key == KEY_SOFT_LEFT) return getCommand(0);
        if(key == '#' || key == KEY_SOFT_RIGHT) return getCommand(1);
        return -1;
    }

    /** returns the command of the slot under the pointer, or -1 */
    public final int handlePointer(int x, int y, boolean action, boolean clear)
    {
        if(!action || y < this.y || y >= this.y + height) return -1;
        return getCommand(x < width / 2 ? 0 : 1);
    }

    private int getCommand(int slot)
    {
        return slot < commands.length ? commands[slot] : -1;
    }
}
