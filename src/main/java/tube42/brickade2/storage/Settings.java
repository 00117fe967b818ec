/*
 * Global mutable settings shared through static fields; graphicsMode indexes graphicsModes, so 0
 * means auto.
 */
package tube42.brickade2.storage;

public final class Settings {
    public static int defaultLevel = 1;
    public static final String[] graphicsModes = {"auto", "simple", "normal", "HD"};
    public static int graphicsMode = 0;
    public static boolean fullScreen = false;
}
