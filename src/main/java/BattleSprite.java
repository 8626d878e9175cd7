/*
 * Runs one game object, whether a player-controlled chicken (types 0 and 0x10 to 0x13), an enemy
 * or another kind, with positions kept in tenths of a pixel. Each frame, update() pans the camera,
 * restarts the round when the shot is over, applies the state queued by setState, moves the sprite
 * and advances its animation; render() then draws at the screenX/screenY that update() worked out.
 * moveWithCollision() breaks a velocity into steps of at most 10 for tryMoveX/tryMoveY, which
 * bounce a player chicken and take health when it hits something. onInput() turns keys into
 * aiming, launching, in-flight skills and item use, and onHit() applies damage. Statics shared by
 * every instance hold the trails, split, shot, frenzy, camera-pan and score state.
 */
import javax.microedition.lcdui.Canvas;

/**
 * 精灵实体：支持玩家主控、敌人、道具等多种类型
 * 处理移动、碰撞、动画、粒子效果和按键触发的技能
 */
public final class BattleSprite {
    /**
     * 精灵类型
     */
    short spriteType;
    /**
     * 动画状态
     */
    byte state;
    /**
     * 下一个动画状态
     */
    private byte nextState;
    /**
     * 当前帧索引
     */
    private byte frameIndex;
    /**
     * 动画计时器
     */
    int animTick;
    /**
     * 位置 X（×10 精度）
     */
    int posX;
    /**
     * 位置 Y（×10 精度）
     */
    int posY;
    /**
     * 起始 X
     */
    private int startX;
    /**
     * 起始 Y
     */
    private int startY;
    /**
     * 当前生命值
     */
    int health = 0;
    /**
     * 瞄准时记录的坐标 (x,y 对，最多 100 个)
     */
    private static int[][] savedPos = new int[100][2];
    /**
     * 备份位置数据
     */
    private static int[][] backupPos = new int[100][2];
    /**
     * 飞行轨迹点
     */
    static int[][] trailPos = new int[100][2];
    /**
     * 飞行轨迹点数量
     */
    static int trailCount;
    /**
     * 分身 1 的轨迹点数量
     */
    static int trailCount1;
    /**
     * 分身 2 的轨迹点数量
     */
    static int trailCount2;
    /**
     * 分身 3 的轨迹点数量
     */
    static int trailCount3;
    /**
     * 分身位置 X（-1 表示无）
     */
    static int splitX;
    /**
     * 分身位置 Y（-1 表示无）
     */
    static int splitY;
    /**
     * 分身 1 的轨迹点
     */
    static int[][] trailPos1 = new int[100][2];
    /**
     * 分身 2 的轨迹点
     */
    static int[][] trailPos2 = new int[100][2];
    /**
     * 分身 3 的轨迹点
     */
    static int[][] trailPos3 = new int[100][2];
    /**
     * 渲染 X
     */
    int screenX;
    /**
     * 渲染 Y
     */
    int screenY;
    /**
     * 碰撞盒宽度
     */
    short width;
    /**
     * 碰撞盒高度
     */
    short height;
    /**
     * 是否存活
     */
    boolean alive;
    /**
     * 是否水平翻转
     */
    private byte flipped;
    /**
     * 帧持续计数器
     */
    private byte frameDelay;
    /**
     * 技能触发标志 (0=未触发)
     */
    int hitType;
    /**
     * 发射准备标志
     */
    static boolean launching = false;
    /**
     * 在关卡数据和单位数组中的索引
     */
    short index = 0;
    /**
     * 当前选择的鸡的索引
     */
    static short weaponIndex = 0;
    /**
     * 图标基础编号
     */
    short baseId = 16;
    /**
     * 图标编号
     */
    static short icon = 0;
    /**
     * 保存的图标编号
     */
    private static short savedIcon = 0;
    /**
     * 是否已死亡 (等待下一轮)
     */
    private boolean dead;
    /**
     * 下一轮开始前的等待计数器
     */
    private int idleCount = 0;
    /**
     * 出界计数器
     */
    private int fallTicks = 0;
    /**
     * 模式 1 发射后的装填计时器
     */
    static int reloadTimer = 0;
    /**
     * 装填完毕，待开始下一轮
     */
    static boolean reloadDue = false;
    /**
     * 当前动画的帧数
     */
    private int ticksPerFrame;
    /**
     * X 轴速度
     */
    int velX;
    /**
     * Y 轴速度
     */
    private int velY;
    /**
     * 基础速度值
     */
    private int baseSpeed = 200;
    /**
     * 实际速度值
     */
    private int speed = 200;
    /**
     * 每 tick 的重力加速度
     */
    private int stepSize = 2;
    /**
     * 选择值 (0-4)
     */
    int selected;
    /**
     * Cleared when the left pan brings the camera X to 0.
     */
    private static boolean fireHeld = false;
    /**
     * 键 -2/56 是否按下
     */
    private static boolean cancelHeld = false;
    /**
     * 键 -1 是否按下
     */
    private static boolean nextHeld = false;
    /**
     * 是否冻结
     */
    boolean frozen;
    /**
     * 是否已处理过发射结束
     */
    private boolean shotFired;
    /**
     * 模式 0 得分
     */
    static int levelScore = 0;
    /**
     * 模式 1 得分
     */
    static int defenseScore = 0;
    static int defenseBest = 0;
    /**
     * 镜头引用
     */
    private static LevelView camera = BattleGame.viewport;
    /**
     * 命中冷却时间
     */
    int hitCooldown;
    /**
     * 镜头平移方向 (1=左移, 2=右移, 3=已释放)
     */
    static byte panDirection = 0;
    /**
     * 分身状态 (1=已分身)
     */
    static byte splitState = 0;
    /**
     * 发射状态
     */
    static byte shotState = 0;
    /**
     * 模式 1 的发射状态
     */
    private static byte defenseLaunchState = 0;
    static boolean bossDefeated = false;
    /**
     * 愤怒阿呆待出场（# 键已按下）
     */
    static boolean frenzyPending = false;
    /**
     * 愤怒阿呆出场中
     */
    static boolean frenzyRunning = false;
    /**
     * 狂暴状态
     */
    static boolean frenzy = false;
    /**
     * 狂暴持续时间
     */
    static byte frenzyTicks = 0;
    /**
     * 粒子效果起点 X
     */
    private int particleX;
    /**
     * 粒子效果起点 Y
     */
    private int particleY;
    /**
     * 粒子效果进行中
     */
    private boolean particlesActive;
    /**
     * 粒子效果计时器
     */
    private int particleTimer;
    /**
     * 粒子数据 [35][7]: 0=x, 1=y, 2=帧, 3=下落速度, 4=水平扩散, 5=水平漂移, 6=垂直扩散
     */
    private short[][] particles;
    /**
     * 粒子动画计时器
     */
    private int particleAge;

    /** 构造空精灵：初始化粒子数组和默认值 */
    public BattleSprite() {
        // Sets only the flags, counters and the 35-slot particle buffer; type, position and health
        // keep their field defaults (type 0, health 0), so the caller must fill them in.
        selected = 0;
        frozen = false;
        shotFired = false;
        hitCooldown = 0;
        particleX = particleY = 0;
        particlesActive = false;
        particleTimer = 0;
        particles = new short[35][7]; // 粒子数组
        particleAge = 0;
        animTick = 0;
        alive = true;
        frameDelay = 0;
    }

    /** 从数据构造精灵：类型、位置、初始 Y 速度 */
    public BattleSprite(short[] data) {
        selected = 0;
        frozen = false;
        shotFired = false;
        hitCooldown = 0;
        particleX = particleY = 0;
        particlesActive = false;
        particleTimer = 0;
        particles = new short[35][7]; // 粒子数组
        particleAge = 0;
        animTick = 0;
        alive = true;
        frameDelay = 0;
        // The data row is laid out as type, x in pixels, y in pixels, initial vertical speed. The
        // type goes through a byte cast before it is stored.
        spriteType = (byte) data[0];
        state = 0; // 站立状态
        hitType = 0;
        posX = data[1];
        posY = data[2];
        velY = data[3];
        width = PakLoader.spriteWidths[spriteType];
        height = PakLoader.spriteHeights[spriteType];
        // Example: a player at x 40 becomes 52 before scaling, then 520 in tenths.
        if (spriteType == 0) posX += 0xc; // 玩家 X 偏移
        // Types 1 to 4 keep posX at their horizontal centre. Example: width 30 at x 100 gives 115
        // before scaling. The explosion hit test in onInput undoes this by shifting their box left
        // by half the width.
        if (spriteType >= 1 && spriteType <= 4) posX += width / 2; // 居中放置
        // The scaling comes after the pixel offsets, so both offsets are in pixels. Example: 52
        // becomes 520.
        posX *= 10; // 转为 ×10 精度
        posY *= 10;
        // Only the player type records a start point; beginStage and the * key put unit 0 back
        // there for each new chicken.
        if (spriteType == 0) {
            startX = posX; // 保存用于重置
            startY = posY;
        }
        // Health comes from the per-type table, indexed by the type after the byte cast.
        health = PakLoader.spriteHealth[spriteType]; // 根据类型设置生命值
    }

