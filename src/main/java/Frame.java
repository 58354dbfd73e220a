/**
 * Record of state for a named frame: entry offsets, objects and items with their counts and next
 * indices, dependency links, a reader, depth and a phase byte. Building one with a name hands the
 * rest of its setup to GameScreen2.initFrame.
 */
public final class Frame
{
    public short id;
    public int dependencyCount;
    public int[] entryOffsets;
    public Bytes name;
    public Object[] objects;
    public Frame pack;
    public Frame[] dependencies;
    public int nextItem;
    public int itemCount;
    public int objectCount;
    public byte phase;
    public int nextObject;
    public Object[] items;
    public StreamReader reader;
    public int depth;

    public Frame()
    {
        phase = 0;
    }

    // Copies the given bytes into the name and initialises the frame.
    public Frame(Bytes packName)
    {
        entryOffsets = null;
        name = new Bytes(packName);
        GameScreen2.initFrame(this);
    }
}
