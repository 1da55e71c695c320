import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The save format: values written across a 1024-byte page come back after the page-by-page copy that loading does. */
public class DataStreamTest
{
    @Test
    public void roundTripAcrossPagesThroughChunkCopy()
    {
        DataStream saved = new DataStream();
        saved.writeBoolean(true);
        for (int i = 0; i < 300; i++)
            saved.writeInt(i * 1000003);
        saved.writeString("罗达");
        saved.writeShort((short) -2);
        saved.writeChar('C');
        saved.writeByte((byte) -56);
        assertEquals(2, saved.pageCount());

        // As readRecords does: every record lands in one reused 1024-byte buffer and is appended.
        DataStream loaded = new DataStream();
        byte[] buffer = new byte[1024];
        for (int p = 0; p < saved.pageCount(); p++)
        {
            System.arraycopy(saved.pages[p], 0, buffer, 0, 1024);
            loaded.writeBytes(buffer);
        }
        loaded.reset();
        assertEquals(true, loaded.readBoolean());
        for (int i = 0; i < 300; i++)
            assertEquals(i * 1000003, loaded.readInt());
        assertEquals("罗达", loaded.readString());
        assertEquals(-2, loaded.readShort());
        assertEquals('C', loaded.readChar());
        assertEquals(-56, loaded.readByte());
    }
}
