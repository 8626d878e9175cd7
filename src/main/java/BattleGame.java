/*
 * Runs the battle screen as a singleton whose static state is shared with the canvas, the sprite
 * class and the loaders. Each frame, update moves the camera or spawns falling waves, calls
 * updateStage to spot the end of a stage, then advances trails, units, clones and effect
 * collisions. render drives the scripted tutorial prompts, draws the scene, trails and HUD, and
 * also moves the falling and effect sprites; onKeyPressed answers those prompts by setting flags
 * and restarting the step timer. scheduleTask queues a one-shot TickTask, and the loading methods
 * swap image groups and then change to the stored returnScreen. The load*Table methods fill
 * PakLoader arrays from a DataInputStream.
 */
import java.io.DataInputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Holds the battle state in statics, shared by the canvas and the sprites. Mode 0 is the stage
 * battle with its tutorial script and follow camera. Mode 1 spawns falling waves and runs until
 * lives are gone. Sprite positions are kept in tenths of a pixel, so posX / 10 gives the pixel
 * column.
 */
public final class BattleGame {

    /**
     * Set by the constructor. Static code reaches the tutorial fields through it, for example
     * resetGame and the mode 0 HUD in render.
     */
    public static BattleGame instance;
    /**
     * Chooses the branch taken in update, updateStage and render. In mode 1 the reload timer and
     * wave spawner run, and the HUD shows defenseScore, the wave number and lives instead of the
     * chicken slots.
     */
    static byte mode = 0;
    public static LevelView viewport;
    /**
     * Current level. It indexes levelWidths, chickenCounts, tutorialFlags and tutorialDone, and it
     * picks the tutorial script in render and onKeyPressed.
     */
    static byte rank = 0;
    static byte phase = 0;
    /**
     * spriteType of the last unit struck through findHitUnit, written just before that unit's
     * onHit runs.
     */
    static byte lastHitType = 0;
    /**
     * Zero-based wave counter for mode 1. The HUD shows wave + 1.
     */
    static int wave = 0;
    /**
     * Sprites spawned so far in the current wave. Waves that spawn in pairs can overshoot the
     * quota by one.
     */
    private static int spawnCount = 0;

    /**
     * Kill quota for each wave. Waves 4 and above all reuse the last entry, so after wave 3 every
     * wave needs 30 removals and the game only ends on lives.
     */
    static int[] waveQuota = {
        5, 12, 25, 35, 30
    };
    /**
     * Raised by render whenever a falling sprite leaves activeSprites, whether it was destroyed or
     * reached the ground. The spawner moves to the next wave once this meets the quota.
     */
    static int killCount;
    /**
     * Falling sprites of mode 1. render both draws and updates them, and findHitSprite tests hits
     * against them.
     */
    static Vector activeSprites;
    /**
     * Effect sprites. update tests them against the units and removes them, while render draws and
     * advances them.
     */
    static Vector effectSprites;

    static {
        // Created at class load so render and findHitSprite have lists to walk before resetGame
        // replaces them.
        activeSprites = new Vector();
        effectSprites = new Vector();
    }

    /**
     * Frames left to show message. render counts it down and draws the text while it is positive.
     */
    static int messageTimer = 0;
    static String message = "";
    /**
     * One sprite per LevelView.deckData entry. Index 0 is the player: its hitType is applied on
     * every hit, and findHitUnit never returns it.
     */
    static BattleSprite[] units;
    /**
     * Sprite of type 15 placed 20 px right of the player by initSprites, updated each frame with
     * the units.
     */
    static BattleSprite aimOrigin;
    /**
     * Four extra sprites built by initSprites. The camera follows clones[0] while splitState is 1,
     * and render keeps a trail buffer for each of the first three.
     */
    static BattleSprite[] clones;
    static boolean aiming = true;
    /**
     * Remaining lives in mode 1. A falling sprite that reaches the ground costs one, and at 0
     * updateStage calls selectPoint(4). The HUD shows three slots.
     */
    static int lives = 3;

    /**
     * Row counter for the chicken slot panel, reset to 0 at the start of each draw. It moves in
     * step with the loop index.
     */
    private static int drawRow = 0;
    /**
     * Display order of the five chicken slots. Row k of the panel draws the icon and count of slot
     * slotOrder[k]; resetGame restores the identity order.
     */
    static int[] slotOrder = new int[]{0, 1, 2, 3, 4};
    private static int cooldown = 0;
    /**
     * Frames counted since all type 1 to 4 units were gone in mode 0. The camera follows only
     * while this is 0, and 100 and 150 are the pan and screen-change thresholds in updateStage.
     */
    static int idleTicks = 0;
    /**
     * Camera target in pixels while BattleSprite.shotState is non-zero. resetGame sets both
     * coordinates to 0.
     */
    static short aimX;
    static short aimY = 0;

    /**
     * Registers this object as the shared instance and builds a 240 by 320 viewport. Static
     * methods that read instance fields need this constructor to have run.
     */
    public BattleGame() {
        instance = this;
        viewport = new LevelView(240, 320);
    }

    /**
     * Returns the index of the first unit, other than the player and skip, whose box overlaps the
     * probe, or -1. The probe x and y are in tenths and are centred horizontally. For x 1000, y
     * 500 and w 20, the probe's left edge is 100 - 10 = 90 px and its top is 50 px.
     */
    public static int findHitUnit(int skip, int x, int y, int w, int h) {
        // With only the player in units there is nothing to hit.
        if (units.length <= 1) {
            return -1;
        }
        for (int k = 0; k < units.length; k++) {
            // Units of types 1 to 4 are anchored at their horizontal centre, so their box is
            // shifted left by half their own width; other types are anchored at their left edge.
            if (k != skip && units[k].spriteType != 5 && units[k].health > 0 && k != 0 && RenderQueue.isIntersects((x / 10) - (w / 2), y / 10, w, h, (units[k].posX / 10) + ((units[k].spriteType >= 1 && units[k].spriteType <= 4) ? -(units[k].width / 2) : 0), (units[k].posY / 10), units[k].width, units[k].height)) {
                // A unit still on hitCooldown is reported as hit but takes no damage and does not
                // advance shotState.
                if (units[k].hitCooldown == 0) {
                    // shotState steps 1 to 2 and 2 to 3 on a hit. A value of 0 or 3 is left
                    // unchanged.
                    if (BattleSprite.shotState == 1) {
                        BattleSprite.shotState = 2;
                    } else if (BattleSprite.shotState == 2) {
                        BattleSprite.shotState = 3;
                    }

                    lastHitType = (byte) units[k].spriteType;
                    units[k].onHit(units[0].hitType);
                }
                // The search stops at the first overlap, so one probe strikes at most one unit per
                // call.
                return k;
            }
        }
        return -1;
    }
    /**
     * While false, update stops the camera following once its centre reaches the level width and
     * the player is in a state other than 0, 2 or 3.
     */
    static boolean chickenReadied = false;
    /**
     * Camera follow switch for mode 0. resetGame turns it on, and update turns it off at the right
     * edge of the level.
     */
    static boolean cameraFollow = true;

