/*
 * Keeps a static list of running animation effects, each an int[11] record, and advances and draws
 * every record on each call to updateEffects. addEffect appends a record. updateEffects counts
 * down its start delay, steps through the motion frames of its type from
 * PakLoader.effectMotionData, queues each frame to RenderQueue, and passes a finished record to
 * finishEffect, which either rewinds or removes it. Types 10, 11 and 12 add movement, spawn the
 * next type and change camera and battle state, forming a chain from 10 to 11 to 12. drawEffect
 * queues one frame from motion data the caller supplies and does not touch the list.
 */
import java.util.Vector;

/**
 * 效果管理器
 */
public final class EffectManager {

    /** 活跃效果列表，每个元素为 int[11] */
    private static Vector activeEffects = new Vector();

    /*
     * effectData 数组下标：
     *   [0] = World X 坐标
     *   [1] = World Y 坐标
     *   [2] = 当前动作帧索引
     *   [3] = 效果类型 ID（effectType）
     *   [4] = 朝向
     *   [5] = 深度（render depth）
     *   [6] = 当前动作剩余 tick数
     *   [7] = 循环次数（1=播完一遍结束，-1=无限循环）
     *   [8] = 唯一 ID（未使用，填 -1）
     *   [9] = 启动延迟 tick
     *  [10] = 最少帧数
     */
    /** 每帧更新所有活跃效果 */
    public static void updateEffects() {
        // The list size is re-read on every pass, so records appended during the loop are updated
        // in the same call. Whenever a record is removed, effectIndex is decremented so the next
        // ++ lands on the element that slid into this slot.
        for (int effectIndex = 0; effectIndex < activeEffects.size(); effectIndex++) {
            int[] effectData = (int[]) activeEffects.elementAt(effectIndex);
            // A positive field 9 holds the effect back: it is neither drawn nor advanced until
            // this count reaches 0. addEffect always stores 0 here.
            if (effectData[9] > 0) {
                effectData[9]--;
            } else {
                short id = (short) effectData[3];
                // Only motion group 0 of the effect's type is played; its length is the number of
                // real frames.
                byte[][] motions = PakLoader.effectMotionData[id][0];

                // Padding frames: the index has run past the real motion frames, so nothing is
                // drawn and the index just counts up once per tick. For example, with 3 motion
                // frames and minFrames 200, indices 3 to 199 are blank ticks, and finishEffect
                // runs when the index reaches 200.
                if (effectData[2] >= motions.length) {
                    if (++effectData[2] >= effectData[10]) {
                        effectIndex = finishEffect(effectData, effectIndex);
                    }
                } else {
                    // When RenderQueue.getImage(1, id) yields null, the record is removed without
                    // drawing and the loop moves on to the element that took its slot.
                    if (RenderQueue.getImage(1, id) == null) {
                        activeEffects.removeElementAt(effectIndex);
                        effectIndex--;
                        continue;
                    }

                    // Type 10 moves down 5 units per tick. At y 290 it spawns a type 11 effect at
                    // (50, 310) with depth 9000 and removes itself.
                    if (effectData[3] == 10) {
                        effectData[1] += 5;
                        if (effectData[1] >= 290) {
                            addEffect(50, 310, 11, 0, 9000, 1, -1, 0, 0);
                            activeEffects.removeElementAt(effectIndex);
                            effectIndex--;
                        }
                    }

                    // Type 12 moves right 5 units per tick. In mode 0 it drags the camera along
                    // with it.
                    if (effectData[3] == 12) {
                        effectData[0] += 5;

                        if (BattleGame.mode == 0) {
                            LevelView.cameraX += 5;
                        }
                        // Keeps the camera's right edge (cameraX + viewWidth) at or below 240 in
                        // mode 1 and at or below 640 in other modes.
                        LevelView.cameraX = (short) Math.min(LevelView.cameraX,
                                ((BattleGame.mode == 1) ? 240 : 640) - LevelView.viewWidth);

                        // A second clamp stops the camera centre at the current level's width,
                        // with rank capped at 44. For example, a level width of 600 and viewWidth
                        // 240 give a maximum cameraX of 480.
                        if (LevelView.cameraX + LevelView.viewWidth / 2 >= PakLoader.levelWidths[BattleGame.rank > 44 ? 44 : BattleGame.rank]) {
                            LevelView.cameraX = PakLoader.levelWidths[BattleGame.rank > 44 ? 44 : BattleGame.rank] - LevelView.viewWidth / 2;
                        }

                        // Type 12 ends at the same 240/640 limit. In mode 1 it hits every active
                        // sprite with hit type 2 and sets killCount to the wave quota, with wave
                        // capped at 4. In every mode it stops sound, removes the record and sets
                        // BattleSprite.frenzy.
                        if (effectData[0] >= ((BattleGame.mode == 1) ? 240 : 640)) {
                            if (BattleGame.mode == 1) {
                                for (int i = 0; i < BattleGame.activeSprites.size(); i++) {
                                    BattleSprite sprite = (BattleSprite) BattleGame.activeSprites.elementAt(i);
                                    BattleGame.units[0].hitType = 2;
                                    sprite.onHit(BattleGame.units[0].hitType);
                                }
                                BattleGame.killCount = BattleGame.waveQuota[BattleGame.wave > 4 ? 4 : BattleGame.wave];
                            }

                            SoundPlayer.stopSound();
                            activeEffects.removeElementAt(effectIndex);
                            BattleSprite.frenzy = true;
                            effectIndex--;
                        }
                    }

                    int layer = effectData[5];
                    // Motion field 0 gives the clip index and field 1 the transform. Facing 1
                    // flips bit 0 of the transform. The X offset comes from field 3 or field 4
                    // depending on facing, and the Y offset from field 5; all offsets are negated.
                    int animationState = RenderQueue.getMotionValue(motions[effectData[2]], 1);
                    int imageIndex = RenderQueue.getMotionValue(motions[effectData[2]], 0);
                    animationState = (byte) ((effectData[4] == 1) ? (animationState ^ 1) : animationState);
                    int x = -RenderQueue.getMotionValue(motions[effectData[2]], 3);
                    int y = -RenderQueue.getMotionValue(motions[effectData[2]], 4);
                    int z = -RenderQueue.getMotionValue(motions[effectData[2]], 5);

                    // The draw call depends on which PakLoader tables exist for the type. With no
                    // clip data it uses queueImageAuto. With clip data but no frame data it passes
                    // clip row imageIndex to queueImageBytes. With both tables it uses
                    // queueFrames.
                    if (PakLoader.effectClipData[id] == null) {
                        RenderQueue.queueImageAuto(1, id, effectData[0] + ((effectData[4] == 0) ? x : y), effectData[1] + z, (byte) 2, (byte) animationState, layer);
                    } else if (PakLoader.effectFrameData[id] == null) {
                        RenderQueue.queueImageBytes(1, id, effectData[0] + ((effectData[4] == 0) ? x : y), effectData[1] + z,
                                PakLoader.effectClipData[id][imageIndex], (byte) 2, (byte) animationState, layer);
                    } else {
                        RenderQueue.queueFrames(1, id, PakLoader.effectFrameData[id], PakLoader.effectClipData[id], effectData[0] + ((effectData[4] == 0) ? x : y), effectData[1] + z, imageIndex, animationState != 0, (byte) 2, layer);
                    }

                    // The tick counter is loaded from motion field 2 when a frame starts. A
                    // duration of 3 shows the frame for 3 updates. A duration of 0 or less still
                    // shows it for one update.
                    if (effectData[6] <= 0) {
                        effectData[6] = RenderQueue.getMotionValue(motions[effectData[2]], 2);
                    }

                    // Finishing needs the index to reach the larger of minFrames and the motion
                    // length. If minFrames is larger, the index runs past the real frames into the
                    // padding branch above.
                    if (--effectData[6] <= 0 && ++effectData[2] >= Math.max(effectData[10], motions.length)) {
                        effectIndex = finishEffect(effectData, effectIndex);
                    }
                }
            }
        }
    }

