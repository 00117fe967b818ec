/*
 * Drives the in-game screen flow on one SyncCanvas: each numbered command either shows a
 * sub-screen on that canvas, acts on the selected player's game, or is passed to the parent
 * listener. Screens are built lazily on first use and then reused, and each is given the command
 * numbers it posts back here. One Dialog is shared by every confirmation and is set up afresh each
 * time with its question and the commands for its answers. Two values carry state between
 * commands: the player model, read from Game, and the list row chosen for removal.
 */
package tube42.brickade2;

import tube42.brickade2.screen.ConfigMenu;
import tube42.brickade2.screen.GameScreen;
import tube42.brickade2.screen.GlobalStatsScreen;
import tube42.brickade2.screen.HelpMenu;
import tube42.brickade2.screen.LevelSelectList;
import tube42.brickade2.screen.MainMenu;
import tube42.brickade2.screen.PlayerList;
import tube42.brickade2.screen.SplashScreen;
import tube42.brickade2.screen.StatsScreen;
import tube42.brickade2.screen.SyncCanvas;
import tube42.brickade2.screen.ThemeScreen;
import tube42.brickade2.storage.Player;
import tube42.brickade2.storage2.Game;
import tube42.lib.ui.DisplayableScreen;
import tube42.brickade2.storage.Settings;
import tube42.lib.ui.dialog.Dialog;
import tube42.lib.util.EventListener;
import tube42.lib.util.Events;

/* controller for switching between different screen and initiating them */
public class ScreenController implements EventListener {
    // ===========================================================================
    private EventListener parent;
    /**
     * The single canvas that every sub-screen and the dialog are shown on; the parent puts this
     * canvas on screen through getDisplay.
     */
    private SyncCanvas display;
    private PlayerList playerList;
    /**
     * Shared by every confirmation, so only one question can be pending at a time.
     */
    private Dialog dialog;
    private MainMenu startScreen;
    private HelpMenu linksScreen;
    private ConfigMenu configMenu;
    private GameScreen gameScreen;
    private LevelSelectList levelSelectScreen;
    private ThemeScreen themeScreen;
    private StatsScreen statsScreen;
    private GlobalStatsScreen infoScreen;

    /**
     * The row index stored by 204, so that 203 can remove it after the user confirms.
     */
    private int selectedEntry;
    /**
     * The selected player, handed to the game, stats, theme and level screens when they are built,
     * and read again from Game on 202.
     */
    private Player model;


    public ScreenController(EventListener parent)
    {
        this.playerList = null;
        this.dialog = null;
        this.startScreen = null;
        this.linksScreen = null;
        this.configMenu = null;
        this.gameScreen = null;
        this.levelSelectScreen = null;
        this.themeScreen = null;
        this.statsScreen = null;
        this.infoScreen = null;

        this.parent = parent;
        this.display = new SyncCanvas();

        this.model = Game.getSelectedPlayer();
    }

    // ===========================================================================
    public final DisplayableScreen getDisplay() {
        return display;
    }


    private int findNextLevel()
    {
        // Returns the first level id of the selected level set whose score is 0, or -1 when every
        // level in the set is solved.
        return model.getProgress().findFirstUnsolved(Game.getSelectedLevelSet());
    }

