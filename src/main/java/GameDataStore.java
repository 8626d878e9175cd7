/*
 * Persists game progress and per-pay-point SMS counts in one MIDP record store, which is opened at
 * the start of each operation and closed at the end. initStore must run first: on a store with no
 * records it adds three, and later calls use record 1 for game state and record 3 for a raw copy
 * of PayPointMenu.smsCounts. saveGameState and loadGameState copy the static fields of
 * ChickenCanvas and BattleGame out and back in one fixed order. Because the data lives in those
 * shared static fields, a load overwrites whatever the game holds in memory.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class GameDataStore {
    /**
     * Passed to openRecordStore with create set to true, so a different name opens a separate,
     * initially empty store on the device.
     */
    private static String storeName = "fndxj";
    private static byte storeVersion = 2;
    /**
     * Shared handle that openStore sets; each operation reopens the store, so the handle is only
     * usable between an open and the close that follows it.
     */
    private static RecordStore recordStore;

    /**
     * A failure here is swallowed, so the caller's next use of recordStore throws inside the
     * caller's own try block.
     */
    private static void openStore() {
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
        }
        catch (Exception ex) {
            // empty catch block
        }
    }

    private static void closeStore() {
        try {
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {
            // empty catch block
        }
    }

    public static void initStore() {
        GameDataStore.openStore();
        try {
            System.out.println("db.getNumRecords()===" + recordStore.getNumRecords());
            // Records are only added to a store that has none, so saved data survives restarts; on
            // a fresh store the three records get IDs 1, 2 and 3.
            if (recordStore.getNumRecords() < 1) {
                byte[] gameSettingData = new byte[]{0, 0, 0, 0};
                recordStore.addRecord(gameSettingData, 0, gameSettingData.length);
                recordStore.addRecord(gameSettingData, 0, gameSettingData.length);
                // smsCounts must already be filled by PayPointMenu; if it is null this throws into
                // the catch after two records exist, and record 3 is never created.
                recordStore.addRecord(PayPointMenu.smsCounts, 0, PayPointMenu.smsCounts.length);
            }
        }
        catch (Exception ex) {
            System.out.println("initDBe===" + ex);
        }
        GameDataStore.closeStore();
    }

    /**
     * Fills the existing smsCounts array in place from record 3. read copies at most
     * smsCounts.length bytes, so a longer record is cut short and a shorter one leaves the tail
     * entries unchanged.
     */
    static void loadPayData() {
        GameDataStore.openStore();
        try {
            DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(3)));
            inputStream.read(PayPointMenu.smsCounts);
            for (int i = 0; i < PayPointMenu.smsCounts.length; ++i) {
                System.out.println("readreadMessage.PPData[i==" + i + "]===" + PayPointMenu.smsCounts[i]);
            }
            inputStream.close();
        }
        catch (Exception ex) {
            System.out.println("ex==" + ex);
        }
        GameDataStore.closeStore();
    }

    /**
     * Overwrites record 3 with smsCounts as plain bytes, the same layout loadPayData reads, sized
     * by the current array length.
     */
    public static void savePayData() {
        GameDataStore.openStore();
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        DataOutputStream dataOutStream = new DataOutputStream(byteOutStream);
        try {
            dataOutStream.write(PayPointMenu.smsCounts);
            for (int i = 0; i < PayPointMenu.smsCounts.length; ++i) {
                System.out.println("writewriteMessage.PPData[i==" + i + "]===" + PayPointMenu.smsCounts[i]);
            }
            byte[] byteArray = byteOutStream.toByteArray();
            System.out.println("a");
            recordStore.setRecord(3, byteArray, 0, byteArray.length);
            System.out.println("b");
            byteOutStream.close();
            System.out.println("c");
            dataOutStream.close();
            System.out.println("d");
        }
        catch (Exception ex) {
            System.out.println("writeSmsDBex================" + ex);
        }
        GameDataStore.closeStore();
    }

    /**
     * Writes progress into record 1 in a fixed order. loadGameState reads it back in exactly this
     * order, so any new field must go at the same position in both methods.
     */
    static boolean saveGameState(int levelKey) {
        GameDataStore.openStore();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            int i = 0;
            // The byte count of each block comes from the current array length, so the record
            // layout depends on these array sizes staying the same between save and load.
            while (i < ChickenCanvas.chapterLocks.length) {
                dos.writeByte(ChickenCanvas.chapterLocks[i]);
                ++i;
            }
            i = 0;
            while (i < ChickenCanvas.levelStates.length) {
                dos.writeByte(ChickenCanvas.levelStates[i]);
                ++i;
            }
            i = 0;
            while (i < ChickenCanvas.levelStars.length) {
                dos.writeByte(ChickenCanvas.levelStars[i]);
                ++i;
            }
            dos.writeByte(ChickenCanvas.chapter);
            dos.writeByte(ChickenCanvas.levelIndex);
            dos.writeInt(ChickenCanvas.unlockMask);
            dos.writeInt(ChickenCanvas.countD);
            dos.writeInt(ChickenCanvas.unlockMask);
            i = 0;
            while (i < BattleGame.tutorialDone.length) {
                dos.writeInt(BattleGame.tutorialDone[i]);
                ++i;
            }
            i = 0;
            while (i < ChickenCanvas.skillCounts.length) {
                dos.writeInt(ChickenCanvas.skillCounts[i]);
                ++i;
            }
            dos.writeBoolean(ChickenCanvas.guideLineOn);
            i = 0;
            while (i < ChickenCanvas.guideLineUnlocked.length) {
                dos.writeByte(ChickenCanvas.guideLineUnlocked[i]);
                ++i;
            }
            byte[] gameStateData = bos.toByteArray();
            bos.close();
            dos.close();
            // setRecord fails when record 1 does not exist, so the data is added instead; in a
            // store with no records, that new record gets ID 1.
            try {
                recordStore.setRecord(1, gameStateData, 0, gameStateData.length);
            }
            catch (Exception setEx) {
                recordStore.addRecord(gameStateData, 0, gameStateData.length);
            }
            recordStore.closeRecordStore();
            return false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reads record 1 back in the order saveGameState wrote it. Returns true only if every read
     * succeeds. A missing or short record throws partway through, so fields read before the
     * failure keep their new values, the rest keep their old ones, and false is returned.
     */
    static boolean loadGameState() {
        GameDataStore.openStore();
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dis = new DataInputStream(bis);
            int i = 0;
            while (i < ChickenCanvas.chapterLocks.length) {
                ChickenCanvas.chapterLocks[i] = dis.readByte();
                ++i;
            }
            i = 0;
            while (i < ChickenCanvas.levelStates.length) {
                ChickenCanvas.levelStates[i] = dis.readByte();
                ++i;
            }
            i = 0;
            while (i < ChickenCanvas.levelStars.length) {
                ChickenCanvas.levelStars[i] = dis.readByte();
                ++i;
            }
            ChickenCanvas.chapter = dis.readByte();
            ChickenCanvas.levelIndex = dis.readByte();
            ChickenCanvas.unlockMask = dis.readInt();
            ChickenCanvas.countD = dis.readInt();
            ChickenCanvas.unlockMask = dis.readInt();
            i = 0;
            while (i < BattleGame.tutorialDone.length) {
                BattleGame.tutorialDone[i] = dis.readInt();
                ++i;
            }
            i = 0;
            while (i < ChickenCanvas.skillCounts.length) {
                ChickenCanvas.skillCounts[i] = dis.readInt();
                ++i;
            }
            ChickenCanvas.guideLineOn = dis.readBoolean();
            i = 0;
            while (i < ChickenCanvas.guideLineUnlocked.length) {
                ChickenCanvas.guideLineUnlocked[i] = dis.readByte();
                ++i;
            }
            bis.close();
            dis.close();
            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            GameDataStore.closeStore();
            return false;
        }
    }
}
