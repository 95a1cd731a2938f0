package media.decoder;

import java.nio.ByteBuffer;

import buffer.BaseBuffer;
import common.CryptoInfo;
import common.NativeLoader;

public class DecoderInputBuffer extends BaseBuffer {
    public final FormatHolder formatHolder = new FormatHolder();

    /**
     * 1 means createBuffer allocates a heap buffer, 2 a direct buffer. Any other value makes
     * growth throw DecoderException.
     */
    public final int bufferMode;
    public CryptoInfo cryptoInfo;

    public long timeUs;

    /**
     * The buffer's data, or {@code null} if no data has been set.
     */
    public ByteBuffer data;
    public boolean dataReady;

    /**
     * Supplemental data buffer, cleared and flipped together with {@link #data}.
     */
    public ByteBuffer supplementalData;

    static {
        NativeLoader.register("media3.decoder");
    }

    /**
     * Constructs a new buffer.
     *
     * @param bufferReplacementMode Determines the behavior of {@link #createBuffer(int)} when the
     *                              space of the buffer needs increasing: 1 allocates a heap buffer,
     *                              2 a direct buffer, any other value throws.
     */
    public DecoderInputBuffer(int bufferReplacementMode) {
        this.bufferMode = bufferReplacementMode;
    }

    /**
     * Resets {@link #flags} and {@link #dataReady} and clears {@link #data} and
     * {@link #supplementalData} for reuse.
     */
    public void reset() {
        flags = 0;
        // clear only resets position and limit, while old bytes stay in place until overwritten.
        if (data != null) data.clear();
        if (supplementalData != null) supplementalData.clear();
        dataReady = false;
    }

    /**
     * Creates a replacement buffer of {@code requiredCapacity} capacity, or throws
     * {@link DecoderException} if replacement is disabled.
     *
     * @param requiredCapacity The capacity required for the buffer.
     */
    public final ByteBuffer createBuffer(int requiredCapacity) {
        int mode = bufferMode;
        // The error message reports the current capacity, or 0 when data is null.
        if (mode != 1) {
            if (mode == 2) {
                return ByteBuffer.allocateDirect(requiredCapacity);
            } else {
                ByteBuffer buffer = data;
                int currentCapacity = (buffer == null) ? 0 : buffer.capacity();
                throw new DecoderException("Buffer too small (" + currentCapacity + " < " + requiredCapacity + ")");
            }
        }
        return ByteBuffer.allocate(requiredCapacity);
    }

    /**
     * Ensures that {@link #data} exists and has room for {@code newCapacity} more bytes after its
     * current position. If it does not, the buffer is replaced by one from
     * {@link #createBuffer(int)}, keeping the byte order and copying the written contents.
     *
     * @param newCapacity The additional capacity required.
     */
    public final void ensureCapacity(int newCapacity) {
        ByteBuffer oldBuffer = data;
        if (oldBuffer == null) {
            // With no existing buffer, exactly newCapacity bytes are allocated.
            data = createBuffer(newCapacity);
            return;
        }
        int oldCapacity = oldBuffer.capacity();
        int oldPosition = oldBuffer.position();
        // Room is measured from the write position, e.g. position 100 plus 50 more bytes needs
        // capacity 150.
        int requiredCapacity = oldPosition + newCapacity;
        if (oldCapacity < requiredCapacity) {
            ByteBuffer newBuffer = createBuffer(requiredCapacity);
            // A fresh ByteBuffer is big-endian. Copying the order keeps little-endian writers
            // consistent after growth.
            newBuffer.order(oldBuffer.order());
            if (oldPosition > 0) {
                // Flipping limits the copy to the bytes already written. newBuffer ends at
                // oldPosition, so writing continues where it stopped.
                oldBuffer.flip();
                newBuffer.put(oldBuffer);
            }
            data = newBuffer;
        } else data = oldBuffer;
    }

    /**
     * Flips {@link #data} and {@link #supplementalData}.
     */
    public final void flipBuffers() {
        // After the flip, the limit marks the written bytes and position 0 starts reading from the
        // beginning.
        if (data != null) data.flip();
        if (supplementalData != null) supplementalData.flip();
    }
}
