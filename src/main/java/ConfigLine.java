public final class ConfigLine {
    public short left;
    public short top;
    public String[] tags = new String[3];

    /**
     * The first field is skipped, then come left, top and three tags. The last tag may run to the
     * end of the line. "x,3,4,a,b,c" gives left 3, top 4 and tags a, b, c.
     */
    public final boolean parseLine(String line) {
        int i = 0;
        int j = 0;
        int k;
        i = line.indexOf(",", 0);
        j = i + 1;
        i = line.indexOf(",", j);
        left = (short) Integer.parseInt(line.substring(j, i));
        i++;
        j = line.indexOf(",", i);
        top = (short) Integer.parseInt(line.substring(i, j));
        for (k = 0; k < 3; k++) {
            i = j + 1;
            j = line.indexOf(",", i);
            if (j == -1) {
                j = line.length();
            }
            tags[k] = line.substring(i, j);
        }
        return true;
    }
}
