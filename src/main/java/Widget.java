public class Widget extends Widget2 { 
   public boolean selectable;      
   public boolean vertical; 
   public Widget downArrow;
   public Widget viewport;
   public Widget upArrow;

   public byte flags;
   
   public short originX;
   public short originY;    
   
   public boolean clips;      
   
   public Widget2 focusTarget;
   public int savedIndex;   
   public int selectedIndex;
   
   public int childIndex;   
   public int itemCount;
   
   public byte selected;
   public byte key;
   public byte style;
   public byte mode;
   
   public Widget2 firstChild;
   public Widget2 lastChild;  
   
   public Widget2[] items;      

   public int capacity;
   public boolean showsIndicators;
   public boolean centered;
   public boolean highlight;
   public boolean alwaysActive;
   public int role;
   
   public final void readFrom(Frame node) 
   {
      GameScreen2.readSpriteHeader(node, this);   

      originX = GameScreen2.readShort(node);
      originY = GameScreen2.readShort(node);
      clips = GameState.readBoolean(node);
      selected = GameScreen2.readByte(node);
      role = GameScreen2.readShort(node);
            
      short  s9 = GameScreen2.readShort(node);
            
      for (int s10 = 0; s10 < s9; s10++)      
         GameScreen2.attach(this,  (Widget2)GameState.readObject((byte)-57, true, false, node));
   }
   
   public final Widget2 getFocusTarget() 
   {
      Widget2 target;
      
      switch(mode)
      {
         case 0: 
            
         target = this;
            
         if (selectedIndex != -1)
            target = items[selectedIndex].getFocusTarget();  
            
         return target;       
         
         case 3: 
            
         if (!selectable || focusTarget == null)
            return this;
         
         return focusTarget;            
      }
            
      return super.getFocusTarget();
   }
   
   public Widget(int s1) {
        
        mode = (byte)s1;
        
        switch(s1)
        {
        case 0:
        
            selected = -1;
            items = (Widget2[])null;
            savedIndex = selectedIndex = -1;           
            flags = 1;

            vertical = true;
            vertical = false;
            return;
                    
       case 2:

            items = null;
            selected = -1;
            vertical = true;

            return;
                    
       case 1: 
            selected = -1;
            
            return;
       }    
                
       selected = (byte)-1;
   }

           
   public final boolean handleSelectKey(Widget2 src, int kind, int ord)
   {
        boolean fwd;

        
        if (kind >= -121 && kind <= -119 && (byte) ord == 5)
        {            
            fwd = (kind == -121) ? false : true;

			GameScreen2.activate(fwd, this);            

			return true;
        }        
        
        return super.onInteract(src, kind, ord);
   }
   
   public final void propagateVisibility(boolean b)
   {       
       Widget2 actor;
             
       super.onVisibilityChanged(b);
       
       for (actor = firstChild; actor != null; actor = actor.nextSibling)
            actor.onVisibilityChanged(b);
              
        GameState.dispatchEvent(this, -123, b ? 1 :0, this);
   }
   
   public final boolean handleKey(Widget2 src, int kind, int ord)
   {               
       boolean moved;
       boolean fwd;
       byte key;

       int axis;
       Widget wgt;
       	                       
       if (kind == -115)
       {
           GameScreen2.releaseArrows(this); return true;
       }
               
       if(kind == -128) {
            
            if(downArrow != null)
            {           
                fwd = (ord != 0) ? true : false;
            
                GameScreen2.setVisible(fwd, downArrow);            
                GameScreen2.setVisible(fwd, upArrow);               
            }
            
            return false;
        }
        
        if(kind < -121 || kind > -119)
            return super.onInteract(src, kind, ord);
            
        axis = 0;
        
        key = (byte) ord;
        
        if(vertical)
        {
            if (key == 1) {                axis = -1;    
            }     else {      if (key == 2) axis = 1;               
            }
        } else
        {
            if (key == 3) {                axis = -1;    
            }     else {          if (key == 4) axis = 1;
            }
        }
        
        if(axis != 0)
        {                 
          if (itemCount <= 0) return true;
          
          if(downArrow != null)
          {
            wgt = (axis != 1) ? upArrow : downArrow;        
            fwd = (kind != -121) ? true : false;
          
            GameScreen2.activate(fwd, wgt);   
          }
                      
          if(kind == -119)
          {                            
              if (mode != 2) 
              {                
                  GameState.scrollSelection(axis, true, this);
              }
              else {
                  GameState.scrollSelection(axis, true, this);
              }
          }
          
          return true;
        }
                
        moved = false;
        
        if(mode != 2)
        {           
           for(int i = 0; i < itemCount; i++)
           {  
                Widget wgt2 = (Widget)items[i];
                   
                if(wgt2.selectable || (flags & 1) == 0)
                {
                    if(key == wgt2.key)                        
                    {
                        GameState.selectItem(i, true, true, false, this);
                            
                        fwd = (kind != -121) ? true : false;
                            
                        GameScreen2.activate(fwd, wgt2);
                            
                        moved = true;
                        break;
                    }      
                }            
            }        
        }

        return (moved) ? true : 
         super.onInteract(src, kind, ord);
    }
     
    public boolean onInteract(Widget2 src, int kind, int flags)      
    {
        switch(mode)
        {
            case 3: 
            return handleSelectKey(src, kind, flags);
                               
            case 1: 
            return super.onInteract(src, kind, flags);
        }
                
        return handleKey(src, kind, flags);
    }
    
    public final void onVisibilityChanged(boolean b)
    {
        propagateVisibility(b);
    }
    
   public void render(Shape vp)
   {   
        short s = (short) (x - originX);
        short s1 = (short)(y - originY);
        
        vp.offsetX += s;
        vp.origin += s1;

        if (clips) {            
            short s2 = (short)(vp.x - vp.offsetX);
            short s3 = (short)(vp.y - vp.origin);
            short w = vp.dx;
            short h = vp.dy2;
            short left = originX;
            short top = originY;
        
            int s10 = s2 + w;
            int s4 = left + width;
            int s11 = s3 + h;
            int s5 = top + height;
            
            // intersect the current clip with this widget's area
            if (s2 > left)  left = s2;
            
            if (s3 > top)  top = s3;
            
            if (s10 < s4)   s4 = s10;
            
            if (s11 < s5)  s5 = s11; 
    
            short s6 = (short)(s4 - left);
        
            short s7 = (short)(s5 - top); 
            
            if(s6 > 0 && s7 > 0)
            {
               GameState.drawOffset(left, top, s6, s7, vp);
            
               GameScreen2.paintChildren(vp, this);   
            
               GameState.drawOffset(s2, s3, w, h, vp);
            }
        }
        else
            GameScreen2.paintChildren(vp, this);
       
        vp.offsetX = (short)((short)-s + vp.offsetX);

        vp.origin += (short)-s1;
    }
}
