public final class Frame
{
    public short state;
    public int count;
    public int[] locals;
    public Bytes buffer;
    public Object[] stack;
    public Frame next;
    public Frame[] children;
    public int index;
    public int line;
    public int column;
    public byte tag;
    public int mark;
    public Object[] slots;
    public StreamReader kind;
    public int depth;

    public Frame()
    {
        tag = 0;
    }

    // Copies the given bytes into the buffer and initialises the frame.
    public Frame(Bytes source)
    {
        locals = null;
        buffer = new Bytes(source);
        GameScreen2.initFrame(this);
    }
}
