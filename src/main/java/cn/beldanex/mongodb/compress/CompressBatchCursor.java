/*
 * Wraps a driver MongoCursor so every document it yields is passed to a CompressProcessor together
 * with the collection's CompressKey list and namespace before it reaches the caller. Reads that
 * return documents go through the processor; close, hasNext, available and the server cursor and
 * address calls go straight to the wrapped cursor.
 */
package cn.beldanex.mongodb.compress;

import com.mongodb.MongoNamespace;
import com.mongodb.ServerAddress;
import com.mongodb.ServerCursor;
import com.mongodb.client.MongoCursor;

import java.util.List;

public class CompressBatchCursor<TResult> implements MongoCursor<TResult> {

    private MongoCursor<TResult> delegated;

    private MongoNamespace namespace;

    private List<CompressKey> compressKeys;

    private CompressProcessor compressProcessor;

    public CompressBatchCursor(MongoCursor<TResult> delegated, MongoNamespace namespace, List<CompressKey> compressKeys, CompressProcessor compressProcessor) {
        this.delegated = delegated;
        this.namespace = namespace;
        this.compressKeys = compressKeys;
        this.compressProcessor = compressProcessor;
    }

    @Override
    public void close() {
        delegated.close();
    }

    @Override
    public boolean hasNext() {
        return delegated.hasNext();
    }

    @Override
    public TResult next() {
        TResult result = delegated.next();
        // The processor's return value is ignored, so any decompression has to change the result
        // object itself.
        compressProcessor.decompress(result, compressKeys, namespace);
        return result;
    }

    @Override
    public int available() {
        return delegated.available();
    }

    @Override
    public TResult tryNext() {
        // Unlike next, tryNext may yield null when no document is ready yet, and that value is
        // still handed to the processor.
        TResult result = delegated.tryNext();
        compressProcessor.decompress(result, compressKeys, namespace);
        return result;
    }

    @Override
    public ServerCursor getServerCursor() {
        return delegated.getServerCursor();
    }

    @Override
    public ServerAddress getServerAddress() {
        return delegated.getServerAddress();
    }
}
