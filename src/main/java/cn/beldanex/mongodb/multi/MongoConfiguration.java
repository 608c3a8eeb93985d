/*
 * Builds multi-instance MongoDB beans from properties under system.mongodb: multi maps each
 * instance key to standard MongoProperties, primary names the fallback key, and lockdb and
 * withTypeMapper tune the lock and the converter. One MongoClient is created per key and wrapped
 * in a per-key database factory inside a routing MultiMongoDatabaseFactory. A mapping context and
 * a GridFS factory are likewise built for each key. The routing beans read MongoDbLinkHolder on
 * each call, so primary must be a key of multi.
 */
package cn.beldanex.mongodb.multi;

import cn.beldanex.mongodb.locks.DistributedLock;
import cn.beldanex.mongodb.locks.MongoDistributedLock;
import cn.beldanex.mongodb.multi.dynamic.DummyDatabaseProvider;
import cn.beldanex.mongodb.multi.dynamic.DynamicDatabaseProvider;

import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.domain.EntityScanner;
import org.springframework.boot.autoconfigure.mongo.MongoClientFactory;
import org.springframework.boot.autoconfigure.mongo.MongoClientSettingsBuilderCustomizer;
import org.springframework.boot.autoconfigure.mongo.MongoProperties;
import org.springframework.boot.autoconfigure.mongo.MongoPropertiesClientSettingsBuilderCustomizer;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.PropertyMapper;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.data.annotation.Persistent;
import org.springframework.data.mapping.model.FieldNamingStrategy;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.convert.DbRefResolver;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.convert.MongoCustomConversions;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;

/**
 * 多数据源配置
 **/
@Configuration
@ConfigurationProperties(prefix = "system.mongodb")
public class MongoConfiguration {
    //基本配置
    private Map<String, MongoProperties> multi;
    //加解锁使用的db
    private String lockdb;

    public Map<String, MongoProperties> getMulti() {
        return multi;
    }

