/*
 * Builds a table of pay points from the /payPoint.txt resource and runs the SMS payment screen for
 * the point the player selects. The constructor parses the table once into parallel static arrays
 * indexed by pay point. selectPoint, paint and handleKey then all work on selectedIndex.
 * screenState picks what paint draws and how handleKey reacts: 0 confirm, 1 sending, 2 success, 3
 * failure. Once a point's remaining message count reaches 0, the game effect for its feeType is
 * applied. Cancelling, and failed sends, go through executeAction instead.
 */
import java.util.Timer;
import java.util.Vector;

import payment.sdk.device.DeviceInfo;

public final class PayPointMenu {
    private static String channelId;
    private static String serviceCode = "83";
    private static String portalCode = "182";
    private static String modelCode = "Z600";
    DeviceInfo deviceInfo;
    private static String provinceCode;
    private static String cityCode;
    private static String imei;
    private static String imsi;
    private static String iccid;
    private static String payMode;
    private static String orderIndex;
    private static String channelCode;
    private int platformType;
    /**
     * Category of each point: it sets the payment mode on platform 0 and chooses which game action
     * runs on success or on cancel.
     */
    static byte[] feeType;
    /**
     * Messages still to send for each point. GameDataStore stores this array in record 3, and
     * handleKey treats 0 as fully paid.
     */
    static byte[] smsCounts;
    private static String[] functionNames;
    private static String[] confirmMessages;
    private static byte[] totalFees;
    private static byte[] unitPrices;
    static String[] pointNames;
    static String[] pointCodes;
    /**
     * Non-zero marks a point whose count updateCount resets to the full number, so the point can
     * be bought again.
     */
    private static byte[] autoSendFlags;
    public static int selectedIndex;
    /**
     * 0 confirm, 1 sending, 2 success, 3 failure; paint and handleKey switch on it.
     */
    static int screenState = 0;
    private Timer timer = new Timer();
    /**
     * For feeType 1, chooses between screen 7 (value 1) and screen 29 (any other value) when
     * leaving.
     */
    static byte soundMode = 0;

    /**
     * platformType must be read before loadPayPoints, because parsing branches on it.
     */
    public PayPointMenu() {
        this.deviceInfo = new DeviceInfo(GMIDlet.instance);
        this.platformType = DeviceInfo.getPlatformType();
        this.loadPayPoints();
    }
    
