/*
 * A full-screen canvas fixed at 176 by 208. It turns device key codes into game actions, forwards
 * presses and releases to GameView.transition, and repaints the stage once per queued dirty
 * rectangle. Painting runs under BoardNode.lock and narrows the clip to each rectangle before
 * asking the stage to draw. Hiding and showing the canvas pause and restart the application
 * context.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameView2 extends FullCanvas  
{      
   public long timestamp;
   
   public GraphicsViewport viewport;
   
   public boolean initialized;
   
   /**
    * Soft key codes -6 and -7, reported as actions -9996 and -9997.
    */
   public int[] keyCodes ;  
   
   public short clipY;
   
   public short clipHeight;
   public short clipX;
   public short clipWidth;
   
   public final void hideNotify()
    {
        BoardNode.appContext.pauseApp();
    }
   
    public final void showNotify()
    {
        BoardNode.appContext.startApp();
    }
    
    /**
     * The size is fixed regardless of the device screen.
     */
    public final int getWidth() {    
       return 176;
    } 
    
    public final int getHeight()
    {
       return 208;
    }    
        
   public GameView2() 
   {
      super();
      
      keyCodes = new int[2];
      
      keyCodes[0] = -6;
      keyCodes[1] = -7;  
      
      // Shares the global config object as its viewport, so that object must be a
      // GraphicsViewport.
      viewport = (GraphicsViewport)BoardNode.config;
   }
   
    /**
     * Digits (48 to 57), '#', '*', 9998 and the codes 1, 2, 5 and 6 come back unchanged. The soft
     * keys map to their negative codes, and anything else goes through the platform mapping.
     */
    public final int getGameAction(int keyCode) 
    {
        if(   (keyCode >= 48 && keyCode <= 57 ) || keyCode == 35 || keyCode == 42    
           || keyCode == 1 || keyCode == 6 || keyCode == 5 || keyCode == 2 || 
              keyCode == 9998)
         return keyCode;
        
        if ( keyCode == keyCodes[0])
         return -9996;
            
        if (keyCode == keyCodes[1])
         return -9997;           
                
        // Integer.MAX_VALUE stands for no action when the platform throws on an unknown code.
        int v5 = Integer.MAX_VALUE;
        
        try {
            v5 = super.getGameAction(keyCode);
        } catch (Exception ex) {
        }
        
        // Platform action 8 (Canvas.FIRE) is treated like the left soft key.
        if (v5 == 8) {
           return -9996;
        }
        
        // Code -10 never yields an action.
        if (keyCode == -10) v5 = Integer.MAX_VALUE;
                
        return v5;
    }
   
   public final void keyPressed(int keyCode)
   {
      int action = getGameAction(keyCode);        
      
      // The second argument is 0 for a press and 1 for a release.
      GameView.transition(action, 0, BoardNode.appContext);
   }
   
   public final void keyReleased(int keyCode)
   {
      int action;     
      
      action = getGameAction(keyCode);
      
      GameView.transition(action, 1, BoardNode.appContext);
   }
   
   public final void paint(Graphics g)
   {      
      int shouldContinue;
      Viewport h;
      short s2;
      short s3;
      
      short[] palette;        
      
       synchronized(BoardNode.lock) {
        
        // The clip is copied from the first four tintPalette entries on the first paint only.
        if(!initialized)
        {
            palette = BoardNode.config.tintPalette;        
                  
            clipX = palette[0];
            clipY = palette[1];           

            clipWidth = palette[2];
            clipHeight = palette[3];                                    
            
            initialized = true;
        }            
        
        BoardNode.setRect(clipX, clipY, clipWidth, clipHeight, viewport);       
        
        // The Graphics object is valid only during this call; the viewport holds it while the
        // stage draws.
        viewport.graphics = g;
       
        h = BoardNode.config;
        
        // When not visible, the queue is emptied and one rectangle of sourceColors[0] by
        // sourceColors[1] from the origin is invalidated.
        if(!h.visibleFlag)
        {
            h.count = 0;    
            
            BoardNode.invalidate((short)0, (short)0, (short)h.sourceColors[0], 
                            (short)h.sourceColors[1], h);
        }
 
        h.lastIndex = 0;
        
        // Saved clip; each pass clips to it and restores it afterwards.
        short sx = h.left;
        short sy = h.top;
        short sw = h.width;
        short sh = h.height;           

        // redraw the stage once for each queued dirty rectangle
        while (true)  
        {            
            if (h.lastIndex >= h.count)
            {
                shouldContinue = 0;
            }
            else
            {                              
                // The queued rectangle at this index is intersected into h's left, top, width and
                // height, keeping the larger left and top and the smaller right and bottom.
                int index = h.lastIndex;
                
                s2 = h.cells[index];
                s3 = h.offsets[index];                           
                
                int right = s2 + h.bounds[index];
                int clipRight = h.left + h.width;
                int bottom = s3 + h.region[index];
                int clipBottom = h.top + h.height;
                
                if(s2 > h.left)
                    h.left = s2;
                                         
                if(s3 > h.top)
                    h.top = s3;
                                       
                if(right < clipRight)
                    clipRight = right;
                    
                if(bottom < clipBottom)
                    clipBottom = bottom;                                        
                    
                h.width = (short)(clipRight - h.left);
                
                h.height = (short)(clipBottom - h.top);
                
                h.lastIndex++;
                
                shouldContinue = 1;
            }
            
            // Once every queued rectangle is drawn, lastIndex -1 and count 0 mark the queue empty.
            if (shouldContinue == 0)
            {
                h.lastIndex = -1;
                h.count = 0;
                
                break;
            }
            
            short x = h.left;
            short y = h.top;
            short width = h.width;
            
            // Second intersection, with the saved clip. Example: a saved clip of 0, 0, 176, 208
            // and a rectangle at x 170 with width 20 give right 176 and a clip width of 6.
            int s4 = sx + sw;
            int right = x + width;
            int s5 = sy + sh;
            int bottom = y + h.height;
            
            if(sx > x)
                x = sx;
            
            if(sy > y)
                y = sy;
            
            if(s4 < right)
                right = s4;
            
            if(s5 < bottom)
                bottom = s5;
                  
            BoardNode.setRectClip(x, y,     
               (short)(right - x), (short)(bottom - y), h);                                
            
            // The stage draws through h with the narrowed clip.
            BoardNode.context.stage.draw(h);
            
            BoardNode.setRectClip(sx, sy, sw, sh, h);
        }
        
        }
        // Cleared outside the lock on every paint.
        BoardNode.painting = false;       
    }
}