    /**
     * Puts the per-attempt battle state back to its start: sprite lists, camera targets, counters,
     * lives, trails and chicken slot counts. It does not rebuild units, so restartLevel and
     * startNewChapter call initSprites first.
     */
    private static void resetGame() {
        BattleSprite.shotState = 0;
        activeSprites = null;
        aimX = 0;
        aimY = 0;
        effectSprites = new Vector();
        activeSprites = new Vector();
        if (SoundPlayer.currentSound != 0) {
            SoundPlayer.currentSound = -1;
        }
        idleTicks = 0;
        flightTicks = 0;
        cameraFollow = true;
        BattleSprite.frenzyTicks = 0;
        ChickenCanvas.overlayPick = -1;
        ChickenCanvas.selectedSkill = 0;
        // A new identity array, so rows again show slots 0 to 4 in order.
        slotOrder = new int[]{0, 1, 2, 3, 4};

        // Rank 3 teaches the special move, so one use of 愤怒阿呆 (skillSlot5) is granted here. The #
        // key handler in onKeyPressed sets that count back to 0.
        if (instance.tutorialActive && rank == 3) {
            ChickenCanvas.skillCounts[ChickenCanvas.skillSlot5]++;
        }

        // Scores, wave counters and lives return to their starting values, so a retried level
        // starts at wave 0 with three lives.
        aiming = true;
        BattleSprite.weaponIndex = 0;
        BattleSprite.levelScore = 0;
        wave = 0;
        spawnCount = 0;
        killCount = 0;
        activeSprites = new Vector();
        BattleSprite.defenseScore = 0;
        lives = 3;
        pendingShot = false;

        // chickenCounts is the working copy of the slot counts and baseChickenCounts is the
        // baseline read by loadCheckTable. Copying back undoes what the last attempt spent.
        for (int k = 0; k < PakLoader.chickenCounts.length; k++) {
            PakLoader.chickenCounts[k][0] = PakLoader.baseChickenCounts[k][0];
            PakLoader.chickenCounts[k][1] = PakLoader.baseChickenCounts[k][1];
            PakLoader.chickenCounts[k][2] = PakLoader.baseChickenCounts[k][2];
            PakLoader.chickenCounts[k][3] = PakLoader.baseChickenCounts[k][3];
            PakLoader.chickenCounts[k][4] = PakLoader.baseChickenCounts[k][4];
        }

        // Adds the chickens bought during the level once, on top of the restored baseline, then
        // clears the flag so a later reset does not add them again. The first and last entries of
        // boughtChickens are skipped.
        if (ChickenCanvas.restoreBoughtChickens) {
            for (int k = 1; k < ChickenCanvas.boughtChickens.length - 1; k++) {
                System.out.println("Data.sprite_check[gameRank][i]===" + PakLoader.chickenCounts[rank][k] + "  ==" + ChickenCanvas.boughtChickens[k]);
                PakLoader.chickenCounts[rank][k] = (short) (PakLoader.chickenCounts[rank][k] + ChickenCanvas.boughtChickens[k]);
            }
            ChickenCanvas.restoreBoughtChickens = false;
        }

        // Empties all four trail buffers, so render draws no dots left from the last attempt.
        BattleSprite.trailCount = 0;
        BattleSprite.trailCount1 = 0;
        BattleSprite.trailCount2 = 0;
        BattleSprite.trailCount3 = 0;
        BattleSprite.splitX = -100;
        BattleSprite.splitY = -100;
        ChickenCanvas.instance.lastShotPower = 0;
        ChickenCanvas.lastAimEnd = new int[]{-10, -10};
        // Reloads sprite data and image group 5, which holds the HUD images drawn in render.
        PakLoader.loadSprites();
        RenderQueue.loadImageGroup(5);
    }

    /**
     * Returns the index in activeSprites of the first sprite, other than one in state 7, that
     * overlaps the centred probe, and applies the player's hitType to it. With checkCd true a
     * sprite on hitCooldown is passed over; with false the cooldown is ignored.
     */
    public static int findHitSprite(int x, int y, int w, int h, boolean checkCd) {
        // A probe more than 240 px to the right or above the top edge cannot hit anything, so the
        // list is not searched.
        if ((x / 10 > 240) || (y / 10 < 0)) {
            return -1;
        }
        for (int k = 0; k < activeSprites.size(); k++) {
            BattleSprite target = (BattleSprite) activeSprites.elementAt(k);
            // As in findHitUnit, the shift for types 1 to 4 is half the target's own width.
            if (target.state != 7 && RenderQueue.isIntersects((x / 10) - (w / 2), y / 10, w, h, (target.posX / 10) + ((target.spriteType >= 1 && target.spriteType <= 4) ? -(target.width / 2) : 0), (target.posY / 10), target.width, target.height) && ((checkCd && target.hitCooldown == 0) || (!checkCd))) {
                target.onHit(units[0].hitType);
                return k;
            }
        }
        return -1;
    }

    /**
     * Builds units from LevelView.deckData, which must already hold the entries for this rank,
     * then the aim origin and the four clones. Every call creates new sprites, dropping the old
     * ones.
     */
    private static void initSprites() {
        units = new BattleSprite[LevelView.deckData.length];
        for (int k = 0; k < units.length; k++) {
            units[k] = new BattleSprite();
            units[k].index = (short) k;
            units[k].loadLevelEntry(LevelView.deckData);
        }

        aimOrigin = new BattleSprite();
        aimOrigin.spriteType = 15;
        // The offset is in tenths, so the aim origin starts 20 px to the right of the player.
        aimOrigin.posX = units[0].posX + 200;
        aimOrigin.posY = units[0].posY;
        aimOrigin.width = 50;
        aimOrigin.height = 50;
        // The aim origin's starting state is 4 minus the player's selected value.
        aimOrigin.setState((byte) (4 - units[0].selected));

        // Four clones with indices 20 to 23. The last one is type 20 and the rest are type 17.
        // They start with alive false, so update skips them until something sets alive.
        clones = new BattleSprite[4];
        for (int k2 = 0; k2 < clones.length; k2++) {
            clones[k2] = new BattleSprite();
            clones[k2].spriteType = 17;
            if (k2 == 3) {
                clones[k2].spriteType = 20;
            }
            clones[k2].index = (short) (k2 + 20);
            clones[k2].posX = 0;
            clones[k2].posY = 0;
            clones[k2].width = 30;
            clones[k2].height = 33;
            clones[k2].alive = false;
        }
    }
    static int quakeTicks = 0;
    private static int quakeStep = 2;

