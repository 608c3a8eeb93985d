/*
 * Forwards each MongoCollection operation to whatever getMongoCollection() returns, so a subclass
 * supplies the target and overrides only the operations it wants to change. Each convenience
 * overload fills in a default and passes to the fullest overload of the same name. Only that
 * fullest overload reaches the wrapped collection. The defaults are an empty BsonDocument filter,
 * an empty pipeline, the collection's own document class or a freshly built options object. Calls
 * with and without a ClientSession form separate chains that never meet, so an override of one
 * family does not see calls made through the other. No state is held here.
 */
package cn.beldanex.mongodb.compress;

import com.mongodb.MongoNamespace;
import com.mongodb.ReadConcern;
import com.mongodb.ReadPreference;
import com.mongodb.WriteConcern;
import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.ChangeStreamIterable;
import com.mongodb.client.ClientSession;
import com.mongodb.client.DistinctIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.ListIndexesIterable;
import com.mongodb.client.MapReduceIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.CountOptions;
import com.mongodb.client.model.CreateIndexOptions;
import com.mongodb.client.model.DeleteOptions;
import com.mongodb.client.model.DropIndexOptions;
import com.mongodb.client.model.EstimatedDocumentCountOptions;
import com.mongodb.client.model.FindOneAndDeleteOptions;
import com.mongodb.client.model.FindOneAndReplaceOptions;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.IndexModel;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.InsertManyOptions;
import com.mongodb.client.model.InsertOneOptions;
import com.mongodb.client.model.RenameCollectionOptions;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.WriteModel;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.InsertManyResult;
import com.mongodb.client.result.InsertOneResult;
import com.mongodb.client.result.UpdateResult;

import java.util.Collections;
import java.util.List;

import org.bson.BsonDocument;
import org.bson.Document;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.conversions.Bson;

/**
 * Hands every call on to the wrapped collection. As in the driver's own collection, a shorter
 * overload calls the fuller one, so that a subclass overriding the fuller one sees every call.
 */
public abstract class AbstractMongoCollection<TDocument> implements MongoCollection<TDocument> {

    /**
     * Looked up anew on every forwarded call and never cached, so whatever it returns at that
     * moment receives the call. The no-argument find() looks it up twice, once here and once
     * through getDocumentClass(). Returning this object itself would send each fullest overload
     * back into itself without end.
     */
    public abstract MongoCollection<TDocument> getMongoCollection();

    @Override
    public MongoNamespace getNamespace() {
        // The accessors report the wrapped collection's settings, so a subclass that holds its own
        // settings has to override them to make them visible.
        return getMongoCollection().getNamespace();
    }

    @Override
    public Class<TDocument> getDocumentClass() {
        // Serves as the default result class for find, aggregate, watch and mapReduce, so
        // overriding it changes what those shorter overloads decode into.
        return getMongoCollection().getDocumentClass();
    }

    @Override
    public CodecRegistry getCodecRegistry() {
        return getMongoCollection().getCodecRegistry();
    }

    @Override
    public ReadPreference getReadPreference() {
        return getMongoCollection().getReadPreference();
    }

    @Override
    public WriteConcern getWriteConcern() {
        return getMongoCollection().getWriteConcern();
    }

    @Override
    public ReadConcern getReadConcern() {
        return getMongoCollection().getReadConcern();
    }

    @Override
    public <NewTDocument> MongoCollection<NewTDocument> withDocumentClass(Class<NewTDocument> clazz) {
        // The driver's collection is returned as it is, not wrapped again, so operations on the
        // result go straight to it and skip every override of this class.
        return getMongoCollection().withDocumentClass(clazz);
    }

    @Override
    public MongoCollection<TDocument> withCodecRegistry(CodecRegistry codecRegistry) {
        // Like the other with* methods, this hands back the wrapped collection's copy, so the new
        // codec registry applies there and later calls on it bypass this wrapper.
        return getMongoCollection().withCodecRegistry(codecRegistry);
    }

    @Override
    public MongoCollection<TDocument> withReadPreference(ReadPreference readPreference) {
        return getMongoCollection().withReadPreference(readPreference);
    }

