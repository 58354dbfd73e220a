/*
 * Holds one record node: a source name, child records, values, items, indices, a parent link and
 * an ArchiveReader. The Text constructor copies the name and loads at once through
 * Engine.loadRecord. The empty constructor leaves every field for the caller.
 */
package unnamed;

public final class Record {

    public int size;
    public Record[] children;
    public Text source;
    public Object[] values;
    public int offset;

    public byte state = 0;
    public int[] indices;
    public Object[] items;
    public int id;
    public int count;
    public int total;
    public int flags;
    public Record parent;
    public short tag;
    public ArchiveReader stream;

    public Record(Text source) {
        this.indices = null;
        this.source = new Text(source);
        Engine.loadRecord(this);
    }

    public Record() {
    }
}
