/**
 * Loader record parsed from a comma-separated row (first column skipped):
 * name, four byte values, four short attributes and a description
 */
public final class UnitData {
	public String name;
	public byte level;
	public byte type;
	public byte element;
	public byte rarity;
	public short[] attributes = new short[4];
	public String description;

	/**
	 * The first field is skipped. The name, the four byte fields and the four attributes must each
	 * end in a comma, or substring throws; casts narrow the parsed numbers.
	 */
	public final boolean parse (String paramString){
		int starti = 0;
		int endi = 0;
		starti = paramString.indexOf(",", 0) + 1;
		endi = paramString.indexOf(",", starti);
		this.name = paramString.substring(starti, endi);
		starti = endi + 1;
		endi = paramString.indexOf(",", starti);
		this.level = ((byte) Integer.parseInt(paramString.substring(starti, endi)));
		starti = endi + 1;
		endi = paramString.indexOf(",", starti);
		this.type = ((byte) Integer.parseInt(paramString.substring(starti, endi)));
		starti = endi + 1;
		endi = paramString.indexOf(",", starti);
		this.element = ((byte) Integer.parseInt(paramString.substring(starti, endi)));
		starti = endi + 1;
		endi = paramString.indexOf(",", starti);
		this.rarity = ((byte) Integer.parseInt(paramString.substring(starti, endi)));
		starti = endi + 1;
		for (int i = 0; i < 4; i++)
		{
			endi = paramString.indexOf(",", starti);
			this.attributes[i] = ((short) Integer.parseInt(paramString.substring(starti, endi)));
			starti = endi + 1;
		}
		endi = paramString.indexOf(",", starti);
		// The description may run to the end of the row without a trailing comma.
		if (endi == -1) {
			endi = paramString.length();
		}
		this.description = paramString.substring(starti, endi);
		return true;
	}

	public UnitData() {
	}
}
