/*
 * Base for on-screen objects that have a position, a size, a visibility flag, a sibling link and
 * an owner widget; subclasses supply draw. onFrame connects an actor to an Animator. With final_
 * false it stores the actor's current values into the animator, and with final_ true it applies
 * the animated values back. The track kind chooses what is handled: 1 position, 2 size, 3 size
 * kept centred, 4 full bounds, and 5 a flag stored from visible. Animator values are 16.16 fixed
 * point. The remaining methods are defaults that do nothing or report the event unhandled.
 */
package unnamed;

public abstract class Actor extends Handler 
{  
    public short x;      

    public short y;
    public short height;
    public short width;
    public Actor nextSibling;
    public Widget owner;
    
    /**
     * Starts true; kind 5 tracks store it as 1.0 or 0 in fixed point.
     */
    public boolean visible = true;
    
    
    public void onFrame(int bT, boolean final_, Animator sy)
    {     
        int v17;
        int[] aignt;
        
        if (final_)
        {
            short a = 0;
            short b = 0;
            
            switch(bT)
            {
            case 1: 
            case 2: 
            case 3:  
                
                // When stepCount is nonzero, the value is the base slot plus the delta four slots
                // later, and shifting right by 16 takes the integer part. Example: values[0]
                // 0x50000 and values[4] 0x20000 give 7.
                aignt = sy.values;                    
                        
                a = (short)((sy.stepCount != 0 ? (aignt[0] + aignt[4]) : aignt[0]) >> 16);
                b = (short)((sy.stepCount != 0 ? (aignt[1] + aignt[5]) : aignt[1]) >> 16);
            }
            
            // Only kinds 1 to 3 use a and b from the first switch; kinds 4 and 5 read the values
            // themselves.
            switch(bT)
            {            
            case 5:
            
            aignt = sy.values;            
                                    
            v17 = (sy.stepCount != 0 ? (aignt[0] + aignt[4]) : aignt[0]) >> 16;           
            
            // Only bit 0 of the integer part matters, so 1.0 sets the flag while 0 or 2.0 clear
            // it.
            BoardNode.setFlag((v17 & 1) != 0 ? true : false, this);
            
            return;
            
            case 1:
                        
            BoardNode.relocateNode(a, b, this);
            
            return;
            
            case 2:
                
            GameView.setSize(a, b, this);                     
                                     
            return;
            
            
            case 3: 
                
            // Keeps the centre fixed while resizing. Example: x 10, width 40 and a 20 give a new x
            // of 10 + 20 - 10 = 20.
            GameView.setBounds((short)(x + (width >> 1) - (a >> 1)), 
              (short)(y + (height >> 1) - (b >> 1)), a, b, this);
            
            return;
            
            
            case 4:
            {
                short[] bounds;
                
                aignt = sy.values;
                
                // Bounds use all four slots 0 to 3, each plus its delta in slots 4 to 7 while
                // stepping.
                if (sy.stepCount != 0) {
                    bounds = GameView.makeBounds((short)(aignt[0] + aignt[4] >> 16), 
                      (short)(aignt[1] + aignt[5] >> 16), 
                      (short)(aignt[2] + aignt[6] >> 16), 
                      (short)(aignt[3] + aignt[7] >> 16));
                }
                else {
                    bounds = GameView.makeBounds((short)(aignt[0] >> 16), 
                      (short)(aignt[1] >> 16), (short)(aignt[2] >> 16), 
                      (short)(aignt[3] >> 16));
                }
                
                GameView.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], this);
                
                return;
            }
            }
        }    
        else {
            
            switch(bT)
            {            
            case 5:
                
            // Mirrors the apply side: the value goes into slot 4, which apply adds to slot 0 while
            // stepping.
            sy.values[4] = (visible ? 1 : 0) << 16;                      
                                             
            return;                    
            
            case 1:
                        
            BoardNode.storeValues(x, y, sy); 
            
            return;   
            
            case 2: 
            case 3: 
                   
            BoardNode.storeValues(width, height, sy);     
            
            return;
            
            case 4:
                       
            aignt = sy.values;
            
            // x, y, width and height go into slots 4 to 7 as 16.16 values, the same slots that
            // kind 4 adds back when applying.
            aignt[4] = x << 16;                                                 
            aignt[5] = y << 16;
            aignt[6] = width << 16;
            aignt[7] = height << 16;
            
            return;            
            }
        }
               
        // Kinds outside 1 to 5 fall through to the superclass on either side.
        super.onFrame(bT, final_, sy);         
    }
    
    /**
     * Deactivating clears the stage's music only when this actor is the current music; activating
     * does nothing.
     */
    public void setActive(boolean active)
    {
        Stage stage;
        
        if (!active)
        {
            stage = BoardNode.context.stage;
            
            if (stage.music != this) return;
            
            GameView.clearMusic((Actor)stage, BoardNode.context.stage);
        }        
    }
    
    public void reset()
    {        
    }        
    
    public void update()
    {        
    }    

    /**
     * The default handlers report every command and key as unhandled.
     */
    public boolean onCommand(Actor src, int action, int id)
    { 
        return false; 
    }
               
    /**
     * Returns itself as the target unless a subclass overrides this.
     */
    public Actor getTarget() 
    { 
        return this; 
    }   
    
    public boolean onKey(Actor src, int kind, int ord) { 
        
        return false;
    }
            
    public abstract void draw(Viewport vp);
}