    /** 从关卡精灵层条目加载数据 */
    public final void loadLevelEntry(short[][] data) {
        // The row is picked by this sprite's own index field, so index must be set before this is
        // called.
        spriteType = (byte) data[index][0];
        hitType = 0;
        posX = data[index][1];
        posY = data[index][2];
        width = PakLoader.spriteWidths[spriteType];
        height = PakLoader.spriteHeights[spriteType];
        if (spriteType == 0) posX += 0xc; // 玩家 X 偏移
        // In mode 1 the player and type 5 sit 50 pixels lower; the offset is added before the ×10
        // scaling, so it ends up as 500 tenths.
        if (BattleGame.mode == 1 && (spriteType == 0 || spriteType == 5))
            posY += 50;
        if (spriteType >= 1 && spriteType <= 4) posX += width / 2; // 居中放置
        posX *= 10; // 转为 ×10 精度
        posY *= 10;
        // As in the constructor, only the player type keeps a reset position.
        if (spriteType == 0) {
            startX = posX; // 保存用于重置
            startY = posY;
        }
        health = PakLoader.spriteHealth[spriteType]; // 根据类型设置生命值
        // Mode 1 overrides the table, so every sprite loaded there dies from its first point of
        // damage.
        if (BattleGame.mode == 1) health = 1;
    }

    /**
     * 开始下一轮：选择可用的鸡并重置主控单位
     * 没有可用的鸡时累计计数，达到 2 次后切换界面
     */
    private void beginStage() {
        // In mode 0 nothing is reset once no enemy is left alive, so the dead chicken stays as it
        // is.
        if (BattleGame.mode == 0 && BattleGame.noEnemiesAlive()) return;
        shotFired = false;
        defenseLaunchState = 0;
        // canStart decides below whether the round restarts or the idle counter grows.
        int canStart = 0; // 0=无可用，1=可开始
        if (BattleGame.mode == 1) {
            canStart = 1;
            // Mode 1 puts back the type saved from icon at the last successful start.
            BattleGame.units[0].spriteType = savedIcon;
        } else {
            // 当前选择不可用时查找下一个可用的
            if (PakLoader.chickenCounts[BattleGame.rank][weaponIndex] == 0) {
                // The index wraps within 0..4. Example: 4 goes to 0, 2 goes to 3.
                weaponIndex = (short) (weaponIndex + 1 > 4 ? 0 : weaponIndex + 1); // 循环索引
                // Looks for any slot in this rank with chickens left; setting slot to the array
                // length stops the scan at the first hit.
                for (int slot = 0; slot < PakLoader.chickenCounts[BattleGame.rank].length; slot++)
                    if (PakLoader.chickenCounts[BattleGame.rank][slot] != 0) {
                        canStart = 1;
                        slot = PakLoader.chickenCounts[BattleGame.rank].length; // 退出循环
                    }
                if (canStart != 0) {
                    // A nonzero slot was found above, so this walks forward, wrapping after 4,
                    // until it lands on a slot with chickens.
                    while (PakLoader.chickenCounts[BattleGame.rank][weaponIndex] == 0)
                        weaponIndex = (short) (weaponIndex + 1 > 4 ? 0 : weaponIndex + 1); // 前进到可用项
                    // Index 0 maps to type 0, and indexes 1 to 4 map to types 0x10 to 0x13.
                    // Example: index 2 gives 0x11.
                    BattleGame.units[0].spriteType = (short) (weaponIndex == 0 ? 0 : 0x000f + weaponIndex);
                    // The table repeats 0..4 twice so that slot + weaponIndex stays in range when
                    // slotOrder holds up to 5 entries. Example: weaponIndex 3 gives 3, 4, 0, 1, 2.
                    int[] order = new int[]{0, 1, 2, 3, 4, 0, 1, 2, 3, 4}; // 槽位映射表
                    for (int slot = 0; slot < BattleGame.slotOrder.length; slot++)
                        BattleGame.slotOrder[slot] = order[slot + weaponIndex]; // 重映射槽位
                }
            } else canStart = 1;
        }
        shotState = 0;
        splitState = 0;
        // In mode 0 the next icon is picked whether or not a chicken is found.
        if (BattleGame.mode == 0) ChickenCanvas.chooseNextIcon();
        BattleGame.cameraFollow = true;
        // With no chicken available, each call adds one to idleTicks; from the second such call
        // on, a sound plays and screen 0x21 opens.
        if (canStart == 0) {
            if (++BattleGame.idleTicks >= 2) {
                SoundPlayer.playSound(SoundPlayer.soundSlot3, 1);
                ChickenCanvas.changeScreen((byte) 0x21, 0);
            }
            return;
        }
        // Remembered so that mode 1 can restore it as unit 0's type at the next start.
        savedIcon = icon;
        BattleGame.units[0].hitType = 0;
        // Unit 0 returns to the start point kept by the constructor or loadLevelEntry.
        BattleGame.units[0].posX = BattleGame.units[0].startX; // 重置到起始位置
        BattleGame.units[0].posY = BattleGame.units[0].startY;
        // The camera is moved to this sprite's position converted to pixels.
        camera.moveCamera(posX / 10, posY / 10); // 重新居中镜头
        BattleGame.chickenReadied = true;
        BattleGame.units[0].width = PakLoader.spriteWidths[spriteType]; // 碰撞：宽度
        BattleGame.units[0].height = PakLoader.spriteHeights[spriteType]; // 碰撞：高度
        BattleGame.units[0].state = 0; // 动画：站立
        BattleGame.units[0].nextState = 0; // 下个状态
        BattleGame.units[0].alive = true; // 存活
        BattleGame.units[0].animTick = 0; // 帧
        // Health comes from the type table, and mode 1 then forces it to 1 below.
        BattleGame.units[0].health = PakLoader.spriteHealth[BattleGame.units[0].spriteType]; // 生命值
        if (BattleGame.mode == 1) {
            RenderQueue.randomUpTo(1);
            BattleGame.units[0].health = 1;
        }
        // Resets this sprite's selection; the aim origin below reads unit 0's selection.
        selected = 0;
        // The aim origin's state runs opposite to selected: 0 gives 4, and 4 gives 0.
        BattleGame.aimOrigin.setState((byte) (4 - BattleGame.units[0].selected));
        // Marks that the next launch is being aimed.
        BattleGame.aiming = true;
    }

    /** 加载动画帧：从 BattleGame 查询帧数据 */
    private void loadAnimation(byte animState, boolean reset) {
        // Each lookup reads one column of the frame table for the current tick: column 0 is the
        // frame index, 1 the flip flag, 3 and 5 are offsets taken off the render position, and 2
        // is the frame delay.
        frameIndex = (byte) BattleGame.lookupFrame(spriteType, animState, (byte) 0, animTick);
        flipped = (byte) BattleGame.lookupFrame(spriteType, animState, (byte) 1, animTick);
        // The offsets are subtracted from screenX/screenY, which update() clears first and then
        // adds the pixel position to, so they shift the drawing without moving the sprite.
        screenX += -BattleGame.lookupFrame(spriteType, animState, (byte) 3, animTick);
        screenY += -BattleGame.lookupFrame(spriteType, animState, (byte) 5, animTick);
        // A delay is read in only when the old one has run out, so calling this every update does
        // not restart a frame that is still counting down.
        if (frameDelay <= 0)
            frameDelay = (byte) BattleGame.lookupFrame(spriteType, animState, (byte) 2, animTick);
        // The frame count bounds animTick in every state that loops an animation.
        ticksPerFrame = BattleGame.lookupFrameLength(spriteType, animState);
    }

    /** 设置动画状态 */
    final void setState(byte newState) {
        // Only nextState changes here; update() copies it into state at its next call, so state
        // keeps its old value for the rest of the current update.
        animTick = 0; // reset animation frame
        nextState = newState;
    }

