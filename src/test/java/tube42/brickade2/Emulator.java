package tube42.brickade2;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import tube42.lib.ui.Screen;
import tube42.lib.ui.canvas.BaseCanvas;
import tube42.lib.util.EventListener;
import tube42.lib.util.MidletBase;

/** Starts the MIDlet in the headless emulator and drives it as a user would. */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

    /** starts tube42.brickade2.Main with RMS in memory; statsUrl may be null */
    static void start(String statsUrl) throws Exception {
        File jad = File.createTempFile("brickade2", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-1: Brickade 2, , tube42.brickade2.Main\nMIDlet-Name: Brickade 2\n"
                + "MIDlet-Vendor: tube42\nMIDlet-Version: 1.0.0\n");
            if (statsUrl != null) w.write("Stats-URL: " + statsUrl + "\n");
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--propertiesjad", jad.getPath(), "tube42.brickade2.Main"});
        waitFor(() -> screen() instanceof tube42.brickade2.screen.SplashScreen
            || screen() instanceof tube42.brickade2.screen.PlayerList);
    }

    static MIDletAccess midlet() {
        return MIDletBridge.getMIDletAccess();
    }

    static DisplayAccess display() {
        return midlet().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** the Screen shown on the canvas, when the canvas is the current displayable */
    static Screen screen() {
        Displayable d = current();
        return d instanceof BaseCanvas ? ((BaseCanvas) d).getScreen() : null;
    }

    /** paints the canvas once, as the device does before the user presses anything */
    static void paint() {
        BaseCanvas canvas = (BaseCanvas) current();
        Image img = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(img.getGraphics());
    }

    static void key(int code) {
        paint();
        display().keyPressed(code);
    }

    static void tap(int x, int y) {
        paint();
        display().pointerPressed(x, y);
    }

    /** posts a message to the ScreenController, as the screens do */
    static void post(int cmd, Object data) throws Exception {
        Field f = MidletBase.class.getDeclaredField("controller");
        f.setAccessible(true);
        Field sc = GameController.class.getDeclaredField("sc");
        sc.setAccessible(true);
        ((EventListener) sc.get(f.get(midlet().midlet))).postMessage(cmd, null, data);
    }

    static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!Boolean.TRUE.equals(cond.call())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; shown: " + current() + " / " + screen());
            Thread.sleep(20);
        }
    }
}
