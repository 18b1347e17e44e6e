package unnamed;

public final class Packer{

	private static int[] parts = new int[3];
	
	/**
	 * Returns a shared array, so each unpack call overwrites the previous result.
	 */
	public static int[] unpack(int packed) {
		
	    // AND out the bits for each part
	    // then shift over so we can store the value as an integer
	    parts[0] = (packed & 0xf00000) >> 20;  // status
	    parts[1] = (packed & 0xffc00) >> 10;  // row
	    parts[2] = packed & 0x3ff;            // column
		
	    return parts;
	}

	/**
	 * Fields overlap unless column and row stay below 1024 and status below 16.
	 */
	public static int pack(int status, int row, int column) {
		
	    // status from bit 20, row from bit 10, column in the lowest 10 bits
	    return (status << 20) + (row << 10) + column;
	}
}
