package com.soltarix.android.usb;

import java.io.ByteArrayOutputStream;

/**
 * {@link ByteArrayOutputStream} implementation backed by a fixed 1024-byte buffer.
 * <p/>
 * When the stream is reset after its buffer has grown beyond that size,
 * it goes back to the fixed buffer.
 */
public final class ReusableByteStream extends ByteArrayOutputStream {

    private final byte[] defaultBuffer = new byte[1024];

    public ReusableByteStream() {
        this(1024);
    }

    private ReusableByteStream(int initialBufferLength) {
        super(1024);
        // Replaces the array super allocated, so reset() can always return to this same buffer.
        this.buf = defaultBuffer;
    }

    @Override
    public synchronized void reset() {
        super.reset();

        // A write past 1024 bytes swaps buf for a larger copy; dropping that copy here lets it be
        // collected.
        if (this.buf.length > this.defaultBuffer.length) {
            this.buf = this.defaultBuffer;
        }
    }
}
