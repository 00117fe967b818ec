package tube42.lib.ui;

import javax.microedition.lcdui.Displayable;

/** Something a controller can show on the display */
public interface DisplayableScreen
{
    public Displayable getDisplayable();

    public void setShown(boolean shown);
}
