/**
 * A font or sprite set: data maps character codes to frames (a Buffers table) and layout holds the
 * frames themselves (8 shorts each) with the sheet image they are cut from.
 */
public final class ResourcePair
{
    public Base data;
    public Image2 layout;
}
