public final class StatRecord {
    public String name;
    public byte kind;
    public byte rank;
    public int x;
    public int y;
    public short mapId;
    public byte slotNumber;
    public int color;

    /**
     * The first field is skipped. Then come name, six numbers, and three fields that are packed
     * into flags.
     */
    public final boolean parseLine(String s) {
        int i = 0;
        int j = 0;
        int k = 0;
        i = s.indexOf(",", j);
        k = ++i;
        i = s.indexOf(",", k);
        name = s.substring(k, i);
        j = ++i;
        i = s.indexOf(",", j);
        kind = (byte) Integer.parseInt(s.substring(j, i));
        j = ++i;
        i = s.indexOf(",", j);
        rank = (byte) Integer.parseInt(s.substring(j, i));
        j = ++i;
        i = s.indexOf(",", j);
        x = Integer.parseInt(s.substring(j, i));
        j = ++i;
        i = s.indexOf(",", j);
        y = Integer.parseInt(s.substring(j, i));
        j = ++i;
        i = s.indexOf(",", j);
        mapId = (short) Integer.parseInt(s.substring(j, i));
        j = ++i;
        i = s.indexOf(",", j);
        slotNumber = (byte) Integer.parseInt(s.substring(j, i));
        // The last three fields are packed into one value, high byte first.
        color = 0;
        j = ++i;
        i = s.indexOf(",", j);
        // Fields 1, 2 and 3 give 0x010203. A field above 255 spills into its neighbour's bits.
        color |= Integer.parseInt(s.substring(j, i)) << 16;
        j = ++i;
        i = s.indexOf(",", j);
        color |= Integer.parseInt(s.substring(j, i)) << 8;
        j = ++i;
        i = s.indexOf(",", j);
        // The last field may end the line without a trailing comma.
        if (i == -1) {
            i = s.length();
        }

        color |= Integer.parseInt(s.substring(j, i));
        return true;
    }
}