    // ===========================================================================
    public final void postMessage(int cmd, Object data, Object result)
    {
        // Exceptions are printed and leave the canvas on its current screen.
        try {
            switch(cmd) {
            case 0:
                // The splash is given 200, which leads through 201 to the player list.
                display.showScreen(new SplashScreen(this, 200), 0);
                break;

            case 1:
                // leave a running game for the main menu
                if(display != null  && startScreen != null &&
                   gameScreen != null && gameScreen == display.getScreen()) {
                    // The switch happens only when the game screen is the one showing and the menu
                    // already exists; otherwise nothing changes.
                    display.showScreen(startScreen, -1);
                }
                break;

            case 2:
                // Resuming needs no screen change here.
                break;

            case 3:
                // GameController handles 3 itself, so this confirmation appears only when a screen
                // posts 3 here. 208 asks the parent to exit, and 212 returns to the main menu.
                if(dialog == null) dialog = new Dialog(this);
                dialog.setup("Really exit?", "Exit", "Cancel", 208, 212, 212);
                display.showScreen(dialog, 1);
                break;

            case 5: // fall through
            case 212:
                // 5 is the common back command of most screens and dialogs, and it leads to the
                // main menu.
                if(startScreen == null) startScreen = new MainMenu(this);
                display.showScreen(startScreen, 3);
                break;

            case 10:
                // The config menu posts 214 to apply its changes and 5 to go back.
                if(configMenu == null) configMenu = new ConfigMenu(this, 214, 5);
                display.showScreen(configMenu, 2);
                break;


            case 11:
                // 11 only redraws the canvas.
                display.repaint();
                break;

            case 200:
                // 200 arrives from the splash and goes on to the player list.
                postMessage(201, this, null);
                break;

            case 201:
                // The list is built with the commands 202 (player chosen), 205 (name input,
                // handled by GameController), 204 (removal request) and 208 (exit).
                if(playerList == null) playerList =
                                           new PlayerList(this, 202, 205, 204, 208);
                display.showScreen(playerList, 0);
                break;

            case 202:
                // update opened model
                model = Game.getSelectedPlayer();
                // Once the model has been read again, 5 shows the main menu.
                postMessage(5, this, null);
                break;

            case 203:
                // Removes the row remembered by 204 and shows the refreshed list.
                Game.getPlayerList().remove(selectedEntry);
                postMessage(201, this, null);

                break;

            case 204:
                if(dialog == null) dialog = new Dialog(this);
                dialog.setup("Do you really want to remove this entry?", "Yes", "No", 203, 201);
                // The result must be an Integer row index, stored before the dialog opens so that
                // 203 can use it.
                selectedEntry = ((Integer)result).intValue();
                display.showScreen(dialog, 1);
                break;

            case 208:
                // The parent handles 3 by saving and destroying the MIDlet.
                parent.postMessage(3, this, null);
                break;

            case 211:
                // The help menu goes back with 5; its 210 and 9 fall to the default case and reach
                // GameController, which shows the how-to-play and about screens.
                if(linksScreen == null) linksScreen = new HelpMenu(this, 5, 210, 9);
                display.showScreen(linksScreen, 2);
                break;

            case 213:
                if(statsScreen == null) statsScreen = new StatsScreen(this, model, 5);
                display.showScreen(statsScreen, 2);
                break;

            case 214:
                // The theme and the full-screen setting are applied again and the canvas is
                // repainted.
                Game.applyTheme();
                display.setFullScreenMode(Settings.fullScreen);
                display.repaint();
                break;

            case 220:
                // Built once with the model; its commands are 5 (back), 230 (restart prompt), 232
                // (move) and 233 (game over).
                if(gameScreen == null) gameScreen =
                                           new GameScreen(this, model, 5,
                                                          230, 232, 233);
                display.showScreen(gameScreen, 0);
                break;


            case 221:
            {
                // The result is the Integer level id from the level list. If loading fails, a
                // message is logged and the level list stays on screen.
                int level = ((Integer)result).intValue();
                if(!Game.loadLevel(level)) {
                    System.out.println("Unable to load level");
                    break;
                }
                postMessage(220, this, null);
                break;
            }

            case 222:
            {
                // The next level is found again here, because the dialog that leads to 222 carries
                // only a command and not the level id.
                int next = findNextLevel();
                if(!Game.loadLevel(next)) {
                    System.out.println("Unable to load level");
                    break;
                }

                postMessage(220, this, null);
                break;
            }

            case 223:
            {
                // The theme screen goes on to the level list with 224 and back with 5.
                if(themeScreen == null) themeScreen = new ThemeScreen(this, model, 224, 5);
                display.showScreen(themeScreen, 0);
                break;
            }


            case 224:
            {
                // The level list loads the chosen level through 221 and returns to the themes
                // through 223.
                if(levelSelectScreen == null) levelSelectScreen =
                                                  new LevelSelectList(this, model, 221, 223);
                display.showScreen(levelSelectScreen, 0);
                break;
            }


            case 230:
            {
                if(dialog == null) dialog = new Dialog(this);
                // Confirming leads to 231, which resets the game; cancelling returns to the game
                // through 220.
                dialog.setup("Restart this game?\nAre you sure?",
                         "Confirm", "Cancel", 231,
                         220, 220);
                display.showScreen(dialog, 0);
                break;
            }


            case 231:
            {
                // The game is reset with false and then shown again through 220.
                model.getGame().reset(false);
                postMessage(220, this, null);
                break;
            }

            case 232:
            {
                // The result is an int array holding x at index 0 and y at index 1.
                int[] coord = (int[])result;
                model.getGame().placeMove(coord[0], coord[1]);
                break;
            }

            case 233:
            {
                // Data is saved before any dialog, so the finished game is stored whichever answer
                // follows.
                Game.savePlayerData();

                int next = -1;

                if(dialog == null) dialog = new Dialog(this);
                // State 4 offers a retry through 231; declining goes to the menu with 5.
                if(model.getGame().getState() == 4) { // lost
                    dialog.setup("Would you like to try again?",
                             "Yes", "No",  231,
                             5, 5);

                } else if((next = findNextLevel()) != -1) { // won
                    // After a win with an unsolved level left in the set, 222 loads that level and
                    // 224 returns to the level list.
                    dialog.setup("Would you like to play the next level?",
                             "Yes", "No", 222,
                             224, 224);

                } else { // won and no next level: back to level selection
                    // When every level is solved, no dialog appears and the level list opens
                    // directly.
                    postMessage(224, this, null);
                    break;
                }

                display.showScreen(dialog, 0);
                break;
            }


            case 234:
            {
                // The game is stopped before the menu is shown.
                model.getGame().stop();
                postMessage(5, this, null);
                break;
            }

            case 235:
            {
                model.getGame().undo();
                break;
            }


            case 240:
            {

                // Only the first request asks for consent: 241 goes on to the global screen and
                // 213 shows the player's own stats instead. Once the screen exists, the code falls
                // through to 241.
                if(infoScreen == null) {
                    // ask first, the global statistics need Internet access
                    if(dialog == null) dialog = new Dialog(this);
                    String notice = "The global statistics is a global scoreboard for all Brickade2 players around the world.\n" +
                                 "Please note that Internet access is required to retrieve global statistics (around 5 KB).\n\n" +
                                 "Would you like to continue?";
                    dialog.setup(notice, "Yes", "No", 241, 213, 213);
                    display.showScreen(dialog, 0);
                    break;
                }


                // if the stats screen exists just fall trough
            }
            case 241:
            {
                // Reached from the consent dialog or by falling through from 240; the screen is
                // built only once.
                if(infoScreen == null) infoScreen = new GlobalStatsScreen(this, model, 5);
                display.showScreen(infoScreen, 0);
                break;
            }


            case 301:
                if(dialog == null) dialog = new Dialog(this);
                // Each link dialog (301, 303, 305, 307) confirms with its even partner command
                // (302, 304, 306, 308); declining returns to the main menu or to the links menu.
                dialog.setup("This will open a browser to authors mobile homepage where you can see my other apps.\nWould you like to continue?",
                         "Yes", "No", 302, 5, 5);
                display.showScreen(dialog, 3);
                break;

            case 302:
            {
                // The menu is restored before the command goes to the parent, so the dialog is not
                // left showing while the parent opens the URL.
                display.showScreen(startScreen, 2);
                Events.post(parent, cmd, this, result);
                break;
            }

            case 303:
                if(dialog == null) dialog = new Dialog(this);
                dialog.setup("This will open a browser to authors blog where you can report bugs, suggest improvements or just leave a message.\n\nWould you like to continue?",
                         "Yes", "No", 304, 211, 211);
                display.showScreen(dialog, 3);
                break;


            case 304:
            case 306:
            case 308:
            {
                // The same as 302, but returning to the links menu.
                display.showScreen(linksScreen, 2);
                Events.post(parent, cmd, this, result);
                break;
            }


            case 305:
                if(dialog == null) dialog = new Dialog(this);
                dialog.setup("This will open a browser to our page at getjar (a free J2ME app store), where you can download the latest version of this game and more.\n\nWould you like to continue?",
                         "Yes", "No", 306, 211, 211);
                display.showScreen(dialog, 3);
                break;

            case 307:
                if(dialog == null) dialog = new Dialog(this);
                dialog.setup("This will open a browser to authors new twitter page, which is used to announce upcoming apps and updates.\n(note: this may not work on all phones)\n\nWould you like to continue?",
                         "Yes", "No", 308, 211, 211);
                display.showScreen(dialog, 3);
                break;

            default:
                // Commands this class does not know, such as 205, 210 and 9, are passed to the
                // parent.
                parent.postMessage(cmd, data, result);
                break;

            }
        } catch(Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Leaves parent, display and model null, so getDisplay returns null and any message that needs
     * them ends in a printed exception.
     */
    public ScreenController() {}
    // ===========================================================================
} // end of class
