/*
 * Form that shows the how-to-play text, loaded from a resource, in the body font with a single
 * Back command; any command posts event 5 to the listener.
 */
package tube42.brickade2.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import tube42.brickade2.storage.Cell;

    public final class HowToPlayForm
            extends Form
            implements CommandListener, tube42.lib.ui.DisplayableScreen {

        private tube42.lib.util.EventListener listener;

        public HowToPlayForm(tube42.lib.util.EventListener listener)  {
            super("How to play");
            this.listener = listener;

            String txt = Cell.loadText("/howto.txt");
            // Fallback when the resource text comes back null, so the form is never empty.
            if(txt == null) txt = "(internal error)";

            StringItem si = new StringItem("", txt);
            si.setFont(tube42.lib.ui.Theme.fonts[0]);
            append(si);

            addCommand(new Command("Back", Command.EXIT, 0));
            setCommandListener(this);
        }

        public final Displayable getDisplayable() {
            return this;
        }

        /**
         * Nothing to do on show or hide, since the text is fixed at construction.
         */
        public final void setShown(boolean b) {
            // nothing
        }

        public final void commandAction(Command c, Displayable d) {
            // Does not check which command fired; Back is the only one added.
            tube42.lib.util.Events.post(listener, 5, this, null);
        }


    }
