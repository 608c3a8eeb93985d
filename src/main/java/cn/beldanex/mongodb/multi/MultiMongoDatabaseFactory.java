/*
 * Routing database factory over per-key inner factories, each wrapping one MongoClient and one
 * default database name. Client lookups use only the thread's bound link, while getMongoDatabase
 * also honours the bound database name, falling back to the primary key and to each factory's
 * default database. The map passed in is held by reference, so MongoConfiguration can fill it
 * after construction.
 */
package cn.beldanex.mongodb.multi;

import cn.beldanex.mongodb.multi.dynamic.DynamicDatabaseProvider;

import com.mongodb.ClientSessionOptions;
import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;

import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.data.mongodb.core.MongoDatabaseFactorySupport;
import org.springframework.data.mongodb.core.MongoExceptionTranslator;

public class MultiMongoDatabaseFactory extends MongoDatabaseFactorySupport<MongoClient> {
    private Map<String, MongoDatabaseFactory> databaseFactory;
    private String primary;

    public MultiMongoDatabaseFactory(MongoClient mongoClient, String databaseName, boolean mongoInstanceCreated,
                                     Map<String, MongoDatabaseFactory> databaseFactory, String primary) {
        super(mongoClient, databaseName, mongoInstanceCreated, new MongoExceptionTranslator());
        this.databaseFactory = databaseFactory;
        this.primary = primary;
    }

    public Map<String, MongoDatabaseFactory> getDatabaseFactory() {
        return databaseFactory;
    }

    @Override
    protected MongoClient getMongoClient() {
        // A bound link selects that key's client; otherwise the primary key's client is used. For
        // example, with link null and database "audit", the primary client is still used.
        MongoLinkContext context = MongoDbLinkHolder.get();
        if (context != null && context.getLink() != null) {
            return databaseFactory.get(context.getLink()).getMongoClient();
        }
        return databaseFactory.get(primary).getMongoClient();
    }


    @Override
    public ClientSession getSession(ClientSessionOptions options) {
        return getMongoClient().startSession(options);
    }

    @Override
    public MongoDatabase getMongoDatabase() throws DataAccessException {
        MongoLinkContext context = MongoDbLinkHolder.get();
        if (context == null) {
            return databaseFactory.get(primary).getMongoDatabase();
        }
        if (context.getLink() == null) {
            if (context.getDatabase() == null) {
                return databaseFactory.get(primary).getMongoDatabase();
            }
            return databaseFactory.get(primary).getMongoDatabase(context.getDatabase());
        }
        if (context.getDatabase() == null || context.getDatabase().trim().isEmpty()) {
            return databaseFactory.get(context.getLink()).getMongoDatabase();
        }
        return databaseFactory.get(context.getLink()).getMongoDatabase(context.getDatabase());
    }

    /**
     * Lookups by name go through the routed client, so they also follow the bound link.
     */
    protected MongoDatabase doGetMongoDatabase(String dbName) {
        return getMongoClient().getDatabase(dbName);
    }

    /**
     * Closes the client that getMongoClient selects for the calling thread.
     */
    protected void closeClient() {
        getMongoClient().close();
    }

    /**
     * Non-static, so each instance is created through an outer MultiMongoDatabaseFactory. Each one
     * is fixed to one client and one default database name and does no routing of its own.
     */
    public class MongoDatabaseFactory extends MongoDatabaseFactorySupport<MongoClient> {
        public MongoDatabaseFactory(MongoClient mongoClient, String databaseName, boolean mongoInstanceCreated) {
            super(mongoClient, databaseName, mongoInstanceCreated, new MongoExceptionTranslator());
        }

        @Override
        protected MongoClient getMongoClient() {
            return super.getMongoClient();
        }

        @Override
        public ClientSession getSession(ClientSessionOptions options) {
            return getMongoClient().startSession(options);
        }

        protected MongoDatabase doGetMongoDatabase(String dbName) {
            return getMongoClient().getDatabase(dbName);
        }

        protected void closeClient() {
            getMongoClient().close();
        }
    }

    public class DynamicMongoDatabaseFactory extends MongoDatabaseFactory {
        private DynamicDatabaseProvider dynamicDatabaseProvider;

        public DynamicMongoDatabaseFactory(MongoClient mongoClient, String databaseName, boolean mongoInstanceCreated, DynamicDatabaseProvider dynamicDatabaseProvider) {
            super(mongoClient, databaseName, mongoInstanceCreated);
            this.dynamicDatabaseProvider = dynamicDatabaseProvider;
        }

        /**
         * Asks the provider on every call, so getMongoDatabase() without a name uses whatever name
         * the provider returns at that moment instead of the "#" passed to the constructor.
         */
        public String getDefaultDatabaseName() {
            return dynamicDatabaseProvider.getDatabase();
        }

    }
}
