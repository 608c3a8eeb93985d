package cn.beldanex.mongodb.zlib;

import java.io.InputStream;

public abstract interface Codec {
    public abstract String compress(byte[] content);

    public abstract String compressToBase64String(InputStream in);

    /**
     * 压缩对应的输入流,使用后需要关闭输入流
     *
     * @param in 要压缩的输入流
     * @return 压缩结果
     */
    public abstract InputStream compressToBase64Stream(InputStream in);

    public abstract byte[] decompress(byte[] data);

    public abstract InputStream decompressToStream(byte[] data);
}
