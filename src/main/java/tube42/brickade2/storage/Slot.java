package tube42.brickade2.storage;

/** This represents one level entry */ 
public class Slot {
    public int end;
    public int start;
    public String label;
    public int low;
    public int high;
    
    public Slot(int t, int v, String l, int r, int sco)
    {
    	end = t;
    	start = v;
    	label = l;
    	low = r;
    	high = sco;
    }

    public Slot() {}
    
    /**
     * t <= 0 becomes 1, and dt is clamped to [0, t]. lerp(0, 100, 5, 10) = 50; division truncates.
     */
    public static int lerp(int from, int to, int dt, int t)
    {
        // interpolate between "from" and "to",
        // "dt" time units have passed of total "t"
        // time units
        if(t <= 0) t = 1;
        if(dt < 0) dt = 0;
        if(dt > t) dt = t;

        return (to * dt + from * (t - dt))/ t;
    }            
}
