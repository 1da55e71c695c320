/**
 * Parses one comma-separated row into a named record with a kind, rank, position, map id, slot
 * number and a colour built from three fields.
 */
public final class StatRecord {
    public String name;
    public byte kind;
    public byte rank;
    public int x;
    public int y;
    public short mapId;
    public byte slotNumber;
    public int color;

    /**
     * The first field is skipped. Then come name, six numbers, and three fields that are packed
     * into the colour.
     */
    public final boolean parseLine(String line) {
        // Each field ends at the next comma, so every field but the last must be followed by one;
        // a missing comma makes indexOf return -1 and substring throw.
        int end = 0;
        int start = 0;
        int nameStart = 0;
        end = line.indexOf(",", start);
        nameStart = ++end;
        end = line.indexOf(",", nameStart);
        name = line.substring(nameStart, end);
        start = ++end;
        end = line.indexOf(",", start);
        // The narrowing casts keep only the low bits: a kind of 300 becomes 44.
        kind = (byte) Integer.parseInt(line.substring(start, end));
        start = ++end;
        end = line.indexOf(",", start);
        rank = (byte) Integer.parseInt(line.substring(start, end));
        start = ++end;
        end = line.indexOf(",", start);
        x = Integer.parseInt(line.substring(start, end));
        start = ++end;
        end = line.indexOf(",", start);
        y = Integer.parseInt(line.substring(start, end));
        start = ++end;
        end = line.indexOf(",", start);
        mapId = (short) Integer.parseInt(line.substring(start, end));
        start = ++end;
        end = line.indexOf(",", start);
        slotNumber = (byte) Integer.parseInt(line.substring(start, end));
        // The last three fields are packed into one value, high byte first.
        color = 0;
        start = ++end;
        end = line.indexOf(",", start);
        // Parts are ORed without masking, so 18, 52, 86 give 0x123456, and a part above 255
        // overlaps the next byte.
        color |= Integer.parseInt(line.substring(start, end)) << 16;
        start = ++end;
        end = line.indexOf(",", start);
        color |= Integer.parseInt(line.substring(start, end)) << 8;
        start = ++end;
        end = line.indexOf(",", start);
        if (end == -1) {
            end = line.length();
        }

        color |= Integer.parseInt(line.substring(start, end));
        return true;
    }
}