    //加载计费点
    private void loadPayPoints() {
        // The first two lines of the resource are skipped, so every array holds lines minus two
        // entries. Each remaining line needs at least eight '#'-separated fields, and the numeric
        // ones must fit in a byte, or parseByte throws out of the constructor.
        String[] payPointTemp = TextSplitter.splitString(ResourceReader.readResourceAsString("/payPoint.txt"), (String)"\n");
        smsCounts = new byte[payPointTemp.length - 2];
        unitPrices = new byte[payPointTemp.length - 2];
        pointNames = new String[payPointTemp.length - 2];
        pointCodes = new String[payPointTemp.length - 2];
        feeType = new byte[payPointTemp.length - 2];
        totalFees = new byte[payPointTemp.length - 2];
        autoSendFlags = new byte[payPointTemp.length - 2];
        functionNames = new String[payPointTemp.length - 2];
        confirmMessages = new String[payPointTemp.length - 2];
        for (int i = 0; i < payPointTemp.length - 2; ++i) {
            String[] pointData = TextSplitter.splitString((String)payPointTemp[i + 2], (String)"#");
            unitPrices[i] = Byte.parseByte(pointData[0]);
            pointNames[i] = pointData[1];
            pointCodes[i] = pointData[2];
            feeType[i] = Byte.parseByte(pointData[3]);
            totalFees[i] = Byte.parseByte(pointData[4]);
            autoSendFlags[i] = Byte.parseByte(pointData[5]);
            functionNames[i] = pointData[6];
            // Integer division, for example total 6 at price 2 gives 3 messages and total 5 at
            // price 2 gives 2; a price of 0 throws ArithmeticException.
            smsCounts[i] = (byte)(totalFees[i] / unitPrices[i]);
            switch (this.platformType) {
                case 0: {
                    switch (feeType[i]) {
                        case 0: {
                            payMode = "01";
                            break;
                        }
                        case 4: {
                            payMode = "02";
                            break;
                        }
                        case 3: {
                            payMode = "10";
                            break;
                        }
                        default: {
                            payMode = "03";
                        }
                    }
                    // The channel and device values are fetched again for every line; payMode and
                    // orderIndex are what change from one point to the next.
                    String channelInfo[] = DeviceInfo.getChannelInfo(2);
                    channelId = channelInfo[0];
                    channelCode = channelInfo[1];
                    provinceCode = DeviceInfo.getProvinceCode();
                    cityCode = DeviceInfo.getCityCode();
                    imei = DeviceInfo.getImei();
                    imsi = DeviceInfo.getImsi();
                    iccid = DeviceInfo.getIccid();
                    // Pads to two digits: point 3 gives "03" and point 12 gives "12".
                    orderIndex = i < 10 ? "0" + Integer.toString(i) : Integer.toString(i);
                    // On platform 0 the file's code and name are replaced: the code by
                    // channelCode, and the name by a space-separated string of the channel,
                    // service, portal, model, region and device identifiers, payMode, orderIndex
                    // and the model again.
                    pointCodes[i] = channelCode;
                    pointNames[i] = String.valueOf(String.valueOf(channelId)) + " " + String.valueOf(String.valueOf(serviceCode)) + " " + String.valueOf(String.valueOf(portalCode)) + " " + String.valueOf(String.valueOf(modelCode)) + " " + String.valueOf(String.valueOf(provinceCode)) + " " + String.valueOf(String.valueOf(cityCode)) + " " + String.valueOf(String.valueOf(imei)) + " " + String.valueOf(String.valueOf(imsi)) + " " + String.valueOf(String.valueOf(iccid)) + " " + String.valueOf(String.valueOf(payMode)) + " " + String.valueOf(String.valueOf(orderIndex)) + " " + String.valueOf(String.valueOf(modelCode));
                    break;
                }
                case 1: {
                    int instructionCode = 0;
                    // Platform 1 charges the whole total in one message, so a total of 6 becomes
                    // price 6 with count 1.
                    unitPrices[i] = totalFees[i];
                    smsCounts[i] = 1;
                    // feeType 0 maps to instruction 1, feeType 3 or 4 to 2, and anything else to
                    // 3; it is passed to getServiceInfo together with serviceCode parsed as 83.
                    switch (feeType[i]) {
                        case 0: {
                            instructionCode = 1;
                            break;
                        }
                        case 3:
                        case 4: {
                            instructionCode = 2;
                            break;
                        }
                        default: {
                            instructionCode = 3;
                        }
                    }
                    String[] serviceChannelInfo = this.deviceInfo.getServiceInfo((int)instructionCode, (int)Integer.parseInt(serviceCode));
                    // A null result leaves an empty name and code. The break only leaves the
                    // platform switch, so the confirmation message is still built.
                    if (serviceChannelInfo == null) {
                        pointNames[i] = "";
                        pointCodes[i] = "";
                        break;
                    }
                    pointNames[i] = serviceChannelInfo[0];
                    pointCodes[i] = serviceChannelInfo[1];
                }
            }
            // Built after the platform switch, so on platform 1 it shows the replaced price and
            // count; the line's eighth field is placed in front of it.
            String totalString = "\u9700\u652f\u4ed8\u4fe1\u606f\u8d39" + totalFees[i] + "\u5143\uff0c\u9700\u53d1\u9001" + String.valueOf(smsCounts[i]) + "\u6761\u77ed\u4fe1\uff0c" + unitPrices[i] + "\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u662f\u5426\u53d1\u9001\uff1f";
            confirmMessages[i] = String.valueOf(String.valueOf(pointData[7])) + totalString;
        }
    }
    
