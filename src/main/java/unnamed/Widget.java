package unnamed;

public class Widget extends Actor { 
   public boolean cyclic;      
   public boolean vertical; 
   public Widget head;
   public Widget child;
   public Widget prev;

   public boolean wrapKeys;
   
   public boolean hidden;
   
   public short originX;
   public short originY;    
   
   public boolean clips;      
   
   public Actor focusTarget;
   public int focusIndex;   
   public int selectedIndex;
   
   public int childIndex;   
   public int childCount;
   
   public byte selected;
   public byte key;
   public byte style;
   public byte mode;
   
   public Actor firstChild;
   public Actor lastChild;  
   
   public Actor[] children;      
   
   public final void widget_80_def_readFrom(Node node) 
   {
      BoardNode.readNode(node, this);   

      originX = GameView.readShort(node);
      originY = GameView.readShort(node);
      clips = GameView.readBoolean(node);
      selected = GameView.readByte(node);
            
      short  s9 = GameView.readShort(node);
            
      for (int s10 = 0; s10 < s9; s10++)      
         GameView.addChild(this,  (Actor)BoardNode.readValue((short)-57, true, false, node));
   }
   
   public final Actor getTarget() 
   {
      Actor target;
      
      switch(mode)
      {
         case 0: 
            
         target = this;
            
         if (selectedIndex != -1)
            target = children[selectedIndex].getTarget();  
            
         return target;       
         
         case 3: 
            
         if (!cyclic || focusTarget == null)
            return this;
         
         return focusTarget;            
      }
            
      return super.getTarget();
   }
   
   public Widget(int s1) {
        
        mode = (byte)s1;
        
        switch(s1)
        {
        case 0:
        
            selected = -1;
            children = (Actor[])null;
            focusIndex = selectedIndex = -1;           
            wrapKeys = true;

            vertical = true;
            vertical = false;
            return;
                    
       case 2:

            children = null;
            selected = -1;
            vertical = true;

            return;
                    
       case 1: 
            selected = -1;
            
            return;
       }    
                
       selected = (byte)-1;
   }

           
   public final boolean handleCommand(Actor src, int kind, int ord)
   {
        boolean fwd;

        
        if (kind >= -122 && kind <= -120 && (byte) ord == 17)
        {            
            fwd = (kind == -122) ? false : true;

			GameView.applyFocus(fwd, this);            

			return true;
        }        
        
        return super.onKey(src, kind, ord);
   }
   
   public final void setVisible(boolean b)
   {       
       Actor actor;
             
       super.setActive(b);
       
       for (actor = firstChild; actor != null; actor = actor.nextSibling)
            actor.setActive(b);
              
        GameView.notifyVisible(this, -123, b ? 1 :0, this);
   }
   
   public final boolean handleKey(Actor src, int kind, int ord)
   {               
       boolean moved;
       boolean fwd;
       byte key;

       int axis;
       Widget wgt;
       	                       
       if (kind == -115)
       {
           BoardNode.clearPieces(this); return true;
       }
               
       if(kind == -128) {
            
            if(head != null)
            {           
                fwd = (ord != 0) ? true : false;
            
                BoardNode.setFlagged(fwd, head);            
                BoardNode.setFlagged(fwd, prev);               
            }
            
            return false;
        }
        
        if(kind < -122 || kind > -120)
            return super.onKey(src, kind, ord);
            
        axis = 0;
        
        key = (byte) ord;
        
        if(vertical)
        {
            if (key == 15) {                axis = -1;    
            }     else {      if (key == 16) axis = 1;               
            }
        } else
        {
            if (key == 13) {                axis = -1;    
            }     else {          if (key == 14) axis = 1;
            }
        }
        
        if(axis != 0)
        {                 
          if (childCount <= 0) return true;
          
          if(head != null)
          {
            wgt = (axis != 1) ? prev : head;        
            fwd = (kind != -122) ? true : false;
          
            GameView.applyFocus(fwd, wgt);   
          }
                      
          if(kind == -120)
          {                            
              if (mode != 2) 
              {                
                  BoardNode.moveSelection(axis, true, this);
              }
              else {
                  BoardNode.moveSelection(axis, true, this);
              }
          }
          
          return true;
        }
                
        moved = false;
        
        if(mode != 2)
        {           
           for(int i = 0; i < childCount; i++)
           {  
                Widget wgt2 = (Widget)children[i];
                   
                if(wgt2.cyclic || !wrapKeys)
                {
                    if(key == wgt2.key)                        
                    {
                        GameView.selectChild(i, true, this);
                            
                        fwd = (kind != -122) ? true : false;
                            
                        GameView.applyFocus(fwd, wgt2);
                            
                        moved = true;
                        break;
                    }      
                }            
            }        
        }

        return (moved) ? true : 
         super.onKey(src, kind, ord);
    }
     
    public boolean onKey(Actor src, int kind, int flags)      
    {
        switch(mode)
        {
            case 3: 
            return handleCommand(src, kind, flags);
                               
            case 1: 
            return super.onKey(src, kind, flags);
        }
                
        return handleKey(src, kind, flags);
    }
    
    public final void setActive(boolean b)
    {
        setVisible(b);
    }
    
   public void draw(Viewport vp)
   {   
        short s = (short) (x - originX);
        short s1 = (short)(y - originY);
        
        vp.offsetX += s;
        vp.originY += s1;

        if (clips) {            
            short s2 = (short)(vp.left - vp.offsetX);
            short s3 = (short)(vp.top - vp.originY);
            short w = vp.width;
            short h = vp.height;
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
               BoardNode.setRect(left, top, s6, s7, vp);
            
               BoardNode.drawTile(vp, this);   
            
               BoardNode.setRect(s2, s3, w, h, vp);
            }
        }
        else
            BoardNode.drawTile(vp, this);
       
        vp.offsetX = (short)((short)-s + vp.offsetX);

        vp.originY += (short)-s1;
    }
}
