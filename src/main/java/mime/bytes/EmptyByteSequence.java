/*
 * A zero-length ByteSequence: length is 0, toByteArray returns one shared empty array, and every
 * byteAt call throws.
 */
package mime.bytes;

import org.apache.james.mime4j.util.ByteSequence;

public final class EmptyByteSequence implements ByteSequence {

    public final static byte[] EMPTY = new byte[0];
    @Override
    public byte byteAt(int i) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public byte[] toByteArray() {
        return EMPTY;
    }

    @Override
    public int length() {
        return 0;
    }
}