    /**
     * Runs the tutorial prompts for the current rank, then queues the scene, units, trails,
     * falling sprites, HUD, message and effects on RenderQueue. The falling and effect sprites are
     * also updated here, so they move once per rendered frame.
     */
    final void render(Graphics window) {
        // The tutorial script runs only in mode 0 on screens 7 or 28, for ranks 0 to 3, 5 and 9,
        // and only while tutorialActive is set.
        if ((rank <= 3 || rank == 5 || rank == 9) && mode == 0 && (ChickenCanvas.screenId == 7 || ChickenCanvas.screenId == 28) && tutorialActive) {
            if (ChickenCanvas.screenId != 15) {
                switch (rank) {
                    case 0:
                        // Each prompt fires on the frame stepTimer hits its value while the
                        // earlier flags are set. Clearing canStep holds the timer there until
                        // onKeyPressed sets canStep again.
                        if (tutorialFlags[rank][0] == 0 && stepTimer == 10 && canStep) {
                            canStep = false;
                            ChickenCanvas.showMessage(new String[]{"按左右键浏览战场"});
                            ChickenCanvas.overlayKey = -4;
                            ChickenCanvas.overlayPick = 18;
                        }
                        if (tutorialFlags[rank][0] == 1 && tutorialFlags[rank][1] == 0 && stepTimer == 50 && canStep) {
                            canStep = false;
                            ChickenCanvas.showMessage(new String[]{"按9键快速回到发射点"});
                            ChickenCanvas.overlayKey = Canvas.KEY_NUM9;
                            ChickenCanvas.overlayPick = 0;
                            waitingInput = true;
                        }
                        if (tutorialFlags[rank][1] == 1 && tutorialFlags[rank][2] == 0 && stepTimer == 65 && canStep) {
                            canStep = false;
                            ChickenCanvas.showMessage(new String[]{"5号键选择发射角度和力度（教学关自动选择角度和力度）"});
                            ChickenCanvas.overlayPick = 1;
                            ChickenCanvas.overlayKey = Canvas.KEY_NUM5;
                        }
                        if (tutorialFlags[rank][3] == 0 && tutorialFlags[rank][2] == 1 && stepTimer == 65 && canStep) {
                            canStep = false;
                            stepTimer = 66;
                            ChickenCanvas.showMessage(new String[]{"5号键发射"});
                            ChickenCanvas.overlayKey = Canvas.KEY_NUM5;
                            ChickenCanvas.overlayPick = 2;
                            // The shot goes through the power bar (28), not onKeyPressed, so the
                            // tutorial ends, and is recorded done, at this last prompt.
                            tutorialActive = false;
                            tutorialDone[rank] = 1;
                        }
                        // Once the final key 5 has been recorded and the timer reaches 70, the
                        // rank 0 tutorial ends.
                        if (tutorialFlags[rank][3] == 1 && stepTimer >= 70 && canStep) {
                            tutorialActive = false;
                            tutorialDone[rank] = 1;
                        }
                        break;
                    case 1:
                    case 2:
                    case 5:
                    case 9:
                        // Ranks 1, 2, 5 and 9 share one script: a prompt for *, then key 5 to aim,
                        // then key 5 to fire, then key 5 for the special skill.
                        if (tutorialFlags[rank][0] == 0 && stepTimer == 10 && canStep) {
                            ChickenCanvas.showMessage(new String[]{"新种类小鸡加入战斗,按*键更换出战小鸡"});
                            ChickenCanvas.overlayPick = 3;
                            ChickenCanvas.overlayKey = Canvas.KEY_STAR;
                            waitingInput = true;
                            canStep = false;
                        }
                        if (tutorialFlags[rank][0] == 1 && tutorialFlags[rank][1] == 0 && stepTimer == 20 && canStep) {
                            ChickenCanvas.showMessage(new String[]{"5号键选择发射角度和力度（教学关自动选择角度和力度）"});
                            ChickenCanvas.overlayKey = Canvas.KEY_NUM5;
                            ChickenCanvas.overlayPick = 1;
                            waitingInput = true;
                            canStep = false;
                        }
                        if (tutorialFlags[rank][2] == 0 && tutorialFlags[rank][1] == 1 && stepTimer == 30 && canStep) {
                            waitingInput = true;
                            canStep = false;
                            ChickenCanvas.showMessage(new String[]{"5号键发射"});
                            ChickenCanvas.overlayKey = Canvas.KEY_NUM5;
                            ChickenCanvas.overlayPick = 2;
                        }
                        // The last prompt fires at 50 for rank 2, 118 for rank 9 and 65 otherwise.
                        // It then moves the timer one step on (51, 119 or 66) and holds it there,
                        // because onKeyPressed accepts the final key 5 only at those exact values.
                        // The player stays frozen until then.
                        if (tutorialFlags[rank][3] == 0 && tutorialFlags[rank][2] == 1 && stepTimer == (rank == 2 ? 50 : (rank == 9 ? 118 : 65)) && canStep) {
                            units[0].frozen = true;
                            stepTimer = (rank == 2 ? 51 : (rank == 9 ? 119 : 66));
                            waitingInput = true;
                            canStep = false;
                            ChickenCanvas.showMessage(new String[]{"5号键触发特殊技能"});
                            ChickenCanvas.overlayKey = Canvas.KEY_NUM5;
                            ChickenCanvas.overlayPick = 5;
                        }
                        break;
                    case 3:
                        if (tutorialFlags[rank][0] == 0 && stepTimer == 10 && canStep) {
                            ChickenCanvas.showMessage(new String[]{"按#号键释放必杀"});
                            ChickenCanvas.overlayKey = Canvas.KEY_POUND;
                        }
                        // On each frame where stepTimer is exactly 10 and no shot is pending, the
                        // # prompt text is queued at the centre of the view.
                        if (stepTimer == 10 && !pendingShot) {
                            RenderQueue.queueText("按井号键释放必杀", LevelView.cameraX + 120, LevelView.cameraY + 160, (byte) 3, 16711680, 6000);
                            ChickenCanvas.overlayPick = 100;
                        }
                        break;
                }
                // The tutorial clock advances one step per frame only while no prompt is waiting
                // for input.
                if (!waitingInput && canStep) {
                    stepTimer++;
                }
            }
        }

        // Effects are advanced and the scene is drawn before any sprites, so units and trails are
        // queued after it.
        EffectManager.updateEffects();
        viewport.drawScene(window);

        for (int k = 0; k < units.length; k++) {
            units[k].render(100);
            // Every second frame in which the player is in state 1 and alive, its centre-top point
            // is added to the trail. The write at index trailCount needs at least 100 rows. Once
            // the count reaches 99 it stops growing, and the last slot is overwritten instead.
            if (k == 0 && units[k].state == 1 && units[k].alive && ChickenCanvas.frameCount % 2 == 0) {
                BattleSprite.trailPos[BattleSprite.trailCount][0] = units[k].screenX + (units[k].width / 2);
                BattleSprite.trailPos[BattleSprite.trailCount][1] = units[k].screenY - (units[k].height / 2);

                if (BattleSprite.trailCount < 99) {
                    BattleSprite.trailCount++;
                }
            }
        }

        // The player's trail dots are queued filled and then outlined, at depth 2. The clone
        // trails below are only filled.
        for (int k2 = 0; k2 < BattleSprite.trailCount; k2++) {
            RenderQueue.queueArc(BattleSprite.trailPos[k2][0], BattleSprite.trailPos[k2][1], 6, 6, 0, 360, true, (byte) 2, 16777215, 50);
            RenderQueue.queueArc(BattleSprite.trailPos[k2][0], BattleSprite.trailPos[k2][1], 6, 6, 0, 360, false, (byte) 2, 1193046, 50);
        }

        // The split marker is drawn from splitX and splitY in tenths, 10 px above that point,
        // whenever splitX is not -1.
        if (BattleSprite.splitX != -1) {
            RenderQueue.queueImageRegion(1, 1, BattleSprite.splitX / 10, (BattleSprite.splitY / 10) - 10, 0, 8, 31, 23, (byte) 2, (byte) 0, 50);
        }


        for (int k = 0; k < clones.length; k++) {
            clones[k].render(100);
            // The same trail logic as for the player, kept in a separate buffer for each of the
            // first three clones. The cap is 99 for each buffer.
            if (k == 0 && clones[k].state == 1 && clones[k].alive && ChickenCanvas.frameCount % 2 == 0) {
                BattleSprite.trailPos1[BattleSprite.trailCount1][0] = clones[k].screenX + (clones[k].width / 2);
                BattleSprite.trailPos1[BattleSprite.trailCount1][1] = clones[k].screenY - (clones[k].height / 2);

                if (BattleSprite.trailCount1 < 99) {
                    BattleSprite.trailCount1++;
                }
            }

            if (k == 1 && clones[k].state == 1 && clones[k].alive && ChickenCanvas.frameCount % 2 == 0) {
                BattleSprite.trailPos2[BattleSprite.trailCount2][0] = clones[k].screenX + (clones[k].width / 2);
                BattleSprite.trailPos2[BattleSprite.trailCount2][1] = clones[k].screenY - (clones[k].height / 2);

                if (BattleSprite.trailCount2 < 99) {
                    BattleSprite.trailCount2++;
                }
            }

            if (k == 2 && clones[k].state == 1 && clones[k].alive && ChickenCanvas.frameCount % 2 == 0) {
                BattleSprite.trailPos3[BattleSprite.trailCount3][0] = clones[k].screenX + (clones[k].width / 2);
                BattleSprite.trailPos3[BattleSprite.trailCount3][1] = clones[k].screenY - (clones[k].height / 2);

                if (BattleSprite.trailCount3 < 99) {
                    BattleSprite.trailCount3++;
                }
            }
        }

        for (int k2 = 0; k2 < BattleSprite.trailCount1; k2++) {
            RenderQueue.queueArc(BattleSprite.trailPos1[k2][0], BattleSprite.trailPos1[k2][1], 6, 6, 0, 360, true, (byte) 2, 16777215, 50);
        }

        for (int k2 = 0; k2 < BattleSprite.trailCount2; k2++) {
            RenderQueue.queueArc(BattleSprite.trailPos2[k2][0], BattleSprite.trailPos2[k2][1], 6, 6, 0, 360, true, (byte) 2, 16777215, 50);
        }

        for (int k2 = 0; k2 < BattleSprite.trailCount3; k2++) {
            RenderQueue.queueArc(BattleSprite.trailPos3[k2][0], BattleSprite.trailPos3[k2][1], 6, 6, 0, 360, true, (byte) 2, 16777215, 50);
        }

        // Falling sprites and the HUD are only handled on screens 7 and 32.
        if (ChickenCanvas.screenId == 7 || ChickenCanvas.screenId == 32) {
            for (int k = 0; k < activeSprites.size(); k++) {
                BattleSprite obj = (BattleSprite) activeSprites.elementAt(k);
                obj.render(100);
                obj.update();

                // A falling sprite that reaches 290 px explodes and costs one life.
                if (obj.posY / 10 >= 290) {
                    EffectManager.addEffect(obj.posX / 10, obj.posY / 10, 1, 0, 1000, 1, -1, 0, 0);
                    obj.state = 7;
                    obj.animTick = 0;
                    lives--;
                    obj.alive = false;
                }

                // Removing an element shifts the next one into index k, so k is stepped back.
                // Every removal, whatever its cause, counts toward the wave quota.
                if (obj.state == 7 || !obj.alive) {
                    activeSprites.removeElementAt(k);
                    k--;
                    killCount++;
                }
            }

            // The HUD is hidden while the frenzy runs.
            if (!BattleSprite.frenzyRunning) {
                RenderQueue.queueImageRegion(5, 7, LevelView.cameraX, LevelView.cameraY + 320, 7, 187, 32, 32, (byte) 2, (byte) 0, 5000);

                if (mode == 1) {
                    // Counts the digits of the score to place its icon to the left of the
                    // right-aligned number. For 1234 the loop divides to 123, 12 and 1, giving 4
                    // digits, so the icon sits 48 px in from the right edge.
                    int digitCount = 1;
                    int tmp = BattleSprite.defenseScore;
                    while (tmp / 10 > 0) {
                        tmp /= 10;
                        digitCount++;
                    }

                    RenderQueue.queueImageAuto(5, 12, LevelView.cameraX + LevelView.viewWidth - digitCount * 12, LevelView.cameraY + 6, (byte) 6, (byte) 0, 5000);
                    RenderQueue.queueDigits(BattleSprite.defenseScore, 5, 14, LevelView.cameraX + 240 - 2, LevelView.cameraY + 20, 11, 0, (byte) 8, 6001);

                    // (frameCount % 8) / 4 is 0 for frames 0 to 3 of every 8, so this icon blinks
                    // four frames on and four off.
                    if ((ChickenCanvas.frameCount % 8) / 4 == 0) {
                        RenderQueue.queueImageAuto(5, 58, LevelView.cameraX + 240, LevelView.cameraY + 40, (byte) 8, (byte) 0, 5000);
                    }

                    RenderQueue.queueImageAuto(5, 13, LevelView.cameraX, LevelView.cameraY, (byte) 0, (byte) 0, 5000);
                    // The wave number is wave + 1. From 10 on it has two digits and is drawn 10 px
                    // further left; wave 9 shows as 10.
                    RenderQueue.queueDigits(wave + 1, 5, 14, LevelView.cameraX + 39 + 5 + ((wave + 1 >= 10) ? -10 : 0), LevelView.cameraY + 22 - 4, 11, 0, (byte) 2, 6001);

                    // Three life icons. Slots below lives use the full sprite at source x 154, and
                    // the rest use the empty one at source x 121.
                    for (int k2 = 0; k2 < 3; k2++) {
                        if (k2 < lives) {
                            RenderQueue.queueImageRegion(5, 7, LevelView.cameraX + 120 + k2 * 30, LevelView.cameraY + 280, 154, 282, 28, 37, (byte) 0, (byte) 0, 5000);
                        } else {
                            RenderQueue.queueImageRegion(5, 7, LevelView.cameraX + 120 + k2 * 30, LevelView.cameraY + 280, 121, 282, 28, 37, (byte) 0, (byte) 0, 5000);
                        }
                    }
                } else {
                    // The icon beside the score alternates between image 49 and image 50 on the
                    // same four-frame blink.
                    RenderQueue.queueImageRegion(5, 7, LevelView.cameraX + 240, LevelView.cameraY + 320, 152, 186, 32, 32, (byte) 8, (byte) 0, 5000);
                    RenderQueue.queueImageAuto(5, ((ChickenCanvas.frameCount % 8) / 4 == 0) ? 49 : 50, LevelView.cameraX + 240, LevelView.cameraY + 50, (byte) 8, (byte) 0, 5000);

                    // Image 57 is drawn on every rank except rank 0 while its tutorial is running.
                    if (rank != 0 || (rank == 0 && !instance.tutorialActive)) {
                        RenderQueue.queueImageAuto(5, 57, LevelView.cameraX + 240, LevelView.cameraY + 55, (byte) 6, (byte) 0, 5000);
                    }

                    int digitCount = 1;
                    int tmp = BattleSprite.levelScore;
                    while (tmp / 10 > 0) {
                        tmp /= 10;
                        digitCount++;
                    }

                    RenderQueue.queueImageAuto(5, 12, LevelView.cameraX + LevelView.viewWidth - digitCount * 12, LevelView.cameraY + 6, (byte) 6, (byte) 0, 5000);
                    RenderQueue.queueDigits(BattleSprite.levelScore, 5, 14, LevelView.cameraX + 240 - 2, LevelView.cameraY + 20, 11, 0, (byte) 8, 6001);

                    // One 25 px row per slot of this rank. Row k shows the icon cut at source x 25
                    // * slotOrder[k] and that slot's count; with slotOrder[1] = 3, row 1 shows the
                    // image at x 75 and the count of slot 3.
                    drawRow = 0;
                    for (int k3 = 0; k3 < PakLoader.chickenCounts[rank].length; k3++) {
                        RenderQueue.queueImageRegion(5, 43, LevelView.cameraX + 10, LevelView.cameraY + 2 + k3 * 25, 25 * slotOrder[k3], 0, 25, 25, (byte) 0, (byte) 0, 5001);
                        RenderQueue.queueImageRegion(5, 14, LevelView.cameraX + 10 + 30, LevelView.cameraY + 40 + drawRow * 25 - 18, 100, 0, 10, 11, (byte) 2, (byte) 0, 6001);
                        RenderQueue.queueDigits(PakLoader.chickenCounts[rank][slotOrder[k3]], 5, 14, LevelView.cameraX + 10 + 60 - 15, LevelView.cameraY + 40 + drawRow * 25 - 18, 11, 0, (byte) 2, 6001);
                        drawRow++;
                    }
                }
            }
        }

        // quakeTicks 0 pins the camera at y 40. A positive count runs down while the camera
        // jitters by quakeStep on alternate frames. A negative count never runs down, so the
        // jitter continues.
        if (quakeTicks == 0) {
            LevelView.cameraY = 40;
        } else {
            if (quakeTicks > 0) {
                quakeTicks--;
            }

            LevelView.cameraY = (short) (LevelView.cameraY + ((GMIDlet.frameCount % 2 == 0) ? quakeStep : -quakeStep));
            // Keeps the jitter within [-2, 322] when quakeStep is 2.
            LevelView.cameraY = (short) Math.max(LevelView.cameraY, -quakeStep);
            LevelView.cameraY = (short) Math.min(LevelView.cameraY, 320 + quakeStep);
        }

        // The message is centred in the view and switches between two colours every four frames
        // until the timer runs out.
        if (messageTimer > 0) {
            messageTimer--;
            RenderQueue.queueText(message, LevelView.cameraX + 120, LevelView.cameraY + 160, (byte) 3, ((ChickenCanvas.frameCount % 8) / 4 == 0) ? 16711680 : 65280, 6000);
        }

        // The skill bar is drawn in mode 0 on screen 7 only. Slot k shows its icon from source x k
        // * 10 and the count in skillCounts[k + 1], so skillCounts[0] is never shown.
        if (!BattleSprite.frenzyRunning && mode != 1 && ChickenCanvas.screenId == 7) {
            RenderQueue.queueImageAuto(5, 44, LevelView.cameraX + 120, LevelView.cameraY + 320 + 63 - 60, (byte) 5, (byte) 0, 200);

            for (int k = 0; k < 5; k++) {
                RenderQueue.queueImageRegion(5, 46, LevelView.cameraX + 54 + k * 35, LevelView.cameraY + 320 - 29 + 2 + 63 - 60, k * 10, 0, 10, 12, (byte) 2, (byte) 0, 200);
                RenderQueue.queueDigits(ChickenCanvas.skillCounts[k + 1], 5, 45, LevelView.cameraX + 30 + k * 35, LevelView.cameraY + 320 - 29 + 2 + 63 - 60, 10, 0, (byte) 2, 6001);
            }
        }

        // Effect sprites are drawn and advanced here. Their removal happens in update.
        for (int k = 0; k < effectSprites.size(); k++) {
            BattleSprite fx = (BattleSprite) effectSprites.elementAt(k);
            fx.render(100);
            fx.update();
        }

    }

