/*
 * Holds one level being played, with clicks accepted at 0..4 on each axis, and drives it through a
 * numbered state machine. load reads a level's size byte and cells, sets the move and time limits
 * and resets to waiting. placeMove expands a clicked cell's 3x3 pattern into a pending list of
 * cell changes and enters state 2; commitMove later pushes an undo snapshot and writes those
 * changes to the board. tick, fed elapsed time, commits a pending move after an idle delay and
 * ends an idle game as cleared or out of limits, telling the owning Player at start, on each move
 * and at the end. save and restore handle the same fixed sequence of ints followed by the board,
 * and scaleImage is a standalone image resampler.
 */
package tube42.brickade2.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/** This represents a game in progress */ 
public class Game {
    /**
     * Receives the onStart, onMove and onEnd callbacks; only the package constructor sets it.
     */
    private Player owner;
    /**
     * Cell changes of the move placed last; commitMove applies them and then empties the list.
     */
    private EntryList moveList;
    private Board board;
    /**
     * Board snapshots pushed by commitMove before a move is written, and popped by undo.
     */
    private UndoStack undo;

    // state of progress
    // state: 0 waiting, 1 idle, 2 committing move, 3 board cleared,
    //        4 out of moves or time, 5 stopped, 6 paused
    private int state, levelId, timeLimit, moveLimit, boardSize, usedTime, moves;
    /**
     * lastState starts at -1, so the first tick always reports a change; idleTime counts tick time
     * since the last placeMove.
     */
    private int lastState, idleTime;

    Game(Player p)
    {
        owner = p;
        // Starts stopped (5) until load resets it to waiting.
        state = 5;
        board = new Board();
        undo = new UndoStack();
        moveList = new EntryList(26);
        lastState = -1;
    }

    public Game() {}

    /**
     * Returns src itself when the size already matches; otherwise builds a new image in two
     * passes. The first halves by 2x2 averaging while both sides are more than twice the target,
     * and the second resamples bilinearly in 8-bit fixed point. For example, a width of 100 going
     * to 20 halves to 50, then 25, and stops because 25 is not above 40.
     */
    public static Image scaleImage(Image src, int nw, int nh, boolean colors, boolean finalOnly)
    {
        int w = src.getWidth();
        int h = src.getHeight();

        if(nw == w && nh == h) {
            return src;
        }

        int data[];
        Image dst = src;

        // first, reduce the image in steps of 0.5
        while(w > nw << 1 && h > nh << 1) {
            int nw2 = w >> 1;
            int nh2 = h >> 1;
            int data2[] = new int[nw2 * nh2];
            int pos2 = 0;
            // Holds the pair of source rows that each halved output row averages.
            int data3[] = new int[w * 2];

            for(int y = 0; y < nh2; y++) {
                dst.getRGB(data3, 0, w, 0, y << 1, w, 2);
                int pos3 = 0;
                int pos3_ = w;

                int c, c11, c12, c21, c22;
                for(int x = 0; x < nw2; x++) {
                    c11 = data3[pos3];
                    c12 = data3[pos3 + 1];
                    c21 = data3[pos3_];
                    c22 = data3[pos3_ + 1];

                    // Red and blue sit in separate bytes, so four of each sum without touching
                    // each other; after the divide by 4, the mask clears red remainder bits that
                    // the shift moved below bit 16.
                    c = ((c11 & 0xff00ff) + (c12 & 0xff00ff) +
                         (c21 & 0xff00ff) + (c22 & 0xff00ff)) >> 2;

                    c &= 0xff00ff;

                    // Alpha and green are each shifted down by 2 before adding, so four alpha
                    // values cannot overflow past the top bit; the mask again clears the remainder
                    // bits.
                    c += ((((c11 & 0xff00ff00) >>> 2) + ((c12 & 0xff00ff00) >>> 2) +
                           ((c21 & 0xff00ff00) >>> 2) + ((c22 & 0xff00ff00) >>> 2))
                          & 0xff00ff00);

                    data2[pos2++] = c;
                    pos3 += 2;
                    pos3_ += 2;
                }
            }

            // The next pass continues from the halved image, with w and h now holding its size.
            dst = Image.createRGBImage(data2, w = nw2, h = nh2, true);
        }

        // now scale that one
        data = new int[nw * nh];

        int pos = 0;

        int u[] = new int[w];
        int v[] = new int[w];

        for(int y = 0; y < nh; y++) {

            // Source row in 8.8 fixed point: h 10, nh 4 and y 1 give 640, which is row 2 with
            // fraction 128.
            int rowPos = (y * h << 8) / nh;
            int row = rowPos >> 8;
            int rowFraction = rowPos & 0xff;
            int nc = row + 1;
            // The last row has no row below it, so the fraction is dropped and only that row is
            // used.
            if(nc >= h) {
                nc = h - 1;
                rowFraction = 0;
            }

            dst.getRGB(u, 0, w, 0, row, w, 1);
            
            // The second row is fetched only when its weight is non-zero.
            if(rowFraction != 0) {
                dst.getRGB(v, 0, w, 0, nc, w, 1);
            }

            for(int xx = 0; xx < nw; xx++) {
                int colPos = (xx * w << 8) / nw;
                int col = colPos >> 8;
                int colFraction = colPos & 0xff;
                int nx = col + 1;
                if(nx >= w) {
                    nx = w - 1;
                    colFraction = 0;
                }

                // Blends each of the two neighbouring columns with the row below by rowFraction,
                // then blends those two results by colFraction, always passing a 0..255 weight to
                // EntryList.blendColor.
                int left = u[col];
                int right = u[nx];
                if(rowFraction != 0) {
                    left = EntryList.blendColor(v[col], left, rowFraction);
                    right = EntryList.blendColor(v[nx], right, rowFraction);
                }

                data[pos++] = EntryList.blendColor(right, left, colFraction);
            }
        }
        return Image.createRGBImage(data, nw, nh, true);
    }


