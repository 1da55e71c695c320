public final class StatRecord {
    public String name;
    public byte tier;
    public byte rank;
    public int cost;
    public int value;
    public short width;
    public short height;
    public int flags;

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
        tier = (byte) Integer.parseInt(s.substring(j, i));
        j = ++i;
        i = s.indexOf(",", j);
        rank = (byte) Integer.parseInt(s.substring(j, i));
        j = ++i;
        i = s.indexOf(",", j);
        cost = Integer.parseInt(s.substring(j, i));
        j = ++i;
        i = s.indexOf(",", j);
        value = Integer.parseInt(s.substring(j, i));
        j = ++i;
        i = s.indexOf(",", j);
        width = (short) Integer.parseInt(s.substring(j, i));
        j = ++i;
        i = s.indexOf(",", j);
        height = (short) Integer.parseInt(s.substring(j, i));
        // The last three fields are packed into one value, high byte first.
        flags = 0;
        j = ++i;
        i = s.indexOf(",", j);
        // Fields 1, 2 and 3 give 0x010203. A field above 255 spills into its neighbour's bits.
        flags |= Integer.parseInt(s.substring(j, i)) << 16;
        j = ++i;
        i = s.indexOf(",", j);
        flags |= Integer.parseInt(s.substring(j, i)) << 8;
        j = ++i;
        i = s.indexOf(",", j);
        // The last field may end the line without a trailing comma.
        if (i == -1) {
            i = s.length();
        }

        flags |= Integer.parseInt(s.substring(j, i));
        return true;
    }
}
