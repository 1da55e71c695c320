/**
 * Speech dialog box showing three lines of text from a speech record
 */
public final class SpeechBox
{
	/**
	 * -1 means no speech is open, and drawBox then draws nothing.
	 */
	public int current = -1;
	private int nextSpeech = -1;
	private int imageOffset = -1;
	private int blinkCounter;
	private boolean showIndicator;
	private BattleCanvas2 screen;
	private DataTables gameData;

	public final void init (BattleCanvas2 battleScreen, DataTables speechData)
	{
		this.screen = battleScreen;
		this.gameData = speechData;
	}

	/** Opens the given speech (1-based) with the blinking indicator shown */
	public final void start (int speechIndex){
		show(speechIndex, true);
	}

	/**
	 @return true if the current speech has no follow-up speech
	 */
	public final boolean isFinished (){
		if (this.nextSpeech == -1) {
			return true;
		}
		return false;
	}

	/** Opens the follow-up speech, if any, and returns the new follow-up index, or -1 if there was none */
	public final int next (){
		if (this.nextSpeech == -1) {
			return -1;
		}
		start(this.nextSpeech);
		return this.nextSpeech;
	}

	public final void  show (int speechIndex, boolean showIndicator){
		// Indexes are 1-based, 1 to speechCount. Anything else is ignored and leaves the current
		// state unchanged.
		if ((speechIndex <= 0) || (speechIndex > this.gameData.speechCount)) {
			return;
		}
		this.current = speechIndex;
		this.blinkCounter = 0;
		this.showIndicator = showIndicator;

		// portrait is a 1-based offset into the images starting at 105, so portrait 1 loads image 105.
		this.imageOffset = (this.gameData.speeches[(speechIndex - 1)].portrait - 1);
		// nextSpeech is the follow-up speech index; -1 makes isFinished true.
		this.nextSpeech = this.gameData.speeches[(speechIndex - 1)].nextSpeech;

		BattleCanvas2.images[46] = null;
		BattleCanvas2.loadImage(46, 105 + this.imageOffset);
		BattleCanvas2.loadImage(18, 76);
		BattleCanvas2.loadImage(19, 77);
	}

	public final void draw (){
		drawBox(true);
	}

	private void drawBox (boolean withText) {
		if (this.current == -1) {
			return;
		}
		BattleCanvas2.drawSprite(46, 10, 48);
		BattleCanvas2.drawSprite(19, 72, 74);
		BattleCanvas2.drawSprite(18, 88, 47);
		if (withText)
		{
			BattleCanvas2.graphics.setColor(0);

			ConfigLine record = this.gameData.speeches[(this.current - 1)];
			BattleCanvas2.drawTextLeft(record.lines[0], 93, 64);
			BattleCanvas2.drawTextLeft(record.lines[1], 93, 82);
			BattleCanvas2.drawTextLeft(record.lines[2], 93, 100);
			// The mask wraps the counter at 4096. Bit 2 flips every 4 frames, so the indicator
			// shows for 4 frames and hides for 4.
			this.blinkCounter = (this.blinkCounter + 1 & 0xFFF);
			if ((this.blinkCounter >> 2 & 0x1) == 0) {
				if (this.showIndicator) {
					BattleCanvas2.drawSpriteClipped(4, 155, 106, 12, 6, 0, 0);
				}
			}
		}
	}

	/**
	 * Releases the three images loaded by show; current is kept.
	 */
	public final void close (){
		BattleCanvas2.releaseImage(46);
		BattleCanvas2.releaseImage(18);
		BattleCanvas2.releaseImage(19);
	}

	public SpeechBox() {
		this.imageOffset = -1;
		this.current = -1;
	}
}