    /**
     * Returns true when no unit of types 1 to 4 has health left and is still alive, and also when
     * units is empty.
     */
    public static boolean noEnemiesAlive() {
        boolean allDead = true;
        for (int k = 0; k < units.length; k++) {
            if ((units[k].spriteType == 1 || units[k].spriteType == 2 || units[k].spriteType == 3 || units[k].spriteType == 4) && units[k].health > 0 && units[k].alive) {
                allDead = false;
                // Setting k past the end stops the loop at the first live one.
                k = units.length;
            }
        }
        return allDead;
    }

    /**
     * Mode 1 ends once lives reach 0; selectPoint(4) is called again on every frame while lives
     * stay at 0. In mode 0, once the enemies are gone, idleTicks counts frames. From 100 the
     * camera pans left 20 px per frame, stopping at 0. At 150 the screen changes.
     */
    public final void updateStage() {
        // In mode 1 only lives end the game. Once lives reach 0 the method returns early on each
        // frame.
        if (mode == 1) {
            if (lives == 0) {
                PayPointMenu.selectPoint(4);
                return;
            }
        } else if (noEnemiesAlive()) {
            tutorialActive = false;
            idleTicks++;
            if (idleTicks >= 150) {
                ChickenCanvas.changeScreen((byte) 32, 0);
                return;
            }

            if (idleTicks >= 100) {
                LevelView.cameraX = (short) Math.max(LevelView.cameraX - 20, 0);
            }
        }
    }
    static int flightTicks = 0;

