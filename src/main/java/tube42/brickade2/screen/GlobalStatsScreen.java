/*
 * Shows a global leaderboard for the given player and moves between idle, loading, stats and error
 * states. onFocus or the refresh command calls requestStats, which enters loading and submits the
 * game with this screen as listener. postMessage takes the reply: it either stores an error text,
 * or turns the Timeline rows into parallel string arrays and switches to stats. paintScreen lays
 * out again whenever the size changes and draws what the current state needs, while advanceTick
 * counts the ticks that animate the loading bar and rotate the right-hand column. Each real state
 * change posts event 11 to the listener.
 */
package tube42.brickade2.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import tube42.brickade2.storage.Slot;
import tube42.brickade2.storage.Timeline;
import tube42.lib.ui.Theme;
import tube42.lib.ui.canvas.CanvasContent;

    public final class GlobalStatsScreen extends tube42.lib.ui.Screen
            implements CanvasContent, tube42.lib.util.EventListener {

        /**
         * Receives the back event and the event posted on each state change.
         */
        private tube42.lib.util.EventListener listener;
        private tube42.brickade2.storage.Player model;

        private int backCode;

        private tube42.lib.ui.widget.MenuBar menu;

        private int width;
        private int height;
        private int tableTop;
        private int bottomY;
        private int titleY;

        private int colNumberX;
        private int colNameX;
        private int colRankX;

        private int state;
        /**
         * Counts whole tick periods since the last state change; it drives the loading bar and the
         * column rotation.
         */
        private int tick;
        /**
         * Milliseconds carried toward the next tick; reset together with tick on a state change.
         */
        private int elapsed;
        private String errorMessage;


        /**
         * Row data filled by postMessage; names, highlight and places share one index per row and
         * hold rowCount entries.
         */
        private String[] names;
        private int[] highlight;
        private String[] places;
        private String[] columnTitles;
        /**
         * One value array per column title, indexed like names.
         */
        private String[][] columnValues;
        private int rowCount;

        private static final int STATE_IDLE = 0;
        private static final int STATE_LOAD = 1;
        private static final int STATE_STATS = 2;
        private static final int STATE_ERROR = 3;


        private static final int TIMER_INTERVAL = 300;
        /**
         * Tick period in ms: 5000 * 300 / 1000 = 1500, so at one call per 300 ms interval a tick
         * passes about every 1.5 seconds.
         */
        private static final int TICK_MS = 5000 * TIMER_INTERVAL / 1000;

        private static final int COL_SPACE = 3;
        private static final int DATA_SPACE = 3;


        private static Font titleFont;
        private static int titleHeight;

        private static Font bodyFont;
        private static int bodyHeight;

        static {
            // Static fonts and their heights are shared by all instances and read by both layout
            // and drawing.
            bodyFont = Theme.fonts[0];
            titleFont = Theme.fonts[2];

            titleHeight = titleFont.getHeight();
            bodyHeight  = bodyFont.getHeight();
        }

        // ===================================================================
        // Input handling, public and private methods
        // ===================================================================
        //
        public GlobalStatsScreen(
            tube42.lib.util.EventListener listener,
            tube42.brickade2.storage.Player model,
            int backCode) {
            this.listener   = listener;
            this.model      = model;
            this.backCode   = backCode;

            // menu stays null until the first paintScreen, so key and pointer events need a paint
            // before them.
            menu    = null;
            width   = -1;
            height  = -1;
            // state already defaults to 0, which is idle, so this call returns early and posts no
            // event; onFocus later triggers the first load.
            setState(STATE_IDLE);
        }

        /**
         * Command 0 is the back item and 1 the refresh item; refresh is ignored while loading or
         * showing stats.
         */
        private void handleAction(int cmd) {
            if(cmd == 0) {
                // back
                tube42.lib.util.Events.post(listener, backCode, this, null);
            } else if(cmd == 1) {
                // refresh
                if(canRefresh()) requestStats();
            }
        }

        /**
         * Ignores repeated states, so tick, elapsed and the listener event change only on a real
         * transition.
         */
        private void setState(int val ) {
            if(state == val) return;
            state = val;
            tick = 0;
            elapsed = 0;
            tube42.lib.util.Events.post(listener, 11, this, null);
        }

        // ===================================================================
        // CANVAS METHODS
        // ===================================================================
        //
        public final int getInterval() {
            return TIMER_INTERVAL;
        }

        /**
         * Adds the time passed in, capped at two periods (3000 ms) so a long pause carries over at
         * most about one more period, and returns true only when a tick is consumed. Example: at
         * 300 ms per call, elapsed goes 300, 600 up to 1500 (not yet over), then 1800 on the sixth
         * call, which bumps tick and leaves 300.
         */
        public final boolean advanceTick(int totalElapsed) {
            elapsed += Math.min(2 * TICK_MS, totalElapsed);
            if(elapsed > TICK_MS) {
                elapsed -= TICK_MS;
                tick ++;
                return true;
            }
            return false;
        }

        public final void paintScreen(Graphics g, int w, int h) {

            // recalculate geometry if neccesary
            // ============================================================
            if(width != w || height != h) {
                // Geometry is rebuilt only when the size differs from the cached one; the first
                // call always rebuilds because width and height start at -1.
                width   =  w;
                height  =  h;
                // The menu bar is rebuilt along with the geometry, and this is where it first
                // becomes non-null.
                menu = new tube42.lib.ui.widget.MenuBar(width, 0, 2);

                titleY = menu.getHeight() + 3;

                tableTop = titleY + 6 + titleHeight;
                bottomY = height - 3;
                // spare room below a table of 12 rows
                int free = bottomY - tableTop - 12 * (bodyHeight + DATA_SPACE);
                // Height left over beyond 12 rows of body text plus spacing is split: half moves
                // the table down and a quarter moves the title. Example: free = 40 shifts the
                // table by 20 and the title by 10.
                if(free > 0) {
                    tableTop += free / 2;
                    titleY += free / 4;
                }

                colNumberX = COL_SPACE;

                // The name column starts after room for four digits in the body font plus two
                // gaps.
                colNameX    = colNumberX + COL_SPACE + bodyFont.stringWidth("0123");
                // Right edge for the value column, drawn right-aligned with a 6-pixel margin.
                colRankX    = width - (COL_SPACE << 1);

            }

            // Clear screen
            g.setColor(Theme.background);
            g.fillRect(0, 0, width, height);

            // Draw menu
            menu.paint(g);
            menu.paintItem(g, 0, "* Menu", 0);
            // The refresh label appears only when handleAction would accept the command.
            if(canRefresh()) menu.paintItem(g, 1, "# Refresh", 1);

            if(state == STATE_STATS) {
                drawTitle(g, "Global Statistics");

                int y, y0;
                int dy = bodyHeight;
                // Shows one value column at a time and switches every 8 ticks. With two titles,
                // ticks 0 to 7 show Levels and ticks 8 to 15 show Rank, about 12 seconds each at
                // 1500 ms per tick.
                int column = (tick >> 3) % columnTitles.length;
                String colTitle = columnTitles[column];
                String[] values = columnValues[column];

                y = tableTop;
                dy = bodyHeight;
                int dy2 = dy + DATA_SPACE;


                // draw header
                g.setColor(Theme.bar);
                g.fillRect(0, y, width, dy);
                g.setColor(Theme.foreground);
                g.setFont(bodyFont);

                g.drawString("#",    colNumberX,  y, 0);
                g.drawString("Name", colNameX,    y, 0);
                g.drawString(colTitle, colRankX,   y, Graphics.RIGHT | Graphics.TOP);

                // The first row starts below the header plus two spacing gaps.
                y += dy + 2 * DATA_SPACE;
                y0 = y;

                // Highlight bands get their own first pass so the text drawn afterwards sits on
                // top; kind 2 uses the theme selection color and any other non-zero kind uses a
                // fixed color.
                for(int i = 0; i < rowCount; i++) {
                    int hl = highlight[i];
                    if(hl != 0) {
                        g.setColor( hl == 2 ? Theme.selection :  0xf252ef);
                        g.fillRect(0, y, width, dy);
                    }
                    y += dy2;
                }

                y = y0;
                g.setColor(Theme.foreground);
                // Number and name columns share one pass; the values follow in a third pass with
                // right alignment.
                for(int i = 0; i < rowCount; i++) {
                    g.drawString(places[i], colNumberX,  y, 0);
                    g.drawString(names[i],        colNameX,    y, 0);
                    y += dy2;
                }

                y = y0;
                g.setColor(Theme.foreground);
                for(int i = 0; i < rowCount; i++) {
                    g.drawString(values[i], colRankX, y, Graphics.RIGHT | Graphics.TOP);
                    y += dy2;
                }

            } else if(state == STATE_ERROR) {
                drawTitle(g, "Error!");
                g.setColor(Theme.foreground);
                g.setFont(bodyFont);
                g.drawString(errorMessage, width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);

            } else {
                // LOAD
                drawTitle(g, "Working...");
                // The idle state also reaches this branch, so it shows the same working text and
                // bar.
                g.setColor(Theme.foreground);
                g.setFont(bodyFont);
                g.drawString("(this might take some time)",
                             width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);


                // Folds tick into a back-and-forth position that runs 0 up to 7 and back over 16
                // ticks.
                int t = (tick & 15);
                if(t > 7) t = 15 - t;

                int w1 = width / 12;
                int w2 = width - COL_SPACE - w1;
                // The block slides from COL_SPACE to w2, so its right edge stops at width -
                // COL_SPACE. Example: width 240 gives w1 = 20 and w2 = 217; t = 7 puts xx at 3 + 7
                // * 214 / 7 = 217, ending at 237.
                int xx = COL_SPACE + t * (w2 - COL_SPACE) / 7;
                int yy = height / 2 + 2 * bodyHeight;

                g.setColor(Theme.bar);
                g.fillRect(0, yy, width, titleHeight);
                g.setColor(0x000000);
                g.fillRect(xx, yy, w1, titleHeight);

            }

        }

        private void drawTitle(Graphics g, String txt) {
            g.setColor(Theme.foreground);
            g.setFont(titleFont);
            g.drawString(txt, width / 2, titleY, Graphics.HCENTER | Graphics.TOP);
        }


        // ===================================================================
        // INPUT HANDLING
        // ===================================================================

        public final boolean handleKeyEvent(int key, int repeat, boolean action, boolean clear) {
            // Always reports the key as consumed; -1 from the menu means no command.
            int cmd = menu.handleKey(key, action);
            if(cmd != -1) handleAction(cmd);
            return true;
        }

        public final boolean handlePointerEvent(int x, int y, boolean action, boolean clear) {
            int cmd = menu.handlePointer(x, y, action, clear);
            if(cmd != -1) handleAction(cmd);
            return true;
        }

        public final void onFocus(boolean val) {
            super.onFocus(val);
            if(val) {
                boolean reload = false;
                // Error and idle always reload. In other states the cached global stats are
                // refetched when they are missing or older than 20000 ms by the current clock.
                if(state == STATE_ERROR || state == STATE_IDLE) {
                    reload = true;
                } else {
                    Timeline best = tube42.brickade2.storage2.Game.getGlobalStats();
                    if(best == null) {
                        reload = true;
                    } else if(System.currentTimeMillis() - best.getCreatedAt() > 20000) {
                        // data is older than 20 seconds
                        reload = true;
                    }
                }
                if(reload) requestStats();
            }
        }


        private boolean canRefresh() {
            return (state == STATE_ERROR || state == STATE_IDLE);
        }

        private void requestStats() {
            setState(STATE_LOAD);
            // The reply is handled in postMessage.
            tube42.brickade2.storage2.Game.submitGame(model, this, 0, 1);
        }


        public final void postMessage(int code, Object a, Object b) {
            System.out.println("GlobalStatsScreen.postMessage " + code + " " + a + " " + b);

            // Code 1 carries an error text in b. Any other code is treated as a successful reply
            // whose b must be a Timeline, or the cast throws.
            if(code == 1) {
                errorMessage = (String)b;
                setState(STATE_ERROR);
            } else {
                Timeline l = (Timeline)b;
                int cnt     = l.size();
                this.rowCount = cnt;

                highlight = new int[cnt];
                names   = new String[cnt];
                String[] cleared = new String[cnt];
                String[] rank   = new String[cnt];
                places = new String[cnt];
                for(int i = 0; i < cnt; i++) {
                    Slot s = l.get(i);
                    // place + 1 is the shown number, and highlight is the highlight kind.
                    places[i] = "" + (s.place + 1);
                    highlight[i] = s.highlight;
                    names[i]  = s.name;
                    cleared[i] = "" + s.levels;
                    // Values are prebuilt as strings, so painting does no formatting.
                    rank[i]    = "" + s.percent + "%";
                }

                // Titles and value arrays are paired by index, and paintScreen cycles through
                // them.
                columnTitles = new String[] {"Levels",  "Rank"};
                columnValues = new String[][] {cleared, rank};
                setState(STATE_STATS);
            }
        }

    }
