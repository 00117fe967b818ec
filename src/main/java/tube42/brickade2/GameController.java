/*
 * Receives numbered commands from the screens and from the ScreenController, and decides which
 * screen the MIDlet shows. The constructor builds the ScreenController, initialises game storage,
 * loads player data and writes settings and player data back before any screen is shown. Start,
 * pause and resume are passed down to the ScreenController. Commands the ScreenController does not
 * handle come back up here, and most of them end by putting its canvas on screen again. Exit saves
 * and destroys the MIDlet, and each link command opens a URL through the platform.
 */
package tube42.brickade2;

import javax.microedition.midlet.MIDlet;

import tube42.brickade2.screen.AboutScreen;
import tube42.brickade2.screen.HowToPlayForm;
import tube42.brickade2.storage2.Game;
import tube42.lib.ui.DisplayableScreen;
import tube42.lib.ui.TextInput;
import tube42.lib.util.Controller;

/* ==================================================================== */

/** Top-level controller: routes messages and decides which screen
 * is the current one. Screen changes inside the game are handed
 * to the ScreenController. */
public final class GameController extends Controller {

    // ===========================================================================
    private TextInput nameInput;
    /**
     * Help and about screens are created on their first request and reused afterwards.
     */
    private DisplayableScreen aboutScreen = null;
    private DisplayableScreen helpScreen = null;
    private ScreenController sc = null;

    // ===========================================================================
    public GameController(MIDlet midlet)
    {
        super(midlet, true);

        sc = new ScreenController(this);

        Game.init();

        Game.loadPlayerData();

        // Settings and player data are written back straight after loading, before any screen
        // exists.
        Game.saveSettings();
        Game.savePlayerData();

    }

    // ===========================================================================
    public final void postMessage(int command, Object from, Object result) {
        // Any exception, such as a wrong result type in a cast, is caught and printed, so a bad
        // message leaves the current screen unchanged.
        try {
            DisplayableScreen next = null;
            switch(command) {

            // On start the ScreenController puts the splash on its canvas, and the code falls
            // through to 5 so that the canvas becomes the current screen.
            case 0:
                sc.postMessage(command, from, result);
                // fall through
            case 5:
            {
                next = sc.getDisplay();
                break;
            }

            // On pause the ScreenController may first move a running game to the menu, and then
            // the ticker stops; the ticker is null-checked before each use.
            case 1:
                sc.postMessage(command, from, result);
                if(ticker != null) ticker.setRunning(false);
                break;

            case 2:
                // On resume the ticker restarts before the ScreenController is told.
                if(ticker != null) ticker.setRunning(true);
                sc.postMessage(command, from, result);
                break;

            case 3:
                // The ticker is stopped and all data saved before notifyDestroyed, because nothing
                // runs once the MIDlet is destroyed.
                if(ticker != null) ticker.setRunning(false);
                Game.saveSettings();
                Game.savePlayerData();
                midlet.notifyDestroyed();
                break;

            case 9:
                if (aboutScreen == null) aboutScreen = new AboutScreen(this);
                next = aboutScreen;
                break;

            case 206:
            {
                // 206 is the accept command of the name input set up under 205, and its result is
                // the entered String. A name containing the reserved word in any letter case
                // returns early, so the input stays on screen; otherwise the player is added and
                // the code falls through to 201.
                String name = (String)result;
                // reserved names are not accepted
                if(name.toUpperCase().indexOf("ACMEGAMES") != -1) return;
                Game.addPlayer(name);
            }
                // fall through
            case 201:
                // 201 is also the input's cancel command; the canvas returned still shows the
                // screen it held before the input.
                next = sc.getDisplay();
                break;

            case 205:
            {
                if (nameInput == null) nameInput = new TextInput(this);
                // The prompt is prefilled with a random name, with 206 on accept and 201 on
                // cancel.
                nameInput.setup("Please enter your name", Game.randomName(), 206, 201);
                next = nameInput;
                break;
            }

            case 210:
                if (helpScreen == null) helpScreen = new HowToPlayForm(this);
                next = helpScreen;
                break;


            case 302:
                // Each link command opens one fixed URL through openUrl.
                openUrl("http://m.acmegames.example");
                break;

            case 304:
                openUrl("http://blog.acmegames.example/?p=881");
                break;

            case 306:
                openUrl("http://www.getjar.com/brickade2");
                break;

            case 308:
                openUrl("http://twitter.com/acmegames");
                break;


            default:
                // Unknown commands are only logged.
                System.out.println("Unknown message: " + command);
                break;

            }

            // The screen changes only when a case picked one.
            if (next != null) setScreen(next);

        } catch(Exception ex) {
            System.out.println("[GameController.postMessage] ERROR: " + ex);
        }
    }

    // ===========================================================================
    private void openUrl(String url)
    {
        try {
            // Under MIDP, platformRequest returns true when the MIDlet must exit before the
            // request can be served, so command 3 then saves and exits. On false the game keeps
            // running.
            if( ! platformRequest(url)) {
                // user cancel this. abort
            } else {
                // exit once the platform has taken the request
                postMessage(3, this, null);

            }
        } catch(Exception ex) {
            // A failed request, for example an unsupported URL, is printed and the game continues.
            ex.printStackTrace();
        }


    }

    // ===========================================================================
    private boolean platformRequest(String url) throws Exception
    {
        return midlet.platformRequest(url);
    }

} // end of class GameController
