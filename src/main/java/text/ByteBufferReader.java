package text;

import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Reads the UTF-8 text of byteBuffer. An incomplete character at its end stays unread, so the
 * caller can keep those bytes for the next read.
 */
public final class ByteBufferReader extends Reader {
    public ByteBuffer byteBuffer = null;
    public final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE);

    @Override
    public int read(char[] buf, int off, int len) {
        if (byteBuffer == null) return -1;
        CharBuffer out = CharBuffer.wrap(buf, off, len);
        decoder.decode(byteBuffer, out, false);
        return out.position() > off ? out.position() - off : -1;
    }

    @Override
    public void close() {
        byteBuffer = null;
    }
}
