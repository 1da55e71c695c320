/**
 * Item record parsed from a comma-separated row (first column skipped):
 * name, two short values, three byte values and two descriptions
 */
public final class ItemData {
	public String name;
	public short price;
	public short commandId;
	public byte forSale;
	public byte fieldUse;
	public byte battleUse;
	public String[] descriptions = new String[2];

	/**
	 * Every field except the last must end in a comma; otherwise indexOf returns -1 and substring
	 * throws. Numbers are narrowed by casting, so 200 stored as a byte becomes -56.
	 */
	public final boolean parse (String paramString){
		int starti = 0;
		int endi = 0;
		starti = paramString.indexOf(",", 0) + 1;
		endi = paramString.indexOf(",", starti);
		this.name = paramString.substring(starti, endi);
		starti = endi + 1;
		endi = paramString.indexOf(",", starti);
		this.price = (short) Integer.parseInt(paramString.substring(starti, endi));
		starti = endi + 1;
		endi = paramString.indexOf(",", starti);
		this.commandId = (short) Integer.parseInt(paramString.substring(starti, endi));
		starti = endi + 1;
		endi = paramString.indexOf(",", starti);
		this.forSale = (byte) Integer.parseInt(paramString.substring(starti, endi));
		starti = endi + 1;
		endi = paramString.indexOf(",", starti);
		this.fieldUse = (byte) Integer.parseInt(paramString.substring(starti, endi));
		starti = endi + 1;
		endi = paramString.indexOf(",", starti);
		this.battleUse = (byte) Integer.parseInt(paramString.substring(starti, endi));
		for (int i = 0; i < 2; i++)
		{
			starti = endi + 1;
			endi = paramString.indexOf(",", starti);
			// The last description may run to the end of the row without a trailing comma.
			if (endi == -1) {
				endi = paramString.length();
			}
			this.descriptions[i] = paramString.substring(starti, endi);
		}
		return true;
	}

	public ItemData() {
	}
}
