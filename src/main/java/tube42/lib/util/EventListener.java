package tube42.lib.util;

/** Receives the messages that screens and controllers post to each other */
public interface EventListener
{
    public void postMessage(int cmd, Object from, Object data);
}