    //选择计费点
    public static boolean selectPoint(int index) {
        // Only negative indices are refused; an index past the table throws
        // ArrayIndexOutOfBoundsException from updateCount after the screen has already changed.
        if (index < 0) {
            return false;
        }
        ChickenCanvas.changeScreen((byte)99, (int)0);
        selectedIndex = index;
        PayPointMenu.updateCount();
        return true;
    }

    /**
     * Only auto-send points get their count refilled to total divided by price. Other points keep
     * their current count, so a point paid down to 0 stays at 0.
     */
    static void updateCount() {
        if (autoSendFlags[selectedIndex] != 0) {
            smsCounts[selectedIndex] = (byte)(totalFees[selectedIndex] / unitPrices[selectedIndex]);
        }
    }

    //绘制界面
    public final void paint(int xOffset, int yOffset, int layer) {
        // A filled 240x320 rectangle at layer 7000 covers the whole screen behind the text.
        RenderQueue.queueRect((int)xOffset, (int)yOffset, (int)240, (int)320, (boolean)true, (byte)0, (int)0, (int)7000);
        switch (screenState) {
            case 0: {
                int sendCount = smsCounts[selectedIndex];
                int unitPrice = unitPrices[selectedIndex];
                int totalFee = totalFees[selectedIndex];
                String message = confirmMessages[selectedIndex];
                // A partly sent point gets a progress message instead of the prepared text, except
                // points 1, 2, 5 and 6. For example, total 6, price 2 and count 1 give 3 messages
                // in all, 2 already sent, and the 3rd offered next.
                if (sendCount != totalFee / unitPrice && selectedIndex != 1 && selectedIndex != 2 && selectedIndex != 6 && selectedIndex != 5) {
                    message = "\u60a8\u9009\u62e9\u4e86[" + functionNames[selectedIndex] + "]\u529f\u80fd\uff0c\u9700\u8981\u82b1\u8d39" + totalFee + "\u5143\uff0c\u53d1\u9001" + totalFee / unitPrice + "\u6761\u77ed\u4fe1, " + unitPrice + "\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002\u60a8\u5df2\u7ecf\u53d1\u9001\u4e86" + (totalFee / unitPrice - sendCount) + "\u6761\u77ed\u4fe1\uff0c\u662f\u5426\u7ee7\u7eed\u53d1\u9001\u7b2c" + (totalFee / unitPrice - sendCount + 1) + "\u6761\uff1f";
                }
                GameInfoParser.drawWrappedText((String)message, (int)(xOffset + 120), (int)(yOffset + 20), (int)25, (int)16777215, (int)7000, (int)10, (byte)3);
                ChickenCanvas.drawSoftKeys((String)"\u786e\u5b9a", (String)"\u8fd4\u56de", (int)7000);
                break;
            }
            case 1: {
                String message = "\u6b63\u5728\u53d1\u9001";
                // frameCount % 8 / 2 cycles 0,0,1,1,2,2,3,3, so zero to three dots are added, each
                // count lasting two frames.
                int dotCount = GMIDlet.frameCount % 8 / 2;
                for (int i = 1; i <= dotCount; ++i) {
                    message = String.valueOf(String.valueOf(message)) + ".";
                }
                GameInfoParser.drawWrappedText((String)message, (int)(xOffset + 120 - 30), (int)(yOffset + 160), (int)25, (int)16777215, (int)7000, (int)10, (byte)1);
                break;
            }
            case 2: {
                GameInfoParser.drawWrappedText((String)"\u53d1\u9001\u6210\u529f\uff01", (int)(xOffset + 120), (int)(yOffset + 160), (int)25, (int)16777215, (int)7000, (int)10, (byte)4);
                ChickenCanvas.drawSoftKeys((String)"\u786e\u5b9a", (String)"", (int)7000);
                break;
            }
            case 3: {
                GameInfoParser.drawWrappedText((String)"\u53d1\u9001\u5931\u8d25", (int)(xOffset + 120), (int)(yOffset + 160), (int)25, (int)16777215, (int)7000, (int)10, (byte)4);
                ChickenCanvas.drawSoftKeys((String)"\u786e\u5b9a", (String)"", (int)7000);
            }
        }
    }