    @Override
    public MongoCollection<TDocument> withWriteConcern(WriteConcern writeConcern) {
        return getMongoCollection().withWriteConcern(writeConcern);
    }

    @Override
    public MongoCollection<TDocument> withReadConcern(ReadConcern readConcern) {
        return getMongoCollection().withReadConcern(readConcern);
    }

    @Override
    public long countDocuments() {
        // An empty filter matches every document. The full chain runs countDocuments() to
        // countDocuments({}), then to countDocuments({}, new CountOptions()), then to the wrapped
        // collection.
        return countDocuments(new BsonDocument());
    }

    @Override
    public long countDocuments(Bson filter) {
        // A new CountOptions is built on each call, so an override that sets fields on it affects
        // only this call.
        return countDocuments(filter, new CountOptions());
    }

    @Override
    public long countDocuments(Bson filter, CountOptions options) {
        // Fullest sessionless count: overriding this one method catches all three sessionless
        // countDocuments calls, but none of the session ones.
        return getMongoCollection().countDocuments(filter, options);
    }

    @Override
    public long countDocuments(ClientSession clientSession) {
        // Same defaults as the sessionless chain, kept inside the session family so the session is
        // carried to the end.
        return countDocuments(clientSession, new BsonDocument());
    }

    @Override
    public long countDocuments(ClientSession clientSession, Bson filter) {
        return countDocuments(clientSession, filter, new CountOptions());
    }

    @Override
    public long countDocuments(ClientSession clientSession, Bson filter, CountOptions options) {
        // Fullest session count, the only place a session count reaches the wrapped collection.
        return getMongoCollection().countDocuments(clientSession, filter, options);
    }

    @Override
    public long estimatedDocumentCount() {
        // Has no session or filter form, so this pair is the whole estimated-count chain.
        return estimatedDocumentCount(new EstimatedDocumentCountOptions());
    }

    @Override
    public long estimatedDocumentCount(EstimatedDocumentCountOptions options) {
        return getMongoCollection().estimatedDocumentCount(options);
    }

    @Override
    public <TResult> DistinctIterable<TResult> distinct(String fieldName, Class<TResult> resultClass) {
        // With the empty filter the distinct values are taken over all documents. The fuller form
        // takes no options object, so it ends the chain.
        return distinct(fieldName, new BsonDocument(), resultClass);
    }

    @Override
    public <TResult> DistinctIterable<TResult> distinct(String fieldName, Bson filter, Class<TResult> resultClass) {
        return getMongoCollection().distinct(fieldName, filter, resultClass);
    }

    @Override
    public <TResult> DistinctIterable<TResult> distinct(ClientSession clientSession, String fieldName, Class<TResult> resultClass) {
        // Session form of the unfiltered distinct, passing the same empty filter on within the
        // session chain.
        return distinct(clientSession, fieldName, new BsonDocument(), resultClass);
    }

    @Override
    public <TResult> DistinctIterable<TResult> distinct(ClientSession clientSession, String fieldName, Bson filter, Class<TResult> resultClass) {
        return getMongoCollection().distinct(clientSession, fieldName, filter, resultClass);
    }

    @Override
    public FindIterable<TDocument> find() {
        // Both defaults are filled in here: an empty filter, which matches everything, and
        // getDocumentClass(), so results decode as TDocument unless that method is overridden.
        return find(new BsonDocument(), getDocumentClass());
    }

    @Override
    public <TResult> FindIterable<TResult> find(Class<TResult> resultClass) {
        // Keeps the match-all filter but decodes into the caller's class instead of the
        // collection's own.
        return find(new BsonDocument(), resultClass);
    }

    @Override
    public FindIterable<TDocument> find(Bson filter) {
        // The caller's filter is kept and only the result class is defaulted.
        return find(filter, getDocumentClass());
    }

    @Override
    public <TResult> FindIterable<TResult> find(Bson filter, Class<TResult> resultClass) {
        // Fullest sessionless find. The returned iterable is the driver's own, so limits or sorts
        // chained on it go to the wrapped collection's query and not through this class.
        return getMongoCollection().find(filter, resultClass);
    }

