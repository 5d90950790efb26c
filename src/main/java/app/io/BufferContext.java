/*
 * Pairs a BufferPool with a file source and the byte buffer currently lent out; release accepts
 * only that same buffer, clears the field and stores it in the pool's first slot.
 */
package app.io;

import java.io.FileInputStream;

import app.pool.BufferPool;

public final class BufferContext {
	public final BufferPool pool;
	public final Object source;
	public final boolean pooled;

	public byte[] buffer;
	public char[] charBuffer;
	public int flags;

	public BufferContext(BufferPool pool, FileInputStream src) {
		this.buffer = null;
        this.charBuffer = null;
		this.pool = pool;
        this.source = src;
		this.pooled = false;
	}

	// Hands a buffer owned by this context back to the pool.
	public final void release(byte[] buffer) {
		if (buffer != this.buffer)
			throw new IllegalArgumentException("Trying to release buffer not owned by the context");
		
		this.buffer = null;
		this.pool.buffers[0] = buffer;
	}
}
