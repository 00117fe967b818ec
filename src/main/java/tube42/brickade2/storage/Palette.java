/*
 * Sixteen colour values, held as plain ints in one shared static table.
 */
package tube42.brickade2.storage;

public final class Palette {
    public static final int[] colors = {
        2105376, 255, 65280, 16711680, 3267571, 13806116, 14721782, 4215295,
        6430274, 4473924, 5592405, 6710886, 7829367, 8947848, 10066329, 11184810
    };
}