    @Override
    public FindIterable<TDocument> find(ClientSession clientSession) {
        // Session counterpart of find(), with the same two defaults; it ends at the four-argument
        // session find.
        return find(clientSession, new BsonDocument(), getDocumentClass());
    }

    @Override
    public <TResult> FindIterable<TResult> find(ClientSession clientSession, Class<TResult> resultClass) {
        return find(clientSession, new BsonDocument(), resultClass);
    }

    @Override
    public FindIterable<TDocument> find(ClientSession clientSession, Bson filter) {
        return find(clientSession, filter, getDocumentClass());
    }

    @Override
    public <TResult> FindIterable<TResult> find(ClientSession clientSession, Bson filter, Class<TResult> resultClass) {
        // Fullest session find, reached by all four session find overloads.
        return getMongoCollection().find(clientSession, filter, resultClass);
    }

    @Override
    public AggregateIterable<TDocument> aggregate(List<? extends Bson> pipeline) {
        // Without a result class, aggregation output decodes as the collection's document class,
        // whatever shape the pipeline produces.
        return aggregate(pipeline, getDocumentClass());
    }

    @Override
    public <TResult> AggregateIterable<TResult> aggregate(List<? extends Bson> pipeline, Class<TResult> resultClass) {
        // Fullest sessionless aggregate; the pipeline list is passed on untouched.
        return getMongoCollection().aggregate(pipeline, resultClass);
    }

    @Override
    public AggregateIterable<TDocument> aggregate(ClientSession clientSession, List<? extends Bson> pipeline) {
        return aggregate(clientSession, pipeline, getDocumentClass());
    }

    @Override
    public <TResult> AggregateIterable<TResult> aggregate(ClientSession clientSession, List<? extends Bson> pipeline, Class<TResult> resultClass) {
        // Fullest session aggregate.
        return getMongoCollection().aggregate(clientSession, pipeline, resultClass);
    }

    @Override
    public ChangeStreamIterable<TDocument> watch() {
        // An empty pipeline adds no stages, so every change event on the collection is delivered,
        // decoded as TDocument.
        return watch(Collections.emptyList(), getDocumentClass());
    }

    @Override
    public <TResult> ChangeStreamIterable<TResult> watch(Class<TResult> resultClass) {
        // Still no stages, but each event decodes into the caller's class.
        return watch(Collections.emptyList(), resultClass);
    }

    @Override
    public ChangeStreamIterable<TDocument> watch(List<? extends Bson> pipeline) {
        return watch(pipeline, getDocumentClass());
    }

    @Override
    public <TResult> ChangeStreamIterable<TResult> watch(List<? extends Bson> pipeline, Class<TResult> resultClass) {
        // Fullest sessionless watch, reached by all four sessionless watch overloads.
        return getMongoCollection().watch(pipeline, resultClass);
    }

    @Override
    public ChangeStreamIterable<TDocument> watch(ClientSession clientSession) {
        // Session form with the same empty pipeline and document-class defaults.
        return watch(clientSession, Collections.emptyList(), getDocumentClass());
    }

    @Override
    public <TResult> ChangeStreamIterable<TResult> watch(ClientSession clientSession, Class<TResult> resultClass) {
        return watch(clientSession, Collections.emptyList(), resultClass);
    }

    @Override
    public ChangeStreamIterable<TDocument> watch(ClientSession clientSession, List<? extends Bson> pipeline) {
        return watch(clientSession, pipeline, getDocumentClass());
    }

    @Override
    public <TResult> ChangeStreamIterable<TResult> watch(ClientSession clientSession, List<? extends Bson> pipeline, Class<TResult> resultClass) {
        // Fullest session watch.
        return getMongoCollection().watch(clientSession, pipeline, resultClass);
    }

    @Override
    public MapReduceIterable<TDocument> mapReduce(String mapFunction, String reduceFunction) {
        // The map and reduce functions are passed on as given strings; only the result class is
        // defaulted.
        return mapReduce(mapFunction, reduceFunction, getDocumentClass());
    }

