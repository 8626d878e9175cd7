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
                        "--resizableDevice", "240", "320", "--propertiesjad", "GMIDlet.jad", "GMIDlet" });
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

    /** Music off at the prompt, then waits out the main menu's intro. */
    static void toMenu() {
        press(RIGHT_SOFT);
        awaitMenu();
    }

    /** The main menu takes keys once its intro has run. */
    static void awaitMenu() {
        awaitScreen(2);
        await(new Condition() {
            public boolean holds() {
                return ChickenCanvas.screenTimer > 17;
            }
        }, 20000);
    }

    /** From the music prompt to the first level's play screen, as a new player. */
    static void newGame() {
        toMenu();
        press(FIRE);
        awaitScreen(35);
        for (int i = 0; i < 3; i++) {
            press(FIRE);
        }
        press(LEFT_SOFT);
        awaitScreen(30);
        press(FIRE);
        awaitScreen(31);
        press(FIRE);
        awaitScreen(7);
    }

    /**
     * A saved game with the levels before rank cleared and the unlock (pay point 0) paid, which
     * the tests alone may set; then continue, chapter and level select into that level.
     */
    static void playPaidLevel(int rank) {
        BattleGame.resetStats();
        for (int i = 0; i < rank; i++) {
            ChickenCanvas.levelStates[i] = 2;
        }
        ChickenCanvas.levelStates[rank] = 0;
        ChickenCanvas.chapter = (byte) (rank / 9);
        ChickenCanvas.chapterLocks[rank / 9] = 0;
        GameDataStore.saveGameState(0);
        PayPointMenu.smsCounts[0] = 0;
        GameDataStore.savePayData();
        toMenu();
        press(FIRE);
        awaitScreen(30);
        press(FIRE);
        awaitScreen(31);
        choose(rank % 9, 7);
    }

    /** Waits for the prompt panel to slide in, checks the key it names, and presses it. */
    static void answer(int key) {
        await(new Condition() {
            public boolean holds() {
                return ChickenCanvas.overlayStep == 3;
            }
        }, 20000);
        if (key != ChickenCanvas.overlayKey) {
            throw new AssertionError("prompt asks for " + ChickenCanvas.overlayKey + ", not " + key);
        }
        press(key);
        frames(10);
    }

    /** The first level's tutorial: pan, back with 9, aim (chosen by itself), fire. */
    static void firstLevelTutorial() {
        answer(RIGHT);
        answer(57);
        answer(53);
        answer(53);
    }

    /** Waits until the chicken in flight has landed and the next one stands ready, or the level ended. */
    static void awaitShotOver() {
        await(new Condition() {
            public boolean holds() {
                return BattleGame.units[0].state == 7;
            }
        }, 20000);
        await(new Condition() {
            public boolean holds() {
                int screen = ChickenCanvas.screenId;
                return BattleGame.units[0].state != 7 || screen == 32 || screen == 33;
            }
        }, 20000);
    }

    /**
     * Fires when the sweeping angle reaches angle (the first level aims by itself), then when
     * the power bar reaches power.
     */
    static void shoot(final int angle, final int power) {
        await(new Condition() {
            public boolean holds() {
                return ChickenCanvas.screenId == 7 && ChickenCanvas.aimAngle == angle || ChickenCanvas.screenId == 28;
            }
        }, 20000);
        if (ChickenCanvas.screenId == 7) {
            press(FIRE);
        }
        await(new Condition() {
            public boolean holds() {
                return ChickenCanvas.screenId == 28 && ChickenCanvas.shotPower == power;
            }
        }, 20000);
        press(FIRE);
    }

    /**
     * Moves a screen's cursor (ChickenCanvas.screenTimer) right to the option: a screen that a
     * loading task shows again may open with its cursor a step on.
     */
    static void select(int option) {
        for (int i = 0; i < 10 && ChickenCanvas.screenTimer != option; i++) {
            press(RIGHT);
        }
        if (ChickenCanvas.screenTimer != option) {
            throw new AssertionError("no option " + option + " on screen " + ChickenCanvas.screenId);
        }
    }

    /** The text of the prompt panel on screen, or null. */
    static String prompt() {
        try {
            java.lang.reflect.Field grid = ChickenCanvas.class.getDeclaredField("textCharGrid");
            grid.setAccessible(true);
            char[][][] text = (char[][][]) grid.get(null);
            return text == null ? null : new String(text[0][0]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Fire is refused with the prompt: checks its text, the screen kept, and closes it. */
    static void refused(String text) {
        int screen = ChickenCanvas.screenId;
        press(FIRE);
        frames(10);
        if (!text.equals(prompt()) || ChickenCanvas.screenId != screen) {
            throw new AssertionError("no prompt " + text + " on screen " + screen);
        }
        press(FIRE);
        frames(10);
    }

    /** Presses the key and returns the URL the MIDlet then asks the host to open. */
    static String requestedUrl(int key) {
        final String[] url = new String[1];
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                url[0] = text.substring(text.lastIndexOf(' ') + 1);
            }
        });
        press(key);
        await(new Condition() {
            public boolean holds() {
                return url[0] != null;
            }
        }, 5000);
        return url[0];
    }

    /** Picks the option on a screen's cursor and waits for the screen it opens. */
    static void choose(int option, int screen) {
        select(option);
        press(FIRE);
        awaitScreen(screen);
    }

    /** Runs the job on the host's event thread, between two paints, and waits for it. */
    static void onPaintThread(final Runnable job) {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        javax.microedition.lcdui.Display.getDisplay(GMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                try {
                    job.run();
                } catch (Throwable e) {
                    failure[0] = e;
                }
                done[0] = true;
            }
        });
        await(new Condition() {
            public boolean holds() {
                return done[0];
            }
        }, 5000);
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    static void press(int key) {
        ChickenCanvas.instance.keyPressed(key);
        ChickenCanvas.instance.keyReleased(key);
        frames(2);
    }

    static void frames(int count) {
        int end = ChickenCanvas.frameCount + count;
        long limit = System.currentTimeMillis() + 20000;
        while (ChickenCanvas.frameCount < end) {
            if (System.currentTimeMillis() > limit) {
                throw new AssertionError("no frames painted on screen " + ChickenCanvas.screenId);
            }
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

    /**
     * Waits for the screen and its loading task, then for the screen's fade in (15 frames), as a
     * player would: a key pressed as the fade ends may be undone by it.
     */
    static void awaitScreen(final int screen) {
        await(new Condition() {
            public boolean holds() {
                return ChickenCanvas.screenId == screen && BattleGame.scheduled;
            }
        }, 20000);
        frames(16);
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
