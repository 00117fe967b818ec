package tube42.lib.util;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import tube42.lib.ui.DisplayableScreen;

/* ==================================================================== */

/** Base of the controller that receives the MIDlet's messages and sets the screen shown */
public abstract class Controller implements EventListener
{
    protected MIDlet midlet;
    protected Ticker ticker;
    private DisplayableScreen current;

    public Controller(MIDlet midlet, boolean useTicker)
    {
        this.midlet = midlet;
        this.current = null;
        if(useTicker) ticker = new Ticker();
    }

    public final void setScreen(DisplayableScreen screen)
    {
        if(current != null && current != screen) current.setShown(false);
        current = screen;
        // the screen is brought up to date before the display can paint it
        screen.setShown(true);
        Display.getDisplay(midlet).setCurrent(screen.getDisplayable());
    }
}
