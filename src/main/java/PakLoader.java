/*
 * Reads the game's packed resource files. Each PAK starts with an index of entry names and
 * cumulative end offsets, measured from the end of the index, followed by the entry bodies in
 * order. loadSprites and loadEffects parse animation entries with readEntry into arrays indexed by
 * the numeric entry name. loadDatabase hands named entries to BattleGame loaders on the shared
 * stream and skips the rest, and readShortTable seeks one named entry and reads a table from it.
 * readHeader leaves the index in the static entryNames and entryOffsets fields, which each load
 * method clears afterwards, so the loaders run one at a time.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class PakLoader {

    // ────────────────────────── 数据表 ──────────────────────────
    static byte[][]    bestShots;
    static byte[]      pixelData;
    static short[][]   baseChickenCounts;
    static short[]     spriteHeights;
    static short[]     spriteWidths;
    /**
     * Indexed by rank; EffectManager caps the index at 44.
     */
    static short[]     levelWidths;   // 关卡宽度

    // ────────────────────────── 精灵动画数据 ──────────────────────────
    // 以精灵 ID 为索引
    static byte[][][]    spriteClipData;
    static byte[][][]    spriteFrameData;
    /**
     * Indexed as [spriteId][motion type 0 to 19][frame][field 0 to 6], as built by readMotions.
     */
    static byte[][][][]  spriteMotionData;

    // ────────────────────────── 特效动画数据 ──────────────────────────
    static short[][]     shotData;
    static byte[][][]    effectClipData;     // 同精灵
    static byte[][][]    effectFrameData;
    /**
     * Indexed by effect type ID. EffectManager plays only motion type 0 from it.
     */
    static byte[][][][]  effectMotionData;

    // ────────────────────────── 其他数据与 PAK 索引 ──────────────────────────
    static short[][] chickenCounts;
    static byte[]    spriteHealth;
    /**
     * Both are set by readHeader and nulled at the end of each load method, so they are valid only
     * during a load.
     */
    static String[]  entryNames;    // PAK文件索引中的条目名称
    static int[]     entryOffsets;  // PAK文件索引中各条目的偏移量

    static void loadSprites() {
        DataInputStream stream = RenderQueue.openResource("/data/sprite.pak");
        try {
            readHeader(stream);
            // The arrays are sized only once, from the largest numeric entry name plus one, and
            // later calls reuse them. Every entry name must parse as an integer.
            if (spriteClipData == null) {
                spriteClipData  = new byte[maxIndex(entryNames)][][];
                spriteFrameData = new byte[spriteClipData.length][][];
                spriteMotionData = new byte[spriteClipData.length][][][];
            }

            // 生成 0 .. spriteClipData.length-1 的索引键
            String[] keys = new String[spriteClipData.length];
            for (int k = 0; k < keys.length; k++) {
                keys[k] = k + "";
            }
            // matchIndices returns index positions in ascending order. Because offsets are
            // cumulative, the stream then only ever skips forward.
            int[] indices = matchIndices(entryNames, keys);
            int lastOffset = 0;

            for (int m = 0; m < indices.length; m++) {
                int entryIdx = indices[m];
                int spriteId = Integer.parseInt(entryNames[entryIdx]);

                // 跳到该条目的起始偏移
                stream.skip((entryIdx == 0 ? 0 : entryOffsets[entryIdx - 1]) - lastOffset);

                Object[] data = readEntry(stream);
                spriteClipData[spriteId]   = (byte[][])      data[0];
                spriteFrameData[spriteId]  = (byte[][])      data[1];
                spriteMotionData[spriteId] = (byte[][][])    data[2];
                lastOffset = entryOffsets[entryIdx];
            }

            stream.close();
        } catch (Exception ex) {
            System.out.println("read sprite.pak error!");
            ex.printStackTrace();
        }
        // The index is cleared whether or not loading succeeded.
        entryNames = null;
        entryOffsets = null;
    }

    // ────────────────────────── 加载特效动画 ──────────────────────────
    static void loadEffects() {
        DataInputStream stream = RenderQueue.openResource("/data/effect.pak");
        try {
            readHeader(stream);
            if (effectClipData == null) {
                effectClipData  = new byte[maxIndex(entryNames)][][];
                effectFrameData = new byte[effectClipData.length][][];
                effectMotionData = new byte[effectClipData.length][][][];
            }

            // Effect entries are read back to back in index order and the offsets are not used, so
            // each body must be read to its exact end.
            for (int idx = 0; idx < entryNames.length; idx++) {
                System.out.println("i======================effect======================================" + idx);
                Object[] data = readEntry(stream);
                int effectId = Integer.parseInt(entryNames[idx]);
                effectClipData[effectId]   = (byte[][])      data[0];
                effectFrameData[effectId]  = (byte[][])      data[1];
                effectMotionData[effectId] = (byte[][][])    data[2];
            }

            stream.close();
        } catch (Exception ex) {
            System.out.println("read effect.pak error!");
            ex.printStackTrace();
        }
        entryNames = null;
        entryOffsets = null;
    }

    static void loadDatabase() {
        DataInputStream stream = RenderQueue.openResource("/data/db.pak");
        try {
            readHeader(stream);
            // Each branch must consume exactly its own entry, because every loader reads from one
            // shared stream. Entries other than the four handled by BattleGame are skipped by
            // their length, which is the end offset minus the previous end offset.
            for (int idx = 0; idx < entryNames.length; idx++) {
                if (entryNames[idx].equals("spritedata")) {
                    BattleGame.loadSpriteTable(stream);
                } else if (entryNames[idx].equals("equip")) {
                    // equip 条目在此不读取，只跳过
                    stream.skip(entryOffsets[idx] - (idx == 0 ? 0 : entryOffsets[idx - 1]));
                } else if (entryNames[idx].equals("shot")) {
                    BattleGame.loadShotTable(stream);
                } else if (entryNames[idx].equals("checkshow")) {
                    BattleGame.loadCheckTable(stream);
                } else if (entryNames[idx].equals("lineshow")) {
                    BattleGame.loadLineTable(stream);
                } else {
                    int offset = (idx == 0 ? 0 : entryOffsets[idx - 1]);
                    stream.skip(entryOffsets[idx] - offset);
                }
            }
            stream.close();
        } catch (Exception ex) {
            System.out.println("read db.pak error!");
            ex.printStackTrace();
        }
        entryNames = null;
        entryOffsets = null;
    }

    /**
     * 读取 PAK文件索引。
     * 格式：
     *   [2 bytes] 魔数 'A' 0x0041
     *   [2 bytes] 条目数量 count
     *   [count * 变长] 条目名称（字节长度 + UTF-8 字符串）
     *   [count * 4 bytes] 各条目偏移
     */
    public static int readHeader(DataInputStream stream) throws IOException {
        // The magic value is read as a 16-bit value. On a mismatch the method returns -1 without
        // touching entryNames and entryOffsets.
        char magic = (char) stream.readShort();
        if (magic != 'A') {
            System.out.println("file format error");
            return -1;
        }
        short count = stream.readShort();
        entryNames   = new String[count];
        entryOffsets = new int[count];
        for (int i = 0; i < count; i++) {
            // A name length is one unsigned byte (0 to 255), followed by that many bytes decoded
            // as UTF-8.
            int nameLen = stream.read();
            byte[] nameBuf = new byte[nameLen];
            stream.readFully(nameBuf);
            entryNames[i] = new String(nameBuf, "UTF-8");
        }
        // After all the names come the end offsets, one big-endian int per entry.
        for (int i = 0; i < count; i++) entryOffsets[i] = stream.readInt();
        return count;
    }

    /**
     * Returns the largest name, parsed as an integer, plus one, which is the array length needed
     * to index by name. Names 0, 3 and 7 give 8, and an empty array gives 1.
     */
    static int maxIndex(String[] names) {
        int max = 0;
        for (int i = 0; i < names.length; i++) max = Integer.parseInt(names[i]) > max ? Integer.parseInt(names[i]) : max;
        return max + 1;
    }

    /**
     * Collects every position in source whose number equals some number in target; duplicate
     * numbers in source each add a position. The positions are then sorted ascending in place.
     */
    static int[] matchIndices(String[] source, String[] target) {
        Vector vec = new Vector();
        for (int i = 0; i < target.length; i++)
            for (int j = 0; j < source.length; j++)
                if (Integer.parseInt(source[j]) == Integer.parseInt(target[i])) vec.addElement(j + "");

        int[] result = new int[vec.size()];
        for (int i = 0; i < result.length; i++) result[i] = Integer.parseInt(vec.elementAt(i).toString());
        for (int i = 0; i < result.length; i++)
            for (int j = i + 1; j < result.length; j++)
                if (result[i] > result[j]) {
                    // XOR swap of two distinct slots, i and j.
                    result[i] ^= result[j];
                    result[j] ^= result[i];
                    result[i] ^= result[j];
                }
        return result;
    }

    // ────────────────────────── PAK文件条目辅助 ──────────────────────────

    private static int seekEntry(DataInputStream stream, String name) {
        // Reads the index from the stream's current position, then skips to the named entry's
        // start. It returns the entry's length, or -1 when the name is absent or reading fails.
        // With offsets 40 and 100, the second name skips 40 bytes and returns 60.
        try {
            readHeader(stream);
            int idx = -1;
            for (int i = 0; i < entryNames.length; i++) {
                if (entryNames[i].equals(name)) { idx = i; break; }
            }
            if (idx == -1) return -1;
            int offset = (idx == 0 ? 0 : entryOffsets[idx - 1]);
            int length = entryOffsets[idx] - offset;
            stream.skip(offset);
            return length;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * 读取单个数据块（一个动画图片组）。
     * 数据块结构：
     *   [1 byte]  子块数量 count
     *   for each 子块：
     *     [1 char] type标记（'c'=裁切, 'f'=帧, 'm'=动作, 'o'=同裁切格式）
     *     解析对应子结构
     */
    public static Object[] readEntry(DataInputStream stream) throws IOException {
        // The sub-block count is a signed byte and each tag is a two-byte char. A slot stays null
        // when its tag is absent, and an unknown tag reads no body.
        byte count = stream.readByte();
        Object[] result = new Object[4];
        for (int i = 0; i < count; i++) {
            char tag = stream.readChar();
            switch (tag) {
                case 'c': result[0] = readClips(stream);  break;
                case 'f': result[1] = readFrames(stream); break;
                case 'm': result[2] = readMotions(stream); break;
                case 'o': result[3] = readClips(stream);  break;
            }
        }
        return result;
    }

    /**
     * 读取裁切区域数据。
     * 每个字段 1 byte。
     * format=0：每项 4 个字节
     * 其他 format：每项 8 个字节
     */
    private static byte[][] readClips(DataInputStream stream) {
        byte[][] result = null;
        try {
            int format = stream.readByte();
            int fieldCount = (format == 0) ? 4 : 8;
            short count;
            // The clip count is a signed short and sets the number of rows.
            result = new byte[count = stream.readShort()][fieldCount];
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < fieldCount; j++) {
                    result[i][j] = stream.readByte();
                }
            }
        } catch (Exception ex) {
            // On a read error the caller receives the partly filled rows, or null if the array was
            // never allocated, and reading carries on from wherever the stream stopped.
            System.out.println("read ClipData error!");
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 读取帧数据。
     * 每帧先读 1 byte 的值 n，帧数据长度 = 4 + (n - 4) * 5。
     */
    private static byte[][] readFrames(DataInputStream stream) {
        byte[][] result = null;
        try {
            int count = stream.readByte();
            result = new byte[count][];
            for (int i = 0; i < count; i++) {
                int rawSize   = stream.readByte();
                // A size byte of 6 gives 4 + 2 × 5 = 14 bytes for that frame.
                int bufferLen = 4 + (rawSize - 4) * 5;
                result[i] = new byte[bufferLen];
                for (int j = 0; j < result[i].length; j++) result[i][j] = stream.readByte();
            }
        } catch (Exception ex) {
            System.out.println("read frameData error!");
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 读取动作数据（最多 20 种动作类型）。
     * 结构：
     *   [1 byte] 有多少组动作
     *   for each 组：
     *     [1 byte] 动作类型 index（0to19）
     *     [1 byte] 该组动作帧数
     *     for each 帧：
     *       [7 bytes] 每帧 7 个字段
     */
    private static byte[][][] readMotions(DataInputStream stream) {
        byte[][][] result = null;
        try {
            byte groupCount = stream.readByte();
            // There are always 20 slots, indexed by the type byte. A type not present stays null,
            // and a type listed twice keeps only its last group.
            result = new byte[20][][];
            for (int i = 0; i < groupCount; i++) {
                byte typeIndex = stream.readByte();
                byte frameCount = stream.readByte();
                // EffectManager reads these 7 bytes per frame through RenderQueue.getMotionValue,
                // using field indices 0 to 6.
                result[typeIndex] = new byte[frameCount][7];
                for (int j = 0; j < frameCount; j++) {
                    for (int k = 0; k < 7; k++) {
                        result[typeIndex][j][k] = stream.readByte();
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("read motionData error!");
            ex.printStackTrace();
        }
        return result;
    }

    // ────────────────────────── 表格读取接口 ──────────────────────────

    /**
     * 按条目名读取表格。
     * 格式： [2 bytes] 行数, 然后每行 [1 byte] 列数 + [列数 * 2 bytes] 数值
     */
    static short[][] readShortTable(String resourcePath, String entryName) {
        DataInputStream stream = RenderQueue.openResource(resourcePath);
        if (stream == null) {
            return null;
        }
        // When the entry is missing, the stream is closed and null is returned. Otherwise the
        // stream sits at the start of the entry body.
        if (seekEntry(stream, entryName) == -1) {
            ResourceReader.closeStream(stream);
            return null;
        }

        short[][] result = null;
        try {
            short rows;
            // The row count is a short, and each row has its own byte-sized column count, so rows
            // can differ in length.
            result = new short[rows = stream.readShort()][];
            for (int i = 0; i < rows; i++) {
                byte cols = stream.readByte();
                result[i] = new short[cols];
                for (int j = 0; j < cols; j++) {
                    result[i][j] = stream.readShort();
                }
            }
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 读取简单 short[][] 数据。
     * 格式：[1 byte] 行数, [1 byte] 列数, 然后每个元素 short
     */
    static short[][] readShortGrid(String resourcePath) {
        DataInputStream stream;
        short[][] result = null;
        if ((stream = RenderQueue.openResource(resourcePath)) == null) return null;

        try {
            // Rows and columns are single signed bytes, followed by rows × cols shorts in row
            // order, so 2 and 3 read 6 shorts. An IOException returns null.
            int rows = stream.readByte();
            int cols = stream.readByte();
            result = new short[rows][cols];
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    result[i][j] = stream.readShort();
                }
            }
            stream.close();
        } catch (IOException ex) {
            return null;
        }
        return result;
    }
}
