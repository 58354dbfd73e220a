/*
 * Viewport variant that also carries the MIDP Graphics object to draw with.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsViewport extends Viewport
{
  public Graphics graphics;

  public GraphicsViewport(int[] size)
   {
      super(size);
   }
}
