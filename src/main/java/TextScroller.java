/*
 * Wraps a string into lines that fit the area width, splitting also at "<br>" markers, and draws a
 * window of those lines. create runs init, which sizes lineOffsets and calls setText; layoutLines
 * then stores a start offset and a character count for each line, using findBreak to find the
 * longest prefix that fits. handleKey changes scrollPos by lines or pages, or advances
 * scrollPixels on a timer. drawText combines both values to choose which lines to draw and at what
 * pixel offset. Flag bits 1, 2 and 4 enable the three modes.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Word-wrapped text box supporting &lt;br&gt; line breaks, stepping by lines or pages, and smooth pixel scrolling
 */
public final class TextScroller
{
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public int flags;
	public int lineHeight;
	public int[] area = new int[4];
	public int maxLines;
	/**
	 * Holds two ints per line, the start index and then the character count, so its length is 2 *
	 * maxLines.
	 */
	public int[] lineOffsets;
	public int scrollStep;
	public int lineCount;
	public String text = null;
	public int scrollPos;
	public int visibleLines;
	public int scrollPixels;
	public int scrollPeriod;
	public int scrollTimer;

	private boolean init (String text, int scrollFlags, int maxDisplayLines, int step, int period, int areaLeft, int areaTop, int areaWidth, int areaHeight){
		this.flags = scrollFlags;
		this.scrollStep = step;
		this.scrollPeriod = period;

		this.area[0] = areaLeft;
		this.area[1] = areaTop;
		this.area[2] = areaWidth;
		this.area[3] = areaHeight;

		this.lineHeight = (this.font.getHeight() + 1);
		// 0 selects 20 lines and 1 selects 200. A negative value leaves maxLines unchanged, which
		// is 0 on a new object.
		if (maxDisplayLines == 0) {
			this.maxLines = 20;
		}
		else if (maxDisplayLines == 1) {
			this.maxLines = 200;
		}
		else if (maxDisplayLines > 0) {
			this.maxLines = maxDisplayLines;
		}
		this.lineOffsets = null;
		this.lineOffsets = new int[2 * this.maxLines];
		if (this.lineOffsets == null) {
			return false;
		}
		// Java's % keeps the sign, so the timer stays negative and first reaches 0 after
		// scrollPeriod calls of handleKey. This delays the first smooth step.
		this.scrollTimer = (-this.scrollPeriod);

		setText(text);

		this.scrollPos = 0;
		this.visibleLines = (this.area[3] / this.lineHeight);
		return true;
	}

	public final void  setText (String text){
		this.text = text;
		if (this.text != null) {
			layoutLines();
		}
	}

	private void layoutLines (){
		int lineStart = 0;
		this.scrollPixels = 0;
		// In smooth mode layout starts one line above the area, so drawText leaves the first row
		// empty and the text scrolls in from below.
		if ((this.flags & 0x4) != 0) {
			this.scrollPixels = (-this.lineHeight);
		}
		lineStart = 0;
		this.lineCount = 0;
		boolean useBreak = false;
		int breakPos = 0;
		int segmentEnd = this.text.length();
		for (this.lineCount = 0; this.lineCount < this.maxLines; this.lineCount += 1)
		{
			if (!useBreak)
			{
				breakPos = this.text.indexOf("<br>", lineStart);
				// A marker at index 0 of the text is not treated as a break, because breakPos must
				// be greater than 0.
				if (breakPos > 0) {
					useBreak = true;
					segmentEnd = breakPos;
				}
				else
				{
					useBreak = false;
				}
			}
			this.lineOffsets[(2 * this.lineCount)] = lineStart;
			// Each line is limited by the area width in area[2] and never runs past the current
			// break.
			this.lineOffsets[(2 * this.lineCount + 1)] = findBreak(this.text, lineStart, segmentEnd - lineStart, this.area[2]);

			// When a line reaches the marker, the 4 characters of "<br>" are skipped. For example,
			// "ab<br>cd" gives the lines (0, 2) and (6, 2).
			lineStart += this.lineOffsets[(2 * this.lineCount + 1)];
			if ((useBreak) && (lineStart >= segmentEnd))
			{
				useBreak = false;
				lineStart += 4;
				segmentEnd = this.text.length();
			}
			else if (lineStart >= segmentEnd)
			{
				// break skips the loop's own increment, so the last line is counted here.
				this.lineCount += 1;
				break;
			}
		}
	}

	/**
	 * Configures the scroller, allocates lineOffsets, and lays out the text; returns null on failure
	 */
	public static TextScroller create (String text, int flags, int maxDisplayLines, int step, int period, int areaLeft, int areaTop, int areaWidth, int areaHeight){
		TextScroller scroller = new TextScroller();
		if (scroller.init(text, flags, maxDisplayLines, step, period, areaLeft, areaTop, areaWidth, areaHeight)) {
			return scroller;
		}
		return null;
	}

