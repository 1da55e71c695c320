/**
 * Holds one monster card read from one comma-separated line. parse walks the line with pos and to,
 * each field starting just past the previous comma. The fields run in order: image, element, two
 * grade characters, drop item, one number that is parsed and discarded, exp, gold and drop chance
 * per level, four stats, four grades, three start skills, six level bonuses and eight spawn
 * entries, the last of which may end the line. A two-character level bonus whose second character
 * sorts above '9' is packed as high and low bytes. Byte fields wrap any value above 127.
 */
public final class CardData {
	public String name;
	public byte imageId;
	public byte element;
	public char growthGrade;
	public char skillGrade;
	public byte dropItem;
	public byte expPerLevel;
	public byte goldPerLevel;
	public byte dropChance;

	public short[] stats = new short[4];
	public char[] grades = new char[4];
	public short[] startSkills = new short[3];
	public short[] levelBonus = new short[6];
	public short[] spawnTable = new short[8];

	/**
	 * The first field is skipped and the name is second. Every field except the last requirement
	 * must end with a comma. Empty startSkills and levelBonus fields become 0. Malformed numbers throw,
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
		imageId = (byte) Integer.parseInt(line.substring(pos, to));

		pos = to + 1;
		to = line.indexOf(",", pos);
		element = (byte) Integer.parseInt(line.substring(pos, to));

		pos = to + 1;
		to = line.indexOf(",", pos);
		growthGrade = line.charAt(pos);

		pos = to + 1;
		to = line.indexOf(",", pos);
		skillGrade = line.charAt(pos);

		pos = to + 1;
		to = line.indexOf(",", pos);
		dropItem = (byte) Integer.parseInt(line.substring(pos, to));

		pos = to + 1;
		to = line.indexOf(",", pos);
		Integer.parseInt(line.substring(pos, to));

		pos = to + 1;
		to = line.indexOf(",", pos);
		expPerLevel = (byte) Integer.parseInt(line.substring(pos, to));

		pos = to + 1;
		to = line.indexOf(",", pos);
		goldPerLevel = (byte) Integer.parseInt(line.substring(pos, to));

		pos = to + 1;
		to = line.indexOf(",", pos);
		dropChance = (byte) Integer.parseInt(line.substring(pos, to));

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
				startSkills[i] = 0;
			} else {
				startSkills[i] = (short) Integer.parseInt(line.substring(pos, to));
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
