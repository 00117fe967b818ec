/*
 * Sprite board renderer that replaces the pulsing cursor with a fixed triple outline. While the
 * game state is 1 and the cursor is on piece 1..7, it also draws marker sprites on each in-board
 * neighbour that the piece's 3x3 pattern marks. The gap between markers changes with time. Grid
 * and moving pieces come from SpriteAnimation.
 */
package tube42.brickade2.screen.tile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import tube42.brickade2.storage.Board;
import tube42.brickade2.storage.Game;
import tube42.brickade2.storage.Slot;
import tube42.brickade2.storage.SpriteCache;

//==============================================================================
public final class CountAnimation extends SpriteAnimation
//==============================================================================
{

    // ----------------------------------------------------------------------------
    // Member variables
    // ----------------------------------------------------------------------------
    private Sprite digitSprite;
    private int digitHeight;

    // ----------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------
    public CountAnimation(int ox, int oy, int size)
    {
        super(ox, oy, size);
        // Markers are half a cell, but at least 4px; size 20 gives 10.
        int ds = Math.max(4, size / 2);
        digitSprite = SpriteCache.getMarkerSprite(ds);
        // Height 1 is only a fallback; paintCursor returns before drawing markers when there is no
        // sprite.
        digitHeight = digitSprite == null ? 1 : digitSprite.getHeight();
    }

    protected final void paintCursor(Graphics g, Game game, int time)
    {
        Board board = game.getBoard();
        final int cx = board.getCursorX();
        final int cy = board.getCursorY();
        final int x = originX + cx * cellSize;
        final int y = originY + cy * cellSize;
        int sz = cellSize + 1;
        g.setColor(0xff3030);

        int rx = x;
        int ry = y;
        // Three nested outlines, each 1px further out and 2px larger.
        for (int i = 0; i < 3; i++)
        {
            g.drawRect(rx, ry, sz, sz);
            rx--;
            ry--;
            sz += 2;
        }

        final int state = game.getState();
        if (state != 1)
            return;
        if (digitSprite == null)
            return;
        final int piece = board.getCell(cx, cy);
        // Only pieces 1..7 get markers, which also bounds the index into Board.patterns.
        if (piece <= 0 || piece >= 8)
            return;

        // Offsets by half the marker height from the cell centre.
        int hh = digitHeight / 2;
        int bx = x - hh + (cellSize / 2);
        int by = y - hh + (cellSize / 2);
        // Gap between markers is Slot.lerp from 9/16 to 3/4 of cellSize with time over 7; cellSize
        // 32 gives the ends 18 and 24.
        int dd = Slot.lerp(9 * cellSize / 16, 3 * cellSize / 4, time, 7);
        // The pattern is read as 9 row-major characters, and '0' means no marker at that position.
        final String pattern = Board.patterns[piece];
        int idx = 0;
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                char ch = pattern.charAt(idx++);
                if (ch == '0')
                    continue;
                // Skips neighbours outside the 5x5 board.
                if ((cx + j - 1) < 0 || (cx + j - 1) >= 5)
                    continue;
                if ((cy + i - 1) < 0 || (cy + i - 1) >= 5)
                    continue;
                int dx = bx + (j - 1) * dd;
                int dy = by + (i - 1) * dd;
                // k is the pattern position 0..8, and values above 3 drop by one, so positions
                // 0..8 use frames 0,1,2,3,3,4,5,6,7.
                int k = j + 3 * i;
                if (k > 3)
                    k--;
                digitSprite.setFrame(k);
                digitSprite.setRefPixelPosition(dx, dy);
                digitSprite.paint(g);
            }
        }
    }
}

// EOF
