/*
 * Round-trips repeated text through ZlibCodec. compress yields Base64 text, decompress takes the
 * decoded bytes, and the string and stream variants must inflate back to the same input.
 */
package cn.beldanex.mongodb.zlib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class ZlibCodecTest {

    private final ZlibCodec codec = new ZlibCodec();

    /**
     * 200 repeats of the 16-byte phrase give 3200 bytes, enough for compressToBase64String's
     * output to span several lines.
     */
    private final byte[] input = "zlib round trip ".repeat(200).getBytes(StandardCharsets.UTF_8);

    @Test
    void compressThenDecompressGivesTheBytesBack() {
        String compressed = codec.compress(input);

        assertArrayEquals(input, codec.decompress(Base64.getDecoder().decode(compressed)));
    }

    @Test
    void base64StringAndStreamInflateBackToTheInput() throws Exception {
        String lines = codec.compressToBase64String(new ByteArrayInputStream(input));
        String streamed;
        try (InputStream in = codec.compressToBase64Stream(new ByteArrayInputStream(input))) {
            streamed = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }

        // The output has CRLF line breaks, so both strings go through the MIME decoder, which
        // ignores line separators.
        assertTrue(lines.contains("\r\n"));
        for (String base64 : new String[] {lines, streamed}) {
            try (InputStream in = codec.decompressToStream(Base64.getMimeDecoder().decode(base64))) {
                assertArrayEquals(input, in.readAllBytes());
            }
        }
    }
}
