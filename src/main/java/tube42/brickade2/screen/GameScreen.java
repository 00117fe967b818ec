/*
 * Draws the current game of the model's player and turns keys and taps into posted events; moves,
 * undo and restart are only posted here, not applied to the game. Each timer interval, advanceTick
 * runs the game clock and a cursor phase counter, and it posts the end code once when the game
 * reaches state 3 or 4. paintScreen lays out a 5x5 board between a menu bar and a status line, and
 * rebuilds the layout only when the size or graphics setting changes. Until the first paint there
 * is no menu bar and taps on the board are ignored.
 */
package tube42.brickade2.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import tube42.brickade2.screen.tile.Animation;
import tube42.brickade2.screen.tile.CountAnimation;
import tube42.brickade2.screen.tile.RectAnimation;
import tube42.brickade2.screen.tile.SpriteAnimation;
import tube42.brickade2.storage.Board;
import tube42.brickade2.storage.Game;
import tube42.brickade2.storage.Player;
import tube42.brickade2.storage.Settings;
import tube42.lib.ui.Theme;
import tube42.lib.ui.canvas.CanvasContent;

    /**
     * The board of the current game with a status line. Cursor keys move the cursor, fire or a
     * tap on a cell posts the move code with {x, y}; '*' menu, '#' restart, '0' undo.
     */
    public final class GameScreen extends tube42.lib.ui.Screen implements CanvasContent {

        /**
         * Undo always posts this fixed code, while the other actions use codes passed to the
         * constructor.
         */
        private static final int UNDO_CODE = 235;
        private static final int TIMER_INTERVAL = 40;
        /** milliseconds a cursor phase lasts */
        private static final int PHASE_TIME = 100;

        private static Font font = Theme.fonts[0];

        private tube42.lib.util.EventListener listener;
        private Player model;

        private int menuCode;
        private int restartCode;
        private int moveCode;
        private int endCode;

        private tube42.lib.ui.widget.MenuBar menu;
        private Animation animation;
        private int animationStyle;

        private int width;
        private int height;
        private int originX;
        private int originY;
        private int cellSize;
        private int statusY;

        private int tick;
        private int phaseTime;
        private boolean ended;

        public GameScreen(
            tube42.lib.util.EventListener listener, Player model,
            int menuCode, int restartCode, int moveCode, int endCode) {
            this.listener = listener;
            this.model = model;
            this.menuCode = menuCode;
            this.restartCode = restartCode;
            this.moveCode = moveCode;
            this.endCode = endCode;
            // -1 matches no real size or style, so the first paint always computes the layout.
            this.width = -1;
            this.animationStyle = -1;
        }

        // ===================================================================
        // CANVAS METHODS
        // ===================================================================
        //
        public final int getInterval() {
            return TIMER_INTERVAL;
        }

        public final boolean advanceTick(int elapsed) {
            Game game = model.getGame();
            boolean redraw = game.tick(elapsed);

            // Leftover time carries over: three 40 ms ticks give 40, 80 and 120 ms, so the phase
            // counter steps once and 20 ms remain.
            phaseTime += elapsed;
            if(phaseTime >= PHASE_TIME) {
                phaseTime %= PHASE_TIME;
                tick++;
                redraw = true;
            }

            // cleared, or out of moves or time: tell the listener once
            boolean over = game.getState() == 3 || game.getState() == 4;
            if(over && !ended) {
                ended = true;
                tube42.lib.util.Events.post(listener, endCode, this, null);
            }
            // Keeps ended equal to the last state seen, so leaving state 3 or 4, for example after
            // a restart, lets the next end be posted again.
            ended = over;
            return redraw;
        }

        public final void paintScreen(Graphics g, int w, int h) {
            int style = Settings.graphicsMode;
            if(width != w || height != h || animationStyle != style) {
                width = w;
                height = h;
                menu = new tube42.lib.ui.widget.MenuBar(w, 0, 2);

                int top = menu.getHeight();
                int statusHeight = font.getHeight() + 4;
                statusY = h - statusHeight + 2;
                // Five cells must fit both the width less a 4 px margin and the height between the
                // menu and the status line. With a 176x208 canvas, a 20 px menu and a 14 px font,
                // the status line is 18 px high, statusY is 192, cellSize is min(172, 166) / 5 =
                // 33, originX is 5 and originY is 22.
                cellSize = Math.min(w - 4, h - top - statusHeight - 4) / 5;
                originX = (w - 5 * cellSize) / 2;
                originY = top + (h - top - statusHeight - 5 * cellSize) / 2;

                // auto: plain tiles on small cells, the full sprites on large ones
                animationStyle = style;
                // Auto mode picks RectAnimation below 12 px, SpriteAnimation from 12 to 23 px, and
                // CountAnimation above that, so 33 px cells get CountAnimation; any value other
                // than 1 or 2 also ends up with CountAnimation.
                if(style == 0) style = cellSize < 12 ? 1 : cellSize < 24 ? 2 : 3;
                if(style == 1) animation = new RectAnimation(originX, originY, cellSize);
                else if(style == 2) animation = new SpriteAnimation(originX, originY, cellSize);
                else animation = new CountAnimation(originX, originY, cellSize);
            }

            Game game = model.getGame();
            g.setColor(Theme.background);
            g.fillRect(0, 0, w, h);

            menu.paint(g);
            menu.paintItem(g, 0, "* Menu", 0);
            menu.paintItem(g, 1, "# Restart", 1);

            // the cursor phase runs 0..7 and back
            int t = tick & 15;
            if(t > 7) t = 15 - t;
            animation.paint(g, game, t);

            g.setColor(Theme.foreground);
            g.setFont(font);
            g.drawString("Level " + (1 + game.getLevelId()), 3, statusY, Graphics.TOP | Graphics.LEFT);
            g.drawString("Moves " + game.getRemainingMoves(), w / 2, statusY, Graphics.TOP | Graphics.HCENTER);
            g.drawString("Time " + game.getTime(), w - 3, statusY, Graphics.TOP | Graphics.RIGHT);
        }

        // ===================================================================
        // INPUT HANDLING
        // ===================================================================

        public final boolean handleKeyEvent(int key, int repeat, boolean action, boolean clear) {
            // Menu bar keys are checked first, then '0' for undo, then fire, then the directions;
            // before the first paint cmd stays -1.
            int cmd = menu == null ? -1 : menu.handleKey(key, action);
            Board board = model.getGame().getBoard();

            if(cmd != -1) {
                handleCommand(cmd);
            } else if(key == '0') {
                tube42.lib.util.Events.post(listener, UNDO_CODE, this, null);
            } else if(action) {
                move(board.getCursorX(), board.getCursorY());
            } else {
                switch(getGameAction(key)) {
                    case Canvas.UP:    board.moveCursor(0, -1); break;
                    case Canvas.DOWN:  board.moveCursor(0, 1);  break;
                    case Canvas.LEFT:  board.moveCursor(-1, 0); break;
                    case Canvas.RIGHT: board.moveCursor(1, 0);  break;
                    // An unused key returns false, so the canvas skips the repaint.
                    default: return false;
                }
            }
            return true;
        }

        public final boolean handlePointerEvent(int x, int y, boolean action, boolean clear) {
            int cmd = menu == null ? -1 : menu.handlePointer(x, y, action, clear);
            if(cmd != -1) {
                handleCommand(cmd);
                return true;
            }
            // The board edges are checked before dividing because integer division truncates
            // toward zero: a tap 3 px left of the board would otherwise give column 0. cellSize is
            // 0 until the first paint, which this test also catches.
            if(!action || cellSize <= 0 || x < originX || y < originY) return false;
            int cx = (x - originX) / cellSize;
            int cy = (y - originY) / cellSize;
            if(cx >= 5 || cy >= 5) return false;
            // The cursor moves to the tapped cell before the move is posted, so it matches what a
            // fire key would use.
            model.getGame().getBoard().setCursor(cx, cy);
            move(cx, cy);
            return true;
        }

        private void handleCommand(int cmd) {
            // Menu bar item 0 posts the menu code, and any other item posts restart.
            tube42.lib.util.Events.post(listener, cmd == 0 ? menuCode : restartCode, this, null);
        }

        private void move(int x, int y) {
            // The event data is a new two-element array holding the column, then the row.
            tube42.lib.util.Events.post(listener, moveCode, this, new int[] {x, y});
        }

        public final void onFocus(boolean val) {
            super.onFocus(val);
            // the clock runs only while the board is shown
            if(val) model.getGame().ready();
            else model.getGame().pause();
        }
    }