    /**
     * 主更新循环：移动、碰撞检测、回合切换、动画帧进度
     */
    public final void update() {
        // Counts each death of a type 0x13 chicken once: shotState moves 1 to 2 and 2 to 3.
        // shotFired is cleared again in beginStage.
        if (spriteType == 0x13 && 7 == state && !shotFired) {
            shotFired = true;
            if (shotState == 1) shotState = 2; // stage 1->2
            else if (shotState == 2) shotState = 3; // stage 2->3
            // Writes the new shotState to standard output.
            System.out.println((new StringBuffer("Sprite.isShotcccc==")).append(shotState).toString());
        }
        // 出界检测：角色（类型 0, 0x10-0x13）离开屏幕范围 30 帧后死亡
        if ((spriteType == 0 || spriteType == 0x10 || spriteType == 0x11 || spriteType == 0x12 || spriteType == 0x13) && state != 7 && health > 0 && (posX < 0 || posX / 10 > LevelView.cameraX + 240)) {
            fallTicks++;
            if (fallTicks >= 30) {
                dead = true;
                alive = false;
                fallTicks = 0;
                splitState = 0;
                SoundPlayer.playSound(SoundPlayer.soundSlot2, 1);
                setState((byte) 7);
            }
        }
        // Frozen sprites skip everything after the bounds check, so they can still die off screen
        // but do not move, animate or cool down.
        if (frozen) return;
        // Adds one for every sprite updated in flight state 1.
        if (state == 1) BattleGame.flightTicks++;
        // Cleared each frame because loadAnimation adds offsets to these, and the position is
        // added at the end of update.
        screenX = 0; // 重置逐帧渲染偏移
        screenY = 0;
        // Each player-type update during a frenzy adds one to frenzyTicks. Exactly at 20, every
        // unit whose type is outside the kept set is killed; from 80 on, the frenzy ends and the
        // stage is updated.
        if (frenzy) {
            // frenzyTicks == 20 时消灭所有普通敌人
            if ((spriteType == 0 || spriteType == 0x10 || spriteType == 0x11 || spriteType == 0x12 || spriteType == 0x13) && frenzyTicks == 20) {
                // Player types, 0xc, 5, 0x14 and 0x15 survive; every other unit goes to state 7
                // with 0 health.
                for (int ie = 0; ie < BattleGame.units.length; ie++)
                    if ((BattleGame.units[ie].spriteType != 0 && BattleGame.units[ie].spriteType != 0x10 && BattleGame.units[ie].spriteType != 0x11 && BattleGame.units[ie].spriteType != 0x12 && BattleGame.units[ie].spriteType != 0x13 && BattleGame.units[ie].spriteType != 0x000c && BattleGame.units[ie].spriteType != 5 && BattleGame.units[ie].spriteType != 0x14 && BattleGame.units[ie].spriteType != 0x15)) {
                        BattleGame.units[ie].setState((byte) 7);
                        BattleGame.units[ie].health = 0;
                        BattleGame.units[ie].alive = false;
                    }
            }
            if (frenzyTicks >= 80) {
                frenzyRunning = false;
                BattleGame.instance.updateStage();
                frenzy = false;
            }
            // The tick is counted after the checks, so the kill happens on the 21st counted update
            // of the frenzy.
            if (spriteType == 0 || spriteType == 0x10 || spriteType == 0x11 || spriteType == 0x12 || spriteType == 0x13) frenzyTicks++;
        }
        // 镜头左移，到 0 时结束
        if (index == 0 && (panDirection == 1 || frenzyPending))
        {
            // The compound assignment lowers cameraX before clamping. Example: 2 becomes -1, which
            // clamps to 0. The frenzy effect fires only on the frame the camera reaches 0.
            LevelView.cameraX = (short) Math.max(LevelView.cameraX -= 3, 0);
            // Reaching the left edge ends a pending frenzy entry: it starts running, a sound plays
            // and its effect is added 100 pixels below the camera top. A tutorial waiting for this
            // pan also stops waiting.
            if (LevelView.cameraX == 0) {
                fireHeld = false;
                if (frenzyPending) {
                    frenzyPending = false;
                    frenzyRunning = true;
                    SoundPlayer.playSound(SoundPlayer.soundSlot7, 1);
                    EffectManager.addEffect(50, LevelView.cameraY + 100, 10, 0, 9000, 1, -1, 0, 200);
                }
                if (BattleGame.instance.tutorialActive) BattleGame.instance.waitingInput = false;
            }
        }
        // 镜头右移
        if (index == 0 && panDirection == 2)
            LevelView.cameraX = (short) Math.min(LevelView.cameraX += 3, LevelView.mapWidth - LevelView.viewWidth);
        // In mode 0, this runs only while no split is active (splitState != 1) and this sprite is
        // dead. In mode 1 it runs on every update.
        if ((BattleGame.mode != 0 || splitState != 1) && (BattleGame.mode != 0 || dead)) {
            // 主控单位死亡后延迟开始下一轮
            if (BattleGame.mode == 0) {
                // Unit 0 has to be dying (state 7). A type 0x13 chicken also needs shotState 0 or
                // 3, so its round does not restart while its second stage is still flying.
                if ((shotState == 3 || shotState == 0) && BattleGame.units[0].spriteType == 0x13 && BattleGame.units[0].state == 7 || BattleGame.units[0].spriteType != 0x13 && BattleGame.units[0].state == 7) {
                    // In mode 0 the first test is false, so the round restarts only after
                    // idleCount passes 50, on the 51st qualifying update of this sprite.
                    if (BattleGame.mode != 0 || ++idleCount > 50) {
                        if (BattleGame.units[0].spriteType == 0x13) shotState = 0;
                        idleCount = 0;
                        beginStage(); // 开始下一轮
                    }
                }
            } else if (BattleGame.mode == 1) {
                // In mode 1, whichever sprite updates first after reloadDue is set restarts the
                // round and clears the flag, so one flag gives one restart.
                if (reloadDue) {
                    beginStage();
                    reloadDue = false;
                }
            }
        }
        // 状态机更新
        if (state != nextState)
        {
            // The state queued by setState takes effect here, before cooldown and the state
            // switch.
            state = nextState;
        }
        // The cooldown runs down once per unfrozen update; tryMoveX/tryMoveY let moves through
        // while it is above 0.
        if (hitCooldown > 0) hitCooldown--;
        // State 7 is dying, 1 and 6 are flight and bounce, 0, 2, 3 and 4 are on the ground, and 5
        // is a special move.
        switch (state) {
            default:
                if (state != 7) { // 通用动画
                    loadAnimation(state, false); // load animation
                    if (--frameDelay <= 0) {
                        // animTick moves on only when the frame delay runs out. At the end of the
                        // animation it wraps to 0, and frameDelay 0 makes loadAnimation read a
                        // fresh delay.
                        if (++animTick >= ticksPerFrame) {
                            animTick = 0;
                            frameDelay = 0;
                        }
                    }
                } else // 死亡：按类型加分并显示分数
                if (spriteType != 0 && spriteType != 0x10 && spriteType != 0x11 && spriteType != 0x12 && spriteType != 0x13 && spriteType != 0x14 && spriteType != 0x000e && spriteType != 5 && spriteType != 0x15) {
                    int points;
                    switch (spriteType) {
                        case 1:
                            points = 100;
                            break;
                        case 2:
                            points = 400;
                            break;
                        case 3:
                            points = 600;
                            break;
                        case 4:
                            points = 800;
                            break;
                        default:
                            // Example: type 0x18 is worth 1000, and types 5 to 0x17 other than
                            // 0x18 are worth 100.
                            points = spriteType != 0x18 ? 100 : 1000;
                            break;
                    } // 按类型得分
                    // animTick is 0 only on the first dying update, because the line below
                    // increments it, so the points are added once per setState(7).
                    if (animTick == 0) {
                        if (BattleGame.mode == 0) levelScore += points;
                        else defenseScore += points;
                    }
                    // In mode 0 the value is shown for 20 ticks, rising 3 pixels each tick, so by
                    // tick 20 it sits 60 pixels above the sprite.
                    if (++animTick <= 20 && BattleGame.mode == 0) {
                        // 分数上飘
                        RenderQueue.queueDigits(points, 5, 35, posX / 10, posY / 10 - animTick * 3, 12, 0, (byte) 4, 5000);
                    }
                }
                break;
            case 6:
            case 1: // 飞行中
                // Type 0xf hangs still in flight. For others the move uses the speed after
                // gravity: velY -100 moves -98 and then becomes -98.
                if (spriteType != 0x000f) {
                    moveWithCollision(velX, velY + stepSize); // 每 tick 重力
                    velY += stepSize;
                }
                // State 6 is the bounce after a collision, and it keeps the same gravity motion as
                // flight.
                loadAnimation(state == 1 ? (byte) 1 : (byte) 6, false);
                if (--frameDelay <= 0) {
                    if (++animTick >= ticksPerFrame) {
                        animTick = 0;
                        frameDelay = 0;
                    }
                }
                break;
            case 0:
            case 2:
            case 3:
            case 4:
                // On the ground only some sprites move, and only vertically at a fixed velY: mode
                // 1 enemy types 1 to 4, mode 0 type 0x1a and type 0x14 in any mode. All others are
                // held in place.
                moveWithCollision(0, BattleGame.mode == 1 && spriteType >= 1 && spriteType <= 4 || BattleGame.mode == 0 && spriteType == 0x1a || spriteType == 0x14 ? velY : 0);
                loadAnimation(state, false);
                if (--frameDelay <= 0) {
                    if (++animTick >= ticksPerFrame) {
                        // At the end of each player idle loop, a roll of 2 queues the idle variant
                        // state 2, and any other roll queues state 0.
                        if (spriteType == 0 || spriteType >= 0x10 && spriteType <= 0x13) // 玩家随机空闲动画
                        {
                            switch (RenderQueue.randomUpTo(20)) {
                                case 2:
                                    setState((byte) 2);
                                    break;
                                default:
                                    setState((byte) 0);
                                    break;
                            }
                        }
                        // Enemies pick state 2 on a roll of 8, otherwise state 0, but a hurt enemy
                        // in state 3 queues nothing here and replays its hurt animation.
                        if (spriteType >= 1 && spriteType <= 4) { // 敌人随机空闲动画
                            int roll = RenderQueue.randomUpTo(10);
                            if (state != 3) {
                                switch (roll) {
                                    case 8:
                                        setState((byte) 2);
                                        break;
                                    default:
                                        setState((byte) 0);
                                        break;
                                }
                            }
                        }
                        animTick = 0;
                        // state is still 4 here even though an idle choice was queued above,
                        // because setState only writes nextState. So a finished launch animation
                        // plays its effect and sound and then queues flight, which overrides that
                        // choice.
                        if (state == 4 && spriteType != 0x000f) { // 发射动画完成
                            addTypeEffect();
                            setState((byte) 1);
                            SoundPlayer.playSound(SoundPlayer.soundSlot5, 1);
                        }
                        frameDelay = 0;
                    }
                }
                break;
            case 5:
                // In state 5 only type 0x10 moves, and without gravity, so its velocity stays
                // constant.
                loadAnimation(state, false);
                switch (spriteType) {
                    case 0x10:
                        moveWithCollision(velX, velY); // 移动
                        break;
                    default:
                        break;
                }
                if (--frameDelay <= 0) {
                    if (++animTick >= ticksPerFrame) {
                        animTick = 0;
                        frameDelay = 0;
                    }
                }
                break;
        } // 结束 switch
        // The final draw position is the pixel position plus the frame offsets from loadAnimation.
        screenX += posX / 10;
        screenY += posY / 10;
    }

