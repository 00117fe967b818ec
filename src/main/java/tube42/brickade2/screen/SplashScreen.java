/*
 * Shows a centred title and posts the done code once, either after about two seconds of ticks or
 * on the first key or tap.
 */
package tube42.brickade2.screen;

import javax.microedition.lcdui.Graphics;

import tube42.lib.ui.Theme;
import tube42.lib.ui.canvas.CanvasContent;

    /**
     * Title shown at start. Posts the done code once, after a short time or on a key or tap.
     */
    public final class SplashScreen extends tube42.lib.ui.Screen implements CanvasContent {

        /**
         * Milliseconds summed from advanceTick; at the 100 ms interval this takes about 20 ticks.
         */
        private static final int SHOW_TIME = 2000;

        private tube42.lib.util.EventListener listener;
        private int doneCode;
        private int elapsed;
        private boolean done;

        public SplashScreen(tube42.lib.util.EventListener listener, int doneCode) {
            this.listener = listener;
            this.doneCode = doneCode;
        }

        public final int getInterval() {
            return 100;
        }

        public final boolean advanceTick(int time) {
            elapsed += time;
            if(elapsed >= SHOW_TIME) finish();
            // The title never changes, so no tick asks for a repaint.
            return false;
        }

        public final void paintScreen(Graphics g, int w, int h) {
            g.setColor(Theme.background);
            g.fillRect(0, 0, w, h);
            g.setColor(Theme.foreground);
            g.setFont(Theme.fonts[2]);
            g.drawString("Brickade 2", w / 2, h / 2, Graphics.BASELINE | Graphics.HCENTER);
        }

        public final boolean handleKeyEvent(int key, int repeat, boolean action, boolean clear) {
            finish();
            // Any key ends the splash, so the key and tap handlers ignore their arguments.
            return true;
        }

        public final boolean handlePointerEvent(int x, int y, boolean action, boolean clear) {
            finish();
            return true;
        }

        private void finish() {
            // The done flag stops a later tick or key from posting the code again once the timer
            // or a key has already done so.
            if(done) return;
            done = true;
            tube42.lib.util.Events.post(listener, doneCode, this, null);
        }
    }
