public final class GameInfo
{
    public String name;
    public byte element;
    public byte effect;
    public byte pattern;
    public byte tier;
    public byte frame;
    public byte targetsOpponent;
    public byte delay;
    public short apCost;
    public short power;
    public byte status;
    public byte statusChance;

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
        this.element = (byte)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        end = line.indexOf(",", start);
        this.effect = (byte)Integer.parseInt(line.substring(start, end));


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
        this.targetsOpponent = (byte)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        end = line.indexOf(",", start);
        this.delay = (byte)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        end = line.indexOf(",", start);
        this.apCost = (short)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        end = line.indexOf(",", start);
        this.power = (short)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        end = line.indexOf(",", start);
        this.status = (byte)Integer.parseInt(line.substring(start, end));


        start = end + 1;
        if ((end = line.indexOf(",", start)) == -1)
            end = line.length();
        this.statusChance = (byte)Integer.parseInt(line.substring(start, end));

        return true;
    }
}