    @Override
    public <TResult> MapReduceIterable<TResult> mapReduce(String mapFunction, String reduceFunction, Class<TResult> resultClass) {
        // Fullest sessionless mapReduce.
        return getMongoCollection().mapReduce(mapFunction, reduceFunction, resultClass);
    }

    @Override
    public MapReduceIterable<TDocument> mapReduce(ClientSession clientSession, String mapFunction, String reduceFunction) {
        return mapReduce(clientSession, mapFunction, reduceFunction, getDocumentClass());
    }

    @Override
    public <TResult> MapReduceIterable<TResult> mapReduce(ClientSession clientSession, String mapFunction, String reduceFunction, Class<TResult> resultClass) {
        // Fullest session mapReduce.
        return getMongoCollection().mapReduce(clientSession, mapFunction, reduceFunction, resultClass);
    }

    @Override
    public BulkWriteResult bulkWrite(List<? extends WriteModel<? extends TDocument>> requests) {
        // Default BulkWriteOptions are built fresh for each call. The request list is handed on as
        // it is, so what happens with an empty list is up to the wrapped collection.
        return bulkWrite(requests, new BulkWriteOptions());
    }

    @Override
    public BulkWriteResult bulkWrite(List<? extends WriteModel<? extends TDocument>> requests, BulkWriteOptions options) {
        // Fullest sessionless bulk write; an override here sees both sessionless bulkWrite calls.
        return getMongoCollection().bulkWrite(requests, options);
    }

    @Override
    public BulkWriteResult bulkWrite(ClientSession clientSession, List<? extends WriteModel<? extends TDocument>> requests) {
        return bulkWrite(clientSession, requests, new BulkWriteOptions());
    }

    @Override
    public BulkWriteResult bulkWrite(ClientSession clientSession, List<? extends WriteModel<? extends TDocument>> requests, BulkWriteOptions options) {
        // Fullest session bulk write.
        return getMongoCollection().bulkWrite(clientSession, requests, options);
    }

    @Override
    public InsertOneResult insertOne(TDocument document) {
        // A new InsertOneOptions is created per call, so options set by an override never leak
        // into other inserts.
        return insertOne(document, new InsertOneOptions());
    }

    @Override
    public InsertOneResult insertOne(TDocument document, InsertOneOptions options) {
        // Fullest sessionless insertOne, the single point a subclass needs to override to see
        // every sessionless single insert.
        return getMongoCollection().insertOne(document, options);
    }

    @Override
    public InsertOneResult insertOne(ClientSession clientSession, TDocument document) {
        return insertOne(clientSession, document, new InsertOneOptions());
    }

    @Override
    public InsertOneResult insertOne(ClientSession clientSession, TDocument document, InsertOneOptions options) {
        // Fullest session insertOne.
        return getMongoCollection().insertOne(clientSession, document, options);
    }

    @Override
    public InsertManyResult insertMany(List<? extends TDocument> documents) {
        // The documents list goes on as it is; only the options are defaulted.
        return insertMany(documents, new InsertManyOptions());
    }

    @Override
    public InsertManyResult insertMany(List<? extends TDocument> documents, InsertManyOptions options) {
        // Fullest sessionless insertMany.
        return getMongoCollection().insertMany(documents, options);
    }

    @Override
    public InsertManyResult insertMany(ClientSession clientSession, List<? extends TDocument> documents) {
        return insertMany(clientSession, documents, new InsertManyOptions());
    }

    @Override
    public InsertManyResult insertMany(ClientSession clientSession, List<? extends TDocument> documents, InsertManyOptions options) {
        // Fullest session insertMany.
        return getMongoCollection().insertMany(clientSession, documents, options);
    }

    @Override
    public DeleteResult deleteOne(Bson filter) {
        // The filter is required: deleteOne has no match-all default, unlike count or find.
        return deleteOne(filter, new DeleteOptions());
    }

    @Override
    public DeleteResult deleteOne(Bson filter, DeleteOptions options) {
        // Fullest sessionless deleteOne.
        return getMongoCollection().deleteOne(filter, options);
    }

    @Override
    public DeleteResult deleteOne(ClientSession clientSession, Bson filter) {
        return deleteOne(clientSession, filter, new DeleteOptions());
    }