    /** 检查前三个分身是否都已没有生命值 */
    private static boolean allClonesDown() {
        boolean done = true;
        // Precondition: clones holds at least 3 entries. Setting i to clones.length ends the loop
        // early.
        for (int i = 0; i < 3; i++)
            if (BattleGame.clones[i].health > 0) {
                done = false;
                i = BattleGame.clones.length; // 提前退出
            }
        return done;
    }

    /** 按精灵类型播放效果 */
    private void addTypeEffect()
    {
        // Each player type maps to its own effect id; other types keep 0.
        int effect = 0;
        switch (spriteType) {
            case 0:
                effect = 4;
                break;
            case 0x10:
                effect = 5;
                break;
            case 0x11:
                effect = 6;
                break;
            case 0x12:
                effect = 7;
                break;
            case 0x13:
                effect = 8;
                break;
        }
        // The effect is placed at the sprite's pixel position.
        EffectManager.addEffect(posX / 10, posY / 10, effect, 0, 1000, 1, -1, 0, 0);
    }

    /** 带碰撞检测的移动，每步最多 10 */
    private int[] moveWithCollision(int dx, int dy)
    {
        // Vertical motion is cancelled during 愤怒阿呆's frenzy, but the horizontal steps
        // below still run.
        if (frenzyRunning) dy = 0; // 愤怒阿呆出场期间无垂直移动
        // remX and remY hold the part of the move not yet stepped.
        int remX = dx;
        int remY = dy;
        // 角色下落碰到底部时反弹并扣血
        if ((spriteType == 0 || spriteType >= 0x10 && spriteType <= 0x13) && velY > 0 && LevelView.isAtGround(posY / 10) && hitCooldown == 0)
        {
            if (state != 6) setState((byte) 6);
            // The bounce uses health before this hit. Example: velY 80 with health 3 becomes -40,
            // and with health 1 or 2 it becomes -60. Any other health value leaves velY unchanged.
            switch (health) // 反弹衰减
            {
                case 1:
                    velY = -velY * 3 / 4;
                    break;
                case 2:
                    velY = -velY * 3 / 4;
                    break;
                case 3:
                    velY = -velY / 2;
                    break;
            }
            // The cooldown of 1 covers the rest of this move; the next update's decrement clears
            // it before moving again.
            if (hitCooldown <= 0 && health > 0) {
                hitCooldown = 1;
                health--;
            }
            // At 0 health the sprite dies here and returns without stepping, so its position does
            // not change this tick.
            if (health == 0) {
                addTypeEffect();
                alive = false;
                dead = true;
                // When clones 0 to 2 are all down during a split, the split ends and unit 0 is put
                // into state 7 directly, so its round can restart.
                if (allClonesDown()) {
                    if (splitState == 1) {
                        splitState = 0;
                        BattleGame.units[0].state = 7;
                        BattleGame.units[0].nextState = 7;
                        BattleGame.units[0].animTick = 0;
                    }
                }
                SoundPlayer.playSound(SoundPlayer.soundSlot2, 1);
                EffectManager.addEffect(this.posX / 10, this.posY / 10, 1, 0, 1000, 1, -1, 0, 0);
                // State 7 is written to state and nextState, so it holds in this update without
                // waiting for setState.
                state = 7;
                nextState = 7;
                animTick = 0;
                return new int[]{this.posX, this.posY};
            }
        }
        // 水平移动步进
        while (Math.abs(remX) > 10) {
            tryMoveX(remX > 0 ? 10 : -10);
            remX = remX > 0 ? remX - 10 : remX + 10;
        }
        if (remX != 0) {
            tryMoveX(remX);
        }
        // 垂直移动步进
        while (Math.abs(remY) > 10) {
            tryMoveY(remY > 0 ? 10 : -10);
            remY = remY > 0 ? remY - 10 : remY + 10;
        }
        // Type 20 always ends with a 30-tenth downward step, whatever the remainder is. Example:
        // dy 20 moves 30, dy 25 moves 10 and then 30, and dy 0 still moves 30.
        if (spriteType == 20) remY = 30;
        if (remY != 0) {
            tryMoveY(remY);
        }
        // The position is returned in tenths after stepping.
        return new int[]{this.posX, this.posY};
    }

    /**
     * 处理命中：减少生命值，死亡时按类型触发效果或转换
     * hitType 0、1、2 的扣血方式不同，2 直接清零
     */
    public final void onHit(int hitType) {
        // The parameter hides the hitType field of the same name; only the argument is read here.
        // Values other than 0, 1 and 2 do nothing.
        switch (hitType) {
            case 0:
                // Types 8, 9, 0xc and 0x15 ignore hits of kind 0.
                if (spriteType == 8 || spriteType == 9 || spriteType == 0x000c || spriteType == 0x15) break;
                health--; // 减少生命值
                // The cooldown also stops the explosion loop in onInput from hitting this unit
                // again for 5 updates.
                hitCooldown = 5; // 防止连续命中
                if (health <= 0) {
                    alive = false; // 标记死亡
                    // Enemy types 1 to 4, the player chickens and 0x19 show the death effect.
                    if (spriteType >= 1 && spriteType <= 4 || spriteType >= 0x10 && spriteType <= 0x13 || spriteType == 0x19)
                        EffectManager.addEffect(posX / 10, posY / 10, 1, 0, 1000, 1, -1, 0, 0);
                    // A type 0x19 dies in place and spawns a type 0x1a sprite at its pixel
                    // position, with initial vertical speed 50. It scores 100 and returns, so
                    // state 7 is set directly instead of through setState.
                    if (spriteType == 0x19) { // 生成类型 0x1a 的精灵
                        state = 7;
                        nextState = 7;
                        BattleGame.effectSprites.addElement(new BattleSprite(new short[]{0x1a, (short) (posX / 10), (short) (posY / 10), 50}));
                        levelScore += 100;
                        animTick = 0;
                        health = 0;
                        return;
                    }
                    // Type 7 starts a particle burst at its pixel position; render plays it, even
                    // after the sprite stops being alive.
                    if (spriteType == 7) { // 启动粒子效果
                        particleX = posX / 10;
                        particleY = posY / 10;
                        particlesActive = true;
                        particleAge = 0;
                    }
                    // Type 0xe turns into a flying type 0x12 and scores 100.
                    if (spriteType == 0x000e) { // 转换为类型 0x12 并立即触发
                        spriteType = 0x12;
                        levelScore += 100;
                        state = 1;
                        nextState = 1;
                        animTick = 0;
                        // KEY_NUM5 is the fire key. With the type now 0x12 and state 1, this runs
                        // the explosion branch at once, unless a frenzy is pending or running.
                        onInput(Canvas.KEY_NUM5);
                        SoundPlayer.playSound(SoundPlayer.soundSlot6, 1);
                    }
                    // The death state is queued after the conversion, so a converted 0xe is in
                    // state 7 by its next update.
                    setState((byte) 7);
                } else setState((byte) 3);
                break;
            case 1:
                // Kind 1 damage depends on type: 2 for types 6, 7, 10, 11, 13 and 0x19, 1 for 8, 9
                // and 0xe, and 0 for others. Example: type 6 with health 3 drops to 1 and goes
                // into state 3; a type 1 enemy loses nothing but still plays state 3.
                if (spriteType != 0x000c && spriteType != 0x15) {
                    hitCooldown = 5;
                    if (spriteType == 6 || spriteType == 7 || spriteType == 10 || spriteType == 11 || spriteType == 13 || spriteType == 0x19) health -= 2;
                    else if (spriteType == 8 || spriteType == 9 || spriteType == 0x000e) health--;
                    if (health <= 0) {
                        alive = false; // 标记死亡
                        if (spriteType >= 1 && spriteType <= 4 || spriteType >= 0x10 && spriteType <= 0x13 || spriteType == 0x19)
                            EffectManager.addEffect(posX / 10, posY / 10, 1, 0, 1000, 1, -1, 0, 0);
                        // Unlike kind 0, this branch leaves health at its current value, which is
                        // 0 or below, when spawning the 0x1a sprite.
                        if (spriteType == 0x19) { // 生成类型 0x1a 的精灵
                            state = 7;
                            nextState = 7;
                            BattleGame.effectSprites.addElement(new BattleSprite(new short[]{0x1a, (short) (posX / 10), (short) (posY / 10), 50}));
                            levelScore += 100;
                            animTick = 0;
                            return;
                        }
                        if (spriteType == 7) { // 启动粒子效果
                            particleX = posX / 10;
                            particleY = posY / 10;
                            particlesActive = true;
                            particleAge = 0;
                        }
                        // Here the sound plays before the conversion's fire key is handled, the
                        // other way round from kind 0.
                        if (spriteType == 0x000e) { // 转换为类型 0x12 并立即触发
                            spriteType = 0x12;
                            levelScore += 100;
                            state = 1;
                            nextState = 1;
                            SoundPlayer.playSound(SoundPlayer.soundSlot6, 1);
                            animTick = 0;
                            onInput(Canvas.KEY_NUM5);
                        }
                        setState((byte) 7);
                    } else setState((byte) 3);
                }
                break;
            case 2:
                // Kind 2 kills any type except 0xc and 0x15 outright, whatever its health.
                if (spriteType != 0x000c && spriteType != 0x15) {
                    hitCooldown = 5; // 防止连续命中
                    health = 0; // 直接清零生命值
                    alive = false; // 标记死亡
                    if (spriteType == 0x19) { // 生成类型 0x1a 的精灵
                        state = 7;
                        nextState = 7;
                        BattleGame.effectSprites.addElement(new BattleSprite(new short[]{0x1a, (short) (posX / 10), (short) (posY / 10), 50}));
                        levelScore += 100;
                        animTick = 0;
                        health = 0;
                        return;
                    }
                    // Type 0xe converts and fires, type 7 bursts into particles, and every other
                    // type gets effect 2 at its position.
                    if (spriteType == 0x000e) { // 转换为类型 0x12 并立即触发
                        spriteType = 0x12;
                        levelScore += 100;
                        state = 1;
                        nextState = 1;
                        SoundPlayer.playSound(SoundPlayer.soundSlot6, 1);
                        animTick = 0;
                        onInput(Canvas.KEY_NUM5);
                    } else if (spriteType == 7) { // 启动粒子效果
                        particleX = posX / 10;
                        particleY = posY / 10;
                        particlesActive = true;
                        particleAge = 0;
                    } else EffectManager.addEffect(posX / 10, posY / 10, 2, 0, 1000, 1, -1, 0, 0);
                    setState((byte) 7);
                }
                break;
        } // 结束 switch
    }

