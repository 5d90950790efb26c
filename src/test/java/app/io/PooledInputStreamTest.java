/*
 * Tests of PooledInputStream, which serves bytes from a pooled buffer first and then from the
 * source stream, and of BufferContext, which owns that buffer and returns it to a BufferPool. Once
 * the buffered bytes are used up, the buffer goes back to the pool and the context no longer holds
 * it.
 */
package app.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.pool.BufferPool;

@RunWith(RobolectricTestRunner.class)
public class PooledInputStreamTest {
    @Test
    public void readsBufferThenSourceAndHandsBufferBack() throws Exception {
        BufferPool pool = new BufferPool();
        BufferContext ctx = new BufferContext(pool, null);
        byte[] buf = "HELLOxx".getBytes(StandardCharsets.US_ASCII);
        ctx.buffer = buf;
        // Offset 0 and length 5 expose only HELLO; the two trailing bytes of the buffer are never
        // read.
        InputStream in = new PooledInputStream(ctx, new ByteArrayInputStream(" WORLD".getBytes(StandardCharsets.US_ASCII)), buf, 0, 5);
        byte[] dst = new byte[32];
        // one read never mixes the buffer and the source
        assertEquals(5, in.read(dst));
        // Draining the buffer hands it to the first pool slot and clears the context's reference.
        assertSame(buf, pool.buffers[0]);
        assertNull(ctx.buffer);
        assertEquals(6, in.read(dst, 5, 27));
        assertEquals("HELLO WORLD", new String(dst, 0, 11, StandardCharsets.US_ASCII));
        assertEquals(-1, in.read());
    }

    @Test
    public void skipCrossesFromBufferToSource() throws Exception {
        BufferContext ctx = new BufferContext(new BufferPool(), null);
        byte[] buf = "abcde".getBytes(StandardCharsets.US_ASCII);
        ctx.buffer = buf;
        InputStream in = new PooledInputStream(ctx, new ByteArrayInputStream("0123456789".getBytes(StandardCharsets.US_ASCII)), buf, 0, 5);
        // 3 of the 5 buffered bytes are skipped, leaving d and e.
        assertEquals(3, in.skip(3));
        assertEquals(2, in.available());
        // This skip takes the 2 buffered bytes and 3 from the source, so the next byte is '3'.
        assertEquals(5, in.skip(5));
        assertEquals('3', in.read());
        byte[] rest = new byte[6];
        assertEquals(6, in.read(rest));
        assertArrayEquals("456789".getBytes(StandardCharsets.US_ASCII), rest);
    }

    @Test
    public void releaseAcceptsOnlyTheContextsBuffer() {
        BufferPool pool = new BufferPool();
        BufferContext ctx = new BufferContext(pool, null);
        ctx.buffer = new byte[4];
        try {
            // A buffer that is not the one the context holds is refused, and the pool stays empty.
            ctx.release(new byte[4]);
            fail("a foreign buffer was accepted");
        } catch (IllegalArgumentException expected) {
            assertNull(pool.buffers[0]);
        }
    }
}
