/*
 * Growable list of scoreboard Slots, stamped with its creation time in milliseconds from
 * System.currentTimeMillis.
 */
package tube42.brickade2.storage;

import java.util.Vector;

/** This represents the rows of a global scoreboard */ 
public final class Timeline {
	private Vector items;
	private long createdAt;

    public Timeline(int cap, int inc)
    {
    	items = new Vector();
    	createdAt = System.currentTimeMillis();

    	items.removeAllElements();
    }

    public final long getCreatedAt() { return createdAt; }
    public final int size() { return items.size(); }
    
    public final Slot get(int id)
    {
    	// An id outside 0..size-1 gives null instead of throwing.
    	if(id < 0 || id >= items.size()) return null;
    	else {
    		return ((Slot) items.elementAt(id));
    	}
    }
    
    public final void add(Slot m)
    {
    	items.addElement(m);
    }
    
}
