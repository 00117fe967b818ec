package tube42.brickade2.storage;

/** This represents one row of the global scoreboard */ 
public class Slot {
    public int place;
    public int highlight;
    public String name;
    public int levels;
    public int percent;
    
    public Slot(int place, int highlight, String name, int levels, int percent)
    {
    	this.place = place;
    	this.highlight = highlight;
    	this.name = name;
    	this.levels = levels;
    	this.percent = percent;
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
