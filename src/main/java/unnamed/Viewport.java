package unnamed;

public abstract class Viewport
{
   public int[] sourceColors;
   public short[] clipRect;
   public short top;
   public short width;
   public int[] offsets;
   public int depth;
   public short offsetY;
   public short[] tempRect;
   public boolean clipped;
   public short[] cells;
   public short left;
   public int count;
   public short[] bounds;
   public int lastIndex;
   public short offsetX;
   public short height;
   public boolean visibleFlag;
   public short[] region;

   public Viewport(int[] size)
   {
      this.cells = new short[3];
      this.offsets = new int[3];
      this.lastIndex = -1;
      this.visibleFlag = true;
      this.clipRect = new short[3];
      this.tempRect = new short[3];
      this.bounds = new short[3];
      this.sourceColors = new int[] { size[0], size[1], size[2] };
      this.region = GameView.createRect((short) 0, (short) 0, (short) size[0], (short) size[1]);
      this.depth = size[0];
      return;
   }
}