    /**
     * 添加效果
     * @param worldX    起始世界坐标 X
     * @param worldY    起始世界坐标 Y
     * @param effectType 效果类型 ID
     * @param unused    未使用
     * @param depth     渲染深度
     * @param facing    未使用
     * @param delay     未使用
     * @param minLoops  未使用
     * @param minFrames 最少帧数
     */
    public static void addEffect(int worldX, int worldY, int effectType, int unused,
                                  int depth, int facing, int delay, int minLoops, int minFrames) {
        // Rank 2 side effect: spawning type 2 puts units[1] into state 7 with zero health and
        // marks it not alive, before the record is added.
        if (BattleGame.rank == 2 && effectType == 2) {
            BattleGame.units[1].setState((byte) 7);
            BattleGame.units[1].health = 0;
            BattleGame.units[1].alive = false;
        }
        // Only position, type, depth and minFrames are stored. Facing, delay and loops are fixed
        // at 0, 0 and 1, so every effect plays once.
        int[] newEffect = {
            worldX,     // [0] 世界 X
            worldY,     // [1] 世界 Y
            0,          // [2] 当前动作帧索引
            effectType, // [3] 效果类型 ID
            0,          // [4] 朝向
            depth,      // [5] 渲染深度
            0,          // [6] 动作剩余 tick
            1,          // [7] 循环次数（1=播完结束）
            -1,         // [8] 唯一 ID（未使用）
            0,          // [9] 启动延迟 tick
            minFrames   // [10] 最少帧数
        };
        // The record is appended at the end of the list. If this runs inside updateEffects, the
        // new effect is still reached in the same pass.
        activeEffects.addElement(newEffect);
    }

