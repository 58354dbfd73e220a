/**
 * A stack of pending objects: items[0..index] are in use, index is -1 when empty.
 */
public final class Pool
{
    public int index;
    public Object[] items;

    public Pool(int capacity)
    {
        this.items = new Object[capacity];
        this.index = -1;
    }
}
