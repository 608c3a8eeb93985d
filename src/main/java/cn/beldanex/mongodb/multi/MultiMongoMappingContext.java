/*
 * Mapping context that forwards property creation and the auto-index flag to the per-key context
 * matching the thread's bound link. When no context or no link is bound, it uses the primary
 * context. Each key's field naming strategy and auto-index setting from MongoConfiguration
 * therefore apply according to the link bound at the time of the call.
 */
package cn.beldanex.mongodb.multi;

import java.util.Map;

import org.springframework.data.mapping.model.Property;
import org.springframework.data.mapping.model.SimpleTypeHolder;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;
import org.springframework.data.mongodb.core.mapping.MongoPersistentEntity;
import org.springframework.data.mongodb.core.mapping.MongoPersistentProperty;

public class MultiMongoMappingContext extends MongoMappingContext {
    private MongoMappingContext primary;
    private Map<String, MongoMappingContext> mappingContextMap;


    public MultiMongoMappingContext(MongoMappingContext primary, Map<String, MongoMappingContext> mappingContextMap) {
        this.primary = primary;
        this.mappingContextMap = mappingContextMap;
    }

    @Override
    public MongoPersistentProperty createPersistentProperty(Property property, MongoPersistentEntity<?> owner, SimpleTypeHolder simpleTypeHolder) {
        MongoLinkContext linkContext = MongoDbLinkHolder.get();
        if (linkContext != null && linkContext.getLink() != null) {
            MongoMappingContext context = mappingContextMap.get(linkContext.getLink());
            return context.createPersistentProperty(property, owner, simpleTypeHolder);
        }
        return primary.createPersistentProperty(property, owner, simpleTypeHolder);
    }

    @Override
    public boolean isAutoIndexCreation() {
        MongoLinkContext linkContext = MongoDbLinkHolder.get();
        if (linkContext != null && linkContext.getLink() != null) {
            MongoMappingContext context = mappingContextMap.get(linkContext.getLink());
            return context.isAutoIndexCreation();
        }
        return primary.isAutoIndexCreation();
    }
}
