/**
 * A font or sprite set: data maps character codes to frames (a Buffers table) and frames holds the
 * frames themselves (8 shorts each) with the sheet image they are cut from.
 */
public final class ResourcePair
{
    public Base data;
    public Image2 frames;
}
