/*
 * Sets up a reader over an InputStream. The first constructor builds a name around the input text,
 * lets Game.open attach a stream and, if one was attached, reads two header ints that set
 * capacity, limit and size before seeking back to 0. The other constructors pass the source, kind
 * and a buffer size (1024 unless given) to Engine.openArchive.
 */
package unnamed;

import java.io.InputStream;

public final class ArchiveReader {
    public InputStream stream;

    public byte flags;

    public byte mode;
    public int offset;
    public boolean eof;
    public byte[] buffer;

    public int size;
    public Text index;
    public int length;

    public int limit;
    public byte[] data;
    public int capacity;

    public ArchiveReader(Text input, int type) {
        this.flags = (byte) type;
        this.buffer = new byte[4];
        this.index = new Text();

        Text idx = this.index;
        Text fallback = Game.charText((byte) 47)
                .append(input)
                .append(Game.charText((byte) 46));
        Engine.assign(fallback, idx);

        Game.open(0, this);

        // The header is only read when the stream could be opened
        if (this.stream != null) {
            // Both get 4096 while the header is read; the header values below replace them.
            this.limit = 0x1000;
            this.capacity = this.limit;

            int first = Engine.readInt(this);
            int second = Engine.readInt(this);

            this.length += 8;

            // Capacity is the smaller header value, except that a zero first value selects the
            // second. For example, first 100 and second 300 give 100, and first 0 and second 300
            // give 300.
            this.capacity = (first == 0 || second < first) ? second : first;
            this.limit    = second;
            this.size     = this.capacity;

            Engine.seek(0, this);
        }
    }

    public ArchiveReader(Text source, byte kind, int flags) {
        this.flags = (byte) flags;
        Engine.openArchive(source, kind, 1024, true, this);
    }

    public ArchiveReader(Text source, byte kind, int size, int flags) {
        this.flags = (byte) flags;
        Engine.openArchive(source, kind, size, true, this);
    }
}
