/*
 * Full-screen splash showing an image, a progress bar and a stage message while the application
 * loads. The constructor loads the image, then starts this canvas's own animation thread and a
 * Loader thread; run advances the shared static progress every 400 ms and repaints until stop is
 * called, then release drops the image and the singleton. paint maps progress to the bar fill and
 * one of three messages, and isDone reports when the last step is reached. startApp loads settings
 * and theme and starts the cache loader at low priority.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.dratek.gorilla.Main;

/**
 * 启动画面，显示启动图与加载进度。
 */
public class SplashCanvas extends Canvas implements Runnable {

   private static SplashCanvas instance;

   private boolean stopped;

   private static int width;

   private static int height;

   /**
    * Starts at -1 so that paint, which draws progress + 1 of steps, shows an empty bar before the
    * first tick.
    */
   private static int progress = -1;

   private Image splash;

   private static String[] messages = {
         "\u0414\u043e\u0431\u0440\u043e \u043f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c"
         , "\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f"
         , "\u0417\u0430\u0433\u0440\u0443\u0436\u0435\u043d\u043e"
   };

   private int steps;

   /**
    * Construction errors are swallowed, leaving instance null so a later call tries again.
    */
   public static SplashCanvas getInstance() {
      if (instance == null) {
         try {
            instance = new SplashCanvas();
         } catch (Exception e) {
         }
      }
      return instance;
   }

   private SplashCanvas() {
      this.setFullScreenMode(true);
      width = this.getWidth();
      // Two steps per message: three messages give 6 steps.
      this.steps = messages.length << 1;
      try {
         this.loadSplash();
         this.startThread();
         startLoader();
      } catch (Throwable e) {}
   }

   private void startThread() {
      Thread thread = new Thread(this);
      thread.start();
      thread = null;
   }

   private void startLoader() {
      Loader loader = new Loader();
      Thread thread = new Thread(loader);
      thread.start();
      thread = null;
   }

   /**
    * A missing image leaves splash null; paint then skips it and draws the bar near the top.
    */
   public void loadSplash() {
      if (this.splash == null) {
         try {
            this.splash = Image.createImage("/splash.png");
         } catch (Exception e) {
         }
      }
   }

   /**
    * 加载配置后在一个独立线程中启动缓存加载
    */
   public void startApp() {
      Config.loadSettings();
      Config.loadTheme();
      // The setup screen is shown when needed, and the cache loader is started in either case.
      if (Config.needsSetup()) {
         Main.getInstance().showSetup();
      }
      // 启动后台加载器
      Runnable cacheTask = CacheLoader.getInstance();
      Thread cacheThread = new Thread(cacheTask);
      // Cache loading yields to drawing.
      cacheThread.setPriority(Thread.MIN_PRIORITY);
      cacheThread.start();
   }

   public void fillBackground(final Graphics graphics) {
      width = this.getWidth();
      height = this.getHeight();
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, width, height);
   }

   public void drawProgressBar(final Graphics g,
                               final int x,
                               final int y,
                               final int width,
                               final int height,
                               final int current,
                               final int total) {
      int oldColor = g.getColor();
      Font oldFont = g.getFont();
      g.setColor(13816530);
      g.drawRect(x, y, width, height);
      g.fillRect(x + 2, y + 2, width -3, height - 3);
      g.setColor(47086);
      // Fill width is proportional to current / total: a bar 120 wide at 3 of 6 fills (120 - 3) *
      // 3 / 6 = 58 pixels.
      g.fillRect(x + 2,
            y + 2,
            (width - 3)  * current / total,
            height - 3
      );
      g.setFont(oldFont);
      g.setColor(oldColor);
   }

   public void paint(final Graphics graphics) {
      this.fillBackground(graphics);
      int imageY = 0;
      int imageHeight = 0;
      if (this.splash != null) {
         int splashWidth = this.splash.getWidth();
         imageHeight = this.splash.getHeight();
         // The shift binds looser than the subtraction, so this is (width - splashWidth) / 2,
         // centring the image.
         int offsetX = width - splashWidth >> 1;
         int remaining = height - imageHeight
               - 8 - MimeTypes.defaultFont.getHeight();

         // The image sits a third of the way down the space left over after the image, the 8-pixel
         // bar and one line of text.
         int offsetY = remaining / 3;
         imageY = offsetY;
         graphics.drawImage(this.splash, offsetX, offsetY, 0);
      }
      int offsetX = width / 5;
      int offsetY = imageY + imageHeight + 10;
      this.drawProgressBar(graphics,
            offsetX,
            offsetY,
            width *  3 / 5,
            8,
            progress + 1,
            this.steps
      );
      graphics.setColor(47086);
      graphics.setFont(MimeTypes.defaultFont);
      int messageIndex = progress;
      // Clamps the shared progress into 0..steps-1 before indexing; progress >> 1 then picks the
      // message: 0-1 the first, 2-3 the second, 4-5 the third.
      if (messageIndex >= this.steps) {
         progress = this.steps - 1;
      }
      messageIndex = progress;
      if (messageIndex < 0) {
         progress = 0;
      }
      int messageY = offsetY + 8 + 10;
      String message = messages[progress >> 1];
      int messageWidth = MimeTypes.defaultFont.stringWidth(message);
      int messageX = width - messageWidth >> 1;
      graphics.drawString(message, messageX, messageY, 0);
   }

   public void run() {
      while (!this.stopped) {
         synchronized (this) {
            // Synchronised with stop and isDone, which also lock this canvas.
            progress++;
            // Capped at steps - 1, so the bar stays full and the loop keeps repainting until stop
            // is called.
            if (progress >= this.steps - 1) {
               progress = this.steps - 1;
            }
         }
         repaint();
         // Forces the pending paint to finish before the thread sleeps.
         this.serviceRepaints();
         try {
            Thread.sleep(400L);
         } catch (InterruptedException e) {}
      }
      this.release();
   }

   public synchronized void stop() {
      this.stopped = true;
   }

   /**
    * True once the bar is full and the last message ("loaded") shows.
    */
   public synchronized boolean isDone() {
      // With 6 steps this becomes true when progress reaches 5, on the sixth tick, about 2 seconds
      // after the thread starts.
      return progress >= this.steps - 1;
   }

   private void release() {
      this.splash = null;
      // Clearing instance lets a later getInstance build a fresh splash.
      instance = null;
   }
}
