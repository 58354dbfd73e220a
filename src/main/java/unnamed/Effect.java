/*
 * An actor whose look depends on kind. Kind 0 draws a cell with a background, a symbol, a mark and
 * an optional highlight. Kind 1 draws a nine-part frame sized to its owner, with an optional
 * centre piece or point fill. Kind 2 draws nothing, and other kinds draw a small cell or a compact
 * sprite. The low six bits of flags pick the symbol, bit 64 hides the mark, and a flags value of
 * 32 skips the cell drawing. Constructors attach the owner and frame through GameView helpers, and
 * onEvent records bits and re-attaches looping kind 0 effects to the view.
 */
package unnamed;

public final class Effect extends Actor 
{    
    public int timer;  
    public int selection;  
    public int offset; 
    public int delay;
    public int duration;
    public int value;
    /**
     * Kind 1 draws the side edges and bottom row only when this is above 3, and the centre only
     * when it is above 8; the value -1 limits drawing to the top row.
     */
    public int partCount;
    public int step;
    
    /**
     * Makes kind 0 use selectedBackground instead of background.
     */
    public boolean selected;
    /**
     * For kind 0 this draws the highlight and re-attaches the effect on events; for kind 1 it
     * fills the centre with drawPoints. Only the constructor that takes src sets it true.
     */
    public boolean looping;
    
    public byte flags; 
    public byte kind;
    
    /**
     * Three values handed to drawPoints for a looping kind 1 centre.
     */
    public short[] points;
    
    public Frame frame;   
    public int tag;
    
    /**
     * Looping variant whose points are filled from src through copyPoints.
     */
    public Effect(Widget parent, Frame sprite, short[] src, int kind)
    {
        this.kind = (byte)kind;
        
        looping = true;
        
        points = new short[3];
        
        GameView.setOwner(parent, this);
        
        GameView.setFrame(sprite, this);
        
        // make copy of src
        GameView.copyPoints(src, this.points);  
    }
    
