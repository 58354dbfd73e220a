/*
 * Runs the game as a MIDlet. The first start builds the shared context and a graphics layer from
 * 128, 160 and 16, then starts a thread that runs run; later starts and pauses only queue events.
 * That thread ticks every 50 ms. Under GameScreen2.lock it first drains the eight-slot event queue
 * of keys, pauses, resumes and paint requests. Then, while running, it advances the scene by a
 * game clock that leaves out paused time, repaints when needed and loads queued frames. Setting
 * quitting, as destroyApp does, ends the loop.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ScrabbleApp extends MIDlet implements Runnable
{
   public int pausedAt;
   public boolean wasInterrupted;
   public boolean isLoading;
   public boolean resumePending;
   public String exitUrl;
   public Thread gameThread;
   public boolean isPaused;
   public int clockStart;
   public boolean ready;
   public boolean pausePending;
   // each entry packs the event type and three 16-bit values: type<<48 | a<<32 | b<<16 | c
   public long[] queue;
   public volatile boolean running;
   public int lastKey;
   public int queueSize;
   public volatile boolean quitting;
   public boolean openExitUrl;
   public boolean soundWasSuspended;
   public boolean paintRequested;
   public int frameTime;

   public ScrabbleApp()
   {
      this.queue = new long[8];
      this.ready = false;
      this.exitUrl = "";
      this.running = true;
      this.lastKey = -1;
      this.isLoading = true;
      this.pausedAt = -1;
   }

   public final void startApp()
   {
      this.startOrResume();
   }

   public final void startOrResume()
   {
      // Only the first start, when no thread exists yet and loading is still set, builds the
      // context; every later call takes the resume branch.
      if (this.gameThread == null && this.isLoading)
      {
         this.clockStart = (int) System.currentTimeMillis();
         this.gameThread = new Thread(this);
         GameScreen2.context = new AppContext();
         GameScreen2.context.app = this;
         int[] size = new int[3];
         size[0] = 128;
         size[1] = 160;
         size[2] = 16;
         GameScreen2.shape = null;
         GameScreen2.shape = new GraphicsLayer(size);
         new GameScreen(0);
         new Initializer();
         // The thread starts last, so run finds the context and the layer already in place.
         this.gameThread.start();
         return;
      }
      // A resume is queued as event type 6 and applied by run, so it takes effect on the game
      // thread under the lock.
      if (this.pausePending || this.isPaused)
      {
         GameState.queueEvent((short) 6, (short) 0, (short) 0, (short) 0, this);
      }
   }

   public final void pauseApp()
   {
      GameState.requestPause(this);
      // Marks the pause as an interruption; run sets the same flag again when it handles the pause
      // event.
      this.wasInterrupted = true;
   }

   public final void destroyApp(boolean unconditional)
   {
      // Setting quitting first means the save happens at most once and also stops run at its next
      // check; records are saved only when the scene's transition is 0.
      if (!this.quitting)
      {
         this.quitting = true;
        GameScreen stage = GameScreen2.context.scene;
        if (stage.transition == 0)
           GameScreen2.saveRecords(stage);
      }
   }

   public final void run()
   {
      GameCanvas canvas = new GameCanvas();
      canvas.ready = true;
      Display.getDisplay(this).setCurrent(canvas);
      this.isLoading = false;
      while (true)
      {
         if (this.quitting)
            break;
         try
         {
            // The 50 ms sleep sets the pace, at most about 20 ticks a second.
            Thread.sleep(50L);
         }
         catch (Exception e)
         {
         }
         synchronized (GameScreen2.lock)
         {
            // While fullRepaint is set no events are taken; it is cleared after this loop, so
            // pending events wait for the next tick.
            while (this.queueSize > 0 && !GameScreen2.fullRepaint)
            {
               long[] queue = this.queue;
               int argument;
               int type;
               // The head is removed while holding the queue array's lock, so the shift and the
               // size decrement happen together.
               synchronized (queue)
               {
                  long entry = queue[0];
                  // a<<16 | b: the key code that GameCanvas split into two 16-bit halves
                  argument = (int) (entry >> 16);
                  // The top 16 bits give the type; the shift keeps the sign, so a type read back
                  // unchanged must stay below 0x8000.
                  type = (int) (entry >> 48);
                  if (this.queueSize > 1)
                  {
                     int i = 0;
                     // Moves all seven later slots down one whatever the size, which drops the
                     // head of the eight-entry array.
                     while (i < 7)
                     {
                        queue[i] = queue[i + 1];
                        i++;
                     }
                  }
                  this.queueSize--;
               }
               switch (type)
               {
                  case 1:
                     // Types 1 and 2 both pass the mapped key to the scene and differ only in the
                     // boolean given to handleKey.
                     GameState.handleKey(GameState.mapKeyCode(argument, canvas), false, GameScreen2.context.scene);
                     break;
                  case 2:
                     GameState.handleKey(GameState.mapKeyCode(argument, canvas), true, GameScreen2.context.scene);
                     break;
                  case 5:
                     this.pausePending = false;
                     this.isPaused = true;
                     this.running = false;
                     // Only the first pause time is kept, so a repeated pause does not move the
                     // frozen clock.
                     if (this.pausedAt == -1)
                        this.pausedAt = (int) System.currentTimeMillis();
                     GameScreen stage = GameScreen2.context.scene;
                     GameState.clipRegion(stage);
                     GameState.setPaused(true, stage);
                     this.wasInterrupted = true;
                     break;
                  case 6:
                     this.resumePending = false;
                     if (this.isPaused)
                     {
                        if (this.pausedAt != -1)
                        {
                           // Moving clockStart forward by the pause length keeps paused time out
                           // of the clock: with clockStart 1000, a pause at 5000 and a resume at
                           // 8000, clockStart becomes 4000 and the clock reads 4000 both at the
                           // pause and at the resume.
                           this.clockStart = this.clockStart + ((int) System.currentTimeMillis() - this.pausedAt);
                           this.pausedAt = -1;
                        }
                        else
                        {
                           // With no recorded pause time the clock restarts from zero.
                           this.clockStart = (int) System.currentTimeMillis();
                        }
                        GameState.clipRegion(GameScreen2.context.scene);
                        GameScreen resumed = GameScreen2.context.scene;
                        GameState.clipRegion(resumed);
                        GameState.setPaused(false, resumed);
                        try
                        {
                           Thread.sleep(1L);
                        }
                        catch (InterruptedException e)
                        {
                        }
                        this.isPaused = false;
                        this.running = true;
                     }
                     break;
                  case 7:
                     this.paintRequested = true;
                     break;
               }
            }
            // Cleared here so that events held back by a full repaint are handled on the next
            // tick.
            GameScreen2.fullRepaint = false;
         }
         if (this.running)
         {
            synchronized (GameScreen2.lock)
            {
               // While a pause time is recorded the game time stays frozen at pausedAt -
               // clockStart.
               int timeMs = this.pausedAt == -1 ? (int) System.currentTimeMillis() - this.clockStart : this.pausedAt - this.clockStart;
               // The scene gets the game time and the time since the last frame; frameTime keeps
               // this value for the next delta.
               GameScreen2.context.scene.screen.interpolate(timeMs, timeMs - this.frameTime);
               this.frameTime = timeMs;
            }
            // Checked again after the update, so a quit during it skips painting and loading.
            if (this.quitting)
            {
               return;
            }
            if (canvas.ready)
            {
               // A repaint happens only when GameScreen2.shape.count is above zero or a paint
               // event has arrived.
               boolean needsRepaint = GameScreen2.shape.count > 0 || this.paintRequested;
               if (needsRepaint)
               {
                  canvas.repaint();
                  // serviceRepaints makes the paint finish before the loop goes on.
                  canvas.serviceRepaints();
               }
            }
            synchronized (GameScreen2.lock)
            {
               // frames queued for loading in the background: each is loaded in turn
               Vector loadQueue = GameScreen2.context.loadQueue;
               // Frames are loaded in order; a frame that has not reached phase 6 after loadFrame
               // stays at the head and is continued on a later tick, holding back those behind it.
               while (!loadQueue.isEmpty())
               {
                  Frame entry = (Frame) loadQueue.elementAt(0);
                  GameState.loadFrame(entry);
                  if (entry.phase != 6)
                     break;
                  loadQueue.removeElement(entry);
               }
             }
         }
      }
   }
}
