/*
 * Plain-colour board renderer and base for the sprite renderers. paint draws in this order: the
 * 5x5 grid from the board, then pieces in motion while the game state is 2, then the cursor, so
 * each layer covers the one before it. paintPieces, paintCell and paintCursor are overridable, and
 * SpriteAnimation and CountAnimation override them.
 */
package tube42.brickade2.screen.tile;

import javax.microedition.lcdui.Graphics;

import tube42.brickade2.storage.Board;
import tube42.brickade2.storage.Cell;
import tube42.brickade2.storage.EntryList;
import tube42.brickade2.storage.Game;
import tube42.brickade2.storage.Palette;
import tube42.brickade2.storage.Slot;

//==============================================================================
public class RectAnimation extends Animation
//==============================================================================
{

    // ----------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------
    public RectAnimation(int ox, int oy, int size)
    {
        super(ox, oy, size);
    }

    // ----------------------------------------------------------------------------
    // parent method
    // ----------------------------------------------------------------------------
    public final void paint(Graphics g, Game game, int time)
    {
        // Time is expected in 0..7; a value outside it is only logged and drawing goes on.
        if (time < 0 || time > 7)
            System.out.println("ERROR: bad anim time" + time);

        paintGrid(g, game);
        paintPieces(g, game);
        paintCursor(g, game, time);
    }

    // ----------------------------------------------------------------------------
    // can be overwritten
    // ----------------------------------------------------------------------------
    protected void paintPieces(Graphics g, Game game)
    {
        int state = game.getState();
        if (state != 2)
            return;

        final EntryList ar = game.getMoveList();
        final int count = ar.getSize();
        final int time = game.getIdleTime();

        // With idle time under 124, outlines slide from each entry's source cell to its target.
        // From 124 on, each target cell blends from its old type colour to its new one.
        if (time < 124)
        {
            g.setColor(0xff3030);
            for (int i = 0; i < count; i++)
            {
                Cell m = ar.get(i);
                // Hidden entries are skipped only in the slide phase.
                if (m.hidden)
                    continue;
                final int x = originX + Slot.lerp(cellSize * m.fromX, cellSize * m.toX, time, 124);
                final int y = originY + Slot.lerp(cellSize * m.fromY, cellSize * m.toY, time, 124);
                g.drawRect(x, y, cellSize + 1, cellSize + 1);
            }
        }
        else
        {
            int t2 = time - 124;
            // Holds t2 at 123 or less, so idle time past 247 keeps the last blend step.
            if (t2 >= 124)
                t2 = 124 - 1;
            final int clrRatio = Slot.lerp(0, 255, t2, 124);
            final int CELL2 = cellSize - 2;

            for (int i = 0; i < count; i++)
            {
                Cell m = ar.get(i);
                // Example: originX 10, cellSize 20, toX 2 give x = 51, matching paintGrid's 1px
                // inset.
                final int x = 1 + originX + cellSize * m.toX;
                final int y = 1 + originY + cellSize * m.toY;
                g.setColor(EntryList.blendColor(Palette.colors[m.oldType], Palette.colors[m.newType], clrRatio));
                g.fillRect(x + 1, y + 1, CELL2, CELL2);
                g.setColor(0xff3030);
                g.drawRect(x, y, cellSize + 1, cellSize + 1);
            }
        }
    }

    private void paintGrid(Graphics g, Game game)
    {
        Board board = game.getBoard();
        // Starts 1px inside the origin; the board is read as getCell(column, row).
        int y = originY + 1;
        for (int i = 0; i < 5; i++)
        {
            int x = originX + 1;
            for (int j = 0; j < 5; j++)
            {
                paintCell(g, x, y, board.getCell(j, i));
                x += cellSize;
            }
            y += cellSize;
        }
    }

    protected void paintCell(Graphics g, int x, int y, int id)
    {
        // id indexes Palette.colors directly, so it must be within that array.
        g.setColor(Palette.colors[id]);
        // The fill is inset 1px on each side of the cell, which leaves a gap between neighbours.
        final int sz = cellSize - 2;
        g.fillRect(x + 1, y + 1, sz, sz);
    }

    protected void paintCursor(Graphics g, Game game, int time)
    {
        Board board = game.getBoard();
        final int x = originX + board.getCursorX() * cellSize;
        final int y = originY + board.getCursorY() * cellSize;
        int sz = cellSize + 1;
        g.setColor(0xff3030);

        // Time 0..7 becomes -3..4, so at time 0 the rings sit 3px inside the cell and at time 7
        // they sit 4px outside; sz grows by 2 per step.
        time -= 3;
        int dx = x - time;
        int dy = y - time;
        sz += 2 * time;

        for (int i = 0; i < 3; i++)
        {
            g.drawRect(dx, dy, sz, sz);
            dx--;
            dy--;
            sz += 2;
        }
    }

}

// EOF
