/*
 * A growable byte string that stores its bytes followed by a terminating byte. Every constructor
 * hands a source array, start and length to GameView.initString. Numeric constructors first format
 * the value into a 16-byte scratch buffer through BoardNode. Sizes are always read with
 * GameView.length and growth goes through GameView.resize. Equality is delegated to
 * BoardNode.equalsBytes.
 */
package unnamed;

public final class ByteString
{
   public byte[] bytes;

   public ByteString()
   {
      GameView.initString(new byte[] { 0 }, 0, 0, this);
   }

   public final boolean equals(Object obj)
   {
      // instanceof is false for null, so null and non-ByteString arguments compare unequal without
      // calling the byte comparison.
      boolean isString = obj instanceof ByteString;
      if (isString)
         return BoardNode.equalsBytes((ByteString) obj, this);
      else return false;
   }

   public ByteString (ByteString source)
   {
      GameView.initString((source.bytes), 0, (GameView.length(source.bytes)), this);
   }

   public ByteString (short value)
   {
     final byte b[] = new byte[16];
     // The writer returns the index where its output begins inside the buffer, so the string
     // covers from that index to the buffer's end, length 16 - start.
     final int start = BoardNode.writeShort(b, value);
      GameView.initString(b, start, 16 - start, this);
   }

   public ByteString (int value)
   {
      byte b[] = new byte[16];
      final int start = BoardNode.writeInt(b, value);
    GameView.initString( b , start, 16 - start, this);
   }

   public ByteString (byte value)
   {
     final byte b[] = new byte[16];
     final int start = BoardNode.writeByte(b, value);
      GameView.initString(b, start, 16 - start, this);
   }

   public ByteString(ByteString source, int start, int length)
   {
      GameView.initString( (source.bytes), start, length, this);
   }

   public ByteString(byte[] data)
   {
      GameView.initString( data, 0, GameView.length(data), this);
   }

   public final void insert(int index, byte value)
   {
      int size = GameView.length(this.bytes);
      // An index past the current length is ignored and leaves the string unchanged; index equal
      // to the length appends at the end.
      if(index<=size)
      {
         GameView.resize(size + 1, this);
         // Shifting starts at size+1 so the terminating byte moves too; for size 3 and index 1,
         // bytes 3, 2 and 1 move to 4, 3 and 2, then index 1 is overwritten.
         for(int i = size+1 ; i>index ; i--)
           this.bytes[i] = this.bytes[i - 1];
         this.bytes[index] = value;
      }
   }

   public final ByteString append(byte[] other)
   {
      int size = GameView.length(this.bytes) + GameView.length(other);
      GameView.resize(size, this);
      // the copied length includes the terminating byte
      BoardNode.baste(this.bytes, other, (GameView.length(this.bytes)), 0, GameView.length(other) + 1);
      return this;
   }

   /** Returns a new string holding this one followed by the given one. */
   public final ByteString concat(ByteString other)
   {
      byte[] otherBytes = other.bytes;
      // The result is built from this string's bytes and then appended to, so the other string's
      // bytes are copied after them.
      ByteString result = new ByteString(this.bytes);
      result.append(otherBytes);
      return result;
   }
}