    /**
     * Mode 0 moves the camera. Mode 1 runs the reload timer and the wave spawner. Both modes then
     * advance the stage, trails, units and effects.
     */
    public final void update() {
        // In mode 0 the camera follows, in order of priority, the aim point of a shot in flight,
        // the first clone during a split, or the player. It does not move while a quake or the
        // end-of-stage count is running, during the frenzy, or while panDirection is non-zero.
        if (mode == 0) {
            if (cameraFollow) {
                // Once the view's centre reaches levelWidths[rank], following stops for good
                // unless the player is in state 0, 2 or 3. Only resetGame turns it back on.
                if (!chickenReadied && LevelView.cameraX + (LevelView.viewWidth / 2) >= PakLoader.levelWidths[rank]) {
                    if (units[0].state != 0 && units[0].state != 2 && units[0].state != 3) {
                        cameraFollow = false;
                    }
                } else if (idleTicks <= 0 && quakeTicks <= 0) {
                    if (BattleSprite.shotState != 0) {
                        viewport.moveCamera(aimX, aimY);
                    } else if (BattleSprite.splitState == 1) {
                        viewport.moveCamera(clones[0].posX / 10, clones[0].posY / 10);
                    } else if (!BattleSprite.frenzyRunning && BattleSprite.panDirection == 0) {
                        viewport.moveCamera(units[0].posX / 10, units[0].posY / 10);
                    }
                }
            }
        } else {
            // The reload timer raises reloadDue on the frame it reaches 0. Zero or negative
            // values are left alone.
            if (BattleSprite.reloadTimer > 0 && --BattleSprite.reloadTimer == 0) {
                BattleSprite.reloadDue = true;
            }

            // The spawner acts on every tenth frame on screen 7. A wave spawns until spawnCount
            // reaches the quota, then waits until killCount also reaches it before moving on. Wave
            // 0 spawns one sprite per step, five in 50 frames.
            if (ChickenCanvas.frameCount % 10 == 0 && ChickenCanvas.screenId == 7) {
                switch (wave) {
                    case 0:
                        if (spawnCount < waveQuota[wave]) {
                            // Each spawn gets a four-value array: a type, a column of 70 plus 30
                            // times a random step, a start height one or two 50 px steps above the
                            // camera, and a random value from randomBetween(3, 5).
                            activeSprites.addElement(new BattleSprite(new short[]{1, (short) (70 + 30 * RenderQueue.randomUpTo(4)), (short) (LevelView.cameraY - RenderQueue.randomBetween(1, 2) * 50), (short) RenderQueue.randomBetween(3, 5)}));
                            spawnCount++;
                        } else if (killCount >= waveQuota[wave]) {
                            spawnCount = 0;
                            killCount = 0;
                            wave++;
                        }
                        break;
                    case 1:
                        if (spawnCount < waveQuota[wave]) {
                            // Wave 1 draws its type as randomUpTo(1) + 1, and its other values as
                            // in wave 0.
                            activeSprites.addElement(new BattleSprite(new short[]{(short) (RenderQueue.randomUpTo(1) + 1), (short) (70 + 30 * RenderQueue.randomUpTo(4)), (short) (LevelView.cameraY - RenderQueue.randomBetween(1, 2) * 50), (short) RenderQueue.randomBetween(3, 5)}));
                            spawnCount++;
                        } else if (killCount >= waveQuota[wave]) {
                            spawnCount = 0;
                            wave++;
                            killCount = 0;
                        }
                        break;
                    case 2:
                        if (spawnCount < waveQuota[wave]) {
                            // From wave 2 on, sprites come in pairs, the second 50 px higher,
                            // typed 3 or 1 at random. With a quota of 25 the count goes 0, 2, …
                            // 24, 26, so 26 sprites spawn while 25 removals end the wave.
                            for (int i = 0; i < 2; i++) {
                                activeSprites.addElement(new BattleSprite(new short[]{(short) ((RenderQueue.randomUpTo(1) == 0) ? 3 : 1), (short) (70 + 30 * RenderQueue.randomUpTo(4)), (short) (LevelView.cameraY - i * 50), (short) RenderQueue.randomBetween(3, 5)}));
                            }
                            spawnCount += 2;
                        } else if (killCount >= waveQuota[wave]) {
                            spawnCount = 0;
                            wave++;
                            killCount = 0;
                        }
                        break;
                    case 3:
                        if (spawnCount < waveQuota[wave]) {
                            for (int i = 0; i < 2; i++) {
                                activeSprites.addElement(new BattleSprite(new short[]{(short) ((RenderQueue.randomUpTo(1) == 0) ? 3 : 1), (short) (70 + 30 * RenderQueue.randomUpTo(4)), (short) (LevelView.cameraY - i * 50), (short) RenderQueue.randomBetween(3, 5)}));
                            }
                            spawnCount += 2;
                        } else if (killCount >= waveQuota[wave]) {
                            spawnCount = 0;
                            wave++;
                            killCount = 0;
                        }
                        break;
                    default:
                        // Waves 4 and above all use waveQuota[4], 30 per wave. Pairs reach exactly
                        // 30.
                        if (spawnCount < waveQuota[(wave >= 4) ? 4 : wave]) {
                            for (int i = 0; i < 2; i++) {
                                activeSprites.addElement(new BattleSprite(new short[]{(short) ((RenderQueue.randomUpTo(1) == 0) ? 3 : 1), (short) (70 + 30 * RenderQueue.randomUpTo(4)), (short) (LevelView.cameraY - i * 50), (short) RenderQueue.randomBetween(3, 5)}));
                            }
                            spawnCount += 2;
                        } else if (killCount >= waveQuota[(wave >= 4) ? 4 : wave]) {
                            spawnCount = 0;
                            wave++;
                            killCount = 0;
                        }
                        break;
                }
            }
        }

        // The end-of-stage check runs before trails and units move this frame.
        updateStage();

        // Layout of a trail entry: [1] x, [2] y, [3] x step, [4] y step, [5] shot index into
        // shotData, [6] life (for type 3, base y), [7] frame, [8] carried into the follow-up
        // entry, [10] rising flag for type 3. This first pass only draws.
        for (int k5 = 0; k5 < trails.size(); k5++) {
            short[] vec = (short[]) trails.elementAt(k5);
            scratchY = 0;
            scratchX = 0;
            EffectManager.drawEffect(1, PakLoader.shotData[vec[5]][0], vec[7], 0, vec[1], vec[2], vec[2], PakLoader.effectClipData[PakLoader.shotData[vec[5]][0]], PakLoader.effectFrameData[PakLoader.shotData[vec[5]][0]], PakLoader.effectMotionData[PakLoader.shotData[vec[5]][0]][0]);
        }

        // Entries other than type 3 move in a straight line by their x and y steps.
        for (int k5 = 0; k5 < trails.size(); k5++) {
            short[] vec = (short[]) trails.elementAt(k5);
            if (vec[5] != 3) {
                vec[1] = (short) (vec[1] + vec[3]);
                vec[2] = (short) (vec[2] + vec[4]);
            } else {
                // type 3 rises and then falls back
                vec[1] = (short) (vec[1] + vec[3]);
                // The type 3 climb step grows by 3 a frame until it reaches 15, then shrinks by 3.
                // From a step of 0 it rises 3, 6, 9, 12, 15, 12, 9, 6 and 3 px, 75 px in all, then
                // falls as the step goes negative.
                if (vec[10] == 0) {
                    vec[4] = (short) (vec[4] + 3);
                    if (vec[4] >= 15) {
                        vec[10] = 1;
                    }
                } else {
                    vec[4] = (short) (vec[4] - 3);
                }
                vec[2] = (short) (vec[2] - vec[4]);
            }

            scratchY = 0;
            scratchX = 0;
            // The animation frame wraps to 0 after the last frame of the effect's motion data.
            int frameTotal = PakLoader.effectMotionData[PakLoader.shotData[vec[5]][0]][0].length;
            vec[7]++;

            if (vec[7] >= frameTotal) {
                vec[7] = 0;
            }

            // Removing an entry moves the next one into this index, so k5 is stepped back to keep
            // it from being skipped, and the removed entry is not aged below.
            if (vec[1] >= LevelView.cameraX + LevelView.viewWidth + 20) {
                trails.removeElementAt(k5);
                k5--;
                continue;
            }

            // Other entries live vec[6] frames and are removed when that count reaches 0.
            if (vec[5] != 3) {
                vec[6]--;
                if (vec[6] <= 0) {
                    trails.removeElementAt(k5);
                    k5--;
                }
            } else if (vec[2] >= vec[6] + 30) {
                trails.removeElementAt(k5);
                k5--;
                trails.addElement(new short[]{0, vec[1], vec[2], 0, 0, 4, 6, 0, vec[8], 0, 0});
            }
        }

        // The units, the aim origin and the live clones are updated after the trails; clones with
        // alive false are skipped.
        for (int k5 = 0; k5 < units.length; k5++) {
            units[k5].update();
        }
        aimOrigin.update();

        for (int k5 = 0; k5 < clones.length; k5++) {
            if (clones[k5].alive) {
                clones[k5].update();
            }
        }

        // Only effects of type 26 or 20 can hit units. Units of types 0, 5 and 16 to 19 are never
        // hit, nor is a unit of the same type as the effect.
        effects:
        for (int k5 = 0; k5 < effectSprites.size(); k5++) {
            BattleSprite eff = (BattleSprite) effectSprites.elementAt(k5);

            for (int j = 0; j < units.length; j++) {
                boolean canHit = true;
                if ((eff.spriteType == 26 && units[j].spriteType == 26) || (eff.spriteType == 20 && units[j].spriteType == 20)) {
                    canHit = false;
                }

                if ((eff.spriteType != 26 && eff.spriteType != 20) || units[j].spriteType == 5 || units[j].spriteType == 0 || units[j].spriteType == 16 || units[j].spriteType == 17 || units[j].spriteType == 18 || units[j].spriteType == 19) {
                    canHit = false;
                }

                // A type 26 effect gets a box 10 px wider and passes through what it hits. Any
                // other effect explodes and is removed on its first hit, which ends its turn.
                if (canHit && units[j].state != 7 && RenderQueue.isIntersects((units[j].posX / 10) + ((units[j].spriteType >= 1 && units[j].spriteType <= 4) ? -(units[j].width / 2) : 0), (units[j].posY / 10), units[j].width, units[j].height, (eff.posX / 10) - (eff.width / 2), eff.posY / 10, eff.width + ((eff.spriteType == 26) ? 10 : 0), eff.height) && units[j].hitCooldown == 0) {
                    units[j].onHit(units[0].hitType);
                    // A type 20 effect advances shotState on a hit just as findHitUnit does.
                    if (eff.spriteType == 20) {
                        if (BattleSprite.shotState == 1) {
                            BattleSprite.shotState = 2;
                        } else if (BattleSprite.shotState == 2) {
                            BattleSprite.shotState = 3;
                        }
                        System.out.println("Sprite.isShotaaaaaaaaaaa==" + BattleSprite.shotState);
                    }
                    if (eff.spriteType != 26) {
                        EffectManager.addEffect(eff.posX / 10, eff.posY / 10, 1, 0, 1000, 1, -1, 0, 0);
                        effectSprites.removeElementAt(k5);
                        k5--;
                        continue effects;
                    }
                }
            }

            // An effect that falls past 360 px is dropped. A type 20 one advances shotState as if
            // it had hit.
            if (eff.posY / 10 >= 360) {
                if (eff.spriteType == 20) {
                    if (BattleSprite.shotState == 1) {
                        BattleSprite.shotState = 2;
                    } else if (BattleSprite.shotState == 2) {
                        BattleSprite.shotState = 3;
                    }
                    System.out.println("Sprite.isShotbbbbbbbb==" + BattleSprite.shotState);
                }
                eff.state = 7;
                eff.animTick = 0;
                eff.alive = false;
                effectSprites.removeElementAt(k5);
                System.out.println("mbbbbbbbbbbbbbbbbbbbbbb===" + effectSprites);
                k5--;
            }
        }
    }
    private static byte shakeTimer = 0;

