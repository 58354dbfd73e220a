import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ScrabbleApp extends MIDlet implements Runnable
{
   public int lastImgTick;
   public boolean listeners;
   public boolean isLoading;
   public boolean resumePending;
   public String exitUrl;
   public Thread gameThread;
   public boolean isPaused;
   public int elapsedTime;
   public boolean ready;
   public boolean isActive;
   // each entry packs the event type and three 16-bit values: type<<48 | a<<32 | b<<16 | c
   public long[] queue;
   public volatile boolean frameReady;
   public int lastKey;
   public int queueSize;
   public volatile boolean shouldResume;
   public boolean flagK;
   public boolean audioDelay;
   public boolean paintRequested;
   public int frameTime;

   public ScrabbleApp()
   {
      this.queue = new long[8];
      this.ready = false;
      this.exitUrl = "";
      this.frameReady = true;
      this.lastKey = -1;
      this.isLoading = true;
      this.lastImgTick = -1;
   }

   public final void startApp()
   {
      this.onShow();
   }

   public final void onShow()
   {
      if (this.gameThread == null && this.isLoading)
      {
         this.elapsedTime = (int) System.currentTimeMillis();
         this.gameThread = new Thread(this);
         GameScreen2.context = new AppContext();
         GameScreen2.context.quitApp = this;
         int[] size = new int[3];
         size[0] = 128;
         size[1] = 160;
         size[2] = 16;
         GameScreen2.shape = null;
         GameScreen2.shape = new GraphicsLayer(size);
         new GameScreen(0);
         new Initializer();
         this.gameThread.start();
         return;
      }
      if (this.isActive || this.isPaused)
      {
         GameState.queueEvent((short) 6, (short) 0, (short) 0, (short) 0, this);
      }
   }

   public final void pauseApp()
   {
      GameState.requestPause(this);
      this.listeners = true;
   }

   public final void destroyApp(boolean z)
   {
      if (!this.shouldResume)
      {
         this.shouldResume = true;
        GameScreen stage = GameScreen2.context.scene;
        if (stage.state == 0)
           GameScreen2.saveRecords(stage);
      }
   }

   public final void run()
   {
      GameCanvas canvas = new GameCanvas();
      canvas.paused = true;
      Display.getDisplay(this).setCurrent(canvas);
      this.isLoading = false;
      while (true)
      {
         if (this.shouldResume)
            break;
         try
         {
            Thread.sleep(50L);
         }
         catch (Exception e)
         {
         }
         synchronized (GameScreen2.lock)
         {
            while (this.queueSize > 0 && !GameScreen2.fullRepaint)
            {
               long[] queue = this.queue;
               int argument;
               int type;
               synchronized (queue)
               {
                  long entry = queue[0];
                  // a<<16 | b: the key code that GameCanvas split into two 16-bit halves
                  argument = (int) (entry >> 16);
                  type = (int) (entry >> 48);
                  if (this.queueSize > 1)
                  {
                     int l = 0;
                     while (l < 7)
                     {
                        queue[l] = queue[l + 1];
                        l++;
                     }
                  }
                  this.queueSize--;
               }
               switch (type)
               {
                  case 1:
                     GameState.handleKey(GameState.mapKeyCode(argument, canvas), false, GameScreen2.context.scene);
                     break;
                  case 2:
                     GameState.handleKey(GameState.mapKeyCode(argument, canvas), true, GameScreen2.context.scene);
                     break;
                  case 5:
                     this.isActive = false;
                     this.isPaused = true;
                     this.frameReady = false;
                     if (this.lastImgTick == -1)
                        this.lastImgTick = (int) System.currentTimeMillis();
                     GameScreen stage = GameScreen2.context.scene;
                     GameState.clipRegion((Widget2) stage);
                     GameState.setActive(true, stage);
                     this.listeners = true;
                     break;
                  case 6:
                     this.resumePending = false;
                     if (this.isPaused)
                     {
                        if (this.lastImgTick != -1)
                        {
                           this.elapsedTime = this.elapsedTime + ((int) System.currentTimeMillis() - this.lastImgTick);
                           this.lastImgTick = -1;
                        }
                        else
                        {
                           this.elapsedTime = (int) System.currentTimeMillis();
                        }
                        GameState.clipRegion((Widget2) GameScreen2.context.scene);
                        GameScreen resumed = GameScreen2.context.scene;
                        GameState.clipRegion((Widget2) resumed);
                        GameState.setActive(false, resumed);
                        try
                        {
                           Thread.sleep(1L);
                        }
                        catch (InterruptedException ee)
                        {
                        }
                        this.isPaused = false;
                        this.frameReady = true;
                     }
                     break;
                  case 7:
                     this.paintRequested = true;
                     break;
               }
            }
            GameScreen2.fullRepaint = false;
         }
         if (this.frameReady)
         {
            synchronized (GameScreen2.lock)
            {
               int timeMs = this.lastImgTick == -1 ? (int) System.currentTimeMillis() - this.elapsedTime : this.lastImgTick - this.elapsedTime;
               GameScreen2.context.scene.screen.interpolate(timeMs, timeMs - this.frameTime);
               this.frameTime = timeMs;
            }
            if (this.shouldResume)
            {
               return;
            }
            if (canvas.paused)
            {
               boolean needsRepaint = GameScreen2.shape.count > 0 || this.paintRequested;
               if (needsRepaint)
               {
                  ((Canvas) canvas).repaint();
                  ((Canvas) canvas).serviceRepaints();
               }
            }
            synchronized (GameScreen2.lock)
            {
               // frames queued for loading in the background: each is loaded in turn
               Vector messages = GameScreen2.context.listeners;
               while (!messages.isEmpty())
               {
                  Frame message = (Frame) messages.elementAt(0);
                  GameState.loadFrame(message);
                  boolean handled = message.tag == 6;
                  if (!handled)
                     break;
                  messages.removeElement(message);
               }
             }
         }
      }
   }
}
