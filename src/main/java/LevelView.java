/*
 * Keeps the level camera and scenery. loadStage reads the stage's deck table and a placement table
 * chosen by rank, varies placement types within their groups and preloads only the images they
 * use. moveCamera eases the camera toward a target each frame and clamps it to the map. drawScene
 * queues the theme background and then the placements. Camera, map size and tables are static and
 * shared with other classes, while the anchor offsets belong to the instance and stay 0 until
 * loadStage runs. spriteTable must be set before loadStage, since the type lookup reads it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelView {
    /**
     * Fixes the view at 240 by 320 and puts the camera's bottom edge on bottomY: 360 minus 320
     * sets cameraY to 40.
     */
    public LevelView(final int width, final int height) {
        LevelView.viewWidth = 240;
        LevelView.viewHeight = 320;
        resetCamera(0, LevelView.bottomY - LevelView.viewHeight);
    }

    public final void loadStage(final int level) {
        // Pads single-digit levels to two characters, so level 7 gives the key "07" and 12 stays
        // "12".
        final String s = ((level < 10) ? "0" : "") + level;
        System.gc();
        // The tracked point is held a sixth of the way across and halfway down the view, which is
        // 40 and 160 pixels for 240 by 320.
        this.anchorX = LevelView.viewWidth / 6;
        this.anchorY = LevelView.viewHeight / 2;
        LevelView.deckData = null;
        this.loadLevelData(s);
        LevelView.scrollTick = 0;
        LevelView.scrollPhase = 0;
    }

    public final void moveCamera(final int centerOnX, final int centerOnY) {
        // The camera moves by the absolute horizontal speed of units[0]. If the gap to the anchor
        // point is within one step, it snaps there instead. With anchorX 40, cameraX 0, target x
        // 300 and step 16, the gap is 260, so cameraX becomes 16 this frame.
        LevelView.scrollStep = Math.abs(BattleGame.units[0].velX);
        if (Math.abs(centerOnX - LevelView.cameraX - this.anchorX) > LevelView.scrollStep) {
            if (centerOnX - LevelView.cameraX >= this.anchorX) {
                LevelView.cameraX += LevelView.scrollStep;
            } else {
                LevelView.cameraX -= LevelView.scrollStep;
            }
        } else {
            LevelView.cameraX = (short)(centerOnX - this.anchorX);
        }
        // X is clamped to 0..mapWidth-viewWidth, which is 0..400 for the 640-wide map. A map
        // narrower than the view gets a negative offset that centres it.
        LevelView.cameraX = (short) Math.max(LevelView.cameraX, 0);
        if (LevelView.mapWidth >= LevelView.viewWidth) {
            LevelView.cameraX = (short) Math.min(LevelView.cameraX, LevelView.mapWidth - LevelView.viewWidth);
        } else {
            LevelView.cameraX = (LevelView.mapWidth - LevelView.viewWidth) / 2;
        }
        if (Math.abs(centerOnY - LevelView.cameraY - this.anchorY) > LevelView.scrollStep) {
            if (centerOnY - LevelView.cameraY >= this.anchorY) {
                LevelView.cameraY += LevelView.scrollStep;
            } else {
                LevelView.cameraY -= LevelView.scrollStep;
            }
        } else {
            LevelView.cameraY = (short)(centerOnY - this.anchorY);
        }
        // Y has a floor of 40. With mapHeight 360 and viewHeight 320 the ceiling is also 40, so
        // cameraY ends at 40 for those sizes.
        LevelView.cameraY = (short) Math.max(LevelView.cameraY, 40);
        if (LevelView.mapHeight >= LevelView.viewHeight) {
            LevelView.cameraY = (short) Math.min(LevelView.cameraY, LevelView.mapHeight - LevelView.viewHeight);
        } else {
            LevelView.cameraY = (LevelView.mapHeight - LevelView.viewHeight) / 2;
        }
    }

    private void loadLevelData(final String s) {
        LevelView.deckData = null;
        LevelView.placements = null;
        // Battle mode 1 always loads the deck entry keyed "99" instead of the stage number.
        LevelView.deckData = PakLoader.readShortTable("/data/deck.pak", (BattleGame.mode == 1) ? "99" : s);
        String s2 = ((BattleGame.rank == 0) ? "0" : "") + BattleGame.rank;
        // Placement tables come in rank groups of nine: ranks 0-8 read "00", ranks 18-26 read
        // "02", and so on up to 36-44, which read "04". Rank 45 also maps to "04", and higher
        // ranks use their own number as the key.
        if (BattleGame.rank <= 8) {
            s2 = "00";
        } else if (BattleGame.rank <= 17) {
            s2 = "01";
        } else if (BattleGame.rank <= 26) {
            s2 = "02";
        } else if (BattleGame.rank <= 35) {
            s2 = "03";
        } else if (BattleGame.rank <= 44) {
            s2 = "04";
        }
        if (s2.equals("45")) {
            s2 = "04";
        }
        LevelView.placements = PakLoader.readShortTable("/data/deck1.pak", s2);
        // Replace each placement type with a random variant from its group
        for (int i = 0; i < LevelView.placements.length; ++i) {
            // Each case adds a random value to the first id of its group, so types 3, 4 and 5
            // share one rule, as do 20 to 22 and each listed pair. Ids without a case keep their
            // value.
            switch (LevelView.placements[i][0]) {
                case 0:
                case 1: {
                    LevelView.placements[i][0] = (short)RenderQueue.randomUpTo(1);
                    break;
                }
                case 3: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(2) + 3);
                    break;
                }
                case 4: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(2) + 3);
                    break;
                }
                case 5: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(2) + 3);
                    break;
                }
                case 9: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(1) + 9);
                    break;
                }
                case 10: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(1) + 9);
                    break;
                }
                case 11: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(1) + 11);
                    break;
                }
                case 12: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(1) + 11);
                    break;
                }
                case 16: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(1) + 16);
                    break;
                }
                case 17: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(1) + 16);
                    break;
                }
                case 18: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(1) + 18);
                    break;
                }
                case 19: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(1) + 18);
                    break;
                }
                case 20: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(2) + 20);
                    break;
                }
                case 21: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(2) + 20);
                    break;
                }
                case 22: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(2) + 20);
                    break;
                }
                case 24: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(1) + 24);
                    break;
                }
                case 25: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(1) + 24);
                    break;
                }
                case 29: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(1) + 29);
                    break;
                }
                case 30: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(1) + 29);
                    break;
                }
                case 31: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(1) + 31);
                    break;
                }
                case 32: {
                    LevelView.placements[i][0] = (short)(RenderQueue.randomUpTo(1) + 31);
                    break;
                }
            }
        }
        // Runs after the randomising, so the preloaded images match the variant types actually
        // placed.
        this.collectSpriteNames();
    }

    /**
     * Background strips are queued first, then the placements. The theme is rank / 9, so for
     * example rank 20 gives theme 2; ranks past 44 keep the last theme.
     */
    public final void drawScene(final Graphics graphics) {
        ChickenCanvas.fillScreen(graphics, 0);
        LevelView.tier = (BattleGame.rank > 44 ? 44 : BattleGame.rank) / 9;
        int theme = LevelView.tier;
        // Mode 1 always draws theme 0 and loads images 0 and 1 of group 4 only when getImage
        // reports them missing, so later frames do not load them again.
        if (BattleGame.mode == 1) {
            theme = 0;
            if (RenderQueue.getImage(4, 0) == null) {
                RenderQueue.loadImageGroupPart(4, new String[] { "0" });
            }
            if (RenderQueue.getImage(4, 1) == null) {
                RenderQueue.loadImageGroupPart(4, new String[] { "1" });
            }
        }
        switch (theme) {
            case 0: {
                // Seven 96-pixel strips cover 672 pixels, enough for the 640-wide map. The upper
                // strip sits 70 pixels above bottomY and the lower one at bottomY.
                for (int i = 0; i < 7; ++i) {
                    RenderQueue.queueImageAuto(4, 0, i * 96, LevelView.bottomY - 70, (byte)2, (byte)0, 0);
                    RenderQueue.queueImageAuto(4, 1, i * 96, LevelView.bottomY, (byte)2, (byte)0, 10);
                }
                break;
            }
            case 1: {
                // Themes 1 to 4 first fill the visible rectangle at the camera position with one
                // colour. Themes 1 and 3 lay their upper row as 48-pixel tiles in two runs of
                // seven, from 0 and from 336, again covering 672 pixels.
                RenderQueue.queueRect(LevelView.cameraX, LevelView.cameraY, LevelView.viewWidth, LevelView.viewHeight, true, (byte)14, 4300010, 0);
                for (int j = 0; j < 7; ++j) {
                    RenderQueue.queueImageAuto(4, 2, j * 48, LevelView.bottomY - 65, (byte)2, (byte)0, 0);
                    RenderQueue.queueImageAuto(4, 2, 336 + j * 48, LevelView.bottomY - 65, (byte)2, (byte)0, 0);
                    RenderQueue.queueImageAuto(4, 3, j * 96, LevelView.bottomY, (byte)2, (byte)0, 10);
                }
                break;
            }
            case 2: {
                RenderQueue.queueRect(LevelView.cameraX, LevelView.cameraY, LevelView.viewWidth, LevelView.viewHeight, true, (byte)14, 12970736, 0);
                for (int k = 0; k < 7; ++k) {
                    RenderQueue.queueImageAuto(4, 4, k * 96, LevelView.bottomY - 67, (byte)2, (byte)0, 0);
                    RenderQueue.queueImageAuto(4, 5, k * 96, LevelView.bottomY, (byte)2, (byte)0, 10);
                }
                break;
            }
            case 3: {
                RenderQueue.queueRect(LevelView.cameraX, LevelView.cameraY, LevelView.viewWidth, LevelView.viewHeight, true, (byte)14, 2450587, 0);
                for (int l = 0; l < 7; ++l) {
                    RenderQueue.queueImageAuto(4, 6, l * 48, LevelView.bottomY - 65, (byte)2, (byte)0, 0);
                    RenderQueue.queueImageAuto(4, 6, 336 + l * 48, LevelView.bottomY - 65, (byte)2, (byte)0, 0);
                    RenderQueue.queueImageAuto(4, 7, l * 96, LevelView.bottomY, (byte)2, (byte)0, 10);
                }
                break;
            }
            case 4: {
                RenderQueue.queueRect(LevelView.cameraX, LevelView.cameraY, LevelView.viewWidth, LevelView.viewHeight, true, (byte)14, 1574978, 0);
                for (int col = 0; col < 7; ++col) {
                    RenderQueue.queueImageAuto(4, 8, col * 48, LevelView.bottomY - 59, (byte)2, (byte)0, 0);
                    RenderQueue.queueImageAuto(4, 8, 336 + col * 48, LevelView.bottomY - 59, (byte)2, (byte)0, 0);
                    RenderQueue.queueImageAuto(4, 9, col * 96, LevelView.bottomY, (byte)2, (byte)0, 10);
                }
                break;
            }
        }
        // Each placement row holds type id, x, y and a flag passed on with the image. The matching
        // spriteTable row gives the image in column 1 and an x,y offset in columns 3 and 4. Types
        // with no table row are skipped.
        if (LevelView.placements != null) {
            for (int index = 0; index < LevelView.placements.length; ++index) {
                final short typeId = LevelView.placements[index][0];
                final short posX = LevelView.placements[index][1];
                final short posY = LevelView.placements[index][2];
                final byte animFlag = (byte)LevelView.placements[index][3];
                final int spriteIndex = findSpriteIndex(typeId);
                if (spriteIndex != -1) {
                    final short offsetX = LevelView.spriteTable[spriteIndex][3];
                    final short offsetY = LevelView.spriteTable[spriteIndex][4];
                    RenderQueue.queueImageAuto(6, LevelView.spriteTable[spriteIndex][1], posX + offsetX, posY + offsetY, (byte)2, animFlag, 1);
                }
            }
        }
    }

    /**
     * Gathers the distinct image indexes, as strings, of every placement that has a spriteTable
     * row, and loads just those into group 6, the group drawScene draws placements from.
     */
    private void collectSpriteNames() {
        if (LevelView.placements == null) {
            return;
        }
        final Vector<String> vector = new Vector<String>();
        for (int i = 0; i < LevelView.placements.length; ++i) {
            final int spriteIndex;
            if ((spriteIndex = findSpriteIndex(LevelView.placements[i][0])) >= 0) {
                final String value = String.valueOf(LevelView.spriteTable[spriteIndex][1]);
                if (!vector.contains(value)) {
                    vector.addElement(value);
                }
            }
        }
        final String[] array = new String[vector.size()];
        vector.copyInto(array);
        RenderQueue.loadImageGroupPart(6, array);
    }

    /**
     * Puts the camera at the left edge with the given vertical position.
     */
    public static void resetCamera(final int cameraX, final int cameraY) {
        LevelView.cameraX = 0;
        LevelView.cameraY = cameraY;
    }

    /**
     * A y value of 290 or greater counts as ground level.
     */
    public static boolean isAtGround(final int n) {
        return n >= 290;
    }

    /**
     * Linear search on column 0; the first matching row wins, and -1 means the type has no sprite.
     */
    private static int findSpriteIndex(final int typeId) {
        for (int i = 0; i < LevelView.spriteTable.length; ++i) {
            if (LevelView.spriteTable[i][0] == typeId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The visible area in pixels, set to 240 by 320 by the constructor.
     */
    static int viewWidth;

    static int viewHeight;

    /**
     * Map size in pixels; together with the view size it bounds the camera in moveCamera.
     */
    static int mapWidth;

    private static int mapHeight;

    /**
     * Top-left of the view in map coordinates, also used by drawScene for the background
     * rectangle.
     */
    static int cameraX;

    static int cameraY;

    /**
     * Per-frame camera step, refreshed from units[0] on every moveCamera call.
     */
    private static int scrollStep;

    /**
     * Offset of the tracked point from the camera's top-left, set in loadStage.
     */
    private int anchorX;

    private int anchorY;

    /**
     * Map y of the ground strip; the initial camera and the background rows are placed relative to
     * it.
     */
    private static short bottomY;

    /**
     * Background theme from 0 to 4, recomputed on every drawScene.
     */
    private static int tier;

    /**
     * Rows keyed by type id in column 0, with the image index in column 1 and the draw offset in
     * columns 3 and 4.
     */
    static short[][] spriteTable;

    static short[][] deckData;

    /**
     * Placement rows after the type randomising; null until a stage is loaded.
     */
    private static short[][] placements;

    /**
     * Reset to 0 on each loadStage.
     */
    private static int scrollPhase;

    private static int scrollTick;

    static {
        LevelView.mapWidth = 640;
        LevelView.mapHeight = 360;
        LevelView.scrollStep = 16;
        LevelView.bottomY = 360;
        LevelView.tier = 0;
        LevelView.scrollPhase = 0;
        LevelView.scrollTick = 0;
    }
}