    @Override
    public DeleteResult deleteOne(ClientSession clientSession, Bson filter, DeleteOptions options) {
        // Fullest session deleteOne.
        return getMongoCollection().deleteOne(clientSession, filter, options);
    }

    @Override
    public DeleteResult deleteMany(Bson filter) {
        // As with deleteOne, no default filter is supplied, so removing every document takes an
        // explicitly empty filter from the caller.
        return deleteMany(filter, new DeleteOptions());
    }

    @Override
    public DeleteResult deleteMany(Bson filter, DeleteOptions options) {
        // Fullest sessionless deleteMany.
        return getMongoCollection().deleteMany(filter, options);
    }

    @Override
    public DeleteResult deleteMany(ClientSession clientSession, Bson filter) {
        return deleteMany(clientSession, filter, new DeleteOptions());
    }

    @Override
    public DeleteResult deleteMany(ClientSession clientSession, Bson filter, DeleteOptions options) {
        // Fullest session deleteMany.
        return getMongoCollection().deleteMany(clientSession, filter, options);
    }

    @Override
    public UpdateResult replaceOne(Bson filter, TDocument replacement) {
        // The replacement is passed on as TDocument, so it goes through the wrapped collection's
        // codecs for that class.
        return replaceOne(filter, replacement, new ReplaceOptions());
    }

    @Override
    public UpdateResult replaceOne(Bson filter, TDocument replacement, ReplaceOptions replaceOptions) {
        // Fullest sessionless replaceOne; the options parameter name differs from the other
        // chains, but the role is the same.
        return getMongoCollection().replaceOne(filter, replacement, replaceOptions);
    }

    @Override
    public UpdateResult replaceOne(ClientSession clientSession, Bson filter, TDocument replacement) {
        return replaceOne(clientSession, filter, replacement, new ReplaceOptions());
    }

    @Override
    public UpdateResult replaceOne(ClientSession clientSession, Bson filter, TDocument replacement, ReplaceOptions replaceOptions) {
        // Fullest session replaceOne.
        return getMongoCollection().replaceOne(clientSession, filter, replacement, replaceOptions);
    }

    @Override
    public UpdateResult updateOne(Bson filter, Bson update) {
        // Update given as a single Bson document; the pipeline form below is a separate chain.
        return updateOne(filter, update, new UpdateOptions());
    }

    @Override
    public UpdateResult updateOne(Bson filter, Bson update, UpdateOptions updateOptions) {
        // Fullest for document-style updates only. An override here does not see updates passed as
        // a list of stages, which end at their own fullest overload.
        return getMongoCollection().updateOne(filter, update, updateOptions);
    }

    @Override
    public UpdateResult updateOne(ClientSession clientSession, Bson filter, Bson update) {
        return updateOne(clientSession, filter, update, new UpdateOptions());
    }

    @Override
    public UpdateResult updateOne(ClientSession clientSession, Bson filter, Bson update, UpdateOptions updateOptions) {
        // Fullest session document-style updateOne.
        return getMongoCollection().updateOne(clientSession, filter, update, updateOptions);
    }

    @Override
    public UpdateResult updateOne(Bson filter, List<? extends Bson> update) {
        // A list of update stages forms its own chain. A subclass must override the two
        // list-taking four- and three-argument forms as well as the document-style ones to see
        // every updateOne.
        return updateOne(filter, update, new UpdateOptions());
    }

    @Override
    public UpdateResult updateOne(Bson filter, List<? extends Bson> update, UpdateOptions updateOptions) {
        // Fullest sessionless pipeline updateOne.
        return getMongoCollection().updateOne(filter, update, updateOptions);
    }

    @Override
    public UpdateResult updateOne(ClientSession clientSession, Bson filter, List<? extends Bson> update) {
        return updateOne(clientSession, filter, update, new UpdateOptions());
    }

    @Override
    public UpdateResult updateOne(ClientSession clientSession, Bson filter, List<? extends Bson> update, UpdateOptions updateOptions) {
        // Fullest session pipeline updateOne.
        return getMongoCollection().updateOne(clientSession, filter, update, updateOptions);
    }

