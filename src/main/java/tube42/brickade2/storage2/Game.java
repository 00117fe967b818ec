/*
 * Static store for the game's data. Settings and the player list are written to and read from the
 * first record of two RMS stores, and level bytes are read once from a bundled resource. A
 * player's progress is sent to a web scoreboard on a separate thread. The static fields are shared
 * by every caller: init and loadPlayerData fill them from storage, and until a player is selected,
 * getSelectedPlayer returns null and loadLevel fails. The last scoreboard reply is kept in
 * globalStats.
 */
package tube42.brickade2.storage2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import tube42.brickade2.storage.Cell;
import tube42.brickade2.storage.LevelInfo;
import tube42.brickade2.storage.Names;
import tube42.brickade2.storage.Player;
import tube42.brickade2.storage.PlayerList;
import tube42.brickade2.storage.Settings;
import tube42.brickade2.storage.Slot;
import tube42.brickade2.storage.Statistics;
import tube42.brickade2.storage.Timeline;
import tube42.lib.util.EventListener;
import tube42.lib.util.Events;
import tube42.lib.util.Registry;

/* ==================================================================== */

/** The game's data: settings, players, level sets and the global scoreboard */
public final class Game
{
    private static final String SETTINGS_STORE = "settings";
    private static final String PLAYER_STORE = "players";
    private static final int VERSION = 1;
    private static final String LEVEL_FILE = "/levels.dat";
    /** bytes a level takes in the level file */
    private static final int LEVEL_SIZE = 16;

    /** first level, level count, title, author, icon frame, sets needed to unlock */
    private static final LevelInfo[] levelSets = {
        new LevelInfo(0, 8, "Beginner", "tube42", 0, 0),
        new LevelInfo(8, 8, "Advanced", "tube42", 1, 1),
        new LevelInfo(16, 8, "Expert", "tube42", 2, 2),
        new LevelInfo(24, 0, "Master", "tube42", 3, 3),
    };

    private static PlayerList players = new PlayerList();
    private static LevelInfo selectedSet = null;
    private static Timeline globalStats = null;
    private static byte[] levelData = null;
    private static Random random = new Random();

    // ===========================================================================
    // settings and players, kept in RMS

