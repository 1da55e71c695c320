public final class CardData {
	public String name;
	public byte tier;
	public byte category;
	public char gradeA;
	public char gradeB;
	public byte cost;
	public byte power;
	public byte range;
	public byte speed;

	public short[] stats = new short[4];
	public char[] grades = new char[4];
	public short[] bonuses = new short[3];
	public short[] levelBonus = new short[6];
	public short[] spawnTable = new short[8];

	/**
	 * The first field is skipped and the name is second. Every field except the last requirement
	 * must end with a comma. Empty bonus and levelBonus fields become 0. Malformed numbers throw,
	 * so the method never returns false.
	 */
	public final boolean parse(String line) {
		int pos = 0;
		int to = 0;

		to = line.indexOf(",", pos);
		pos = to + 1;
		to = line.indexOf(",", pos);
		name = line.substring(pos, to);

		pos = to + 1;
		to = line.indexOf(",", pos);
		tier = (byte) Integer.parseInt(line.substring(pos, to));

		pos = to + 1;
		to = line.indexOf(",", pos);
		category = (byte) Integer.parseInt(line.substring(pos, to));

		pos = to + 1;
		to = line.indexOf(",", pos);
		gradeA = line.charAt(pos);

		pos = to + 1;
		to = line.indexOf(",", pos);
		gradeB = line.charAt(pos);

		pos = to + 1;
		to = line.indexOf(",", pos);
		cost = (byte) Integer.parseInt(line.substring(pos, to));

		pos = to + 1;
		to = line.indexOf(",", pos);
		// This field must still be numeric, though its value is dropped.
		Integer.parseInt(line.substring(pos, to));

		pos = to + 1;
		to = line.indexOf(",", pos);
		power = (byte) Integer.parseInt(line.substring(pos, to));

		pos = to + 1;
		to = line.indexOf(",", pos);
		range = (byte) Integer.parseInt(line.substring(pos, to));

		pos = to + 1;
		to = line.indexOf(",", pos);
		speed = (byte) Integer.parseInt(line.substring(pos, to));

		short i;
		for (i = 0; i < 4; ++i) {
			pos = to + 1;
			to = line.indexOf(",", pos);
			stats[i] = (short) Integer.parseInt(line.substring(pos, to));
		}

		for (i = 0; i < 4; ++i) {
			pos = to + 1;
			to = line.indexOf(",", pos);
			grades[i] = line.charAt(pos);
		}

		for (i = 0; i < 3; ++i) {
			pos = to + 1;
			to = line.indexOf(",", pos);
			if (pos == to) {
				bonuses[i] = 0;
			} else {
				bonuses[i] = (short) Integer.parseInt(line.substring(pos, to));
			}
		}

		for (i = 0; i < 6; ++i) {
			pos = to + 1;
			to = line.indexOf(",", pos);
			if (pos == to) {
				levelBonus[i] = 0;
			} else if (to - pos == 2 && line.charAt(pos + 1) > 57) {
				// two non-numeric characters are packed into one value
				levelBonus[i] = (short) (line.charAt(pos) << 8
						| line.charAt(pos + 1));
			} else {
				levelBonus[i] = (short) Integer.parseInt(line.substring(pos, to));
			}
		}

		for (i = 0; i < 8; ++i) {
			pos = to + 1;
			to = line.indexOf(",", pos);
			if (to == -1) {
				to = line.length();
			}
			spawnTable[i] = (short) Integer.parseInt(line.substring(pos, to));
		}

		return true;
	}
}
