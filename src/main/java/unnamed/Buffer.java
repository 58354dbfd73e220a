/*
 * An int array paired with a count; values starts null.
 */
package unnamed;

public final class Buffer {

    public int[] values;
    public int count;
    public Buffer() {
        this.values = null;
    }
}
