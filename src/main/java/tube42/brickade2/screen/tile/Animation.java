/*
 * Base for board renderers: it holds the pixel origin and cell size of the grid, and subclasses
 * draw a Game's board for an animation time in paint.
 */
package tube42.brickade2.screen.tile;

import javax.microedition.lcdui.Graphics;

import tube42.brickade2.storage.Game;

//==============================================================================
public abstract class Animation
//==============================================================================
{

    // ----------------------------------------------------------------------------
    // Member variables
    // ----------------------------------------------------------------------------
    protected int originX, originY;
    /**
     * Side of one cell in pixels; subclasses place column c, row r at originX + c*cellSize,
     * originY + r*cellSize.
     */
    protected int cellSize;

    // ----------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------
    public Animation(int ox, int oy, int size)
    {
        originX = ox;
        originY = oy;
        cellSize = size;
    }

    // ----------------------------------------------------------------------------
    // Methods that must be implemented
    // ----------------------------------------------------------------------------
    public abstract void paint(Graphics g, Game game, int time);
}

// EOF