    @Override
    public UpdateResult updateMany(Bson filter, Bson update) {
        // updateMany repeats the updateOne layout: two update shapes, each with and without a
        // session, so four fullest overloads in all.
        return updateMany(filter, update, new UpdateOptions());
    }

    @Override
    public UpdateResult updateMany(Bson filter, Bson update, UpdateOptions updateOptions) {
        // Fullest sessionless document-style updateMany.
        return getMongoCollection().updateMany(filter, update, updateOptions);
    }

    @Override
    public UpdateResult updateMany(ClientSession clientSession, Bson filter, Bson update) {
        return updateMany(clientSession, filter, update, new UpdateOptions());
    }

    @Override
    public UpdateResult updateMany(ClientSession clientSession, Bson filter, Bson update, UpdateOptions updateOptions) {
        // Fullest session document-style updateMany.
        return getMongoCollection().updateMany(clientSession, filter, update, updateOptions);
    }

    @Override
    public UpdateResult updateMany(Bson filter, List<? extends Bson> update) {
        // Pipeline form of updateMany, defaulting only the options.
        return updateMany(filter, update, new UpdateOptions());
    }

    @Override
    public UpdateResult updateMany(Bson filter, List<? extends Bson> update, UpdateOptions updateOptions) {
        // Fullest sessionless pipeline updateMany.
        return getMongoCollection().updateMany(filter, update, updateOptions);
    }

    @Override
    public UpdateResult updateMany(ClientSession clientSession, Bson filter, List<? extends Bson> update) {
        return updateMany(clientSession, filter, update, new UpdateOptions());
    }

    @Override
    public UpdateResult updateMany(ClientSession clientSession, Bson filter, List<? extends Bson> update, UpdateOptions updateOptions) {
        // Fullest session pipeline updateMany.
        return getMongoCollection().updateMany(clientSession, filter, update, updateOptions);
    }

    @Override
    public TDocument findOneAndDelete(Bson filter) {
        // Returns the wrapped collection's result as it is, which in the driver is null when no
        // document matches the filter.
        return findOneAndDelete(filter, new FindOneAndDeleteOptions());
    }

    @Override
    public TDocument findOneAndDelete(Bson filter, FindOneAndDeleteOptions options) {
        // Fullest sessionless findOneAndDelete.
        return getMongoCollection().findOneAndDelete(filter, options);
    }

    @Override
    public TDocument findOneAndDelete(ClientSession clientSession, Bson filter) {
        return findOneAndDelete(clientSession, filter, new FindOneAndDeleteOptions());
    }

    @Override
    public TDocument findOneAndDelete(ClientSession clientSession, Bson filter, FindOneAndDeleteOptions options) {
        // Fullest session findOneAndDelete.
        return getMongoCollection().findOneAndDelete(clientSession, filter, options);
    }

    @Override
    public TDocument findOneAndReplace(Bson filter, TDocument replacement) {
        // Default FindOneAndReplaceOptions are built per call. Which copy, before or after the
        // replacement, the driver hands back is left to those defaults.
        return findOneAndReplace(filter, replacement, new FindOneAndReplaceOptions());
    }

    @Override
    public TDocument findOneAndReplace(Bson filter, TDocument replacement, FindOneAndReplaceOptions options) {
        // Fullest sessionless findOneAndReplace.
        return getMongoCollection().findOneAndReplace(filter, replacement, options);
    }

    @Override
    public TDocument findOneAndReplace(ClientSession clientSession, Bson filter, TDocument replacement) {
        return findOneAndReplace(clientSession, filter, replacement, new FindOneAndReplaceOptions());
    }

    @Override
    public TDocument findOneAndReplace(ClientSession clientSession, Bson filter, TDocument replacement, FindOneAndReplaceOptions options) {
        // Fullest session findOneAndReplace.
        return getMongoCollection().findOneAndReplace(clientSession, filter, replacement, options);
    }

    @Override
    public TDocument findOneAndUpdate(Bson filter, Bson update) {
        // Document-style findOneAndUpdate; like updateOne, the list-of-stages form below runs
        // through its own chain.
        return findOneAndUpdate(filter, update, new FindOneAndUpdateOptions());
    }

