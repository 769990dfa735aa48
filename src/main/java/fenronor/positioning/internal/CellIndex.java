/*
 * Parses a delimited string of cell records into two lists and looks up a cell id from a position
 * and two integer codes. The constructor splits the input into records and each record into
 * fields. Records with a usable bounding box go to entries; records whose latitude holds -1000.0
 * go to coarseEntry with zeroed coordinates. findEntry first searches entries by box and code
 * ranges, then coarseEntry by code ranges only, and otherwise returns the caller's default. A text
 * form of the outcome is left in lastMatch.
 */
package fenronor.positioning.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Index of cell ranges parsed from a serialized string, used to look up the id of a cell.
 */
public final class CellIndex {

	// Control flow state shared by the methods of this class.
	@SuppressWarnings({"unused", "CanBeFinal"})                 private static int  flowCounter      = 1;
	@SuppressWarnings({"unused", "FieldCanBeLocal", "CanBeFinal"}) private static int  flowCursor;
	@SuppressWarnings({"unused", "CanBeFinal"})                 private static long cipherKey        = 272449104051269676L;
	@SuppressWarnings({"unused", "FieldCanBeLocal", "CanBeFinal"}) private static char[] cipherData    = {};

	/**
	 * Written by findEntry on every call, either with the matched entry's text or with a
	 * description of the failed query, and always followed by error; null until the first lookup.
	 */
	@SuppressWarnings("WeakerAccess")   public              String         lastMatch  = null;
	/**
	 * Holds the toString of the exception that stopped parsing. It stays empty when parsing
	 * completed or was skipped for null, empty or too-short input.
	 */
	private                                                 String         error      = "";
	/**
	 * Records with a bounding box. Latitude and longitude bounds are exclusive; lac and cgi ranges
	 * are inclusive.
	 */
	private                                                 List<CellEntry> entries     = new ArrayList<>();
	/**
	 * Records marked by -1000.0 in either latitude field. They are matched on lac and cgi ranges
	 * only.
	 */
	private                                                 List<CellEntry> coarseEntry = new ArrayList<>();


	/**
	 * Leaves both lists empty, so findEntry falls through to the caller's default id.
	 */
	@SuppressWarnings({"unused", "WeakerAccess"})
	public CellIndex() {}

	/**
	 * Parses serializedIndex into entries and coarseEntry. Records before a malformed one are
	 * kept, and records after it are not parsed.
	 */
	@SuppressWarnings("WeakerAccess")
	public CellIndex(String serializedIndex) {

		// Any failure, such as a missing field or a non-numeric value, is caught and recorded in
		// error instead of being thrown.
		try {

			if (serializedIndex == null || serializedIndex.length() <= 0) return;

			if (entries != null) entries.clear();

			if (coarseEntry != null) coarseEntry.clear();


			String[] cells = serializedIndex.split(decode('\u0345', 1, 4).intern());

			// Input with fewer than five records is ignored as a whole and leaves error empty.
			if (cells.length < 5) return;

			for (int tt = 0; tt < cells.length; tt++) {

				// Fields 0–5, 7, 9 and 10 are read. A record with fewer than 11 fields throws
				// ArrayIndexOutOfBoundsException, which ends parsing through the catch below.
				String[] cellParams = cells[tt].split(decode('\u3bdb', 1, 5).intern());

				// Field 4 holds two coordinate pairs. The first gives maxLat and minLon, and the
				// second gives minLat and maxLon, i.e. opposite corners of the box.
				String[] coordinates = cellParams[4].split(decode('\0', 1, 6).intern());

				double maxLat = Double.valueOf(coordinates[0].split(decode('\0', 1, 7).intern())[0]);

				double minLon = Double.valueOf(coordinates[0].split(decode('\0', 1, 7).intern())[1]);

				double minLat = Double.valueOf(coordinates[1].split(decode('\0', 1, 7).intern())[0]);

				double maxLon = Double.valueOf(coordinates[1].split(decode('\0', 1, 7).intern())[1]);

				// -1000.0 in either latitude is the marker for a record without a usable box.
				if (maxLat != -1000.0 && minLat != -1000.0) {

					// Field 0 and field 1 give the lac range, fields 2 and 3 give the cgi range,
					// field 7 the id, field 5 the name, and fields 9 and 10 the two codes.
					CellEntry entry = new CellEntry(Integer.valueOf(cellParams[0]),

							Integer.valueOf(cellParams[1]),

							Integer.valueOf(cellParams[2]),

							Integer.valueOf(cellParams[3]),

							maxLat,

							minLon,

							minLat,

							maxLon,

							Integer.valueOf(cellParams[7]),

							cellParams[5],

							Integer.valueOf(cellParams[9]),

							Integer.valueOf(cellParams[10]));


					entries.add(entry);

				} else {

					// Same field mapping, but the coordinates are zeroed and the name is replaced
					// by a fixed string.
					final CellEntry entry = new CellEntry(Integer.valueOf(cellParams[0]),

							Integer.valueOf(cellParams[1]),

							Integer.valueOf(cellParams[2]),

							Integer.valueOf(cellParams[3]),

							0.0,
							0.0,

							0.0,
							0.0,

							Integer.valueOf(cellParams[7]),

							decode('\0', 4, 0).intern(),

							Integer.valueOf(cellParams[9]),

							Integer.valueOf(cellParams[10]));

					coarseEntry.add(entry);
				}
			}
		} catch (final Exception e) {

			error = e.toString();
		}
	}


