package tube42.brickade2.storage;

/** This represents one level entry */ 
public final class LevelInfo {
    public int levelNumber;
    public int bestTime;
    public int bestMoves;
    public int par;
    public String title;
    public String author;
    public boolean completed;
    
    /**
     * Arguments map to number, best time, title, author, best moves and par. completed always
     * starts true.
     */
    public LevelInfo(int id, int bt, String t, String a, int bm, int p)
    {
    	levelNumber = id;
    	bestTime = bt;
    	title = t;
    	author = a;
    	bestMoves = bm;
    	completed = true;
    	par = p;
    }
}
