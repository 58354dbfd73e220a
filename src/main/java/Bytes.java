/**
 * Wraps a byte array. Copies of another Bytes or array pass GameScreen2.length as the length to
 * GameScreen2.setBytes, numbers are first formatted by GameState.formatInt into a 16-byte scratch
 * array, and text is converted by toBytes and then decodeBuffer. equals accepts only another Bytes
 * and compares contents through bytesEqual.
 */
public final class Bytes
{
    public byte[] data;

    public Bytes()
    {
        byte[] empty = new byte[] {0};
        GameScreen2.setBytes(empty, 0, 0, this);
    }

    public Bytes(Bytes other)
    {
        int length = GameScreen2.length(other.data);
        GameScreen2.setBytes(other.data, 0, length, this);
    }

    public Bytes(Bytes other, int offset, int length)
    {
        GameScreen2.setBytes(other.data, offset, length, this);
    }

    public Bytes(byte value)
    {
        byte[] digits = new byte[16];
        int start = GameState.formatInt(digits, value);
        // formatInt returns the index where its output starts, and that output runs to the end of
        // the array, so 16 - start is its length; a start of 14 gives length 2.
        GameScreen2.setBytes(digits, start, 16 - start, this);
    }

    public Bytes(short value)
    {
        byte[] digits = new byte[16];
        int start = GameState.formatInt(digits, value);
        GameScreen2.setBytes(digits, start, 16 - start, this);
    }

    public Bytes(String text)
    {
        Bytes converted = GameScreen2.toBytes(text);
        GameState.decodeBuffer(converted, this);
    }

    public Bytes(byte[] source)
    {
        int length = GameScreen2.length(source);
        GameScreen2.setBytes(source, 0, length, this);
    }

    public Bytes(int value)
    {
        byte[] digits = new byte[16];
        int start = GameState.formatInt(digits, value);
        GameScreen2.setBytes(digits, start, 16 - start, this);
    }

    public final boolean equals(Object other)
    {
        if (!(other instanceof Bytes))
        {
            return false;
        }
        else
        {
            boolean equal = GameScreen2.bytesEqual((Bytes)other, this);
            return equal;
        }
    }
}