	/**
	 * Advances scrolling in the given mode if it is enabled in the flags: 4 scrolls smoothly by pixels,
	 * 1 moves by scrollStep lines, 2 moves by a page of visible lines; the position wraps around at either end.
	 */
	public final boolean handleKey (int mode, int repeatCount){
		boolean handled = false;
		if ((mode == 4) && ((this.flags & 0x4) != 0))
		{
			// If all lines fit in the area, smooth scrolling stays at 0 instead of cycling.
			if (this.lineCount <= this.visibleLines)
			{
				this.scrollPixels = 0;
				return true;
			}
			this.scrollTimer = ((this.scrollTimer + 1) % this.scrollPeriod);
			if (this.scrollTimer == 0) {
				this.scrollPixels += this.scrollStep;
			}
			if (this.scrollPixels >= this.lineCount * this.lineHeight)
			{
				// After the last line has scrolled out, the text restarts one line below the top
				// after a pause of two periods.
				this.scrollTimer = (-2 * this.scrollPeriod);
				this.scrollPixels = (-this.lineHeight);
			}
			handled = true;
		}
		else if ((mode == 1) && ((this.flags & 0x1) != 0))
		{
			this.scrollPos += this.scrollStep * repeatCount;
			if (this.scrollPos < 0) {
				// A move below 0 is first undone. If the old position was above 0 it clamps to 0;
				// if it was already 0 it wraps to lineCount - 2. For example, position 2 moved by
				// -3 gives 0.
				if ((this.scrollPos -= this.scrollStep * repeatCount) > 0) {
					this.scrollPos = 0;
				}
				else {
					this.scrollPos = (this.lineCount - 2);
				}
			}
			handled = true;
		}
		else if ((mode == 2) && ((this.flags & 0x2) != 0))
		{
			this.scrollPos += this.visibleLines * repeatCount;
			if (this.scrollPos < 0) {
				if ((this.scrollPos -= this.visibleLines * repeatCount) > 0) {
					this.scrollPos = 0;
				}
				else {
					// Wraps to the start of the last page: 10 lines with 4 visible gives 9 / 4 * 4
					// = 8.
					this.scrollPos = ((this.lineCount - 1) / this.visibleLines * this.visibleLines);
				}
			}
			handled = true;
		}
		// Moving past the last line wraps to the top and restarts the smooth scroll delay.
		if (this.scrollPos >= this.lineCount)
		{
			this.scrollPos = 0;
			this.scrollTimer = (-this.scrollPeriod);
		}
		return handled;
	}

	/**
	 * Draws the visible lines in white, clipped to the text area
	 */
	public final void  drawText (Graphics g){
		int lineIndex = -1;
		int pixelOffset = -1;
		int rowCount = this.visibleLines;

		// Only when flags equals exactly 4 are two extra rows drawn, so that partly scrolled lines
		// at both edges appear; the clip hides what overflows.
		if (this.flags == 4) {
			rowCount += 2;
		}
		// With lineHeight 13 and scrollPixels 30, drawing starts 2 lines further down and every
		// row is shifted up 4 pixels.
		lineIndex = this.scrollPixels / this.lineHeight;
		pixelOffset = this.scrollPixels - lineIndex * this.lineHeight;
		for (int i = 0; i < rowCount; i++) {
			if (this.scrollPos + i + lineIndex < 0)
			{
				continue;
			}
			if (this.scrollPos + i + lineIndex >= this.lineCount) {
				break;
			}
			g.setClip(this.area[0], this.area[1], this.area[2], this.area[3]);
			g.setColor(16777215);
			g.drawSubstring(this.text, this.lineOffsets[(2 * (this.scrollPos + i + lineIndex))], this.lineOffsets[(2 * (this.scrollPos + i + lineIndex) + 1)], this.area[0], this.area[1] + i * this.lineHeight - pixelOffset, 0);
		}
	}

	private int findBreak (final String text, int begin, int max_size, int max_width){
		int size = max_size;
		int min = 0;int max = max_size;
		do {
			int substring_width = this.font.substringWidth(text, begin, size);
			// If the whole segment fits, it is returned at once. Otherwise min (known to fit) and
			// max (known not to fit) are narrowed until they differ by 1, guessing from the width
			// ratio when the text is too wide. For example, 20 characters that measure 200 pixels
			// against a width of 100 first try 10.
			if ((substring_width <= max_width) && (size == max_size)) {
				return max_size;
			}
			if (substring_width <= max_width)
			{
				min = size;
				size = (size + max) / 2;
			}
			else
			{
				max = size;
				size = size * max_width / substring_width;
				if (size <= min) {
					size = (min + max) / 2;
				}
			}
		}while (max - min != 1);
		return min;
	}

	private TextScroller() {}
}
