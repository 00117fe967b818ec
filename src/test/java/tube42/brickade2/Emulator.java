package tube42.brickade2;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import tube42.brickade2.screen.MainMenu;
import tube42.brickade2.screen.PlayerList;
import tube42.lib.ui.Screen;
import tube42.lib.ui.canvas.BaseCanvas;

/** Starts the MIDlet in the headless emulator and drives it as a user would. */
public final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

    /** starts tube42.brickade2.Main with RMS in memory; statsUrl may be null */
    public static void start(String statsUrl) throws Exception {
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
            || screen() instanceof PlayerList);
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

    /** runs the task in the event thread, as the device does, and waits until the events it queues have run */
    static void run(Runnable task) throws Exception {
        Display d = Display.getDisplay(midlet().midlet);
        CountDownLatch done = new CountDownLatch(1);
        d.callSerially(() -> { task.run(); d.callSerially(() -> d.callSerially(done::countDown)); });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static void settle() throws Exception {
        run(() -> {});
    }

    /** paints the canvas once, as the device does before the user presses anything */
    static void paint() {
        BaseCanvas canvas = (BaseCanvas) current();
        Image img = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(img.getGraphics());
    }

    /** paints the canvas and returns the texts drawn, with their x and y */
    static List<Object[]> drawn() {
        List<Object[]> out = new ArrayList<>();
        ((BaseCanvas) current()).paint(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) { out.add(new Object[] {s, x, y}); }
            public void setColor(int c) {}
            public void setFont(Font f) {}
            public void setClip(int x, int y, int w, int h) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void drawRect(int x, int y, int w, int h) {}
            public void drawLine(int x, int y, int x2, int y2) {}
            public void drawImage(Image i, int x, int y, int a) {}
        });
        return out;
    }

    /** the texts drawn, each between bars */
    static String text() {
        StringBuilder sb = new StringBuilder("|");
        for (Object[] d : drawn()) sb.append(d[0]).append('|');
        return sb.toString();
    }

    static void key(int code) throws Exception {
        paint();
        display().keyPressed(code);
        settle();
    }

    static void tap(int x, int y) throws Exception {
        paint();
        display().pointerPressed(x, y);
        settle();
    }

    /** taps the first drawn text that starts with the label */
    static void tap(String label) throws Exception {
        for (Object[] d : drawn())
            if (((String) d[0]).startsWith(label)) {
                tap((Integer) d[1], (Integer) d[2] + 1);
                return;
            }
        fail(label + " not shown in " + text());
    }

    /** chooses the command of the current Form or TextBox that has the label */
    static void command(String label) throws Exception {
        Displayable d = current();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        for (Object c : (Vector<?>) m.invoke(d))
            if (((Command) c).getLabel().equals(label)) {
                run(() -> display().commandAction((Command) c, d));
                return;
            }
        fail(label + " not on " + d);
    }

    /** posts a message to the ScreenController, as the screens do */
    static void post(int cmd, Object data) throws Exception {
        Object gc = field(midlet().midlet, "controller");
        ScreenController sc = (ScreenController) field(gc, "sc");
        run(() -> sc.postMessage(cmd, null, data));
    }

    /** adds a player on the player list and chooses it: the main menu is then shown */
    static void choosePlayer(String name) throws Exception {
        tap("Add new player");
        ((TextBox) current()).setString(name);
        command("OK");
        tap(name);
        show(MainMenu.class);
    }

    static void show(Class<?> type) throws Exception {
        waitFor(() -> type.isInstance(screen()));
    }

    /** a field of the object or of one of its classes' parents */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ex) {
                if (c.getSuperclass() == null) throw ex;
            }
        }
    }

    static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!Boolean.TRUE.equals(cond.call())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; shown: " + current() + " / " + screen());
            Thread.sleep(20);
        }
    }
}
