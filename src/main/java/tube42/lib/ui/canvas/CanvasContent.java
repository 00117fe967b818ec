package tube42.lib.ui.canvas;

import javax.microedition.lcdui.Graphics;

/** A screen that paints itself on the canvas and takes its keys and pointer */
public interface CanvasContent
{
    /** milliseconds between two ticks */
    public int getInterval();

    /** returns true when the screen must be repainted */
    public boolean advanceTick(int elapsed);

    public void paintScreen(Graphics g, int width, int height);

    public boolean handleKeyEvent(int key, int repeat, boolean action, boolean clear);

    public boolean handlePointerEvent(int x, int y, boolean action, boolean clear);
}
