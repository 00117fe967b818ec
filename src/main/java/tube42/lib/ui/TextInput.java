/*
 * One text box reused for several prompts: setup sets the title, the starting text and the two
 * event codes before the box is shown, and the chosen command posts one of those codes.
 */
package tube42.lib.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import tube42.lib.util.EventListener;
import tube42.lib.util.Events;

/* ==================================================================== */

/** Text entry: OK posts the typed text with the ok code, Cancel the cancel code */
public final class TextInput extends TextBox implements CommandListener, DisplayableScreen
{
    private EventListener listener;
    private Command ok, cancel;
    private int okCode, cancelCode;

    public TextInput(EventListener listener)
    {
        // Entry is capped at 32 characters of any kind.
        super("", "", 32, TextField.ANY);
        this.listener = listener;
        ok = new Command("OK", Command.OK, 1);
        cancel = new Command("Cancel", Command.CANCEL, 2);
        addCommand(ok);
        addCommand(cancel);
        setCommandListener(this);
    }

    public final void setup(String title, String text, int okCode, int cancelCode)
    {
        setTitle(title);
        setString(text);
        this.okCode = okCode;
        // Both codes stay 0 until setup is first called.
        this.cancelCode = cancelCode;
    }

    public final Displayable getDisplayable()
    {
        return this;
    }

    public final void setShown(boolean b)
    {
        // nothing
    }

    public final void commandAction(Command c, Displayable d)
    {
        // Only OK sends the typed text; any other command, which here can only be Cancel, posts
        // cancelCode with null data.
        if(c == ok) Events.post(listener, okCode, this, getString());
        else Events.post(listener, cancelCode, this, null);
    }
}
