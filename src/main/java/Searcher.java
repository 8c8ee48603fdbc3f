/*
 * Runs a background thread that looks up the text typed on a DictionaryScreen in a binary
 * dictionary and fills the screen with matching headwords and their translations. Callers post
 * work through setRequest, where 1 starts a new search and cancels the running one and 2 prints
 * more results, and run waits on lock until work arrives. A search folds the query to one of 27
 * sort keys per character. It takes a start offset from a cache of earlier prefixes or from a
 * two-letter index resource, then matchInput walks the sorted, length-prefixed entries until one
 * starts with the query. printResults reads entries from there until the screen holds more than 10
 * items, and readBlock follows each entry's three-byte offsets to its translations.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class Searcher extends Thread {
	private DictionaryScreen screen;
	private Dict dict;
	private char[] charMap; // maps 8-bit chars to Unicode
	/**
	 * Entry records of folded prefixes and the byte offset of the first entry found for each;
	 * matchInput trims and extends it and findInCache reads it.
	 */
	private Vector cache;
	/**
	 * Raised by setRequest(1) under lock and polled between reads by matchInput, printResults and
	 * readBlock, so a new query stops the old one early.
	 */
	private boolean cancelled = false;
	/**
	 * When set, the next new search empties the cache before matching and then clears this flag.
	 */
	public boolean clearCache = false;
	/**
	 * Byte offset into the dictionary data: matchInput leaves the start of the matched entry here,
	 * and printResults advances it by each printed entry's length.
	 */
	private IntBox consumed = new IntBox(0);
	/**
	 * One stream reused by every search and continuation; readBlock opens separate streams for
	 * translations, so this stream's position is left alone.
	 */
	private ChunkedInput input;
	/**
	 * Pending work: 0 none, 1 new search, 2 more results; written by setRequest and taken by run,
	 * both under lock.
	 */
	private int request = 0;
	/**
	 * The request being served, or 0 while the thread is idle.
	 */
	private int current = 0;
	public Object lock = new Object();
	public String query;

	public Searcher(DictionaryScreen screen, Dict dict) {
		this.screen = screen;
		this.dict = dict;
		initCharMap();
		this.cache = new Vector();
		this.input = new ChunkedInput(this.dict);
	}

	public final void run() {
		for (;;) {
			if (this.request == 0) {
				this.current = 0;
				synchronized (this.lock)
				{
					try {
						System.gc(); // free the memory!
						// checked again under the lock: a request set since the check above has
						// already notified, so waiting would miss it
						if (this.request == 0) this.lock.wait();
					}
					catch (IllegalMonitorStateException e) {
						System.out.println("wait(): We don't own this monitor.");
					}
					catch (InterruptedException e) {
						System.out.println("Thread interrupted while sleeping.");
					}
					catch (IllegalArgumentException e) {
							e.printStackTrace();
					}
				}
			}
			// Taken under the lock that setRequest holds, so a cancel set after this point stops
			// this request and the new one waits for the next pass.
			synchronized (this.lock)
			{
				this.cancelled = false;
				this.current = this.request;
				this.request = 0;
			}
			// Request 2 reuses the stream position and offset left by the last search, and any
			// other value does nothing.
			switch (this.current) {
			case 1:
				query = screen.input.text;
				search();
					break;
			case 2:
				continueSearch();
					break;
			}
		}
	}
	
	/**
	 * Only request 1 raises cancelled. A later call made before the worker takes the request
	 * overwrites it, so a pending 1 followed by a 2 runs only the continuation.
	 */
	public final void setRequest(int request) {
			synchronized (this.lock)
			{
				// a new search cancels the one still running
				if (request == 1) this.cancelled = true;
				this.request = request;
				try
				{
					this.lock.notify();
				}
				catch (IllegalMonitorStateException e) {
					System.out.println("notify(): We don't own this monitor.");
				}
			}
	}

	/**
	 * Clears the result list, then matches the query and prints from the match, or shows the
	 * dictionary's UI text at index 18 when nothing matches.
	 */
	private void search() {
		try {
		synchronized (screen.items) {
			screen.items.removeAllElements();
			screen.scroll = 0;
		}
		// Reset so a continuation requested after a search that ends early finds nothing to
		// resume.
		consumed.value = 0;
		if (query.length() == 0 ) {
			screen.clearResults();
			return;
		}
		if (clearCache) {
			emptyCache();
			clearCache = false;
		}
		boolean result = matchInput(this.query, this.input);
		// A cancelled search leaves the list empty and adds nothing, because the next request will
		// fill it.
		if (cancelled) return;
		if (result)
			this.printResults(this.input);
		else
			screen.addItem(new DisplayItem(Dict.uiTexts[18], true));
		} catch (OutOfMemoryError e) {
		synchronized (screen.items) {
			screen.items.removeAllElements();
			screen.scroll = 0;
		}
		screen.addItem(new DisplayItem("Out of memory"));
		screen.repaint();
		}
	}

	/**
	 * Resumes printing from where the last printResults stopped; an offset of 0 means no match is
	 * held, so nothing is added.
	 */
	private void continueSearch() {
		if (consumed.value == 0) return;
		printResults(this.input);
	}

	/**
	 * Starts from the identity table and then overrides selected byte values with other code
	 * points; mapChar is the only reader.
	 */
	private void initCharMap() {
		this.charMap = new char[256];
		for (int i = 0; i <= 255; i++)
			charMap[i] = (char) i;
		charMap[14] = 287;
		charMap[15] = 304;
		charMap[16] = 305;
		charMap[129] = 255;
		charMap[130] = 192;
		charMap[131] = 195;
		charMap[132] = 197;
		charMap[133] = 198;
		charMap[134] = 200;
		charMap[135] = 202;
		charMap[136] = 204;
		charMap[137] = 207;
		charMap[138] = 209;
		charMap[139] = 210;
		charMap[140] = 213;
		charMap[141] = 216;
		charMap[142] = 217;
		charMap[143] = 219;
		charMap[144] = 222;
		charMap[145] = 224;
		charMap[146] = 227;
		charMap[147] = 229;
		charMap[148] = 230;
		charMap[149] = 232;
		charMap[150] = 234;
		charMap[151] = 236;
		charMap[152] = 239;
		charMap[153] = 240;
		charMap[154] = 241;
		charMap[155] = 242;
		charMap[156] = 245;
		charMap[157] = 248;
		charMap[158] = 249;
		charMap[159] = 251;
		charMap[160] = 254;
		charMap[161] = 260;
		charMap[162] = 728;
		charMap[163] = 321;
		charMap[164] = 164;
		charMap[165] = 317;
		charMap[166] = 346;
		charMap[167] = 167;
		charMap[168] = 168;
		charMap[169] = 352;
		charMap[170] = 350;
		charMap[171] = 356;
		charMap[172] = 377;
		charMap[173] = 173;
		charMap[174] = 381;
		charMap[175] = 379;
		charMap[176] = 176;
		charMap[177] = 261;
		charMap[178] = 731;
		charMap[179] = 322;
		charMap[180] = 180;
		charMap[181] = 318;
		charMap[182] = 347;
		charMap[183] = 711;
		charMap[184] = 184;
		charMap[185] = 353;
		charMap[186] = 351;
		charMap[187] = 357;
		charMap[188] = 378;
		charMap[189] = 733;
		charMap[190] = 382;
		charMap[191] = 380;
		charMap[192] = 340;
		charMap[193] = 193;
		charMap[194] = 194;
		charMap[195] = 258;
		charMap[196] = 196;
		charMap[197] = 313;
		charMap[198] = 262;
		charMap[199] = 199;
		charMap[200] = 268;
		charMap[201] = 201;
		charMap[202] = 280;
		charMap[203] = 203;
		charMap[204] = 282;
		charMap[205] = 205;
		charMap[206] = 206;
		charMap[207] = 270;
		charMap[208] = 272;
		charMap[209] = 323;
		charMap[210] = 327;
		charMap[211] = 211;
		charMap[212] = 212;
		charMap[213] = 336;
		charMap[214] = 214;
		charMap[215] = 215;
		charMap[216] = 344;
		charMap[217] = 366;
		charMap[218] = 218;
		charMap[219] = 368;
		charMap[220] = 220;
		charMap[221] = 221;
		charMap[222] = 354;
		charMap[223] = 223;
		charMap[224] = 341;
		charMap[225] = 225;
		charMap[226] = 226;
		charMap[227] = 259;
		charMap[228] = 228;
		charMap[229] = 314;
		charMap[230] = 263;
		charMap[231] = 231;
		charMap[232] = 269;
		charMap[233] = 233;
		charMap[234] = 281;
		charMap[235] = 235;
		charMap[236] = 283;
		charMap[237] = 237;
		charMap[238] = 238;
		charMap[239] = 271;
		charMap[240] = 273;
		charMap[241] = 324;
		charMap[242] = 328;
		charMap[243] = 243;
		charMap[244] = 244;
		charMap[245] = 337;
		charMap[246] = 246;
		charMap[247] = 247;
		charMap[248] = 345;
		charMap[249] = 367;
		charMap[250] = 250;
		charMap[251] = 369;
		charMap[252] = 252;
		charMap[253] = 253;
		charMap[254] = 355;
		charMap[255] = 729;
	}

	/**
	 * Turns one data byte into a display character; -1 from an exhausted stream, or any value
	 * outside 0..255, becomes '#'.
	 */
	private char mapChar(int c) {
		if (c < 0 || c > 255) return '#';
		return charMap[c];
	}

	public static char foldChar(char c) {
		switch (c) {
		case '\u00c0':
		case '\u00c1':
		case '\u00c2':
		case '\u00c3':
		case '\u00c4':
		case '\u00c5':
		case '\u00c6':
			c = 'A';
			break;
		case '\u00e0':
		case '\u00e1':
		case '\u00e2':
		case '\u00e3':
		case '\u00e4':
		case '\u00e5':
		case '\u00e6':
			c = 'a';
			break;
		case '\u00c7':
			c = 'C';
			break;
		case '\u00e7':
			c = 'c';
			break;
		case '\u00c8':
		case '\u00c9':
		case '\u00ca':
		case '\u00cb':
			c = 'E';
			break;
		case '\u00e8':
		case '\u00e9':
		case '\u00ea':
		case '\u00eb':
			c = 'e';
			break;
		case '\u00cc':
		case '\u00cd':
		case '\u00ce':
		case '\u00cf':
			c = 'I';
			break;
		case '\u00ec':
		case '\u00ed':
		case '\u00ee':
		case '\u00ef':
			c = 'i';
			break;
		case '\u00d1':
			c = 'N';
			break;
		case '\u00f1':
			c = 'n';
			break;
		case '\u00d2':
		case '\u00d3':
		case '\u00d4':
		case '\u00d5':
		case '\u00d6':
		case '\u00d8':
			c = 'O';
			break;
		case '\u00f2':
		case '\u00f3':
		case '\u00f4':
		case '\u00f5':
		case '\u00f6':
		case '\u00f8':
			c = 'o';
			break;
		case '\u00d9':
		case '\u00da':
		case '\u00db':
		case '\u00dc':
			c = 'U';
			break;
		case '\u00f9':
		case '\u00fa':
		case '\u00fb':
		case '\u00fc':
			c = 'u';
			break;
		case '\u00dd':
			c = 'Y';
			break;
		case '\u00de':
			c = 'T';
			break;
		case '\u00fe':
			c = 't';
			break;
		case '\u00ff':
			c = 'y';
			break;
		case '\u00fd':
			c = 'y';
			break;
		case '\u00f0':
			c = 'e';
			break;
		case '\u00df':
			c = 's';
			break;
		case '\u0106':
			c = 'C';
			break;
		case '\u0107':
			c = 'c';
			break;
		case '\u010c':
			c = 'C';
			break;
		case '\u010d':
			c = 'c';
			break;
		case '\u010e':
			c = 'D';
			break;
		case '\u010f':
			c = 'd';
			break;
		case '\u0110':
			c = 'D';
			break;
		case '\u0111':
			c = 'd';
			break;
		case '\u011a':
			c = 'E';
			break;
		case '\u011b':
			c = 'e';
			break;
		case '\u011f':
			c = 'g';
			break;
		case '\u0130':
			c = 'I';
			break;
		case '\u0131':
			c = 'i';
			break;
		case '\u0139':
			c = 'L';
			break;
		case '\u013a':
			c = 'l';
			break;
		case '\u013d':
			c = 'L';
			break;
		case '\u013e':
			c = 'l';
			break;
		case '\u0141':
			c = 'L';
			break;
		case '\u0142':
			c = 'l';
			break;
		case '\u0143':
			c = 'N';
			break;
		case '\u0144':
			c = 'n';
			break;
		case '\u0147':
			c = 'N';
			break;
		case '\u0148':
			c = 'n';
			break;
		case '\u0150':
			c = 'O';
			break;
		case '\u0151':
			c = 'o';
			break;
		case '\u0154':
			c = 'R';
			break;
		case '\u0155':
			c = 'r';
			break;
		case '\u0158':
			c = 'R';
			break;
		case '\u0159':
			c = 'r';
			break;
		case '\u015a':
			c = 'S';
			break;
		case '\u015b':
			c = 's';
			break;
		case '\u015e':
			c = 'S';
			break;
		case '\u015f':
			c = 's';
			break;
		case '\u0160':
			c = 'S';
			break;
		case '\u0161':
			c = 's';
			break;
		case '\u0162':
			c = 'T';
			break;
		case '\u0163':
			c = 't';
			break;
		case '\u0164':
			c = 'T';
			break;
		case '\u0165':
			c = 't';
			break;
		case '\u016e':
			c = 'U';
			break;
		case '\u016f':
			c = 'u';
			break;
		case '\u0170':
			c = 'U';
			break;
		case '\u0171':
			c = 'u';
			break;
		case '\u0102':
			c = 'A';
			break;
		case '\u0103':
			c = 'a';
			break;
		case '\u0118':
			c = 'E';
			break;
		case '\u0119':
			c = 'e';
			break;
		case '\u0104':
			c = 'A';
			break;
		case '\u0105':
			c = 'a';
			break;
		case '\u017d':
			c = 'Z';
			break;
		case '\u017e':
			c = 'z';
			break;
		case '\u0179':
			c = 'Z';
			break;
		case '\u017a':
			c = 'z';
			break;
		case '\u017b':
			c = 'Z';
			break;
		case '\u017c':
			c = 'z';
		}
		c = Character.toLowerCase(c);
		if (c < '`' || c > 'z') c = '`'; // everything else is sorted before letters
		return c;
	}

	private static String foldString(String input) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < input.length(); i++)
			result.append(Searcher.foldChar(input.charAt(i)));
		return result.toString();
	}

	/**
	 * Reads a three-byte start offset for the query's first two folded characters from the index
	 * resource chosen by dict.direction, and returns false when the stored value is 16777215.
	 */
	private boolean findInIndex(String input, IntBox consumed) {
		String real = input;
		// A one-character query is padded so its second key is '`', which is slot 0.
		if (input.length() < 2) real += "```";
		byte[] chars = real.getBytes();
		byte c0 = chars[0];
		byte c1 = chars[1];

		try {
			DataInputStream idx = new DataInputStream(this.getClass().getResourceAsStream("index" + dict.direction + ".bin"));

			// Each key maps to 0..26 and each slot is 3 bytes, so "ab" skips (1*27+2)*3 = 87 bytes
			// and "a" skips (1*27+0)*3 = 81.
			idx.skipBytes(((c0 - '`') * 27 + (c1 - '`')) * 3);
			consumed.value = 0;
			// The offset is stored low byte first.
			consumed.value = idx.read() & 0xFF;
			consumed.value |= (idx.read() & 0xFF) << 8;
			consumed.value |= (idx.read() & 0xFF) << 16;
			idx.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 16777215 is the value read when all three bytes are 0xFF.
		if  (consumed.value != 16777215) {
			
			return true;
		}
		return false;
	}

	/**
	 * Accepts a 13-character code of lowercase letters or digits, compared case-insensitively.
	 * Characters 10 and 11 must equal the first two of config.dictId, and character 12 must lie
	 * between dictId's third character and 'x'. Characters 6..9 must equal a checksum derived from
	 * the first six and the last three.
	 */
	public static boolean checkCode(String input, Config config) {
		int c6sum = 0;
		
		input = input.toLowerCase();

		if (input.length() != 13) return false;
		for (int i = 0; i < input.length(); i++) {
			char ch = input.charAt(i);
			if ((ch < 'a' || ch > 'z') && !Character.isDigit(ch)) return false;
		}
		
		String dictCode = config.dictId.toLowerCase();
		if (input.charAt(10) != dictCode.charAt(0)
				|| input.charAt(11) != dictCode.charAt(1))
			return false;
		// dictId must therefore have at least three characters.
		if (input.charAt(12) < dictCode.charAt(2)
				|| input.charAt(12) > 'x')
			return false;
		for (int i = 0; i < 6; i++) {
			// Each character counts as its offset from '0' plus one; for "000000" the sum is
			// 3+4+5+6+7+8 = 33.
			c6sum += (i + 3) * (input.charAt(i) - '0' + 1);
		}
		// After this, the sum is at least 1000, so it has the four digits read below; 33 becomes
		// 2502.
		if (c6sum < 1000) c6sum += 2469;
		
		String c6 = Integer.toString(c6sum);
		StringBuffer c6m = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			// The digit's value, then offset by a weighted sum of the last three characters and
			// reduced to one of the 20 letters 'a'..'t'.
			int temp = c6.charAt(i) - '1' + 1;
			temp += input.charAt(10) * 2
					+ input.charAt(11) * 3
					+ input.charAt(12) * 5;
			temp %= 20;
			c6m.append((char) ('a' + temp));
		}
		if (c6m.toString().equals(input.substring(6, 10)))
			return true;			
	
		return false;
	}

	/**
	 * Finds the longest cached text that is a prefix of the folded query and puts its offset in
	 * consumed; returns false when none matches.
	 */
	private boolean findInCache(String input, IntBox consumed) {
		int longest = 0;
		String shortstr = new String();

		for (Enumeration j = this.cache.elements(); j.hasMoreElements();) {
			Entry entry = (Entry) j.nextElement();
			// Entries no longer than the best match so far cannot improve it.
			if (entry.text.length() <= longest)
				continue;
			// When the query is not longer than the entry, the whole query is compared, so only an
			// exact match can succeed.
			if (input.length() > entry.text.length()
					&& entry.text.length() > 0) {
				try {
				shortstr = input.substring(0, entry.text.length());
				} catch (IndexOutOfBoundsException e) {
				}
			} else {
				shortstr = input;
			}
			if (entry.text.equals(shortstr)) {
				consumed.value = entry.value;
				longest = entry.text.length();
			}
		}
		if (longest > 0)
			return true;
		return false;
	}

	/**
	 * Walks backwards so that removing an element never shifts one not yet visited.
	 */
	private void removeCacheLongerThan(int length) {
		for (int i = this.cache.size() - 1; i >= 0; i--)
			if (((Entry) this.cache.elementAt(i)).text.length() > length)
				this.cache.removeElementAt(i);
	}

	private void emptyCache() {
		this.cache.removeAllElements();
	}

	/**
	 * Scans length-prefixed entries from a cached or indexed offset, comparing folded headword
	 * characters with the folded query. It returns true with consumed at the start of the first
	 * entry whose headword begins with the query. It returns false, with consumed 0, when a larger
	 * headword shows that no later entry can match, at the end of data, on cancel or on error.
	 */
	private boolean matchInput(String input, ChunkedInput in) {
		try {

		final String folded = foldString(input);
		int state = 0;
		int begin = 0;
		int chunkLength = 0;
		int chunkLengthReal = 0;
		int j = 0;

		// Keeps only entries strictly shorter than the query, so a cached hit is always a real
		// prefix; after typing "abc" and then deleting back to "ab", the "abc" entry is dropped.
		removeCacheLongerThan(folded.length() - 1);

		if (folded.length() == 0) {
			this.consumed.value = 0;
			return false;
		}
		this.consumed.value = 0;
		if (!findInCache(folded, this.consumed))
			if (!findInIndex(folded, this.consumed)) {
				this.consumed.value = 0;
				return false;
			}
		in.seek(this.consumed.value);
		begin = this.consumed.value;
		// History is kept from each chunk's start and cleared when a chunk is skipped.
		in.keepHistory = true;

		for (;;) {
			if (this.cancelled) {
				this.consumed.value = 0;
				in.reset();
				return false;
			}
			int c = in.read();
			this.consumed.value += 1;
			chunkLengthReal++;

			// first byte of a chunk holds its length
			if (state == 0) {
				// The length counts the whole chunk, including this byte.
				chunkLength = c;
				state = 1;
				continue;
			}

			// compare the headword with the input
			if (state == 1) {

				char entryChar = mapChar(c);
				char foldedEntryChar = foldChar(entryChar);
				// Entries are sorted, so a smaller entry key means the match lies later; the
				// headword's ending tab folds to '`' and also lands here.
				if (folded.charAt(j) > foldedEntryChar || foldedEntryChar == 9) {
					state = 2;
					in.clearHistory();
					in.keepHistory = false;
					continue;
				} else if (folded.charAt(j) < foldedEntryChar) {
					this.consumed.value = 0;
					in.reset();
					return false;
				} else {
					char orig = input.charAt(j);
					// A query character that is not a plain a..z letter must equal the entry's
					// character exactly, so the folded match alone is not enough.
					if ((orig < 'a' || orig > 'z') && orig != entryChar) {
						state = 2;
						in.clearHistory();
						in.keepHistory = false;
						continue;
					}
					if (folded.length() == j + 1) {
						this.consumed.value = begin;
						// One-letter queries are not cached.
						if (folded.length() > 1)
							this.cache.addElement(new Entry(folded, begin));
						in.keepHistory = false;
						return true;
					}
					j++;
				}
			}

			// skip the rest of the chunk
			if (state == 2) {

				// chunkLengthReal already counts the length byte and compared characters; with a
				// chunk of 20 after 4 bytes read, 16 more are skipped.
				in
						.skip(chunkLength - chunkLengthReal);
				this.consumed.value += chunkLength - chunkLengthReal;
				begin = this.consumed.value;
				chunkLengthReal = 0;
				j = 0;
				state = 0;
				in.keepHistory = true;
			}

			if (c == -1) {
				in.reset();
				return false;
			}

		}
		} catch (Exception e) {
			this.consumed.value = 0;
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Prints entries from the stream's current position, each headword in bold at indent 3
	 * followed by its translations, until the screen can scroll more than 10 items, the data ends
	 * or the search is cancelled.
	 */
	private void printResults(ChunkedInput in) {
		try {
			StringBuffer word = new StringBuffer();
			StringBuffer note = new StringBuffer();

			// Headword notes follow the setting for dict.direction's source side; readBlock uses
			// the other side's setting.
			boolean showNotes = this.dict.direction == 1 ? this.dict.config.lang1Notes : this.dict.config.lang2Notes;
			IntBox	block = new IntBox(0);
			
			while (screen.maxScroll() <= 10) { // stop once the screen holds more than 10 items

				if (cancelled) {
					in.reset();
					return;
				}

				try {

					// readEntry returns the whole chunk length, so consumed moves to the next
					// entry even though readBlock reads the tail.
					consumed.value += readEntry(in, showNotes, word, note, block);

					if (cancelled) {
						in.reset();
						return;
					}

					addItems(word.toString(), note.toString(), true, 3 );
					readBlock(in, block.value);
					this.screen.repaint();


				} catch (EOFException e) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Reads one chunk's length byte, its word up to a tab and, if showNotes is set, its note up to
	 * a tab. It leaves the byte count still unread in block and returns the chunk length. For
	 * example, length 14 with "cat" and a tab gives read 5 and block 9, which is three translation
	 * offsets.
	 */
	private int readEntry(ChunkedInput in, boolean showNotes, StringBuffer word, StringBuffer note, IntBox block)
	throws EOFException {
			int c, len;
			int length = 0;
			int read = 0;
			try {
				length = in.read();
				read++;
				if (length == -1) throw new EOFException();
				// The buffers are reused across calls and cleared here, so a caller always sees
				// only this entry.
				if ((len = word.length()) > 0) word.delete(0, len);
				for (;;) {
					c = in.read();
					read++;
					if (c == -1) throw new EOFException();
					if (c == 9) break;
					word.append(mapChar(c));
				}
				if (showNotes) {
					if ((len = note.length()) > 0) note.delete(0, len);
					for (;;) {
						c = in.read();
						read++;
						if (c == -1) throw new EOFException();
						if (c == 9) break;
						note.append(mapChar(c));
					}
				}
				// bytes of the entry left after the word and note
				block.value = length - read;
				return length;
			} catch (EOFException e) {
				throw e;
			} catch (IOException e) {
			} catch (StringIndexOutOfBoundsException e) {
			}
			// After an IOException or StringIndexOutOfBoundsException the buffers may hold a
			// partial entry.
			return length;
	}
  
	/**
	 * Splits a leading article letter off the notes and adds up to three display items: the
	 * article, the word, and the notes on the same line.
	 */
	private void addItems(String text, String notes, boolean bold, int indent) {
		String genus = null;

		// A one-character note is taken wholly as the article, and a note such as "r Haus" gives
		// article "r" and note "Haus".
		if (notes.length() == 1) {
			genus = notes;
			notes = new String();
		}
		if (notes.length() > 1)
			if (notes.charAt(1) == ' ') {
			char[] ch = {notes.charAt(0)};
			genus = new String(ch);
			notes = notes.substring(2);
		}
		// Mode 0 hides the article, mode 2 spells out r, e and s as der, die and das, and any
		// other mode keeps the letter.
		switch (dict.settings.getArticleMode()) {
			case 0:
				genus = null;
				break;
			case 2:
			if (genus!= null) {
			if (genus.equals("r")) genus = "der";
			if (genus.equals("e")) genus = "die";
			if (genus.equals("s")) genus = "das";
			}
			break;
      	}
		
      	boolean genusAdded = false;
      	
      	if (genus != null) {
      		DisplayItem di;
      		di = new DisplayItem(genus + " ", bold);
      		di.endsLine = false;
      		di.indent = indent;
        	genusAdded = true;
      		screen.addItem(di);
      	}

      	DisplayItem di;
      	di = new DisplayItem(text + " ", bold);
      	// The word ends its line only when no notes follow, so the notes show beside it.
      	di.endsLine = notes.length() == 0;
      	// When an article leads the line, the word follows it without its own indent.
      	if (!genusAdded) di.indent = indent;
      	screen.addItem(di);

      	if (notes.length() > 0) {
      		di = new DisplayItem(" " + notes, false);      	
      		screen.addItem(di);      		
      	}
	}
    
	/**
	 * Reads length/3 offsets of three bytes each, the low byte first, from in and shows the entry
	 * at each as a plain item at indent 10.
	 */
	private void readBlock(ChunkedInput in, int length)
	throws EOFException {
		int lowOffset, midOffset;
		boolean showNotes = this.dict.direction == 1 ? this.dict.config.lang2Notes : this.dict.config.lang1Notes;    
		ChunkedInput in2;
		StringBuffer word = new StringBuffer();
		StringBuffer note = new StringBuffer();
		IntBox block = new IntBox(0);
    
		// length is expected to be a multiple of 3; 9 gives three offsets.
		for (int i = 0; i < length; i += 3) { 

			if (cancelled) return;

			lowOffset = (in.read() & 255);
			midOffset = (in.read() & 255);
			// The bytes 0x10, 0x02 and 0x01 give 0x010210, which is 66064.
			int offset = (midOffset << 8) | lowOffset;
				offset |= (in.read() & 255) << 16;


			// A fresh stream for each translation leaves in at the next offset.
			in2 = new ChunkedInput(this.dict);
			in2.seek(offset);
    
			try {
				readEntry(in2, showNotes, word, note, block);
			} catch (EOFException e) {
			}

	      if (cancelled) return;
			addItems(word.toString(), note.toString(), false, 10 );
		} 
  
	} 

	/**
	 * A cached folded prefix and the offset of the entry where matchInput found it.
	 */
	private static final class Entry {
		public String text;
		public int value;
    
		Entry(String text, int value) {
			this.text = text;
			this.value = value;
		}
	}
}
