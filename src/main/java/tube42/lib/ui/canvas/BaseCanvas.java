package tube42.lib.ui.canvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import tube42.lib.ui.DisplayableScreen;
import tube42.lib.ui.Screen;

/* ==================================================================== */

/** Canvas that shows one Screen at a time and hands it keys and pointer */
public class BaseCanvas extends Canvas implements DisplayableScreen
{
    private static final int KEY_CLEAR = -8;

    private Screen screen;
    private boolean shown;

    public BaseCanvas()
    {
        screen = null;
        shown = false;
    }

    /** the transition is only a hint: none is drawn */
    public final void showScreen(Screen next, int transition)
    {
        if(screen != null && screen != next) screen.onFocus(false);
        screen = next;
        if(shown) next.onFocus(true);
        repaint();
    }

    public final Screen getScreen()
    {
        return screen;
    }

    public final Displayable getDisplayable()
    {
        return this;
    }

    public final void setShown(boolean b)
    {
        if(shown == b) return;
        shown = b;
        if(screen != null) screen.onFocus(b);
    }

    public void paint(Graphics g)
    {
        if(screen instanceof CanvasContent)
            ((CanvasContent) screen).paintScreen(g, getWidth(), getHeight());
    }

    // ===========================================================================
    /** a held key is not repeated: a command must not answer the next screen too */
    protected final void keyPressed(int key)
    {
        if(screen instanceof CanvasContent) {
            int ga = 0;
            try {
                ga = getGameAction(key);
            } catch(IllegalArgumentException ex) {
                // a key with no game action
            }
            if(((CanvasContent) screen).handleKeyEvent(key, 0, ga == FIRE, key == KEY_CLEAR))
                repaint();
        }
    }

    protected final void pointerPressed(int x, int y)
    {
        if(screen instanceof CanvasContent) {
            if(((CanvasContent) screen).handlePointerEvent(x, y, true, false))
                repaint();
        }
    }
}
