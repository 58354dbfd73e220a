/**
 * A growable list of ints: data holds size entries in use and grows by at least growth entries
 * at a time.
 */
public final class IntList
{
    public int[] data;
    public int size;
    public int growth;

    public IntList(int capacity, int growth)
    {
        this.data = new int[capacity];
        this.growth = growth;
    }
}
