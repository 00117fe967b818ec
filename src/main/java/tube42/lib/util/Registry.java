package tube42.lib.util;

import java.util.Vector;

/* ==================================================================== */

/** Objects that others must be able to find without a reference to them */
public final class Registry
{
    private static Vector objects = new Vector();

    public static void register(Object obj)
    {
        objects.addElement(obj);
    }

    /** the newest registered object of the given type, or null */
    public static Object find(Class type)
    {
        for(int i = objects.size() - 1; i >= 0; i--) {
            Object obj = objects.elementAt(i);
            if(type.isInstance(obj)) return obj;
        }
        return null;
    }
}