    public final void handleKey(int keyCode) {
        switch (screenState) {
            case 0: {
                switch (keyCode) {
                    case -6: {
                        screenState = 1;
                        // Sending is handed to the Timer thread with no delay, so the key handler
                        // returns at once. State 1 has no case here, so keys are ignored while it
                        // lasts.
                        this.timer.schedule(new SendTimerTask(this), 0L);
                        return;
                    }
                    case -7: {
                        // Cancelling runs the feeType's exit action without granting anything.
                        PayPointMenu.executeAction((int)feeType[selectedIndex]);
                        screenState = 0;
                    }
                }
                break;
            }
            case 3: {
                PayPointMenu.executeAction((int)feeType[selectedIndex]);
                screenState = 0;
                break;
            }
            case 2: {
                // The purchase takes effect only once the count reaches 0. Otherwise the screen
                // just returns to state 0, so the next message can be confirmed.
                if (smsCounts[selectedIndex] == 0) {
                    switch (feeType[selectedIndex]) {
                        case 1: {
                            ChickenCanvas.showMessage((String[])new String[] { "\u63090\u952e\u5f00\u542f/\u5173\u95ed\u8f85\u52a9\u7ebf" });
                            ChickenCanvas.guideLineOn = true;
                            ChickenCanvas.guideLineUnlocked[ChickenCanvas.chapter] = 1;
                            if (PayPointMenu.soundMode == 1) {
                                ChickenCanvas.changeScreen((byte)7, (int)0);
                                break;
                            }
                            ChickenCanvas.changeScreen((byte)29, (int)0);
                            break;
                        }
                        case 2: {
                            // Only modeFlag 1 or 2 changes the screen; any other value leaves the
                            // screen as it is.
                            if (ChickenCanvas.modeFlag == 1) {
                                ChickenCanvas.changeScreen((byte)7, (int)0);
                                break;
                            }
                            if (ChickenCanvas.modeFlag != 2) break;
                            ChickenCanvas.changeScreen((byte)29, (int)0);
                            break;
                        }
                        case 3: {
                            ChickenCanvas.changeScreen((byte)7, (int)0);
                            break;
                        }
                        case 0: {
                            LevelView.cameraX = 0;
                            ChickenCanvas.changeScreen((byte)1, (int)0);
                            // rank is incremented before the checks. Ranks up to 1, 3, 5 and
                            // 9 start their tutorial if tutorialDone is still 0.
                            if ((BattleGame.rank += 1) <= 1 || BattleGame.rank == 3 || BattleGame.rank == 5 || BattleGame.rank == 9) {
                                // tutorialDone is indexed by the new rank, so its length must
                                // exceed every rank that reaches this check.
                                if (BattleGame.tutorialDone[BattleGame.rank] == 0) {
                                    BattleGame.instance.tutorialActive = true;
                                    BattleGame.instance.stepTimer = 0;
                                    BattleGame.instance.canStep = true;
                                    BattleGame.instance.waitingInput = false;
                                }
                            }
							
                            // Every ninth rank advances the chapter and clears that chapter's
                            // lock.
                            if (BattleGame.rank == 9 || BattleGame.rank == 18 || BattleGame.rank == 27 || BattleGame.rank == 36 || BattleGame.rank == 45) {
                                ChickenCanvas.chapter += (byte)1;
                                ChickenCanvas.chapterLocks[ChickenCanvas.chapter] = 0;
                            }

                            // levelIndex is incremented first. Past 44, screen 8 is shown instead
                            // of starting a stage.
                            if ((ChickenCanvas.levelIndex += (byte)1) > 44) {
                                ChickenCanvas.changeScreen((byte)8, (int)0);
                                break;
                            }
                            BattleGame.startStage((byte)1, (byte)15);
                            break;
                        }
                        case 4: {
                            // Revives the wave with 3 lives and an empty sprite list. The kill
                            // quota index stops at 4, so wave 7 uses waveQuota[4].
                            BattleGame.lives = 3;
                            BattleGame.activeSprites = null;
                            BattleGame.activeSprites = new Vector();
                            int killQuotaIndex = BattleGame.wave > 4 ? 4 : BattleGame.wave;
                            BattleGame.killCount = BattleGame.waveQuota[killQuotaIndex];
                            ChickenCanvas.changeScreen((byte)7, (int)0);
                        }
                    }
                    // Refills auto-send points so the same item can be bought again later.
                    PayPointMenu.updateCount();
                }
                screenState = 0;
                return;
            }
        }
    }

