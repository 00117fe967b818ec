package tube42.brickade2.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import tube42.brickade2.storage.LevelInfo;
import tube42.brickade2.storage.Player;
import tube42.brickade2.storage.SpriteCache;
import tube42.brickade2.storage.Statistics;
import tube42.brickade2.storage2.Game;
import tube42.lib.ui.widget.MenuBar;
import tube42.lib.ui.widget.ListScreen;
import tube42.lib.util.Events;
import tube42.lib.util.EventListener;

//==============================================================================
public final class ThemeScreen extends ListScreen
//==============================================================================
{
    // ----------------------------------------------------------------------------
    // Member variables
    // ----------------------------------------------------------------------------

    private EventListener navigator;
    private Player player;
    private LevelInfo[] themes;
    private Sprite themeIcon;
    private int[] progress;
    private int backCode;
    private int selectCode;

    // ----------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------

    public ThemeScreen(final EventListener nav, final Player player, final int selectCode, final int backCode)
    {
        this.navigator = nav;
        this.player = player;
        this.selectCode = selectCode;
        this.backCode = backCode;
        // Fetched once; onFocus later rewrites the unlocked flag on these same objects.
        this.themes = Game.getLevelSets();
    }

    // ----------------------------------------------------------------------------
    // required by ListScreen
    // ----------------------------------------------------------------------------

    public final MenuBar createItem(final int width)
    {
        return new MenuBar(width, 0, 2);
    }

    public final void onCommand(final int cmd)
    {
        if (cmd == 0)
            Events.post(navigator, backCode, this, null);

    }

    public final void paintItems(final Graphics g, final MenuBar item)
    {
        item.paint(g);
        item.paintItem(g, 0, "* Cancel", 0);
    }

    // ----------------------------------------------------------------------------
    // required by ListScreen
    // ----------------------------------------------------------------------------

    public final void onSelect(int id)
    {
        // Only themes with a nonzero levelCount that are unlocked can be picked; other rows ignore
        // selection.
        if (themes[id].levelCount != 0 && themes[id].unlocked)
        {
            // The level is recorded before navigating, and the theme is also passed to the next
            // screen.
            Game.setSelectedLevelSet(themes[id]);
            Events.post(navigator, selectCode, this, themes[id]);
        }
    }

    public final int getCount()
    {
        return themes.length;
    }

    public final int getItemHeight()
    {
        return 6 + itemFontHeight + smallFontHeight;
    }

    public final int getHeaderHeight()
    {
        return 8 + titleFontHeight;
    }

    public final void paintTitle(final Graphics g, final int y0)
    {
        int y = y0 + 4;
        g.setFont(titleFont);
        g.setColor(textColor);
        g.drawString("Select a theme", width / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    public final void paintItem(final Graphics g, final int x0, final int y0, int width, final int height,
        final int id)
    {
        int x = x0, y = y0;
        LevelInfo t = themes[id];
        // icon
        if (themeIcon != null)
        {
            final int osize = themeIcon.getHeight();
            // Centres the icon vertically. Example: row height 30 with a 26 px icon gives oy 2.
            final int oy = (height - osize) / 2;
            themeIcon.setRefPixelPosition(6, y + oy);
            // The icon frame is picked by the theme's iconFrame value.
            themeIcon.setFrame(t.iconFrame);
            themeIcon.paint(g);

            // Text moves right past the icon plus 3 px, and width shrinks so the progress bar
            // stays inside the row.
            x = 6 + osize;
            x += 3;
            width -= osize + 6;
        }
        y += 2;

        // progress
        if (t.unlocked && t.levelCount != 0)
        {
            final int csize = itemFontHeight;
            final int cx = x + width - csize - 3;
            final int cy = y + 2;
            final int ch = height - 8;
            // Safe from a zero divisor because of the levelCount check above. The bar fills from the
            // bottom; example: ch 22, progress 5, levelCount 10 gives cp 11.
            final int cp = ch * progress[id] / t.levelCount;
            g.setColor(0xffdf00);
            g.fillRect(cx, cy + ch - cp, csize, cp);
            g.setColor(textColor);
            g.drawRect(cx - 1, cy - 1, csize, ch);
        }

        // texts
        g.setColor(textColor);
        g.setFont(itemFont);
        g.drawString(t.title, x + 3, y, 0);
        y += 2 + itemFontHeight;

        g.setFont(smallFont);

        // Message priority: not available first, then locked, otherwise the author.
        if (t.levelCount == 0)
        {
            g.setColor(0xff0000);
            g.drawString("Not yet available", x + 3, y, 0);
        }
        else if (!t.unlocked)
        {
            g.setColor(0xff0000);
            g.drawString("-- LOCKED --", x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
        else
            g.drawString(t.author, x + 3, y, 0);

    }

    public final void onFocus(boolean b)
    {
        if (b)
        {
            // init data from player.getProgress()
            Statistics stat = player.getProgress();
            final int count = themes.length;
            progress = new int[count];
            int tot = 0;
            for (int i = 0; i < count; i++)
            {
                // All completion counts must be known before tot is computed.
                progress[i] = stat.countCompletedLevels(this.themes[i]);
            }
            for (int i = 0; i < count; i++)
            {
                // A theme counts once at least half of levelCount is done, using integer division:
                // levelCount 9 needs 4.
                if (this.themes[i].levelCount > 0 && progress[i] >= themes[i].levelCount / 2)
                    tot++;
            }
            for (int i = 0; i < count; i++)
            {
                // Runs in its own pass because tot must be final first. A theme unlocks when its
                // setsNeeded is no more than tot, so setsNeeded 0 is always unlocked.
                themes[i].unlocked = this.themes[i].setsNeeded <= tot;
            }
            // The icon is 4 px shorter than the row so it fits.
            themeIcon = SpriteCache.getThemeSprite(getItemHeight() - 4);
        }

        super.onFocus(b);
    }
    
    protected final boolean onBackPressed()
    {
        Events.post(this.navigator, this.backCode, this, null);
        return true;
    }

}

// EOF
