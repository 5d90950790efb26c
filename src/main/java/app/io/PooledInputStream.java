/*
 * Serves bytes from buffer between position and limit first, then from source. Once position
 * reaches limit, the buffer goes back to the context (when there is one) and is dropped, and from
 * then on each call delegates to source. Mark and reset reach source only after the buffer is
 * gone; until then markSupported reports false.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the remaining bytes of a buffer first, then
 * continues with the underlying stream.
 *
 */
public final class PooledInputStream extends InputStream {
	public final BufferContext context;
	public final InputStream source;
	public byte[] buffer;
	public int position;
	public final int limit;

	public PooledInputStream(BufferContext bufCtx, InputStream source, byte[] buf, int offset, int limit) {
		this.context = bufCtx;
		this.source = source;
		this.buffer = buf;
		this.position = offset;
		this.limit = limit;
	}

	@Override
	public final int available() throws IOException {
		return buffer != null? limit - position : source.available();
	}

	public final void releaseBuffer() {
		if (this.buffer != null) {
			byte[] buffer = this.buffer;
			this.buffer = null;
			if (this.context != null) this.context.release(buffer);
		}
	}

	@Override
	public final void close() throws IOException {
		this.releaseBuffer();
		this.source.close();
	}
	@Override
	public final void mark(int readlimit) {
		if (this.buffer == null) this.source.mark(readlimit);
	}
	@Override
	public final int read() throws IOException {
		if (this.buffer != null) {
			// Returns the byte as 0..255; the call that consumes the last buffered byte also
			// releases the buffer.
			int i = this.position++;
		    int value = this.buffer[i] & 0xff;
		    if (this.position >= this.limit) this.releaseBuffer();
		    return value;
		} else return this.source.read();
	}
	@Override
	public final void reset() throws IOException {
		if (this.buffer == null) this.source.reset();
	}
	@Override
	public final long skip(long byteCount) throws IOException {
        // Example: 10 buffered bytes and a skip of 25 release the buffer, count 10, and ask source
        // to skip the other 15.
        long skipped = 0L;
        if (buffer != null) {
        	long avail = limit - position;
            if (avail > byteCount) {
            	this.position += (int) byteCount;
		    	return byteCount;
            } this.releaseBuffer();
            skipped += avail;
            byteCount -= avail;
        } if (byteCount > 0L) skipped += this.source.skip(byteCount);
        return skipped;
	}
	@Override
	public final int read(byte[] dest) throws IOException { return this.read(dest, 0, dest.length); }
	@Override
	public final int read(byte[] dest, int offset, int len) throws IOException {		
		// A read never mixes buffer and source: with 5 bytes left and len 100 it returns 5, and
		// the next call goes to source.
		if (this.buffer != null) {
			final int avail = this.limit - this.position;
			if (len > avail) len = avail;
		    System.arraycopy(this.buffer, this.position, dest, offset, len);
		    this.position += len;
		    if (this.position >= this.limit) this.releaseBuffer();
		} else len = this.source.read(dest, offset, len);
		return len;
	}
	@Override
	public final boolean markSupported() {
		if (this.buffer == null) {
	        return this.source.markSupported();
		} else return false;
	}
}
