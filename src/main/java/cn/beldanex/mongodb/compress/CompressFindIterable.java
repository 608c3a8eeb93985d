/*
 * Wraps a driver FindIterable so that documents read through it are run through
 * CompressProcessor.decompress with the collection's compress keys and namespace before callers
 * see them. Query options go to the wrapped iterable, which holds all of the query state. Each
 * setter returns this wrapper rather than the driver's object, so a chained call still reads
 * through decompression. Results are read in one of two ways: iterator and cursor hand the
 * driver's cursor to CompressBatchCursor, while first, forEach, map and into decompress each
 * result themselves.
 */
package cn.beldanex.mongodb.compress;

import com.mongodb.CursorType;
import com.mongodb.ExplainVerbosity;
import com.mongodb.Function;
import com.mongodb.MongoNamespace;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoIterable;
import com.mongodb.client.model.Collation;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;

public class CompressFindIterable<TResult> implements FindIterable<TResult> {

    /**
     * Driver iterable that stores every query option and runs the query; this wrapper keeps no
     * options of its own.
     */
    private FindIterable<TResult> original;

    /**
     * Keys passed to decompress, which checks each one against namespace; a null or empty list
     * leaves results untouched.
     */
    private List<CompressKey> compressKeys;

    private MongoNamespace namespace;
    private CompressProcessor compressProcessor;

    public CompressFindIterable(FindIterable<TResult> original, List<CompressKey> compressKeys, MongoNamespace namespace,CompressProcessor compressProcessor) {
        this.original = original;
        this.compressKeys = compressKeys;
        this.namespace = namespace;
        this.compressProcessor = compressProcessor;
    }

    @Override
    public MongoCursor<TResult> iterator() {
        // Each call opens a fresh driver cursor and wraps it with the same keys, namespace and
        // processor.
        return new CompressBatchCursor<TResult>(original.iterator(), namespace, compressKeys,compressProcessor);
    }

    public MongoCursor<TResult> cursor() {
        return iterator();
    }

    @Override
    public TResult first() {

        // decompress returns at once on null, so an empty result gives null without error;
        // otherwise the document is changed in place and that same object is returned.
        TResult first = original.first();
        compressProcessor.decompress(first, compressKeys, namespace);
        return first;
    }

    @Override
    public void forEach(Consumer<? super TResult> action) {
        original.forEach(tr -> {
            // Decompression happens in place before the action runs, so the consumer sees the
            // decoded values.
            compressProcessor.decompress(tr, compressKeys, namespace);
            action.accept(tr);
        });
    }

    @Override
    public <U> MongoIterable<U> map(Function<TResult, U> mapper) {
        return original.map(tr -> {
            // The mapper receives the already decompressed document; the driver's own
            // MongoIterable yields the mapped values, which are not decompressed again.
            compressProcessor.decompress(tr, compressKeys, namespace);
            return mapper.apply(tr);
        });
    }

    @Override
    public <A extends Collection<? super TResult>> A into(A target) {
        // Goes through this class's forEach, not the driver's into, so documents added to target
        // are already decompressed.
        forEach(target::add);
        return target;
    }

    @Override
    public FindIterable<TResult> filter(Bson filter) {
        original.filter(filter);
        // Returning this instead of the driver's result keeps later calls such as first or
        // iterator on the decompressing wrapper.
        return this;
    }

    @Override
    public FindIterable<TResult> limit(int limit) {
        original.limit(limit);
        return this;
    }

    @Override
    public FindIterable<TResult> skip(int skip) {
        original.skip(skip);
        return this;
    }

    @Override
    public FindIterable<TResult> maxTime(long maxTime, TimeUnit timeUnit) {
        original.maxTime(maxTime, timeUnit);
        return this;
    }

    @Override
    public FindIterable<TResult> maxAwaitTime(long maxAwaitTime, TimeUnit timeUnit) {
        original.maxAwaitTime(maxAwaitTime, timeUnit);
        return this;
    }

    @Override
    public FindIterable<TResult> projection(Bson projection) {
        original.projection(projection);
        return this;
    }

    @Override
    public FindIterable<TResult> sort(Bson sort) {
        original.sort(sort);
        return this;
    }

    @Override
    public FindIterable<TResult> noCursorTimeout(boolean noCursorTimeout) {
        original.noCursorTimeout(noCursorTimeout);
        return this;
    }

    @Override
    public FindIterable<TResult> oplogReplay(boolean oplogReplay) {
        original.oplogReplay(oplogReplay);
        return this;
    }

    @Override
    public FindIterable<TResult> partial(boolean partial) {
        original.partial(partial);
        return this;
    }

    @Override
    public FindIterable<TResult> cursorType(CursorType cursorType) {
        original.cursorType(cursorType);
        return this;
    }

    @Override
    public FindIterable<TResult> batchSize(int batchSize) {
        original.batchSize(batchSize);
        return this;
    }

    @Override
    public FindIterable<TResult> collation(Collation collation) {
        original.collation(collation);
        return this;
    }

    @Override
    public FindIterable<TResult> comment(String comment) {
        original.comment(comment);
        return this;
    }

    @Override
    public FindIterable<TResult> hint(Bson hint) {
        original.hint(hint);
        return this;
    }

    @Override
    public FindIterable<TResult> hintString(String hint) {
        original.hintString(hint);
        return this;

    }

    @Override
    public FindIterable<TResult> max(Bson max) {
        original.max(max);
        return this;
    }

    @Override
    public FindIterable<TResult> min(Bson min) {
        original.min(min);
        return this;
    }

    @Override
    public FindIterable<TResult> returnKey(boolean returnKey) {
        original.returnKey(returnKey);
        return this;

    }

    @Override
    public FindIterable<TResult> showRecordId(boolean showRecordId) {
        original.showRecordId(showRecordId);
        return this;
    }

    @Override
    public FindIterable<TResult> allowDiskUse(Boolean allowDiskUse) {
        original.allowDiskUse(allowDiskUse);
        return this;
    }

    @Override
    public FindIterable<TResult> comment(BsonValue comment) {
        original.comment(comment);
        return this;
    }

    @Override
    public Document explain() {
        // Explain output describes the query plan and is returned without decompression.
        return original.explain();
    }

    @Override
    public Document explain(ExplainVerbosity verbosity) {
        return original.explain(verbosity);
    }

    @Override
    public <E> E explain(Class<E> explainResultClass) {
        return  original.explain(explainResultClass);
    }

    @Override
    public <E> E explain(Class<E> explainResultClass, ExplainVerbosity verbosity) {
        return original.explain(explainResultClass,verbosity);
    }

    @Override
    public FindIterable<TResult> let(Bson variables) {
        original.let(variables);
        return this;
    }

}
