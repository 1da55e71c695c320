/**
 * Holds all parsed data table records: loaders, monsters, speeches, commands, items, and places
 */
public final class DataTables {
	/**
	 * Each array length matches the row count that its loader loops over (42, 40, 102, 67, 18, 9),
	 * so a table that gains rows needs both numbers changed.
	 */
	public UnitData[] loaders = new UnitData[42];
	public CardData[] monsters = new CardData[40];
	public ConfigLine[] speeches = new ConfigLine[102];
	public GameInfo[] commands = new GameInfo[67];
	public ItemData[] items = new ItemData[18];
	public StatRecord[] places = new StatRecord[9];
	public String[] elements = new String[] {"地", "水", "火", "风", "无"};
	/**
	 * speechCount must equal the speeches length; SpeechBox.show accepts 1-based indices from 1 to
	 * speechCount and reads speeches[index - 1].
	 */
	public int speechCount = 102;
	public int itemCount = 18;
	public int placeCount = 9;
	/**
	 * reader is only set while one load method runs and is cleared afterwards, so the parsed table
	 * can be collected before the next load.
	 */
	private CsvTable reader;

	public final boolean loadLoaders (){
		this.reader = new CsvTable();
		this.reader.load("loader");
		for (int i = 0; i < 42; i++)
		{
			// Record i comes from row i + 2 of the table; rows below index 2 are never read.
			String data = this.reader.getRow(i + 2);
			this.loaders[i] = new UnitData();
			this.loaders[i].parse(data);
		}
		// Dropping the reader reference here frees the loaded table even though the parsed records
		// stay in the array.
		this.reader = null;
		return true;
	}

	public final boolean loadMonsters (){
		this.reader = new CsvTable();
		this.reader.load("monster");
		for (int i = 0; i < 40; i++)
		{
			String data = this.reader.getRow(i + 2);
			this.monsters[i] = new CardData();
			this.monsters[i].parse(data);
		}
		this.reader = null;
		return true;
	}

	public final boolean loadSpeeches (){
		this.reader = new CsvTable();
		this.reader.load("speech");
		for (int i = 0; i < 102; i++)
		{
			String data = this.reader.getRow(i + 2);
			this.speeches[i] = new ConfigLine();
			this.speeches[i].parseLine(data);
		}
		this.reader = null;
		return true;
	}

	public final boolean loadCommands (){
		this.reader = new CsvTable();
		this.reader.load("command");
		for (int i = 0; i < 67; i++)
		{
			String data = this.reader.getRow(i + 2);
			this.commands[i] = new GameInfo();
			this.commands[i].parse(data);
		}
		this.reader = null;
		return true;
	}

	public final boolean loadItems (){
		this.reader = new CsvTable();
		this.reader.load("item");
		for (int i = 0; i < 18; i++)
		{
			String data = this.reader.getRow(i + 2);
			this.items[i] = new ItemData();
			this.items[i].parse(data);
		}
		this.reader = null;
		return true;
	}

	public final boolean loadPlaces (){
		this.reader = new CsvTable();
		this.reader.load("place");
		for (int i = 0; i < 9; i++)
		{
			String data = this.reader.getRow(i + 2);
			this.places[i] = new StatRecord();
			this.places[i].parseLine(data);
		}
		this.reader = null;
		return true;
	}

	public DataTables() {
	}
}
