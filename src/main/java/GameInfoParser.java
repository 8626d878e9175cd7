/*
 * Turns the /gameInfo.txt resource into arrays of lines, one per tagged block, and helps display
 * text. splitColoredText strips '#' colour markers into parallel character and colour arrays.
 * drawWrappedText queues text in fixed-width chunks. parseGameInfo reads its lines through
 * TextSplitter and writes the arrays here and ChickenCanvas.tipTexts.
 */
import java.util.Vector;

public final class GameInfoParser {


	/**
	 * array[0] gets the visible characters and array[1] the colour in force for each; the colour
	 * starts as 'A', and a '#' switches it to the next character, which is not copied. For
	 * "ab#Bcd", 6 minus 2 gives 4 slots: a,b,c,d with colours A,A,B,B. A trailing '#' makes charAt
	 * read past the end and throw.
	 */
	public static void splitColoredText(final String s, final char[][] array) {
		final int length = s.length();
		int count = length;
		// Each '#' marker and the colour code after it take no output slot
		for (int i = 0; i < length; ++i) {
			if (s.charAt(i) == '#') {
				count -= 2;
			}
		}
		array[0] = new char[count];
		array[1] = new char[count];
		char color = 'A';
		int index = 0;
		for (int j = 0; j < length; ++j) {
			final char ch = s.charAt(j);
			if (ch == '#') {
				color = s.charAt(++j);
			}
			else {
				array[0][index] = ch;
				array[1][index] = color;
				++index;
			}
		}
	}

	static void parseGameInfo() {
		int section = 0;
		final Vector<String> vector = new Vector<String>();
		final String[] lines = TextSplitter.splitString(ResourceReader.readResourceAsString("/gameInfo.txt"), "\n");
		// Section 0 means outside any block. An opening-tag line only picks the section and is not
		// stored. Lines up to the next "/>" line are collected, and that closer publishes them and
		// empties the vector. Sections 3 and 4 have no case, so their lines are just cleared.
		for (int i = 0; i < lines.length; ++i) {
			if (section == 0) {
				if (lines[i].indexOf("<help") != -1) {
					section = 1;
				}
				else if (lines[i].indexOf("<about") != -1) {
					section = 2;
				}
				else if (lines[i].indexOf("<game") != -1) {
					section = 3;
				}
				else if (lines[i].indexOf("<dis") != -1) {
					section = 4;
				}
				else {
					if (lines[i].indexOf("<load") == -1) {
						continue;
					}
					section = 5;
				}
			}
			else if (lines[i].indexOf("/>") != -1) {
				switch (section) {
					case 1: {
						GameInfoParser.helpLines = new String[vector.size()];
						vector.copyInto(GameInfoParser.helpLines);
						break;
					}
					case 2: {
						GameInfoParser.aboutLines = new String[vector.size()];
						vector.copyInto(GameInfoParser.aboutLines);
						break;
					}
					case 5: {
						ChickenCanvas.tipTexts = new String[vector.size()];
						vector.copyInto(ChickenCanvas.tipTexts);
						break;
					}
				}
				vector.removeAllElements();
				section = 0;
			}
			else {
				vector.addElement(lines[i]);
			}
		}
	}

	/**
	 * Cuts the text every charsPerLine characters and queues each chunk lineHeight below the last,
	 * returning the count: 25 characters at 10 per line give 3. Empty text still queues one empty
	 * line. charsPerLine must be positive, or start never advances.
	 */
	public static int drawWrappedText(final String text, final int x, final int y, final int lineHeight, final int textColor, final int depth, final int charsPerLine, final byte anchor) {
		int start = 0;
		int lineCount = 0;
		final int length = text.length();
		int min;
		do {
			min = Math.min(start + charsPerLine, length);
			RenderQueue.queueText(text.substring(start, min), x, y + lineCount * lineHeight, anchor, textColor, depth);
			start = min;
			++lineCount;
		} while (min < length);
		return lineCount;
	}

	/**
	 * Holds the lines of the <help block and is replaced each time parseGameInfo closes one.
	 */
	private static String[] helpLines;

	private static String[] aboutLines;
}
