package app.pool;

public final class BufferPool {
	public final byte[][] buffers = new byte[1][];
}
