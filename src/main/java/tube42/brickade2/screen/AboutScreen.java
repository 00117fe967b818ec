/*
 * Shows a fixed text form whose only command reports back to the listener, which then decides
 * which screen comes next.
 */
package tube42.brickade2.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

    /**
     * Form telling what the game is, with a single Back command.
     */
    public final class AboutScreen
            extends Form
            implements CommandListener, tube42.lib.ui.DisplayableScreen {

        private tube42.lib.util.EventListener listener;

        public AboutScreen(tube42.lib.util.EventListener h)  {
            super("About");
            listener = h;
            append("Brickade 2\n\nA puzzle of bricks on a 5x5 board.\n\nBy tube42");
            addCommand(new Command("Back", Command.BACK, 0));
            setCommandListener(this);
        }

        public final Displayable getDisplayable() {
            return this;
        }

        /**
         * Nothing needs starting or stopping on show or hide, because the form's text never
         * changes.
         */
        public final void setShown(boolean b) {
            // nothing
        }

        /**
         * Back is the only command added, so any command here posts event code 5 with this form as
         * the source and no data.
         */
        public final void commandAction(Command c, Displayable d) {
            tube42.lib.util.Events.post(listener, 5, this, null);
        }
    }
