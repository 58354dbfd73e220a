/**
 * A colour as its red, green and blue parts, 0..255 each.
 */
public final class Color
{
    public short[] rgb;

    public Color(int red, int green, int blue)
    {
        this.rgb = new short[3];
        this.rgb[0] = (short) red;
        this.rgb[1] = (short) green;
        this.rgb[2] = (short) blue;
    }
}
