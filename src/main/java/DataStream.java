/**
 * A growable byte buffer made of 1024-byte pages, up to 100 pages (102400 bytes). Multi-byte
 * values are stored low byte first.
 */
public final class DataStream
{
    public int readOffset;
    public int writeOffset;
    public int capacity;
    public byte[][] pages;
    /**
     * Single-element buffers reused by every single-value read and write.
     */
    private int[] intBuf = new int[1];
    private char[] charBuf = new char[1];
    private byte[] byteBuf = new byte[1];
    private boolean[] boolBuf = new boolean[1];
    private short[] shortBuf = new short[1];

    public DataStream()
    {
        this.readOffset = 0;
        this.writeOffset = 0;
        this.capacity = 1024;
        this.pages = new byte[100][];
        this.pages[0] = new byte[1024];
    }

    public final boolean writeBytes(byte[] paramArrayOfByte)
    {
        if (!ensureCapacity(paramArrayOfByte.length)) {
            return false;
        }
        for (int i = 0; i < paramArrayOfByte.length; i++) {
            // Splits the linear offset into page and position, so offset 1500 is page 1, index
            // 476.
            int j = this.writeOffset / 1024;
            int k = this.writeOffset % 1024;
            this.writeOffset += 1;
            this.pages[j][k] = paramArrayOfByte[i];
        }
        return true;
    }

    public final boolean writeByte(byte paramByte)
    {
        this.byteBuf[0] = paramByte;
        return writeBytes(this.byteBuf);
    }

    private boolean readBytes(byte[] paramArrayOfByte)
    {
        // Returns false without moving readOffset if the read would pass the allocated capacity.
        if (paramArrayOfByte.length + this.readOffset > this.capacity) {
            return false;
        }
        for (int i = 0; i < paramArrayOfByte.length; i++) {
            int j = this.readOffset / 1024;
            int k = this.readOffset % 1024;
            this.readOffset += 1;
            paramArrayOfByte[i] = this.pages[j][k];
        }
        return true;
    }

    public final byte readByte() {
        // Cleared first, so a failed read returns 0.
        this.byteBuf[0] = 0;
        readBytes(this.byteBuf);
        return this.byteBuf[0];
    }

    private boolean writeInts(int[] paramArrayOfInt)
    {
        if (!ensureCapacity(paramArrayOfInt.length * 4)) {
            return false;
        }
        for (int i = 0; i < paramArrayOfInt.length; i++) {
            int k = paramArrayOfInt[i];
            for (int j = 0; j < 4; j++) {
                int m = this.writeOffset / 1024;
                int n = this.writeOffset % 1024;
                this.writeOffset += 1;
                // Low byte first, so 0x12345678 is stored as 78 56 34 12.
                this.pages[m][n] = ((byte)(k & 0xFF));
                k >>= 8;
            }
        }
        return true;
    }

    public final boolean writeInt(int paramInt)
    {
        this.intBuf[0] = paramInt;
        return writeInts(this.intBuf);
    }

    private boolean readInts(int[] paramArrayOfInt)
    {
        if (paramArrayOfInt.length * 4 + this.readOffset > this.capacity) {
            return false;
        }
        for (int i = 0; i < paramArrayOfInt.length; i++) {
            int m = 0;
            for (int j = 0; j < 4; j++) {
                int n = this.readOffset / 1024;
                int i1 = this.readOffset % 1024;
                this.readOffset += 1;
                int k;
                // Bytes are signed in Java. Adding 256 turns -1 into 255 so the OR does not spread
                // sign bits into the higher bytes.
                if ((k = this.pages[n][i1]) < 0)
                    k += 256;
                m |= k << j * 8;
            }
            paramArrayOfInt[i] = m;
        }
        return true;
    }

    public final int readInt() {
        this.intBuf[0] = 0;
        readInts(this.intBuf);
        return this.intBuf[0];
    }

    private boolean writeChars(char[] paramArrayOfChar)
    {
        if (!ensureCapacity(paramArrayOfChar.length * 2)) {
            return false;
        }
        for (int i = 0; i < paramArrayOfChar.length; i++) {
            int k = paramArrayOfChar[i];
            for (int j = 0; j < 2; j++) {
                int m = this.writeOffset / 1024;
                int n = this.writeOffset % 1024;
                this.writeOffset += 1;
                this.pages[m][n] = ((byte)(k & 0xFF));
                k >>= 8;
            }
        }
        return true;
    }

    public final boolean writeChar(char paramChar)
    {
        this.charBuf[0] = paramChar;
        return writeChars(this.charBuf);
    }

    private boolean readChars(char[] paramArrayOfChar)
    {
        if (paramArrayOfChar.length * 2 + this.readOffset > this.capacity) {
            return false;
        }
        for (int i = 0; i < paramArrayOfChar.length; i++) {
            int m = 0;
            for (int j = 0; j < 2; j++) {
                int n = this.readOffset / 1024;
                int i1 = this.readOffset % 1024;
                this.readOffset += 1;
                int k;
                if ((k = this.pages[n][i1]) < 0)
                    k += 256;
                m |= k << j * 8;
            }
            paramArrayOfChar[i] = ((char)m);
        }
        return true;
    }

