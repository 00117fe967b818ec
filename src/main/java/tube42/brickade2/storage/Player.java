/*
 * Ties a named player to one Game and one Statistics object, both built with this player as owner.
 * The Game reports start, each move and end through onStart, onMove and onEnd, which forward to
 * the statistics. save writes the name, sixteen zero ints, the game and then the statistics, and
 * load reads them back in the same order.
 */
package tube42.brickade2.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Player {
	private String name;
	private Statistics progress = new Statistics(this);
	private Game game = new Game(this);

	public Player(String n) {
		name = n;
	}
	
    //**************************************************************************
    // level handling
    
    public final String getName() { return name; }
    public final Statistics getProgress() { return progress; }
    public final void loadLevel(int lev, byte []b, int ofs) { game.load(lev, b, ofs);  }
    public final Game getGame() { return game; }
    /**
     * False once the game is cleared, out of limits or stopped (states 3, 4 and 5).
     */
    public final boolean isActive() {
    	int s = game.getState();
    	return s != 3 && s != 4 && s != 5;
    }    

    public final void finishMove() { game.finishMove(); }
        
    //**************************************************************************
    // progress event handling    
    
    public final void onStart() { progress.recordGameStart(); }
    public final void onMove() { progress.recordLightToggle(); }
    public final void onEnd() { progress.recordGameResult(); }

    //**************************************************************************

    public final void save(DataOutputStream os) throws IOException
    {
        int i;
        os.writeUTF(name);
        for(i = 0; i < 16; i++) {
            os.writeInt(0);
        }
       	game.save(os);
       	progress.save(os);
    }
        
    public final void load(DataInputStream is, int subver) throws IOException
	{
        int i;
        name = is.readUTF();
        for(i = 0; i < 16; i++) {
            // Skips the sixteen padding ints that save writes.
            is.readInt();
        }
		game.restore(is, subver);
       	progress.load(is);
	}    
}
