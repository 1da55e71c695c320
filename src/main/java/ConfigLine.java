public final class ConfigLine {
    public short portrait;
    public short nextSpeech;
    public String[] lines = new String[3];

    /**
     * The first field is skipped, then come portrait, nextSpeech and three text lines. The last one
     * may run to the end of the row. "x,3,4,a,b,c" gives portrait 3, nextSpeech 4 and lines a, b, c.
     */
    public final boolean parseLine(String line) {
        int i = 0;
        int j = 0;
        int k;
        i = line.indexOf(",", 0);
        j = i + 1;
        i = line.indexOf(",", j);
        portrait = (short) Integer.parseInt(line.substring(j, i));
        i++;
        j = line.indexOf(",", i);
        nextSpeech = (short) Integer.parseInt(line.substring(i, j));
        for (k = 0; k < 3; k++) {
            i = j + 1;
            j = line.indexOf(",", i);
            if (j == -1) {
                j = line.length();
            }
            lines[k] = line.substring(i, j);
        }
        return true;
    }
}
