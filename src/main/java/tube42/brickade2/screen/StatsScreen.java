/*
 * Lists the player's held achievements, one row each with a name, a detail line and a progress
 * bar, under a header that shows cleared levels and rank. onFocus(true) reads the player's
 * Statistics and rebuilds the header texts and the parallel row arrays. getCount, paintTitle and
 * paintItem only read that data, so a focus gain must come before rows or header are painted. The
 * menu bar and the back key post navigation events: command 0 and back post backCode, and command
 * 1 posts 240.
 */
package tube42.brickade2.screen;

import javax.microedition.lcdui.Graphics;

import tube42.brickade2.storage.Player;
import tube42.brickade2.storage.Statistics;
import tube42.lib.ui.widget.MenuBar;
import tube42.lib.ui.widget.ListScreen;
import tube42.lib.util.Events;
import tube42.lib.util.EventListener;

//==============================================================================
public final class StatsScreen extends ListScreen
//==============================================================================
{
    // ----------------------------------------------------------------------------
    // Member variables
    // ----------------------------------------------------------------------------

    private EventListener navigator;
    /**
     * Source of the Statistics that are read again on every focus gain.
     */
    private Player player;
    /**
     * Event code posted to the navigator by command 0 and by the back key.
     */
    private int backCode;

    /**
     * Header lines built in onFocus and drawn by paintTitle; they stay null until the first focus
     * gain.
     */
    private String levelsText, rankText;
    private String[] achievementNames, achievementDetails;
    /**
     * Parallel to achievementNames, one entry per listed row: progress holds
     * getAchievementStageNumber values and totals holds getStageCount values, as assigned at the
     * end of onFocus.
     */
    private int[] progress, totals;

    /**
     * Length of the row arrays after a focus gain; it stays 0 until then, so no rows are requested
     * before the arrays exist.
     */
    private int listedCount; // number of achievements listed

    // ----------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------

    public StatsScreen(final EventListener nav, final Player player, final int backCode)
    {
        this.navigator = nav;
        this.player = player;
        this.backCode = backCode;
        this.achievementNames = null;
        this.achievementDetails = null;
        this.listedCount = 0;
    }

    // ----------------------------------------------------------------------------
    // required by ListScreen
    // ----------------------------------------------------------------------------

    public final MenuBar createItem(final int width)
    {
        return new MenuBar(width, 0, 2);
    }

    /**
     * Command 0 goes back to backCode and command 1 opens screen 240; any other id is ignored.
     */
    public final void onCommand(final int cmd)
    {
        if (cmd == 0)
            Events.post(navigator, backCode, this, null);
        else if (cmd == 1)
            Events.post(navigator, 240, this, null);
    }

    /**
     * Item indices 0 and 1 line up with the command ids handled in onCommand.
     */
    public final void paintItems(final Graphics g, final MenuBar item)
    {
        item.paint(g);
        item.paintItem(g, 0, "* Return", 0);
        item.paintItem(g, 1, "# GLOBAL stats", 1);
    }

    public final void onSelect(final int index)
    {
        // ignore
    }

    // ----------------------------------------------------------------------------
    // list contents
    // ----------------------------------------------------------------------------

    public final int getCount()
    {
        return listedCount;
    }

    public final int getItemHeight()
    {
        // Row layout: 4px top padding, the name line, a 4px gap, then the detail line in the small
        // font.
        return 4 + itemFontHeight + 4 + smallFontHeight;
    }

    public final int getHeaderHeight()
    {
        // Covers paintTitle's use (4 + title + 2 + small + 2 + small) and leaves 4px spare below
        // the rank line.
        return 8 + titleFontHeight + 4 + 2 * smallFontHeight;
    }

    public final void paintTitle(final Graphics g, final int y0)
    {
        int y = y0 + 4;
        g.setFont(titleFont);
        g.setColor(textColor);
        g.drawString("Your Achievements", width / 2, y, Graphics.TOP | Graphics.HCENTER);
        // Moves below the title with a 2px gap before the levels line.
        y += 2 + titleFontHeight;

        g.setFont(smallFont);
        g.drawString(levelsText, width / 2, y, Graphics.TOP | Graphics.HCENTER);
        y += 2 + smallFontHeight;

        g.drawString(rankText, width / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    public final void paintItem(final Graphics g, final int x0, final int y0, final int width, int height,
        final int index)
    {
        // Rows start 2px below y0, and x starts at 3 whatever x0 is.
        int y = y0;
        int x = 0;
        y += 2;
        x += 3;
        final int halfWidth = width / 2;

        // progress bars on the right half
        final int bx = x + halfWidth + 3;
        final int by = y + itemFontHeight + 2;
        final int bw = Math.max(10, width - 3 - bx);
        // Bar height follows the small font, but is never under 4px.
        final int bh = Math.max(4, smallFontHeight - 2);

        g.setColor(textColor);
        // The outline is drawn 1px outside the fill area, so a fill of bw by bh fits inside it.
        g.drawRect(bx - 1, by - 1, bw + 1, bh + 1);

        final int total = totals[index];
        final int prog = progress[index];
        // No fill is drawn for a zero total, which also keeps the division below from dividing by
        // zero, or when progress is 0.
        if (total > 0 && prog > 0)
        {
            final int maxp = prog + 1;
            // Fill width is bw*(prog+1)/total; for example, bw 91, prog 1 and total 4 give 91*2/4
            // = 45.
            final int px = bw * maxp / total;
            g.setColor(0xffdf00);
            g.fillRect(bx, by, px, bh);
        }

        g.setFont(itemFont);
        g.setColor(textColor);
        // The name is centred on the row; the detail below is drawn left-aligned, since anchor 0
        // means TOP|LEFT in MIDP.
        g.drawString(achievementNames[index], x + (width / 2), y, Graphics.TOP | Graphics.HCENTER);
        y += 4 + itemFontHeight;

        g.setFont(smallFont);
        g.drawString(achievementDetails[index], x + 3, y, 0);
    }

    public final void onFocus(final boolean b)
    {
        if (b)
        {
            // init data from player.getProgress()
            final Statistics progress = player.getProgress();
            levelsText = "" + progress.countCompletedLevels() + " levels cleared";
            rankText = "Rank " + progress.getRankTitle() + " (" + progress.getProgressPercent() + "%)";

            // Precompute list of achievements. This allows us also to know exact count for rendering.
            int cleared = 0;
            // The first pass only counts held achievements, so the arrays can be sized exactly and
            // getCount is known.
            final int achievementCount = progress.getAchievementCount();
            for (int i = 0; i < achievementCount; i++)
            {
                if (progress.hasAchievement(i))
                    cleared++;
            }
            this.listedCount = cleared;

            // rank text, built but not used
            new StringBuffer().append("Your rank: ").append(progress.getRankTitle()).append(" ( ")
                .append(progress.getProgressPercent()).append("% )").toString();

            if (cleared == 0)
            {
                this.listedCount = 0;
            }
            else
            {
                // The arrays are filled in achievement-index order, skipping achievements not
                // held, so row k is the k-th held achievement.
                int[] statsArray = new int[cleared];
                int[] progArray = new int[cleared];
                String[] allNames = new String[cleared];
                String[] allDetails = new String[cleared];

                int idx = 0;
                for (int i = 0; i < achievementCount; i++)
                {
                    if (progress.hasAchievement(i))
                    {
                        progArray[idx] = progress.getStageCount(i);
                        statsArray[idx] = progress.getAchievementStageNumber(i);
                        allNames[idx] = Statistics.getLabel(i);
                        // The detail line pairs the current threshold text with the next one.
                        allDetails[idx] = progress.getThresholdText(i) + " (next=" + progress.getNextThresholdText(i) + ")";
                        idx++;
                    }
                }
                // The arrays are replaced as a whole on each focus; when cleared is 0 the old
                // arrays stay, but listedCount of 0 hides them.
                this.achievementNames = allNames;
                this.achievementDetails = allDetails;
                this.progress = statsArray;
                this.totals = progArray;
            }
        }
        // Runs on both focus gain and focus loss, after the data has been refreshed.
        super.onFocus(b);
    }
    
    protected final boolean onBackPressed()
    {
        // Back leaves the screen by posting the same event as command 0.
        Events.post(this.navigator, this.backCode, this, null);
        return true;
    }

}

// EOF
