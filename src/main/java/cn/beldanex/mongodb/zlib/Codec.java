/*
 * Declares compression that yields Base64 text or a Base64 stream, and decompression from a byte
 * array to bytes or a stream.
 */
package cn.beldanex.mongodb.zlib;

import java.io.InputStream;

public interface Codec {
    String compress(byte[] content);

    String compressToBase64String(InputStream in);

    /**
     * 压缩对应的输入流,使用后需要关闭输入流
     *
     * @param in 要压缩的输入流
     * @return 压缩结果
     */
    InputStream compressToBase64Stream(InputStream in);

    byte[] decompress(byte[] data);

    InputStream decompressToStream(byte[] data);
}
