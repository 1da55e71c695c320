/**
 * Stores bytes in a paged buffer of up to 100 pages of 1024 bytes, and encodes bytes, booleans,
 * shorts, chars, ints and length-prefixed strings into it low byte first. Writes advance
 * writeOffset and reads advance readOffset. Each offset is turned into a page number and an index
 * within that page. Each write first calls ensureCapacity, which allocates pages on demand, and
 * each read checks its length against capacity. The single-element arrays are scratch space shared
 * by the one-value wrappers, so calls on one instance must not overlap.
 */
public final class DataStream
{
    /**
     * Next byte to read; only the read methods and reset move it.
     */
    public int readOffset;
    /**
     * Next byte to write; an offset of 1500 means page 1, index 476.
     */
    public int writeOffset;
    /**
     * Bytes held by the allocated pages, always a multiple of 1024. Only ensureCapacity changes
     * it, by growing it, and reset leaves it alone.
     */
    public int capacity;
    /**
     * Page table with 100 slots; slots at or beyond capacity / 1024 stay null until ensureCapacity
     * fills them.
     */
    public byte[][] pages;
    /**
     * Scratch arrays that let one value pass through the array-based helpers without allocating;
     * writeString and readString also reuse intBuf for the length.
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
        // Only page 0 is allocated up front, so capacity starts at 1024 and can reach 100 * 1024 =
        // 102400.
        this.pages = new byte[100][];
        this.pages[0] = new byte[1024];
    }

    public final boolean writeBytes(byte[] bytes)
    {
        // Capacity is secured before anything is written, so a failed write leaves writeOffset
        // unchanged.
        if (!ensureCapacity(bytes.length)) {
            return false;
        }
        for (int i = 0; i < bytes.length; i++) {
            int page = this.writeOffset / 1024;
            int index = this.writeOffset % 1024;
            this.writeOffset += 1;
            this.pages[page][index] = bytes[i];
        }
        return true;
    }

    public final boolean writeByte(byte value)
    {
        this.byteBuf[0] = value;
        return writeBytes(this.byteBuf);
    }

    private boolean readBytes(byte[] bytes)
    {
        // A request that would pass capacity returns false with readOffset and the target array
        // untouched.
        if (bytes.length + this.readOffset > this.capacity) {
            return false;
        }
        for (int i = 0; i < bytes.length; i++) {
            int page = this.readOffset / 1024;
            int index = this.readOffset % 1024;
            this.readOffset += 1;
            bytes[i] = this.pages[page][index];
        }
        return true;
    }

    public final byte readByte() {
        // Clearing first makes a failed read return 0 rather than the byte left from an earlier
        // call.
        this.byteBuf[0] = 0;
        readBytes(this.byteBuf);
        return this.byteBuf[0];
    }

    private boolean writeInts(int[] values)
    {
        if (!ensureCapacity(values.length * 4)) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            int value = values[i];
            for (int j = 0; j < 4; j++) {
                int page = this.writeOffset / 1024;
                int index = this.writeOffset % 1024;
                this.writeOffset += 1;
                // Low byte goes first, so 0x12345678 is stored as 78 56 34 12.
                this.pages[page][index] = ((byte)(value & 0xFF));
                value >>= 8;
            }
        }
        return true;
    }

    public final boolean writeInt(int value)
    {
        this.intBuf[0] = value;
        return writeInts(this.intBuf);
    }

    private boolean readInts(int[] values)
    {
        if (values.length * 4 + this.readOffset > this.capacity) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            int value = 0;
            for (int j = 0; j < 4; j++) {
                int page = this.readOffset / 1024;
                int index = this.readOffset % 1024;
                this.readOffset += 1;
                int unsignedByte;
                // Java bytes are signed, so -1 is lifted to 255 before shifting; otherwise its
                // sign bits would fill the upper bytes. Stored FF 00 00 00 thus reads as 255, not
                // -1.
                if ((unsignedByte = this.pages[page][index]) < 0)
                    unsignedByte += 256;
                value |= unsignedByte << j * 8;
            }
            values[i] = value;
        }
        return true;
    }

    public final int readInt() {
        // Cleared for the same reason as in readByte: a failed read yields 0.
        this.intBuf[0] = 0;
        readInts(this.intBuf);
        return this.intBuf[0];
    }

    private boolean writeChars(char[] values)
    {
        if (!ensureCapacity(values.length * 2)) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            // A char widens to int without sign, and only its two low bytes are written; 'A' (65)
            // becomes 41 00.
            int value = values[i];
            for (int j = 0; j < 2; j++) {
                int page = this.writeOffset / 1024;
                int index = this.writeOffset % 1024;
                this.writeOffset += 1;
                this.pages[page][index] = ((byte)(value & 0xFF));
                value >>= 8;
            }
        }
        return true;
    }

    public final boolean writeChar(char value)
    {
        this.charBuf[0] = value;
        return writeChars(this.charBuf);
    }

    private boolean readChars(char[] values)
    {
        if (values.length * 2 + this.readOffset > this.capacity) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            int value = 0;
            for (int j = 0; j < 2; j++) {
                int page = this.readOffset / 1024;
                int index = this.readOffset % 1024;
                this.readOffset += 1;
                int unsignedByte;
                if ((unsignedByte = this.pages[page][index]) < 0)
                    unsignedByte += 256;
                value |= unsignedByte << j * 8;
            }
            values[i] = ((char)value);
        }
        return true;
    }

    public final char readChar()
    {
        this.charBuf[0] = '\000';
        readChars(this.charBuf);
        return this.charBuf[0];
    }

    public final boolean writeString(String text)
    {
        // Layout is a four-byte count of UTF-16 units followed by two bytes per unit, so "ab"
        // takes 4 + 4 = 8 bytes.
        char[] chars = text.toCharArray();
        this.intBuf[0] = chars.length;
        if (!writeInts(this.intBuf))
            return false;
        if (!writeChars(chars)) {
            return false;
        }
        return true;
    }

    public final String readString() {
        // null comes back only when the count cannot be read; the units are then read with
        // readChars into an array of that length.
        if (!readInts(this.intBuf)) {
            return null;
        }
        char[] chars = new char[this.intBuf[0]];
        readChars(chars);
        return new String(chars);
    }

    private boolean writeBooleans(boolean[] values)
    {
        for (int i = 0; i < values.length; i++) {
            // Each boolean takes one byte, 1 for true and 0 for false.
            if (values[i])
                this.byteBuf[0] = 1;
            else {
                this.byteBuf[0] = 0;
            }
            // Bytes go out one at a time, so when space runs out partway through, the earlier ones
            // stay written.
            if (!writeBytes(this.byteBuf))
                return false;
        }
        return true;
    }

    public final boolean writeBoolean(boolean value)
    {
        this.boolBuf[0] = value;
        return writeBooleans(this.boolBuf);
    }

    private boolean readBooleans(boolean[] values)
    {
        for (int i = 0; i < values.length; i++) {
            if (!readBytes(this.byteBuf))
                return false;
            // Any byte other than 1, such as 2 or -1, reads back as false.
            if (this.byteBuf[0] == 1)
                values[i] = true;
            else
                values[i] = false;
        }
        return true;
    }

    public final boolean readBoolean() {
        this.boolBuf[0] = false;
        readBooleans(this.boolBuf);
        return this.boolBuf[0];
    }

    private boolean writeShorts(short[] values)
    {
        if (!ensureCapacity(values.length * 2)) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            // The short sign-extends to int, but only its low two bytes are written, so -1 becomes
            // FF FF.
            int value = values[i];
            for (int j = 0; j < 2; j++) {
                int page = this.writeOffset / 1024;
                int index = this.writeOffset % 1024;
                this.writeOffset += 1;
                this.pages[page][index] = ((byte)(value & 0xFF));
                value >>= 8;
            }
        }
        return true;
    }

    public final boolean writeShort(short value)
    {
        this.shortBuf[0] = value;
        return writeShorts(this.shortBuf);
    }

    private boolean readShorts(short[] values)
    {
        if (values.length * 2 + this.readOffset > this.capacity) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            int value = 0;
            for (int j = 0; j < 2; j++) {
                int page = this.readOffset / 1024;
                int index = this.readOffset % 1024;
                this.readOffset += 1;
                int unsignedByte;
                if ((unsignedByte = this.pages[page][index]) < 0)
                    unsignedByte += 256;
                value |= unsignedByte << j * 8;
            }
            // The cast restores the sign: FF FF rebuilds 65535, which becomes -1.
            values[i] = ((short)value);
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
    private boolean ensureCapacity(int needed)
    {
        // needed is reused as the end offset the write would reach.
        if ((needed = this.writeOffset + needed) > this.capacity) {
            int page = this.capacity / 1024;
            // Pages to add is the overflow rounded up to whole pages. With capacity 1024 and end
            // 3000: (3000 - 1024 - 1) / 1024 + 1 = 2, so pages 1 and 2 are added and capacity
            // becomes 3072.
            for (int toAdd = (needed - this.capacity - 1) / 1024 + 1; toAdd > 0; toAdd--, page++) {
                // The limit is checked per page, so pages added before it is hit stay allocated
                // and counted in capacity.
                if (page >= 100)
                    return false;
                this.pages[page] = new byte[1024];
                if (this.pages[page] == null) {
                    return false;
                }
                this.capacity += 1024;
            }
            return true;
        }
        return true;
    }

    public final int pageCount() {
        // Counts allocated pages, not pages holding written data.
        return this.capacity / 1024;
    }

    public final void reset() {
        // Only the offsets rewind; pages and their old bytes stay, and later writes overwrite
        // them.
        this.readOffset = 0;
        this.writeOffset = 0;
    }
}
