/*
 * Tests the decoder input buffer. `ensureCapacity` sizes the data buffer from its write position
 * plus the bytes requested, and grows it by copying; it keeps a buffer that still fits. The mode
 * given to the constructor chooses heap (1), direct (2) or no allocation at all (0). The tests
 * also check `flipBuffers` and `reset` on both the data and supplemental buffers, and that
 * construction registers the native module name.
 */
package media.decoder;

import static org.junit.Assert.*;

import common.NativeLoader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;

public class DecoderInputBufferTest {
    @Test
    public void ensureCapacityGrowsFromWritePositionKeepingOrderAndBytes() {
        DecoderInputBuffer buffer = new DecoderInputBuffer(1);
        // With no buffer yet, mode 1 allocates exactly the 4 bytes asked for.
        buffer.ensureCapacity(4);
        assertEquals(4, buffer.data.capacity());
        buffer.data.order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x0102);
        ByteBuffer first = buffer.data;
        // Position 2 plus 2 bytes is 4, within capacity, so the same buffer is kept.
        buffer.ensureCapacity(2);
        assertSame(first, buffer.data);

        buffer.ensureCapacity(10);
        ByteBuffer grown = buffer.data;
        // Capacity is position 2 plus the 10 requested; the copy keeps position, byte order, heap
        // kind and contents.
        assertEquals(12, grown.capacity());
        assertEquals(2, grown.position());
        assertEquals(ByteOrder.LITTLE_ENDIAN, grown.order());
        assertFalse(grown.isDirect());
        assertEquals(0x0102, grown.getShort(0));
    }

    @Test
    public void createBufferByMode() {
        DecoderInputBuffer direct = new DecoderInputBuffer(2);
        direct.ensureCapacity(8);
        assertTrue(direct.data.isDirect());

        DecoderInputBuffer fixed = new DecoderInputBuffer(0);
        try {
            fixed.ensureCapacity(8);
            fail();
        } catch (DecoderException e) {
            assertEquals("Buffer too small (0 < 8)", e.getMessage());
        }
        fixed.data = ByteBuffer.allocate(4);
        fixed.data.position(3);
        // Position 3 plus 1 fits capacity 4; position 3 plus 2 needs 5, hence "4 < 5" below.
        fixed.ensureCapacity(1);
        try {
            fixed.ensureCapacity(2);
            fail();
        } catch (DecoderException e) {
            assertEquals("Buffer too small (4 < 5)", e.getMessage());
        }
    }

    @Test
    public void resetAndFlipBuffers() {
        DecoderInputBuffer buffer = new DecoderInputBuffer(1);
        buffer.ensureCapacity(8);
        buffer.supplementalData = ByteBuffer.allocate(4);
        buffer.data.put(new byte[] {1, 2, 3});
        buffer.supplementalData.put((byte) 9);
        buffer.flipBuffers();
        assertEquals(0, buffer.data.position());
        assertEquals(3, buffer.data.limit());
        assertEquals(1, buffer.supplementalData.limit());

        buffer.flags = 5;
        buffer.dataReady = true;
        // `reset` also clears both buffers, restoring limits 8 and 4 to their capacities.
        buffer.reset();
        assertEquals(0, buffer.flags);
        assertFalse(buffer.dataReady);
        assertEquals(8, buffer.data.limit());
        assertEquals(4, buffer.supplementalData.limit());
        // Both calls pass with no buffers allocated.
        new DecoderInputBuffer(0).reset();
        new DecoderInputBuffer(0).flipBuffers();
    }

    @Test
    public void moduleNameRegisteredOnce() {
        new DecoderInputBuffer(1);
        assertTrue(NativeLoader.registered.contains("media3.decoder"));
        // A second register of a name already present returns false.
        assertFalse(NativeLoader.register("media3.decoder"));
    }
}
