/**
 * The render target: the screen rectangle (bounds), the current clip (x, y, dx, dy2), the draw
 * offset (offsetX, origin) and the list of dirty rectangles (pointX, pointY, deltas2, dy with their
 * areas in deltas; count in use, index the one being drawn, -1 when idle). Two rectangles are merged
 * when their union wastes no more than thickness pixels.
 */
public abstract class Shape
{
   public int[] colors;
   public short[] clipRect;
   public short y;
   public short dx;
   public short[] pointY;
   public int depth;
   public short origin;
   public short[] tempRect;
   public boolean clipped;
   public short[] pointX;
   public short x;
   public int count;
   public short[] deltas2;
   public int index;
   public short offsetX;
   public short dy2;
   public boolean enabled;
   public short[] bounds;
   public short[] dy;
   public int[] deltas;
   public int thickness;
   public boolean unclipped;
   public boolean tiling;

   public Shape(int[] size)
   {
      this.pointX = new short[3];
      this.pointY = new short[3];
      this.index = -1;
      this.enabled = true;
      this.clipRect = new short[3];
      this.tempRect = new short[3];
      this.deltas2 = new short[3];
      this.dy = new short[3];
      this.deltas = new int[3];
      this.colors = new int[] { size[0], size[1], size[2] };
      this.bounds = GameScreen2.boundsOf((short) 0, (short) 0, (short) size[0], (short) size[1]);
      this.depth = size[0];
      return;
   }
}
