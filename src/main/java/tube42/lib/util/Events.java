package tube42.lib.util;

/* ==================================================================== */

/** Posts a message to a listener, if there is one */
public final class Events
{
    public static void post(EventListener listener, int cmd, Object from, Object data)
    {
        if(listener != null) listener.postMessage(cmd, from, data);
    }
}
