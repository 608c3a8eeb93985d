/*
 * Routes GridFS database access to one of several per-key factories, chosen by the link bound in
 * MongoDbLinkHolder, and falls back to the primary key when no context or no link is bound. Each
 * MongoDatabaseFactory method delegates to the factory selected at the moment of the call, so one
 * instance serves every key. Only the link is consulted; the bound database name plays no part in
 * this routing.
 */
package cn.beldanex.mongodb.multi;

import com.mongodb.ClientSessionOptions;
import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoDatabase;

import java.util.Map;

import org.springframework.boot.autoconfigure.mongo.MongoProperties;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.PersistenceExceptionTranslator;
import org.springframework.data.mongodb.MongoDatabaseFactory;

public class MultiGridFsDatabaseFactory implements MongoDatabaseFactory {

    private Map<String, GridFsMongoDatabaseFactory> gridFsDatabaseFactoryMap;
    private String primary;

    public MultiGridFsDatabaseFactory(Map<String, GridFsMongoDatabaseFactory> gridFsDatabaseFactoryMap, String primary) {
        this.gridFsDatabaseFactoryMap = gridFsDatabaseFactoryMap;
        this.primary = primary;
    }

    /**
     * Returns the MongoProperties of the same key that mongoDatabaseFactory would pick, so callers
     * can read the settings of the instance currently in use.
     */
    public MongoProperties getMongoProperties() {
        MongoLinkContext context = MongoDbLinkHolder.get();
        if (context != null && context.getLink() != null) {
            return gridFsDatabaseFactoryMap.get(context.getLink()).getProperties();
        }
        return gridFsDatabaseFactoryMap.get(primary).getProperties();
    }


    @Override
    public MongoDatabase getMongoDatabase() throws DataAccessException {
        return mongoDatabaseFactory().getMongoDatabase();
    }

    @Override
    public MongoDatabase getMongoDatabase(String dbName) throws DataAccessException {
        return mongoDatabaseFactory().getMongoDatabase(dbName);
    }

    @Override
    public PersistenceExceptionTranslator getExceptionTranslator() {
        return mongoDatabaseFactory().getExceptionTranslator();
    }

    @Override
    public ClientSession getSession(ClientSessionOptions options) {
        return mongoDatabaseFactory().getSession(options);
    }

    @Override
    public MongoDatabaseFactory withSession(ClientSession session) {
        return mongoDatabaseFactory().withSession(session);
    }


    /**
     * Resolved on every call rather than cached. A thread with link "logs" bound gets the "logs"
     * entry; a thread with no context, or a context without a link, gets the primary entry.
     */
    private MongoDatabaseFactory mongoDatabaseFactory() {
        MongoLinkContext context = MongoDbLinkHolder.get();
        if (context != null && context.getLink() != null) {
            return gridFsDatabaseFactoryMap.get(context.getLink());
        }
        return gridFsDatabaseFactoryMap.get(primary);
    }
}
