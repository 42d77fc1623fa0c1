/*
 * Checks that EmptyByteSequence has length 0, hands every instance the same zero-length array, and
 * refuses byteAt(0) with IndexOutOfBoundsException.
 */
package mime.bytes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class EmptyByteSequenceTest {

    @Test
    public void isAnEmptySequence() {
        EmptyByteSequence sequence = new EmptyByteSequence();
        assertEquals(0, sequence.length());
        assertEquals(0, sequence.toByteArray().length);
        assertSame(sequence.toByteArray(), new EmptyByteSequence().toByteArray());
        try {
            sequence.byteAt(0);
            // AssertionError is not an IndexOutOfBoundsException, so it escapes the catch and
            // fails the test if byteAt returns.
            throw new AssertionError("byteAt should throw");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
