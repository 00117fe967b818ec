/*
 * Keeps players in insertion order in a Vector and tracks one selected player. load clears the
 * list, reads a count, then creates and loads each player in turn; save writes the count followed
 * by each player's data.
 */
package tube42.brickade2.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** This represents a list of players */ 
public final class PlayerList {
	private Vector players;
	private Player selected;

    public PlayerList()
    {
    	players = new Vector();
    	selected = null;    	
    }

    // methods
    public final int count() { return players.size(); }
    
    public final Player get(int id)
    {
    	// An out-of-range id gives null instead of throwing.
    	if(id < 0 || id >= players.size()) return null;
    	else {
    		return ((Player) players.elementAt(id));
    	}
    }

    /**
     * An invalid id leaves nothing selected.
     */
    public final void select(int id)    { selected = get(id);   }
    public final Player getSelected()   { return selected;      }
    /**
     * Unlike get, an invalid id here makes the Vector throw.
     */
    public final void remove(int id)    { players.removeElementAt(id); }
    public final void addPlayer(String n){ players.addElement(new Player(n)); }
        
    public final void load(DataInputStream is, int subver) throws IOException
	{
		int i, n;
		n = is.readInt();
		players.removeAllElements();
		for(i = 0; i < n; i++) {
			// The empty name is a placeholder that Player.load replaces.
			addPlayer("");			
			get(i).load(is, subver);
		}    			
	}    
    
    public final void save(DataOutputStream os) throws IOException
	{
		int i, n;
		n = players.size();		
		os.writeInt(n);
		for(i = 0; i < n; i++) {
			get(i).save(os);
		}    			
	}
}