    /**
     * Case 3 adds 1 to skillCounts[skillSlot5]. Case 0 adds 5 to slots 1..length-2 and 1 to the last
     * slot, with no cap. Case 2 adds 5 to slots 1..length-2, capped at 99. Slot 0 is never
     * changed. Both game state and pay data are saved afterwards, whatever the index.
     */
    static void updateCounters(int counterIndex) {
        switch (counterIndex) {
            case 3: {
                int[] arrn = ChickenCanvas.skillCounts;
                int n = ChickenCanvas.skillSlot5;
                arrn[n] = arrn[n] + 1;
                break;
            }
            case 0: {
                // With a length of 4, for example, slots 1 and 2 gain 5 each and slot 3 gains 1.
                for (int i = 1; i < ChickenCanvas.skillCounts.length; ++i) {
                    if (i == ChickenCanvas.skillCounts.length - 1) {
                        int[] arrn = ChickenCanvas.skillCounts;
                        int n = i;
                        arrn[n] = arrn[n] + 1;
                        continue;
                    }
                    int[] arrn = ChickenCanvas.skillCounts;
                    int n = i;
                    arrn[n] = arrn[n] + 5;
                }
                break;
            }
            case 2: {
                for (int i = 1; i < ChickenCanvas.skillCounts.length - 1; ++i) {
                    int[] arrn = ChickenCanvas.skillCounts;
                    int n = i;
                    arrn[n] = arrn[n] + 5;
                    // For example, 97 + 5 = 102 is cut to 99.
                    if (ChickenCanvas.skillCounts[i] < 99) continue;
                    ChickenCanvas.skillCounts[i] = 99;
                }
            }
        }
        GameDataStore.saveGameState((int)0);
        GameDataStore.savePayData();
    }

    //执行动作
    private static void executeAction(int feeType) {
        // Picks the screen to return to after a cancel or a failed send. feeType 0 also saves
        // progress before starting stage (9, 2), and any type without a case falls through to
        // screen 29.
        switch (feeType) {
            case 0: {
                ChickenCanvas.changeScreen((byte)1, (int)0);
                GameDataStore.saveGameState((int)0);
                BattleGame.startStage((byte)9, (byte)2);
                return;
            }
            case 1: {
                if (PayPointMenu.soundMode == 1) {
                    ChickenCanvas.changeScreen((byte)7, (int)0);
                    return;
                }
                ChickenCanvas.changeScreen((byte)29, (int)0);
                return;
            }
            case 2: {
                if (ChickenCanvas.modeFlag == 1) {
                    ChickenCanvas.changeScreen((byte)7, (int)0);
                    return;
                }
                if (ChickenCanvas.modeFlag != 2) return;
                ChickenCanvas.changeScreen((byte)29, (int)0);
                return;
            }
            case 3: {
                // A purchaseFlag of 0 goes to screen 7; any other value goes to screen 29.
                if (ChickenCanvas.purchaseFlag == 0) {
                    ChickenCanvas.changeScreen((byte)7, (int)0);
                    return;
                }
                ChickenCanvas.changeScreen((byte)29, (int)0);
                return;
            }
            case 4: {
                // Raises defenseBest to at least defenseScore and never lowers it.
                if (BattleSprite.defenseBest < BattleSprite.defenseScore) {
                    BattleSprite.defenseBest = BattleSprite.defenseScore;
                }
                ChickenCanvas.changeScreen((byte)37, (int)0);
                return;
            }
        }
        ChickenCanvas.changeScreen((byte)29, (int)0);
    }
}
