/*
 * Canvas that registers itself at construction and paints only while holding its own lock.
 */
package tube42.brickade2.screen;

import javax.microedition.lcdui.Graphics;

    // canvas whose painting is done while holding a lock
    public final class SyncCanvas extends tube42.lib.ui.canvas.BaseCanvas {

        private Object paintLock;

        public SyncCanvas() {
            paintLock = new Object();
            tube42.lib.util.Registry.register(this);
        }

        public final void paint(Graphics g) {
            // Only paint calls on this same instance wait for each other, since the lock is
            // private to it.
            synchronized(paintLock) {
                super.paint(g);
            }
        }

    }
