/*
 * Lists the stored players plus a final row for adding one. onFocus turns each player's name,
 * progress and rank into strings, paintItem draws them, and the menu and select handlers post the
 * listener codes given at construction. The extra row's index equals the player count, which
 * isNewPlayerRow tests.
 */
package tube42.brickade2.screen;

import javax.microedition.lcdui.Graphics;

import tube42.brickade2.storage.Player;
import tube42.brickade2.storage.Statistics;

    public final class PlayerList extends tube42.lib.ui.widget.ListScreen {
        private tube42.lib.util.EventListener listener;
        /**
         * Fetched once at construction; its count is read again on each paint and selection.
         */
        private tube42.brickade2.storage.PlayerList playerDb;


        private int selectCode;
        private int addCode;
        private int removeCode;
        private int exitCode;

        private String[] playerNames;
        private String[] playerProgress;
        private String[] playerRanks;

        public PlayerList(
            tube42.lib.util.EventListener listener,
            int selectCode, int addCode, int removeCode, int exitCode) {
            this.listener = listener;

            this.selectCode = selectCode;
            this.addCode    = addCode;
            this.removeCode = removeCode;
            this.exitCode   = exitCode;

            playerDb = tube42.brickade2.storage2.Game.getPlayerList();
        }

        //
        // ===================================================================
        // Abstract methods
        // ===================================================================
        //
        public final tube42.lib.ui.widget.MenuBar createItem(int i) {
            return new tube42.lib.ui.widget.MenuBar(i, 0, 2);
        }

        public final void paintItems(Graphics g, tube42.lib.ui.widget.MenuBar menu) {
            menu.paint(g);
            menu.paintItem(g, 0, "* Exit", 0);
            // Remove is offered only on a real player row.
            if(!isNewPlayerRow(getSelectedIndex())) menu.paintItem(g, 1, "# Remove", 1);
        }

        public final void onCommand(int cmd) {
            int p = getSelectedIndex();

            if(cmd == 0) {
                tube42.lib.util.Events.post(listener, exitCode, this, null);
            } else if(cmd == 1 && !isNewPlayerRow(p)) {
                // The index of the player to remove is passed as an Integer.
                tube42.lib.util.Events.post(listener, removeCode, this, new Integer(p));
            }


        }

        public final int getHeaderHeight() {
            return 4 + titleFontHeight;
        }

        public final void paintTitle(Graphics g, int y) {
            g.setColor(textColor);
            g.setFont(titleFont);
            g.drawString("Player database",  width / 2,  y + 2,  Graphics.TOP | Graphics.HCENTER);
        }

        public final int getCount() {
            // One row beyond the players holds the add-player entry.
            return playerDb.count() + 1;
        }

        public final int getItemHeight() {
            // Fits one item-font line and two small-font lines, three 2-pixel gaps, and 3 pixels
            // to spare.
            return 9 + itemFontHeight + 2 * smallFontHeight;
        }

        private static final int DATA_SPACE = 2;

        public final void paintItem(
            Graphics g, int x, int y, int w, int h, int index) {
            if(isNewPlayerRow(index)) {
                g.setColor(textColor);
                g.setFont(itemFont);
                // Centres the single line vertically in the row.
                g.drawString("Add new player...", 6, y + (getItemHeight() - itemFontHeight) / 2, 0);
            } else {
                y += DATA_SPACE;

                g.setColor(textColor);
                g.setFont(itemFont);
                g.drawString(playerNames[index],  6,  y, 0);

                g.setFont(smallFont);
                y += DATA_SPACE + itemFontHeight;
                g.drawString(playerProgress[index],  6,  y, 0);

                y += DATA_SPACE + smallFontHeight;
                g.drawString(playerRanks[index],  6,  y, 0);
            }
        }



        public final void onSelect(int index) {
            if(isNewPlayerRow(index)) {
                tube42.lib.util.Events.post(listener, addCode, this, null);
            } else {
                // select 
                playerDb.select(index);
                // Posts selectCode only if the database reports a selected player after the call.
                if(playerDb.getSelected() != null) {
                    tube42.lib.util.Events.post(listener, selectCode, this,  null);
                }
            }
        }


        private boolean isNewPlayerRow(int index) {
            return index == playerDb.count();
        }

        public final void onFocus(boolean val) {
            super.onFocus(val);
            if(val) {
                int cnt = playerDb.count();
                playerNames     = new String[cnt];
                playerProgress  = new String[cnt];
                playerRanks     = new String[cnt];

                for(int i = 0; i < cnt; i++) {
                    Player p = playerDb.get(i);
                    // A missing entry gets placeholder text, which keeps the row indexes aligned.
                    if(p == null) {
                        playerNames[i]    = "ERROR";
                        playerProgress[i] = "";
                        playerRanks[i]    = "";
                        continue;
                    }
                    Statistics st = p.getProgress();

                    playerNames[i] = p.getName();

                    if(p.isActive()) {
                        // The level shown is one-based: level id 0 shows as Playing level 1.
                        int nst = 1 + p.getGame().getLevelId();
                        playerProgress[i] =  "Playing level " +  nst;
                    } else {
                        int score = st.countCompletedLevels();
                        playerProgress[i] = score + " levels cleared";
                    }

                    // The rank line combines the rank title and the progress percentage.
                    playerRanks[i]  = "Rank " + st.getRankTitle() + " (" + st.getProgressPercent() + "%)";

                }
            }
        }

    }
