/*
 * Loads a UTF-16LE CSV resource into an array of rows, one String per line. The first pass counts
 * CR 00 LF sequences to size the array. The second pass reopens the resource, skips the byte order
 * mark, buffers bytes until a full CR 00 LF 00 break, and decodes each finished line in
 * little-endian order. getRow and getField then read the rows, getField splitting on commas.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class CsvTable {
	public InputStream stream = null;
	public ByteArrayOutputStream buffer = null;
	public int rowCount;
	public String[] rows;
	/**
	 * Slots 0 to 3 hold the bytes read in one step of the second pass, and slot 4 says how many of
	 * them go to the buffer.
	 */
	public int[] parseState = new int[5];

	public final void load(String fileName) {
		// Starts at 1 because the last line needs no break. A file that ends with a break leaves
		// its last row null.
		this.rowCount = 1;
		int b = 0;
		short high = 0;
		this.buffer = new ByteArrayOutputStream(300);
		String path = (new StringBuffer("/")).append(fileName).append(".csv")
				.toString();

		try {
			this.stream = this.getClass().getResourceAsStream(path);

			// count UTF-16LE line breaks (CR 00 LF)
			while ((this.parseState[0] = this.stream.read()) != -1) {
				// This pass only counts, so bytes that break a CR 00 LF match are simply passed
				// over.
				if (this.parseState[0] == 13) {
					this.parseState[0] = this.stream.read();
					if (this.parseState[0] == 0) {
						b = this.stream.read();
						if (b == 10) {
							++this.rowCount;
						}
					}
				}
			}

			this.rows = new String[this.rowCount];
			this.stream.close();
			this.stream = this.getClass().getResourceAsStream(
					(new StringBuffer("/")).append(fileName).append(".csv")
							.toString());
			// skip the byte order mark
			this.stream.skip(2L);
			int row = 0;

			while ((this.parseState[0] = this.stream.read()) != -1) {
				// By default only the byte just read is kept. Each matching break byte raises the
				// count, and a full CR 00 LF 00 sets it to 0 so none of the four is stored.
				this.parseState[4] = 1;
				if (this.parseState[0] == 13) {
					this.parseState[4] = 2;
					this.parseState[1] = this.stream.read();
					if (this.parseState[1] == 0) {
						this.parseState[4] = 3;
						this.parseState[2] = this.stream.read();
						if (this.parseState[2] == 10) {
							this.parseState[4] = 4;
							this.parseState[3] = this.stream.read();
							if (this.parseState[3] == 0) {
								this.parseState[4] = 0;
								byte[] data = this.buffer.toByteArray();
								char[] chars = new char[data.length / 2];

								for (int i = 0; i < chars.length; ++i) {
									b = data[i * 2];
									high = data[i * 2 + 1];
									if (b < 0) {
										b += 256;
									}

									if (high < 0) {
										high += 256;
									}

									// Low byte first, so bytes 0x41 0x00 give 'A'.
									chars[i] = (char) (b + high * 256);
								}

								this.rows[row] = new String(chars);
								this.buffer.reset();
								++row;
							}
						}
					}
				}

				for (b = 0; b < this.parseState[4]; ++b) {
					this.buffer.write(this.parseState[b]);
				}
			}

			// A last line without a break is still in the buffer.
			if (this.buffer.size() > 0) {
				byte[] data = this.buffer.toByteArray();
				char[] chars = new char[data.length / 2];
				for (int i = 0; i < chars.length; ++i) {
					chars[i] = (char) ((data[i * 2] & 0xFF) + (data[i * 2 + 1] & 0xFF) * 256);
				}
				this.rows[row] = new String(chars);
			}
		} catch (Exception e) {
			return;
		} finally {
			try {
				this.stream.close();
			} catch (Exception e) {
			}
		}

	}

	public final String getRow(int index) {
		return index < this.rowCount && index >= 0 ? this.rows[index] : null;
	}

	/**
	 * Walks the commas from the row start: "a,b,c" gives "b" for col 1. A col past the last field,
	 * or an out-of-range row, gives null.
	 */
	public final String getField(int row, int col) {
		if (row < this.rowCount && row >= 0 && col >= 0) {
			int start = 0;
			int end = 0;

			while (true) {
				end = this.rows[row].indexOf(",", start);
				if (end == -1) {
					end = this.rows[row].length();
				}

				if (col == 0) {
					return this.rows[row].substring(start, end);
				}

				--col;
				if (end == this.rows[row].length()) {
					break;
				}

				start = end + 1;
			}
		}

		return null;
	}
}
