/*
 * Draws cells with brick sprite frames chosen by cell id, and falls back to RectAnimation's filled
 * rectangles when no sprite exists for the size. While the game state is 2, each moving piece is
 * drawn as a triple outline that slides from source to target cell while its colour blends from
 * the old type's palette colour toward red.
 */
package tube42.brickade2.screen.tile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import tube42.brickade2.storage.Cell;
import tube42.brickade2.storage.EntryList;
import tube42.brickade2.storage.Game;
import tube42.brickade2.storage.Palette;
import tube42.brickade2.storage.Slot;
import tube42.brickade2.storage.SpriteCache;

//==============================================================================
public class SpriteAnimation extends RectAnimation
//==============================================================================
{

    // ----------------------------------------------------------------------------
    // Member variables
    // ----------------------------------------------------------------------------
    private Sprite sprite;
    private int spriteHeight;
    private int spriteOffset;

    // ----------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------
    public SpriteAnimation(int ox, int oy, int size)
    {
        super(ox, oy, size);
        this.sprite = SpriteCache.getBrickSprite(size);
        // Height 1 is only a fallback; with no sprite, paintCell uses the rectangle path and the
        // offset goes unused.
        this.spriteHeight = this.sprite == null ? 1 : this.sprite.getHeight();
        // Centres the sprite in the cell; size 24 with a 20px sprite gives offset 2.
        this.spriteOffset = (size - this.spriteHeight) / 2;
    }

    protected final void paintCell(Graphics g, int x, int y, int id)
    {
        if (this.sprite == null)
        {
            super.paintCell(g, x, y, id);
        }
        else
        {
            // Only ids 0..7 have frames; any other id leaves the cell blank.
            if (id < 0 || id >= 8)
                return;
            sprite.setRefPixelPosition(x + spriteOffset, y + spriteOffset);
            sprite.setFrame(id);
            sprite.paint(g);
        }
    }

    protected final void paintPieces(Graphics g, Game game)
    {
        int state = game.getState();
        if (state != 2)
            return;

        final EntryList ar = game.getMoveList();
        final int count = ar.getSize();
        if (count <= 0)
            return;

        final int time = game.getIdleTime();
        // The colour blends over an idle window of 248, while the position below slides over 173.
        final int clrRatio = Slot.lerp(0, 255, time, 248);

        for (int i = 0; i < count; i++)
        {
            Cell m = ar.get(i);

            // Skips hidden entries and targets off the 5x5 board.
            if (m.hidden || m.toX < 0 || m.toX >= 5 || m.toY < 0 || m.toY >= 5)
                continue;

            final int x = this.originX + Slot.lerp(this.cellSize * m.fromX, this.cellSize * m.toX, time,
                173);

            final int y = this.originY + Slot.lerp(this.cellSize * m.fromY, this.cellSize * m.toY, time,
                173);

            g.setColor(EntryList.blendColor(Palette.colors[m.oldType], 0xff3030, clrRatio));

            int dx = x + 1;
            int dy = y + 1;
            int sz = this.cellSize - 1;

            // Three rings, each 1px further out and 2px larger, as in the cursor drawing.
            for (int z = 0; z < 3; z++)
            {
                g.drawRect(dx, dy, sz, sz);
                dx--;
                dy--;
                sz += 2;
            }
        }
    }

}

// EOF
