/*
 * Lists the levels of the currently selected level set, showing which are unlocked and a bar for
 * each level's score. onFocus reads the set and the player's statistics and rebuilds the label,
 * progress and unlock arrays. paintItem and onSelect then read those arrays by row index.
 * Selecting an unlocked row posts the absolute level number; back from the menu or the key posts
 * backCode.
 */
package tube42.brickade2.screen;

import javax.microedition.lcdui.Graphics;

import tube42.brickade2.storage.LevelInfo;
import tube42.brickade2.storage.Player;
import tube42.brickade2.storage.Statistics;

    public final class LevelSelectList extends tube42.lib.ui.widget.ListScreen {

        private tube42.lib.util.EventListener listener;
        private Player model;

        private int selectCode;
        private int backCode;

        /**
         * Null until onFocus finds a selected set; while null the list has zero rows.
         */
        private LevelInfo levelSet;

        private String[] levelLabels;
        private int[] levelProgress;
        private boolean[] levelUnlocked;

        /**
         * Score at which the progress bar is full; set to 10 in onFocus.
         */
        private int starCap;
        private int levelCount;

        public LevelSelectList(
            tube42.lib.util.EventListener listener, Player model,
            int selectCode, int backCode) {
            this.listener = listener;
            this.model = model;

            this.selectCode = selectCode;
            this.backCode   = backCode;
            this.levelCount = 0;
            this.levelSet   = null;
        }

        //
        // ===================================================================
        // Abstract methods
        // ===================================================================
        //
        public final tube42.lib.ui.widget.MenuBar createItem(int i) {
            return new tube42.lib.ui.widget.MenuBar(i, 0, 2);
        }

        public final void onCommand(int cmd) {
            // Only command 0, the back item painted in paintItems, does anything.
            if(cmd == 0) tube42.lib.util.Events.post(listener, backCode, this, null);
        }

        public final void paintItems(Graphics g, tube42.lib.ui.widget.MenuBar menu) {
            menu.paint(g);
            menu.paintItem(g, 0, "* Back", 0);
        }

        public final int getCount() {
            return levelCount;
        }

        public final int getItemHeight() {
            return 4 + itemFontHeight + 2;
        }

        public final int getHeaderHeight() {
            return 12 + titleFontHeight + smallFontHeight;
        }

        private static final int COL_SPACE = 3;
        private static final int DATA_SPACE = 2;

        public final void paintItem(
            Graphics g, int x, int y, int w, int h, int index) {
            int v = levelProgress[index];

            // Locked rows and rows with no score get no bar.
            if(!levelUnlocked[index] || v <= 0) {
                // nothing
            } else {

                int fmax = starCap;
                // The bar sits in the right half of the row and is at least 10 pixels wide. Its
                // height is h - 10, and it is centred vertically, which starts it 5 pixels below
                // y.
                int xr = COL_SPACE + w / 2 + COL_SPACE;
                int wr = Math.max(10, w - COL_SPACE - xr);
                int hr = h - 8 - DATA_SPACE;
                int yr = y + ((h - hr) >> 1);

                if(fmax > 0 && v > 0) {
                    // the bar never grows past the star limit
                    int w2 = wr * Math.min(v + 1, fmax) / fmax;
                    g.setColor(0xffdf00);
                    g.fillRect(xr, yr, w2, hr);
                }
                g.setColor(textColor);
                g.drawRect(xr - 1, yr - 1, wr, hr);
            }


            y += DATA_SPACE;

            g.setFont(itemFont);
            g.setColor(textColor);

            // Unlocked rows show their prepared label; locked rows show fixed text centred in the
            // row instead.
            if(levelUnlocked[index]) {
                // unlocked level
                g.drawString(levelLabels[index],  6,  y, 0);
            } else {
                g.drawString("- LOCKED- ", COL_SPACE + w / 2, y,
                             Graphics.HCENTER | Graphics.TOP);
            }

        }

        public final void paintTitle(Graphics g, int y) {
            y += 4;
            g.setFont(titleFont);
            g.setColor(textColor);
            g.drawString("Select a level",  width / 2,  y,  Graphics.TOP | Graphics.HCENTER);
            if(levelSet != null) {
                y += DATA_SPACE + titleFontHeight;
                g.setFont(smallFont);
                g.drawString(levelSet.title,  width / 2,  y,  Graphics.TOP | Graphics.HCENTER);
            }
        }

        public final void onSelect(int i) {
            if(levelUnlocked[i]) {
                // Posts the absolute level number, which is the set's first level plus the row
                // index; locked rows do nothing.
                tube42.lib.util.Events.post(listener, selectCode, this, new Integer(levelSet.firstLevel + i));
            }
        }

        protected final boolean onBackPressed() {
            tube42.lib.util.Events.post(listener, backCode, this, null);
            return true;
        }

        public final void onFocus(boolean val) {
            super.onFocus(val);
            if(val) {
                levelSet = tube42.brickade2.storage2.Game.getSelectedLevelSet();
                if(levelSet == null) {
                    levelCount = 0;
                } else {
                    Statistics st = model.getProgress();
                    // levelCount of the level set is used as the number of rows.
                    levelCount = levelSet.levelCount;
                    // Each array gets 6 spare slots because the unlock loop below always fills
                    // whole groups of four: with 10 levels it writes indices up to 11.
                    levelLabels = new String[levelCount + 6];
                    levelUnlocked = new boolean[levelCount + 6];
                    levelProgress = new int[levelCount + 6];
                    starCap = 10;

                    // a group of 4 levels is unlocked when every level of the previous group is solved
                    boolean pass = true;
                    // pass starts true, so the first four levels are always unlocked. Each group's
                    // check looks only at the scores of the group before it, not at whether that
                    // group was itself unlocked.
                    for(int i = 0; i < levelCount; ) {
                        boolean groupPass = true;
                        for(int j = 0; j < 4; j++, i++) {
                            levelUnlocked[i] = pass;
                            if(st.getLevelScore(levelSet.firstLevel + i) == 0) groupPass = false;
                        }
                        pass = groupPass;
                    }

                    for(int i = 0; i < levelCount; i++) {
                        int levnum = levelSet.firstLevel + i;
                        // The stored score is capped at starCap.
                        levelProgress[i]  = Math.min(starCap, st.getLevelScore(levnum));
                        if(levelUnlocked[i]) {
                            levelLabels[i] = "Level " + (1 + i);
                        } else {
                            levelLabels[i] = "Level " + (1 + i) + " -- LOCKED!";
                        }
                    }

                    // Selects the first unsolved level, converted from an absolute level number to
                    // a row index.
                    setSelectedIndex(st.findFirstUnsolved(levelSet) - levelSet.firstLevel);
                }
            }
        }

    }
