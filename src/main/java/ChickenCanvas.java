/*
 * Runs the game's whole user interface as a state machine keyed by screenId, on a 240×320 screen.
 * Each paint call draws the current screen: most screens queue images, rectangles and text into
 * RenderQueue, and the queue is flushed once near the end of the frame. keyPressed routes input
 * first to any open overlay, then by screenId. changeScreen switches screens, resets the shared
 * screenTimer and can start a 15-frame black fade. screenTimer counts frames on animated screens
 * but holds the highlighted item on menu screens. Screens that need resources are usually reached
 * through loading screen 1, with BattleGame.scheduleTask naming a task and the screen to show
 * afterwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChickenCanvas extends Canvas {

	static boolean ready = true;
	protected static final Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Filled from SMALL_FONT in the static block, so it is set before any instance exists; the
	 * overlays use it as both line height and character cell size.
	 */
	public static int FONT_HEIGHT;

	// 当前页面编号
	static byte screenId = -4;
	// 上一个页面
	private static byte lastScreenId = -4;
	// 渐变结束后切入的页面
	private static byte pendingScreenId = -4;
	/**
	 * Reset to 0 by every changeScreen call. On animated screens it counts frames; on menus (3,
	 * 29, 30, 31, 33, 34, 37) it is the cursor index, so callers that want a starting cursor must
	 * set it after changeScreen.
	 */
	static int screenTimer = 0;
	/**
	 * Grows by one per paint and is never reset; blinking colours and looping poses take it modulo
	 * a small period.
	 */
	static int frameCount = 0;
	BattleGame stage;
	static ChickenCanvas instance;
	static PayPointMenu payPointMenu;

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		FONT_HEIGHT = SMALL_FONT.getHeight();
		new SoundPlayer();
	}

	/**
	 * X offsets for screen 68, indexed by slideStep: entries 0 to 4 slide the page in from the
	 * right and stop at the 0 entry; entries past 4 move it off to the left, and once the index
	 * reaches the array length the screen leaves for loading.
	 */
	private int[] slideOffsets = { 240, 120, 60, 30, 0, -30, -60, -120, -240 };
	private static int slideStep = 0;
	/**
	 * Per special chicken, the x offset and y offset of its picture on screen 68, indexed by
	 * selectedIndex 0..3.
	 */
	private short[][] chickenPoints = { { 89, 155 }, { 89, 135 }, { 88, 151 }, { 88, 103 } };
	/**
	 * Name line and description line for each special chicken, in the same order as chickenPoints
	 * and the image ids 2 + selectedIndex.
	 */
	private static String[][] SPECIAL_CHICKEN_INFO = { { "名称:超人鸡", "鸡中战斗鸡,速度力量都强!" },
			{ "名称:忍者鸡", "学忍术的鸡,会分身术!" }, { "名称:蝙蝠侠鸡", "恐怖的鸡,一发飙会自爆!" },
			{ "名称:马里奥鸡", "猥琐的鸡,会在空中拉粑粑!" } };
	/**
	 * Special chicken shown on screen 68 (0..3); the left and right keys change it, and paint
	 * overwrites it from the rank on ranks 1, 2, 5 and 9.
	 */
	static byte selectedIndex = 0;
	/**
	 * Frames since the reward screen 34 opened; screen 32 sets it to 0 before switching, and keys
	 * on screen 34 are ignored until it reaches 60.
	 */
	private int resultFrame = 0;
	/**
	 * Power bar level 0..107, the height in pixels of the filled slice; it moves by 2 per frame on
	 * screen 28 and is set to 0 whenever the power bar opens.
	 */
	static int shotPower = 0;
	/**
	 * True while shotPower is counting down; it flips at each end of the bar.
	 */
	private boolean shotPowerFalling = false;
	/**
	 * Power of the previous shot, copied at launch; on ranks above 2 without the guide line it
	 * places the marker beside the bar.
	 */
	int lastShotPower = 0;
	// 绘图对象
	private static Graphics drawGraphics;
	private static boolean screenDirty = false;
	/**
	 * Index into the prompt texts of screen 71. Value 5 is the chapter-unlock prompt, which has
	 * its own layout, pay point and back target.
	 */
	static byte menuMode = 0;
	/**
	 * Frames the screen 15 camera has waited at the right edge of the map.
	 */
	private int introPanWait = 0;
	/**
	 * Phase of the screen 15 camera pan: 0 moving right, 1 waiting, 2 moving back left.
	 */
	private int introPanState = 0;
	/**
	 * End point of the suggested-angle line, rebuilt each frame from PakLoader.bestShots.
	 */
	private static int[] bestAimEnd = { -10, -10 };
	/**
	 * End point of the previous shot's aim line; -10 in x means no shot has been recorded yet.
	 */
	static int[] lastAimEnd = { -10, -10 };
	private static int aimX = 0;
	private static int aimY = 0;
	private static int aimLength = 90;
	/**
	 * When true, the suggested angle line and best-power marker are shown beyond rank 2; it is
	 * cleared on entering a chapter whose guide line is not unlocked.
	 */
	static boolean guideLineOn = false;
	/**
	 * Aim angle in degrees, swung between 0 and 90 one step per frame by drawAimLine.
	 */
	static int aimAngle = 0;
	/**
	 * True while the aim angle is counting down from 90 towards 0.
	 */
	private static boolean angleUp = false;
	static String[] messageLines;
	// 加载页的小贴士
	static String[] tipTexts = { "愤怒阿呆，神鸡无敌，任何一切阻碍都是浮云。",
			"蝙蝠侠鸡的高爆炸弹可以爆开任何东西，只是……有时候自己会来不及跑开……",
			"忍者鸡的多重影分身是多点打击的利器。",
			"马里奥鸡的愤怒蘑菇威力强劲，就是后座力大了点。",
			"超人鸡的冲刺速度相当快，是个强力打击的手段。" };
	/**
	 * Tip chosen at random on the first frame of the loading screen and kept for the rest of that
	 * screen.
	 */
	private int tipIndex = 0;
	/**
	 * Screen to go back to from help, about and the chicken pages; -100 means they were opened
	 * from the main menu.
	 */
	private static byte helpReturnScreen = 0;
	/**
	 * Screen that the sound page, shop and help return to through loading task 12.
	 */
	private static byte soundReturnScreen = 0;
	/**
	 * Chicken slot that chooseNextIcon and chooseIcon start searching from.
	 */
	static short selectedSkill = 0;
	/**
	 * Fade style of the last changeScreen call: 0 none, 1 switch at once then lighten, 2 darken
	 * then switch.
	 */
	private static byte transitionMode;
	// 渐变黑幕的颜色(透明度递增)
	private static int[] fadeColors = { 285212672, 570425344, 855638016, 1140850688, 1426063360, 1711276032,
			1996488704, -2013265920, -1728053248, -1442840576, -1157627904, -872415232, -587202560, -301989888,
			-16777216 };
	/**
	 * Current step into fadeColors; one step per painted frame.
	 */
	private static byte fadeIndex;
	private static boolean fading;
	private Image splashImage;
	/**
	 * Highlighted main menu item 0..8, wrapping at both ends.
	 */
	private static short menuCursor = 0;
	/**
	 * Vertical offset subtracted from every main menu image; screen 69 resets it to 0 when going
	 * back.
	 */
	private short cameraOffset = 0;
	private short menuScroll = 0;
	/**
	 * Maps menuCursor to the 22-px row of the menu label strip; changeScreen(2) rebuilds it with
	 * the first two rows swapped when a save exists.
	 */
	private byte[] cursorFrames = { 0, 1, 2, 3, 4, 5, 6, 7 };
	static byte modeFlag = 0;
	boolean payPointBought = false;
	static int pendingCount = 0;
	/**
	 * Chickens bought during the current level, cleared when moving on to the next level.
	 */
	static int[] boughtChickens = { 0, 0, 0, 0, 0, 0 };
	/**
	 * Set when a level is replayed from the pause or reward menu.
	 */
	static boolean restoreBoughtChickens = false;
	/**
	 * Stock per skill slot; the shop refuses the chicken pack when slots 1 to 4 are all at 99 and
	 * refuses the last item when slot skillSlot5 is at 99.
	 */
	static int[] skillCounts = { 0, 0, 0, 0, 0, 0 };
	static byte skillSlot1 = 1;
	static byte skillSlot2 = 2;
	static byte skillSlot3 = 3;
	static byte skillSlot4 = 4;
	static byte skillSlot5 = 5;
	static int payAmount = 0;
	static int payCode = 0;
	static byte payStep = 0;
	static byte purchaseFlag = 0;
	/**
	 * One flag per chapter, indexed by chapter; 1 means that chapter's guide line has been bought.
	 */
	static byte[] guideLineUnlocked = { 0, 0, 0, 0, 0 };
	static byte unlockFlag = 0;
	private static byte keyState = 0;
	private int subState = 0;
	/**
	 * Current chapter 0..4; it starts at -1 and the opening screen raises it to 0. Several back
	 * paths decrement it before scheduling a task.
	 */
	static byte chapter = -1;
	/**
	 * Running level number across chapters; levelIndex % 9 gives the level inside the chapter, and
	 * it is incremented when moving on.
	 */
	static byte levelIndex = 0;
	static int unlockMask;
	static int countD;
	/**
	 * One state per level, indexed chapter * 9 + level: 0 open, 1 locked (cannot be chosen), 2
	 * cleared; other non-zero values also draw the lock.
	 */
	static byte[] levelStates;
	/**
	 * Best star count 1..3 per cleared level, only ever raised.
	 */
	static byte[] levelStars;
	/**
	 * Non-zero means the chapter is locked; reaching the first level of a new chapter clears its
	 * entry.
	 */
	static byte[] chapterLocks;
	/**
	 * Pixel unit of the transitions: the bar width on screen 13 and half the block pitch on screen
	 * 14.
	 */
	private static byte gridSize = 15;
	/**
	 * Frame counter of the screen 13 bar wipe.
	 */
	private static byte barIndex;
	/**
	 * Overlay drawn over every screen except pause: 0 none, 1 message popup, 2 scrolling text, 3
	 * nothing drawn, 4 selection list. Any non-zero value takes all key input.
	 */
	private static byte overlayMode;
	/**
	 * Index into overlayHorizontalOffsets. The popup slides in over steps 0 to 2, holds at 3 until
	 * a key sets 4, then slides out and closes after the last step.
	 */
	public static byte overlayStep;
	/**
	 * Popup text, one char grid per message line; while non-null the aim line is hidden and screen
	 * 7 redraws its scene under the popup.
	 */
	private static char[][][] textCharGrid;
	/**
	 * Popup content: -1 draws the text of textCharGrid, 100 draws the fixed special-attack banner,
	 * other values pick image 37 + overlayPick.
	 */
	static int overlayPick = -1;
	/**
	 * Popup x offsets per overlayStep: 120, 60 and 30 to slide in, 0 while shown, then -30 to -240
	 * to slide out.
	 */
	private int[] overlayHorizontalOffsets = { 120, 60, 30, 0, -30, -60, -120, -240 };
	/**
	 * Key the tutorial popup waits for; after the popup closes it is replayed through keyPressed
	 * so the key also acts on the screen underneath.
	 */
	static byte overlayKey = 0;
	/**
	 * Characters per row of the scrolling text; with maxLines 2 a page holds 20 characters.
	 */
	private static byte lineChars = 10;
	private static byte maxLines = 2;
	/**
	 * Source of the scrolling text overlay; the length of row 0 is used as the total character
	 * count.
	 */
	private static char[][] scrollText = new char[2][];
	/**
	 * Start and end character index of the visible scrolling text; textTo grows by one per frame
	 * to give a typing effect.
	 */
	private static int textFrom;
	private static int textTo;
	/**
	 * Set by the select key while scrolling text shows; drawOverlay consumes it on the next frame
	 * to finish, turn or close the page.
	 */
	private static boolean textScrollRequested;
	private static String[] AUTHOR_TEXT = { "开发商:示例游戏", "工作室", "发行商:示例发行", "客服电话:", "000-00000000",
			"客服邮箱:", "service@mail.example" };
	private static String[] HELP_TEXT = { "    小黄鸡   ", "看起来很无害的", "萌物，一旦发飙", "……后果很严重！", "", "", "", "",
			"    超人鸡    ", "内裤外穿的帅鸡，", "这个装束一度引", "发了流行新潮流。", "", "", "", "",
			"   忍者鸡    ", "被魔术师老爸做", "实验，在身体里", "塞了只黄鼠狼，", "结果意外的获得", "了超级宇宙战士的",
			"力量。长出了一", "头金发。",
			"   蝙蝠侠鸡  ", "为了震慑老鼠而", "戴上了猫耳假面", "具~不过...小鸡", "们好像对这套装", "扮有点误解?", "", "",
			"   马里奥鸡  ", "爱吃蘑菇的怪蜀", "黍，发起飙来很", "暴力的哦！", "", "", "", "",
			"【游戏背景】", "发现蛋被偷走的", "小鸡们极度气愤，", "向老鼠偷蛋贼发", "起愤怒的反击……",
			"【操作说明】\u3000", "导航键左和数字键4", "导航键右和数字键6", "浏览战场", "9键返回初始位置", "确认键/数字5键",
			"确定角度/确定力", "度/施放特殊技", "能(飞行过程中)", "*键更换小鸡类型", "0键开关辅助线", "游戏过程中按数",
			"字1键，2键,3键", "7键购买特种鸡", "#键使用必杀", "左软键:菜单/确认", "右软键:商城/返回", "商城中可以购买",
			"辅助线、小鸡大", "礼包、愤怒的阿呆", "前3关蓝色标准线", "是提示最佳的角度", "和力度的，后面的", "关卡中黑色的线",
			"是提示之前发射的", "角度和力度", "前3关力量槽上的", "蓝色箭头是最佳", "力量的提示，后", "面关红色箭头是",
			"代表上次发射时", "的力度" };
	private int listPages;
	private int listStart;
	/**
	 * Current page of the help or about list; changeScreen resets it to 0, and drawList wraps
	 * values outside the page range.
	 */
	private static int listPage;
	/**
	 * Characters per line when tips and prompts are wrapped by substring.
	 */
	private byte charLines = 11;
	static int selectedRow;
	/**
	 * Screen that was showing when the game was paused, restored by the right soft key.
	 */
	private byte pausedScreen;
	/**
	 * Set when the game is paused or music is switched on.
	 */
	boolean replaySound = false;
	/**
	 * Source rectangles {x, y, w, h} inside image 7 of group 5, indexed by button number; for
	 * example rects[9] and rects[17] are drawn in the two bottom corners on several screens.
	 */
	private int[][] rects = { { 1, 0, 59, 59 }, { 61, 0, 59, 59 }, { 1, 60, 59, 59 }, { 61, 60, 59, 59 },
			{ 121, 60, 59, 59 }, { 1, 120, 59, 59 }, { 61, 120, 59, 59 }, { 121, 120, 59, 59 },
			{ 0, 180, 47, 47 }, { 48, 179, 47, 47 }, { 96, 179, 47, 47 }, { 144, 179, 48, 47 },
			{ 192, 178, 48, 47 }, { 1, 228, 47, 47 }, { 49, 227, 47, 47 }, { 97, 227, 47, 47 },
			{ 145, 226, 47, 47 }, { 193, 227, 47, 47 }, { 1, 276, 47, 47 }, { 49, 275, 47, 47 },
			{ 121, 282, 28, 36 }, { 154, 282, 28, 36 }, { 3, 328, 91, 29 }, { 110, 329, 93, 27 } };
	/**
	 * Width of one full-width character in the small font, used to centre a 9-character name and
	 * 10-character description lines on screen 64.
	 */
	private static int charWidth = SMALL_FONT.charWidth('字');
	// 推荐游戏名称和简介
	private static String[] recommendedNames = { "绿领巾侠", "拳王2012格斗之王", "机甲神龟-复仇利刃" };
	private static String[] recommendedDescs = { "丰富爆笑的武器，夸张搞怪的敌人，还在等什么？",
			"全新的格斗模式，超爽的打击特效，华丽的技能连招",
			"儿时最经典的FC游戏完美重制手机版，带给你不一样的感动！" };
	/**
	 * Game shown on screen 64, wrapping over the three entries.
	 */
	private int recommendedIndex;
	/**
	 * Frames since the shown game last changed; it auto-advances past 50, and the red progress bar
	 * is twice this value wide.
	 */
	private byte scrollTick;

	/**
	 * 全屏显示，初始化场景、声音、支付和存储
	 */
	public ChickenCanvas() {
		setFullScreenMode(true);
		// Published before anything else because the static changeScreen writes
		// instance.cursorFrames when the main menu opens.
		instance = this;
		stage = new BattleGame();
		new SoundPlayer();
		payPointMenu = new PayPointMenu();
		GameDataStore.initStore();
	}

	/**
	 * 	 触屏点击
	 * @param x
	 * @param y
	 */
	public final void pointerPressed(int x, int y) {
	};
	/**
	 * Touch input has no effect; all control comes through keyPressed.
	 */
	public final void pointerReleased(int x, int y) {
	};
	public final void pointerDragged(int x, int y) {
	};

	/**
	 * 	 游戏绘画页面控制主入口
	 * @param g
	 * 		容器画笔设置
	 */
	protected final void paint(Graphics g) {
		// Counted before anything is drawn, so every blink and pose this frame uses the same
		// value.
		frameCount++;
		// Kept in a static so the helpers and the final flushQueue draw on the same Graphics.
		drawGraphics = g;
		// All layout in this class assumes a fixed 240×320 screen.
		g.setClip(0, 0, 240, 320);
		drawGraphics.setFont(SMALL_FONT);
		BattleGame.shakeScreen();
		// 绘制渐变黑幕 结束后切入下一个页面
		if (fading) {
			// With mode 1 the colours are read from the end, so the veil starts at the last entry
			// and steps back to the first over the newly shown screen; otherwise it runs from the
			// first entry to the last over the old screen before the switch.
			int color = fadeColors[transitionMode == 1 ? fadeColors.length - 1 - fadeIndex : fadeIndex];
			// Depth 8000 puts the veil above most screen content but below the highest layers.
			RenderQueue.queueFill(LevelView.cameraX, LevelView.cameraY, LevelView.viewWidth, LevelView.viewHeight, color, 8000);
			// After 15 frames the pending screen takes over; in mode 1 it is the screen already
			// showing, so only the veil ends.
			if(++fadeIndex >= fadeColors.length) {
				screenId = pendingScreenId;
				fading = false;
				fadeIndex = 0;
			}
		}
		switch (screenId) {
		case -4: {// 开机图
			splashImage = RenderQueue.loadImage("/sp.png");
			// Task 0 is scheduled on the first splash frame only; screen -3 waits for
			// BattleGame.scheduled before loading.
			if(screenTimer == 0){
				BattleGame.scheduleTask((byte)0);
			}
			fillScreen(g, 0xffffff);
			g.drawImage(splashImage, 120,160, Graphics.HCENTER | Graphics.VCENTER);
			// The first splash shows for 20 frames, then switches to the second with a fade.
			if (++screenTimer >= 20) {
				changeScreen((byte) -3, 1);
				splashImage = null;
			}
			break;
		}
		case -3: {// 第二张开机图 加载完毕后读入资源
			splashImage = RenderQueue.loadImage("/cp.png");
			fillScreen(g, 0);
			g.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			// The second splash leaves only after 20 frames and once task 0 has finished. All
			// shared image groups and data tables are then loaded within this one paint call,
			// before the music question appears.
			if (++screenTimer >= 20 && BattleGame.scheduled) {
				RenderQueue.loadImageGroup(2);
				RenderQueue.loadImageGroup(1);
				GameInfoParser.parseGameInfo();
				LevelView.spriteTable = PakLoader.readShortGrid("/data/Def_Obj.dat");
				PakLoader.loadDatabase();
				PakLoader.loadEffects();
				changeScreen((byte) -2, 1);
				splashImage = null;
			}
			break;
		}
		case -2:// 是否开启音乐
		{
			BattleGame.fillViewBlack(0,0);
			RenderQueue.queueText("是否开启音乐", 120, 160, (byte)4,0xffffff,0);
			drawSoftKeys("开启", "关闭",0);
			break;
		}
		case -1:// 初始加载
		{
			fillScreen(drawGraphics, 0);
			String msg = "初始加载中";
			// Shows 0 to 3 dots, each count held for two frames; for example timer 13 gives 13 % 8
			// = 5, then 5 / 2 = 2 dots.
			int count = (screenTimer % 8) / 2;
			for (int i = 1; i <= count; i++) msg += ".";
			RenderQueue.queueText(msg, LevelView.cameraX + 240 - 120, LevelView.cameraY + 320,(byte) 2, 0xffffff,7000);
			screenTimer++;
			break;
		}
		case 2:{// 主菜单
			// During the first 13 frames five title pieces slide in, each starting two frames
			// after the previous one. The x position comes from its own table at index screenTimer
			// minus the start frame, clamped to the last entry, so every piece stops at its final
			// x.
			if (screenTimer < 13) {
				RenderQueue.queueImageAuto(2, 0, LevelView.cameraX,
						LevelView.cameraY - cameraOffset, (byte) 0, (byte) 0, 0);
				// Piece 1 appears at frame 1 at x 220 and steps through 80 and 4 to rest at 17
				// from frame 4 on.
				int[] imgx = { 220, 80, 4, 17 };
				if (screenTimer > 0) {
					RenderQueue.queueImageAuto(2, 1, LevelView.cameraX + (imgx[(screenTimer - 1) > 3 ? 3 : screenTimer - 1]),
							(LevelView.cameraY + 232 - cameraOffset), (byte) 2, (byte) 0, 0);
				}

				imgx = new int[] { 220, 80, 30, 41 };
				if (screenTimer > 2) {
					RenderQueue.queueImageAuto(2, 2, LevelView.cameraX + (imgx[(screenTimer - 3) > 3 ? 3 : screenTimer - 3]),
							(LevelView.cameraY + 232 - cameraOffset), (byte) 2, (byte) 0, 0);
				}
				imgx = new int[] { 220, 80, 61, 71 };
				if (screenTimer > 4) {
					RenderQueue.queueImageAuto(2, 3, LevelView.cameraX + (imgx[(screenTimer - 5) > 3 ? 3 : screenTimer - 5]),
							(LevelView.cameraY + 232 - cameraOffset), (byte) 2, (byte) 0, 0);
				}
				imgx = new int[] { 212, 131, 96, 108 };
				if (screenTimer > 6) {
					RenderQueue.queueImageAuto(2, 4, LevelView.cameraX + (imgx[(screenTimer - 7) > 3 ? 3 : screenTimer - 7]),
							(LevelView.cameraY + 232 - cameraOffset), (byte) 2, (byte) 0, 0);
				}
				imgx = new int[] { 216, 125, 145 };
				if (screenTimer > 8) {
					RenderQueue.queueImageAuto(2, 5, LevelView.cameraX + (imgx[(screenTimer - 9) > 2 ? 2 : screenTimer - 9]),
							(LevelView.cameraY + 232 - cameraOffset), (byte) 2, (byte) 0, 0);
				}

			}

			// Frames 12 to 14 draw images 12 and 13 with a small bounce, then image 14 settles in;
			// frame 16 skips it once for a flicker.
			if (screenTimer == 12) {
				RenderQueue.queueImageAuto(2, 12, LevelView.cameraX, (LevelView.cameraY - cameraOffset - 8),
						(byte) 0, (byte) 0, 0);
			}
			if (screenTimer == 13) {
				RenderQueue.queueImageAuto(2, 12, LevelView.cameraX, (LevelView.cameraY - cameraOffset),
						(byte) 0, (byte) 0, 0);
			}

			if (screenTimer == 14) {
				RenderQueue.queueImageAuto(2, 13, LevelView.cameraX, (LevelView.cameraY - cameraOffset),
						(byte) 0, (byte) 0, 0);
			}

			if (screenTimer >= 15 && (screenTimer != 16)) {
				RenderQueue.queueImageAuto(2, 14, LevelView.cameraX, (LevelView.cameraY- cameraOffset),
						(byte) 0, (byte) 0, 0);
			}
			if (screenTimer >= 17) {
				RenderQueue.queueImageAuto(2, 14, LevelView.cameraX, (LevelView.cameraY - cameraOffset),
						(byte) 0, (byte) 0, 0);
			}

			if (screenTimer >= 17) {
				RenderQueue.queueImageAuto(2, 7, LevelView.cameraX + 240 / 2,
						(LevelView.cameraY - cameraOffset + 258),
						(byte) 5, (byte) 0, 0);
			}

			// Arrows and the menu label appear only after frame 17, which matches keyPressed
			// ignoring keys until then; the label is row cursorFrames[menuCursor] of the 22-px
			// strip.
			if (screenTimer > 17) {
				RenderQueue.queueImageAuto(2, 9, LevelView.cameraX + 10,
						(LevelView.cameraY + 285 - cameraOffset), (byte) 0, (byte) 0, 2);
				RenderQueue.queueImageAuto(2, 9, LevelView.cameraX+240-10,
						(LevelView.cameraY + 285 - cameraOffset), (byte) 6, (byte) 1, 2);
				// 菜单选项文字
				RenderQueue.queueImageRegion(2, 8, LevelView.cameraX + 240 >> 1, (LevelView.cameraY +278 + 6 - cameraOffset), 0,
						(cursorFrames[menuCursor]) * 22, 92, 22, (byte) 3, (byte) 0, 2);
			}
			// The counter keeps rising while the menu is open; screen 69 sets it to 78 on return
			// to skip the intro.
			screenTimer++;
			break;
		}
		case 3:// 游戏菜单
		{
			RenderQueue.queueImageAuto(5, 9, LevelView.cameraX + (240) / 2, (LevelView.cameraY + (320) / 2),
					(byte) 4, (byte) 0, 6000);
			// Buttons 0 to 2 fill the top row and buttons 3 and 4 the bottom row, with the fifth
			// one moved one column right. The cursor uses the same grid: column screenTimer % 3,
			// row screenTimer / 3, and item 4 is pushed one more column, so item 4 lands at column
			// 2 of row 1.
			byte[] buttons = { 17, 15, 16, 18, 19 };
			for (int i = 0; i < buttons.length; i++) {
				RenderQueue.queueImageArray(5, 7, (LevelView.cameraX) + 43 + (i % 3) * 62 + (i == 4 ? 62 : 0),
					(LevelView.cameraY) + 60 + (i / 3) * 147, rects[buttons[i]],
						(byte) 0, (byte) 0, 6001);
			}
			// 选中光标
			RenderQueue.queueImageRegion(4, 15, (LevelView.cameraX) + 80 + (screenTimer % 3) * 62 + 12 + 3 + (screenTimer == 4 ? 62 : 0),
					(LevelView.cameraY) + 106 + (screenTimer / 3) * 147 + 12 + 3, 0, 0,
					24, 31, (byte) 8, (byte) 0, 6001);
			if (BattleGame.mode == 0) {
				RenderQueue.queueDigits(chapter + 1, 5, 10,
						(LevelView.cameraX ) + 77, (LevelView.cameraY ) + 143, 11, 0, (byte) 0, 6001);
				// -
				RenderQueue.queueImageRegion(5, 10, (LevelView.cameraX ) + 107, (LevelView.cameraY ) + 143, 280, 0, 28, 28,
						(byte) 0, (byte) 0, 6001);
				// Levels are shown as chapter-level, for example "2 - 5" for chapter index 1 and
				// levelIndex 13, since 13 % 9 + 1 = 5.
				RenderQueue.queueDigits(levelIndex % 9 + 1, 5, 10,
						(LevelView.cameraX ) + 144, (LevelView.cameraY ) + 143, 11, 0, (byte) 0, 6001);
			}

			stage.render(g);
			break;
		}
		case 4:// 声音设定
			// 背景
			for(int rectH=0;rectH<5;rectH++){
				for(int rectV=0;rectV<6;rectV++){
					RenderQueue.queueImageAuto(2, 11, LevelView.cameraX + 60*rectH, LevelView.cameraY+60*rectV,
							(byte) 6, (byte) 1, 0);
				}
			}
			// 标题
			RenderQueue.queueImageAuto(2, 6, LevelView.cameraX, LevelView.cameraY+20, (byte) 0, (byte) 0, 0);
			RenderQueue.queueText("是否开启音乐", LevelView.cameraX + 120, LevelView.cameraY + 160, (byte)4,0xffffff,0);
			drawSoftKeys("开启", "关闭",0);
			break;
		case 5: // 游戏帮助
			drawList(HELP_TEXT);
			break;
		case 6: // 游戏关于
			drawList(AUTHOR_TEXT);
			break;
		case 7: // 游戏中
		case 15: // 游戏中(新入关卡)
		case 28: {
			if(screenId == 28){
				// Screen 28 eases the camera back left by 40 px per frame until it reaches 0.
				LevelView.cameraX = (short) Math.max(LevelView.cameraX -= 40, 0);
			}

			// Screen 15 waits 20 frames, pans right 8 px per frame until cameraX equals mapWidth
			// minus viewWidth, holds 30 frames, then pans back to 0 and enters play screen 7
			// without a fade.
			if (screenId == 15) {
				// 镜头先移到地图右端 停留后再移回左端
				if (screenTimer >= 20) {
					if (introPanState == 0) {
						introPanWait = 0;
						if ((LevelView.cameraX = (short) Math.min(LevelView.cameraX += 8,
								LevelView.mapWidth - LevelView.viewWidth)) == LevelView.mapWidth - LevelView.viewWidth)
							introPanState = 1;
					}
					if (introPanState == 1) {
						introPanWait++;
						if (introPanWait >= 30) {
							introPanState = 2;
						}
					}
					if (introPanState == 2) {
						introPanWait = 0;
						if ((LevelView.cameraX = (short) Math.max(LevelView.cameraX -= 8, 0)) == 0) {
							introPanState = 0;
							changeScreen((byte) 7, 0);
						}
					}
				}
				screenTimer++;
			}
			// Every play screen advances the game one step per paint before rendering, so game
			// speed follows the repaint rate.
			stage.update();
			stage.render(g);
			// 力量槽
			if(screenId == 28){
			RenderQueue.queueImageAuto(5, 2, 13, 82, (byte) 0, (byte) 0, 0);
			// The bar fills upward. It draws a slice shotPower px tall, taken from the bottom of
			// the 107 px source and anchored at y 189.
			RenderQueue.queueImageRegion(5, 3, 13, 189, 0,107-shotPower,44, shotPower, (byte) 2, (byte) 0, 0);

			// The marker beside the bar shows the last shot's power on ranks above 2 without the
			// guide line; otherwise it shows the best power for the rank.
			if (BattleGame.rank > 2 && !guideLineOn) {
				if(lastShotPower!=0){
					RenderQueue.queueImageAuto(5, 18, 2, 189 - lastShotPower + 5, (byte) 2, (byte) 0, 0);
					}
			}else{
				RenderQueue.queueImageAuto(5, 36, 2, 189 - PakLoader.bestShots[BattleGame.rank][1] + 5, (byte) 2, (byte) 0, 0);
			}

			// In the tutorial the bar freezes at the recommended power: once shotPower equals the
			// best value the flags are set and the step below is skipped. Since the bar starts at
			// 0 and moves by 2, only even values and 107 are ever reached.
			boolean inputAllowed = false;
			//第一关的指引
			if (BattleGame.rank == 0 && BattleGame.instance.stepTimer >= 65
					&& BattleGame.instance.tutorialFlags[BattleGame.rank][1] == 1
					&& shotPower == PakLoader.bestShots[BattleGame.rank][1]) {
				stage.tutorialFlags[BattleGame.rank][2] = 1;
				inputAllowed = true;
				stage.canStep=true;
			}
			//其他关卡的指引
			if ((BattleGame.rank == 1|| BattleGame.rank == 2||BattleGame.rank ==5|| BattleGame.rank ==9)
					&& BattleGame.instance.stepTimer > 12 && BattleGame.instance.tutorialFlags[BattleGame.rank][0] == 1
					&& shotPower == PakLoader.bestShots[BattleGame.rank][1]) {
				stage.tutorialFlags[BattleGame.rank][1] = 1;
				inputAllowed = true;
				if(stage.stepTimer<30){
					stage.waitingInput = false;
					stage.canStep=true;
				}
			}
			// The bar bounces between 0 and 107, two pixels per frame, so one full up-and-down
			// cycle takes about 107 frames.
			if(!inputAllowed){
				if (shotPowerFalling == false) {
					shotPower +=2;
					if (shotPower >= 107) {
						shotPower = 107;
						shotPowerFalling = !shotPowerFalling;
					}
				} else {
					shotPower -=2;
					if (shotPower <= 0) {
						shotPower = 0;
						shotPowerFalling = !shotPowerFalling;
					}
				}
			}
			}
			break;
		}
		case 8: // 通关画面
		{
			fillScreen(drawGraphics, 0);
			BattleGame.fillViewBlack(0, 0);

			int xx = LevelView.cameraX;
			int yy = LevelView.cameraY;
			int tx = 100;
			int ty = 220;
			RenderQueue.queueImageAuto(10, 0,(xx+ tx - 71), yy+ ty - 124 , (byte) 0, (byte) 0, 5000);
			RenderQueue.queueImageAuto(10, 1,(xx+ tx - 68 + 100), (yy + ty - 132), (byte) 0, (byte) 0, 5000);
			RenderQueue.queueImageAuto(10, 2, (xx+ tx - 68 + 47), (yy - 31 + ty), (byte) 0, (byte) 0, 5000);
			screenTimer++;
			// The all-clear picture stays 50 frames, then loading task 5 leads to the main menu.
			if (screenTimer >= 50) {
				changeScreen(((byte) 1), 0);
				BattleGame.scheduleTask((byte) 5, (byte) 2);
			}
			break;
		}
		case 9: // 暂停页
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);

			// Drawn straight on the Graphics rather than queued; the title turns red on every
			// third frame.
			g.setColor(frameCount % 3 == 0 ? 0xFF0000 : 0xFFFFFF);
			g.drawString("暂 停", 120, 160, Graphics.TOP | Graphics.HCENTER);

			g.drawString("按右软键返回", 120, 180, Graphics.TOP | Graphics.HCENTER);
		}
			break;
		case 13: // 过场动画 竖条逐个收起
		{
			// 240 / 15 + 1 = 17 vertical bars. Bar j starts to shrink when barIndex reaches j: it
			// moves right 3 px and loses 3 px of width per frame. The wipe runs while barIndex is
			// at most 17 + 5 = 22.
			byte rowCount = (byte) ((240) / gridSize + 1);
			int t;
			if (barIndex <= rowCount + (gridSize / 3)) {
				for (int j = 0; j < rowCount; j++) {
					// Bars not yet reached are drawn at the full 15 px width, so the screen stays
					// black until the wipe reaches them.
					if (barIndex >= j) {
						RenderQueue.queueRect(LevelView.cameraX + 3 * (barIndex - j) + j * gridSize, LevelView.cameraY,
								Math.max(0, 12 - (barIndex - j) * 3), 320, true, (byte) 0, 0, 9999);
					} else {
						RenderQueue.queueRect(LevelView.cameraX + j * gridSize, LevelView.cameraY, gridSize, 320,
								true, (byte) 0, 0, 9999);
					}
				}
				barIndex++;
				t = 0;
			} else {
				barIndex = 0;
				t = 1;
			}
			// After the last bar has closed the counter is reset and play starts with a fade.
			if (t == 1) {
				changeScreen((byte) 7, 1);
			}
			break;
		}
		case 14: // 出场动画
			drawIntroFade();
			break;
		case 16: // 完整通关
			fillScreen(drawGraphics, 0x000000);
			drawEnding();
			break;
		case 17:
			fillScreen(drawGraphics, 0x000000);
			break;
		case 29: // 商城
		{
			BattleGame.instance.render(g);
			for (int i = 0; i < 3; i++) {
				RenderQueue.queueImageAuto(5, i + 51, LevelView.cameraX + 120, LevelView.cameraY + 30 + i * 80,
						(byte) 3, (byte) 0, 5000);
			}
			RenderQueue.queueImageRegion(5, 27, LevelView.cameraX, LevelView.cameraY + 320, 0, 0, 67, 32, (byte) 2,
					(byte) 0, 9000);
			RenderQueue.queueImageRegion(5, 27, LevelView.cameraX + 240, LevelView.cameraY + 320, 0, 32, 67, 32,
					(byte) 8, (byte) 0, 9000);
			// Cursor for the three shop items, 80 px apart, placed by screenTimer 0..2.
			RenderQueue.queueImageRegion(4, 15, LevelView.cameraX + 120 + 30, LevelView.cameraY + 30 + screenTimer * 80 + 40,
					0, 0, 24, 31, (byte) 0, (byte) 0, 5000);
			break;
		}
		case 30: // 章节选择
		{
			// screenTimer is the chapter shown 0..4; images 20 + chapter and 25 + chapter are
			// loaded by the key handler. A locked chapter other than chapter 0 shows the right
			// half of its 262-px-wide picture (x offset 131).
			RenderQueue.queueImageAuto(4, 20 + screenTimer, LevelView.cameraX, LevelView.cameraY,
				(byte) 0, (byte) 0, 5000);
			RenderQueue.queueImageAuto(2, 9, LevelView.cameraX, (LevelView.cameraY +(320)/2-58/3),
					(byte) 0, (byte) 0, 6001);
			RenderQueue.queueImageAuto(2, 9, LevelView.cameraX+240,(LevelView.cameraY + (320)/2-58/3),
					(byte) 6, (byte) 1, 6001);
			RenderQueue.queueImageArray(5, 7,LevelView.cameraX, LevelView.cameraY + 320, rects[9],
				 (byte) 2, (byte) 0, 6001);
			// 标题
			RenderQueue.queueImageAuto(4, 16,LevelView.cameraX+(240 ) / 2, LevelView.cameraY + 53 - 48, (byte) 3, (byte) 0, 6001);
			RenderQueue.queueImageRegion(4, 17, LevelView.cameraX+(240 ) / 2, LevelView.cameraY + 57 - 48, 0, 32 * screenTimer, 97, 32, (byte) 3, (byte) 0, 6001);
			RenderQueue.queueImageArray(5, 7,LevelView.cameraX + 240, LevelView.cameraY + 320, rects[17],
				 (byte) 8, (byte) 0, 6001);

			// 章节图 未解锁时取右半边
			RenderQueue.queueImageRegion(4, 25 + screenTimer,LevelView.cameraX+(240) / 2, LevelView.cameraY + (320) / 2,
					(chapterLocks[screenTimer] != 0 && screenTimer != 0) ? 131 : 0,0, 131, 131, (byte) 4, (byte) 0, 6000);
			break;
		}
		case 31: // 关卡选择
		{
			RenderQueue.queueImageAuto(4, 20 + chapter, LevelView.cameraX, LevelView.cameraY,
					(byte) 0, (byte) 0, 5000);
			RenderQueue.queueImageArray(5, 7,LevelView.cameraX, LevelView.cameraY + 320, rects[9],
				 (byte) 2, (byte) 0, 6001);
			RenderQueue.queueImageArray(5, 7,LevelView.cameraX + 240, LevelView.cameraY + 320, rects[17],
				 (byte) 8, (byte) 0, 6001);

			// 选中光标
			RenderQueue.queueImageRegion(4, 15, LevelView.cameraX + 80 + (screenTimer % 3) * 65 + 8 + 2,LevelView.cameraY + 106 + (screenTimer / 3) * 60+ 28 + 2, 0, 0,
					24, 31, (byte) 8, (byte) 0, 6001);
			// The 3×3 level grid: cell i sits at column i % 3 (65 px apart) and row i / 3 (60 px
			// apart). Open and cleared levels show the chapter's tile (37 px per chapter in the
			// source) with the number; any other state shows the lock.
			for (int i = 0; i < 9; i++) {
				if ((levelStates[chapter * 9 + i] != 2 && levelStates[chapter * 9 + i] != 0)) {
					RenderQueue.queueImageAuto(4, 14, LevelView.cameraX + 80 + (i % 3) * 65 - 25,LevelView.cameraY + 106 + (i / 3) * 60,
							(byte) 4, (byte) 0, 6000);
				} else {
					RenderQueue.queueImageRegion(4, 12, LevelView.cameraX + 80 + (i % 3) * 65 - 25,LevelView.cameraY + 106 + (i / 3) * 60, chapter * 37, 0,
							37, 49, (byte) 4, (byte) 0, 6000);
					RenderQueue.queueDigits(i + 1, 5, 35,
							LevelView.cameraX + 80 + (i % 3) * 65 - 35 + 5,LevelView.cameraY + 106 + (i / 3) * 60 - 20 + 5, 12, 0, (byte) 0, 6001);
				}
				// Cleared levels add their best star count, stars 11 px apart under the tile.
				if ((levelStates[chapter * 9 + i] == 2)) {
					for (int j = 0; j < levelStars[chapter * 9 + i]; j++) {
						RenderQueue.queueImageAuto(4, 13,LevelView.cameraX + 38 + (i % 3) * 65 + j * 11,LevelView.cameraY + 120 + (i / 3) * 60,
								(byte) 0, (byte) 0, 6000);
					}
				}
			}
			// 提示
			RenderQueue.queueImageAuto(4, 16, LevelView.cameraX + (240) / 2,LevelView.cameraY + 40 - 10, (byte) 3, (byte) 0, 6001);
			// 绘制关数
			RenderQueue.queueDigits(chapter + 1, 5, 34,
					LevelView.cameraX + 64,LevelView.cameraY + 37 + 9 - 10, 11, 0, (byte) 0, 6001);
			RenderQueue.queueImageRegion(5, 34, LevelView.cameraX + 106,LevelView.cameraY + 37 + 9 - 10, 260, 0, 26, 25,
					(byte) 0, (byte) 0, 6001);
			RenderQueue.queueDigits(screenTimer + 1, 5, 34,
					LevelView.cameraX + 148,LevelView.cameraY + 37 + 9 - 10, 11, 0, (byte) 0, 6001);
			break;
		}
		case 32: // 结算
		{
			// 剩余的每只小鸡依次加1000分
			for (int i = 0; i < PakLoader.chickenCounts[BattleGame.rank].length; i++) {
				// Each remaining chicken slot i is shown from frame 8 × i to 8 × i + 8 and added
				// to the score exactly once, on frame 8 × i; for example slot 2 is shown on frames
				// 16 to 24 and added on frame 16.
				if (screenTimer >= i << 3 && screenTimer <= (i << 3) + 8) {
					RenderQueue.queueDigits(PakLoader.chickenCounts[BattleGame.rank][BattleGame.slotOrder[i]] * 1000, 5, 10,
							LevelView.cameraX + 10 + 55,LevelView.cameraY + 45 + i * 25 - 18, 11, 0, (byte) 2, 6001);
					if (screenTimer == i << 3) {
						BattleSprite.levelScore += PakLoader.chickenCounts[BattleGame.rank][BattleGame.slotOrder[i]] * 1000;
					}
				}
			}
			screenTimer++;
			// After 48 frames the reward screen opens with the cursor on item 2, next level;
			// screenTimer is set after changeScreen because changeScreen zeroes it.
			if (screenTimer >= 48) {
				resultFrame = 0;
				if (BattleSprite.levelScore >= 3000) {
					SoundPlayer.playSound(SoundPlayer.soundSlot4, 1);
				}
				changeScreen(((byte) 34), 0);
				screenTimer = 2;
			}
			stage.render(g);
			break;
		}
		case 33: // 失败
		{
			RenderQueue.queueImageAuto(5, 9, LevelView.cameraX + (240 ) / 2, LevelView.cameraY + (320 ) / 2,
					(byte) 4, (byte) 0, 6000);
			byte[] buttons = { 17, 15, 18, 19 };
			for (int i = 0; i < buttons.length; i++) {
				RenderQueue.queueImageArray(5,  7, LevelView.cameraX + 37 + 124 * (i % 2),LevelView.cameraY + 65 + (i / 2) * 140, rects[buttons[i]],
						 (byte) 0, (byte) 0, 6001);
			}
			RenderQueue.queueDigits(chapter + 1, 5, 10,
					LevelView.cameraX + 77,LevelView.cameraY + 143, 11, 0, (byte) 0, 6001);
			// -
			RenderQueue.queueImageRegion(5, 10, LevelView.cameraX + 107,LevelView.cameraY + 143, 280, 0, 28, 28,
					(byte) 0, (byte) 0, 6001);
			RenderQueue.queueDigits(levelIndex % 9 + 1, 5, 10,
					LevelView.cameraX + 144,LevelView.cameraY + 143, 11, 0, (byte) 0, 6001);
			//选中
			RenderQueue.queueImageRegion(4,15, LevelView.cameraX + 77 + 18 + 124 * (screenTimer % 2),LevelView.cameraY + 85 + (screenTimer / 2) * 140 + 47, 0, 0,
					24, 31, (byte) 8, (byte) 0, 6001);
			// The defeated chicken switches between pose 2 and pose 3 every 10 frames.
			byte[] poses = { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
			RenderQueue.queueFrames(3, 4,
			PakLoader.spriteFrameData[ 4],
			PakLoader.spriteClipData[ 4],(LevelView.cameraX + 93)+10,
			(LevelView.cameraY + 138) + 84, poses[frameCount % 20], false, (byte) 2, 6002);
			stage.render(g);
			break;
		}
		case 34: // 通关奖励
		{
			// From 3000 points on everything on this screen is drawn 30 px lower to leave room for
			// the full-score badge.
			RenderQueue.queueImageAuto(5, 9, (LevelView.cameraX + (240 ) / 2), (LevelView.cameraY + (320 ) / 2+ (BattleSprite.levelScore >= 3000 ? 30
							: 0)), (byte) 4, (byte) 0, 6000);
			byte[] buttons = { 17, 15, 16 };
			for (int i = 0; i < buttons.length; i++) {
				RenderQueue.queueImageArray(5, 7, (LevelView.cameraX ) + 43 + i * 62,(LevelView.cameraY ) + 60 + 147+ (BattleSprite.levelScore >= 3000 ? 30
						: 0), rects[buttons[i]],
						 (byte) 0, (byte) 0, 6001);
			}
			for (int i = 0; i < 3; i++) {
				// 空星
				RenderQueue.queueImageRegion(5, 15, (LevelView.cameraX ) + 42 + i * 61,LevelView.cameraY + 91 + (BattleSprite.levelScore >= 3000 ? 30
						: 0), 49, 0, 49, 48, (byte) 0, (byte) 0, 6001);
			}
			// Stars: 3 from 3000 points, 1 below 1000, otherwise 2; for example 1500 points gives
			// 2 stars.
			int starCount;
			if (BattleSprite.levelScore >= 3000) {
				starCount = 3;
			} else if (BattleSprite.levelScore < 1000) {
				starCount = 1;
			} else {
				starCount = 2;
			}
			// Star n explodes at resultFrame 0, 20 or 40 and is drawn 10 frames later. The
			// full-score badge follows at 55, and keys wait for 60.
			if ((starCount >= 1 && resultFrame == 0) || (starCount >= 2 && resultFrame == 20)
					|| (starCount >= 3 && resultFrame == 40)) {
				// 爆炸
				EffectManager.addEffect((LevelView.cameraX ) + 70 - 4 + 61 * (resultFrame / 20),(LevelView.cameraY ) + 101 + 16+ (BattleSprite.levelScore >= 3000 ? 30
						: 0), 13, 0, 9010, 1, -1, 0, 9010);
			}
			if (starCount >= 1 && resultFrame >= 10) {
				RenderQueue.queueImageRegion(5, 15, (LevelView.cameraX ) + 42,(LevelView.cameraY ) + 91 + (BattleSprite.levelScore >= 3000 ? 30
						: 0), 0, 0, 49, 48, (byte) 0, (byte) 0, 6001);
			}
			if (starCount >= 2 && resultFrame >= 30) {
				RenderQueue.queueImageRegion(5, 15, (LevelView.cameraX ) + 42 + 61,(LevelView.cameraY ) + 91 + (BattleSprite.levelScore >= 3000 ? 30
						: 0), 0, 0, 49, 48, (byte) 0, (byte) 0, 6001);
			}
			if (starCount >= 3 && resultFrame >= 50) {
				RenderQueue.queueImageRegion(5, 15, (LevelView.cameraX ) + 42 + 122,(LevelView.cameraY ) + 91 + (BattleSprite.levelScore >= 3000 ? 30
						: 0), 0, 0, 49, 48, (byte) 0, (byte) 0, 6001);
			}
			// 满分标志
			if (BattleSprite.levelScore >= 3000 && resultFrame >= 55) {
				RenderQueue.queueImageAuto(5, 54, (LevelView.cameraX ) + 120,(LevelView.cameraY ) + 42, (byte) 3, (byte) 0, 6001);
			}
			// 关数
			RenderQueue.queueDigits(chapter + 1, 5, 10,
					(LevelView.cameraX ) + 77,(LevelView.cameraY ) + 143+ (BattleSprite.levelScore >= 3000 ? 30
							: 0), 11, 0, (byte) 0, 6001);
			// -
			RenderQueue.queueImageRegion(5, 10, (LevelView.cameraX ) + 107,(LevelView.cameraY ) + 143+ (BattleSprite.levelScore >= 3000 ? 30
							: 0), 280, 0, 28, 28, (byte) 0, (byte) 0, 6001);
			RenderQueue.queueDigits(levelIndex % 9 + 1, 5, 10,
					(LevelView.cameraX ) + 144,(LevelView.cameraY ) + 143+ (BattleSprite.levelScore >= 3000 ? 30
							: 0), 11, 0, (byte) 0, 6001);

			// 得分
			RenderQueue.queueDigits(BattleSprite.levelScore, 5, 14,
					LevelView.cameraX+122, LevelView.cameraY + 184 + (BattleSprite.levelScore >= 3000 ? 30
							: 0), 11, 0, (byte) 0, 6001);
			RenderQueue.queueImageRegion(5, 16, (LevelView.cameraX ) + 57,(LevelView.cameraY ) + 184
					+ (BattleSprite.levelScore >= 3000 ? 30 : 0), 0, 14, 62, 14, (byte) 0, (byte) 0, 6001);
			// 选中光标
			RenderQueue.queueImageRegion(4, 15, (LevelView.cameraX ) + 96 + screenTimer * 61,(LevelView.cameraY ) + 267
					+ (BattleSprite.levelScore >= 3000 ? 30 : 0), 0, 0, 24, 31,
					(byte) 8, (byte) 0, 6001);
			resultFrame++;

			stage.render(g);

			break;
		}
		case 35: // 开场
			RenderQueue.queueImageAuto(7, chapter + 1, LevelView.cameraX, LevelView.cameraY, (byte) 0, (byte) 0, 1000);
			// The opening picture is revealed in stages: the lower band is covered until frame 120
			// and the top band until frame 60; the continue icon appears from frame 200.
			if (screenTimer <= 120) {
				RenderQueue.queueRect(LevelView.cameraX, LevelView.cameraY + 231, LevelView.viewWidth, LevelView.viewHeight, true, (byte) 0, 0,4000);
			}
			if (screenTimer <= 60) {
				RenderQueue.queueRect(LevelView.cameraX, LevelView.cameraY, LevelView.viewWidth, 112, true, (byte) 0, 0,4000);
			}
			if (++screenTimer >= 200) {
				RenderQueue.queueImageArray(5, 7, LevelView.cameraX + 5,LevelView.cameraY +320- 5,
		               rects[9], (byte) 2, (byte) 0, 4000);
			}
			break;
		case 37: // 支付结果页
		{
			RenderQueue.queueImageAuto(5, 9, (LevelView.cameraX + (240 ) / 2), (LevelView.cameraY + (320 ) / 2),
					(byte) 4, (byte) 0, 6000);
			byte[] buttons = { 17, 15, 18, 19 };
			for (int i = 0; i < buttons.length; i++) {
				RenderQueue.queueImageArray(5, 7,(LevelView.cameraX ) + 37 + 124 * (i % 2),(LevelView.cameraY ) +
		 				65 + (i / 2) * 140, rects[buttons[i]],
						 (byte) 0, (byte) 0, 6001);
			}
			RenderQueue.queueDigits(BattleSprite.defenseScore, 5, 14,
					(LevelView.cameraX ) + 130,(LevelView.cameraY ) + 144, 11, 0, (byte) 0, 6001);
			// -
			RenderQueue.queueImageAuto(5, 16, (LevelView.cameraX ) + 45,(LevelView.cameraY ) + 143, (byte) 0, (byte) 0, 6001);
			RenderQueue.queueDigits(BattleSprite.defenseBest, 5, 14,
					(LevelView.cameraX ) + 130,(LevelView.cameraY ) + 143 + 14, 11, 0, (byte) 0, 6001);
			// 选中光标
			RenderQueue.queueImageRegion(4, 15,(LevelView.cameraX + 77 + 18) + (screenTimer % 2) * 124,(LevelView.cameraY + 85) +
	 				(screenTimer / 2) * 140 + 47, 0,0, 24, 31, (byte) 8, (byte) 0, 6001);
			stage.render(g);
			break;
		}
		case 64: // 推荐游戏
		{
			fillScreen(g, 0);
			RenderQueue.queueImageAuto(8, 3 + recommendedIndex, LevelView.cameraX + 32, LevelView.cameraY + 30,
					(byte) 0, (byte) 0, 1);
			RenderQueue.queueText( recommendedNames[recommendedIndex],
					LevelView.cameraX + (240 - 9 * charWidth) / 2, LevelView.cameraY + 110, (byte) 0, 0xffffff,  1);
			String[] strs = RenderQueue.splitLines(recommendedDescs[recommendedIndex], 10);
			for (int i = 0; i < strs.length; i++) {
				RenderQueue.queueText(strs[i],
						LevelView.cameraX + (240 - 10 * charWidth) / 2, LevelView.cameraY + 110 + 20 + i * 20,
						(byte) 0, 0xffffff, 1);
			}
			RenderQueue.queueImageAuto(8, 2,LevelView.cameraX + 40, LevelView.cameraY + 30 + 165 +10, (byte) 0, (byte) 0, 1);
			// 滚动进度条
			RenderQueue.queueImageAuto(8, 1, LevelView.cameraX + 67,LevelView.cameraY + 255, (byte) 0, (byte) 0, 1);
			RenderQueue.queueRect(LevelView.cameraX + 70,LevelView.cameraY + 258, scrollTick << 1, 3, true,(byte) 0, 0xFF0000,1);
			// 左右箭头
			RenderQueue.queueImageAuto(8, 0, LevelView.cameraX + 3 + ((screenTimer % 4 < 2) ? 0 : -1),
					LevelView.cameraY + 220, (byte) 0, (byte) 0, 1);
			RenderQueue.queueImageAuto(8, 0,
					LevelView.cameraX + 240 - 18 + ((screenTimer % 4 < 2) ? 0 : 1),
					LevelView.cameraY + 220, (byte) 0, (byte) 1, 1);
			// 定时切换下一个
			scrollTick++;
			// The shown game changes every 51 frames; keypad left and right also reset scrollTick.
			if (scrollTick > 50) {
				scrollTick = 0;
				recommendedIndex = recommendedIndex == recommendedNames.length - 1 ? 0 : recommendedIndex + 1;
			}
			RenderQueue.queueText("免费下载", LevelView.cameraX + 2,LevelView.cameraY + 320 - 2,
					(byte) 2, 0xFFF8A9, 500);
			RenderQueue.queueText("返回菜单", LevelView.cameraX + 240 - 2,LevelView.cameraY + 320 - 2,
					(byte) 8, 0xFFF8A9, 500);
			break;
		}
		case 66:// 退出游戏
		{
			fillScreen(g, 0);
			RenderQueue.queueText("是否退出游戏", LevelView.cameraX + 120, LevelView.cameraY + 160, (byte)4,0xffffff,0);
			// 底部左右 是 否
			drawSoftKeys("是",  "否",0);
			break;
		}
		case 67:// 返回主菜单
		{
			fillScreen(g, 0);
			RenderQueue.queueText("是否返回主菜单", 120, 160, (byte)4,0xffffff,0);
			// 底部左右 是 否
			drawSoftKeys("是",  "否",0);
			break;
		}
		case 68: {// 特种鸡介绍 从右侧滑入
			final int CELL_W = 60;
			final int CELL_H = 60;
			final int COLS = 7;
			final int ROWS = 7;

			// Every element of this page moves with slideOffsets[slideStep], except the corner
			// buttons, which stay fixed.
			int moveX = LevelView.cameraX + slideOffsets[slideStep];
			// 背景
			if (RenderQueue.getImage(2, 11) == null) {
				RenderQueue.loadImageGroupPart(2, new String[] { "11" });
			}
			for (int i = 0; i < COLS; i++) {
				for (int j = 0; j < ROWS; j++)
					RenderQueue.queueImageAuto(2, 11, moveX + (i * CELL_W), LevelView.cameraY + (j * CELL_H),
					(byte) 0, (byte) 0, 8000);
			}

			// 标题
			if (RenderQueue.getImage(2, 6) == null) {
				RenderQueue.loadImageGroupPart(2, new String[] { "6" });
			}
			RenderQueue.queueImageAuto(2, 6, moveX, (LevelView.cameraY + 12 - 25), (byte) 0, (byte) 0, 8000);

			// Ranks 1, 2, 5 and 9 introduce one special chicken each, so the page shows that
			// chicken on those ranks.
			switch (BattleGame.rank) {
				case 1 :
					selectedIndex = 1;
					break;
				case 2 :
					selectedIndex = 0;
					break;
				case 5 :
					selectedIndex = 2;
					break;
				case 9 :
					selectedIndex = 3;
					break;
			}
			//背景
			RenderQueue.queueImageAuto(9, 0,(moveX + 25) , LevelView.cameraY + 162 + 43,
			(byte) 0, (byte) 0, 8000);
			RenderQueue.queueImageAuto(9, 1,
					(moveX + 91),LevelView.cameraY + 214 + 43, (byte) 0, (byte) 0, 8000);

			drawStripes(LevelView.cameraY + 116);
			//鸡
			RenderQueue.queueImageAuto(9, 2 + selectedIndex,
					(moveX + chickenPoints[selectedIndex][0]),LevelView.cameraY + (chickenPoints[selectedIndex][1]) + 43, (byte) 0, (byte) 0, 8000);
			RenderQueue.queueImageArray(5,  7,LevelView.cameraX + 240, LevelView.cameraY + 320, rects[17],
					 (byte) 8, (byte) 0, 9001);
			// 文字
			for (int rows = 0; rows < 2; rows++) {
				RenderQueue.queueText(SPECIAL_CHICKEN_INFO[selectedIndex][rows],
						(moveX + 16) + 6,(LevelView.cameraY -25)+ (90 + rows * 20), (byte) 0, 0xffffff, 8000);
			}
			//按键区
			RenderQueue.queueImageArray(5,  7,LevelView.cameraX , LevelView.cameraY + 160-19, rects[13],
					 (byte) 0, (byte) 0, 9001);
			// The right arrow is hidden on the last chicken because the right key stops at index
			// 3.
			if(selectedIndex < 3)RenderQueue.queueImageArray(5,  7,LevelView.cameraX +240, LevelView.cameraY + (160-19), rects[14],
					 (byte) 6, (byte) 0, 9001);

			// The slide stops at index 4, where the offset is 0.
			if (slideStep != 4)
				slideStep++;
			// Once the slide has passed the last offset, the background group is released and
			// loading task 19 returns to play.
			if (slideStep == slideOffsets.length) {
				RenderQueue.removeImageGroup(2);
				changeScreen((byte) 1, 0);
				BattleGame.scheduleTask((byte) 19, (byte) 7);
				slideStep = 0;
			}
			break;
		}

		case 69: // 重新开始确认
		{
			if (RenderQueue.getImage(2, 11) == null) {
				RenderQueue.loadImageGroupPart(2, new String[] { "11" });
			}
			final int CELL_W = 60;
			final int CELL_H = 60;
			final int COLS = 5;
			final int ROWS = 7;
			for (int i = 0; i < COLS; i++) {
				for (int j = 0; j < ROWS; j++)
					RenderQueue.queueImageAuto(2, 11, LevelView.cameraX + (i * CELL_W), LevelView.cameraY + 160 + 58 - 65 + (j * CELL_H),
							(byte) 0, (byte) 0, 8000);
			}

			//使用提示
			String list = "重新开始游戏会清除存档，是否重新开始(游戏中购买的道具将清零)";
			int lineWidth=0;
			// Wraps every charLines characters: a 30-character prompt gives 30 / 11 + 1 = 3 lines
			// of 11, 11 and 8 characters.
			int lineCount = (list.length() / charLines) + 1;
			String colCell;
			for (int r = 0; r < lineCount; r++) {
				lineWidth = (((r + 1) * charLines) > list.length()) ? list.length() : ((r + 1) * charLines);
				colCell = list.substring(r * charLines, lineWidth);
				RenderQueue.queueText(colCell, LevelView.cameraX + 120, LevelView.cameraY + (160) + r * 20, (byte)3,0,8000);
			}
			RenderQueue.queueText("是", LevelView.cameraX,LevelView.cameraY + 320, (byte) 2, 0x000000, 8000);
			RenderQueue.queueText("否", LevelView.cameraX + 240,LevelView.cameraY + 320, (byte) 8, 0x000000, 8000);
			break;
		}
		case 70: // 新章节开启
		{
			int animFrame = 30;

			// From frame 9 the background alternates between images 30 and 31 every frame.
			if (screenTimer >= 9) {
				animFrame = (screenTimer % 2 == 0) ? 31 : 30;
			}
			RenderQueue.queueImageAuto(11, animFrame, LevelView.cameraX, LevelView.cameraY, (byte) 0, (byte) 0,7000);

			if (screenTimer == 5) {
				RenderQueue.queueImageAuto(11, 32, LevelView.cameraX + 35, LevelView.cameraY + 54, (byte) 0, (byte) 0,9000);
			}
			if (screenTimer == 6) {
				RenderQueue.queueImageAuto(11, 33, LevelView.cameraX + 9, LevelView.cameraY + (0 + 9), (byte) 0, (byte) 0,9000);
			}
			if (screenTimer == 7) {
				RenderQueue.queueImageAuto(11, 34, LevelView.cameraX, LevelView.cameraY, (byte) 0, (byte) 0,9000);
			}
			// The chapter picture shakes 2 px in its locked half until frame 6, then switches to
			// the unlocked left half, under flash images shown on frames 5, 6 and 7.
			if (screenTimer >= 6) {
				RenderQueue.queueImageRegion(4, 25 + chapter, LevelView.cameraX + 55,  LevelView.cameraY + 60, 0, 0,  131, 131, (byte) 0, (byte) 0, 8000);
			}
			if (screenTimer < 6) {
				RenderQueue.queueImageRegion(4, 25 + chapter, LevelView.cameraX + 55, LevelView.cameraY + (60+((screenTimer % 2 == 0) ? 2 : 0)), 131, 0, 131, 131, (byte) 0, (byte) 0, 9000);
			}

			// The continue button appears after frame 18, while keys are taken from frame 17.
			if (screenTimer > 18) {
				RenderQueue.queueImageArray(5, 7,LevelView.cameraX, LevelView.cameraY + 320, rects[9],
					 (byte) 2, (byte) 0, 9001);
			}
			screenTimer++;

			break;
		}
		case 71: // 计费提示
		{
			BattleGame.viewport.drawScene(g);
			String[] instructions = {
					"化身超人，速度更快，力量更大，更给力！",
					"化身火影忍者，砂之幻象，开始群殴！",
					"化身蝙蝠侠，拥有破除一切的勇气，炸开所有束缚！",
					"变身超级马里奥，丢下炮弹，消灭一切！",
					"愤怒的阿呆，愤怒狂奔，本关敌人皆成炮灰，获得最高得分！",
					"最劲爆的手机游戏愤怒的小鸟姐妹篇！立即开启后续所有关卡附赠特有的防守模式并获得超值小鸡大礼包！各种神奇小鸡免费用！",
					"开启超级辅助线，力度，角度无需烦恼，高分如此简单！"
			};
			// The chapter-unlock prompt uses the striped full-screen layout with soft keys at the
			// bottom; the others use a band with the keys at y 197.
			if (menuMode == 5) {
				//彩色线
				drawStripes(153+LevelView.cameraY);
				if (RenderQueue.getImage(2, 11) == null) {
					RenderQueue.loadImageGroupPart(2, new String[] { "11" });
				}
				final int CELL_W = 60;
				final int CELL_H = 60;
				final int COLS = 5;
				final int ROWS = 7;
				for (int i = 0; i < COLS; i++) {
					for (int j = 0; j < ROWS; j++)
						RenderQueue.queueImageAuto(2, 11, LevelView.cameraX + (i * CELL_W), LevelView.cameraY + 160 + 58 - 65 + (j * CELL_H),
								(byte) 0, (byte) 0, 8000);
				}
			} else {
				for (int i = 0; i < 2; i++) {
					RenderQueue.queueImageAuto(5, 19,LevelView.cameraX + (i * 120), (LevelView.cameraY + 160 + 58), (byte) 2,
							(byte) 0, 7000);
				}
			}
			String s = instructions[menuMode];
			// The same 11-character wrap as the restart prompt, drawn 20 px per line from the
			// screen centre.
			int noteLines = (s.length() / charLines) + 1;
			for (int n = 0; n < noteLines; n++) {
				RenderQueue.queueText(s.substring(n * charLines, ((n + 1) * charLines) > s.length() ? s.length() : ((n + 1) * charLines)),
						LevelView.cameraX +( (240) >> 1), LevelView.cameraY + (160 ) + n * 20-2, (byte)3,0,8000);
			}
			RenderQueue.queueText("确定", LevelView.cameraX, LevelView.cameraY + (menuMode == 5 ? 320 : 197),
					menuMode == 5 ? (byte) 2 : (byte) 0, 0,8000);
			RenderQueue.queueText("返回", LevelView.cameraX + (240 ), LevelView.cameraY + (menuMode == 5 ? 320 : 197),
					menuMode == 5 ? (byte) 8 : (byte) 6, 0,8000);
			break;
		}
		case 99: // 支付页
			payPointMenu.paint(LevelView.cameraX, LevelView.cameraY,7000);
			break;
		}
		// 通用面板
		if (screenId != 9) {
			// With a popup open during play, the scene is redrawn first so the popup sits over a
			// fresh frame.
			if(screenId == 7 && textCharGrid != null){
				BattleGame.viewport.drawScene(g);
			}
			// Skipped on the pause screen so its direct drawing stays uncovered.
			drawOverlay();
		}
		// Everything queued this frame is drawn here; direct drawing after this point, the loading
		// page and the aim line, ends up on top.
		RenderQueue.flushQueue(drawGraphics);
		// The loading page draws straight on g after the flush and clears the whole screen, so it
		// hides whatever was queued.
		if (screenId == 1) {
			drawLoading(g);
		}
		//绘制瞄准线
		if((screenId == 7||screenId == 28)&&BattleGame.aiming){
			// The aim origin position is divided by 10 and shifted by (-20, -15) to give the
			// line's start.
			drawAimLine(g, BattleGame.aimOrigin.posX/10 - 20, BattleGame.aimOrigin.posY/10 - 15);
		}
	}

	/**
	 * Draws the swinging aim line and the hint line, and in the tutorial switches to the power bar
	 * when the angle reaches the suggested value.
	 */
	private static void drawAimLine(Graphics g, int deltaX, int deltaY) {
		// No aim line while a popup is showing, and the angle does not swing.
		if (textCharGrid != null) {
			return;
		}
		g.setColor(0xFF0000);
		aimX = 0;
		aimY = 0;
		aimLength = 90;
		RenderQueue.queueImageAuto(5, 33, 12, 186, (byte) 0, (byte) 0, 5000);
		// 角度
		aimX = (RenderQueue.cos(aimAngle) * aimLength >> 16) + deltaX;
		aimY = deltaY - (RenderQueue.sin(aimAngle) * aimLength >> 16);
		boolean switchedToPowerBar = false;
		// On tutorial rank 0 and on the tutorial ranks 1, 2, 5 and 9, the swing stops on the
		// suggested angle and the power bar opens at zero power.
		if (screenId == 7&& BattleGame.rank == 0 && BattleGame.instance.tutorialFlags[BattleGame.rank ][1] == 1&&BattleGame.instance.stepTimer>=65 &&
				aimAngle == PakLoader.bestShots[BattleGame.rank][0]) {
			switchedToPowerBar = true;
			changeScreen((byte) 28, 0);
			shotPower = 0;
		}
		if (screenId == 7&& (BattleGame.rank == 1 || BattleGame.rank == 2||BattleGame.rank ==5||BattleGame.rank ==9)
				&& BattleGame.instance.stepTimer>12&&BattleGame.instance.tutorialFlags[BattleGame.rank][0] == 1
				 && aimAngle == PakLoader.bestShots[BattleGame.rank][0]) {
			switchedToPowerBar = true;
			changeScreen((byte) 28, 0);
			shotPower = 0;
		}
		// 角度在0到90之间来回摆动
		if (!switchedToPowerBar&&screenId!=28) {
			// One degree per frame from 0 up to 90 and back, only on screen 7 and only when the
			// power bar was not just opened.
			if (aimAngle < 90 && !angleUp) {
				aimAngle++;
				if (aimAngle == 90) {
					angleUp = true;
				}
			}
			if (angleUp) {
				aimAngle--;
				if (aimAngle == 0) {
					angleUp = false;
				}
			}
		}
		// Shifts g by the camera position so the line is drawn in world coordinates like the
		// queued sprites.
		g.translate(-LevelView.cameraX, -LevelView.cameraY);
		g.drawLine(deltaX, deltaY, aimX, aimY);
		g.setColor(0x000000);

		if (BattleGame.mode == 0) {
			// 前3关显示最佳角度
			if (BattleGame.rank <= 2||guideLineOn) {
				// On the first three ranks, or with the guide line on, the suggested angle is
				// drawn blinking between two colours every 4 frames; otherwise the previous shot's
				// line is drawn when one exists.
				bestAimEnd[0] = (RenderQueue.cos(PakLoader.bestShots[BattleGame.rank][0]) * aimLength >> 16) + deltaX;
				bestAimEnd[1] = deltaY - (RenderQueue.sin(PakLoader.bestShots[BattleGame.rank][0]) * aimLength >> 16);
				 g.setColor((frameCount % 8) / 4 == 0 ? 65280 : 3529471);
				g.drawLine(deltaX,deltaY,bestAimEnd[0], bestAimEnd[1]);
			} else {
				// 上次发射的角度
				if (lastAimEnd[0] != -10) {
					g.drawLine(deltaX,deltaY,lastAimEnd[0],lastAimEnd[1]);
				}
			}
		}
	}

	/**
	 * Draws the loading page: a tip wrapped at charLines characters, with a dot animation in the
	 * corner.
	 */
	private void drawLoading(Graphics g) {
		fillScreen(g, 0);

		// A new tip is picked when the loading screen starts, since changeScreen zeroes
		// screenTimer.
		if(screenTimer == 0){
			tipIndex = RenderQueue.randomUpTo(tipTexts.length-1);
		}
		// Cycles 1, 2 and 3 dots, each held for two frames.
		int textFrame = frameCount % 6 / 2;

		g.setColor(0xFFFFFF);

		g.drawString("小贴士", 120, 130, Graphics.TOP | Graphics.HCENTER);
		//文本
		if(charLines >= tipTexts[tipIndex].length()){
			g.drawString(tipTexts[tipIndex], 120, 160, Graphics.TOP | Graphics.HCENTER);
		}else{
			// Same wrap as the prompts: line r is characters r × 11 up to (r + 1) × 11, cut at the
			// text length.
			int colCount = (tipTexts[tipIndex].length() /charLines) + 1;
			int lineWidth;
			String colCell;
			for (int r = 0; r < colCount; r++) {
				lineWidth = (((r + 1) * charLines) > tipTexts[tipIndex].length()) ? tipTexts[tipIndex].length() : ((r + 1) * charLines);
				colCell = tipTexts[tipIndex].substring(r * charLines, lineWidth);
				g.drawString(colCell, 120, 160 + r * 20, Graphics.TOP | Graphics.HCENTER);
			}

		}
		g.drawString("加载中"+ (textFrame == 0 ? "." : (textFrame == 1 ? ".." : "...")), 160, 320, Graphics.BOTTOM | Graphics.LEFT);
		screenTimer++;
	}

	// 按键处理入口
	public final void keyPressed(int keyCode) {
		// 暂停
		if(screenId == 9){
			// Resume sets screenId directly rather than through changeScreen, so screenTimer and
			// any cursor state survive the pause.
			if (keyCode == -7 || keyCode == -11) {
				screenId = pausedScreen;
				SoundPlayer.playSound(SoundPlayer.soundSlot6, SoundPlayer.soundSlot7);
			}
			return;
		}
		// 面板显示时由面板处理按键
		boolean consumed = false;
		// An open overlay takes every key before the screen logic; only overlayMode 0 lets keys
		// through.
		switch (overlayMode) {
		case 0:
			break;
		case 1: {
			consumed = true;
			// KEY_NUM5 and -5 count as the same key, as do KEY_NUM6 and -4.
			boolean matchedKey=(overlayKey==keyCode);
			// KEY_NUM5 and -5 are treated as the same key, as are KEY_NUM6 and -4.
			if(keyCode==-5&&overlayKey==KEY_NUM5||keyCode==KEY_NUM6&&overlayKey==-4){
				matchedKey=true;
			}
			// The popup closes only when fully slid in (step 3) and, in the tutorial, only on the
			// key it was opened for.
			if(BattleGame.instance.tutorialActive&&!matchedKey||overlayStep!=3){
				break;
			}
			// On tutorial ranks 1, 2, 5 and 9, closing the power hint fires the shot straight away
			// through handlePowerBarKey.
			if(stage.tutorialActive&&(BattleGame.rank==1||BattleGame.rank==2||BattleGame.rank==5||BattleGame.rank ==9)
					&&stage.tutorialFlags[BattleGame.rank][1] == 1&&stage.tutorialFlags[BattleGame.rank][2] == 0){
				stage.tutorialFlags[BattleGame.rank][2] = 1;
				stage.waitingInput=false;
				stage.canStep=true;
				handlePowerBarKey(-5);
			}
			// Step 4 starts the slide-out; drawOverlay closes the popup when the steps run out.
			overlayStep = 4;
			break;
		}
		case 2:
			consumed = true;
			switch (keyCode) {
				case -5:
					// Only the select key turns the scrolling text; drawOverlay acts on the
					// request on the next frame.
					textScrollRequested = true;
					break;
			}
			break;
		case 4:
			consumed = true;
			switch (keyCode) {
				case -6:
				case -5:
					overlayMode = 0;
					break;
				case -2:
					selectedRow = Math.min(selectedRow + 1, ((Object[]) null).length - 1);
					break;
				case -1:
					selectedRow = Math.max(selectedRow - 1, 0);
					break;
			}
			break;
		default:
			consumed = true;
			break;
		}
		if (consumed){
			return;
		}
		// No screen key is handled until ResourceReader.enabled is set.
		if (!ResourceReader.enabled) {
			return;
		}
		switch (screenId) {
		case -2:
			switch (keyCode) {
			case -7:
				SoundPlayer.muted = 1;
				SoundPlayer.playSound(0, -1);
				changeScreen((byte) 2, 1);
				break;
			case -6:
			case -5:
				SoundPlayer.muted = 0;
				SoundPlayer.playSound(0, -1);
				changeScreen((byte) 2, 1);
				break;
			}
			break;
		case 2:// 主菜单
		{
			// Keys are ignored until the menu intro has finished drawing the labels.
			if (screenTimer <=17) {
				return;
			}
			switch (keyCode) {
			case -7:
				switch (subState) {
				case 1:
					return;
				case 2:
					subState = 3;
					break;
				}
				break;
			case -5:
			case -6:
			case KEY_NUM5:
				switch (menuCursor) {
				case 0:
					// With a save, continue opens chapter selection with the cursor on the saved
					// chapter; otherwise a new game starts through the opening screen 35 with
					// fresh stats.
					if (levelStates[0] == 2) {
						payPointBought = false;
						stage.tutorialActive = false;
						GameDataStore.loadPayData();
						BattleGame.mode = 0;

						changeScreen((byte) 1, 0);
						BattleGame.scheduleTask((byte) 2, (byte) 30);
						// Set after changeScreen, since changeScreen resets screenTimer to 0.
						screenTimer = chapter;
					} else {
						BattleGame.mode = 0;
						changeScreen((byte) 1, 0);
						stage.stepTimer = 0;
						stage.canStep = true;
						BattleGame.instance.waitingInput=false;
						BattleGame.resetStats();
						BattleGame.scheduleTask((byte) 6, (byte) 35);
					}
					break;
				case 1:
					// Restart needs an existing save and asks for confirmation on screen 69.
					if (levelStates[0] == 2) {
						changeScreen((byte) 69, 0);
					} else {
						String[] v = { "没有存档" };
						showMessage(v);
					}
					break;
				case 2:
					// The second mode opens only when pay point 0 has been bought, that is when
					// smsCounts[0] is 0.
					if(PayPointMenu.smsCounts[0] == 0){
						stage.tutorialActive = false;
						changeScreen((byte)1,0);
						BattleGame.scheduleTask((byte)1,(byte) 7);
						BattleGame.mode=1;
					}else{
						String[] v = { "模式未开启" };
						showMessage(v);
					}
					break;
				case 3:
					soundReturnScreen = screenId;
					changeScreen(((byte) 4), 0);
					break;
				case 4:
					helpReturnScreen = -100;
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 10, (byte) 5);
					break;
				case 5:
					helpReturnScreen = -100;
					changeScreen(((byte) 6), 0);
					break;
				case 6:
					changeScreen(((byte) 1), 0);
					BattleGame.scheduleTask((byte) 15, (byte) 64);
					break;
				case 7:
					GMIDlet.instance.openMoreGames();
					break;
				case 8:
					changeScreen(((byte) 66), 0);
					break;
				}
				// After any confirm the cursor returns to the first item for the next visit.
				menuCursor = 0;
				return;
			case -4:
			case KEY_NUM6:
				if (subState != 2) {
					// Right and left wrap the cursor over items 0..8.
					if (menuCursor < 8) {
						menuCursor++;
					} else {
						menuCursor = 0;
					}
					return;
				}
				break;
			case -3:
			case KEY_NUM4:
				if (subState != 2) {
					if (menuCursor > 0) {
						menuCursor--;
					} else {
						menuCursor = 8;
					}
					return;
				}
				break;
			case -2:
			case KEY_NUM8:
				if (subState == 2&&PayPointMenu.smsCounts[0] == 0) {
					return;
				}
				break;
			case -1:
			case KEY_NUM2:
				if (subState == 2&&PayPointMenu.smsCounts[0] == 0) {
					return;
				}
				break;
			}
			break;
		}
		case 3: // 游戏菜单
			switch (keyCode) {
			case -7:
				changeScreen((byte) 7, 0);
				break;
			case -5:
			case -6:
				switch (screenTimer) {
				case 0:
					// Restart clears the live sprite list, asks for the bought chickens to be
					// restored, and reloads through screen 7 in mode 1 or the intro pan of screen
					// 15 in mode 0.
					BattleGame.activeSprites = null;
					BattleGame.activeSprites = new Vector<>();
					changeScreen((byte) 1, 0);
					restoreBoughtChickens = true;
					BattleGame.scheduleTask((byte) 1, (BattleGame.mode == 1 ? (byte) 7 : (byte) 15));
					break;
				case 1:
					changeScreen((byte) 1, 0);
					SoundPlayer.playSound(0, -1);
					if (BattleGame.mode == 0) {
						BattleGame.scheduleTask((byte) 3, (byte) 31);
					} else{
						BattleGame.scheduleTask((byte) 9, (byte) 2);
					}
					break;
				case 2: // 返回游戏
					changeScreen((byte) 7, 0);
					break;
				case 3: // 商城
					soundReturnScreen = screenId;
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 13, (byte) 4);
					break;
				case 4:
					helpReturnScreen = screenId;
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 13, (byte) 5);
					break;
				}
				break;
			case -4:
			case KEY_NUM6:
				// Horizontal moves wrap over the five items 0..4.
				screenTimer = screenTimer + 1 <= 4 ? screenTimer + 1 : 0;
				break;
			case -3:
			case KEY_NUM4:
				screenTimer = screenTimer - 1 >= 0 ? screenTimer - 1 : 4;
				break;
			case -1:
			case KEY_NUM2:
			case KEY_NUM8:
			case -2:
				// Vertical moves jump between rows: 0 and 3 swap, 1 and 2 go down to 4, and 4 goes
				// up to 1.
				switch (screenTimer) {
				case 0:
					screenTimer = 3;
					break;
				case 1:
					screenTimer = 4;
					break;
				case 2:
					screenTimer = 4;
					break;
				case 3:
					screenTimer = 0;
					break;
				case 4:
					screenTimer = 1;
					break;
				}
				break;
			}
			break;
		case 4: // 声音设置
			switch (keyCode) {
			case -7:
			SoundPlayer.muted = 1;
			SoundPlayer.stopSound();
			// Back turns music off and confirm turns it on. Both return to the main menu when the
			// screen was opened from there, otherwise to soundReturnScreen through the loading
			// screen.
			if(lastScreenId==2){
				changeScreen((byte) 2, 1);
			}else{
				changeScreen((byte) 1, 0);
				BattleGame.scheduleTask((byte) 12, soundReturnScreen);
			}
			break;
			case -5:
			case -6:
				SoundPlayer.muted = 0;
				replaySound = true;
				SoundPlayer.playSound(0, -1);
				if(lastScreenId==2){
					changeScreen((byte) 2, 1);
				}else{
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 12, soundReturnScreen);
				}
			break;
			}
			break;
		case 6: // 游戏关于
		case 5: // 游戏帮助
			handleListKey(keyCode);
			break;
		case 7:// 游戏操作
			// During the tutorial the stage receives the keys; otherwise the player's unit gets
			// them directly.
			if(stage.tutorialActive){
				stage.onKeyPressed(keyCode);
			}else{
				BattleGame.units[0].onInput(keyCode);
			}
			break;
		case 8:
		case 12:
		case 27:
			return;
		case 28: {
			handlePowerBarKey(keyCode);
			break;
		}
		case 29: // 商城
			switch (keyCode) {
			case -7:
				changeScreen((byte) 1, 0);
				BattleGame.scheduleTask((byte) 17, (byte) 7);
				break;
			case -5:
			case -6:
				{
					// Choosing the guide line while it is still locked in this chapter sets
					// smsCounts[1] before the purchase.
					if(guideLineUnlocked[chapter]==0&&screenTimer==0){
						PayPointMenu.smsCounts[1]=1;
					}
					if (guideLineUnlocked[chapter] == 1&&(screenTimer==0)) {
						String[] c2 = {"当前关卡辅助线功能已开启"};
						showMessage(c2);
						return;
					}
					// The chicken pack is refused only when slots 1 to 4 are all at 99 or more;
					// the loop ends early, by jumping i past the end, at the first slot below 99.
					// For example counts {0, 99, 99, 50, 99, 0} let the purchase go ahead.
					boolean showZeroAmount = true;
					if (screenTimer == 1) {
						for (int i = 1 ;i< skillCounts.length-1;i++) {
							if (skillCounts[i] < 99) {
								showZeroAmount = false;
							    i = skillCounts.length;
							}
						}
					}
					if (screenTimer == 1 && showZeroAmount) {
						String[] c1 = {"特种鸡已经到达上限"};
						showMessage(c1);
						return;
					}
					if (screenTimer == 2 && skillCounts[skillSlot5] >= 99) {
						String[] c = { "愤怒阿呆已经到达上限"};
						showMessage(c);
						return;
					}
					// Shop item n buys pay point n + 1.
					PayPointMenu.soundMode = 2;
					PayPointMenu.selectPoint(1 + screenTimer);
					modeFlag = 2;
					purchaseFlag = 1;
				}
				break;
			case -2:
			case KEY_NUM8:
				// Up and down stop at the ends of the three items instead of wrapping.
				screenTimer = screenTimer + 1 <= 2 ? screenTimer + 1 : 2;
				break;
			case -1:
			case KEY_NUM2:
				screenTimer = screenTimer - 1 >= 0 ? screenTimer - 1 : 0;
				break;
			}
			break;
		case 30: // 章节选择
			switch (keyCode) {
			case -5:
			case -6:
				// Only unlocked chapters can be entered; level selection then opens through task
				// 3.
				if (chapterLocks[screenTimer] == 0)
				{
					chapter = (byte) (screenTimer);
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 3, (byte) 31);
				} else {
					String[] v = { "此关卡未解锁" };
					showMessage(v);
				}
				break;
			case -7:
				changeScreen((byte) 1, 0);
				// Back to the main menu lowers chapter by one before task 5 runs.
				chapter -= 1;
				BattleGame.scheduleTask((byte) 5, (byte) 2);
				break;
			case -4:
			case KEY_NUM6:
				// Moving to another chapter frees the pictures of the current one and loads the
				// new one's, so only one chapter's pictures are kept in group 4.
				RenderQueue.removeImage( 4, screenTimer + 20);
				RenderQueue.removeImage( 4, screenTimer + 25);
				screenTimer = screenTimer + 1 <= 4 ? screenTimer + 1 : 0;
				RenderQueue.loadImageGroupPart( 4, new String[] { "" + (screenTimer + 20) });
				RenderQueue.loadImageGroupPart( 4, new String[] { "" + (screenTimer + 25) });
				break;
			case -3:
			case KEY_NUM4:
				RenderQueue.removeImage( 4, screenTimer + 20);
				RenderQueue.removeImage( 4, screenTimer + 25);
				screenTimer = screenTimer - 1 >= 0 ? screenTimer - 1 : 4;
				RenderQueue.loadImageGroupPart( 4, new String[] { "" + (screenTimer + 20) });
				RenderQueue.loadImageGroupPart( 4, new String[] { "" + (screenTimer + 25) });
				break;
			}
			break;
		case 31: // 关卡选择
			switch (keyCode) {
			case -7:
				changeScreen((byte) 1, 0);
				BattleGame.scheduleTask((byte) 4, (byte) 30);
				break;
			case -5:
			case -6:
				// Only locked levels (state 1) are refused. The rank is the global level number,
				// for example chapter 1 cell 4 gives rank 13.
				if (levelStates[chapter * 9 + screenTimer] != 1) {
					levelIndex = (byte) (chapter * 9 + screenTimer);
					BattleGame.rank = (byte) (chapter * 9 + screenTimer % 9);
					changeScreen((byte) 1, 0);
					stage.tutorialActive =false;
					// Ranks 0 to 3, 5 and 9 run with the tutorial on, restarting its step timer.
					if (BattleGame.rank <=3 || BattleGame.rank ==5 || BattleGame.rank == 9) {
						stage.tutorialActive = true;
						stage.stepTimer = 0;
						stage.canStep = true;
						BattleGame.instance.waitingInput=false;
					}
					// Ten rows of five flags, one row per tutorial rank index, all cleared for the
					// new attempt.
					BattleGame.instance.tutorialFlags = new int[][] { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 },
							{ 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 },
							{ 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 },
							{ 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
					LevelView.cameraX = 0;
					BattleGame.scheduleTask((byte) 1,(byte)15);

				} else {
					String[] v = { "此关卡未解锁" };
					showMessage(v);
				}
				break;
			case -2:
			case KEY_NUM8:
				// Down adds a row and wraps from the bottom row to the top (minus 6); up does the
				// reverse.
				if (screenTimer < 6)
					screenTimer += 3;
				else
					screenTimer -= 6;
				break;
			case -1:
			case KEY_NUM2:
				if (screenTimer > 2)
					screenTimer -= 3;
				else
					screenTimer += 6;
				break;
			case -4:
			case KEY_NUM6:
				screenTimer = screenTimer + 1 <= 8 ? screenTimer + 1 : 0;
				break;
			case -3:
			case KEY_NUM4:
				screenTimer = screenTimer - 1 >= 0 ? screenTimer - 1 : 8;
				break;
			}
			break;
		case 33: // 关卡失败
			switch (keyCode) {
			case -5:
			case -6:
				switch (screenTimer) {
				case 0:
					LevelView.cameraX = 0;
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 1,(byte) 15);
					break;
				case 1:
					LevelView.cameraX=0;
					changeScreen((byte) 1, 0);
					SoundPlayer.playSound(0, -1);
					BattleGame.scheduleTask((byte) 3, (byte) 31);
					break;
				case 2: // 商城
					LevelView.cameraX=0;
					soundReturnScreen = screenId;
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 13, (byte) 4);
					break;
				case 3:
					LevelView.cameraX=0;
					helpReturnScreen = screenId;
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 13, (byte) 5);
					break;
				}
				break;
			case -4:
			case KEY_NUM6:
				screenTimer = screenTimer + 1 <= 3 ? screenTimer + 1 : 0;
				break;
			case -3:
			case KEY_NUM4:
				screenTimer = screenTimer - 1 >= 0 ? screenTimer - 1 : 3;
				break;
			case -1:
			case KEY_NUM2:
			case KEY_NUM8:
			case -2:
				// Vertical moves swap between the rows of the 2×2 grid: 0 and 2, 1 and 3.
				switch (screenTimer) {
				case 0:
					screenTimer = 2;
					break;
				case 1:
					screenTimer = 3;
					break;
				case 2:
					screenTimer = 0;
					break;
				case 3:
					screenTimer = 1;
					break;
				}
				break;
			}
			break;
		case 34: // 通关奖励
			// Keys wait until the star animation and badge are done at frame 60.
			if (resultFrame < 60) {
				return;
			}

			switch (keyCode) {
			case -3:
			case KEY_NUM4:
				screenTimer = screenTimer - 1 >= 0 ? screenTimer - 1 : 2;
				break;
			case -4:
			case KEY_NUM6:
				screenTimer = screenTimer + 1 <= 2 ? screenTimer + 1 : 0;
				break;
			case KEY_NUM5:
			case -5:
			case -6:
				BattleGame.instance.tutorialFlags = new int[][] { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 },
						{ 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 },
						{ 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 },
						{ 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
				// The star count for this score replaces the stored one only if it is higher.
				int gradecom = BattleSprite.levelScore >= 3000 ? 3 : ((BattleSprite.levelScore < 1000) ? 1 : 2);
				if(gradecom > levelStars[chapter*9+levelIndex%9]){
					levelStars[chapter*9+levelIndex%9] = (byte)((BattleSprite.levelScore >= 3000 ? 3 : ((BattleSprite.levelScore < 1000) ? 1 : 2)));
				}
				// The level is marked cleared. The next level among the 45 is opened only if it is
				// still locked, and rank 3 opens it only once pay point 0 is bought.
				levelStates[chapter * 9 + levelIndex % 9] = (byte) 2;
				// 解锁下一关
				if (chapter * 9 + levelIndex % 9 < 44
						&& levelStates[chapter * 9 + levelIndex % 9 + 1] == 1
						&& (BattleGame.rank != 3 || PayPointMenu.smsCounts[0] == 0)) {
					levelStates[chapter * 9 + levelIndex % 9 + 1] = (byte) 0;
				}

				// Progress is saved before acting on the chosen button, so it is kept whichever
				// one is pressed.
				GameDataStore.saveGameState(0);

				switch (screenTimer) {
				case 0: // 重玩本关
					LevelView.cameraX = 0;
					restoreBoughtChickens = true;
					if (BattleGame.rank <=3 || BattleGame.rank ==5 || BattleGame.rank == 9) {
						stage.tutorialActive = true;
						stage.stepTimer = 0;
						stage.canStep = true;
						BattleGame.instance.waitingInput=false;
					}
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 1, (byte) 15);
					break;
				case 1: // 关卡选择
					LevelView.cameraX = 0;
					changeScreen((byte) 1, 0);
					// Going back to the level list still advances levelIndex and saves again.
					levelIndex++;
					GameDataStore.saveGameState(0);
					SoundPlayer.playSound(0, -1);
					BattleGame.scheduleTask((byte) 3, (byte) 31);
					break;
				case 2: // 下一关
					boughtChickens = new int[] { 0, 0, 0, 0, 0,0 };
					// Past rank 3, before pay point 0 is bought, the next level is replaced by the
					// chapter-unlock prompt.
					if(BattleGame.rank==3&&PayPointMenu.smsCounts[0]!=0){
						menuMode = 5;
						changeScreen((byte)71,0);
						return;
					}
					LevelView.cameraX = 0;
					changeScreen((byte) 1, 0);
					BattleGame.rank += 1;

					stage.tutorialActive = false;

					if (BattleGame.rank <=3 || BattleGame.rank ==5 || BattleGame.rank == 9) {
						stage.tutorialActive = true;
						stage.stepTimer = 0;
						stage.canStep = true;
						BattleGame.instance.waitingInput=false;
					}
					boolean isNewStagemode = false;
					// Ranks 9, 18, 27, 36 and 45 begin a new chapter while chapter is below 4: the
					// chapter is unlocked and its celebration screen 70 shows before the level.
					// The guide line is switched off unless it was bought for that chapter.
					if ((BattleGame.rank == 9|| BattleGame.rank == 18|| BattleGame.rank == 27|| BattleGame.rank == 36|| BattleGame.rank == 45)
							&& chapter<4) {
						chapter++;
						// 开启新章节
						chapterLocks[chapter] = 0;
						isNewStagemode = true;
						if(guideLineUnlocked[chapter]!=1){
							guideLineOn = false;
						}
					}
					// levelIndex counts levels across the whole game; above 44 the all-clear
					// screen 8 follows.
					levelIndex++;
					if (isNewStagemode) {
						changeScreen((byte) 1, 0);
						BattleGame.scheduleTask((byte) 20, (byte) 70);
					} else {
						// The ending needs image group 10, loaded here just before switching.
						if (levelIndex > 9*5-1) {
							// 全部通关
							RenderQueue.loadImageGroup(10);
							changeScreen((byte) 8, 0);
						} else {
							BattleGame.scheduleTask((byte) 1,(byte) 15);
						}
					}
					GameDataStore.saveGameState(0);
					break;
				}
				break;
			}
			break;
		case 35: {
			// Each key skips to the next stage of the opening: frame 60, then 120, then 200. Only
			// after that does the left soft key continue, raising chapter from -1 to 0.
			if(screenTimer<=60){
				screenTimer = 60;
				return;
			}
			if(screenTimer<=120){
				screenTimer = 120;
				return;
			}
			if(screenTimer<=200){
				screenTimer = 200;
				return;
			}
			switch (keyCode) {
				case -6:
					chapter+=1;
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 7, (byte) 30);
					break;
			}
			break;
		}
		case 37: // 支付结果页
			switch (keyCode) {
			case -6:
			case -5:
				switch (screenTimer) {
				case 0:
					LevelView.cameraX = 0;
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 1, (byte) 7);
					break;
				case 1:
					LevelView.cameraX = 0;
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 9, (byte) 2);
					break;
				case 2: // 商城
					soundReturnScreen = screenId;
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 13, (byte) 4);
					break;
				case 3:
					helpReturnScreen = screenId;
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 13, (byte) 5);
					break;
				}
				break;
			case -4:
			case KEY_NUM6:
				screenTimer = screenTimer + 1 <= 3 ? screenTimer + 1 : 0;
				break;
			case -3:
			case KEY_NUM4:
				screenTimer = screenTimer - 1 >= 0 ? screenTimer - 1 : 3;
				break;
			case -2:
			case -1:
			case KEY_NUM2:
			case KEY_NUM8:
				switch (screenTimer) {
				case 0:
					screenTimer = 2;
					break;
				case 1:
					screenTimer = 3;
					break;
				case 2:
					screenTimer = 0;
					break;
				case 3:
					screenTimer = 1;
					break;
				}
				break;
			}
			break;
		case 64:
			switch (keyCode) {
				case -7:
					changeScreen((byte)1,0);
					BattleGame.scheduleTask((byte) 14,(byte) 2);
					break;
				case -6:
					GMIDlet.instance.openLinkByIndex(recommendedIndex);
					break;
				case -4:
					// A manual change restarts the countdown to the next automatic change.
					scrollTick = 0;
					//循环
					recommendedIndex = recommendedIndex == recommendedNames.length - 1 ? 0 : recommendedIndex + 1;
					break;
				case -3:
					scrollTick = 0;
					//循环
					recommendedIndex = recommendedIndex == 0 ? recommendedNames.length - 1 : recommendedIndex - 1;
					break;
			}
			break;
		case 66:// 是否退出游戏
			switch (keyCode) {
			case -7:
				changeScreen((byte) 2, 0);
				break;
			case -6:
			case -5:
				GMIDlet.quit();
				break;
			}
			break;
		case 67: // 返回主菜单
			switch (keyCode) {
			case -7:
				changeScreen((byte) 3, 0);
				break;
			case -6:
			case -5:
				changeScreen((byte) 1, 0);
				// Back to the main menu lowers chapter by one before task 9 runs.
				chapter -= 1;
				BattleGame.scheduleTask((byte) 9, (byte) 2);
				break;
			}
			break;

		case 68: // 特种鸡介绍
			// Left from the first chicken goes back to the help list; listPage is set after
			// changeScreen, because changeScreen zeroes it.
			if (keyCode == -3 || keyCode == KEY_NUM4) {
					switch (selectedIndex) {
					case 0:
					changeScreen((byte) 5,0);
					// Page 9 is wrapped by drawList to a valid page when the list has fewer pages.
					listPage = 9;
					break;
					case 1:
					case 2:
					case 3:
						selectedIndex -= 1;
						break;
					}
			}
			if (keyCode == -4 || keyCode == KEY_NUM6) {
					switch (selectedIndex) {
					case 0:
					case 1:
					case 2:
					selectedIndex += 1;
					break;
					}
			}
			// Back returns to the main menu through task 11 when help was opened from there,
			// otherwise to helpReturnScreen through task 12.
			if (keyCode == -7) {
				changeScreen((byte) 1, 0);
				if (helpReturnScreen == -100) {
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 11, (byte) 2);
					return;
				}
				 changeScreen((byte) 1, 0);
				 BattleGame.scheduleTask((byte) 12, helpReturnScreen);
				 return;
			}
			break;
		case 69: // 重新开始确认
			switch (keyCode) {
			case -7:
				changeScreen((byte) 2, 0);
				subState = 0;
				// A timer of 78 skips the main menu intro, since keys and labels there start after
				// frame 17.
				screenTimer = 78;
				cameraOffset = 0;
				break;
			case -5:
			case -6:
				{
					BattleGame.mode = 0;
					changeScreen((byte) 1, 0);
					stage.stepTimer = 0;
					stage.canStep = true;
					BattleGame.instance.waitingInput=false;
					BattleGame.resetStats();
					// The reset state is saved before the new game starts, so the old save is
					// overwritten.
					GameDataStore.saveGameState(0);
					BattleGame.instance.tutorialFlags = new int[][] { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 },
						{ 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 },
						{ 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 },
						{ 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
					BattleGame.scheduleTask((byte) 6, (byte) 35);
				}
					break;
			}
			break;
		case 70:
			// Keys are ignored for the first 17 frames of the celebration.
			if (screenTimer < 17) {
				return;
			}
			switch (keyCode) {
			case -5:
			case -6:
				changeScreen((byte) 1, 0);
				BattleGame.scheduleTask(((byte) 21), (byte) 15);
				break;
			}
			break;
		case 71: // 计费提示
			switch (keyCode) {
			case -7:
				if (menuMode == 5) {
					changeScreen((byte) 1, 0);
					BattleGame.scheduleTask((byte) 9, (byte) 2);
				} else {
					changeScreen((byte) 7, 0);
				}
				break;
			case -5:
			case -6:
				// Prompts 0 to 3 buy pay point 2, prompt 4 point 3, the chapter unlock point 0 and
				// the guide line point 1.
				switch (menuMode) {
					case 0 :
					case 1 :
					case 2 :
					case 3 :
						modeFlag = 1;
						PayPointMenu.selectPoint(2);
						return;
					case 4:
						purchaseFlag = 0;
						PayPointMenu.selectPoint(3);
						return;
					case 5 :
						unlockFlag = 0;
						PayPointMenu.selectPoint(0);
						return;
					case 6 :
						PayPointMenu.smsCounts[1] = 1;
						PayPointMenu.soundMode = (byte) 1;
						PayPointMenu.selectPoint(1);
						break;
				}
				break;
			}
			break;
		case 99: // 支付页
			payPointMenu.handleKey(keyCode);
			break;
		}
	}

	public final void keyReleased(int keyCode) {
		// Releasing any key stops a held fire, but only once units exist.
		if(BattleGame.units != null) BattleSprite.releaseFire();
		keyState = 0;
	}

	/**
	 * Chooses the icon for the next chicken. It works on a copy of this level's counts with the
	 * current chicken already taken off. It keeps the same chicken while any remain, otherwise
	 * tries the next slots in turn, wrapping after 4. Slot 0 maps to icon 0 and slot n to the
	 * unit's baseId + n - 1. -1 means none are left.
	 */
	static void chooseNextIcon() {
		// Works on a copy, so PakLoader's counts are not changed.
		int[] count = new int[5];
		for (int index = 0; index < count.length; index++) {
			count[index] = PakLoader.chickenCounts[BattleGame.rank][index];
		}
		selectedSkill = BattleSprite.weaponIndex;
		count[selectedSkill]--;
		if (count[selectedSkill] > 0) {
			BattleSprite.icon = (short) (selectedSkill == 0 ? 0 :BattleGame.units[0].baseId + selectedSkill - 1);
			return;
		}
		// The search starts at the slot after the current one, wrapping after 4. For example, with
		// counts {2, 0, 1, 0, 0} and weapon 2, slot 2 drops to 0, slots 3 and 4 are empty and slot
		// 0 is chosen, giving icon 0.
		count[selectedSkill]--;
		BattleSprite.icon = (short) (selectedSkill+ 1 > 4 ? 0 : (selectedSkill+ 1));
		int index = 0;
		// Stops after five empty slots and reports -1.
		while (count[BattleSprite.icon] <= 0) {
			BattleSprite.icon++;
			if (BattleSprite.icon > 4)
				BattleSprite.icon = 0;
			index++;
			if (index >= 5) {
				BattleSprite.icon = -1;
				return;
			}
		}
		if (index < 5) {
			if (BattleSprite.icon == -1) {
				BattleSprite.icon = selectedSkill;
			}
			if (BattleSprite.icon == 0) {
				BattleSprite.icon = 0;
				return;
			}
			BattleSprite.icon = (short) (BattleGame.units[0].baseId + BattleSprite.icon - 1);
			return;
		}
	}

	/**
	 * Same search as chooseNextIcon but without taking a chicken off first: the current slot is
	 * kept only when more than one remains, otherwise the next slot with chickens is taken.
	 */
	static void chooseIcon() {
		int[] count = new int[5];
		for (int index = 0; index < count.length; index++) {
			count[index] = PakLoader.chickenCounts[BattleGame.rank][index];
		}
		if (count[selectedSkill] > 1) {
			BattleSprite.icon = (short) (selectedSkill == 0 ? 0 : BattleGame.units[0].baseId + selectedSkill - 1);
			return;
		}
		BattleSprite.icon = (short) (selectedSkill + 1 > 4 ? 0 : (selectedSkill + 1));
		int index = 0;
		while (count[BattleSprite.icon] <= 0) {
			BattleSprite.icon++;
			if (BattleSprite.icon > 4)
				BattleSprite.icon = 0;
			index++;
			if (index >= 5) {
				BattleSprite.icon = -1;
				return;
			}
		}
		if (index < 5) {
			if (BattleSprite.icon == 0) {
				BattleSprite.icon = 0;
				return;
			}
			BattleSprite.icon = (short) (BattleGame.units[0].baseId + BattleSprite.icon - 1);
			return;
		}
	}

	/**
	 *
	 * @param newScreenId
	 *            切入下一个
	 * @param scenesState
	 *            0 直接切换 1 切换后渐变 2 渐变后切换
	 */
	public static void changeScreen(byte newScreenId, int scenesState) {
		// Resets the list page, so callers that want a particular page must set it after this
		// call.
		listPage=0;
		// The loading screen, the chapter celebration and the main menu are always entered without
		// a fade.
		if (newScreenId == 1||newScreenId == 70||newScreenId==2) {
			scenesState = 0;
		}
		// Every screen starts at frame or cursor 0; callers that need another value set
		// screenTimer after this call.
		screenTimer = 0;

		// The loading screen is not recorded, so lastScreenId keeps the screen before loading;
		// screen 4 uses it to tell whether it was opened from the main menu.
		if (screenId != 1) {
			lastScreenId = screenId;
		}

		transitionMode = (byte) scenesState;

		// Entering the intro pan picks the icon for the next chicken.
		if (newScreenId == 15) {
			chooseNextIcon();
		}
		// Entering the main menu resets the camera, restarts the music, resets stats and reloads
		// the save; pay data is reloaded only when a save exists.
		if (newScreenId == 2) {
			LevelView.cameraX = 0;
			SoundPlayer.playSound(0, -1);
			BattleGame.resetStats();
			GameDataStore.loadGameState();
			if (levelStates[0] == 2) {
				GameDataStore.loadPayData();
				// With a save, label rows 0 and 1 are swapped for the first two menu items.
				instance.cursorFrames = new byte[] { 1, 0, 2, 3, 4, 5, 6, 7, 8 };
			} else {
				instance.cursorFrames = new byte[]{0, 1, 2, 3, 4,5,6,7,8};
			}
		}

		switch (transitionMode) {
		case 0:
			screenId = newScreenId;
			fading = false;
			break;
		// Mode 1 falls through: the screen switches at once and a fade also starts, whose pending
		// screen is the same one.
		case 1:
			screenId = newScreenId;
		case 2:
			pendingScreenId = newScreenId;
			fadeIndex = 0;
			fading = true;
			break;
		}
	}

	/**
	 * Handles keys while the power bar is up: the select key fires at the current power and angle,
	 * back returns to aiming on non-tutorial levels.
	 */
	private void handlePowerBarKey(int keyCode) {
		switch (keyCode) {
		case -2:
		case KEY_NUM8:
			// keyState 1 for down and 2 for up; keyReleased clears it.
			keyState = 1;
			break;
		case -1:
		case KEY_NUM2:
			keyState = 2;
			break;
		case KEY_NUM5:
		case -5:
			// In the tutorial, fire is held back until the tutorial has reached the step that
			// allows it.
			if(BattleGame.instance.tutorialActive&&BattleGame.rank==0&&stage.tutorialFlags[BattleGame.rank][2] == 0){
				return;
			}
			if(BattleGame.instance.tutorialActive&&(BattleGame.rank ==1||BattleGame.rank ==2||BattleGame.rank ==5||BattleGame.rank ==9)&&stage.tutorialFlags[BattleGame.rank][1] == 0){
				return;
			}
			if(stage.tutorialActive&&(BattleGame.rank ==1||BattleGame.rank ==2||BattleGame.rank ==5||BattleGame.rank ==9)
					&&stage.tutorialFlags[BattleGame.rank][1] == 1&&stage.tutorialFlags[BattleGame.rank][2] == 0){
				 return;
			}
			// On tutorial rank 9 the tutorial step timer jumps to 30 at launch.
			if(BattleGame.instance.tutorialActive&&BattleGame.rank ==9){
				stage.stepTimer=30;
			}
			// 记录本次发射的角度
			lastAimEnd[0] = (RenderQueue.cos(aimAngle) * 44 >> 16)
					+ (BattleGame.aimOrigin.posX/10 - 20);
			// The remembered line uses length 44, shorter than the 90 px live aim line, and starts
			// from the same origin as drawAimLine.
			lastAimEnd[1] = ((BattleGame.aimOrigin.posY/10) - 15)
					- (RenderQueue.sin(aimAngle) * 44 >> 16);
			// launching is raised only around the switch to play and the fire input.
			BattleSprite.launching = true;
			// Play resumes before the unit receives the fire key.
			changeScreen((byte) 7, 0);
			BattleSprite.panDirection = 0;
			BattleGame.aiming = false;
			lastShotPower = shotPower;
			// Firing goes through the unit's own handler with KEY_NUM5.
			BattleGame.units[0].onInput(KEY_NUM5);
			SoundPlayer.playSound(SoundPlayer.soundSlot1, 1);
			BattleSprite.launching = false;
			BattleSprite.bossDefeated = false;
			// One chicken of the current type is used per shot; the count never goes below 0.
			if (PakLoader.chickenCounts[BattleGame.rank][BattleSprite.weaponIndex] > 0) {
				PakLoader.chickenCounts[BattleGame.rank][BattleSprite.weaponIndex] -= 1;
			}
			BattleGame.fireReady = false;

			break;
		case -7:
			// Back from the power bar works only outside the tutorial ranks (0 to 3, 5 and 9) and
			// not in mode 1.
			if (BattleGame.rank > 3 && BattleGame.rank != 5 && BattleGame.rank != 9) {
				if (BattleGame.mode == 1) {
					return;
				}
				BattleSprite.launching = false;
				changeScreen((byte) 7, 0);
			}
			break;
		}

	}

	/**
	 * Shows the closing text at a reset camera; from frame 30 on it schedules the return to the
	 * main menu.
	 */
	private void drawEnding() {
		LevelView.resetCamera(0, 0);
		BattleGame.fillViewBlack(0, 0);
		String[] messages = { "已通关", "敬请期待下一部", "感谢使用！" };
		for (int i = 0; i < messages.length; i++) {
			RenderQueue.queueText(messages[i], 120, 130 + i * 20, (byte)4, 0xFFFFFF, 20);
		}
		screenTimer++;
		if (screenTimer>=30) {
			BattleGame.scheduleTask((byte) 9, (byte) 2);
		}
	}

	/** 出场 方块逐渐放大 */
	private static void drawIntroFade() {
		// For 9 frames each cell of a 30-px grid fills with a growing black square; then the
		// screen is filled and loading starts with a fade.
		if (screenTimer <= 8) {
			// Grid of 320 / 30 + 1 = 11 rows and 240 / 30 + 1 = 9 columns.
			int blockSize = gridSize << 1;
			int numRows = 320 / blockSize + 1;
			int numCols = 240 / blockSize + 1;
			int offsetX = blockSize / 2;
			int offsetY = blockSize / 2;
			for (int k = 0; k < numRows; k++) {
				for (int i = 0; i < numCols; i++) {
					// Each square grows 4 px per frame and moves back 2 px, so it stays centred on
					// its cell; at frame 8 it is 32 px wide, covering the 30-px cell.
					int blockX = LevelView.cameraX + ((i * blockSize) + offsetX - (screenTimer << 1));
					int blockY = LevelView.cameraY + ((k * blockSize) + offsetY - (screenTimer << 1));
					RenderQueue.queueRect( blockX, blockY, screenTimer << 2, screenTimer << 2, true, (byte) 0, 0, 8000);
				}
			}
		} else {
			RenderQueue.queueRect( LevelView.cameraX, LevelView.cameraY, 240, 320, true,(byte) 0, 0,8000);
			changeScreen((byte) 1, 1);
		}
		screenTimer++;
	}

	public static void fillScreen(Graphics g, int color){
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	/**
	 * A null label is skipped; the labels sit in the bottom-left and bottom-right corners, 2 px in
	 * from the edges.
	 */
	public static void drawSoftKeys(String left, String right,int depth){
		if(left!=null){
			RenderQueue.queueText(left, LevelView.cameraX + 2,LevelView.cameraY + 320 - 2,(byte) 2, 0xFFF8A9, depth);
		}
		if(right!=null){
			RenderQueue.queueText(right, LevelView.cameraX + 240 - 2,LevelView.cameraY + 320 - 2,(byte) 8, 0xFFF8A9, depth);
		}
	}

	/**
	 * Draws the overlay selected by overlayMode and advances its animation state one step per
	 * frame.
	 */
	private void drawOverlay(){
		switch (overlayMode){
			case 1: {
				int rx = LevelView.cameraX;
				int ry = LevelView.cameraY;
				if(textCharGrid!=null){
					// The popup is centred on the screen and slides horizontally by the offset for
					// its current step.
					int x1 = rx + 120 + overlayHorizontalOffsets[overlayStep];
					int y1 = ry + 160 - FONT_HEIGHT/2;

					// Without text the popup shows the special-attack banner (100) or picture 37 +
					// overlayPick; pick 3 also draws the next picture 40 px lower.
					if(overlayPick!=-1){
						if(overlayPick==100){
							for(int i=0;i<2;i++){
								RenderQueue.queueImageAuto(5, 19, (LevelView.cameraX + i * 120), y1 + 58, (byte) 2,
									(byte) 0, 7000);
							}

							RenderQueue.queueText("按#键释放必杀", x1, y1+1, (byte) 3, 0,7000);
						}else{
							RenderQueue.queueImageAuto(5,  37+ overlayPick,
								 LevelView.cameraX + 120, LevelView.cameraY + 160
									+  (overlayPick == 3 ? -20 : 0), (byte) 3, (byte) 0, 6001);
							if(overlayPick == 3){
								RenderQueue.queueImageAuto(5,  37+ overlayPick + 1,
									 LevelView.cameraX + 120, LevelView.cameraY + 160+40
										+  (overlayPick == 3 ? -20 : 0), (byte) 3, (byte) 0, 6001);
							}
						}
					}else{
						for(int i=0;i<2;i++){
							RenderQueue.queueImageAuto(5, 19, (LevelView.cameraX + i * 120), y1 + 58, (byte) 2,
									(byte) 0, 7000);
						}
						//文本区
						for (int i = 0; i < textCharGrid.length;i++) {
							RenderQueue.queueCharGrid(textCharGrid[i], x1, y1+ (FONT_HEIGHT*i) + 1,
									FONT_HEIGHT, FONT_HEIGHT,textCharGrid.length == 1 ? 11 : 99, (byte) 3, 7000);
						}
					}

					// The slide pauses at step 3 until a key moves it on.
					if(overlayStep!=3){
						overlayStep++;
					}
					// After the last step the popup is cleared. In the tutorial or on rank 0 the
					// awaited key is replayed; overlayMode is already 0, so this time the screen
					// handles it.
					if(overlayStep==overlayHorizontalOffsets.length){
						overlayMode=0;
						textCharGrid =null;
						overlayPick=-1;
						// keyPressed is an instance method, so this replay runs on this canvas.
						if(BattleGame.instance.tutorialActive||BattleGame.rank==0){
							keyPressed(overlayKey);
						}
					}
				}
				return;
			}
		case 2:{
			int rx = LevelView.cameraX;
			int ry = LevelView.cameraY;

			// The character count of row 0 decides when the text is finished.
			int lines=scrollText[0].length;

			// A requested scroll closes the overlay when everything has been shown, completes the
			// current page while it is still typing, or else starts the next page. For example
			// with 45 characters: a press at 7 shows up to 20, the next press starts at 20, and 40
			// to 45 is the last page.
			if(textScrollRequested){
				textScrollRequested = false;
				// 翻页或退出
				if(textTo>=lines){
					overlayMode=0;
					break;
				}
				// While typing, the press fills the page at once instead of turning it.
				if(textTo<textFrom+lineChars*maxLines) {
					textTo=Math.min(textFrom+lineChars*maxLines,lines);
				}else{
					textFrom=textTo;
				}
			}

			// Centres a row of lineChars cells of FONT_HEIGHT each inside a 230-px width.
			int x1=rx + (230-lineChars*FONT_HEIGHT)/2;
			RenderQueue.queueCharGridAt(scrollText,x1, ry + 320 - 46, FONT_HEIGHT, 20,textFrom, textTo, lineChars, (byte) 0, 6000);

			// Reveals one more character per frame up to the end of the page.
			if(textTo < Math.min(textFrom+lineChars*maxLines,lines)){
				textTo++;
			}
			return;
		}
		// Mode 3 draws nothing but still takes every key in keyPressed.
		case 3:
			return;
		case 4: {
			int rx = LevelView.cameraX;
			int ry = LevelView.cameraY;

			int w = 7 * FONT_HEIGHT + 4;
			int h = ((Object[]) null).length * FONT_HEIGHT + 4;
			int x = rx + (240 - w) / 2;
			int y = ry + (320 - h) / 2;

			int[] colors = { 5453607, 6833457, 8147514, 6833457 };
			RenderQueue.queueRect(
				x + 3,
					y + 3 + selectedRow * FONT_HEIGHT,
					w - 6,
					(h - 7) / ((Object[]) null).length,
					true, (byte) 0, colors[frameCount % colors.length],6000);
			for (int i = 0; i < ((Object[]) null).length; i++) {
				RenderQueue.queueText(null, x + w / 2,
					y + 2 + FONT_HEIGHT / 2 + i * FONT_HEIGHT, (byte) 4,
						(i == selectedRow) ? 0xffffff : 0, 6000);
			}
			if (!((String) null).equals("null")) {
				GameInfoParser.drawWrappedText(null, rx + 10, ry + 320 - 42, 20, 0, 6000, lineChars, (byte) 0);
			}
			break;
		}
	}
	}

	/**
	 * Opens a message popup with one text line per string, sliding in from step 0; it keeps the
	 * current overlayPick, so callers set it when they want a picture instead of text.
	 */
	public static void showMessage(String[] strings) {
		overlayStep = 0;
		int length = strings.length;
		// Each message gets two char rows, filled by GameInfoParser.splitColoredText.
		textCharGrid = new char[length][2][];
		for (int j = 0; j < length; j++) {
			GameInfoParser.splitColoredText(strings[j], textCharGrid[j]);
		}
		overlayMode = 1;
	}

	/**
	 * Lines per list page.
	 */
	private static final int LIST_ITEMS = 8;

	/**
	 * Draws one page of the help or about list, with a looping chicken animation on the first five
	 * help pages.
	 */
	private void drawList(String[] items) {
		RenderQueue.queueText(screenId == 5 ? "游戏帮助" : "游戏关于", LevelView.cameraX + 120, LevelView.cameraY + 5,
				(byte) 3, 13037625, 3);
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 6; j++) {
				RenderQueue.queueImageAuto(2, 11, LevelView.cameraX + (i * 60), LevelView.cameraY + (j * 60), (byte) 6,
						(byte) 1, 0);
			}
		}

		RenderQueue.queueImageAuto(2, 6, LevelView.cameraX, LevelView.cameraY + 20, (byte) 0, (byte) 0, 0);

		// The left arrow shows past the first page; the right arrow shows only on help, whose last
		// page leads on to the special chicken pages.
		if(listPage > 0){
			RenderQueue.queueImageArray(5,
					7,LevelView.cameraX,
					LevelView.cameraY + 160-19, rects[13],
		(byte) 0, (byte) 0, 6001);
		}

		if(screenId == 5){
			RenderQueue.queueImageArray(5,
					7,LevelView.cameraX + 240,
					LevelView.cameraY + 160-19, rects[14],
		(byte) 6, (byte) 0, 6001);
		}

		RenderQueue.queueImageArray(5,
				 7,LevelView.cameraX + 240,
				LevelView.cameraY + 320, rects[17],
				(byte) 8, (byte) 0, 6001);

		// 帮助前几页显示小鸡动画
		if(screenId == 5 && listPage<5){
			// Each of the first five pages shows one sprite with a 12-frame pose loop; screenTimer
			// indexes the loop and wraps at 12.
			int index = 0;
			byte[] framePointer = null;
			int drawX=0;

		switch (listPage) {
		case 0:
			index = 0;
			framePointer = new byte[] { 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3 };
			drawX=12;
			break;
		case 1:
			index = 16;
			drawX=18;
			framePointer = new byte[] { 7, 7, 7, 7, 7, 7, 8, 8, 8, 8, 8, 8 };
			break;
		case 2:
			index = 17;
			drawX=15;
			framePointer = new byte[] { 0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 6, 6 };
			break;
		case 3:
			drawX=20;
			index = 18;
			framePointer = new byte[] { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1 };
			break;
		case 4:
			drawX=18;
			index = 19;
			framePointer = new byte[] { 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4 };
			break;
	}
		// Advanced before use, so index 0 is shown only after a wrap.
		if(++screenTimer>=framePointer.length) {
			screenTimer=0;
		}
			RenderQueue.queueFrames(3, index, PakLoader.spriteFrameData[index], PakLoader.spriteClipData[index],  LevelView.cameraX + 120-drawX, LevelView.cameraY + 100, framePointer[screenTimer], false, (byte) 0, 6000);
		}

		// Number of pages, rounded up: for example 17 lines give (16 / 8) + 1 = 3 pages.
		listPages = ((items.length - 1) / LIST_ITEMS) + 1;

		// A page outside the range is wrapped; for example page 9 with 3 pages becomes (9 + 3) % 3
		// = 0.
		if (listPage >= listPages || listPage < 0) {
			listPage = (listPage + listPages) % listPages;
		}

		listStart = listPage * LIST_ITEMS;
		for (short i = 0; i < (short) LIST_ITEMS; i++) {
			if (listStart + i < items.length) {
					// Pages without the animation move the text up 40 px to use the free space.
					RenderQueue.queueText( items[listStart + i],
						LevelView.cameraX + 120, LevelView.cameraY + i * 18 + 155 + (screenId == 5 && listPage<5 ? 0:-40), (byte)3, 13037625,3);
			}
		}
	}
	/**
	 * Four 1-px lines of different colours starting at y, full screen width.
	 */
	private static void drawStripes(int y){
		RenderQueue.queueRect(LevelView.cameraX,y,240,1 ,true,(byte)0,331039,8000);
		RenderQueue.queueRect(LevelView.cameraX,y+1,240,1, true,(byte)0,14659125,8000);
		RenderQueue.queueRect(LevelView.cameraX,y+2,240,1 ,true,(byte)0,4606801,8000);
		RenderQueue.queueRect(LevelView.cameraX,y+3,240,1 ,true,(byte)0,1975875,8000);
	}
	/**
	 * Back returns to where the list was opened from; right on the last help page opens the
	 * special chicken pages; left stops at page 0.
	 */
	private void handleListKey(int key) {
		switch (key) {
			case -7:
				if(helpReturnScreen == -100){
					changeScreen((byte)1,0);
					BattleGame.scheduleTask((byte)11,(byte)2);
				}else{
					changeScreen((byte)1,0);
					BattleGame.scheduleTask((byte)12,helpReturnScreen);
				}
				return;
			case -4:
			case KEY_NUM6:
				// Right moves to the next page; on the last page only help goes on, the about page
				// stays.
				if(listPage<listPages-1){
				listPage++;
				}else if(screenId==5){
				slideStep = 0;
				changeScreen((byte)1,0);
				BattleGame.scheduleTask((byte)18,(byte)68);
				}
				return;
			case -3:
			case KEY_NUM4:
				if(listPage>0)
				listPage--;
				return;
		}
	}
/**
 * Pauses any screen with a positive id except pause itself and payment; splash and loading screens
 * (negative ids) and screen 0 run on.
 */
public final void showNotify() {
		if(screenId>0&&screenId!=9&&screenId!=99){
			pausedScreen = screenId;
			screenId = 9;
			SoundPlayer.stopSound();
			replaySound=true;
		}
		repaint();
	}
	/**
	 * Same pause rule as showNotify, so leaving the screen while playing also pauses and stops the
	 * sound.
	 */
	public final void hideNotify() {
		if(screenId>0&&screenId!=9&&screenId!=99){
			pausedScreen = screenId;
			screenId = 9;
			replaySound=true;
			SoundPlayer.stopSound();
		}
		repaint();
	}

}
