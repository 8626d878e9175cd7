/*
 * MIDlet entry point that creates the ChickenCanvas and starts a thread that repaints it in an
 * endless loop, pacing frames by sleeping. The constructor sets the static instance first so that
 * static calls such as quit can reach it. startApp only makes the canvas current. Two helpers pass
 * URLs to platformRequest: one from DeviceInfo and one from a numbered application property.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import platform.sdk.util.DeviceInfo;

/**
 * MIDlet 入口，驱动 ChickenCanvas 的主循环线程
 */
public class GMIDlet extends MIDlet implements Runnable {

    /** 全局帧计数器 */
    static int frameCount = 0;

    /** 每帧目标毫秒数 */
    static short frameMillis = 30;

    /** 单例实例，供静态方法访问 */
    static GMIDlet instance;

    private ChickenCanvas canvas;
    private Thread thread;
    private long frameDelta = 0L;
    private long lastTime = 0L;
    private long now = 0L;
    private static long lastFrameTime = 0L;

    public GMIDlet() {
        instance = this;
        canvas = new ChickenCanvas();
        // The loop thread starts inside the constructor, before startApp has made the canvas
        // current.
        thread = new Thread(this);
        thread.start();
    }

    /** 打开 DeviceInfo 提供的链接 */
    public final void openMoreGames() {
        try {
            this.platformRequest(DeviceInfo.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 按索引打开链接（读取 App 属性 Tj{n}Url） */
    public final void openLinkByIndex(int index) {
        try {
            // The index is zero-based but the property numbers start at 1, so index 0 reads
            // Tj1Url.
            this.platformRequest(this.getAppProperty("Tj" + (index + 1) + "Url"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ─────────────────────────── MIDlet 生命周期 ────────────────────────────

    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    // ─────────────────────────── 退出 ────────────────────────────────────────

    public static void quit() {
        // destroyApp is empty here, so quitting rests on notifyDestroyed.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    // ─────────────────────────── 主循环线程 ──────────────────────────────────

    public void run() {
        // The loop has no exit condition. Any exception, including an interrupted sleep, is
        // swallowed and the next frame begins.
        do {
            try {
                ++frameCount;
                canvas.repaint();
                now = System.currentTimeMillis();
                frameDelta = now - lastTime;
                lastTime = now;

                // Screen 70 sleeps a fixed 150 ms, and screen 2 sleeps 250 ms while screenTimer is
                // below 17. Otherwise the thread sleeps only the rest of frameMillis: a 12 ms
                // frame against the default 30 sleeps 18 ms.
                if (ChickenCanvas.screenId == 70) {
                    // 屏幕 70：慢帧率 150ms
                    Thread.sleep(150L);
                } else if (ChickenCanvas.screenId == 2 && ChickenCanvas.screenTimer < 17) {
                    // 屏幕 2 且计时小于 17：慢帧率 250ms
                    Thread.sleep(250L);
                } else if (frameDelta < frameMillis) {
                    // 补齐帧时间
                    Thread.sleep(frameMillis - frameDelta);
                    // lastTime is moved forward by the sleep, so the next delta is measured from
                    // the end of this sleep.
                    lastTime += (long)(frameMillis - frameDelta);
                }

                lastFrameTime = lastTime;
                continue;
            } catch (Exception ignored) {
            }
        } while (true);
    }
}