    /* *****************************************************************
     * Query
     */
    public final int getState()          { return state; }
    /**
     * True only for state 3 (cleared) or 4 (out of moves or time).
     */
    public final boolean isRunning()     { return state == 3 || state == 4; }
    /**
     * True in states 0, 3, 4 and 6, so tick adds elapsed time only in states 1, 2 and 5.
     */
    public final boolean canMove()       { return state == 0 || isRunning() || state == 6; }
    public final Board getBoard()        { return board; }
    public final int getLevelId()        { return levelId; }
    /**
     * The remaining time is shifted down 10 bits, so the full limit set by load reads as 999.
     */
    public final int getTime()           { return (timeLimit - usedTime) >> 10; }
    public final int getMoves()          { return moves; }
    public final int getBoardSize()      { return boardSize; }
    public final int getRemainingMoves() { return moveLimit - moves; }
    public final EntryList getMoveList() { return moveList; }
    public final int getIdleTime()       { return idleTime; }
    
    /* *****************************************************************
     * API
     */    

    // commit any move that is in progress. Should be called
    // at the start of every method that references cells
    private void commitMove() {
        // The snapshot is pushed before any cell changes, so undo restores the board as it was
        // before the move.
        if(state == 2) {
            int i;
            Cell c;
            undo.push(board);
            for(i = 0; i < moveList.getSize(); i++) {
                c = moveList.get(i);
                board.setCell(c.toX, c.toY, c.newType);
            }
            moveList.clear();
            state = 1;
        }
    }

    public final void pause() {
        commitMove();
        // Only an idle game pauses; the commit first turns a pending move into idle, so a game in
        // state 2 can pause too.
        if(state == 1) {
            state = 6;
        }
    }
        
    public final void resume() {
        if(state == 6) {
            state = 1;
        }
    }

    public final void finishMove() {
        commitMove();
    }
    
    /**
     * States other than waiting and paused are left unchanged.
     */
    public final void ready() {
        switch(state) {
        case 0:
        case 6:
            state = 1;
            break;
        }
    }

    public final void load(int lev, byte data[], int ofs) {
    	levelId = lev;

        // calculate move and time limits
        int p = ofs;
        // Every level gets the same time limit; only the move limit depends on the data.
        timeLimit = 1022976;
        boardSize = data[p++];
        // A non-positive size byte falls back to 199, which gives a move limit of 403.
        if(boardSize <= 0) boardSize = 199;
        
        // For example, size 3 gives 11 moves; restore inverts this formula.
        moveLimit = 5 + (boardSize << 1);
        
        // skip two header bytes
        p++;
        p++;

        board.readCells(data, p, false);

        reset(true);
    }

