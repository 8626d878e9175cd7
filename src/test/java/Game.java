import org.microemu.app.Headless;

/**
 * Starts GMIDlet once per test JVM in MicroEmulator's headless host (240x320, memory record
 * store) and drives it as a player: keys go to ChickenCanvas, the game's own loop paints.
 */
final class Game {
    interface Condition {
        boolean holds();
    }

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private static boolean started;

    static synchronized void boot() {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                        "--resizableDevice", "240", "320", "GMIDlet" });
            }
        });
        host.setDaemon(true);
        host.start();
        // ChickenCanvas may be read only once the host has built the device and the MIDlet.
        await(new Condition() {
            public boolean holds() {
                return GMIDlet.instance != null;
            }
        }, 30000);
        awaitScreen(-2);
    }

    static void press(int key) {
        ChickenCanvas.instance.keyPressed(key);
        ChickenCanvas.instance.keyReleased(key);
        frames(2);
    }

    static void frames(int count) {
        int end = ChickenCanvas.frameCount + count;
        long limit = System.currentTimeMillis() + 20000;
        while (ChickenCanvas.frameCount < end && System.currentTimeMillis() < limit) {
            sleep();
        }
    }

    static void await(Condition condition, long millis) {
        long limit = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > limit) {
                throw new AssertionError("timed out on screen " + ChickenCanvas.screenId);
            }
            sleep();
        }
    }

    static void awaitScreen(final int screen) {
        await(new Condition() {
            public boolean holds() {
                return ChickenCanvas.screenId == screen;
            }
        }, 20000);
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
