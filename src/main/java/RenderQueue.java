/*
 * Records 2D drawing commands during a frame and draws them later in depth order. The queue
 * methods store each command as one slot across parallel arrays; tables they need go into a shared
 * Vector and are referenced by index. flushQueue buckets the queued slots by depth, sorts each
 * bucket, subtracts the LevelView camera offset and draws, then resets the counts and clears the
 * Vector. Because of that reset, every index into the Vector is valid only until the next flush.
 * Image groups are loaded from pak resources into a two-level array addressed as group*600+index,
 * and the class also has helpers for table sine, random ranges and packed motion fields.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RenderQueue {
	/**
	 * Set to 12, the number of named groups, as a side effect of sizing images. images gets 5 more
	 * rows than there are names; those rows have no pak name, so loadImageGroup cannot fill them.
	 */
	private static int loadedGroups;
	/**
	 * The groupId indexes this array, and the pak read is "/images/<name>.pak".
	 */
	private static String[] imageGroupNames = new String[]{"deck", "effect", "open", "sprite", "bg", "rank", "deck1", "cg", "more", "midhelp", "over", "pass"};
	/**
	 * Indexed [groupId][imageId]. A row stays null until its group is loaded or after it is
	 * removed.
	 */
	private static Image[][] images  = new Image[(loadedGroups = imageGroupNames.length) + 5][];
	/**
	 * Maps an anchor index 0..8 to Graphics anchor bits. For example, 0 is TOP|LEFT (20), 1 is
	 * VCENTER|LEFT (6), 4 is HCENTER|VCENTER (3), and 8 is BOTTOM|RIGHT (40).
	 */
	private static int[] anchors = {Graphics.TOP | Graphics.LEFT, Graphics.VCENTER | Graphics.LEFT, Graphics.BOTTOM | Graphics.LEFT,
			Graphics.TOP | Graphics.HCENTER, Graphics.HCENTER | Graphics.VCENTER, Graphics.BOTTOM | Graphics.HCENTER,
			Graphics.TOP | Graphics.RIGHT, Graphics.VCENTER | Graphics.RIGHT, Graphics.BOTTOM | Graphics.RIGHT};  //画图 相对于坐标的anchor
	/**
	 * The next free slot in the 800-entry command arrays. It wraps to 0 at 800 and is never reset
	 * by a flush, so slots are reused in rotation.
	 */
	private static int queueSlot = 0;
	/**
	 * The number of commands queued since the last flush, and the write position in zOrder. One
	 * frame may queue at most 800 commands, the length of zOrder.
	 */
	private static short queueCount = 0;
	/**
	 * Slot numbers in the order the commands were queued. flushQueue reads only the first
	 * queueCount entries.
	 */
	private static short[] zOrder = new short[800];
	/**
	 * arg1..arg4 mean different things per command: source x/y, arc angles, table indices or a
	 * frame number in arg1..arg3, and sizes in arg3/arg4. As shorts they keep only 16 bits of each
	 * value.
	 */
	private static short[] arg1 = new short[800];
	private static short[] arg2 = new short[800];
	private static short[] arg3 = new short[800];
	private static short[] arg4 = new short[800];
	private static short[] drawX = new short[800];
	private static short[] drawY = new short[800];
	private static short[] depth = new short[800];
	/**
	 * A colour, an image id (group*600+index), an index into objects, or the value to draw as
	 * digits, depending on the command.
	 */
	private static int[] param = new int[800];
	private static byte[] anchor = new byte[800];
	/**
	 * The fill marker (99 for fill, -1 for outline), a transform or flip mode, or the max
	 * characters per line. Stored as a byte, so values above 127 wrap to negative.
	 */
	private static byte[] flags = new byte[800];
	private static String[] str = new String[800];
	private static byte[] commands = new byte[800];
	/**
	 * Command codes stored in commands[] and dispatched by the switch in flushQueue.
	 */
	private static final byte CMD_ROUND_RECT = 0;
	private static final byte CMD_RECT = 1;
	private static final byte CMD_ELLIPSE = 2;
	private static final byte CMD_LINE = 3;
	private static final byte CMD_TEXT = 4;
	private static final byte CMD_SPRITE = 5;
	private static final byte CMD_NUM = 6;
	private static final byte CMD_FRAMES = 8;
	private static final byte CMD_SHADOW_TEXT = 9;
	private static final byte CMD_CHAR = 10;
	private static final byte CMD_BOX = 7;
	private static final byte CMD_SOLID_RECT = 11;
	private static final byte CMD_VERTICAL_TEXT = 12;
	private static final byte CMD_CIRCLE_MASK = 13;
	private static final byte CMD_SPRITE2 = 14;
	private static final byte CMD_CLIP = 99;
	
	/**
	 * Holds the char and byte tables that commands point to by index. It is emptied at the end of
	 * flushQueue.
	 */
	private static Vector objects = new Vector();
	/**
	 * A per-slot counter that flushQueue sets to 0 whenever a frame or sprite command is drawn.
	 */
	private static int[] compressCount = new int[800];
	private static Random random = new Random();
	/**
	 * Bucket thresholds. A command goes to the highest level j where depth >= orderLevels[j], so
	 * depth 2500 lands in bucket 2. A negative depth matches no level and the command is not
	 * drawn.
	 */
	private static short[] orderLevels = new short[]{0, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000};
	/**
	 * One slot list per bucket, each holding up to 600 entries in a frame.
	 */
	private static short[][] depthQueue = new short[orderLevels.length][600];
	private static short[] depthQueueCount = new short[orderLevels.length];
	/**
	 * Sine of 0..90 degrees scaled by 65536. SIN[30] is 32767, close to half of 65536, and SIN[90]
	 * is 65536.
	 */
	private static final int SIN[] = {0, 1143, 2287, 3429, 4571, 5711, 6850, 7986, 9120, 10252, 11380, 12504, 13625, 14742, 15854, 16961, 18064, 19160, 20251, 21336, 22414, 23486, 24550, 25606, 26655, 27696, 28729, 29752, 30767, 31772, 32767, 33753, 34728, 35693, 36647, 37589, 38521, 39440, 40347, 41243, 42125, 42995, 43852, 44695, 45525, 46340, 47142, 47929, 48702, 49460, 50203, 50931, 51643, 52339, 53019, 53683, 54331, 54963, 55577, 56175, 56755, 57319, 57864, 58393, 58903, 59395, 59870, 60326, 60763, 61183, 61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103, 64331, 64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446, 65496, 65526, 65536};


	/**
	 * Uses the String class to call getResourceAsStream, so the path is absolute from the jar
	 * root. Returns null when the resource does not exist.
	 */
	public static DataInputStream openResource(String path) {
		InputStream is = "".getClass().getResourceAsStream(path);
		
		if(is == null) {
			return null;
		}
		
		return new DataInputStream(is);
	}

	/**
	 * Turns a colour code from the second row of a char grid into RGB. 'A' and 'T' both give white
	 * (0xFFFFFF), 'B' gives 0xFF0000 and 'G' gives 0x00FF00. Any unlisted char gets the default.
	 */
	private static int charToColor(char paramChar) {
		switch(paramChar) {
			case 'A': return 16777215;
			case 'Y': return 16179357;
			case 'B': return 16711680;
			case 'W': return 15132922;
			case 'C': return 16740120;
			case 'T': return 16777215;
			case 'G': return 65280;
			default: return 7208956;
		}
	}
	/**
	 * Splits a combined id back into group and index. For example, 3007 gives group 5, image 7.
	 * The index part must stay below 600.
	 */
	private static Image getImageById(int arg) {
		return getImage(arg / 600, arg % 600);
	}
	
	/** 按id 查找图片 */
	public static Image getImage(int groupId, int imageId) {
		// Returns null when the group is not loaded or the slot is empty. An imageId past the end
		// of a loaded row throws instead.
		if(images[groupId] != null && images[groupId][imageId] != null) {
			return images[groupId][imageId];
		}
		return null;
	}

	/**
	 * Reads the header through PakLoader, then each entry in file order. The row is allocated only
	 * if it is still null, so a reload overwrites entries but keeps the other images already in
	 * it. If an exception occurs, the stream is closed and any images read before the failure stay
	 * stored.
	 */
	public static void loadImageGroup(int groupId) {
		DataInputStream in = openResource("/images/" + imageGroupNames[groupId] + ".pak");
		
		try {
			PakLoader.readHeader(in);
			if(images[groupId] == null) {
				int maxId = PakLoader.maxIndex(PakLoader.entryNames);
				images[groupId] = new Image[maxId];
			}
			for(int i = 0; i < PakLoader.entryNames.length; i++) { //每个文件名
				// entryOffsets holds cumulative end positions. With offsets {120, 300}, entry 0 is
				// 120 bytes and entry 1 is 180 bytes, and reading them in order needs no seeking.
				int start = i == 0 ? 0 : PakLoader.entryOffsets[i - 1];
				int end = PakLoader.entryOffsets[i];
				byte[] b = new byte[end - start];
				in.readFully(b);
				Image img = Image.createImage(b, 0, b.length);
				// Entry names are decimal image ids and become the slot index within the group.
				int imgId = Integer.parseInt(PakLoader.entryNames[i]);
				images[groupId][imgId] = img;
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			ResourceReader.closeStream(in);
		}

	}

	/**
	 * Loads only the entries whose names match. Returns false when the pak is missing, nothing
	 * matched or an entry could not be read.
	 */
	public static boolean loadImageGroupPart(int groupId, String[] names) {
		DataInputStream in = openResource("/images/" + imageGroupNames[groupId] + ".pak");
		if(in == null) {
			return false;
		} else {
			try {
				PakLoader.readHeader(in);
				if (images[groupId] == null) {
					int maxId = PakLoader.maxIndex(PakLoader.entryNames);
					images[groupId] = new Image[maxId];
				}
				
				// matchIndices gives the positions of the matching entries, used here as indices
				// into entryOffsets.
				int[] matchId = PakLoader.matchIndices(PakLoader.entryNames, names);
				if (matchId.length == 0) {
					in.close();
					return false;
				} else {
					// skip tracks how far past the header the stream has been read so far.
					int skip = 0;
					for(int i = 0; i < matchId.length; i++) {
						int fileId = matchId[i];
						int start = fileId == 0 ? 0 : PakLoader.entryOffsets[fileId - 1];
						int end = PakLoader.entryOffsets[fileId];
						byte[] b = new byte[end - start];
						// Moves forward over the entries that were not requested. The stream only
						// moves forward, so matchId must be in ascending order.
						in.skip(start - skip);
						in.readFully(b);
						Image img = Image.createImage(b, 0, b.length);
						int imgId = Integer.parseInt(PakLoader.entryNames[fileId]);
						images[groupId][imgId] = img;
						skip = PakLoader.entryOffsets[fileId];   //逐个跳着读
					}
					in.close();
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ResourceReader.closeStream(in);
				return false;
			}
		}
	}

	/**
	 * Loads a single image from a path. It is not stored in images, and any failure returns null.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The group must already be loaded, because its row length is read to check imageId.
	 */
	public static void removeImage(int groupId, int imageId) {
		if(groupId < images.length && imageId < images[groupId].length) {
			images[groupId][imageId] = null;
		} else {
			System.out.println("removeImage error!");
		}
	}

	/**
	 * After this, getImage returns null for the whole group, and the next loadImageGroup allocates
	 * a fresh row.
	 */
	public static void removeImageGroup(int groupId) {
		images[groupId] = null;
		System.out.println("removeImageGroup");
	}
	/**
	 * Parameters x and y are world coordinates; the camera offset is subtracted at flush time.
	 * a3..a6 go into arg1..arg4, and every int argument except para is narrowed to short or byte.
	 */
	private static void enqueueCommand(byte cmd, int x, int y, int a3, int a4, int a5, int a6, int depth,
			int para, byte anchor, int flags, String str) {
		RenderQueue.commands[queueSlot] = cmd;
		RenderQueue.arg1[queueSlot] = (short) a3;  
		RenderQueue.arg2[queueSlot] = (short) a4;
		RenderQueue.arg3[queueSlot] = (short) a5;
		RenderQueue.arg4[queueSlot] = (short) a6;
		RenderQueue.drawX[queueSlot] = (short) x;
		RenderQueue.drawY[queueSlot] = (short) y;
		RenderQueue.depth[queueSlot] = (short) depth;
		RenderQueue.param[queueSlot] = para;
		RenderQueue.anchor[queueSlot] = anchor;
		RenderQueue.flags[queueSlot] = (byte) flags;
		RenderQueue.str[queueSlot] = str;
		incrementQueue();
	}
	
	/**
	 * Records the slot in draw order, then advances the slot with a wrap at 800.
	 */
	private static void incrementQueue() {
		zOrder[queueCount++] = ((short)queueSlot);
		++queueSlot;
		if(queueSlot == 800) {
			queueSlot = 0;
		}
	}
	/**
	 * The width and height go into arg3/arg4. With anchor 2, flushQueue treats y as the bottom
	 * edge and subtracts the height.
	 */
	public static void queueRect(int x, int y, int w, int h, boolean filled, byte anchor, int color, int depth) {
		enqueueCommand(RenderQueue.CMD_RECT, x, y, 0, 0, w, h, depth, color, anchor, fillFlag(filled), null);
	}

	/**
	 * chars[0] holds the characters and chars[1] their colour codes. The whole row is drawn, and
	 * anchor 3 (TOP|HCENTER) is forced, so the line centres on x.
	 */
	public static void queueCharGrid(char[][] chars, int x, int y, int charWidth, int charHeight, int maxCharsPerLine, byte anchor, int depth) {
		int arrayIndex = registerCharGrid(chars);
		enqueueCommand(CMD_CHAR, x, y, 0, chars[0].length, charWidth, charHeight, depth, arrayIndex, (byte)3, maxCharsPerLine, null);
	}
	
	/**
	 * Draws characters from startChar up to endChar (endChar excluded). The anchor is fixed at 0,
	 * and rows are placed 20 pixels apart.
	 */
	public static void queueCharGridAt(char[][] chars, int x, int y, int charWidth, int charHeight, int startChar, int endChar, int maxCharsPerLine, byte anchor, int depth) {
		enqueueCommand(CMD_CHAR, x, y, startChar, endChar, charWidth, 20, depth, registerCharGrid(chars), (byte) 0, maxCharsPerLine, null);
	}

	/** The size comes before the angles, as in Graphics.fillArc. */
	public static void queueArc(int x, int y, int w, int h, int startAngle, int arcAngle, boolean isFill, byte anchor, int color, int depth) {
		// The start and arc angles go into arg1/arg2, and the size into arg3/arg4.
		enqueueCommand(RenderQueue.CMD_ELLIPSE, x, y, startAngle, arcAngle, w, h, depth, color, anchor, fillFlag(isFill), null);
	}

	/**
	 * Queued at depth 8000, so it lands in the last bucket and draws above everything with a lower
	 * depth.
	 */
	public static void queueFill(int x, int y, int w, int h, int color, int depth) {
		enqueueCommand(RenderQueue.CMD_SOLID_RECT, x, y, 0, 0, w, h, 8000, color, (byte) 0, fillFlag(true), null);
	}

	/** 用组5中的数字图片绘制数值, cellCount 为数字图片横向的格数 */
	public static void queueDigits(int value, int group, int imageIndex, int x, int y, int cellCount, int h, byte anchor, int depth) {
		// Stores image id imageIndex+3000, the value in param and cellCount in arg4. The digit
		// spacing in arg3 is 0, so digits are drawn next to each other.
		enqueueCommand(RenderQueue.CMD_NUM, x, y, imageIndex + 3000, 0, 0, cellCount, depth, value, anchor, 0, null);
	}

	/** 绘制动画帧, flipped 为水平翻转 */
	public static void queueFrames(int group, int imageIndex, byte[][] frames, byte[][] modules, int x, int y, int frame, boolean flipped, byte anchor, int depth) {
		// Both tables are added to objects, and their indices are kept in arg1/arg2. The frame
		// number goes in arg3 and the flip flag in flags.
		enqueueCommand(RenderQueue.CMD_FRAMES, x, y, registerByteTable(frames), registerByteTable(modules), frame, 0, depth, group * 600 + imageIndex, anchor, (flipped ? 1 : 0), null);
	}

	/** 绘制动画帧, 锚点固定为2, mode 为1时水平翻转 */
	public static void queueFramesMode(int group, int imageIndex, byte[][] frames, byte[][] modules, int x, int y, int frame, int mode, byte anchor, int depth) {
		enqueueCommand(RenderQueue.CMD_FRAMES, x, y, registerByteTable(frames), registerByteTable(modules), frame, 0, depth, group * 600 + imageIndex, (byte) 2, mode, null);
	}

	/** 按字节数组给出的区域绘制图片 */
	public static void queueImageBytes(int groupNum, int imgIndex, int x, int y, byte[] region, byte anchor, byte transform, int depth) {
		// The region can be 4 or 8 bytes and is decoded by decodeOffsets. The anchor is stored as
		// 2 (BOTTOM|LEFT) whatever anchor is passed in.
		int spec[] = decodeOffsets(region);
		enqueueCommand(RenderQueue.CMD_SPRITE, x, y, spec[0], spec[1], spec[2], spec[3], depth, groupNum * 600 + imgIndex, (byte) 2, transform, null);
	}

	/** 按给出的区域绘制固定图片3007(组5的第7张) */
	public static void queueImageArray(int group, int imageIndex, int x, int y, int[] region, byte anchor, byte transform, int depth) {
		enqueueCommand(RenderQueue.CMD_SPRITE, x, y, region[0], region[1], region[2], region[3], depth, 3007, anchor, 0, null);
	}

	/** 绘制整张图片 */
	public static void queueImageAuto(int group, int imgIdx, int x, int y, byte anchor, byte transform, int depth) {
		// The image must already be loaded, because its size is read now and stored as the source
		// region.
		int imgId = group * 600 + imgIdx;
		Image img = getImageById(imgId);
		enqueueCommand(RenderQueue.CMD_SPRITE, x, y, 0, 0, img.getWidth(), img.getHeight(), depth, imgId, anchor, transform, null);
	}
	
	/**
	 * Decodes four values. Four bytes give 0..255 each. Eight bytes give big-endian 16-bit pairs,
	 * so {1, 44, ...} gives 1*256+44 = 300. Any other length leaves all zeros, and drawImageRegion
	 * then skips the draw because the width is zero.
	 */
	private static int[] decodeOffsets(byte[] offsets) {
		int[] spec = new int[4];
		
		if(offsets.length == 4) {
			for(int i = 0; i < spec.length; i++) {
				spec[i] = unsigned(offsets[i]);
			}
		} else if(offsets.length == 8) {
			for(int i = 0; i < spec.length; i++) {
				spec[i] = (unsigned(offsets[i << 1]) << 8) + unsigned(offsets[(i << 1) + 1]);
			}
		}
		
		return spec;
	}
	
	public static void queueImageRegion(int group, int imageIndex, int x, int y, int srcX, int srcY, int srcW, int srcH, byte anchor, byte transform, int depth) {
		enqueueCommand(RenderQueue.CMD_SPRITE, x, y, srcX, srcY, srcW, srcH, depth, group * 600 + imageIndex, anchor, transform, null);
	}
	
	/**
	 * flushQueue compares flags against 99 to choose fill or outline.
	 */
	private static byte fillFlag(boolean filled) {
		return filled ? (byte)99 : (byte) -1;
	}

	/**
	 * Returns the index the command stores; it is valid only until the next flush.
	 */
	private static int registerCharGrid(char[][] chars) {
		objects.addElement(chars);
		return objects.size() - 1;
	}

	private static int registerByteTable(byte[][] imgPointTables) {
		objects.addElement(imgPointTables);
		return objects.size() - 1;
	}

	/**
	 * Converts a byte read as signed into 0..255. For example, -1 becomes 255.
	 */
	private static int unsigned(int signed) {
		return signed < 0 ? signed + 256 : signed;
	}

	/**
	 * Both y values are bottom edges, so the height is subtracted first to get the top. The
	 * comparisons are strict, so rectangles that only touch edges do not intersect. For example, x
	 * 0..10 and x 10..20 give false.
	 */
	public static boolean isIntersects(int rect1x, int rect1y, int rect1w, int rect1h, int rect2x, int rect2y, int rect2w, int rect2h) {
		rect1y -= rect1h;
		rect2y -= rect2h;
		return rect1x < rect2x + rect2w && rect2x < rect1x + rect1w && rect1y < rect2y + rect2h && rect2y < rect1y + rect1h;
	}
	/**
	 * Unpacks fields from a packed record of at least 7 bytes. Field 0 is byte 0 unsigned, and
	 * field 1 is the low 2 bits of byte 1. Field 2 is the upper 6 bits of byte 1 as sign-magnitude
	 * (bit 5 is the sign), giving -31..31. Fields 3..6 are 10-bit sign-magnitude values,
	 * -511..511, taken from bytes 2..6.
	 */
	static int getMotionValue(byte[] para, int index) {
		int ret = 0;
		
		switch(index) {
			case 0:
				ret = unsigned(para[0]);  //无符号转换
				break;
			case 1:
				ret = para[1] & 3;
				break;
			case 2:
				ret = para[1] >> 2 & 63;
				int v = ret & 31;
				if(((ret >> 5) & 1) == 0) {
					ret = v;
				} else {
					ret = -v;
				}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				// Builds a 40-bit big-endian value from bytes 2..6.
				long l = ((long)unsigned(para[2]) << 32) | ((long)unsigned(para[3]) << 24) | ((long)unsigned(para[4]) << 16)
						| ((long)unsigned(para[5]) << 8) | ((long)unsigned(para[6]));
				// The shift is 30, 20, 10 or 0 for fields 3..6, so field 3 comes from the top 10
				// bits.
				int len = (30 - (index - 3) * 10);
				long t = l >> len;
				ret = (int)t & 1023;
				
				// Bit 9 is the sign. For example, a raw value of 0x201 gives -1.
				if((ret & 512) == 0) {
					ret = ret & 511;
				} else {
					ret = -(ret & 511);
				}
				break;
			default:
				System.out.println("getMotionValue error!");
				ret = Integer.MAX_VALUE;
		}
		
		return ret;
	}
	
	/**
	 * Returns a value from 0 up to and including p; p must be non-negative.
	 */
	public static int randomUpTo(int p) {
		
		return Math.abs(random.nextInt()) % (p + 1);
	}
	
	/**
	 * Both ends are included, and the bounds can be given in either order. For example, (5, 2)
	 * returns 2..5.
	 */
	public static int randomBetween(int p1, int p2) {
		if(p1 == p2) {
			return p1;
		} else {
			if(p1 > p2) {
				int p = p1;
				p1 = p2;
				p2 = p;
			}

			return Math.abs(random.nextInt()) % (p2 - p1 + 1) + p1;
		}
	}

	/** 查表求正弦, 结果放大65536倍 */
	public static int sin(int angle) {
		// Adding 3600 makes angles down to -3600 positive before the modulo. For example, -30
		// becomes 3570, then 330, which returns -SIN[30].
		angle += 3600;
		int deg = angle % 360;
		if(deg <= 90) {
			return SIN[deg];
		}
		// Mirrors into the table's 0..90 range. For example, 150 returns SIN[30].
		if(deg <= 180) {
			return SIN[180 - deg];
		}
		if(deg <= 270) {
			return -SIN[deg - 180];
		}
		return -SIN[360 - deg];
	}

	/** 查表求余弦, 结果放大65536倍 */
	public static int cos(int angle) {
		// Shifts the angle onto sin by quadrant. For example, 120 returns -sin(30), which is
		// -32767.
		if(angle <= 90) {
			return sin(90 - angle);
		}
		if(angle <= 180) {
			return -sin(angle - 90);
		}
		if(angle <= 270) {
			return -sin(270 - angle);
		}
		return sin(angle - 270);
	}

	/**
	 * Cuts the text into 10-character pieces. For example, 23 characters give pieces of 10, 10 and
	 * 3, and an empty string gives an empty array.
	 */
	public static String[] splitLines(String text, int width) {
		int count = (byte) (text.length() / 10 + (text.length() % 10 == 0 ? 0 : 1));
		String ret[] = new String[count];
		
		for(int i = 0; i < count; i++) {
			ret[i] = text.substring(i * 10, Math.min(i * 10 + 10, text.length()));
		}
		
		return ret;
	}
	
	/**
	 * The string stays in the slot until it is drawn, and is then set to null.
	 */
	public static void queueText(String str, int x, int y, byte anchor, int color, int depth) {
		enqueueCommand(CMD_TEXT, x, y, 0, 0, 0, 0, depth, color, anchor, 0, str);	
	}
	
	/**
	 * In MIDP, drawString throws for VCENTER anchors. Anchors 1, 4 and 7 are therefore turned into
	 * their BOTTOM variants, and y moves down half a font height.
	 */
	private static void drawTextLine(Graphics g, String str, int x, int y, byte anchor, int color) {
		switch(anchor) {
			case 1:
				y += ChickenCanvas.FONT_HEIGHT / 2;
				anchor = 2;
				break;
			case 4:
				y += ChickenCanvas.FONT_HEIGHT / 2;
				anchor = 5;
				break;
			case 7:
				y += ChickenCanvas.FONT_HEIGHT / 2;
				anchor = 8;
		}

		g.setColor(color);
		g.setFont(ChickenCanvas.SMALL_FONT);
		g.drawString(str, x, y, anchors[anchor]);
	}
	
	/**
	 * Modes 0..7 map to Sprite transforms, and any other mode keeps TRANS_NONE. Nothing is drawn
	 * when the image is not loaded or the source region starts negative or has no size. A region
	 * past the image edge is trimmed; for example, srcX 90 and srcW 20 on a 100-wide image gives
	 * srcW 10.
	 */
	private static void drawImageRegion(Graphics g, int imgId, int x, int y, int srcX, int srcY, int srcW, int srcH, byte anchor, int mode) {
		
		Image img = getImageById(imgId);
		
		if(img == null) {
			return;
		}
		
		int transform = 0;
		switch(mode) {
			case 0:
				transform = Sprite.TRANS_NONE;
				break;
			case 1:
				transform = Sprite.TRANS_MIRROR;
				break;
			case 2:
				transform = Sprite.TRANS_MIRROR_ROT180;
				break;
			case 3:
				transform = Sprite.TRANS_ROT180;
				break;
			case 4:
				transform = Sprite.TRANS_ROT90;
				break;
			case 5:
				transform = Sprite.TRANS_MIRROR_ROT270;
				break;
			case 6:
				transform = Sprite.TRANS_ROT270;
				break;
			case 7:
				transform = Sprite.TRANS_MIRROR_ROT90;
				break;
		}
		if(srcW <= 0 || srcH <= 0 || srcX < 0 || srcY < 0) {
			return;
		}
		if(srcX + srcW > img.getWidth()) {
			srcW = img.getWidth() - srcX;
		}
		if(srcY + srcH > img.getHeight()) {
			srcH = img.getHeight() - srcY;
		}
		g.drawRegion(img, srcX, srcY, srcW, srcH, transform, x, y, anchors[anchor]);
	}

	/**
	 * Checks the HCENTER bit (1) of Graphics anchor bits.
	 */
	private static boolean hasHCenter(int i, int i2) {
		
		if((i & 1) == 1) {
			return true;
		}
		
		return false;
	}

	/** 按深度分层排序后执行队列中的绘制命令, 然后清空队列 */
	static void flushQueue(Graphics g) {
		
		// Puts each queued slot into its depth bucket, keeping the order in which it was queued.
		for(int i = 0; i < queueCount; i++) {
			for(int j = orderLevels.length - 1; j >= 0; j--) {
				if(RenderQueue.depth[zOrder[i]] >= orderLevels[j]) {
					depthQueue[j][depthQueueCount[j]] = RenderQueue.zOrder[i];
					depthQueueCount[j]++;
					break;
				}
			}
		}

		// An insertion sort by depth within each bucket. It is stable, so commands at equal depth
		// keep their queue order and the later one draws on top.
		for(int i = 0; i < depthQueue.length; i++) {
			short[] unsortedDepthQueue = depthQueue[i];
			int index;
			
			int j;
			for(j = 1; j < depthQueueCount[i]; j++) {
				if(RenderQueue.depth[unsortedDepthQueue[j]] < RenderQueue.depth[unsortedDepthQueue[j - 1]]) {
					short s = unsortedDepthQueue[j];
					index = j - 1;

					do {
						unsortedDepthQueue[index + 1] = unsortedDepthQueue[index];
						--index;
					} while(index >= 0 && RenderQueue.depth[s] < RenderQueue.depth[unsortedDepthQueue[index]]);

					unsortedDepthQueue[index + 1] = s;
				}
			}
			
			//for循环来进行排序
		}

		// Draws bucket by bucket. Every command's coordinates are shifted by the LevelView camera.
		for(int i = 0; i < depthQueue.length; i++) {
			for(int j = 0; j < depthQueueCount[i]; j++) {
				int queIdx = depthQueue[i][j];
				int x = drawX[queIdx] - LevelView.cameraX;
				int y = drawY[queIdx] - LevelView.cameraY;
				switch(commands[queIdx]) {
					case CMD_RECT: {
						y = drawY[queIdx] - LevelView.cameraY;
						int w = arg3[queIdx];
						int h = arg4[queIdx];
						// Anchor 2 means y is the bottom edge.
						if(anchor[queIdx] == 2) {
							y -= h;
						}

						g.setColor(param[queIdx]);
						if(flags[queIdx] == 99) {
							if(w == 1) {
								g.drawLine(x, y, x, y + h);
							} else if(h == 1) {
								g.drawLine(x, y, x + w, y);
							}

							g.fillRect(x, y, w, h);
						} else {
							g.drawRect(x, y, w, h);
						}
						break;
					}
					case CMD_ROUND_RECT: {  //画圆角矩形
						y = drawY[queIdx] - LevelView.cameraY;
						int a1 = arg1[queIdx];
						int a2 = arg2[queIdx];
						int a3 = arg3[queIdx];
						int a4 = arg4[queIdx];
						if(anchor[queIdx] == 2) {
							y -= a4;
						}
						g.setColor(param[queIdx]);
						if(flags[queIdx] == 99) {
							g.fillRoundRect(x, y, a3, a4, a1, a2);
						} else {
							g.drawRoundRect(x, y, a3, a4, a1, a2);
						}
						break;
					}
					case CMD_ELLIPSE: {
						int startAngle = arg1[queIdx];
						int arcAngle = arg2[queIdx];
						int w = arg3[queIdx];
						int h = arg4[queIdx];
						// Any nonzero anchor makes y the bottom edge of the arc's box.
						if(anchor[queIdx] != 0) {
							y -= h;
						}

						g.setColor(param[queIdx]);
						if(flags[queIdx] == 99) {
							g.fillArc(x, y, w, h, startAngle, arcAngle);
						} else {
							g.drawArc(x, y, w, h, startAngle, arcAngle);
						}
						break;
					}
					case CMD_LINE:
						g.setStrokeStyle(1);
						// The end point in arg3/arg4 is used without the camera offset.
						g.drawLine(x, y, arg3[queIdx], arg4[queIdx]);
						break;
					case CMD_TEXT:
						drawTextLine(g, str[queIdx], x, y, anchor[queIdx], param[queIdx]);
						// Clears the string so the reused slot does not keep it.
						str[queIdx] = null;
						break;
					case CMD_BOX: {  // 用边框图片拼出矩形框, 填充时取图片左上角像素的颜色
						int imgId = param[queIdx];
						int boxW = arg3[queIdx];
						int boxH = arg4[queIdx];
						boolean filled = flags[queIdx] == 99;
						Image img = getImageById(imgId);
						if(filled) {
							int[] rgb = new int[1];
							img.getRGB(rgb, 0, 1, 0, 0, 1, 1);
							g.setColor(rgb[0]);
							g.fillRect(x + 3, y + 3, boxW - 6, boxH - 6);
						}
						// The image height is the tile size. The corner tile starts at x 0, the
						// horizontal edge at x tile and the vertical edge at x 2*tile. For
						// example, boxW 50 with tile 8 gives (50-8-1)/8 = 5 edge tiles; corners
						// use transforms to face outward.
						int tile = img.getHeight();
						int hCount = (boxW - tile - 1) / tile;
						int vCount = (boxH - tile - 1) / tile;
						for(int k = 0; k < hCount; k++) {
							drawImageRegion(g, imgId, x + tile + k * tile, y, tile, 0, tile, tile, (byte) 0, 0);
							drawImageRegion(g, imgId, x + tile + k * tile, y + boxH - tile, tile, 0, tile, tile, (byte) 0, 2);
						}
						for(int k = 0; k < vCount; k++) {
							drawImageRegion(g, imgId, x, y + tile + k * tile, tile << 1, 0, tile, tile, (byte) 0, 0);
							drawImageRegion(g, imgId, x + boxW - tile, y + tile + k * tile, tile << 1, 0, tile, tile, (byte) 0, 1);
						}
						drawImageRegion(g, imgId, x, y, 0, 0, tile, tile, (byte) 0, 3);
						drawImageRegion(g, imgId, x + boxW - tile, y, 0, 0, tile, tile, (byte) 0, 2);
						drawImageRegion(g, imgId, x, y + boxH - tile, 0, 0, tile, tile, (byte) 0, 1);
						drawImageRegion(g, imgId, x + boxW - tile, y + boxH - tile, 0, 0, tile, tile, (byte) 0, 0);
						break;
					}
					case CMD_FRAMES: {    //动画帧的画图
						y = drawY[queIdx] - LevelView.cameraY;
						x = drawX[queIdx] - LevelView.cameraX;
						// Both tables come from objects using the indices stored at queue time.
						byte frames[][] = (byte[][]) objects.elementAt(arg1[queIdx]);  // 帧表
						byte modules[][] = (byte[][]) objects.elementAt(arg2[queIdx]);     // 图块区域表
						short frame = arg3[queIdx];
						boolean flipped = flags[queIdx] == 1;   // 水平翻转
						int idx = 0;
						short def[] = null;
						
						// A frame that is out of range or too short throws here, and the command
						// is skipped.
						try {
							// 帧的前4字节为帧的宽和高
							byte[] pointDef = frames[frame];
							short[] size = new short[2];
							size[0] = (short) (unsigned(pointDef[0]) << 8 | unsigned(pointDef[1]));
							size[1] = (short) (unsigned(pointDef[2]) << 8 | unsigned(pointDef[3]));
							def = size;
						} catch(Exception e) {
							idx = 1;
						}

						if(idx != 0) {
							break;
						} else {
							short defX = 0;
							int defY = 0;
							// Turns the anchor into a shift by the frame size. Right anchors
							// (6..8) move left by the width, and VCENTER or BOTTOM anchors move up
							// by half or all of the height. Anchors 3..5 get no horizontal shift.
							switch(anchor[queIdx]) {
								case 1:
									defY = def[1] / 2;
									break;
								case 2:
									defY = def[1];
									break;
								case 3:
								case 4:
								case 5:
								default:
									break;
								case 6:
									defX = def[0];
									break;
								case 7:
									defX = def[0];
									defY = def[1] / 2;
									break;
								case 8:
									defX = def[0];
									defY = def[1];
							}

							drawFrame(g, param[queIdx], modules, frames, flipped, frame, x - defX, y - defY);
							compressCount[queIdx] = 0;
						}
						break;
					}
					case CMD_SPRITE: {
						drawImageRegion(g, param[queIdx], x, y, arg1[queIdx], arg2[queIdx], arg3[queIdx], arg4[queIdx], anchor[queIdx], flags[queIdx]);
						compressCount[queIdx] = 0;
						break;
					}
					case CMD_SHADOW_TEXT: { //画带阴影的字
						// For anchor 4, y moves down half a font height here and again inside
						// drawTextLine. The shadow colour is packed as arg1<<16|arg2 and drawn at
						// three one-pixel offsets before the main text.
						y = y + (anchor[queIdx] == 4 ? ChickenCanvas.FONT_HEIGHT / 2 : 0);
						int iColr = arg1[queIdx] << 16 | arg2[queIdx];

						drawTextLine(g, str[queIdx], x + 1, y, anchor[queIdx], iColr);
						drawTextLine(g, str[queIdx], x + 1, y + 1, anchor[queIdx], iColr);
						drawTextLine(g, str[queIdx], x, y + 1, anchor[queIdx], iColr);
						drawTextLine(g, str[queIdx], x, y, anchor[queIdx], param[queIdx]);
						str[queIdx] = null;
						break;
					}
					case CMD_NUM:
						// The arguments are the value (param), image id (arg1), spacing (arg3) and
						// cell count (arg4).
						drawDigits(param[queIdx], arg1[queIdx], x, y, arg3[queIdx], arg4[queIdx],
								anchor[queIdx], g);
						break;
					case CMD_CHAR: {  // 逐字画彩色文字
						y = drawY[queIdx] - LevelView.cameraY;
						x = drawX[queIdx] - LevelView.cameraX;
						
						char[][] charTable = (char[][]) objects.elementAt(param[queIdx]);
						int intAnchor = anchors[anchor[queIdx]];
						int charWidth = arg3[queIdx];
						int charHeight = arg4[queIdx];
						int startChar = arg1[queIdx];
						int endChar = arg2[queIdx];
						int maxCharsPerLine = flags[queIdx];
						//charTable[0].length为字的个数
						int lineWidth = Math.min(charTable[0].length, maxCharsPerLine) * charWidth
								- (charWidth - ChickenCanvas.FONT_HEIGHT);
						x = hasHCenter(intAnchor, 1) ? x - (lineWidth / 2) : x;
						
						// The offset from startChar, modulo the line length, gives the column; the
						// same offset divided by the line length gives the row.
						for (int k = startChar; k < endChar; k++) {
							g.setColor(charToColor(charTable[1][k]));
							g.drawChar(charTable[0][k], x + (k - startChar) % maxCharsPerLine * charWidth, y
									+ (k - startChar) / maxCharsPerLine * charHeight, Graphics.TOP | Graphics.LEFT);
						}
						break;
					}
					case CMD_SOLID_RECT: { // 按固定颜色和大小填充
						short w = arg3[queIdx];
						short h = arg4[queIdx];
						int[] imgRGB = new int[w];

						for (int k = 0; k < imgRGB.length; k++) {
							imgRGB[k] = param[queIdx];
						}
						// With scanlength 0 every row reuses the same w pixels. processAlpha is
						// true, so the colour needs a nonzero top byte, or the fill is
						// transparent. Clipped to the 240x320 screen: MicroEmulator's drawRGB
						// throws for an area past the display, where a phone clips.
						int clipX = Math.max(x, 0);
						int clipY = Math.max(y, 0);
						int clipW = Math.min(x + w, 240) - clipX;
						int clipH = Math.min(y + h, 320) - clipY;
						if (clipW > 0 && clipH > 0) {
							g.drawRGB(imgRGB, 0, 0, clipX, clipY, clipW, clipH, true);
						}

						break;
					}
					case CMD_VERTICAL_TEXT: { // 竖排逐字画彩色文字
						char[][] charTable2 = (char[][]) objects.elementAt(param[queIdx]);
						int intAnchor2 = anchors[anchor[queIdx]];
						int charWidth2 = arg3[queIdx];
						int charHeight2 = arg4[queIdx];
						int startChar2 = arg1[queIdx];
						int endChar2 = arg2[queIdx];
						int maxCharsPerLine2 = flags[queIdx];
						int lineWidth2 = Math.min(charTable2[0].length, maxCharsPerLine2) * charWidth2
								- (charWidth2 - ChickenCanvas.FONT_HEIGHT);
						x = hasHCenter(intAnchor2, 1) ? x - (lineWidth2 / 2) : x;

						// Each column holds maxCharsPerLine2 characters top to bottom, and the
						// next column sits charWidth2 to the left. For example, with 4 per column,
						// the sixth character goes to column 1, row 1.
						for (int k = startChar2; k < endChar2; k++) {
							g.setColor(charToColor(charTable2[1][k]));
							g.drawChar(charTable2[0][k], x - (k - startChar2) / maxCharsPerLine2 * charWidth2, y
									+ (k - startChar2) % maxCharsPerLine2 * charHeight2, Graphics.TOP | Graphics.LEFT);
						}

						break;
					}
					case CMD_CIRCLE_MASK: { // 画圆, 圆外用红色填充
						int c = param[queIdx];
						int r = arg3[queIdx];

						// Builds a 2r-by-2r buffer and compares each pixel's squared distance from
						// (r, r) with r*r.
						int data[] = new int[4 * r * r];
						for (int k = 0; k < 4 * r * r; k++) {
							int cy = k / (2 * r);
							int cx = k % (2 * r);

							int dist = (r - cy) * (r - cy) + (r - cx) * (r - cx);
							if (dist > r * r) {
								data[k] = 16711680;
							} else {
								data[k] = c;
							}
						}

						// Draws 2*arg4 rows from a buffer with 2r rows, so arg4 must not exceed r.
						g.drawRGB(data, 0, r * 2, x, y, r << 1, arg4[queIdx] << 1, true);
						break;
					}
					case CMD_SPRITE2: { // 画图
						drawImageRegion(g, param[queIdx], x, y, -1, -1, arg3[queIdx], arg4[queIdx], anchor[queIdx], flags[queIdx]);


						break;
					}
					case RenderQueue.CMD_CLIP:
						// The clip stays on the Graphics for every later command until another
						// clip command changes it.
						g.setClip(x, y, RenderQueue.arg3[queIdx], RenderQueue.arg4[queIdx]);
						break;
				}
			}
		}

		// Only the counts are reset here; queueSlot keeps rotating. Clearing objects makes this
		// frame's table indices invalid.
		for(int i = 0; i < depthQueueCount.length; i++) {
			depthQueueCount[i] = 0;
		}

		queueCount = 0;
		objects.removeAllElements();
	}

	// 逐位画数字, 数字图片横向平均分成 cellCount 格
	private static void drawDigits(int value, int imgId, int x, int y, int spacing, int cellCount, byte anchor, Graphics g) {
		// Digits are stored least significant first. For example, 305 gives {5,0,3} and count 3.
		// The value must be non-negative, and 10 entries hold every such int.
		int digitArr[] = new int[10];
		int count = 0;

		do {
			digitArr[count] = value % 10;
			value /= 10;
			count++;
		} while (value > 0);

		// The image is split into cellCount equal cells, and digit d is read from source x
		// d*cellW.
		int cellW = getImageById(imgId).getWidth() / cellCount;
		int ih = getImageById(imgId).getHeight();
		int sumWidth;
		int p;
		switch(anchor) {
			case 0:
			case 1:
			case 2:
				p = x;

				for (int i = count - 1; i >= 0; i--) {
					int offset = digitArr[i] * cellW;
					drawImageRegion(g, imgId, p, y, offset, 0, cellW, ih, anchor, 0);
					p += spacing + cellW;
				}
				break;
			case 3:
			case 4:
			case 5:
				// Shifts the start left by half the span between the first and last cell. For
				// example, 3 digits with cellW 10 and spacing 2 start at x-12.
				sumWidth = x - (cellW + spacing) * (count - 1) / 2;

				for (int i = count - 1; i >= 0; i--) {
					int offset = digitArr[i] * cellW;
					drawImageRegion(g, imgId, sumWidth, y, offset, 0, cellW, ih, anchor, 0);
					sumWidth += spacing + cellW;
				}
				break;
			case 6:
			case 7:
			case 8:
				p = x;

				// Right anchors draw from the least significant digit at x and move leftward.
				for (int i = 0; i <= count - 1; i++) {
					int offset = digitArr[i] * cellW;
					drawImageRegion(g, imgId, p, y, offset, 0, cellW, ih, anchor, 0);
					p -= spacing + cellW;
				}
		}

	}

	// 按帧表逐块画出动画帧, 每块5字节: 图块号, x, y, 翻转时的x, 变换
	private static void drawFrame(Graphics g, int imgId, byte[][] modules, byte[][] frames, boolean revert, int frame, int posX, int posY) {

		byte[] sequence = frames[frame];
		int record;
		
		// Records start after the 4 size bytes. The module index byte is signed, so it must be
		// 0..127; the offsets are unsigned (0..255).
		for(record = 4; record < sequence.length; record = record + 5) {
			int imageline = sequence[record];
			int x = posX + unsigned(sequence[record + (revert ? 3 : 1)]);
			int y = posY + unsigned(sequence[record + 2]);
			int[] spec = decodeOffsets(modules[imageline]);
			int trans = sequence[record + 4];
			
			if(revert) {
				// Flipping uses the alternate x in byte 3 and toggles bit 0 of the transform mode.
				// This swaps 0 with 1 (none and mirror) and 2 with 3.
				trans = trans ^ 1;
			}
			
			drawImageRegion(g, imgId, x, y, spec[0], spec[1], spec[2], spec[3], (byte) 0, trans);
		}
	}
}
