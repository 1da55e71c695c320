/**
 * Character sprite state: position, direction, and animation state
 */
public final class MapWalker
{

	public BattleCanvas2 screen;
	public int x;
	public int y;
	public int direction;
	public byte step;
	public byte frameWidth;
	public byte frameHeight;
	public byte cellSize;
	public byte hitWidth;
	public byte hitHeight;
	private byte animFrame;
	/**
	 * Maps the four animation phases to sprite sheet columns 0, 1, 0 and 2, so column 0 is shown
	 * on every other phase.
	 */
	private int[] frameOrder = new int[4];

	/** Places the sprite in the given cell with its hit box centred, facing direction 3. */
	public final void setCell (int col, int row){
		// With the defaults (cell 16, hit box 16 by 8), only y is shifted, by (16 - 8) / 2 = 4, so
		// cell (2, 3) gives x 32 and y 52.
		this.x = (col * this.cellSize);
		this.y = (row * this.cellSize);
		if (this.cellSize > this.hitWidth) {
			this.x += 
				((this.cellSize - this.hitWidth) / 2);
		}
		if (this.cellSize > this.hitHeight) {
			this.y += 
				((this.cellSize - this.hitHeight) / 2);
		}
		this.direction = 3;
		this.animFrame = 0;
	}

	/** Moves one step in given direction and updates direction. */
	public final void move (int dir){
		// Direction 0 adds step to y, 1 subtracts it from x, 2 subtracts it from y and 3 adds it
		// to x. Any other value moves nothing but is still stored as the direction.
		if (dir == 0) {
			this.y += this.step;
		}
		else if (dir == 1) {
			this.x -= this.step;
		}
		else if (dir == 2) {
			this.y -= this.step;
		}
		else if (dir == 3) {
			this.x += this.step;
		}
		this.direction = dir;
	}

	public final void draw (int mapWidth, int mapHeight){
		// The frame is centred on the hit box, (24 - 16) >> 1 = 4 pixels to the left. With the
		// defaults drawY is y - 24 + 4 + 2, which is y - 18 taken modulo mapHeight.
		int drawX = this.x % mapWidth - ((this.frameWidth - this.hitWidth) >> 1);
		int drawY = this.y % mapHeight - this.frameHeight + (this.hitHeight >> 1) + 2;
		// animFrame is a byte that advanceAnim increments without bound, so after 127 it wraps to
		// a negative value. Resetting it here keeps the frameOrder index non-negative.
		if (this.animFrame < 0) {
			this.animFrame = 0;
		}
		// (animFrame + 3) >> 2 moves to the next phase every four ticks: tick 0 gives phase 0,
		// ticks 1 to 4 give phase 1, and ticks 5 to 8 give phase 2. The sheet row is direction *
		// frameHeight.
		BattleCanvas2.drawSpriteClipped(22, drawX, drawY, this.frameWidth, this.frameHeight, this.frameOrder[((this.animFrame + 3 >> 2) % 4)] * this.frameWidth, this.direction * this.frameHeight);
	}

	public final void resetAnim (){
		this.animFrame = 0;
	}

	public final void advanceAnim (){
		this.animFrame = ((byte)(this.animFrame + 1));
	}

	/**
	 * Returns the last pixel inside the hit box, not the first pixel past it; getRight does the
	 * same.
	 */
	public final int getBottom (){
		return this.y + this.hitHeight - 1;
	}

	public final int getRight (){
		return this.x + this.hitWidth - 1;
	}

	public final void  saveState (){
		// loadState must read back the same fields in the same order and types: three ints, then
		// one byte.
		this.screen.stream.writeInt(this.x);
		this.screen.stream.writeInt(this.y);
		this.screen.stream.writeInt(this.direction);
		this.screen.stream.writeByte(this.animFrame);
	}

	public final void  loadState (){
		this.x = this.screen.stream.readInt();
		this.y = this.screen.stream.readInt();
		this.direction = this.screen.stream.readInt();
		this.animFrame = this.screen.stream.readByte();
	}

	public MapWalker (BattleCanvas2 screen)
	{
		this.frameHeight = 24;
		this.frameWidth = 24;
		this.cellSize = 16;
		this.hitWidth = 16;
		this.hitHeight = 8;
		this.step = 4;
		this.frameOrder[0] = 0;
		this.frameOrder[1] = 1;
		this.frameOrder[2] = 0;
		this.frameOrder[3] = 2;
		this.x = 0;
		this.y = 0;
		this.screen = screen;
	}
}
