/*
 * Holds one named entry's read state: its stream reader, position and limit, offset table, value
 * arrays, and child nodes with a parent link. Naming a node copies the name and reads its table.
 */
package unnamed;

public final class Node {

  public byte state;

  public ByteString name;

  public int offset;
  public int index;
  public StreamReader reader;
  public int position;
  public int limit;

  public Object[] values;
  public Object[] entries;

  public Node[] children;

  public int length;
  public short kind;
  public Node parent;

  public int flags;
  public int[] offsets;

  public Node() {

      state = 0;

  }

  public Node(ByteString name) {
          this.name = new ByteString(name);

          offsets = null;

          BoardNode.readTable(this);
  }

}