    @Override
    public TDocument findOneAndUpdate(Bson filter, Bson update, FindOneAndUpdateOptions options) {
        // Fullest sessionless document-style findOneAndUpdate.
        return getMongoCollection().findOneAndUpdate(filter, update, options);
    }

    @Override
    public TDocument findOneAndUpdate(ClientSession clientSession, Bson filter, Bson update) {
        return findOneAndUpdate(clientSession, filter, update, new FindOneAndUpdateOptions());
    }

    @Override
    public TDocument findOneAndUpdate(ClientSession clientSession, Bson filter, Bson update, FindOneAndUpdateOptions options) {
        // Fullest session document-style findOneAndUpdate.
        return getMongoCollection().findOneAndUpdate(clientSession, filter, update, options);
    }

    @Override
    public TDocument findOneAndUpdate(Bson filter, List<? extends Bson> update) {
        // Pipeline form, with only the options defaulted.
        return findOneAndUpdate(filter, update, new FindOneAndUpdateOptions());
    }

    @Override
    public TDocument findOneAndUpdate(Bson filter, List<? extends Bson> update, FindOneAndUpdateOptions options) {
        // Fullest sessionless pipeline findOneAndUpdate.
        return getMongoCollection().findOneAndUpdate(filter, update, options);
    }

    @Override
    public TDocument findOneAndUpdate(ClientSession clientSession, Bson filter, List<? extends Bson> update) {
        return findOneAndUpdate(clientSession, filter, update, new FindOneAndUpdateOptions());
    }

    @Override
    public TDocument findOneAndUpdate(ClientSession clientSession, Bson filter, List<? extends Bson> update, FindOneAndUpdateOptions options) {
        // Fullest session pipeline findOneAndUpdate.
        return getMongoCollection().findOneAndUpdate(clientSession, filter, update, options);
    }

    @Override
    public void drop() {
        // drop takes no options, so neither form calls the other. A subclass must override both to
        // see every drop.
        getMongoCollection().drop();
    }

    @Override
    public void drop(ClientSession clientSession) {
        getMongoCollection().drop(clientSession);
    }

    @Override
    public String createIndex(Bson keys) {
        // A fresh IndexOptions is built per call. The returned name is whatever the wrapped
        // collection reports.
        return createIndex(keys, new IndexOptions());
    }

    @Override
    public String createIndex(Bson keys, IndexOptions indexOptions) {
        // Fullest sessionless createIndex; createIndexes does not pass through here, so overriding
        // this does not catch bulk index creation.
        return getMongoCollection().createIndex(keys, indexOptions);
    }

    @Override
    public String createIndex(ClientSession clientSession, Bson keys) {
        return createIndex(clientSession, keys, new IndexOptions());
    }

    @Override
    public String createIndex(ClientSession clientSession, Bson keys, IndexOptions indexOptions) {
        // Fullest session createIndex.
        return getMongoCollection().createIndex(clientSession, keys, indexOptions);
    }

    @Override
    public List<String> createIndexes(List<IndexModel> indexes) {
        // The index models go on as given, with fresh default CreateIndexOptions.
        return createIndexes(indexes, new CreateIndexOptions());
    }

    @Override
    public List<String> createIndexes(List<IndexModel> indexes, CreateIndexOptions createIndexOptions) {
        // Fullest sessionless createIndexes.
        return getMongoCollection().createIndexes(indexes, createIndexOptions);
    }

    @Override
    public List<String> createIndexes(ClientSession clientSession, List<IndexModel> indexes) {
        return createIndexes(clientSession, indexes, new CreateIndexOptions());
    }

    @Override
    public List<String> createIndexes(ClientSession clientSession, List<IndexModel> indexes, CreateIndexOptions createIndexOptions) {
        // Fullest session createIndexes.
        return getMongoCollection().createIndexes(clientSession, indexes, createIndexOptions);
    }

    @Override
    public ListIndexesIterable<Document> listIndexes() {
        // Index descriptions are decoded as Document whatever TDocument is, since they are not
        // documents of this collection.
        return listIndexes(Document.class);
    }