    public final void reset(boolean initial) {
        moves = 0;
        usedTime = 0;
        // load passes true and starts in waiting (0); a replay starts directly in idle (1).
        state = (initial ? 0 : 1);
        board.restoreCells();
        undo.clear();
        // The owner records a game start in its statistics.
        owner.onStart();
    }

    public final void stop() {
        state = 5;
    }

    /**
     * Allowed only while idle; undo commits any pending move first so this can pass.
     */
    public final boolean canUndo() { return (state == 1) && !undo.isEmpty(); }        

    public final void undo() {
        // Committing first means an undo during the idle delay pushes the pending move and then
        // pops it straight back, reverting it.
        commitMove();
        if(canUndo()) {
            undo.pop(board);
            moves--;
        }
    }

    public final boolean placeMove(int click_x, int click_y) {

        // Clicks outside 0..4 on either axis are rejected before any state changes.
        if(click_x < 0 || click_x >= 5) return false;
        if(click_y < 0 || click_y >= 5) return false;

        if(usedTime >= timeLimit) return false; 

        if(moves >= moveLimit) return false;

        // A still-pending earlier move is written before this one reads the board.
        commitMove();
        
    	int id = board.getCell(click_x, click_y);
    	// Only ids from 1 to patterns.length - 2 can start a move.
    	if(id >= Board.patterns.length - 1) return false;
        if(id == 0) return false; // empty cell

        moveList.clear();
        idleTime = 0;
        state = 2;

        // The move is counted as soon as it is placed, before its changes reach the board.
        moves++;
        
        int i, j, k, n = 0, x, y, v;
        // Nine digit characters are read row by row over the 3x3 block centred on the click, so
        // for a click at (0,0) the first digit maps to (-1,-1).
        String pattern = Board.patterns[id];

        for(j = 0; j < 3; j++) {
            for(i = 0; i < 3; i++) {

                k = pattern.charAt(n++) - '0';
                x = click_x - 1 + i;
                y = click_y - 1 + j;
                v = board.getCell(x, y);

                // The centre is always recorded with 0, a neighbour whose digit is 0 is not
                // recorded, and a neighbour that is already non-empty is recorded with 0.
                if(i == 1 && j == 1) {
                    k = 0;
                } else if(k == 0) {
                    continue;
                } else if(v != 0) {
                    k = 0;
                }

                moveList.add(new Cell(id, click_x, click_y, k, x, y, v, (i == 1 && j == 1)));
            }
        }
        owner.onMove();
        return true;
    }

    // return true for animation or board update
    public final boolean tick(int delta_time) {

        // update time
        if(!canMove()) {
            usedTime += delta_time;
        }        

        if(state == 2) {
            idleTime += delta_time;
            // Past 248 units of idling, the pending move is written and the state returns to idle.
            if(idleTime > 248) {
                commitMove();
            }
            // always return true in order to redraw the grid
            return true;
        }
        
        // check game progress
        if(state == 1) {
        	// Cleared takes precedence when the board is clear and the limits are also spent.
        	if(board.isCleared()) {
        		state = 3;
        	} else if((moves >= moveLimit) || (usedTime >= timeLimit)) {
        		state = 4;
        	}
            if(state == 3 || state == 4) {
                // Only reached on leaving idle, so onEnd fires once per game end.
                owner.onEnd();
            }
        }
        
        boolean changed = state != lastState;
        lastState = state;

    	return state == 2 || changed;
    }
    
	public final void save(DataOutputStream os) throws IOException {
		int i;
		
		// The order state, level, time limit, move limit, used time, moves must match restore;
		// boardSize, idleTime and lastState are not written.
		os.writeInt(state);
		os.writeInt(levelId);
		os.writeInt(timeLimit);
		os.writeInt(moveLimit);
		os.writeInt(usedTime);
		os.writeInt(moves);
		
		// Sixteen zero ints of padding; restore skips the same count, so both sides must stay in
		// step.
		for(i = 0; i < 16; i++) {
		    os.writeInt(0);
		}
		
		board.save(os);
	}
	
	public final void restore(DataInputStream is, int subver) throws IOException
    {
		int i;
		state = is.readInt();
		levelId = is.readInt();
		timeLimit = is.readInt();
		moveLimit = is.readInt();
		usedTime = is.readInt();
		moves = is.readInt();
		// the par is not saved: it follows from the move limit
		boardSize = (moveLimit - 5) >> 1;
	
		for(i = 0; i < 16; i++) {
		    is.readInt();
        }
	    
		board.load(is);
	}           
}
