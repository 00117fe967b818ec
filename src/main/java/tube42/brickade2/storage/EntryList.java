/*
 * Holds up to 26 Cell references in insertion order, and also provides a static color blend. The
 * capacity is fixed whatever itemCount is, so a 27th add throws ArrayIndexOutOfBoundsException;
 * clear only resets the count.
 */
package tube42.brickade2.storage;

/* ==================================================================== */

/** A simple list of cells */
public class EntryList{

    private int count;
    private Cell[] entries;

    public EntryList(int itemCount)
    {
        this.entries = new Cell[1 + 5 * 5];
        this.count = 0;
    }

    public final void clear()
    {
        count = 0;
    }

    public final void add(Cell cell)
    {
        entries[count++] = cell;
    }

    public final Cell get(int index)
    {
        return entries[index];
    }

    public final int getSize()
    {
        return count;
    }

    public EntryList() {}

    // ===========================================================================
    /* blends two colors, p (0-255) is the weight of the first one */
    public static int blendColor(int a, int b, int p)
    {
        // Red and blue are interpolated together in one masked int, and alpha and green in
        // another, shifted down by 8 so the products do not overlap. p=0 returns b; p=128 gives
        // roughly the midpoint.
        p &= 255;
        int aRb = a & 0xff00ff;
        int bRb = b & 0xff00ff;
        int aAg = (a >>> 8) & 0xff00ff;
        int bAg = b & ~0xff00ff;
        int ag = (bAg + (aAg - (bAg >>> 8)) * p) & ~0xff00ff;
        return ag | ((bRb + (((aRb - bRb) * p) >> 8)) & 0xff00ff);
    }



} // end of class EntryList