    /** 完成效果并从列表中移除，返回更新后的索引 */
    private static int finishEffect(int[] effectData, int index) {
        // A field 7 of -1 loops forever, and a count still non-zero after its decrement rewinds
        // the effect to frame 0. addEffect stores 1 here, so its records go straight on to removal
        // at their first finish.
        if (effectData[7] == -1 || --effectData[7] != 0) {
            effectData[2] = 0;
            return index;
        }
        // Chain: when type 11 finishes it sets quakeTicks to 100 and starts type 12 at (50, 310)
        // with at least 200 frames.
        if (11 == effectData[3]) {
            BattleGame.quakeTicks = 100;
            addEffect(50, 310, 12, 0, 9000, 1, -1, 0, 200);
        }
        // The type 10 and 12 paths may have removed this effect already, and lowered the index.
        // Otherwise it returns index − 1 so the caller's ++ revisits this slot.
        return activeEffects.removeElement(effectData) ? index - 1 : index;
    }

    /** 渲染单个效果帧 */
    static void drawEffect(int group, int imageIndex, int frame, int facing,
                            int worldX, int worldY, int depth,
                            byte[][] imageData, byte[][] frameData, byte[][] motionData) {
        // frame wraps over the motion frames; 7 with 5 frames plays frame 2.
        int frameIndex = frame % motionData.length;
        int clipIndex = RenderQueue.getMotionValue(motionData[frameIndex], 0);
        // The caller's facing is XORed into motion field 1, so facing 1 flips bit 0 of the stored
        // transform.
        byte transform = (byte) (facing ^ RenderQueue.getMotionValue(motionData[frameIndex], 1));
        int offsetX = -RenderQueue.getMotionValue(motionData[frameIndex], 3);
        int flippedOffsetX = -RenderQueue.getMotionValue(motionData[frameIndex], 4);
        int offsetY = -RenderQueue.getMotionValue(motionData[frameIndex], 5);
        int flippedOffsetY = -RenderQueue.getMotionValue(motionData[frameIndex], 6);

        if (imageData == null) {
            // X uses field 3 when facing is even and field 4 when it is odd. Y uses field 5 when
            // transform / 2 is 0 (for example transform 1) and field 6 otherwise. The three queue
            // calls follow the same table rule as updateEffects.
            RenderQueue.queueImageAuto(1, imageIndex,
                worldX + (facing % 2 == 0 ? offsetX : flippedOffsetX),
                worldY + (transform / 2 == 0 ? offsetY : flippedOffsetY),
                (byte) 2, transform, depth);
        } else if (frameData == null) {
            RenderQueue.queueImageBytes(1, imageIndex,
                worldX + (facing % 2 == 0 ? offsetX : flippedOffsetX),
                worldY + (transform / 2 == 0 ? offsetY : flippedOffsetY),
                imageData[clipIndex], (byte) 2, transform, depth);
        } else {
            RenderQueue.queueFramesMode(1, imageIndex, frameData, imageData,
                worldX + (facing % 2 == 0 ? offsetX : flippedOffsetX),
                worldY + (transform / 2 == 0 ? offsetY : flippedOffsetY),
                clipIndex, transform, (byte) 2, depth);
        }
    }
}
