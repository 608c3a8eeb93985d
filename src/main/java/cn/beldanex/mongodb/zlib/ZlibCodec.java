/*
 * Implements Codec with java.util.zip deflate in zlib format. compress deflates a whole array into
 * a recycled Jackson buffer and Base64-encodes it. compressToBase64String pipes a stream through
 * deflate and Base64 into ASCII text, while compressToBase64Stream does the same lazily as a
 * readable stream. decompress inflates raw zlib bytes, not Base64 text, into an array, and
 * decompressToStream wraps them for inflation on read.
 */
package cn.beldanex.mongodb.zlib;

import com.fasterxml.jackson.core.io.SegmentedStringWriter;
import com.fasterxml.jackson.core.util.BufferRecycler;
import com.fasterxml.jackson.core.util.ByteArrayBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.commons.codec.binary.Base64OutputStream;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.WriterOutputStream;

public class ZlibCodec implements Codec {

    @Override
    public String compress(byte[] content) {
        Deflater deflater = new Deflater();
        deflater.setInput(content);
        // finish marks the end of input, so deflate keeps emitting bytes until the stream is
        // complete and then returns 0, which ends the loop.
        deflater.finish();
        ByteArrayBuilder bos = new ByteArrayBuilder(new BufferRecycler());
        byte[] buf = new byte[4096];
        int len = 0;
        while ((len = deflater.deflate(buf)) != 0) {
            bos.write(buf, 0, len);
        }
        // end frees the native zlib memory, and release hands the builder's buffers back to the
        // recycler.
        deflater.end();
        byte[] result = bos.toByteArray();
        bos.release();
        return Base64.getEncoder().encodeToString(result);
    }

    @Override
    public String compressToBase64String(InputStream in) {
        DeflaterInputStream dis = new DeflaterInputStream(in, new Deflater(), 8192);
        SegmentedStringWriter sw = new SegmentedStringWriter(new BufferRecycler());
        WriterOutputStream writerOut = new WriterOutputStream(sw, StandardCharsets.US_ASCII);
        Base64OutputStream bos = new Base64OutputStream(writerOut);
        try {
            dis.transferTo(bos);
        } catch (IOException e) {
            throw new RuntimeException("压缩数据异常", e);
        } finally {
            // Closing the Base64 stream writes the final padded block and flushes it through to
            // sw, so the text is complete only after this step.
            IOUtils.closeQuietly(bos);
        }
        return sw.getAndClear();
    }

    /**
     * 压缩对应的输入流,使用后需要关闭输入流
     *
     * @param in 要压缩的输入流
     * @return 压缩结果
     */
    @Override
    public InputStream compressToBase64Stream(InputStream in) {
        DeflaterInputStream dis = new DeflaterInputStream(in, new Deflater(), 8192);
        // The flag true selects encoding, so each read deflates and then Base64-encodes.
        return new Base64InputStream(dis, true);
    }

    @Override
    public byte[] decompress(byte[] data) {
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(data);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] buf = new byte[4096];
            int len = 0;
            // inflate returns 0 at the end of the stream and also when the input runs out, so the
            // loop stops in either case.
            while ((len = inflater.inflate(buf)) != 0) {
                bos.write(buf, 0, len);
            }
            inflater.end();
            return bos.toByteArray();
        } catch (Exception e) {
            // Malformed zlib data makes inflate throw, and that exception is rethrown here as
            // unchecked.
            throw new RuntimeException("解压缩数据异常", e);
        }
    }

    @Override
    public InputStream decompressToStream(byte[] data) {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        // Inflation happens only on read, using a 64 KiB input buffer, so corrupt data shows up
        // then as an IOException.
        return new InflaterInputStream(bis, new Inflater(), 65536);
    }

}
