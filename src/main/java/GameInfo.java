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
    public final boolean parse(String paramString)
    {
        int j = 0;
        int k = 0;
        int n = paramString.indexOf(",", j) + 1;

        k = paramString.indexOf(",", n);
        this.name = paramString.substring(n, k);


        n = k + 1;
        k = paramString.indexOf(",", n);
        this.width = (byte)Integer.parseInt(paramString.substring(n, k));


        n = k + 1;
        k = paramString.indexOf(",", n);
        this.height = (byte)Integer.parseInt(paramString.substring(n, k));


        n = k + 1;
        k = paramString.indexOf(",", n);
        this.pattern = (byte)Integer.parseInt(paramString.substring(n, k));


        n = k + 1;
        k = paramString.indexOf(",", n);
        this.tier = (byte)Integer.parseInt(paramString.substring(n, k));


        n = k + 1;
        k = paramString.indexOf(",", n);
        this.frame = (byte)Integer.parseInt(paramString.substring(n, k));


        n = k + 1;
        k = paramString.indexOf(",", n);
        this.gradeA = (byte)Integer.parseInt(paramString.substring(n, k));


        n = k + 1;
        k = paramString.indexOf(",", n);
        this.delay = (byte)Integer.parseInt(paramString.substring(n, k));


        n = k + 1;
        k = paramString.indexOf(",", n);
        this.damage = (short)Integer.parseInt(paramString.substring(n, k));


        n = k + 1;
        k = paramString.indexOf(",", n);
        this.hitPoints = (short)Integer.parseInt(paramString.substring(n, k));


        n = k + 1;
        k = paramString.indexOf(",", n);
        this.kind = (byte)Integer.parseInt(paramString.substring(n, k));


        n = k + 1;
        if ((k = paramString.indexOf(",", n)) == -1)
            k = paramString.length();
        this.extra = (byte)Integer.parseInt(paramString.substring(n, k));

        return true;
    }
}
