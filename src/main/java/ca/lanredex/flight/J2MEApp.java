package ca.lanredex.flight;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Actor;
import unnamed.BoardNode;
import unnamed.GameContext;
import unnamed.GameView;
import unnamed.GameView2;
import unnamed.GraphicsViewport;
import unnamed.Node;
import unnamed.Stage;

public class J2MEApp extends MIDlet implements Runnable
{
   public long pauseTime;
   public boolean pausePending;
   public boolean needsStart;
   public boolean resumePending;
   public String text;
   public Thread gameThread;
   public boolean gameActive;
   public long elapsedTime;
   public boolean ready;
   public boolean startRequested;
   // each entry packs the event type in the high word and its argument in the low word
   public long[] eventQueue;
   public volatile boolean frameReady;
   public int lastKey;
   public int queueSize;
   public volatile boolean destroyed;

   public J2MEApp()
   {
      this.eventQueue = new long[8];
      this.ready = false;
      this.text = "";
      this.frameReady = true;
      this.lastKey = -1;
      this.needsStart = true;
      BoardNode.app = this;
      BoardNode.appContext = this;
   }

   public final void startApp()
   {
      this.startGame();
   }

   public final void startGame()
   {
      if (this.gameThread == null && this.needsStart)
      {
         this.elapsedTime = System.currentTimeMillis();
         this.gameThread = new Thread(this);
         BoardNode.context = new GameContext();
         BoardNode.context.app = this;
         int[] size = new int[3];
         size[0] = 176;
         size[1] = 208;
         size[2] = 16;
         BoardNode.config = null;
         BoardNode.config = new GraphicsViewport(size);
         BoardNode.config2 = new Stage(0);
         this.gameThread.start();
         return;
      }
      if (this.startRequested || this.gameActive)
      {
         GameView.postEvent(-1, 4, this);
      }
   }

   public final void pauseApp()
   {
      if (!this.gameActive && !this.needsStart && !this.destroyed)
      {
         this.pausePending = true;
         GameView.postEvent(-1, 2, this);
      }
   }

   public final void destroyApp(boolean z)
   {
      if (!this.destroyed)
      {
         this.destroyed = true;
        Stage stage = BoardNode.config2;
        if (stage.state != 1)
           BoardNode.updateCell(stage);
      }
   }

   public final void run()
   {
      BoardNode.helper = new GameView2();
      BoardNode.initialized = true;
      Display.getDisplay(this).setCurrent(BoardNode.helper);
      this.needsStart = false;
      while (true)
      {
         if (this.destroyed)
            break;
         try
         {
            Thread.sleep(50L);
         }
         catch (Exception e)
         {
         }
         synchronized (BoardNode.lock)
         {
            while (this.queueSize > 0 && !BoardNode.paused)
            {
               long[] queue = this.eventQueue;
               int argument;
               int type;
               synchronized (queue)
               {
                  long entry = queue[0];
                  argument = (int) (entry & 0xffffffffL);
                  type = (int) (entry >> 32);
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
                  case 0:
                     GameView.handleKey(argument, BoardNode.helper);
                     break;
                  case 1:
                     BoardNode.showHint(argument, BoardNode.helper);
                     break;
                  case 2:
                     this.startRequested = false;
                     this.gameActive = true;
                     this.frameReady = false;
                     if (this.pauseTime == 0)
                        this.pauseTime = System.currentTimeMillis();
                     Stage stage = BoardNode.context.stage;
                     BoardNode.refreshActor((Actor) stage);
                     GameView.setActive(true, stage);
                     this.pausePending = true;
                     break;
                  case 4:
                     this.resumePending = false;
                     if (this.gameActive)
                     {
                        if (this.pauseTime != 0)
                        {
                           this.elapsedTime = this.elapsedTime + (System.currentTimeMillis() - this.pauseTime);
                           this.pauseTime = 0L;
                        }
                        else
                        {
                           this.elapsedTime = System.currentTimeMillis();
                        }
                        BoardNode.refreshActor((Actor) BoardNode.context.stage);
                        Stage resumed = BoardNode.context.stage;
                        BoardNode.refreshActor((Actor) resumed);
                        GameView.setActive(false, resumed);
                        try
                        {
                           Thread.sleep(1L);
                        }
                        catch (InterruptedException ee)
                        {
                        }
                        this.gameActive = false;
                        this.frameReady = true;
                     }
                     break;
               }
            }
            BoardNode.paused = false;
         }
         if (this.frameReady)
         {
            synchronized (BoardNode.lock)
            {
               GameView2 view = BoardNode.helper;
               long timeMs = this.pauseTime == 0 ? System.currentTimeMillis() - this.elapsedTime : this.pauseTime - this.elapsedTime;
               BoardNode.advanceTime(timeMs, view);
            }
            if (this.destroyed)
            {
               return;
            }
            if (BoardNode.initialized)
            {
               boolean needsRepaint = BoardNode.config.count > 0;
               if (needsRepaint)
               {
                  ((Canvas) BoardNode.helper).repaint();
                  ((Canvas) BoardNode.helper).serviceRepaints();
               }
            }
            synchronized (BoardNode.lock)
            {
               Vector messages = BoardNode.context.messages;
               while (!messages.isEmpty())
               {
                  Node message = (Node) messages.elementAt(0);
                  BoardNode.handleMessage(message);
                  boolean handled = message.kind == 6;
                  if (!handled)
                     break;
                  messages.removeElement(message);
               }
             }
         }
      }
   }
}
