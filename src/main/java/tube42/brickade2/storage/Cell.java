package tube42.brickade2.storage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/* ==================================================================== */

/** One cell change of a move in progress: the cell at toX, toY goes from oldType to newType */
public final class Cell
{
    public int fromX, fromY, toX, toY;
    public int oldType, newType;
    /** the clicked cell itself */
    public boolean hidden;

    public Cell(int type, int fromX, int fromY, int newType, int toX, int toY, int oldType, boolean hidden)
    {
        this.fromX = fromX;
        this.fromY = fromY;
        this.newType = newType;
        this.toX = toX;
        this.toY = toY;
        this.oldType = oldType;
        this.hidden = hidden;
    }

    // ===========================================================================
    /** a resource as UTF-8 text, or null when it cannot be read */
    public static String loadText(String name)
    {
        byte[] data = loadData(name);
        try {
            return data == null ? null : new String(data, "UTF-8");
        } catch(Exception ex) {
            return null;
        }
    }

    /** a resource as bytes, or null when it cannot be read */
    public static byte[] loadData(String name)
    {
        InputStream is = null;
        try {
            is = Cell.class.getResourceAsStream(name);
            if(is == null) return null;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            while((n = is.read(buffer)) > 0) os.write(buffer, 0, n);
            return os.toByteArray();
        } catch(Exception ex) {
            return null;
        } finally {
            try {
                if(is != null) is.close();
            } catch(Exception ex) {
                // nothing
            }
        }
    }
}
