/**
 * A container widget that reads its layout and children from a Frame, keeps children in a sibling
 * list starting at firstChild and its list entries in items, and routes key events by mode. In
 * mode 0 it tracks a selected item and hands focus down to it. Mode 2 starts vertical and skips
 * per-item key shortcuts. Mode 3 forwards focus to focusTarget and handles only one key, and mode
 * 1 leaves events to Widget2. render shifts the drawing offset into the widget's coordinates and,
 * when clips is set, limits children to the widget's area.
 */
public class Widget extends Widget2 { 
   public boolean selectable;      
   public boolean vertical; 
   public Widget downArrow;
   public Widget viewport;
   public Widget upArrow;

   /**
    * Bit 0 restricts the per-item key shortcuts in handleKey to items marked selectable; the mode
    * 0 constructor sets it.
    */
   public byte flags;
   
   /**
    * Scroll origin subtracted from x and y in render, so children are drawn shifted left and up by
    * this amount.
    */
   public short originX;
   public short originY;    
   
   /**
    * When true, render paints children only inside the intersection of the current clip and this
    * widget's area.
    */
   public boolean clips;      
   
   public Widget2 focusTarget;
   public int savedIndex;   
   public int selectedIndex;
   
   public int childIndex;   
   public int itemCount;
   
   public byte selected;
   /**
    * Shortcut code compared with the key byte of an interaction so that a list can select this
    * widget as one of its items.
    */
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
   
   /**
    * Reads fields in fixed stream order: sprite header, origin, clip flag, selected byte and role,
    * then a child count followed by that many objects attached in turn. A count of zero or below
    * attaches nothing.
    */
   public final void readFrom(Frame entry) 
   {
      GameScreen2.readSpriteHeader(entry, this);   

      originX = GameScreen2.readShort(entry);
      originY = GameScreen2.readShort(entry);
      clips = GameState.readBoolean(entry);
      selected = GameScreen2.readByte(entry);
      role = GameScreen2.readShort(entry);
            
      short  count = GameScreen2.readShort(entry);
            
      for (int i = 0; i < count; i++)      
         GameScreen2.attach(this,  (Widget2)GameState.readObject((byte)-57, true, false, entry));
   }
   
   /**
    * Mode 0 descends recursively into the selected item, so focus ends at the deepest selected
    * entry; selectedIndex -1 stops at this widget. Mode 3 yields focusTarget only when selectable
    * is set and a target exists. Other modes use Widget2's rule.
    */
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
   
