/*
 * Holds a 5x5 grid of cell values, where 0 counts as empty, together with a copy of the starting
 * layout and a cursor. readCells unpacks a 13-byte layout packed two cells per byte and, unless it
 * is restoring, records that layout as the start that restoreCells brings back. writeCells packs
 * the current grid in the same format, which UndoStack uses for its snapshots. save and load write
 * and read the cursor, reserved words and both grids as ints in one fixed order.
 */
package tube42.brickade2.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/* ==================================================================== */

public final class Board
{
    // ===========================================================================
    public static final  String[]  patterns = {
        "010101010",
        "010101010",
        "101000101",
        "222202222",
        "010000010",
        "404404404",
        "000505000",
        "123103123",


        "000000000",
        "000000000",
        "000000000",
        "000000000",
        "000000000",
        "000000000",
        "000000000",
        "000000000",
    };

    // ===========================================================================
    private int[] cells;
    /**
     * The starting layout, set by a non-restore readCells and copied back by restoreCells.
     */
    private int[] savedCells;
    private int cursorX, cursorY;

    // ===========================================================================
    public Board()
    {
        this.cells = new int[5 * 5];
        this.savedCells = new int[5 * 5];

        // The cursor starts in the centre cell.
        this.cursorX = 2;
        this.cursorY = 2;

    }

    // ===========================================================================
    public final void restoreCells()
    {
        for(int i = 0; i < cells.length; i++) {
            cells[i] = savedCells[i];
        }
    }

    // ===========================================================================
    public final void setCursor(int x, int y)
    {
        cursorX = x;
        cursorY = y;
    }

    // ===========================================================================
    public final void moveCursor(int dx, int dy)
    {
        // Wrapping handles an overshoot of any size by jumping to the far edge: x=4 with dx=1
        // gives 0, but x=4 with dx=3 also gives 0 rather than 2.
        cursorX += dx;
        cursorY += dy;

        // make it round
        if(cursorX < 0) cursorX = 4;
        else if(cursorX >= 5) cursorX = 0;

        if(cursorY < 0) cursorY = 4;
        else if(cursorY >= 5) cursorY = 0;

    }

    // ===========================================================================
    public final int getCursorX()
    {
        return cursorX;
    }

    // ===========================================================================
    public final int getCursorY()
    {
        return cursorY;
    }


    // ===========================================================================
    public final int getCell(int x, int y)
    {
        // Coordinates outside the grid read as 0, the same as an empty cell.
        if(x < 0 || x >= 5 || y < 0 || y >= 5) return 0;
        return cells[x + y * 5];

    }

    // ===========================================================================
    public final void setCell(int x, int y, int value)
    {
        // Writes outside the grid are ignored.
        if(x < 0 || x >= 5 || y < 0 || y >= 5) return;
        cells[x + y * 5] = value;
    }


    // ===========================================================================
    public final boolean isCleared()
    {
        for( int i=0; i<cells.length; ++i ) {
            if(cells[i] != 0) return false;
        }

        return true;
    }


    // ===========================================================================
    /* cells are packed two per byte, high nibble first */
    public final void readCells(byte[] data, int offs, boolean isRestore)
    {

        byte tmp = 0;
        // Even cells load a new byte and take its high nibble. Odd cells shift that byte left by 4
        // so its low nibble becomes the high one: byte 0x3A gives cell 3, then 0xA0 gives 10. Cell
        // 24 uses the high nibble of byte 12, so 13 bytes are read.
        for(int i = 0; i < cells.length; i++ ) {
            if( ( i & 1 ) == 0 ) {
                tmp = data[offs++];
            } else {
                tmp <<= 4;
            }
            // tmp is a signed byte, so the right shift can carry in sign bits, for example 0xA0
            // becomes 0xFA; the mask keeps only the 4-bit value.
            cells[i] = ( tmp >> 4 ) & 0x0f;
        }

        // A restore, such as an undo, changes only the current cells and keeps the starting
        // layout.
        if( !isRestore ) {
            for(int i = 0; i < cells.length; i++) {
                savedCells[i] = cells[i];
            }
        }

    }

    // ===========================================================================
    public final void writeCells(byte[] data, int offs, boolean isRestore)
    {
        // The 13 even cells 0, 2, ..., 24 go into the high nibbles of bytes 0 to 12, and each
        // assignment also clears that byte's low nibble.
        for( int i = 0; i < 13; ++i ) {
            data[offs + i] = (byte) ( cells[i << 1] << 4 );
        }
        // The 12 odd cells 1, 3, ..., 23 are OR-ed into the low nibbles of bytes 0 to 11, so cells
        // 3 and 10 give 0x3A. A value above 15 would spill into the high nibble.
        for( int i = 0; i < 12; ++i ) {
            data[offs + i] |= (byte) cells[( i << 1 ) + 1];
        }
    }


    // ===========================================================================
    public final void save(DataOutputStream out) throws IOException
    {
        // The layout is 2 cursor ints, 16 zero ints, 25 saved cells and 25 current cells: 68 ints,
        // or 272 bytes. load must read the same order.
        out.writeInt(cursorX);
        out.writeInt(cursorY);

        // reserved space
        for(int i = 0; i < 16; i++)   out.writeInt(0);

        for(int i = 0; i < savedCells.length; i++) out.writeInt(savedCells[i]);
        for(int i = 0; i < cells.length; i++)       out.writeInt(cells[i]);
    }

    // ===========================================================================
    public final void load(DataInputStream in) throws IOException
    {
        // Reads the ints in the same order save writes them, and drops the reserved ones.
        cursorX = in.readInt();
        cursorY = in.readInt();

        // skip reserved space
        for(int i = 0; i < 16; i++)  in.readInt();

        for(int i = 0; i < savedCells.length; i++) savedCells[i] = in.readInt();
        for(int i = 0; i < cells.length; i++)       cells[i] = in.readInt();

    }




} // end of Board
