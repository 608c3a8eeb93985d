/*
 * Wraps another MongoDatabaseFactory and changes only the no-argument getMongoDatabase, which
 * picks the database named in the gridfs properties when one is set. Named lookups, exception
 * translation and sessions go straight to the wrapped factory.
 */
package cn.beldanex.mongodb.multi;

import com.mongodb.ClientSessionOptions;
import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoDatabase;

import org.springframework.boot.autoconfigure.mongo.MongoProperties;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.PersistenceExceptionTranslator;
import org.springframework.data.mongodb.MongoDatabaseFactory;

/**
 * 单个mongo实例的GridFS数据库,配置了gridfs.database时使用该库
 **/
public class GridFsMongoDatabaseFactory implements MongoDatabaseFactory {

    private MongoDatabaseFactory mongoDatabaseFactory;
    private MongoProperties properties;

    public GridFsMongoDatabaseFactory(MongoDatabaseFactory mongoDatabaseFactory, MongoProperties properties) {
        this.mongoDatabaseFactory = mongoDatabaseFactory;
        this.properties = properties;
    }

    public MongoProperties getProperties() {
        return properties;
    }

    @Override
    public MongoDatabase getMongoDatabase() throws DataAccessException {
        String database = properties.getGridfs().getDatabase();
        // A blank name counts as unset: "files" selects that database, while "  " trims to empty
        // and falls back to the wrapped factory's default.
        if (database != null && !database.trim().isEmpty()) {
            return mongoDatabaseFactory.getMongoDatabase(database);
        }
        return mongoDatabaseFactory.getMongoDatabase();
    }

    @Override
    public MongoDatabase getMongoDatabase(String dbName) throws DataAccessException {
        // An explicit name always wins over gridfs.database.
        return mongoDatabaseFactory.getMongoDatabase(dbName);
    }

    @Override
    public PersistenceExceptionTranslator getExceptionTranslator() {
        return mongoDatabaseFactory.getExceptionTranslator();
    }

    @Override
    public ClientSession getSession(ClientSessionOptions options) {
        return mongoDatabaseFactory.getSession(options);
    }

    @Override
    public MongoDatabaseFactory withSession(ClientSession session) {
        // Returns the wrapped factory's session-bound factory, so the gridfs.database choice does
        // not carry over to it.
        return mongoDatabaseFactory.withSession(session);
    }
}
