/**
 * A list of count colours, each 0xAARRGGBB.
 */
public final class Palette
{
    public int count;
    public int[] colors;
}
