package tube42.brickade2.storage;

/** This represents one level set */ 
public final class LevelInfo {
    public int firstLevel;
    public int levelCount;
    public int iconFrame;
    public int setsNeeded;
    public String title;
    public String author;
    public boolean unlocked;
    
    /**
     * Arguments map to first level, level count, title, author, icon frame and the sets needed to
     * unlock it. unlocked always starts true.
     */
    public LevelInfo(int firstLevel, int levelCount, String title, String author, int iconFrame, int setsNeeded)
    {
    	this.firstLevel = firstLevel;
    	this.levelCount = levelCount;
    	this.title = title;
    	this.author = author;
    	this.iconFrame = iconFrame;
    	unlocked = true;
    	this.setsNeeded = setsNeeded;
    }
}
