/*
 * Checks the rules under the play tests by calling the game's classes directly, after one boot to
 * the menu. Drawing runs on the paint thread onto an off-screen image and is read back pixel by
 * pixel, and the readers are fed hand-built bytes. The result screen, pay points, saves and
 * loading tasks are then driven in turn. Methods run in name order, so the loading-task check,
 * which changes screens many times, runs last.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules the jobs rest on: data readers, motion records, the result screen, pay points, saves, the loading tasks. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
    @BeforeClass
    public static void start() {
        Game.boot();
        Game.toMenu();
    }

    /**
     * Casts each int to a byte, so 200 is stored as -56 and char literals keep their low byte.
     */
    private static DataInputStream bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) values[i];
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Drops alpha so a pixel can be compared with a 0xRRGGBB colour.
     */
    private static int colour(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void drawingQueueKeepsTheCallersSizesFillsTransformsAnchorsAndGroups() {
        final Image screen = Image.createImage(240, 320);
        // callSerially runs the queueing and flushing on the host's event thread, between the
        // game's own paints.
        Game.onPaintThread(new Runnable() {
            public void run() {
                RenderQueue.loadImageGroup(5);
                int x = LevelView.cameraX, y = LevelView.cameraY;
                RenderQueue.queueArc(x + 10, y + 40, 20, 20, 0, 360, true, (byte) 2, 0xFF0000, 100);
                RenderQueue.queueRect(x + 100, y + 10, 30, 30, false, (byte) 0, 0x00FF00, 100);
                // The 10x20 region at (0, 0) of picture 7 is drawn with transform 4 at camera
                // offset (150, 10); the check below expects it turned a quarter.
                RenderQueue.queueImageRegion(5, 7, x + 150, y + 10, 0, 0, 10, 20, (byte) 0, (byte) 4, 100);
                RenderQueue.queueImageAuto(5, 43, x + 10, y + 200, (byte) 1, (byte) 0, 100);
                RenderQueue.flushQueue(screen.getGraphics());

                RenderQueue.loadImageGroup(3);
                RenderQueue.loadImageGroup(4);
                RenderQueue.removeImage(3, 16);
                assertNull(RenderQueue.getImage(3, 16));
                assertNotNull("group 4 keeps its picture", RenderQueue.getImage(4, 16));
                RenderQueue.loadImageGroup(3);
            }
        });
        Image sheet = RenderQueue.getImage(5, 7);
        Image icons = RenderQueue.getImage(5, 43);
        assertEquals("a 20 px disc", 0xFF0000, colour(screen, 20, 30));
        assertEquals("an outline", 0x00FF00, colour(screen, 100, 25));
        // The unfilled rectangle spans x 100 to 130, so x 115 keeps the white of a new mutable
        // image.
        assertEquals("hollow", 0xFFFFFF, colour(screen, 115, 25));
        assertEquals("the region turned a quarter", colour(sheet, 0, 0), colour(screen, 165, 15));
        // The icon is expected centred on y = 200: the icon's top-left colour appears near row 200
        // - half, and row 200 + half + 1 is still white.
        int half = icons.getHeight() / 2;
        assertEquals("centred on y", colour(icons, 0, 0), colour(screen, 11, 200 - half + 1));
        assertEquals(0xFFFFFF, colour(screen, 11, 200 + half + 1));
    }

    @Test
    public void pakHeaderEntriesAndTables() throws Exception {
        // A header is the char 'A' and a short count (2), then each name as a length byte and its
        // characters ("7", "10"), then one int offset per entry (4, 9); with 'B' in place of 'A'
        // the reader returns -1.
        assertEquals(-1, PakLoader.readHeader(bytes(0, 'B', 0, 1)));
        DataInputStream pak = bytes(0, 'A', 0, 2, 1, '7', 2, '1', '0', 0, 0, 0, 4, 0, 0, 0, 9);
        assertEquals(2, PakLoader.readHeader(pak));
        assertArrayEquals(new String[] { "7", "10" }, PakLoader.entryNames);
        assertArrayEquals(new int[] { 4, 9 }, PakLoader.entryOffsets);
        // For the names 7 and 10 the result is 11, one more than the largest.
        assertEquals(11, PakLoader.maxIndex(PakLoader.entryNames));
        // Returns the sorted positions of the wanted names found in the list: "7" at 0 and "10" at
        // 1 give {0, 1}, and "3", absent, is dropped.
        assertArrayEquals("sorted positions of the wanted names", new int[] { 0, 1 },
                PakLoader.matchIndices(PakLoader.entryNames, new String[] { "10", "7", "3" }));

        Object[] entry = PakLoader.readEntry(bytes(3, 0, 'c', 0, 0, 1, 1, 2, 30, 40,
                0, 'f', 1, 5, 0, 30, 0, 40, 0, 5, 6, 7, 1,
                0, 'm', 1, 2, 1, 0, 8, 0, 0, 0, 0, 0));
        assertArrayEquals(new byte[] { 1, 2, 30, 40 }, ((byte[][]) entry[0])[0]);
        assertArrayEquals(new byte[] { 0, 30, 0, 40, 0, 5, 6, 7, 1 }, ((byte[][]) entry[1])[0]);
        assertNull(((byte[][][]) entry[2])[0]);
        assertEquals("motion 2, one record", 1, ((byte[][][]) entry[2])[2].length);

        // The table named "99" exists in deck.pak; "45" does not, so its read returns null.
        short[][] defense = PakLoader.readShortTable("/data/deck.pak", "99");
        assertEquals("the player's chicken first", 0, defense[0][0]);
        assertNull(PakLoader.readShortTable("/data/deck.pak", "45"));
        assertEquals(5, PakLoader.readShortGrid("/data/Def_Obj.dat")[0].length);
    }

    @Test
    public void motionRecordsAndHitBoxes() {
        // Byte 0 reads back unsigned (200); byte 1 yields its low two bits (1) and the value above
        // them (3).
        byte[] record = { (byte) 200, (byte) (3 << 2 | 1), 0, 0, 0, 0, 0 };
        assertEquals(200, RenderQueue.getMotionValue(record, 0));
        assertEquals(1, RenderQueue.getMotionValue(record, 1));
        assertEquals(3, RenderQueue.getMotionValue(record, 2));
        // That upper field is sign and size: 35 is 32 + 3 and reads as -3.
        assertEquals(-3, RenderQueue.getMotionValue(new byte[] { 0, (byte) (35 << 2), 0, 0, 0, 0, 0 }, 2));
        // Five bytes hold 10-bit fields at bits 30, 20, 10 and 0; the 512 bit marks a negative
        // field, so 512 | 7 reads -7, while 511 lacks it and stays 511.
        long offsets = (5L << 30) | ((512 | 7L) << 20) | (511L << 10);
        byte[] packed = { 0, 0, (byte) (offsets >> 32), (byte) (offsets >> 24), (byte) (offsets >> 16), (byte) (offsets >> 8), (byte) offsets };
        assertEquals(5, RenderQueue.getMotionValue(packed, 3));
        assertEquals(-7, RenderQueue.getMotionValue(packed, 4));
        assertEquals(511, RenderQueue.getMotionValue(packed, 5));
        assertEquals(0, RenderQueue.getMotionValue(packed, 6));

        assertTrue(RenderQueue.isIntersects(0, 10, 10, 10, 5, 15, 10, 10));
        assertFalse("touching boxes miss", RenderQueue.isIntersects(0, 10, 10, 10, 10, 10, 10, 10));
    }

    /**
     * Opens the result screen (34) for the level as if it had just been won, with the given score
     * and pay point 0 count, then waits 70 frames and fires.
     */
    private static void result(int rank, int score, int smsCount) {
        BattleGame.rank = (byte) rank;
        ChickenCanvas.chapter = (byte) (rank / 9);
        ChickenCanvas.levelIndex = (byte) rank;
        ChickenCanvas.levelStates[rank] = 0;
        BattleSprite.levelScore = score;
        PayPointMenu.smsCounts[0] = (byte) smsCount;
        ChickenCanvas.changeScreen((byte) 34, 0);
        ChickenCanvas.screenTimer = 2;
        Game.frames(70);
        Game.press(Game.FIRE);
    }

    @Test
    public void resultScreenStarsUnlocksAndChapters() {
        BattleGame.rank = 0;
        ChickenCanvas.chapter = 0;
        BattleGame.startStage((byte) 1, (byte) 15);
        Game.awaitScreen(15);
        BattleGame.resetStats();
        // Level 3 with 500 earns one star; pay point 0 is unpaid (count 3), so levelStates[4]
        // stays 1 and the unlock prompt (71, menuMode 5) opens.
        result(3, 500, 3);
        assertEquals("unpaid: the unlock prompt", 71, ChickenCanvas.screenId);
        assertEquals(5, ChickenCanvas.menuMode);
        assertEquals(1, ChickenCanvas.levelStars[3]);
        assertEquals("level 5 stays locked", 1, ChickenCanvas.levelStates[4]);

        // With the count at 0, 1500 earns two stars, opens levelStates[4] and goes on to rank 4.
        result(3, 1500, 0);
        assertEquals(0, ChickenCanvas.levelStates[4]);
        assertEquals(2, ChickenCanvas.levelStars[3]);
        Game.awaitScreen(15);
        assertEquals(4, BattleGame.rank);

        // A lower score on the chapter's last level keeps its three stars, then screen 70 opens
        // chapter 1.
        ChickenCanvas.levelStars[8] = 3;
        result(8, 200, 3);
        assertEquals("stars are only raised", 3, ChickenCanvas.levelStars[8]);
        Game.awaitScreen(70);
        assertEquals(1, ChickenCanvas.chapter);
        assertEquals(0, ChickenCanvas.chapterLocks[1]);

        // The last level (44) with 3000 earns three stars and opens the all-clear screen (8),
        // which returns to the menu.
        result(44, 3000, 0);
        assertEquals("all clear", 8, ChickenCanvas.screenId);
        assertEquals(3, ChickenCanvas.levelStars[44]);
        Game.awaitMenu();
    }

    @Test
    public void payPointsCountsRefillsAndGrants() {
        PayPointMenu menu = ChickenCanvas.payPointMenu;
        assertEquals("KQGK", PayPointMenu.pointNames[0]);
        assertEquals("10000003", PayPointMenu.pointCodes[2]);
        PayPointMenu.smsCounts[0] = 1;
        PayPointMenu.smsCounts[1] = 0;
        PayPointMenu.selectedIndex = 0;
        // Point 0's pending count is kept, while selecting point 1 opens the pay screen and
        // refills its count from 0 to 1.
        PayPointMenu.updateCount();
        assertEquals("no auto-send: kept", 1, PayPointMenu.smsCounts[0]);
        PayPointMenu.selectPoint(1);
        assertEquals(99, ChickenCanvas.screenId);
        assertEquals("auto-send: refilled", 1, PayPointMenu.smsCounts[1]);

        for (int i = 0; i < 6; i++) {
            ChickenCanvas.skillCounts[i] = 97;
        }
        // From 97 in every slot: grant 2 adds 2 to slots 1 to 4, grant 3 adds 1 to skillSlot5, and
        // grant 0 adds 5 to slots 1 to 4 and 1 to slot 5, giving 104 and 99.
        PayPointMenu.updateCounters(2);
        assertArrayEquals(new int[] { 97, 99, 99, 99, 99, 97 }, ChickenCanvas.skillCounts);
        PayPointMenu.updateCounters(3);
        assertEquals(98, ChickenCanvas.skillCounts[ChickenCanvas.skillSlot5]);
        PayPointMenu.updateCounters(0);
        assertArrayEquals(new int[] { 97, 104, 104, 104, 104, 99 }, ChickenCanvas.skillCounts);

        // Run directly, the send fails, sets screenState 3 and keeps smsCounts[1]; fire on the
        // failed page resets it to 0.
        new SendTimerTask(menu).run();
        assertEquals("no SMS in the host: failed", 3, PayPointMenu.screenState);
        assertEquals(1, PayPointMenu.smsCounts[1]);
        menu.handleKey(Game.FIRE);
        assertEquals(0, PayPointMenu.screenState);
    }

    @Test
    public void saveAndLoadBothRecords() throws Exception {
        // Each field is saved, then cleared or changed before loading, so every assertion shows a
        // value read back from the store.
        BattleGame.resetStats();
        ChickenCanvas.levelStates[5] = 2;
        ChickenCanvas.levelStars[5] = 3;
        ChickenCanvas.chapterLocks[2] = 0;
        ChickenCanvas.chapter = 2;
        ChickenCanvas.levelIndex = 20;
        ChickenCanvas.skillCounts[3] = 7;
        ChickenCanvas.guideLineUnlocked[1] = 1;
        BattleGame.tutorialDone[9] = 1;
        PayPointMenu.smsCounts[2] = 1;
        GameDataStore.saveGameState(0);
        GameDataStore.savePayData();

        BattleGame.resetStats();
        ChickenCanvas.guideLineUnlocked[1] = 0;
        PayPointMenu.smsCounts[2] = 2;
        GameDataStore.loadGameState();
        GameDataStore.loadPayData();
        assertEquals(2, ChickenCanvas.levelStates[5]);
        assertEquals(3, ChickenCanvas.levelStars[5]);
        assertEquals(0, ChickenCanvas.chapterLocks[2]);
        assertEquals(2, ChickenCanvas.chapter);
        assertEquals(20, ChickenCanvas.levelIndex);
        assertEquals(7, ChickenCanvas.skillCounts[3]);
        assertEquals(1, ChickenCanvas.guideLineUnlocked[1]);
        assertEquals(1, BattleGame.tutorialDone[9]);
        assertEquals(1, PayPointMenu.smsCounts[2]);

        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("fndxj", false);
        assertArrayEquals("record 3 holds the pay counts", PayPointMenu.smsCounts, store.getRecord(3));
        store.closeRecordStore();
    }

    /**
     * Each row holds a task, the screen it must land on, and a picture group and index it must
     * have loaded; starting from screen 1, the wait ends only when the task reaches its screen.
     */
    @Test
    public void zLoadingTasksLandOnTheirScreensWithTheirPictures() {
        BattleGame.rank = 0;
        int[][] table = { { 1, 15, 3, 0 }, { 2, 30, 4, 20 }, { 3, 31, 4, 12 }, { 4, 30, 4, 25 }, { 5, 2, 2, 8 },
                { 6, 35, 7, 1 }, { 7, 30, 4, 16 }, { 8, 30, 7, 0 }, { 9, 2, 2, 8 }, { 10, 5, 3, 16 },
                { 13, 4, 2, 11 }, { 14, 2, 5, 19 }, { 15, 64, 8, 3 }, { 16, 29, 4, 15 }, { 18, 68, 9, 2 },
                { 20, 70, 11, 30 }, { 21, 15, 3, 0 } };
        for (int i = 0; i < table.length; i++) {
            final int[] row = table[i];
            ChickenCanvas.changeScreen((byte) 1, 0);
            ChickenCanvas.chapter = 0;
            BattleGame.scheduleTask((byte) row[0], (byte) row[1]);
            Game.await(new Game.Condition() {
                public boolean holds() {
                    return BattleGame.scheduled && ChickenCanvas.screenId == row[1];
                }
            }, 10000);
            assertNotNull("task " + row[0], RenderQueue.getImage(row[2], row[3]));
        }
        // These tasks free pictures instead: picture 16 of the group, or picture 2 for group 9, is
        // gone.
        int[][] dropping = { { 11, 3 }, { 12, 2 }, { 17, 2 }, { 19, 9 } };
        for (int i = 0; i < dropping.length; i++) {
            final int task = dropping[i][0];
            BattleGame.scheduleTask((byte) task, (byte) 2);
            Game.await(new Game.Condition() {
                public boolean holds() {
                    return BattleGame.scheduled;
                }
            }, 10000);
            assertNull("task " + task, RenderQueue.getImage(dropping[i][1], dropping[i][1] == 9 ? 2 : 16));
        }
    }
}