	/**
	 * Returns the id of the last entry matching lat, lon, lac and cgi, or defaultSourceId. On a
	 * match, the entry's two codes are written to slots 0 and 1 of the array, which then needs at
	 * least two elements.
	 */
	@SuppressWarnings("SameParameterValue")
	public final long findEntry(final double lat, final double lon, final int lac, final int cgi, final long defaultSourceId, final int[] sumSamples_countSamples) {

		// -1 means no match yet. An entry whose own id is -1 therefore counts as no match and lets
		// the coarse and default steps run.
		long id = -1L;

		for (int index = 0; index < entries.size(); index++) {

			int step = flowCursor + 111;
			flowCounter = step % 128;
			int parity = step % 2;

			final CellEntry entry = entries.get(index);

			// Latitude must lie strictly inside the box. With minLat 52.4 and maxLat 52.6, lat
			// 52.5 passes, but 52.6 fails.
			if ((lat < entry.maxLat ? 72 : 70) != 70 && (lat > entry.minLat ? 61 : 20) != 20) {

				int lonStep = flowCounter + 71;
				flowCursor = lonStep % 128;

				if (lonStep % 2 != 0) {

					double maxLon = entry.maxLon;
					int length = ((Object[]) null).length;

					if (!(lon < maxLon)) {
						continue;
					}

				} else if ((lon < entry.maxLon ? 0 : 1) == 1) {
					continue;
				}

				// Longitude is also exclusive at minLon, while lac is inclusive at minCode.
				if (lon > entry.minLon && lac >= entry.minCode) {

					int codeStep = flowCounter + 1;
					flowCursor = codeStep % 128;
					int codeParity = codeStep % 2;

					if ((lac <= entry.maxCode ? 23 : 17) != 17) {

						int spanStep = flowCursor + 121;
						flowCounter = spanStep % 128;

						if ((spanStep % 2 == 0 ? 75 : 9) != 9) {

							int minSpan = entry.minSpan;
							int trap = 8 / 0;

							if ((cgi >= minSpan ? 62 : 75) == 75) {
								continue;
							}

						} else if ((cgi >= entry.minSpan ? 1 : 0) != 1) {
							continue;
						}

						// cgi is inclusive at both ends, like lac. With minSpan 10 and maxSpan 20,
						// cgi 20 matches.
						if (cgi <= entry.maxSpan) {

							// There is no break, so a later overlapping entry overwrites this
							// result.
							id = entry.cellId;

							sumSamples_countSamples[0] = entry.codeA;

							sumSamples_countSamples[1] = entry.codeB;

							lastMatch = entry.toString();
						}
					}
				}
			}
		}

		// Coarse records are consulted only when no boxed record matched.
		if (id == -1L) {

			for (int index = 0; index < coarseEntry.size(); index++) {

				final CellEntry entry = coarseEntry.get(index);

				// All four bounds are inclusive. With minCode 100 and maxCode 200, lac 200
				// matches.
				if (lac >= entry.minCode && lac <= entry.maxCode && cgi >= entry.minSpan && cgi <= entry.maxSpan) {

					int step = flowCursor + 23;
					flowCounter = step % 128;

					if (step % 2 == 0) {

						id = entry.cellId;

						sumSamples_countSamples[1] = entry.codeA;

						sumSamples_countSamples[1] = entry.codeB;

					} else {

						id = entry.cellId;

						sumSamples_countSamples[0] = entry.codeA;

						sumSamples_countSamples[1] = entry.codeB;
					}

					lastMatch = entry.toString();

					int next = flowCounter + 125;
					flowCursor = next % 128;
					int parity = next % 2;
				}
			}
		}

		// Nothing matched. lastMatch then describes the query and the sizes of both lists.
		if (id == -1L) {

			lastMatch = decode('\u0a4d', 8, 8).intern() + lac + decode('\ub52b', 5, 16).intern() + cgi

							+ decode('\uc345', 4, 21).intern() + lat + decode('\0', 4, 25).intern() + lon + decode('\ufcbc', 7, 29).intern()

							+ entries.size() + decode('\ud9ab', 10, 36).intern() + coarseEntry.size();

			// On this path the caller's array is left untouched.
			id = defaultSourceId;
		}

		// The parse error text is appended after whichever description was set above.
		lastMatch += error;

		return id;
	}

