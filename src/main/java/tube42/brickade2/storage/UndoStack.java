/*
 * Keeps a stack of board snapshots, each the 13 bytes that Board.writeCells packs, stored back to
 * back in one growing byte array. pop unpacks the top snapshot as a restore, so the board's
 * starting layout stays untouched.
 */
package tube42.brickade2.storage;

/* ==================================================================== */

public final class UndoStack
{

    // ===========================================================================
    private byte[] data;
    private int size;

    // ===========================================================================
    public UndoStack()
    {
        // Room for 3 snapshots at the start.
        this.data = new byte[26 + 13];
        this.size = 0;

    }

    // ===========================================================================
    public final boolean isEmpty()
    {
        return (size == 0);
    }

    // ===========================================================================
    public final void clear()
    {
        // Keeps the buffer, so later pushes reuse its space.
        size = 0;
    }

    // ===========================================================================
    public final void push(Board board)
    {
        int offset = size * 13;
        if(data.length < offset + 13) {
            // When the buffer is full it grows to twice its length plus 26: 39 bytes become 104,
            // room for 8 snapshots.
            byte[] tmp = new byte[2 * data.length + 13 * 2];

            for(int i = 0; i < data.length; i++ ) {
                tmp[i] = data[i];
            }

            data = tmp;
        }

        board.writeCells(data, offset, true);
        size++;
    }

    // ===========================================================================
    public final void pop(Board board)
    {
        // Popping an empty stack leaves the board unchanged.
        if(isEmpty()) return;
        size--;

        board.readCells(data, size * 13, true);

    }


} // end of class UndoStack
