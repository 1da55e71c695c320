/**
 * Keeps up to 64 byte entries and a selected position that is pulled back into range whenever the
 * list is replaced or the cursor moves. Each set method clears, fills from index 0, then lowers
 * position to length-1, so an empty list leaves it at -1 and the next fill restores 0. Entries
 * form pages of 4 rows, which row and the more-above and more-below checks use.
 */
public final class ListCursor {
    private int length;
    public byte[] entries = new byte[64];
    public int position;

    private void clear() {
        length = 0;
        // An empty list leaves position at -1; the next list starts from its first entry.
        if(position < 0) {
            position = 0;
        }
        for(int i=0; i<64; i++) {
            entries[i] = 0;
        }
    }

    /**
     * count above 64 makes the copy throw ArrayIndexOutOfBoundsException, since entries has 64
     * slots.
     */
    public final void setList(byte[] src, int count) {
        clear();
        for(int i=0; i<count; i++) {
            entries[length++] = src[i];
        }
        if(position >= length) {
            position = length-1;
        }
    }

    /**
     * Stores the 1-based index of each nonzero source byte, so src {0,5,0,7} gives entries {2,4}
     * and length 2.
     */
    public final void setNonEmpty(byte[] src, int count) {
        clear();
        for(int i=0; i<count; i++) {
            if(src[i] != 0) {
                entries[length++] = (byte)(i+1);
            }
        }
        if(position >= length) {
            position = length-1;
        }
    }

    public final void setMembers(Monster[] src, int count) {
        clear();
        for(int i=0; i<count; i++) {
            entries[i] = (byte)src[i].index;
            length++;
        }
        if(position >= length) {
            position = length-1;
        }
    }

    public final void up() {
        --position;
        if(position < 0) {
            position = 0;
        }
    }

    public final void down() {
        ++position;
        if(position >= length) {
            position = length-1;
        }
    }

    /**
     * Row within the current page of 4, so position 6 is row 2.
     */
    public final int row() {
        return position % 4;
    }

    public final boolean isEmpty() {
        if(length == 0) {
            return true;
        }
        return false;
    }

    public final int selected() {
        return entries[position];
    }

    public final boolean hasMoreAbove() {
        if(position/4 != 0) {
            return true;
        }
        return false;
    }

    /**
     * Compares the page of position with the page of the last entry: with 10 entries and position
     * 5, page 1 differs from page 2, so the result is true.
     */
    public final boolean hasMoreBelow() {
        if(position/4 != (length-1)/4) {
            return true;
        }
        return false;
    }

    public final void reset() {
        position = 0;
    }
};
