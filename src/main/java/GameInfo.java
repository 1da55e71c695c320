public final class GameInfo
{
    public String name;
    public byte width;
    public byte height;
    public byte pattern;
    public byte tier;
    public byte frame;
    public byte gradeA;
    public byte delay;
    public short damage;
    public short hitPoints;
    public byte kind;
    public byte extra;

    /**
     * The text before the first comma is skipped. Next come the name and eleven comma-separated
     * integers; the last one may end at the end of the string. Each cast keeps only the low bits,
     * so 200 stored in a byte reads back as -56. A missing inner comma makes indexOf return -1 and
     * substring throw.
     */
    public final boolean parse(String line)
    {
        int end = 0;
        int start = line.indexOf(",", 0) + 1;

        end = line.indexOf(",", start);
        this.name = line.substring(start, end);


        start = end + 1;
        end = line.indexOf(",", start);
        this.width = (byte)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        end = line.indexOf(",", start);
        this.height = (byte)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        end = line.indexOf(",", start);
        this.pattern = (byte)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        end = line.indexOf(",", start);
        this.tier = (byte)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        end = line.indexOf(",", start);
        this.frame = (byte)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        end = line.indexOf(",", start);
        this.gradeA = (byte)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        end = line.indexOf(",", start);
        this.delay = (byte)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        end = line.indexOf(",", start);
        this.damage = (short)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        end = line.indexOf(",", start);
        this.hitPoints = (short)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        end = line.indexOf(",", start);
        this.kind = (byte)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        if ((end = line.indexOf(",", start)) == -1)
            end = line.length();
        this.extra = (byte)Integer.parseInt(line.substring(start, end));

        return true;
    }
}
