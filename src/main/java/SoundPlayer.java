import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    public static byte soundSlot0 = 0;
    public static byte soundSlot1 = 1;
    public static byte soundSlot2 = 2;
    public static byte soundSlot3 = 3;
    public static byte soundSlot4 = 4;
    public static byte soundSlot5 = 5;
    public static byte soundSlot6 = 6;
    public static byte soundSlot7 = 7;
    public static byte soundSlot8 = 8;
    private static Player player;
    static int currentSound = -1;
    static int currentLoops = -1;
    static int muted = 0;
    private static String[] soundFileExts = new String[]{".mid", ".wav", ".wav", ".wav", ".wav", ".wav", ".wav", ".wav", ".wav"};
    private static String[] soundMimeTypes = new String[]{"audio/midi", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav"};

    /**
     * Sound 7 is never played, and 8 is mapped to soundSlot5's value. A request for the sound
     * already current is skipped unless replaySound is set. Nothing plays while muted is 1.
     * Files are read from "/mid/<id><ext>", so id 0 is "/mid/0.mid" and 1..8 are .wav.
     */
    public static void playSound(int soundId, int loops) {
            if (soundId == 7) return;
        if (soundId == 8) {
            soundId = soundSlot5;
        }
        if (soundId == -1 || soundId == currentSound && !ChickenCanvas.instance.replaySound || muted == 1) return;
        if (currentSound != -1) {
            try {
                player.close();
            }
            catch (Exception ex) {
                // empty catch block
            }
        }
        currentSound = soundId;
        currentLoops = loops;
        InputStream inputStream = "".getClass().getResourceAsStream("/mid/" + soundId + soundFileExts[soundId]);
        try {
            player = Manager.createPlayer(inputStream, soundMimeTypes[soundId]);
            player.realize();
            player.prefetch();
            // -1 makes MMAPI loop indefinitely, and 0 throws IllegalArgumentException, which the
            // catch below takes as a failed sound.
            player.setLoopCount(loops);
            inputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // A player that could not be made is closed, not started, and the sound is not marked
            // current, so the next request for it tries again.
            ResourceReader.closeStream(inputStream);
            stopSound();
            currentSound = -1;
            return;
        }
        try {
            player.start();
            // Cleared only after a successful start, so one forced replay is used up per repaint
            // request.
            ChickenCanvas.instance.replaySound = false;
        }
        catch (Exception ex) {
            stopSound();
            currentSound = -1;
        }
    }

    /**
     * currentSound is left unchanged, so a later playSound with the same id is skipped unless
     * replaySound is set.
     */
    public static void stopSound() {
        if (currentSound == -1) {
            return;
        }
        try {
            player.close();
        }
        catch (Exception ex) {
            // empty catch block
        }
    }
}