    public static void init()
    {
        // Field order must match saveSettings: version, graphics mode, full screen, default level.
        // The version is read only to skip past it. With no record yet, the values already in
        // Settings stay and nothing is applied.
        try {
            byte[] data = readRecord(SETTINGS_STORE);
            if(data == null) return;
            DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
            is.readInt();
            Settings.graphicsMode = is.readInt();
            Settings.fullScreen = is.readBoolean();
            Settings.defaultLevel = is.readInt();
            // applyTheme also saves, so loading writes the same record back.
            applyTheme();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void saveSettings()
    {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);
            os.writeInt(VERSION);
            os.writeInt(Settings.graphicsMode);
            os.writeBoolean(Settings.fullScreen);
            os.writeInt(Settings.defaultLevel);
            writeRecord(SETTINGS_STORE, bos.toByteArray());
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadPlayerData()
    {
        try {
            byte[] data = readRecord(PLAYER_STORE);
            if(data == null) return;
            DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
            // Unlike the settings version, this one is handed to PlayerList.load along with the
            // stream.
            int subver = is.readInt();
            players.load(is, subver);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void savePlayerData()
    {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);
            os.writeInt(VERSION);
            players.save(os);
            writeRecord(PLAYER_STORE, bos.toByteArray());
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private static byte[] readRecord(String name) throws Exception
    {
        // Opening with create set to true turns a missing store into an empty one instead of an
        // error. The first record added to a new store gets id 1, the only id used here.
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
        } finally {
            // Closing in finally keeps the store's open count balanced even when the read throws.
            rs.closeRecordStore();
        }
    }

    private static void writeRecord(String name, byte[] data) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            // The first save adds the record, and later saves overwrite record 1 in place.
            if(rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
            else rs.setRecord(1, data, 0, data.length);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** puts the settings in force on the canvas and keeps them for the next start */
    public static void applyTheme()
    {
        Canvas canvas = (Canvas) Registry.find(Canvas.class);
        // Full screen needs a registered canvas; without one, only the save happens.
        if(canvas != null) canvas.setFullScreenMode(Settings.fullScreen);
        saveSettings();
    }

    // ===========================================================================
    // players

    public static PlayerList getPlayerList()
    {
        return players;
    }

    /** the selected player, or null before one is selected */
    public static Player getSelectedPlayer()
    {
        return players.getSelected();
    }

    public static void addPlayer(String name)
    {
        players.addPlayer(name);
    }

    public static String randomName()
    {
        String[][] names = Names.names;
        String name = pick(names[0]) + " " + pick(names[1]);
        // A name always has two parts, and nextInt(4) adds a third one time in four.
        if(random.nextInt(4) == 0) name += " " + pick(names[2]);
        return name;
    }

    private static String pick(String[] list)
    {
        return list[random.nextInt(list.length)];
    }

    // ===========================================================================
    // levels

    public static LevelInfo[] getLevelSets()
    {
        return levelSets;
    }

    public static void setSelectedLevelSet(LevelInfo info)
    {
        selectedSet = info;
    }

    /** the chosen set, or the one that holds the current game's level */
    public static LevelInfo getSelectedLevelSet()
    {
        Player p = getSelectedPlayer();
        // With no explicit choice, the set is worked out from the current level on each call and
        // not stored: level id 10 lies in 8..15, so Advanced is returned. Master holds no levels,
        // so an id of 24 or more matches no set and null is returned.
        if(selectedSet == null && p != null) {
            int id = p.getGame().getLevelId();
            for(int i = 0; i < levelSets.length; i++) {
                if(id >= levelSets[i].firstLevel && id < levelSets[i].firstLevel + levelSets[i].levelCount)
                    return levelSets[i];
            }
        }
        return selectedSet;
    }

    /** starts level n for the selected player; false when it cannot */
    public static boolean loadLevel(int n)
    {
        Player p = getSelectedPlayer();
        // The file is read once and kept; while it cannot be read, each call tries again.
        if(levelData == null) levelData = Cell.loadData(LEVEL_FILE);
        // Level n takes bytes n*16 to n*16+15, so a 384-byte file holds 24 levels: n = 23 needs
        // 384 bytes and passes, while n = 24 needs 400 and fails.
        if(p == null || levelData == null || n < 0 || (n + 1) * LEVEL_SIZE > levelData.length)
            return false;
        p.loadLevel(n, levelData, n * LEVEL_SIZE);
        return true;
    }

    // ===========================================================================
    // global scoreboard

    /** the scoreboard last fetched, or null */
    public static Timeline getGlobalStats()
    {
        return globalStats;
    }

    /**
     * Sends the player's figures to the scoreboard at the Stats-URL property and posts
     * okCode with the board that comes back, or errCode with a short message.
     */
    public static void submitGame(final Player player, final EventListener listener,
                                  final int okCode, final int errCode)
    {
        // The network work runs on its own thread so the caller is not held up, and results come
        // back only through the posted events.
        new Thread() {
            public void run() {
                try {
                    Timeline board = fetchStats(player);
                    // The board is stored before the post, so a listener that reads getGlobalStats
                    // sees it.
                    globalStats = board;
                    Events.post(listener, okCode, null, board);
                } catch(Exception ex) {
                    String msg = ex.getMessage();
                    // Some exceptions carry no message, so the exception's own text is sent
                    // instead.
                    Events.post(listener, errCode, null, msg == null ? ex.toString() : msg);
                }
            }
        }.start();
    }

    private static Timeline fetchStats(Player player) throws IOException
    {
        MIDlet midlet = (MIDlet) Registry.find(MIDlet.class);
        // getAppProperty reads the application descriptor or manifest; without a registered MIDlet
        // or this property, the submit fails with this message.
        String url = midlet == null ? null : midlet.getAppProperty("Stats-URL");
        if(url == null) throw new IOException("No Stats-URL");

        Statistics st = player.getProgress();
        // A URL that already has a query gets '&', and any other gets '?'; only the name needs
        // encoding, since the other two values are numbers.
        url += (url.indexOf('?') == -1 ? "?" : "&")
            + "name=" + encode(player.getName())
            + "&levels=" + st.countCompletedLevels()
            + "&percent=" + st.getProgressPercent();

        HttpConnection c = null;
        InputStream is = null;
        try {
            c = (HttpConnection) Connector.open(url);
            // Any status other than 200 fails the submit, with the code in the message.
            if(c.getResponseCode() != HttpConnection.HTTP_OK)
                throw new IOException("Server said " + c.getResponseCode());
            is = c.openInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int ch;
            while((ch = is.read()) != -1) os.write(ch);
            // All bytes are collected before the UTF-8 decode, so a multi-byte character is never
            // split.
            return readStats(new String(os.toByteArray(), "UTF-8"));
        } finally {
            // Both the stream and the connection are closed whether parsing succeeds or throws.
            if(is != null) is.close();
            if(c != null) c.close();
        }
    }

    /** one row a line: place, flag (2 for the caller), levels, percent, name */
    private static Timeline readStats(String reply) throws IOException
    {
        Timeline board = new Timeline(12, 4);
        int start = 0;
        while(start < reply.length()) {
            int end = reply.indexOf('\n', start);
            if(end == -1) end = reply.length();
            // Trimming drops a trailing carriage return, so lines ending in CR LF parse too; blank
            // lines are skipped.
            String line = reply.substring(start, end).trim();
            start = end + 1;
            if(line.length() == 0) continue;

            int[] values = new int[4];
            int pos = 0;
            // Only the first four commas separate numbers, and the rest, commas included, is the
            // name: "1,2,16,80,xyz" gives place 1, flag 2, 16 levels, 80 percent and the name
            // "xyz".
            for(int i = 0; i < 4; i++) {
                int comma = line.indexOf(',', pos);
                // One bad line fails the whole reply, and no partial board is returned.
                if(comma == -1) throw new IOException("Bad reply");
                try {
                    values[i] = Integer.parseInt(line.substring(pos, comma).trim());
                } catch(NumberFormatException ex) {
                    throw new IOException("Bad reply");
                }
                pos = comma + 1;
            }
            board.add(new Slot(values[0], values[1], line.substring(pos), values[2], values[3]));
        }
        return board;
    }

    /** URL-encodes the UTF-8 bytes of a text */
    private static String encode(String text) throws IOException
    {
        byte[] data = text.getBytes("UTF-8");
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < data.length; i++) {
            // Masking makes the byte 0..255, so the shift and mask below pick valid hex digits.
            int b = data[i] & 0xff;
            if((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
                sb.append((char) b);
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(b >> 4))
                  .append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return sb.toString();
    }
}