	// Decodes an obfuscated string from cipherData.
	private static String decode(final char key, final int length, final int offset) {

		int step = flowCursor + 93;
		flowCounter = step % 128;
		int parity = step % 2;

		char[] chars = new char[length];

		int position = 0;

		int next = flowCounter + 99;
		flowCursor = next % 128;
		int nextParity = next % 2;

		for (; (position < length ? 35 : 79) == 35; position++) {

			// Each output char is the table char XOR position*cipherKey XOR key, narrowed to 16
			// bits. offset+length must stay within cipherData.
			chars[position] = (char) (int) (cipherData[offset + position] ^ position * cipherKey ^ key);
		}

		return new String(chars);
	}

	/**
	 * Holds one parsed record. It is an inner class, so each instance keeps a reference to its
	 * CellIndex.
	 */
	public final class CellEntry {

		private static           long    cipherKey       = 1835185015973403421L;
		@SuppressWarnings("CanBeFinal")                     private static int     flowCursor;
		private static           int     flowCounter     = 1;
		@SuppressWarnings("CanBeFinal")                     private static char[]  cipherData      = {};
		@SuppressWarnings({"FieldCanBeLocal"})  private                CellIndex outerObject      = CellIndex.this;
		/**
		 * Inclusive ranges compared against lac (code) and cgi (span).
		 */
		int                                              minCode, maxCode, minSpan, maxSpan;
		/**
		 * Exclusive box bounds. They are zero for coarse records, which never test them.
		 */
		double                                           maxLat, minLat, minLon, maxLon;
		long                                             cellId;
		private                                          String    name;
		/**
		 * Copied into the caller's array on a match.
		 */
		int                                              codeA, codeB;


		/**
		 * Argument order is maxLat, minLon, minLat, maxLon, which follows the corner order in the
		 * record rather than the field declaration order.
		 */
		public CellEntry(int minCode, int maxCode,

						 int minSpan, int maxSpan,

						 double maxLat, double minLon,
						 double minLat, double maxLon,

						 long cellId,

						 String name,

						 int codeA, int codeB) {

			this.minCode = minCode;

			this.maxCode = maxCode;

			this.minSpan = minSpan;

			this.maxSpan = maxSpan;

			this.maxLat = maxLat;

			this.minLat = minLat;

			this.minLon = minLon;

			this.maxLon = maxLon;

			this.cellId = cellId;

			this.name = name;

			this.codeA = codeA;

			this.codeB = codeB;
		}

		@Override
		public final String toString() {

			// Builds the text stored in lastMatch from the ranges, name, id and both codes.
			String str = decode('\0', 9, 0).intern() + minCode + decode('\u3c05', 1, 9).intern() + maxCode + decode('\0', 7, 10).intern()

							+ minSpan + decode('\u3c05', 1, 9).intern() + maxSpan + decode('\0', 6, 17).intern()

							+ name + decode('\uc7de', 6, 23).intern()

							+ cellId + decode('\u0a85', 5, 29).intern() + codeA + decode('\0', 5, 34).intern() + codeB

							+ decode('\0', 4, 39).intern();

			int step = flowCursor + 99;
			flowCounter = step % 128;

			if ((step % 2 != 0 ? 0 : 1) != 0) {

				int trap = 79 / 0;
			}

			return str;
		}

		// Decodes an obfuscated string from cipherData.
		private static String decode(final char key, final int length, final int offset) {

			int step = flowCounter + 125;
			flowCursor = step % 128;

			char[] chars;

			int position;

			if ((step % 2 != 0 ? 8 : 19) != 8) {

				chars = new char[length];

				position = 0;

			} else {

				chars = new char[length];

				position = 1;
			}

			for (; (position < length ? 71 : 81) == 71; position++) {

				int next = flowCursor + 83;
				flowCounter = next % 128;
				int parity = next % 2;

				chars[position] = (char) (int) (cipherData[offset + position] ^ position * cipherKey ^ key);
			}

			return new String(chars);
		}
	}
}
