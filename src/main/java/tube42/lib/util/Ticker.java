/*
 * Runs a background thread that keeps ticking whatever screen the newest registered BaseCanvas
 * shows. Each pass it looks the canvas up again, so a screen change is picked up on the next pass.
 * It ticks only while running is set, the canvas is shown and the screen is a CanvasContent, and
 * it repaints only when advanceTick reports a change.
 */
package tube42.lib.util;

import tube42.lib.ui.Screen;
import tube42.lib.ui.canvas.BaseCanvas;
import tube42.lib.ui.canvas.CanvasContent;

/* ==================================================================== */

/** Thread that advances the screen shown on the canvas at its own interval */
public final class Ticker implements Runnable
{
    private boolean running;

    public Ticker()
    {
        running = true;
        Thread t = new Thread(this);
        // The thread starts as soon as the object is built, so ticking begins with no further
        // call.
        t.start();
    }

    public final void setRunning(boolean running)
    {
        this.running = running;
    }

    public final void run()
    {
        long last = System.currentTimeMillis();
        for(;;) {
            // Used when nothing is ticked, so the thread checks again every 100 ms.
            int interval = 100;
            BaseCanvas canvas = (BaseCanvas) Registry.find(BaseCanvas.class);
            Screen screen = canvas == null ? null : canvas.getScreen();

            if(screen instanceof CanvasContent && running && canvas.isShown()) {
                CanvasContent content = (CanvasContent) screen;
                interval = content.getInterval();
                long now = System.currentTimeMillis();
                if(content.advanceTick((int) (now - last))) canvas.repaint();
                last = now;
            } else {
                // Resetting the clock here means time spent paused or hidden is not passed to the
                // next advanceTick as elapsed time.
                last = System.currentTimeMillis();
            }

            try {
                Thread.sleep(interval);
            } catch(InterruptedException ex) {
                // An interrupt ends the thread for good.
                return;
            }
        }
    }
}