    /**
     * While shakeTimer is non-zero, queues a black rectangle over the whole view on frames where
     * the count is odd. Positive counts run down to 0; negative ones never do.
     */
    static void shakeScreen() {
        if (shakeTimer == 0) {
            return;
        }

        if (shakeTimer > 0) {
            shakeTimer--;
        }

        if (shakeTimer % 2 != 0) {
            RenderQueue.queueRect(LevelView.cameraX, LevelView.cameraY, LevelView.viewWidth, LevelView.viewHeight, true, (byte) 0, 0, 4000);
        }
    }

    /**
     * Queues a black rectangle over the view, reaching 20 px above and below it, at depth 0.
     */
    static void fillViewBlack(int x, int y) {
        RenderQueue.queueRect(LevelView.cameraX, LevelView.cameraY - 20, LevelView.viewWidth, LevelView.viewHeight + 40, true, (byte) 0, 0, 0);
    }

    /**
     * Reads a short count, then for each sprite a short width, a short height, a byte health and a
     * byte, into four PakLoader arrays. On a read error it prints the exception and keeps the rows
     * read so far.
     */
    static void loadSpriteTable(DataInputStream input) {
        try {
            short count = input.readShort();
            PakLoader.spriteWidths = new short[count];
            PakLoader.spriteHeights = new short[count];
            PakLoader.spriteHealth = new byte[count];
            PakLoader.pixelData = new byte[count];

            for (int k = 0; k < count; k++) {
                PakLoader.spriteWidths[k] = input.readShort();
                PakLoader.spriteHeights[k] = input.readShort();
                PakLoader.spriteHealth[k] = input.readByte();
                PakLoader.pixelData[k] = input.readByte();
            }
        } catch (Exception ex) {
            System.out.println("sprite data error!=====================================" + ex);
        }
    }
    private static int pauseTicks = 0;
    private static boolean pendingShot = false;

    /**
     * Shows screen 1 first, then schedules the task that will load the stage and change to level.
     */
    public static void startStage(byte taskId, byte level) {
        ChickenCanvas.changeScreen((byte) 1, 1);
        scheduleTask(taskId, level);
    }
    private static byte returnScreen;
    private static Timer timer = new Timer();
    private static Vector trails = new Vector();
    private int scratchX;
    private int scratchY;

    /**
     * Schedules a single TickTask for eventId after one frame period on the shared Timer, and
     * clears scheduled first.
     */
    public static void scheduleTask(byte eventId) {
        scheduled = false;
        timer.schedule(new TickTask(eventId), GMIDlet.frameMillis);
    }

    /**
     * Schedules the task, which then changes to the given screen.
     */
    public static void scheduleTask(byte eventId, byte screen) {
        // The loading methods below each end with changeScreen(returnScreen, 1), so they go to the
        // screen stored here.
        returnScreen = screen;
        scheduleTask(eventId);
    }

