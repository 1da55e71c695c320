/**
 * Loader record parsed from a comma-separated row (first column skipped):
 * name, four byte values, four member ids and a description
 */
public final class UnitData {
	public String name;
	public byte imageId;
	public byte paletteIndex;
	public byte element;
	public byte startLevel;
	public short[] memberIds = new short[4];
	public String description;

	/**
	 * The first field is skipped. The name, the four byte fields and the four member ids must each
	 * end in a comma, or substring throws; casts narrow the parsed numbers.
	 */
	public final boolean parse (String line){
		int start = 0;
		int end = 0;
		start = line.indexOf(",", 0) + 1;
		end = line.indexOf(",", start);
		this.name = line.substring(start, end);
		start = end + 1;
		end = line.indexOf(",", start);
		this.imageId = ((byte) Integer.parseInt(line.substring(start, end)));
		start = end + 1;
		end = line.indexOf(",", start);
		this.paletteIndex = ((byte) Integer.parseInt(line.substring(start, end)));
		start = end + 1;
		end = line.indexOf(",", start);
		this.element = ((byte) Integer.parseInt(line.substring(start, end)));
		start = end + 1;
		end = line.indexOf(",", start);
		this.startLevel = ((byte) Integer.parseInt(line.substring(start, end)));
		start = end + 1;
		for (int i = 0; i < 4; i++)
		{
			end = line.indexOf(",", start);
			this.memberIds[i] = ((short) Integer.parseInt(line.substring(start, end)));
			start = end + 1;
		}
		end = line.indexOf(",", start);
		// The description may run to the end of the row without a trailing comma.
		if (end == -1) {
			end = line.length();
		}
		this.description = line.substring(start, end);
		return true;
	}

	public UnitData() {
	}
}