    public void setMulti(Map<String, MongoProperties> multi) {
        this.multi = multi;
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    //主mongo key值,多库操作时若没指定@MongoLink,默认操作此库
    private String primary;
    //插入默认是否包含类型(默认存在_class)
    private boolean withTypeMapper = true;

    public String getLockdb() {
        return lockdb;
    }

    public void setLockdb(String lockdb) {
        this.lockdb = lockdb;
    }

    public boolean isWithTypeMapper() {
        return withTypeMapper;
    }

    public void setWithTypeMapper(boolean withTypeMapper) {
        this.withTypeMapper = withTypeMapper;
    }

    @Bean
    public Map<String, MongoClient> mongoClientMap(ObjectProvider<MongoClientSettingsBuilderCustomizer> builderCustomizers, Environment environment) {
        Map<String, MongoClient> result = new HashMap<>();
        multi.entrySet().stream().forEach(entry -> {
            MongoClientSettings settings = MongoClientSettings.builder().build();
            List<MongoClientSettingsBuilderCustomizer> customizers = builderCustomizers.orderedStream().collect(Collectors.toList());
            customizers.add(new MongoPropertiesClientSettingsBuilderCustomizer(entry.getValue(), environment));
            MongoClient client = new MongoClientFactory(customizers).createMongoClient(settings);
            result.put(entry.getKey(), client);
        });
        return result;
    }

    @Bean
    @ConditionalOnMissingBean(DynamicDatabaseProvider.class)
    public DynamicDatabaseProvider dynamicDatabaseProvider() {
        return new DummyDatabaseProvider("test");
    }

    @Bean
    public MultiMongoDatabaseFactory databaseFactory(@Qualifier("mongoClientMap") Map<String, MongoClient> mongoClientMap, DynamicDatabaseProvider provider) {
        Map<String, MultiMongoDatabaseFactory.MongoDatabaseFactory> factories = new HashMap<>();
        MultiMongoDatabaseFactory result = new MultiMongoDatabaseFactory(mongoClientMap.get(primary), multi.get(primary).getMongoClientDatabase(),
                true, factories, primary);
        mongoClientMap.forEach((key, value) -> {
            String database = multi.get(key).getMongoClientDatabase();
            // A database of "#" marks a key whose default database name comes from the provider at
            // call time instead of from properties. For example, key "tenant" with database "#"
            // gets a DynamicMongoDatabaseFactory, while key "main" with database "app" gets a
            // plain factory fixed to "app".
            if ("#".equals(database)) {
                factories.put(key, result.new DynamicMongoDatabaseFactory(mongoClientMap.get(key), database, true, provider));
            } else {
                factories.put(key, result.new MongoDatabaseFactory(mongoClientMap.get(key), database, true));
            }
        });
        return result;
    }

    @Bean
    public MongoCustomConversions mongoCustomConversions(List<MongoConverter> converters) {
        if (converters == null || converters.size() == 0) {
            converters = Collections.emptyList();
        }
        return new MongoCustomConversions(converters);
    }

    @Bean
    public MappingMongoConverter mappingMongoConverter(MongoDatabaseFactory factory, MongoMappingContext context, MongoCustomConversions conversions) {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(factory);
        MappingMongoConverter mappingMongoConverter = new MappingMongoConverter(dbRefResolver, context);
        mappingMongoConverter.setCustomConversions(conversions);
        //不默认存储_class属性
        if (!withTypeMapper) {
            mappingMongoConverter.setTypeMapper(new DummyMongoTypeMapper());
        }
        return mappingMongoConverter;
    }

    @Bean
    public MultiMongoMappingContext mongoMappingContext(ApplicationContext applicationContext, MongoCustomConversions conversions) throws ClassNotFoundException {
        PropertyMapper mapper = PropertyMapper.get().alwaysApplyingWhenNonNull();
        Map<String, MongoMappingContext> mappingContextMap = new HashMap<>();
        Set<Class<?>> classes = new EntityScanner(applicationContext).scan(Document.class, Persistent.class);
        multi.forEach((key, properties) -> {
            MongoMappingContext context = new MongoMappingContext();
            mapper.from(properties.isAutoIndexCreation()).to(context::setAutoIndexCreation);
            context.setInitialEntitySet(classes);
            Class<?> strategyClass = properties.getFieldNamingStrategy();
            if (strategyClass != null) {
                context.setFieldNamingStrategy((FieldNamingStrategy) BeanUtils.instantiateClass(strategyClass));
            }
            context.setSimpleTypeHolder(conversions.getSimpleTypeHolder());
            mappingContextMap.put(key, context);
        });
        // The primary key's context is the fallback used when no link is bound.
        return new MultiMongoMappingContext(mappingContextMap.get(primary), mappingContextMap);
    }

    @Bean
    public MultiGridFsTemplate multiGridFsTemplate(MultiMongoDatabaseFactory databaseFactory, MongoTemplate mongoTemplate) {
        Map<String, MultiMongoDatabaseFactory.MongoDatabaseFactory> factoryMap = databaseFactory.getDatabaseFactory();
        Map<String, GridFsMongoDatabaseFactory> data = new HashMap<>();
        factoryMap.forEach((key, factory) -> data.put(key, new GridFsMongoDatabaseFactory(factory, multi.get(key))));
        MultiGridFsDatabaseFactory gridFsDatabaseFactory = new MultiGridFsDatabaseFactory(data, primary);
        return new MultiGridFsTemplate(gridFsDatabaseFactory, mongoTemplate.getConverter());
    }

    @Bean
    public DistributedLock distributedLock(MultiMongoDatabaseFactory databaseFactory) {
        // The lock is tied to the primary key's plain factory, not to the thread's bound link. It
        // uses the named lockdb database when one is set, and otherwise that factory's default
        // database.
        MultiMongoDatabaseFactory.MongoDatabaseFactory factory = databaseFactory.getDatabaseFactory().get(primary);
        return new MongoDistributedLock(lockdb != null ? factory.getMongoDatabase(lockdb) : factory.getMongoDatabase());
    }
}
