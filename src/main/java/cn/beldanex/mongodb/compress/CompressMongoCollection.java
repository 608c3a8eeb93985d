/*
 * Wraps a MongoCollection so that documents written through it have their configured keys
 * compressed, and queries return iterables that decompress those keys on read. Writes go through
 * compressDocument, which passes map-shaped Bson to CompressProcessor.compressValue. That call
 * changes the caller's own object in place, and the same object is then forwarded to the wrapped
 * collection. Reads go through find, which wraps the driver's FindIterable in a
 * CompressFindIterable that shares this collection's keys and processor.
 */
package cn.beldanex.mongodb.compress;

import com.mongodb.client.ClientSession;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.FindOneAndReplaceOptions;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.InsertManyOptions;
import com.mongodb.client.model.InsertOneOptions;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.InsertManyResult;
import com.mongodb.client.result.InsertOneResult;
import com.mongodb.client.result.UpdateResult;

import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.conversions.Bson;

public class CompressMongoCollection<TDocument> extends AbstractMongoCollection<TDocument>{

    /**
     * The underlying driver collection; every overridden call is forwarded here after any
     * compression.
     */
    private MongoCollection<TDocument> collectionImpl;

    private CompressProcessor compressProcessor;

    /**
     * Shared with every CompressFindIterable this class creates, so reads and writes work from the
     * same key list.
     */
    private List<CompressKey> compressKeys;

    public CompressMongoCollection(MongoCollection<TDocument> collectionImpl,
                                   List<CompressKey> compressKeys,CompressProcessor compressProcessor) {
        this.collectionImpl = collectionImpl;
        this.compressKeys = compressKeys;
        this.compressProcessor = compressProcessor;
    }

    /**
     * Only a Bson that is also a Map is treated as a Document and compressed; other Bson types
     * pass through unchanged. Compression works in place: an inserted Document whose matching key
     * "payload" holds an object has that value replaced by the codec's output before the insert is
     * sent. The namespace from getNamespace is what the matcher compares each key against.
     */
    private void compressDocument(Bson document) {
        if(document instanceof Map) {
            Document doc = (Document) document;
            compressProcessor.compressValue(doc,compressKeys,getNamespace());
        }
    }

    @Override
    public MongoCollection<TDocument> getMongoCollection() {
        return collectionImpl;
    }

    @Override
    public UpdateResult replaceOne(Bson filter, TDocument replacement, ReplaceOptions replaceOptions) {
        // Only a replacement that is Bson can be inspected; a mapped entity replacement is sent as
        // is.
        if(replacement instanceof  Bson) {
            compressDocument((Bson)replacement);
        }
        return collectionImpl.replaceOne(filter,replacement,replaceOptions);
    }

    @Override
    public UpdateResult replaceOne(ClientSession clientSession, Bson filter, TDocument replacement,
        ReplaceOptions replaceOptions) {
        if(replacement instanceof  Bson) {
            compressDocument((Bson)replacement);
        }
        return collectionImpl.replaceOne(clientSession,filter,replacement,replaceOptions);
    }

    @Override
    public UpdateResult updateOne(Bson filter, Bson update, UpdateOptions updateOptions) {
        // For an update such as {$set: {payload: ...}}, the processor compresses matching keys
        // inside $set rather than at the top level.
        compressDocument(update);
        return collectionImpl.updateOne(filter,update,updateOptions);
    }

    @Override
    public UpdateResult updateOne(ClientSession clientSession, Bson filter, Bson update, UpdateOptions updateOptions) {
        compressDocument(update);
        return collectionImpl.updateOne(clientSession,filter,update,updateOptions);
    }

    @Override
    public UpdateResult updateOne(Bson filter, List<? extends Bson> update, UpdateOptions updateOptions) {


        return collectionImpl.updateOne(filter,update,updateOptions);
    }