    public final void draw(Viewport vp)
    {
        switch(kind) {
            
        case 0:
        {
         byte kindFlags = flags;
                 
         // A flags value of 32 draws nothing for this kind.
         if (kindFlags != 32) 
         { 
            GameView view = (GameView)BoardNode.context.stage.owner2;
            
            Frame background = (selected) ? view.selectedBackground : view.background;
            
            // Cell content sits 2 pixels in from the effect's corner, while the highlight below
            // uses the unshifted corner.
            short a = (short)(x + 2);
            short b = (short)(y + 2);
            
            BoardNode.drawTiledRegion(background, a, b, (short)0, (short)0,
                    background.width, background.height, vp);
            
            // Symbol index 26 draws the background alone, with no symbol or mark.
            if((byte)(kindFlags & 63) != 26)
            {            
               BoardNode.drawSprite((byte)(kindFlags & 63), vp, a, b, view.symbolSprites);
               
               // The mark sprite slot is derived from the flags and the board's originX.
               int slot = BoardNode.getSlot(kindFlags, BoardNode.context.stage.board.originX);
               
               int hidden;
               
               // Bit 64 of flags suppresses the mark.
               if ((kindFlags & 64) != 0) {    
                   hidden = 1;
               }
               else {
                 hidden = 0;
               }
                       
               if(hidden == 0)
               {
                 BoardNode.drawSprite(slot, vp, a, b, view.markSprites);
               }            
            }                                      
              
            if (looping)     
            {
               BoardNode.drawSprite(0, vp, x, y, view.highlightSprites);
            }
         }
                
         return;
        }
            
        case 1:   
        {
            // Frame pieces are laid out against the owner's width and height only; positions start
            // at (0, 0) and the owner's x and y are not used.
            Actor actor = this.owner;             
                     
            short[] bounds = GameView.makeBounds(actor.x, actor.y, 
               actor.width, actor.height);
            
            // parts indexes nine pieces: corners 0, 2, 5 and 7, top and bottom edges 1 and 6, side
            // edges 3 and 4, and centre 8. They are drawn from the sheet that follows parts.
            Frame parts = this.frame;
            
            Frame sheet = parts.next;

            // c and d are the left and right corner widths. Example: owner width 100, c 8, d 8 and
            // cell value 0 give a top edge starting at 8 and spanning 84, with the right corner at
            // 92.
            short c = BoardNode.getEdgeLeft(0, parts); 
            short d = BoardNode.getEdgeLeft(2, parts);

            BoardNode.drawSprite(0, vp, (short)0, (short)0, parts); 
            
            GameView.drawPiece(sheet, BoardNode.getBonus(1, parts), 
               GameView.getX(1, parts), GameView.getY(1, parts), 
               GameView.getW(1, parts), 
               (short)(c + BoardNode.getCellValue(1, parts)), 
               GameView.getH(1, parts), 
               (short)(bounds[2] - c - d - 
               BoardNode.getCellValue(1, parts)), 
               GameView.getW(1, parts), vp);                   
            
            BoardNode.drawSprite(2, vp, 
               (short)(bounds[2] - d), (short)0, parts);
            
            // More than three parts adds the side edges and bottom row, each stretched between its
            // corners.
            if (partCount > 3)
            {
                short a1 = BoardNode.getEdgeTop(0, parts);
                short a2 = BoardNode.getEdgeTop(2, parts);
                short a5 = BoardNode.getEdgeTop(5, parts);
                short a6 = BoardNode.getEdgeLeft(5, parts);
                short a7 = BoardNode.getEdgeTop(7, parts);
                short a8 = BoardNode.getEdgeLeft(7, parts);
          
                // The left edge spans the height between a1 from the top-left corner and a5 from
                // the bottom-left corner.
                GameView.drawPiece(sheet, BoardNode.getBonus(3, parts),
                  GameView.getX(3, parts), GameView.getY(3, parts), 
                  GameView.getW(3, parts), 
                  BoardNode.getCellValue(3, parts), 
                  (short)(a1 + GameView.getH(3, parts)), 
                  GameView.getY(3, parts), 
                  (short)(bounds[3] - a1 - a5), vp);
                
                GameView.drawPiece(sheet, BoardNode.getBonus(4, parts), 
                  GameView.getX(4, parts), GameView.getY(4, parts), 
                  GameView.getW(4, parts), 
                  (short)(bounds[2] - BoardNode.getEdgeLeft(4, parts) + 
                  BoardNode.getCellValue(4, parts)),
                  (short)(a2 + GameView.getH(4, parts)), 
                  GameView.getY(4, parts), (short)(bounds[3] - a2 - a7), 
                  vp); 
                
                BoardNode.drawSprite(5, vp, (short)0, 
                   (short)(bounds[3] - a5), parts);
                
                GameView.drawPiece(sheet, BoardNode.getBonus(6, parts), 
                  GameView.getX(6, parts), GameView.getY(6, parts), 
                  GameView.getW(6, parts), 
                  (short)(a6 + BoardNode.getCellValue(6, parts)), 
                  (short)(bounds[3] - BoardNode.getEdgeTop(6, parts) + 
                   GameView.getH(6, parts)), 
                  (short)(bounds[2] - a6 - a8), GameView.getW(6, parts), 
                  vp);
                
                BoardNode.drawSprite(7, vp, 
                  (short)(bounds[2] - a8), (short)(bounds[3] - a7), parts); 
                
                // The centre is bounded by the left and right edge widths and the top and bottom
                // edge heights.
                if (partCount > 8)
                {
                   short c5 = BoardNode.getEdgeLeft(3, parts);               
                   short a9 = BoardNode.getEdgeTop(1, parts);
    
                   short s = (short)(c5 + BoardNode.getCellValue(8, parts));       
                   short s1 = (short)(a9 + GameView.getH(8, parts));
                   short s2 = (short)(bounds[2] - c5 - BoardNode.getEdgeLeft(4, parts));
                   short s3 = (short)(bounds[3] - a9 - BoardNode.getEdgeTop(6, parts));                   
                
                   // A looping frame fills the centre with drawPoints instead of the centre piece,
                   // which requires vp to be a GraphicsViewport.
                   if (looping)           
                   {
                       GameView.drawPoints(s, s1, s2, s3, points[0], points[1],
                          points[2], (GraphicsViewport)vp); 
                       return;
                   }
                   
                   GameView.drawPiece(sheet, BoardNode.getBonus(8, parts),
                           GameView.getX(8, parts), 
                           GameView.getY(8, parts), 
                           GameView.getW(8, parts), s, s1,
                           s2, s3, vp);
                }
            }
            
            return;
        }
            
        // Kind 2 is invisible.
        case 2:
            return;
            
        default:
        {
         GameView view = (GameView)BoardNode.context.stage.owner2;   
        
         short a = x;
         short b = y;   

         // Compact mode hands the raw flags to drawSpriteAt and skips the cell drawing.
         if (view.options.compactMode)
         {
            BoardNode.drawSpriteAt(vp, flags, a, b, false);
            return;
         }
                
         if(flags != 32)
         {           
            // Small cells draw the symbol 1 pixel in, over the small background.
            byte symbol = (byte)(flags & 0x3F); 
                
            Frame shadow = view.smallBackground;
                
            BoardNode.drawTiledRegion(shadow, a, b, (short)0, (short)0,
               shadow.width, shadow.height, vp);
                
            BoardNode.drawSprite(symbol, vp, (short)(a + 1), (short)(b + 1), view.smallSymbolSprites);                     
         }
                
         return;
        }
        }
    }
    
    /**
     * Kind 1 defers to the superclass. Kind 0 turns a z of 0 into 1 before setting the bit, then
     * re-attaches itself to the view when looping. Other kinds set the bit with z as given.
     */
    public final void onEvent(int kind, int z)
    {
        switch(this.kind)
        { 
         case 1:
                
         super.onEvent(kind, z);
        
         break;
        
         case 0:
     
        if(z == 0) {   z = 1;
        }
            
        BoardNode.setBit(kind, z, this);
        
        if(looping)
        {    
            BoardNode.attachEffect(this, (GameView)BoardNode.context.stage.owner2);
        }        
        return;
        
        default:
        
            BoardNode.setBit(kind, z, this);
            
            return;
        }
    } 
    
    /**
     * Non-looping variant: looping stays false and points is only allocated here.
     */
    public Effect(Widget parent, Frame sprite, int kind)
    {
        this.kind = (byte)kind;
        
        points = new short[3];
        
        GameView.setOwner(parent, this);
        
        GameView.setFrame(sprite, this);
    }
    
    /**
     * Builds a 23 by 23 effect with its owner from makeRange(0, 3) and the given index, then calls
     * finish.
     */
    public Effect(byte bit, int index, int mode)
    {
        kind = (byte)mode;
        
        GameView.setType(bit, this);
        
        GameView.setSize((short)23, (short)23, this);
        
        GameView.setOwner(GameView.makeRange((short)0, (short)3), this);
        
        GameView.setIndex(index, this);
        
        GameView.finish(this);
    }
    
    /**
     * Minimal 10 by 10 effect of type 32. partCount -1 keeps kind 1 drawing to the top row.
     */
    public Effect(int i)
    {
        kind = (byte)i;       
        
        GameView.setType((byte)32, this);
        GameView.setSize((short)10, (short)10, this);
        
        selection = partCount = -1;
    }
}