   /**
    * Every mode leaves selected at -1. Mode 0 also clears both indices to -1, sets flag bit 0 and
    * ends with vertical false. Mode 2 starts vertical, and modes other than 0, 1 and 2 reach the
    * final assignment.
    */
   public Widget(int kind) {
        
        mode = (byte)kind;
        
        switch(kind)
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

           
   /**
    * Only events -121 to -119 carrying key 5 are consumed: -121 activates with false, while -120
    * and -119 activate with true. Anything else goes to Widget2.
    */
   public final boolean handleSelectKey(Widget2 source, int event, int param)
   {
        boolean pressed;

        
        if (event >= -121 && event <= -119 && (byte) param == 5)
        {            
            pressed = (event == -121) ? false : true;

			GameScreen2.activate(pressed, this);            

			return true;
        }        
        
        return super.onInteract(source, event, param);
   }
   
   /**
    * Notifies Widget2's handler first, then every child in sibling order, and finally dispatches
    * event -123 with 1 for shown or 0 for hidden.
    */
   public final void propagateVisibility(boolean shown)
   {       
       Widget2 child;
             
       super.onVisibilityChanged(shown);
       
       for (child = firstChild; child != null; child = child.nextSibling)
            child.onVisibilityChanged(shown);
              
        GameState.dispatchEvent(this, -123, shown ? 1 :0, this);
   }
   
   public final boolean handleKey(Widget2 source, int event, int param)
   {               
       boolean moved;
       boolean fwd;
       byte key;

       int axis;
       Widget arrow;
       	                       
       // Event -115 releases both arrows and is always consumed.
       if (event == -115)
       {
           GameScreen2.releaseArrows(this); return true;
       }
               
       // Event -128 shows or hides the arrow pair when a down arrow exists (nonzero param shows),
       // but it returns false so the event stays unhandled.
       if(event == -128) {
            
            if(downArrow != null)
            {           
                fwd = (param != 0) ? true : false;
            
                GameScreen2.setVisible(fwd, downArrow);            
                GameScreen2.setVisible(fwd, upArrow);               
            }
            
            return false;
        }
        
        if(event < -121 || event > -119)
            return super.onInteract(source, event, param);
            
        axis = 0;
        
        key = (byte) param;
        
        // Vertical lists step with keys 1 (back) and 2 (forward); horizontal lists use keys 3 and
        // 4. Any other key leaves axis 0 and goes to the shortcut search below.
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
          // An empty list still consumes direction keys so they never reach Widget2.
          if (itemCount <= 0) return true;
          
          if(downArrow != null)
          {
            // Axis 1 animates downArrow and axis -1 animates upArrow; event -121 passes false and
            // the other two pass true.
            arrow = (axis != 1) ? upArrow : downArrow;        
            fwd = (event != -121) ? true : false;
          
            GameScreen2.activate(fwd, arrow);   
          }
                      
          // Only event -119 moves the selection. With key 2 in a vertical list, scrollSelection(1,
          // ...) runs once per -119 event, while -121 and -120 only animate the arrow.
          if(event == -119)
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
                
        // Shortcut search: the first item whose key matches is selected by index and activated.
        // With flag bit 0 set, items not marked selectable are skipped. Mode 2 lists never match
        // shortcuts.
        moved = false;
        
        if(mode != 2)
        {           
           for(int i = 0; i < itemCount; i++)
           {  
                // Items are cast to Widget, so every entry below itemCount must be a Widget.
                Widget item = (Widget)items[i];
                   
                if(item.selectable || (flags & 1) == 0)
                {
                    if(key == item.key)                        
                    {
                        GameState.selectItem(i, true, true, false, this);
                            
                        fwd = (event != -121) ? true : false;
                            
                        GameScreen2.activate(fwd, item);
                            
                        moved = true;
                        break;
                    }      
                }            
            }        
        }

        // Unmatched keys fall back to Widget2.
        return (moved) ? true : 
         super.onInteract(source, event, param);
    }
     
    /**
     * Mode 3 uses the single-key handler and mode 1 goes straight to Widget2; modes 0, 2 and any
     * other use handleKey.
     */
    public boolean onInteract(Widget2 source, int event, int param)      
    {
        switch(mode)
        {
            case 3: 
            return handleSelectKey(source, event, param);
                               
            case 1: 
            return super.onInteract(source, event, param);
        }
                
        return handleKey(source, event, param);
    }
    
    public final void onVisibilityChanged(boolean shown)
    {
        propagateVisibility(shown);
    }
    
   /**
    * Shifts the shape's offsets by (x - originX, y - originY) while children paint and undoes the
    * shift at the end, so the caller's shape is unchanged. Example: x 40 and originX 10 add 30 to
    * offsetX.
    */
   public void render(Shape shape)
   {   
        short dx = (short) (x - originX);
        short dy = (short)(y - originY);
        
        shape.offsetX += dx;
        shape.origin += dy;

        if (clips) {            
            // Converts the current clip into this widget's coordinates by removing the offset just
            // applied.
            short clipX = (short)(shape.x - shape.offsetX);
            short clipY = (short)(shape.y - shape.origin);
            short clipWidth = shape.dx;
            short clipHeight = shape.dy2;
            short left = originX;
            short top = originY;
        
            int clipRight = clipX + clipWidth;
            int right = left + width;
            int clipBottom = clipY + clipHeight;
            int bottom = top + height;
            
            // intersect the current clip with this widget's area
            if (clipX > left)  left = clipX;
            
            if (clipY > top)  top = clipY;
            
            if (clipRight < right)   right = clipRight;
            
            if (clipBottom < bottom)  bottom = clipBottom; 
    
            // Example: a clip spanning 0 to 100 horizontally and a widget at left 80 with width 40
            // give left 80 and right min(100, 120) = 100, so visibleWidth is 20.
            short visibleWidth = (short)(right - left);
        
            short visibleHeight = (short)(bottom - top); 
            
            // An empty or negative intersection skips painting the children entirely.
            if(visibleWidth > 0 && visibleHeight > 0)
            {
               GameState.drawOffset(left, top, visibleWidth, visibleHeight, shape);
            
               GameScreen2.paintChildren(shape, this);   
            
               // Restores the caller's clip after the children are drawn.
               GameState.drawOffset(clipX, clipY, clipWidth, clipHeight, shape);
            }
        }
        else
            GameScreen2.paintChildren(shape, this);
       
        // Undoes the shift on every path, including when nothing was painted.
        shape.offsetX = (short)((short)-dx + shape.offsetX);

        shape.origin += (short)-dy;
    }
}
