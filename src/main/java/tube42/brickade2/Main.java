package tube42.brickade2;

import tube42.lib.util.Controller;
import tube42.lib.util.MidletBase;

/* ==================================================================== */

/** This is the MIDlet for this game */
public class Main extends MidletBase
{

    /* creates the game controller */
    protected final Controller buildController()
    {
        // Each launch builds one GameController, which loads player data and then saves it.
        return new GameController(this);
    }

} // end of class Main
