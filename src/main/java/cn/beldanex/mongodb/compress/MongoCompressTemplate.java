/*
 * Spring MongoTemplate whose collections are wrapped in CompressMongoCollection, so reads and
 * writes made through the template compress and decompress the configured keys.
 */
package cn.beldanex.mongodb.compress;

import com.mongodb.client.MongoCollection;

import java.util.List;

import org.bson.Document;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.convert.MongoConverter;

public class MongoCompressTemplate extends MongoTemplate {

    private List<CompressKey> compressKeys;

    private CompressProcessor compressProcessor = new CompressProcessor();

    public MongoCompressTemplate(MongoDatabaseFactory mongoDbFactory, MongoConverter mongoConverter,List<CompressKey> compressKeys) {
        super(mongoDbFactory, mongoConverter);
        this.compressKeys = compressKeys;
    }

    @Override
    protected MongoCollection<Document> prepareCollection(MongoCollection<Document> collection) {

        // Wraps the collection after Spring's own preparation, so settings applied by the
        // superclass stay on the inner driver collection.
        return new CompressMongoCollection<Document>(super.prepareCollection(collection),compressKeys,compressProcessor);
    }

    /**
     * Collections prepared after this call use the new processor; wrappers already created keep
     * the one they were built with.
     */
    public void setCompressProcessor(CompressProcessor compressProcessor) {
        this.compressProcessor = compressProcessor;
    }
}
