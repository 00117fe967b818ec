/*
 * Keeps one player's counters, a best score for each level id, and a stage for each achievement
 * category. recordGameResult reads the finished game's state from the player: a win updates the
 * level score and the won, levels and theme-completion achievements, and a loss updates the lost
 * count. updateAchievement moves a category's stage up through its threshold row. The display
 * getters turn stages into threshold text, stage numbers, a percentage and a rank title, and save
 * and load write and read every field in one fixed order.
 */
package tube42.brickade2.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import tube42.brickade2.storage2.Game;

/* ==================================================================== */

/** collect game data and gives achievemet progress */
public final class Statistics
{


    /**
     * One row per category, in the order of labels; stage k means the counted value has reached
     * row[k].
     */
    private static final int[][] thresholds = {
        // count all games you won
        { 1, 3, 5, 10, 25, 50, 100, 150, 200, 300, 400 },

        //  count all games you lost
        {1, 3, 5, 10, 25, 50, 100, 500, 1000, 5000},

        //  count all light tounths
        { 10, 50, 100, 500, 1000, 10000, 50000, 100000},
        // count all levels completed
        {  5, 10, 25, 50, 100, 150, 200, 300, 400, 500},

        // count themes that are 25%, 50%, 75% and 100% completed
        {  1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
        {  1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
        {  1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
        {  1, 2, 3, 4, 5, 6, 7, 8, 9, 10},




    };

    /**
     * Every entry is true; a false entry would advance the stage while the value is at or below
     * the next threshold.
     */
    private static  boolean[] ascending = {
        true,  // games wn
        true,  // games lost
        true,  // light toggled
        true, // levels completed

        true,  // themes 25% completed
        true,  // themes 50% completed
        true,  // themes 75% completed
        true,  // themes 100% completed

    };

    private static final String[] labels = {
        "Smartass: games won",
        "Moron: games lost",
        "Lights toggled",
        "Levels completed",
        "Theme 25% completed",
        "Theme 50% completed",
        "Theme 75% completed",
        "Theme 100% completed",
    };

    // ===========================================================================
    private Player player;
    /**
     * Indexed by level id: 0 means unsolved, and any other value is the best score, from 1 to 10.
     */
    private int[] levelScores;

    private int gamesStarted;
    private int gamesWon;
    private int gamesLost;
    private int lightsToggled;
    /**
     * There are 32 slots, but only the first thresholds.length (8) are updated; -1 means no stage
     * has been reached.
     */
    private int[] achievementStages;


    // ===========================================================================
    public Statistics(Player player)
    {
        this.player = player;
        levelScores = new int[2000];

        gamesStarted = 0;
        gamesWon = 0;
        gamesLost = 0;
        lightsToggled = 0;

        achievementStages = new int[32];

        for(int i = 0; i < achievementStages.length; i++) {
            achievementStages[i] = -1;
        }

        for(int i = 0; i < levelScores.length; i++) {
            levelScores[i] = 0;
        }

    }

    // ===========================================================================
    public final int getLevelScore(int index) {
        // Ids outside 0 to 1999 read as 0, meaning unsolved.
        return  (index < 0 || index >= levelScores.length) ? 0 :
                levelScores[index] ;
    }


    // ===========================================================================
    public final int countCompletedLevels() {
        int total = 0;
        LevelInfo[] info = Game.getLevelSets();

        for(int i = 0; i < info.length; i++) {
            total += countCompletedLevels(info[i]);
        }
        return total;
    }

    // ===========================================================================
    public final int countCompletedLevels(LevelInfo info) {
        int count = 0;
        // A group covers ids from firstLevel to firstLevel + levelCount - 1. For example,
        // firstLevel 20 with levelCount 10 covers ids 20 to 29.
        for(int i = info.firstLevel; i < info.firstLevel + info.levelCount; i++) {
            // There is no bounds check here, so firstLevel + levelCount must not exceed 2000.
            if(levelScores[i] != 0) count++;
        }
        return count;
    }

    // ===========================================================================
    public final int findFirstUnsolved(LevelInfo info) {
        for(int i = info.firstLevel; i < info.firstLevel + info.levelCount; i++) {
            // Returns the lowest unsolved id of the group, or -1 when all are solved.
            if(levelScores[i] == 0) return i;
        }
        return -1;
    }

    // ===========================================================================
    final void recordGameStart() {
        gamesStarted++;
    }


    // ===========================================================================
    final void recordGameResult() {
        // Must be called after the game has reached its final state, since that state selects the
        // branch.
        final int state = player.getGame().getState();
        final int levelId = player.getGame().getLevelId();

        if(state == 3) { // won
            gamesWon++;
            // Each move beyond the board size costs one point: boardSize 6 with 8 moves scores 10
            // - 2 = 8, while 20 moves would give -4 and is raised to 1. Only a better score
            // replaces the stored one.
            int score = Math.max(1, 10 - (player.getGame().getMoves() - player.getGame().getBoardSize()));
            levelScores[levelId] = Math.max(levelScores[levelId], score);
            updateAchievement(0, gamesWon);

            // levels completed
            updateAchievement(3, countCompletedLevels());

            LevelInfo[] info = Game.getLevelSets();
            int t25 = 0, t50 = 0, t75 = 0, t100 = 0;
            for(int i = 0; i < info.length; i++) {
                int total = info[i].levelCount;
                int things = countCompletedLevels(info[i]);

                // Groups without levels are skipped, so they never count as completed.
                if(total == 0) continue;

                // The integer comparison avoids division: 3 of 10 solved gives 300 >= 250, which
                // counts toward 25%, but 300 < 500, which does not count toward 50%.
                if(100 * things >= 25 * total) t25++;
                if(100 * things >= 50 * total) t50++;
                if(100 * things >= 75 * total) t75++;
                if(100 * things >= 100 * total) t100++;
            }

            // The theme categories sit right after "levels completed", at indexes 4 to 7.
            updateAchievement(3 + 1, t25);
            updateAchievement(3 + 2, t50);
            updateAchievement(3 + 3, t75);
            updateAchievement(3 + 4, t100);

        } else if(state == 4) { // lost
            gamesLost++;
            updateAchievement(1, gamesLost);

        }

    }

    // ===========================================================================
    final void recordLightToggle() {
        lightsToggled++;
        updateAchievement(2, lightsToggled);
    }


    // ===========================================================================
    public final int getAchievementCount() {
        // Returns 32, the number of stage slots, not the 8 categories that have labels.
        return achievementStages.length;
    }

    // ===========================================================================
    private int getAchievementStage(int index) {
        return (index < 0 || index >= achievementStages.length) ? -1 :
               achievementStages[index];
    }




    // ===========================================================================
    public final boolean hasAchievement(int index) {
        return getAchievementStage(index) != -1;
    }

    // ===========================================================================
    public static String getLabel(int index) {
        return (index < 0 || index >= labels.length) ? null :
               labels[index];
    }

    // ===========================================================================
    public final String getThresholdText(int index) {
        // The threshold of the current stage, or "-" when no stage has been reached.
        return formatThreshold(index, 0);
    }

    // ===========================================================================
    public final int getAchievementStageNumber(int index) {
        // Gives stage + 1, so 0 means no stage and a full row of 11 thresholds ends at 11.
        return (index < 0 || index >= achievementStages.length) ? 0 :
               achievementStages[index] + 1;
    }

    // ===========================================================================
    public final int getStageCount(int index) {
        // Adds 1 for the "no stage yet" level.
        return (index < 0 || index >= thresholds.length) ? 0 :
               thresholds[index].length + 1;
    }


    // ===========================================================================
    public final String getNextThresholdText(int index) {
        // The threshold of the next stage, or "-" when the top stage has been reached.
        return formatThreshold(index, 1);
    }


    // ===========================================================================
    private String formatThreshold(int index, int offs) {
        if(index < 0 || index >= thresholds.length) return null;

        int[] thresh = thresholds[index];
        int stage = getAchievementStage(index) + offs;

        // Stage -1 with offs 0, or the last stage with offs 1, falls outside the row.
        if(stage < 0 || stage >= thresh.length) {
            return "-";

        } else {
            return Integer.toString(thresh[stage]);
        }
    }

    // ===========================================================================
    public final int getProgressPercent() {
        int total = 0, found = 0;

        for(int i = 0; i < thresholds.length; i++) {
            // Each category adds its stage count to total and stage + 1 to found; the current rows
            // give total 87, so a player with no stages scores 0%.
            total += 1 + thresholds[i].length;
            found += 1 + achievementStages[i];
        }
        if(total <= 0) total = 1;

        return (100 * found) / total;
    }

    // ===========================================================================
    public final String getRankTitle() {
        int total = 0, found = 0;

        for(int i = 0; i < thresholds.length; i++) {
            total += 1 + thresholds[i].length;
            found += 1 + achievementStages[i];
        }
        if(total <= 0) total = 1;
        // found is capped one below total so that the index stays below len.
        if(found >= total) found = total - 1;

        int len = Names.ranks.length;
        // The rank title is spread evenly over the stages: found 40 of 87 picks index 40 * len /
        // 87.
        int rank = (found * len) / total;
        if(rank < 0) rank = 0;
        if(rank >= len) rank = len - 1;

        return Names.ranks[rank];
    }

    // ===========================================================================
    private void updateAchievement(int index, int value) {
        int[] thresh = thresholds[index];
        boolean asc = ascending[index];

        int newStage;
        int oldStage = newStage = achievementStages[index];
        if(asc) {
            // The loop can pass several thresholds in one call: with no stage and 5 wins, it stops
            // at stage 2, the threshold of 5. Stages never go down.
            while(newStage < thresh.length - 1 && value >= thresh[ newStage+1 ]) {
                newStage++;
            }

        } else {
            while(newStage < thresh.length - 1 && value <= thresh[ newStage+1 ]) {
                newStage++;
            }

        }

        // Unchanged stages return early, so nothing is stored or logged.
        if(oldStage == newStage) return;


        achievementStages[index] = newStage;


        System.out.println("NEW AC: old = " + oldStage + ", new = " + newStage + ", data = " + value);
        System.out.println(getLabel(index)
                           + " " + formatThreshold(index, 0)
                           + " -- " + formatThreshold(index, 1));



    }


    // ===========================================================================
    public final void save(DataOutputStream out) throws IOException {
        // The layout is 4 counters, 32 stage ints, 2000 level scores and then 128 zero ints, 2164
        // ints in all; load reads the same order.
        out.writeInt(gamesStarted);
        out.writeInt(gamesWon);
        out.writeInt(gamesLost);
        out.writeInt(lightsToggled);

        for(int i = 0; i < achievementStages.length; i++) {
            out.writeInt(achievementStages[i]);
        }

        for(int i = 0; i < levelScores.length; i++) {
            out.writeInt(levelScores[i]);
        }

        for(int i = 0; i < 128; i++) out.writeInt(0);
    }


    // ===========================================================================
    public final void load(DataInputStream in) throws IOException {
        gamesStarted = in.readInt();
        gamesWon = in.readInt();
        gamesLost = in.readInt();
        lightsToggled = in.readInt();

        for(int i = 0; i < achievementStages.length; i++) {
            achievementStages[i] = in.readInt();
        }

        for(int i = 0; i < levelScores.length; i++) {
            levelScores[i] =  in.readInt();
        }

        // The trailing reserved ints are read and dropped so that the stream position matches
        // save.
        for(int i = 0; i < 128; i++) in.readInt();
    }


} // end of class Statistics