    /**
     * 水平移动一步；角色发生碰撞时反弹并扣血
     * @return 是否完成移动
     */
    private boolean tryMoveX(int dx) {
        // Returns false only when a player-type step is blocked; moveWithCollision does not read
        // the result.
        boolean moved = true;
        if (dx != 0) {
            // Types other than the player chickens, 0x14 and 0x1a move with no collision test.
            if (spriteType != 0 && (spriteType < 0x10 || spriteType > 0x13) && spriteType != 0x14 && spriteType != 0x1a) {
                posX += dx; // 非角色直接移动
            } else {
                // isClear returns true when the lookup finds nothing, so true here lets the move
                // go through. A running hitCooldown or lastHitType 0x18-0x1a also lets the move
                // through.
                if (isClear(posX + dx, posY) || hitCooldown != 0 || BattleGame.lastHitType == 0x18 || BattleGame.lastHitType == 0x19 || BattleGame.lastHitType == 0x1a)
                    posX += dx; // 无碰撞，移动
                else {
                    // State 6 is written directly so the bounce animation starts on this tick.
                    EffectManager.addEffect(posX / 10, posY / 10, 9, 0, 1000, 1, -1, 0, 0); // 碰撞效果
                    if (state != 6) {
                        state = 6;
                        nextState = 6;
                        animTick = 0;
                    }
                    // The cooldown of 5 makes the rest of this move's steps pass through the test
                    // above, so a blocked step does not stop the later ones.
                    if (hitCooldown <= 0 && health > 0)
                    {
                        hitCooldown = 5;
                        health--;
                    }
                    // The bounce uses health after the hit. Example: velX 60 with health 3 drops
                    // to 2 and becomes -45; health 3 after the hit halves velX instead.
                    switch (health) // 反弹衰减
                    {
                        case 1:
                            velX = -velX * 3 / 4;
                            break;
                        case 2:
                            velX = -velX * 3 / 4;
                            break;
                        case 3:
                            velX = -velX / 2;
                            break;
                    }
                    // Death on a wall follows the same path as in moveWithCollision: effect,
                    // possible end of the split, sound, then state 7.
                    if (health == 0) { // health depleted
                        addTypeEffect();
                        if (allClonesDown()) {
                            if (splitState == 1) {
                                splitState = 0;
                                BattleGame.units[0].state = 7;
                                BattleGame.units[0].nextState = 7;
                                BattleGame.units[0].animTick = 0;
                            }
                        }
                        dead = true;
                        alive = false;
                        SoundPlayer.playSound(SoundPlayer.soundSlot2, 1);
                        EffectManager.addEffect(posX / 10, posY / 10, 1, 0, 1000, 1, -1, 0, 0);
                        setState((byte) 7);
                    }
                    moved = false;
                }
            }
        }
        return moved;
    }

    /**
     * 垂直移动一步；角色发生碰撞时反弹并扣血
     * @return 是否完成移动
     */
    private boolean tryMoveY(int dy) {
        // Same return rule as tryMoveX, and its result is not read either.
        boolean moved = true;
        if (dy != 0) {
            // Type 0x1a is tested for collision horizontally but moves freely on this axis.
            if (spriteType != 0 && (spriteType < 0x10 || spriteType > 0x13) && spriteType != 0x14) posY += dy;
            else if (!isClear(posX, posY + dy) && hitCooldown == 0 && BattleGame.lastHitType != 0x18 && BattleGame.lastHitType != 0x19 && BattleGame.lastHitType != 0x1a) {
                EffectManager.addEffect(posX / 10, posY / 10, 9, 0, 1000, 1, -1, 0, 0); // 碰撞效果
                if (state != 6) {
                    state = 6;
                    nextState = 6;
                    animTick = 0;
                }
                // The branch runs only with a zero cooldown, so this always takes one health and
                // starts a 5-tick cooldown.
                if (hitCooldown <= 0) {
                    hitCooldown = 5;
                    health--;
                }
                // Example: velY 80 with health 2 after the hit becomes -60, and with health 3 it
                // becomes -40.
                switch (health) {
                    case 1:
                        velY = -velY * 3 / 4;
                        break;
                    case 2:
                        velY = -velY * 3 / 4;
                        break;
                    case 3:
                        velY = -velY / 2;
                        break;
                }
                if (health == 0) { // health depleted
                    addTypeEffect();
                    if (allClonesDown()) {
                        if (splitState == 1) {
                            splitState = 0;
                            BattleGame.units[0].state = 7;
                            BattleGame.units[0].nextState = 7;
                            BattleGame.units[0].animTick = 0;
                        }
                    }
                    dead = true;
                    alive = false;
                    SoundPlayer.playSound(SoundPlayer.soundSlot2, 1);
                    EffectManager.addEffect(posX / 10, posY / 10, 1, 0, 1000, 1, -1, 0, 0);
                    setState((byte) 7);
                }
                // Only a blocked step skips the posY change.
                moved = false;
            } else posY += dy;
        }
        return moved;
    }

    /** 松开按键：结束镜头平移 */
    static void releaseFire() {
        // Any active pan becomes 3, which neither pan branch in update acts on. A pan value of 0
        // stays 0.
        if (panDirection == 2 || panDirection == 1) panDirection = 3;
        cancelHeld = false;
        nextHeld = false;
    }