    @Override
    public <TResult> ListIndexesIterable<TResult> listIndexes(Class<TResult> resultClass) {
        // Fullest sessionless listIndexes.
        return getMongoCollection().listIndexes(resultClass);
    }

    @Override
    public ListIndexesIterable<Document> listIndexes(ClientSession clientSession) {
        // Session form with the same Document default.
        return listIndexes(clientSession, Document.class);
    }

    @Override
    public <TResult> ListIndexesIterable<TResult> listIndexes(ClientSession clientSession, Class<TResult> resultClass) {
        // Fullest session listIndexes.
        return getMongoCollection().listIndexes(clientSession, resultClass);
    }

    @Override
    public void dropIndex(String indexName) {
        // Indexes can be dropped by name or by key specification. Each way has a sessionless and a
        // session chain, so there are four fullest dropIndex overloads.
        dropIndex(indexName, new DropIndexOptions());
    }

    @Override
    public void dropIndex(String indexName, DropIndexOptions dropIndexOptions) {
        // Fullest for a sessionless drop by name.
        getMongoCollection().dropIndex(indexName, dropIndexOptions);
    }

    @Override
    public void dropIndex(Bson keys) {
        // Drop by key specification, with default options.
        dropIndex(keys, new DropIndexOptions());
    }

    @Override
    public void dropIndex(Bson keys, DropIndexOptions dropIndexOptions) {
        // Fullest for a sessionless drop by keys.
        getMongoCollection().dropIndex(keys, dropIndexOptions);
    }

    @Override
    public void dropIndex(ClientSession clientSession, String indexName) {
        // The session forms are declared in a different order here, but each still ends at its own
        // four-argument method below.
        dropIndex(clientSession, indexName, new DropIndexOptions());
    }

    @Override
    public void dropIndex(ClientSession clientSession, Bson keys) {
        dropIndex(clientSession, keys, new DropIndexOptions());
    }

    @Override
    public void dropIndex(ClientSession clientSession, String indexName, DropIndexOptions dropIndexOptions) {
        // Fullest for a session drop by name.
        getMongoCollection().dropIndex(clientSession, indexName, dropIndexOptions);
    }

    @Override
    public void dropIndex(ClientSession clientSession, Bson keys, DropIndexOptions dropIndexOptions) {
        // Fullest for a session drop by keys.
        getMongoCollection().dropIndex(clientSession, keys, dropIndexOptions);
    }

    @Override
    public void dropIndexes() {
        // Drops every index the wrapped collection permits, with fresh default options.
        dropIndexes(new DropIndexOptions());
    }

    @Override
    public void dropIndexes(ClientSession clientSession) {
        dropIndexes(clientSession, new DropIndexOptions());
    }

    @Override
    public void dropIndexes(DropIndexOptions dropIndexOptions) {
        // Fullest sessionless dropIndexes.
        getMongoCollection().dropIndexes(dropIndexOptions);
    }

    @Override
    public void dropIndexes(ClientSession clientSession, DropIndexOptions dropIndexOptions) {
        // Fullest session dropIndexes.
        getMongoCollection().dropIndexes(clientSession, dropIndexOptions);
    }

    @Override
    public void renameCollection(MongoNamespace newCollectionNamespace) {
        // The new namespace is passed on as given, and only the options are defaulted.
        renameCollection(newCollectionNamespace, new RenameCollectionOptions());
    }

    @Override
    public void renameCollection(MongoNamespace newCollectionNamespace, RenameCollectionOptions renameCollectionOptions) {
        // Fullest sessionless renameCollection.
        getMongoCollection().renameCollection(newCollectionNamespace, renameCollectionOptions);
    }

    @Override
    public void renameCollection(ClientSession clientSession, MongoNamespace newCollectionNamespace) {
        renameCollection(clientSession, newCollectionNamespace, new RenameCollectionOptions());
    }

    @Override
    public void renameCollection(ClientSession clientSession, MongoNamespace newCollectionNamespace, RenameCollectionOptions renameCollectionOptions) {
        // Fullest session renameCollection.
        getMongoCollection().renameCollection(clientSession, newCollectionNamespace, renameCollectionOptions);
    }
}
