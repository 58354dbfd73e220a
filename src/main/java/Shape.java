/**
 * The render target: the screen rectangle (bounds), the current clip (x, y, dx, dy2), the draw
 * offset (offsetX, origin) and the list of dirty rectangles (dirtyX, dirtyY, dirtyWidth, dirtyHeight with
 * their areas in dirtyArea; count in use, index the one being drawn, -1 when idle). Two rectangles are
 * merged when their union wastes no more than mergeTolerance pixels.
 */
public abstract class Shape
{
   public int[] screenSize;
   public short[] clipRect;
   public short y;
   public short dx;
   public short[] dirtyY;
   public int screenWidth;
   public short origin;
   public short[] tempRect;
   public boolean clipped;
   public short[] dirtyX;
   public short x;
   public int count;
   public short[] dirtyWidth;
   public int index;
   public short offsetX;
   public short dy2;
   public boolean partialRepaint;
   public short[] bounds;
   public short[] dirtyHeight;
   public int[] dirtyArea;
   public int mergeTolerance;
   public boolean unclipped;
   public boolean tiling;

   public Shape(int[] size)
   {
      this.dirtyX = new short[3];
      this.dirtyY = new short[3];
      this.index = -1;
      this.partialRepaint = true;
      this.clipRect = new short[3];
      this.tempRect = new short[3];
      this.dirtyWidth = new short[3];
      this.dirtyHeight = new short[3];
      this.dirtyArea = new int[3];
      this.screenSize = new int[] { size[0], size[1], size[2] };
      this.bounds = GameScreen2.boundsOf((short) 0, (short) 0, (short) size[0], (short) size[1]);
      this.screenWidth = size[0];
      return;
   }
}