    /** 处理输入事件 */
    final void onInput(int key) {
        // 愤怒阿呆出场中忽略所有输入
        if (frenzyPending) return;
        if (frenzyRunning) return;
        switch (key) {
            // -6 opens screen 3 in mode 1, or in mode 0 at a rank above 3 that is not 5 or 9. Key
            // handling then carries on below.
            case -6:
                if (BattleGame.mode != 0 || BattleGame.rank > 3 && BattleGame.rank != 5 && BattleGame.rank != 9)
                    ChickenCanvas.changeScreen((byte) 3, 0);
                break;
            case -7:
                // -7 works only in mode 0 at ranks above 3 except 5 and 9, and it starts stage
                // 0x10/29. The key is used up either way.
                if (BattleGame.rank > 3 && BattleGame.rank != 5 && BattleGame.rank != 9 && BattleGame.mode != 1) {
                    ChickenCanvas.purchaseFlag = 0;
                    ChickenCanvas.changeScreen((byte) 1, 0);
                    BattleGame.startStage((byte) 0x10, (byte) 29);
                }
                return;
        }
        // Mode 1 handles its keys here and returns, so none of the mode 0 keys below apply.
        if (BattleGame.mode == 1) {
            switch (key) {
                case Canvas.KEY_NUM5:
                case -5:
                    if (reloadTimer == 0) {
                        // The icon is chosen only when reloadTimer is 0. With baseId 16, it is one
                        // of 16..19, based on frameCount % 4.
                        reloadTimer = 30;
                        icon = (short) (baseId + ChickenCanvas.frameCount % 4);
                    }
                    // Each fire press clears the readied flag and plays the fire sound, even when
                    // it triggers nothing.
                    BattleGame.chickenReadied = false;
                    SoundPlayer.playSound(SoundPlayer.soundSlot1, 1);
                    switch (defenseLaunchState) {
                        case 0: // 发射
                            // defenseLaunchState 1 makes the next fire press trigger the in-flight
                            // skill instead of another launch.
                            defenseLaunchState = 1;
                            launching = true;
                            panDirection = 0;
                            BattleGame.aiming = false;
                            // Mode 1 ignores shotPower: 200 * 100 / 148 gives a speed of 135.
                            speed = baseSpeed * 100 / 148;
                            // The product is shifted right by 16 bits, so a trig value of 65536
                            // gives a velocity equal to speed. velY is negated because positive y
                            // points down, the direction gravity adds.
                            velX = speed * RenderQueue.cos(ChickenCanvas.aimAngle) >> 16;
                            velY = -(speed * RenderQueue.sin(ChickenCanvas.aimAngle)) >> 16;
                            // State 4 is the launch animation; when it finishes, update plays the
                            // type effect and switches to flight.
                            setState((byte) 4);
                            // The position buffers are replaced with fresh arrays and all counts
                            // are zeroed, so no trail from the previous shot remains. splitX and
                            // splitY of -1 mean no split position is recorded.
                            trailPos = new int[100][2];
                            trailCount = 0;
                            trailPos1 = new int[100][2];
                            trailCount1 = 0;
                            trailPos2 = new int[100][2];
                            trailCount2 = 0;
                            trailPos3 = new int[100][2];
                            trailCount3 = 0;
                            splitX = -1;
                            splitY = -1;
                            launching = false;
                            return;
                        case 1: // 飞行中触发技能
                            // In-flight skills work in flight state 1, or in bounce state 6 for
                            // type 0x12 only.
                            switch (state) {
                                case 1:
                                case 6:
                                    if (state != 6 || spriteType == 0x12) switch (key) {
                                        case Canvas.KEY_NUM5:
                                        case -5:
                                            switch (spriteType) {
                                                case 0x10: { // 加速
                                                    // Example: velX 40 and velY -30 become 80 and -60.
                                                    // hitType 1 also makes render draw the boost image.
                                                    velX <<= 1;
                                                    velY <<= 1;
                                                    hitType = 1;
                                                    return;
                                                }
                                                case 0x12: { // 爆炸
                                                    // The explosion marks the chicken dead and places
                                                    // five blasts, at its centre and one width or height
                                                    // out in each direction.
                                                    alive = false;
                                                    setState((byte) 7);
                                                    hitType = 2;
                                                    dead = true;
                                                    EffectManager.addEffect(posX / 10, posY / 10, 2, 0, 1000, 1, -1, 0, 0);
                                                    EffectManager.addEffect(posX / 10 - width, posY / 10, 2, 0, 1000, 1, -1, 0, 0);
                                                    EffectManager.addEffect(posX / 10 + width, posY / 10, 2, 0, 1000, 1, -1, 0, 0);
                                                    EffectManager.addEffect(posX / 10, posY / 10 - height, 2, 0, 1000, 1, -1, 0, 0);
                                                    EffectManager.addEffect(posX / 10, posY / 10 + height, 2, 0, 1000, 1, -1, 0, 0);
                                                    SoundPlayer.playSound(SoundPlayer.soundSlot6, 1);
                                                    // The area passed is five widths by three heights;
                                                    // its corner is one width left and one height below
                                                    // the centre, scaled to tenths.
                                                    BattleGame.findHitSprite((posX / 10 - width) * 10, 10 * (posY / 10 + height), 5 * width, 3 * height, false);
                                                }
                                                break;
                                                case 0x11: { // 分身
                                                    // The split can happen only once while splitState is
                                                    // 1.
                                                    if (splitState == 1) return;
                                                    splitState = 1;
                                                    alive = false;
                                                    splitX = posX;
                                                    splitY = posY;
                                                    // One fewer clone is made than the clones array
                                                    // holds. Each clone starts at the parent's position
                                                    // and velocity with health 3.
                                                    for (int i = 0; i < BattleGame.clones.length - 1; i++) {
                                                        BattleGame.clones[i].alive = true;
                                                        BattleGame.clones[i].hitType = 1;
                                                        BattleGame.clones[i].posX = posX;
                                                        BattleGame.clones[i].posY = posY;
                                                        BattleGame.clones[i].health = 3;
                                                        BattleGame.clones[i].alive = true;
                                                        BattleGame.clones[i].velX = velX;
                                                        BattleGame.clones[i].velY = velY;
                                                        // For clones 0, 1 and 2 the added velY is -30, 0 and
                                                        // 30, so the copies fan out vertically.
                                                        BattleGame.clones[i].velY += -30 + i * 30; // 分身间纵向速度错开
                                                        BattleGame.clones[i].setState((byte) 1);
                                                        BattleGame.clones[i].state = 1;
                                                    }
                                                    return;
                                                }
                                                case 0x13: {
                                                    // In mode 1 the first press sets velY to -100
                                                    // outright and doubles velX. It spawns a type 0x14
                                                    // sprite with vertical speed 20 and records the aim
                                                    // point; later presses do nothing because shotState
                                                    // is no longer 0.
                                                    if (shotState == 0) {
                                                        velY = -100;
                                                        velX <<= 1;
                                                        shotState = 1;
                                                        BattleGame.effectSprites.addElement(new BattleSprite(new short[]{0x14, (short) (posX / 10), (short) (posY / 10), 20}));
                                                        BattleGame.aimX = (short) (posX / 10);
                                                        BattleGame.aimY = (short) (posY / 10);
                                                        return;
                                                    }
                                                    break;
                                                }
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                    }
                    break;
                case Canvas.KEY_NUM8:
                case -2:
                    // Clamped to 0 at the bottom; the aim origin state is 4 minus unit 0's
                    // selection.
                    selected = selected - 1 < 0 ? 0 : selected - 1;
                    BattleGame.aimOrigin.setState((byte) (4 - BattleGame.units[0].selected));
                    return;
                case Canvas.KEY_NUM2:
                case -1:
                    // Clamped to 4. Example: selected 4 stays 4 and the aim origin stays at state
                    // 0.
                    selected = selected + 1 >= 4 ? 4 : selected + 1;
                    BattleGame.aimOrigin.setState((byte) (4 - BattleGame.units[0].selected));
                    return;
                default:
                    return;
                case Canvas.KEY_POUND:
                    // In mode 1, the # key only needs a skill count left. With none left, it opens
                    // screen 71 with menuMode 4.
                    if (ChickenCanvas.skillCounts[ChickenCanvas.skillSlot5] > 0) {
                        ChickenCanvas.skillCounts[ChickenCanvas.skillSlot5]--;
                        frenzyPending = true;
                        return;
                    }
                    ChickenCanvas.menuMode = 4;
                    ChickenCanvas.changeScreen((byte) 71, 0);
                    return;
            }
            return;
        }
        // The launching flag is set by other code. While it is set, fire from an idle state
        // launches and every other key is ignored.
        if (launching) { // 按键发射
            switch (state) {
                case 0:
                case 2:
                case 3:
                    switch (key) {
                        case Canvas.KEY_NUM5:
                        case -5:
                            // Launch speed is proportional to shotPower. Example: shotPower 107
                            // gives 200, and 53 gives 99.
                            speed = baseSpeed * ChickenCanvas.shotPower / 107;
                            velX = speed * RenderQueue.cos(ChickenCanvas.aimAngle) >> 16;
                            velY = -(speed * RenderQueue.sin(ChickenCanvas.aimAngle)) >> 16;
                            setState((byte) 4);
                            // Every aim and trail buffer is replaced and its count zeroed, so the
                            // new shot draws a fresh trail.
                            savedPos = new int[100][2];
                            trailPos = new int[100][2];
                            trailCount = 0;
                            trailPos1 = new int[100][2];
                            trailCount1 = 0;
                            trailPos2 = new int[100][2];
                            trailCount2 = 0;
                            trailPos3 = new int[100][2];
                            trailCount3 = 0;
                            splitX = -1;
                            splitY = -1;
                            // Uses one bought chicken of the current kind if there is one; setting
                            // idx to the array length ends the loop after the first match.
                            for (int idx = 0; idx < ChickenCanvas.boughtChickens.length; idx++)
                                if (weaponIndex == idx && ChickenCanvas.boughtChickens[idx] > 0) {
                                    ChickenCanvas.boughtChickens[idx]--;
                                    idx = ChickenCanvas.boughtChickens.length;
                                } // 退出循环
                            return;
                    }
                    break;
                default:
                    return;
            }
            return;
        }
        switch (key) {
            case Canvas.KEY_NUM5:
            case -5:
                switch (state) {
                    case 0:
                    case 2:
                    case 3: // 进入瞄准
                        // All 100 saved points start at the same spot, one half-width right of and
                        // one half-height above the sprite's render origin, with a copy in
                        // backupPos.
                        for (int idx = 0; idx < savedPos.length; idx++) {
                            savedPos[idx][0] = screenX + width / 2;
                            savedPos[idx][1] = screenY - height / 2;
                            backupPos[idx][0] = savedPos[idx][0]; // 备份位置
                            backupPos[idx][1] = savedPos[idx][1];
                        }
                        ChickenCanvas.changeScreen((byte) 28, 0); // 进入瞄准状态
                        // shotPower restarts at 0 for each aim, so the launch speed is always
                        // computed from a fresh value.
                        ChickenCanvas.shotPower = 0;
                        return;
                    case 1:
                    case 6: // 飞行中触发技能
                        if (state != 6 || spriteType == 0x12) switch (key) {
                            case Canvas.KEY_NUM5:
                            case -5:
                                // Type 0x12 plays its explosion sound instead of this skill sound.
                                if (spriteType != 0x12) SoundPlayer.playSound(SoundPlayer.soundSlot8, 1);
                                switch (spriteType) {
                                    case 0x10: { // 加速
                                        velX <<= 1;
                                        velY <<= 1;
                                        hitType = 1;
                                        return;
                                    }
                                    case 0x11: { // 分身
                                        // As in mode 1, a second split is refused while one is
                                        // active.
                                        if (splitState == 1) return;
                                        splitState = 1;
                                        alive = false;
                                        splitX = posX;
                                        splitY = posY;
                                        for (int i = 0; i < BattleGame.clones.length - 1; i++) {
                                            BattleGame.clones[i].hitType = 1;
                                            BattleGame.clones[i].posX = posX;
                                            BattleGame.clones[i].posY = posY;
                                            BattleGame.clones[i].health = 3;
                                            BattleGame.clones[i].alive = true;
                                            BattleGame.clones[i].velX = velX;
                                            BattleGame.clones[i].velY = velY;
                                            BattleGame.clones[i].velY += -30 + i * 30;
                                            BattleGame.clones[i].setState((byte) 1);
                                            BattleGame.clones[i].state = 1;
                                        }
                                        return;
                                    }
                                    // The mode 0 explosion checks units one by one instead of
                                    // calling findHitSprite.
                                    case 0x12: { // 爆炸，命中范围内的单位
                                        alive = false;
                                        setState((byte) 7);
                                        dead = true;
                                        hitType = 2;
                                        EffectManager.addEffect(posX / 10, posY / 10, 2, 0, 1000, 1, -1, 0, 0);
                                        EffectManager.addEffect(posX / 10 - width, posY / 10, 2, 0, 1000, 1, -1, 0, 0);
                                        EffectManager.addEffect(posX / 10 + width, posY / 10, 2, 0, 1000, 1, -1, 0, 0);
                                        EffectManager.addEffect(posX / 10, posY / 10 - height, 2, 0, 1000, 1, -1, 0, 0);
                                        EffectManager.addEffect(posX / 10, posY / 10 + height, 2, 0, 1000, 1, -1, 0, 0);
                                        SoundPlayer.playSound(SoundPlayer.soundSlot6, 1);
                                        for (int idx = 0; idx < BattleGame.units.length; idx++) {
                                            // The sprite itself, type 5 units, units with no
                                            // health and unit 0 are skipped.
                                            if (idx == index || BattleGame.units[idx].spriteType == 5 || BattleGame.units[idx].health <= 0) continue;
                                            if (idx == 0) continue;
                                            // 矩形重叠检查
                                            if (!RenderQueue.isIntersects(posX / 10 - width - width - width / 2, posY / 10 + height / 2, 5 * width, 3 * height, BattleGame.units[idx].posX / 10 + (BattleGame.units[idx].spriteType >= 1 && BattleGame.units[idx].spriteType <= 4 ? -BattleGame.units[idx].width / 2 : 0), BattleGame.units[idx].posY / 10, BattleGame.units[idx].width, BattleGame.units[idx].height))
                                                continue;
                                            // Units still cooling down from an earlier hit are
                                            // skipped.
                                            if (BattleGame.units[idx].hitCooldown != 0) continue;
                                            BattleGame.units[idx].onHit(2);
                                        }
                                        return;
                                    }
                                    case 0x13: {
                                        if (shotState == 0) {
                                            // Mode 0 reduces velY by 30 instead of setting it,
                                            // unlike the fixed -100 in mode 1.
                                            velY -= 0x1e;
                                            velX <<= 1;
                                            shotState = 1;
                                            BattleGame.effectSprites.addElement(new BattleSprite(new short[]{0x14, (short) (posX / 10), (short) (posY / 10), 20}));
                                            BattleGame.aimX = (short) (posX / 10);
                                            BattleGame.aimY = (short) (posY / 10);
                                            return;
                                        }
                                        return;
                                    }
                                }
                                break;
                        }
                        break;
                    default:
                        return;
                }
                break;
            case Canvas.KEY_NUM4:
            case -3: {
                // The camera keeps panning each frame until releaseFire sets panDirection to 3.
                panDirection = 1; // 镜头左移
                break;
            }
            case Canvas.KEY_NUM6:
            case -4: {
                panDirection = 2; // 镜头右移
                break;
            }
            case Canvas.KEY_NUM8:
            case -2: {
                // Records the key as held; releaseFire clears it.
                cancelHeld = true;
                return;
            }
            case -1: {
                nextHeld = true;
                return;
            }
            // 切换到下一个可用的鸡
            case Canvas.KEY_STAR: {
                // The * key works only with unit 0 idle (states 0, 2 or 3), in mode 0, and not
                // while tutorial flag 0 of this rank is 1 during a tutorial.
                if ((BattleGame.units[0].state == 2 || BattleGame.units[0].state == 3 || BattleGame.units[0].state == 0) && (!BattleGame.instance.tutorialActive || BattleGame.instance.tutorialFlags[BattleGame.rank][0] != 1) && BattleGame.mode != 1) {
                    weaponIndex = (short) (weaponIndex + 1 > 4 ? 0 : weaponIndex + 1);
                    // Walks forward, wrapping after 4, until it finds a slot with chickens.
                    while (PakLoader.chickenCounts[BattleGame.rank][weaponIndex] == 0)
                        weaponIndex = (short) (weaponIndex + 1 > 4 ? 0 : weaponIndex + 1);
                    int[] order = new int[]{0, 1, 2, 3, 4, 0, 1, 2, 3, 4}; // 槽位映射表
                    for (int idx = 0; idx < BattleGame.slotOrder.length; idx++)
                        BattleGame.slotOrder[idx] = order[idx + weaponIndex];
                    // Clears the mode 1 launch stage along with the new chicken.
                    defenseLaunchState = 0;
                    // Same type mapping as beginStage: index 0 gives type 0, and 1 to 4 give 0x10
                    // to 0x13.
                    BattleGame.units[0].spriteType = (short) (weaponIndex == 0 ? 0 : 0x000f + weaponIndex);
                    BattleGame.units[0].posX = BattleGame.units[0].startX; // 回到起始位置
                    BattleGame.units[0].posY = BattleGame.units[0].startY;
                    BattleGame.units[0].width = PakLoader.spriteWidths[spriteType];
                    BattleGame.units[0].height = PakLoader.spriteHeights[spriteType];
                    BattleGame.units[0].state = 0;
                    BattleGame.units[0].nextState = 0;
                    BattleGame.units[0].alive = true;
                    BattleGame.units[0].animTick = 0;
                    BattleGame.units[0].health = PakLoader.spriteHealth[BattleGame.units[0].spriteType];
                    BattleGame.units[0].hitType = 0;
                    if (BattleGame.mode == 1) {
                        RenderQueue.randomUpTo(1);
                        BattleGame.units[0].health = 1;
                    }
                    selected = 0;
                    BattleGame.aimOrigin.setState((byte) (4 - BattleGame.units[0].selected));
                    BattleGame.aiming = true;
                    // Keeps the screen's selected skill equal to the new index.
                    ChickenCanvas.selectedSkill = weaponIndex;
                    ChickenCanvas.chooseNextIcon();
                }
                return;
            }
            case Canvas.KEY_NUM7: {
                // Granting a unit needs: a unit left in the rank, no tutorial, mode 0 and a living
                // enemy. It spends one skill count and adds one to both chickenCounts and
                // boughtChickens.
                if (hasAnyItem() && !BattleGame.instance.tutorialActive && BattleGame.mode != 1 && !BattleGame.noEnemiesAlive()) {
                    if (ChickenCanvas.skillCounts[ChickenCanvas.skillSlot4] > 0) {
                        // The message stays up for 20 ticks. The spent skill count adds one
                        // chicken to this rank's slot and to the bought counts.
                        BattleGame.message = "\u83b7\u5f97\u201c\u9a6c\u91cc\u5965\u9e21\u201d+1";
                        BattleGame.messageTimer = 20;
                        ChickenCanvas.skillCounts[ChickenCanvas.skillSlot4]--;
                        PakLoader.chickenCounts[BattleGame.rank][ChickenCanvas.skillSlot4]++;
                        ChickenCanvas.chooseIcon();
                        ChickenCanvas.boughtChickens[ChickenCanvas.skillSlot4]++;
                    } else {
                        // Out of this skill, screen 71 opens with menuMode 3.
                        ChickenCanvas.menuMode = 3;
                        ChickenCanvas.changeScreen((byte) 71, 0);
                    }
                }
                return;
            }
            case Canvas.KEY_NUM3: {
                // Same rules as key 7, using skill slot 3 and menuMode 2 when that skill has no
                // uses left.
                if (hasAnyItem() && !BattleGame.instance.tutorialActive && BattleGame.mode != 1 && !BattleGame.noEnemiesAlive()) {
                    if (ChickenCanvas.skillCounts[ChickenCanvas.skillSlot3] > 0) {
                        BattleGame.message = "\u83b7\u5f97\u201c\u8759\u8760\u4fa0\u9e21\u201d+1";
                        BattleGame.messageTimer = 20;
                        ChickenCanvas.skillCounts[ChickenCanvas.skillSlot3]--;
                        PakLoader.chickenCounts[BattleGame.rank][ChickenCanvas.skillSlot3]++;
                        ChickenCanvas.chooseIcon();
                        ChickenCanvas.boughtChickens[ChickenCanvas.skillSlot3]++;
                    } else {
                        ChickenCanvas.menuMode = 2;
                        ChickenCanvas.changeScreen((byte) 71, 0);
                    }
                }
                return;
            }
            case Canvas.KEY_NUM2: {
                // Same rules, using skill slot 2 and menuMode 1; here the bought count goes up
                // before the icon is chosen.
                if (hasAnyItem() && !BattleGame.instance.tutorialActive && BattleGame.mode != 1 && !BattleGame.noEnemiesAlive()) {
                    if (ChickenCanvas.skillCounts[ChickenCanvas.skillSlot2] > 0) {
                        ChickenCanvas.skillCounts[ChickenCanvas.skillSlot2]--;
                        BattleGame.message = "\u83b7\u5f97\u201c\u5fcd\u8005\u9e21\u201d+1";
                        BattleGame.messageTimer = 20;
                        PakLoader.chickenCounts[BattleGame.rank][ChickenCanvas.skillSlot2]++;
                        ChickenCanvas.boughtChickens[ChickenCanvas.skillSlot2]++;
                        ChickenCanvas.chooseIcon();
                    } else {
                        ChickenCanvas.menuMode = 1;
                        ChickenCanvas.changeScreen((byte) 71, 0);
                    }
                }
                return;
            }
            case Canvas.KEY_NUM1: {
                // Same rules, using skill slot 1 and menuMode 0.
                if (hasAnyItem() && !BattleGame.instance.tutorialActive && BattleGame.mode != 1 && !BattleGame.noEnemiesAlive()) {
                    if (ChickenCanvas.skillCounts[ChickenCanvas.skillSlot1] > 0) {
                        ChickenCanvas.skillCounts[ChickenCanvas.skillSlot1]--;
                        BattleGame.message = "\u83b7\u5f97\u201c\u8d85\u4eba\u9e21\u201d+1";
                        BattleGame.messageTimer = 20;
                        PakLoader.chickenCounts[BattleGame.rank][ChickenCanvas.skillSlot1]++;
                        ChickenCanvas.chooseIcon();
                        ChickenCanvas.boughtChickens[ChickenCanvas.skillSlot1]++;
                    } else {
                        ChickenCanvas.menuMode = 0;
                        ChickenCanvas.changeScreen((byte) 71, 0);
                    }
                }
                return;
            }
            case Canvas.KEY_NUM0: {
                // Key 0 needs a chicken left, mode 0 and a living enemy; unlike keys 1 to 7, it
                // does not check for a tutorial.
                if (!hasAnyItem() || BattleGame.mode == 1 || BattleGame.noEnemiesAlive()) return;
                // The guide line is toggled only when it is unlocked for the current chapter.
                // Otherwise screen 71 opens.
                if (ChickenCanvas.guideLineUnlocked[ChickenCanvas.chapter] == 1) ChickenCanvas.guideLineOn = !ChickenCanvas.guideLineOn;
                else {
                    ChickenCanvas.menuMode = 6;
                    ChickenCanvas.changeScreen((byte) 71, 0);
                }
                return;
            }
            case Canvas.KEY_NUM9:
                // Snaps the camera to the left edge and clears the tutorial's wait for input.
                LevelView.cameraX = 0;
                BattleGame.instance.waitingInput = false;
                return;
            case Canvas.KEY_POUND: {
                // Outside mode 1, the # key needs: a unit left, no tutorial, rank other than 3, unit
                // 0 idle and a living enemy.
                if (BattleGame.mode != 1 && (!hasAnyItem() || BattleGame.instance.tutorialActive
                        || BattleGame.rank == 3
                        || BattleGame.units[0].state != 0 && BattleGame.units[0].state != 2 && BattleGame.units[0].state != 3
                        || BattleGame.noEnemiesAlive())) return;
                // With a skill use left, one is spent and the frenzy waits for the camera pan in
                // update to reach 0; otherwise screen 71 opens with menuMode 4.
                if (ChickenCanvas.skillCounts[ChickenCanvas.skillSlot5] > 0) {
                    ChickenCanvas.skillCounts[ChickenCanvas.skillSlot5]--;
                    frenzyPending = true;
                } else {
                    ChickenCanvas.menuMode = 4;
                    ChickenCanvas.changeScreen((byte) 71, 0);
                }
                break;
            }
        }
    }

    /**
     * 查询指定坐标的碰撞
     * @param px 位置 x（×10 精度）
     * @param py 位置 y（×10 精度）
     * @return 查询结果为 -1（未碰到）时返回 true
     */
    private boolean isClear(int px, int py) {
        // Mode 1 tests against sprites; other modes test against units and leave out this sprite's
        // own index. Type 0x1a outside mode 1 always gets false.
        boolean clear = false;
        if (BattleGame.mode == 1 && BattleGame.findHitSprite(px, py, width, height, true) == -1) clear = true;
        if (BattleGame.mode != 1 && spriteType != 0x1a && BattleGame.findHitUnit(index, px, py, width, height) == -1)
            clear = true;
        return clear;
    }

    /**
     * 渲染精灵：粒子效果、图标和精灵帧
     */
    final void render(int tick) {
        // 粒子效果更新和渲染
        if (particlesActive) {
            // particleAge 0 seeds the burst: every particle starts at the origin with a random
            // frame and fall speed, a horizontal spread of 120 minus a roll, a drift of 2 minus a
            // roll, and a vertical spread limited by what the horizontal spread leaves of 120.
            if (particleAge == 0) {
                // 初始化粒子
                for (int i = 0; i < particles.length; i++) {
                    particles[i][0] = (short) particleX;
                    particles[i][1] = (short) particleY;
                    particles[i][2] = (short) RenderQueue.randomUpTo(3);
                    particles[i][3] = (short) (1 + RenderQueue.randomUpTo(5));
                    particles[i][4] = (short) (120 - RenderQueue.randomUpTo(240));
                    particles[i][5] = (short) (2 - RenderQueue.randomUpTo(5));
                    particles[i][6] = (short) ((120 - Math.abs(particles[i][4]) + 1) / 2 - RenderQueue.randomUpTo(120 - Math.abs(particles[i][4]) + 1));
                }
            } else if (particleAge < 5) // 第一阶段：向外扩散
            {
                for (int i = 0; i < particles.length; i++) {
                    // For ages 1 to 4, x grows by a quarter of the spread and y by the signed
                    // square of the vertical spread over 16. Example: spread 100 adds 25, and
                    // vertical -40 gives -100.
                    particles[i][0] += particles[i][4] / 4;
                    particles[i][1] += particles[i][6] * particles[i][6] * (particles[i][6] > 0 ? 1 : -1) / 16;
                }
            } else { // 第二阶段：漂移下落
                for (int i = 0; i < particles.length; i++) {
                    // After age 4, particles drift sideways with a small random jitter and fall at
                    // their own speed.
                    particles[i][0] += particles[i][5] + (1 - RenderQueue.randomUpTo(3));
                    particles[i][1] += particles[i][3];
                }
            }
            // Nothing is drawn on the seeding call; from then on each particle's frame field
            // cycles 0, 1, 2.
            if (particleAge > 0) {
                for (int i = 0; i < particles.length; i++) {
                    if (++particles[i][2] > 2) particles[i][2] = 0;
                    RenderQueue.queueImageAuto(5, 6, particles[i][0], particles[i][1], (byte) 0, (byte) 0, 21);
                }
            }
            if (++particleAge > 40) particleAge = 0;
            // The burst ends after 40 render calls. It runs before the alive check below, so a
            // dead sprite still shows its particles.
            if (++particleTimer >= 40) {
                particlesActive = false;
                particleTimer = 0;
            }
        }
        if (!alive) return;
        // An icon of -1 turns the icon off; otherwise it is drawn at a fixed point, x 0 and y 300.
        if (icon != -1)
            RenderQueue.queueFrames(3, icon, PakLoader.spriteFrameData[icon], PakLoader.spriteClipData[icon], 0, 300, 0, flipped != 0, (byte) 2, 100);
        // A sprite above the view gets a marker at its x on the camera's top edge.
        if (posY / 10 < LevelView.cameraY) // 超出屏幕上方时显示标记
            RenderQueue.queueImageAuto(5, 8, posX / 10, LevelView.cameraY, (byte) 0, (byte) 0, 99);
        // Type 5 is drawn as two fixed images instead of an animation, and the method returns.
        if (spriteType == 5) {
            RenderQueue.queueImageAuto(5, 0, screenX + 0xc, screenY, (byte) 2, (byte) 0, 99);
            RenderQueue.queueImageAuto(5, 1, screenX + 0xc - 9, screenY - 26, (byte) 2, (byte) 0, 101);
            return;
        }
        short idx;
        // Types 2 and 3 are drawn with type 1's graphics.
        if ((idx = spriteType) == 2 || idx == 3) // 类型 2、3 使用类型 1 的图像
            idx = 1;
        if (spriteType == 0x19) {
            RenderQueue.queueImageAuto(3, 0x1a, screenX + 7, screenY + 41, (byte) 2, (byte) 0, 100);
        }
        // A boosted 0x10 chicken, with hitType 1, gets an extra image.
        if (spriteType == 0x10 && hitType == 1) { // 加速后的附加图像
            RenderQueue.queueImageAuto(5, 0x38, screenX - 0x1b + 8, screenY + 5, (byte) 2, (byte) 0, 99);
        }
        // No clip data means the whole image is drawn. Clip data without frame data draws the clip
        // chosen by frameIndex. With both, the frame is drawn from its parts, flipped as the table
        // says.
        if (PakLoader.spriteClipData[idx] == null)
            RenderQueue.queueImageAuto(3, idx, screenX, screenY, (byte) 2, (byte) 0, 100);
        else if (PakLoader.spriteFrameData[idx] == null)
            RenderQueue.queueImageBytes(3, idx, screenX, screenY, PakLoader.spriteClipData[idx][frameIndex], (byte) 2, flipped == 0 ? (byte) 0 : (byte) 1, 100);
        else
            RenderQueue.queueFrames(3, idx, PakLoader.spriteFrameData[idx], PakLoader.spriteClipData[idx], screenX, screenY, frameIndex, flipped != 0, (byte) 2, 100);
    }

    /** 检查当前关卡是否还有任何可用的鸡 */
    private static boolean hasAnyItem() {
        // Adds up every chicken count in the current rank's row.
        int total = 0;
        for (int idx = 0; idx < PakLoader.chickenCounts[BattleGame.rank].length; idx++)
            total += PakLoader.chickenCounts[BattleGame.rank][idx];
        // A total above zero means at least one chicken is left to launch in this rank.
        if (total > 0) return true;
        return false;
    }

}