    /**
     * Drops image groups 1, 3, 4 and 5, reloads HUD part "7" of group 5 and the group 7 part for
     * this chapter, then moves on. Chapters outside 0 to 4 load no group 7 part.
     */
    public static void showChapterOpening() {
        RenderQueue.removeImageGroup(4);
        RenderQueue.removeImageGroup(3);
        RenderQueue.removeImageGroup(5);
        RenderQueue.removeImageGroup(1);
        RenderQueue.loadImageGroupPart(5, new String[]{"7"});

        switch (ChickenCanvas.chapter) {
            case 0:
                RenderQueue.loadImageGroupPart(7, new String[]{"0"});
                break;
            case 1:
                RenderQueue.loadImageGroupPart(7, new String[]{"1"});
                break;
            case 2:
                RenderQueue.loadImageGroupPart(7, new String[]{"2"});
                break;
            case 3:
                RenderQueue.loadImageGroupPart(7, new String[]{"3"});
                break;
            case 4:
                RenderQueue.loadImageGroupPart(7, new String[]{"4"});
                break;
        }
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    /**
     * Reloads the battle art and rebuilds the level. The order matters: loadStage sets up the
     * stage for rank, initSprites builds new units, and resetGame restores counts, lives and
     * trails.
     */
    public static void restartLevel() {
        RenderQueue.removeImageGroup(2);

        if (RenderQueue.getImage(4, 12) != null) {
            RenderQueue.removeImage(4, 12);
        }

        if (RenderQueue.getImage(4, 13) != null) {
            RenderQueue.removeImage(4, 13);
        }

        if (RenderQueue.getImage(4, 14) != null) {
            RenderQueue.removeImage(4, 14);
        }

        if (RenderQueue.getImage(4, 20 + ChickenCanvas.chapter) != null) {
            RenderQueue.removeImage(4, 20 + ChickenCanvas.chapter);
        }
        RenderQueue.loadImageGroup(3);
        // Each chapter owns two parts of group 4: chapter c loads 2c and 2c + 1, so chapter 2
        // loads "4" and "5".
        RenderQueue.loadImageGroupPart(4, new String[]{"" + (ChickenCanvas.chapter << 1), "" + ((ChickenCanvas.chapter << 1) + 1)});
        viewport.loadStage(rank);
        initSprites();
        resetGame();
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    /**
     * Starts a stage after the chapter screens: frees groups 4, 5 and 11, loads all of groups 3
     * and 4, then rebuilds the stage in the same order as restartLevel.
     */
    public static void startNewChapter() {
        RenderQueue.removeImageGroup(4);
        RenderQueue.removeImageGroup(5);
        RenderQueue.removeImageGroup(11);
        RenderQueue.loadImageGroup(3);
        RenderQueue.loadImageGroup(4);
        viewport.loadStage(rank);
        initSprites();
        resetGame();
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    /**
     * Chapter c loads parts 20 + c and 25 + c of group 4 along with the shared parts.
     */
    public static void continueToChapterSelect() {
        RenderQueue.loadImageGroupPart(4, new String[]{"16", "17", "18", "19"});
        RenderQueue.loadImageGroupPart(4, new String[]{"" + (20 + ChickenCanvas.chapter)});
        RenderQueue.loadImageGroupPart(4, new String[]{"" + (25 + ChickenCanvas.chapter)});
        RenderQueue.loadImageGroupPart(5, new String[]{"7"});
        RenderQueue.loadImageGroupPart(2, new String[]{"9"});
        ChickenCanvas.changeScreen(returnScreen, 1);
        // screenTimer takes the chapter number after the screen change.
        ChickenCanvas.screenTimer = ChickenCanvas.chapter;
    }

    /**
     * Same loads as continueToChapterSelect, after freeing group 7, without setting screenTimer.
     */
    public static void openingToChapterSelect() {
        RenderQueue.removeImageGroup(7);
        RenderQueue.loadImageGroupPart(4, new String[]{"16", "17", "18", "19"});
        RenderQueue.loadImageGroupPart(4, new String[]{"" + (20 + ChickenCanvas.chapter)});
        RenderQueue.loadImageGroupPart(4, new String[]{"" + (25 + ChickenCanvas.chapter)});
        RenderQueue.loadImageGroupPart(5, new String[]{"7"});
        RenderQueue.loadImageGroupPart(2, new String[]{"9"});
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    public static void showOpening() {
        RenderQueue.loadImageGroupPart(5, new String[]{"7"});

        // Loads the art for the chapter after chapter. A chapter of -1, as set by resetStats,
        // loads part "0". Index 4 loads nothing.
        switch (ChickenCanvas.chapter + 1) {
            case 0:
                RenderQueue.loadImageGroupPart(7, new String[]{"0"});
                break;
            case 1:
                RenderQueue.loadImageGroupPart(7, new String[]{"1"});
                break;
            case 2:
                RenderQueue.loadImageGroupPart(7, new String[]{"2"});
                break;
            case 3:
                RenderQueue.loadImageGroupPart(7, new String[]{"3"});
                break;
            case 4:
                RenderQueue.loadImageGroupPart(7, new String[]{"4"});
                break;
        }
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    public static void showPanel() {
        RenderQueue.loadImageGroupPart(2, new String[]{"6", "11"});
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    public static void clearPanel() {
        RenderQueue.removeImageGroup(2);
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    public static void showShop() {
        RenderQueue.loadImageGroupPart(4, new String[]{"15"});
        RenderQueue.loadImageGroupPart(2, new String[]{"11"});
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    public static void closeShop() {
        RenderQueue.removeImageGroup(2);
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    public static void showSpecialChickens() {
        RenderQueue.loadImageGroupPart(2, new String[]{"6", "11"});
        RenderQueue.loadImageGroup(9);
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    /**
     * Leaving the special chicken screen preselects an index for the ranks that bring a new
     * chicken: rank 1 gives 1, rank 2 gives 0, rank 5 gives 2 and rank 9 gives 3. Other ranks keep
     * the current selection.
     */
    public static void closeSpecialChickens() {
        switch (rank) {
            case 1:
                ChickenCanvas.selectedIndex = 1;
                break;
            case 2:
                ChickenCanvas.selectedIndex = 0;
                break;
            case 5:
                ChickenCanvas.selectedIndex = 2;
                break;
            case 9:
                ChickenCanvas.selectedIndex = 3;
                break;
        }

        RenderQueue.removeImageGroup(9);
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    public static void showRecommended() {
        RenderQueue.removeImageGroup(2);
        RenderQueue.removeImageGroup(5);
        RenderQueue.loadImageGroup(8);
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    public static void closeRecommended() {
        RenderQueue.removeImageGroup(8);
        RenderQueue.loadImageGroup(2);
        RenderQueue.loadImageGroupPart(5, new String[]{"7", "19"});
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    public static void showHelp() {
        PakLoader.loadSprites();
        RenderQueue.loadImageGroupPart(3, new String[]{"0", "16", "17", "18", "19"});
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    public static void closeHelp() {
        RenderQueue.removeImageGroup(3);
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    public static void showNewChapter() {
        RenderQueue.removeImageGroup(4);
        RenderQueue.removeImageGroup(3);
        RenderQueue.removeImageGroup(5);
        RenderQueue.loadImageGroupPart(5, new String[]{"7"});
        RenderQueue.loadImageGroupPart(4, new String[]{"" + (25 + ChickenCanvas.chapter)});
        RenderQueue.loadImageGroupPart(11, new String[]{"30", "31", "32", "33", "34"});
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    public static void quitToMainMenu() {
        RenderQueue.removeImageGroup(4);
        RenderQueue.removeImageGroup(3);
        RenderQueue.removeImageGroup(5);
        RenderQueue.loadImageGroup(2);
        RenderQueue.loadImageGroupPart(5, new String[]{"7", "19"});
        RenderQueue.loadImageGroupPart(4, new String[]{"15"});
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    public static void backToMainMenu() {
        RenderQueue.removeImageGroup(4);
        RenderQueue.loadImageGroup(2);
        RenderQueue.loadImageGroupPart(5, new String[]{"7", "19"});
        RenderQueue.loadImageGroupPart(4, new String[]{"15"});
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    /**
     * Loads the level select parts, with chapter c adding group 4 part 20 + c.
     */
    public static void showLevelSelect() {
        RenderQueue.loadImageGroupPart(4, new String[]{"12", "13", "14", "15", "16"});
        RenderQueue.loadImageGroupPart(5, new String[]{"10"});

        switch (ChickenCanvas.chapter) {
            case 0:
                RenderQueue.loadImageGroupPart(4, new String[]{"20"});
                break;
            case 1:
                RenderQueue.loadImageGroupPart(4, new String[]{"21"});
                break;
            case 2:
                RenderQueue.loadImageGroupPart(4, new String[]{"22"});
                break;
            case 3:
                RenderQueue.loadImageGroupPart(4, new String[]{"23"});
                break;
            case 4:
                RenderQueue.loadImageGroupPart(4, new String[]{"24"});
                break;
        }
        // Resets the battle before returning, so the level select opens with full lives and
        // restored counts.
        resetGame();
        ChickenCanvas.changeScreen(returnScreen, 1);
    }

    public static void backToChapterSelect() {
        RenderQueue.removeImageGroup(4);
        RenderQueue.loadImageGroupPart(4, new String[]{"16", "17", "18", "19"});
        RenderQueue.loadImageGroupPart(4, new String[]{"" + (20 + ChickenCanvas.chapter)});
        RenderQueue.loadImageGroupPart(4, new String[]{"" + (25 + ChickenCanvas.chapter)});
        RenderQueue.loadImageGroupPart(2, new String[]{"9"});
        ChickenCanvas.changeScreen(returnScreen, 1);
        ChickenCanvas.screenTimer = ChickenCanvas.chapter;
    }

    public static void loadBootImages() {
        RenderQueue.loadImageGroupPart(5, new String[]{"7", "19"});
        RenderQueue.loadImageGroupPart(4, new String[]{"15"});
    }

    /**
     * Returns progress to a new game: every tutorial and skill count is 0, only the first level
     * state is 0 and all the others are 1, only the first chapter lock is 0, the level index is 0
     * and the chapter is -1.
     */
    public static void resetStats() {
        tutorialDone = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0};
        for (int k = 0; k < ChickenCanvas.skillCounts.length; k++) {
            ChickenCanvas.skillCounts[k] = 0;
        }
        ChickenCanvas.levelStates = new byte[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        ChickenCanvas.levelStars = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        ChickenCanvas.chapterLocks = new byte[]{0, 1, 1, 1, 1};
        ChickenCanvas.chapter = -1;
        ChickenCanvas.levelIndex = 0;
    }

    /**
     * Returns a frame value from spriteMotionData[spriteId][animId][tick] by way of
     * getMotionValue, falling back to animation 0 when the requested one is null. A sprite with no
     * motion data gives 0.
     */
    public static byte lookupFrame(short spriteId, byte animId, byte key, int tick) {
        while (PakLoader.spriteMotionData[spriteId] != null) {
            if (PakLoader.spriteMotionData[spriteId][animId] != null) {
                return (byte) RenderQueue.getMotionValue(PakLoader.spriteMotionData[spriteId][animId][tick], key);
            }
            animId = 0;
        }
        return 0;
    }

    /**
     * Returns the frame count of the animation, of animation 0 when that one is null, or 0 for a
     * sprite without motion data.
     */
    public static int lookupFrameLength(short spriteId, byte animId) {
        if (PakLoader.spriteMotionData[spriteId] != null) {
            if (PakLoader.spriteMotionData[spriteId][animId] != null) {
                return PakLoader.spriteMotionData[spriteId][animId].length;
            }
            return PakLoader.spriteMotionData[spriteId][0].length;
        }
        return 0;
    }
    /**
     * Cleared by scheduleTask before a task is queued.
     */
    static boolean scheduled;
    static boolean fireReady;

    /**
     * Reads a short count, then per shot a byte, two shorts and a byte into columns 0 to 3; column
     * 4 stays 0. Column 0 is the effect index that trails use for their clip, frame and motion
     * data.
     */
    static void loadShotTable(DataInputStream input) {
        try {
            short count = input.readShort();
            PakLoader.shotData = new short[count][5];
            for (int k = 0; k < count; k++) {
                PakLoader.shotData[k][0] = (short) input.readByte();
                PakLoader.shotData[k][1] = input.readShort();
                PakLoader.shotData[k][2] = input.readShort();
                PakLoader.shotData[k][3] = (short) input.readByte();
            }
        } catch (Exception ex) {
            System.out.println("shot data error!" + ex);
        }
    }

    /**
     * Reads a short count, then per level two bytes into bestShots and a short into levelWidths,
     * which update compares with the camera's centre. On a read error the rows read so far stay
     * and nothing is printed.
     */
    static void loadLineTable(DataInputStream input) {
        try {
            short count = input.readShort();
            PakLoader.bestShots = new byte[count][2];
            PakLoader.levelWidths = new short[count];
            for (int k = 0; k < count; k++) {
                PakLoader.bestShots[k][0] = input.readByte();
                PakLoader.bestShots[k][1] = input.readByte();
                PakLoader.levelWidths[k] = input.readShort();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Each rank has five byte counts, widened to short. The copy in baseChickenCounts is the baseline that
     * resetGame restores before every attempt.
     */
    static void loadCheckTable(DataInputStream input) {
        try {
            short count = input.readShort();
            PakLoader.chickenCounts = new short[count][5];
            PakLoader.baseChickenCounts = new short[count][5];

            for (int k = 0; k < count; k++) {
                PakLoader.chickenCounts[k][0] = (short) input.readByte();
                PakLoader.chickenCounts[k][1] = (short) input.readByte();
                PakLoader.chickenCounts[k][2] = (short) input.readByte();
                PakLoader.chickenCounts[k][3] = (short) input.readByte();
                PakLoader.chickenCounts[k][4] = (short) input.readByte();

                PakLoader.baseChickenCounts[k][0] = PakLoader.chickenCounts[k][0];
                PakLoader.baseChickenCounts[k][1] = PakLoader.chickenCounts[k][1];
                PakLoader.baseChickenCounts[k][2] = PakLoader.chickenCounts[k][2];
                PakLoader.baseChickenCounts[k][3] = PakLoader.chickenCounts[k][3];
                PakLoader.baseChickenCounts[k][4] = PakLoader.chickenCounts[k][4];
            }
        } catch (Exception ex) {
            System.out.println("check data error!" + ex);
        }
    }
    /**
     * Per-rank tutorial step flags, ten rows of five. render reads them to pick the next prompt,
     * and onKeyPressed sets them when the expected key comes.
     */
    int[][] tutorialFlags = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
    /**
     * Frame clock of the tutorial script. render advances it while canStep is set and waitingInput
     * is clear, and the prompts and key checks compare it with exact values.
     */
    int stepTimer = 0;
    boolean tutorialActive = false;
    /**
     * While true, render does not advance stepTimer even if canStep is set.
     */
    boolean waitingInput = false;
    /**
     * One done flag per level, set when that level's tutorial is finished. resetStats clears them
     * all.
     */
    static int[] tutorialDone = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0};
    /**
     * Cleared when a prompt appears and set by onKeyPressed when the key is accepted, which lets
     * stepTimer run toward the next prompt.
     */
    boolean canStep = true;

    /**
     * Handles tutorial keys by rank: it passes accepted keys to the player's onInput and records
     * progress in tutorialFlags. It does not check tutorialActive itself. Ranks without a case
     * here ignore every key.
     */
    public final void onKeyPressed(int key) {
        switch (rank) {
            case 0:
                switch (key) {
                    // Keys 4 and 6 and -4 and -3 pan the view. They are accepted only
                    // before the next prompt at stepTimer 50.
                    case Canvas.KEY_NUM4:
                    case Canvas.KEY_NUM6:
                    case -4:
                    case -3:
                        if (stepTimer < 50) {
                            tutorialFlags[rank][0] = 1;
                            units[0].onInput(key);
                            canStep = true;
                        }
                        break;
                    case Canvas.KEY_NUM5:
                    case -5:
                        if (rank == 1 && tutorialFlags[rank][0] == 0) {
                            return;
                        }
                        if (rank == 1 && tutorialFlags[rank][1] == 0) {
                            canStep = true;
                            return;
                        }
                        // On rank 0, key 5 does nothing until the first three flags are set. Then
                        // it records the last step and passes the key on. The timer restarts
                        // unless overlayStep is 3.
                        if (tutorialFlags[rank][0] != 0 && tutorialFlags[rank][1] != 0 && tutorialFlags[rank][2] != 0) {
                            if (tutorialFlags[rank][3] != 1) {
                                tutorialFlags[rank][3] = 1;
                            }

                            if (ChickenCanvas.overlayStep != 3) {
                                canStep = true;
                            }
                            units[0].onInput(key);
                        }
                        break;
                    // Key 9 counts only after the view has been panned, which set flag 0.
                    case Canvas.KEY_NUM9:
                        if (tutorialFlags[rank][0] != 0) {
                            tutorialFlags[rank][1] = 1;
                            canStep = true;
                            units[0].onInput(key);
                        }
                        break;
                }
                break;
            case 1:
            case 2:
            case 5:
                switch (key) {
                    // On ranks 1, 2 and 5, only the first * press counts. It marks a shot as
                    // pending, which stops the rank 3 style prompt text, and releases the timer.
                    case Canvas.KEY_STAR:
                        if (tutorialFlags[rank][0] == 0) {
                            units[0].onInput(key);
                            tutorialFlags[rank][0] = 1;
                            canStep = true;
                            pendingShot = true;
                            canStep = true;
                            waitingInput = false;
                        }
                        break;
                    case Canvas.KEY_NUM5:
                    case -5:
                        if (tutorialFlags[rank][0] == 0) {
                            return;
                        }
                        if (tutorialFlags[rank][1] == 0) {
                            return;
                        }
                        // The final key 5 is accepted only while stepTimer holds the value render
                        // set with the last prompt: 51 for rank 2 and 66 for ranks 1 and 5. It
                        // unfreezes the player and ends the tutorial.
                        if (tutorialFlags[rank][3] != 1 && stepTimer == (rank == 2 ? 51 : 66)) {
                            tutorialActive = false;
                            canStep = true;
                            tutorialFlags[rank][3] = 1;
                            units[0].frozen = false;
                            tutorialDone[rank] = 1;
                            units[0].onInput(key);
                        }
                        break;
                }
                break;
            case 9:
                switch (key) {
                    case Canvas.KEY_STAR:
                        // On rank 9, when slot 3 has chickens, the first * press only sets flag 0.
                        // A second press, with flag 1 still clear, does the full step. When slot 3
                        // is empty, the first press does the full step.
                        if ((PakLoader.chickenCounts[rank][3] != 0 && tutorialFlags[rank][1] == 0 && tutorialFlags[rank][0] == 1) || (PakLoader.chickenCounts[rank][3] == 0 && tutorialFlags[rank][0] == 0)) {
                            units[0].onInput(key);
                            tutorialFlags[rank][0] = 1;
                            canStep = true;
                            pendingShot = true;
                            waitingInput = false;
                        } else if (tutorialFlags[rank][0] == 0) {
                            tutorialFlags[rank][0] = 1;
                            units[0].onInput(key);
                        }
                        break;
                    case Canvas.KEY_NUM5:
                    case -5:
                        if (tutorialFlags[rank][0] == 0) {
                            return;
                        }
                        // Key 5 on rank 9 is accepted only at stepTimer 119, the value render sets
                        // with its last prompt. Both branches unfreeze the player and mark the
                        // level done.
                        if (tutorialFlags[rank][1] == 1 && stepTimer == 119) {
                            units[0].frozen = false;
                            tutorialFlags[rank][1] = 1;
                            waitingInput = false;
                            canStep = true;
                            tutorialDone[rank] = 1;
                            units[0].onInput(key);
                        } else if (tutorialFlags[rank][3] != 1 && stepTimer == 119) {
                            tutorialActive = false;
                            canStep = true;
                            tutorialFlags[rank][3] = 1;
                            units[0].frozen = false;
                            tutorialDone[rank] = 1;
                            units[0].onInput(key);
                        }
                        break;
                }
                break;
            case 3:
                switch (key) {
                    // On rank 3, # fires the special move, uses up the single use granted by
                    // resetGame, and sets frenzyPending for the sprite code.
                    case Canvas.KEY_POUND:
                        tutorialActive = false;
                        units[0].onInput(key);
                        ChickenCanvas.skillCounts[ChickenCanvas.skillSlot5] = 0;
                        tutorialDone[rank] = 1;
                        BattleSprite.frenzyPending = true;
                        break;
                }
                break;
        }
    }
}