    @Override
    public UpdateResult updateMany(Bson filter, Bson update, UpdateOptions updateOptions) {
        compressDocument(update);
        return collectionImpl.updateMany(filter,update,updateOptions);
    }

    @Override
    public UpdateResult updateMany(ClientSession clientSession, Bson filter, Bson update, UpdateOptions updateOptions) {
        compressDocument(update);
        return collectionImpl.updateMany(clientSession,filter,update,updateOptions);
    }

    @Override
    public UpdateResult updateMany(Bson filter, List<? extends Bson> update, UpdateOptions updateOptions) {
        return collectionImpl.updateMany(filter,update,updateOptions);
    }

    @Override
    public <TResult> FindIterable<TResult> find(Bson filter, Class<TResult> resultClass) {
        FindIterable<TResult> iter = collectionImpl.find(filter,resultClass);
        // The namespace comes from the driver collection, so decompression keys are matched
        // against the actual database and collection names.
        return new CompressFindIterable<TResult>(iter,compressKeys,collectionImpl.getNamespace(),compressProcessor);
    }

    @Override
    public <TResult> FindIterable<TResult> find(ClientSession clientSession, Bson filter, Class<TResult> resultClass) {
        FindIterable<TResult> iter = collectionImpl.find(clientSession,filter,resultClass);
        return new CompressFindIterable<TResult>(iter,compressKeys,collectionImpl.getNamespace(),compressProcessor);
    }

    @Override
    public InsertOneResult insertOne(TDocument document, InsertOneOptions options) {

        // Documents that are not Bson, such as typed entities, are inserted without compression.
        if(document instanceof  Bson)
        compressDocument((Bson)document);
        return collectionImpl.insertOne(document,options);
    }

    @Override
    public InsertOneResult insertOne(ClientSession clientSession, TDocument document, InsertOneOptions options) {
        if(document instanceof  Bson)
            compressDocument((Bson)document);
        return collectionImpl.insertOne(clientSession,document,options);
    }

    @Override
    public InsertManyResult insertMany(List<? extends TDocument> documents, InsertManyOptions options) {

        // Every document in the batch is compressed in place before the single insertMany call, so
        // the caller's list holds compressed values afterwards.
        documents.forEach(doc -> {
            if(doc instanceof  Bson)
                compressDocument((Bson)doc);
        });

        return collectionImpl.insertMany(documents,options);
    }

    @Override
    public InsertManyResult insertMany(ClientSession clientSession, List<? extends TDocument> documents,
        InsertManyOptions options) {
        documents.forEach(doc -> {
            if(doc instanceof  Bson)
                compressDocument((Bson)doc);
        });
        return collectionImpl.insertMany(clientSession,documents,options);
    }




    @Override
    public TDocument findOneAndReplace(Bson filter, TDocument replacement, FindOneAndReplaceOptions options) {
        // The replacement is compressed the same way as an insert before the find-and-replace is
        // sent.
        if(replacement instanceof Bson) {
            compressDocument((Bson)replacement);
        }
        return collectionImpl.findOneAndReplace(filter,replacement,options);
    }

    @Override
    public TDocument findOneAndReplace(ClientSession clientSession, Bson filter, TDocument replacement,
        FindOneAndReplaceOptions options) {
        if(replacement instanceof Bson) {
            compressDocument((Bson)replacement);
        }
        return collectionImpl.findOneAndReplace(clientSession,filter,replacement,options);
    }

    @Override
    public TDocument findOneAndUpdate(Bson filter, Bson update, FindOneAndUpdateOptions options) {
        // The same $set-aware compression as in updateOne runs before the find-and-update is sent.
        compressDocument(update);
        return collectionImpl.findOneAndUpdate(filter,update,options);
    }

    @Override
    public TDocument findOneAndUpdate(ClientSession clientSession, Bson filter, Bson update,
        FindOneAndUpdateOptions options) {
        compressDocument(update);
        return collectionImpl.findOneAndUpdate(clientSession,filter,update,options);
    }


}
