/**
 * Cursor over up to 64 byte entries laid out in rows of 4.
 */
public final class ByteBuffer {
    private int length;
    public byte[] bytes = new byte[64];
    public int position;

    private void clear() {
        length = 0;
        for(int i=0; i<64; i++) {
            bytes[i] = 0;
        }
    }

    /**
     * count must not exceed 64. position is clamped to the last entry.
     */
    public final void load(byte[] src, int count) {
        clear();
        for(int i=0; i<count; i++) {
            bytes[length++] = src[i];
        }
        if(position >= length) {
            position = length-1;
        }
    }

    /**
     * Stores 1-based indices of the nonzero entries: src {0,5,0,7} gives {2,4}.
     */
    public final void loadNonZero(byte[] src, int count) {
        clear();
        for(int i=0; i<count; i++) {
            if(src[i] != 0) {
                bytes[length++] = (byte)(i+1);
            }
        }
        if(position >= length) {
            position = length-1;
        }
    }

    public final void loadFromItems(Item[] src, int count) {
        clear();
        for(int i=0; i<count; i++) {
            bytes[i] = (byte)src[i].id;
            length++;
        }
        if(position >= length) {
            position = length-1;
        }
    }

    public final void prev() {
        --position;
        if(position < 0) {
            position = 0;
        }
    }

    public final void next() {
        ++position;
        if(position >= length) {
            position = length-1;
        }
    }

    public final int column() {
        return position % 4;
    }

    public final boolean isEmpty() {
        if(length == 0) {
            return true;
        }
        return false;
    }

    public final int current() {
        return bytes[position];
    }

    public final boolean hasPrevRow() {
        if(position/4 != 0) {
            return true;
        }
        return false;
    }

    /**
     * Compares the cursor's row with the row of the last entry: with length 6 and position 1, row
     * 0 differs from row 1, so the result is true.
     */
    public final boolean hasNextRow() {
        if(position/4 != (length-1)/4) {
            return true;
        }
        return false;
    }

    public final void rewind() {
        position = 0;
    }
};
