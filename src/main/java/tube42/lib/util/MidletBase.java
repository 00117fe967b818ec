/*
 * Forwards the MIDlet life cycle to a Controller as messages: 0 on the first start, 1 on pause, 2
 * on a later start and 3 on destroy. The controller is built on the first startApp, after the
 * MIDlet is registered.
 */
package tube42.lib.util;

import javax.microedition.midlet.MIDlet;

/* ==================================================================== */

/** MIDlet that hands its life cycle to a controller as messages 0 to 3 */
public abstract class MidletBase extends MIDlet
{
    private Controller controller;

    protected abstract Controller buildController();

    protected void startApp()
    {
        if(controller == null) {
            // Registering first lets buildController and the code it runs find this MIDlet through
            // Registry.find.
            Registry.register(this);
            controller = buildController();
            controller.postMessage(0, this, null);
        } else {
            // A later startApp comes after a pause, so it is sent as a resume.
            controller.postMessage(2, this, null);
        }
    }

    protected void pauseApp()
    {
        controller.postMessage(1, this, null);
    }

    protected void destroyApp(boolean unconditional)
    {
        controller.postMessage(3, this, null);
    }
}
