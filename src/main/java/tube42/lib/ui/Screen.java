package tube42.lib.ui;

import javax.microedition.lcdui.Canvas;

import tube42.lib.util.Registry;

/* ==================================================================== */

/** A content shown inside the canvas */
public abstract class Screen
{
    /** called with true when the screen is shown, false when it gives way */
    public void onFocus(boolean val)
    {
    }

    /** the game action of a key, as the shown canvas maps it */
    protected static int getGameAction(int key)
    {
        Canvas canvas = (Canvas) Registry.find(Canvas.class);
        try {
            return canvas == null ? 0 : canvas.getGameAction(key);
        } catch(IllegalArgumentException ex) {
            return 0;
        }
    }
}
