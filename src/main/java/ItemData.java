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
	 * Each field is read between commas in a fixed order. The first field is skipped because start
	 * begins just past the first comma. Every field before the last description must end in a
	 * comma, or substring throws when end is -1.
	 */
	public final boolean parse (String line){
		int start = 0;
		int end = 0;
		start = line.indexOf(",", 0) + 1;
		end = line.indexOf(",", start);
		this.name = line.substring(start, end);
		start = end + 1;
		end = line.indexOf(",", start);
		// The casts keep only the low bits: a price of 70000 is stored as 4464.
		this.price = (short) Integer.parseInt(line.substring(start, end));
		start = end + 1;
		end = line.indexOf(",", start);
		this.commandId = (short) Integer.parseInt(line.substring(start, end));
		start = end + 1;
		end = line.indexOf(",", start);
		this.forSale = (byte) Integer.parseInt(line.substring(start, end));
		start = end + 1;
		end = line.indexOf(",", start);
		this.fieldUse = (byte) Integer.parseInt(line.substring(start, end));
		start = end + 1;
		end = line.indexOf(",", start);
		this.battleUse = (byte) Integer.parseInt(line.substring(start, end));
		for (int i = 0; i < 2; i++)
		{
			start = end + 1;
			end = line.indexOf(",", start);
			// Only the last description may run to the end of the line. For example,
			// "x,Potion,50,3,1,1,0,Heals,Cures" gives name "Potion" and the descriptions "Heals"
			// and "Cures".
			if (end == -1) {
				end = line.length();
			}
			this.descriptions[i] = line.substring(start, end);
		}
		return true;
	}

	public ItemData() {
	}
}