    public final char readChar()
    {
        this.charBuf[0] = '\000';
        readChars(this.charBuf);
        return this.charBuf[0];
    }

    /**
     * Stored as an int character count followed by 2 bytes per char, so "ab" takes 4 + 4 = 8
     * bytes.
     */
    public final boolean writeString(String paramString)
    {
        char[] arrayOfChar = paramString.toCharArray();
        this.intBuf[0] = arrayOfChar.length;
        if (!writeInts(this.intBuf))
            return false;
        if (!writeChars(arrayOfChar)) {
            return false;
        }
        return true;
    }

    /**
     * Returns null only when the length itself cannot be read.
     */
    public final String readString() {
        if (!readInts(this.intBuf)) {
            return null;
        }
        char[] arrayOfChar = new char[this.intBuf[0]];
        readChars(arrayOfChar);
        return new String(arrayOfChar);
    }

    /**
     * Each boolean takes one byte, 1 or 0. On read, any value other than 1 is false.
     */
    private boolean writeBooleans(boolean[] paramArrayOfBoolean)
    {
        for (int i = 0; i < paramArrayOfBoolean.length; i++) {
            if (paramArrayOfBoolean[i])
                this.byteBuf[0] = 1;
            else {
                this.byteBuf[0] = 0;
            }
            if (!writeBytes(this.byteBuf))
                return false;
        }
        return true;
    }

    public final boolean writeBoolean(boolean paramBoolean)
    {
        this.boolBuf[0] = paramBoolean;
        return writeBooleans(this.boolBuf);
    }

    private boolean readBooleans(boolean[] paramArrayOfBoolean)
    {
        for (int i = 0; i < paramArrayOfBoolean.length; i++) {
            if (!readBytes(this.byteBuf))
                return false;
            if (this.byteBuf[0] == 1)
                paramArrayOfBoolean[i] = true;
            else
                paramArrayOfBoolean[i] = false;
        }
        return true;
    }

    public final boolean readBoolean() {
        this.boolBuf[0] = false;
        readBooleans(this.boolBuf);
        return this.boolBuf[0];
    }

    private boolean writeShorts(short[] paramArrayOfShort)
    {
        if (!ensureCapacity(paramArrayOfShort.length * 2)) {
            return false;
        }
        for (int i = 0; i < paramArrayOfShort.length; i++) {
            int k = paramArrayOfShort[i];
            for (int j = 0; j < 2; j++) {
                int m = this.writeOffset / 1024;
                int n = this.writeOffset % 1024;
                this.writeOffset += 1;
                this.pages[m][n] = ((byte)(k & 0xFF));
                k >>= 8;
            }
        }
        return true;
    }

    public final boolean writeShort(short paramShort)
    {
        this.shortBuf[0] = paramShort;
        return writeShorts(this.shortBuf);
    }

    private boolean readShorts(short[] paramArrayOfShort)
    {
        if (paramArrayOfShort.length * 2 + this.readOffset > this.capacity) {
            return false;
        }
        for (int i = 0; i < paramArrayOfShort.length; i++) {
            int m = 0;
            for (int j = 0; j < 2; j++) {
                int n = this.readOffset / 1024;
                int i1 = this.readOffset % 1024;
                this.readOffset += 1;
                int k;
                if ((k = this.pages[n][i1]) < 0)
                    k += 256;
                m |= k << j * 8;
            }
            // The cast keeps 16 bits, so stored bytes FF FF read back as -1.
            paramArrayOfShort[i] = ((short)m);
        }
        return true;
    }

    public final short readShort()
    {
        this.shortBuf[0] = 0;
        readShorts(this.shortBuf);
        return this.shortBuf[0];
    }

    // allocates further 1024-byte pages (at most 100) when a write would pass the end
    private boolean ensureCapacity(int paramInt)
    {
        // Adds just enough pages to cover the end of the write. For example, capacity 1024 with
        // writeOffset 1000 and 100 more bytes needs 1100, and (1100 - 1024 - 1) / 1024 + 1 = 1
        // page. Needing exactly 2048 also gives 1. Pages added before the limit is reached stay
        // allocated.
        if ((paramInt = this.writeOffset + paramInt) > this.capacity) {
            int i = this.capacity / 1024;
            for (int j = (paramInt - this.capacity - 1) / 1024 + 1; j > 0; j--, i++) {
                if (i >= 100)
                    return false;
                this.pages[i] = new byte[1024];
                if (this.pages[i] == null) {
                    return false;
                }
                this.capacity += 1024;
            }
            return true;
        }
        return true;
    }

    public final int pageCount() {
        return this.capacity / 1024;
    }

    /**
     * Rewinds both offsets only; pages and capacity are kept.
     */
    public final void reset() {
        this.readOffset = 0;
        this.writeOffset = 0;
    }
}
