/*
 * Starts one in-memory server per JVM when the class loads. It publishes that server's address to
 * every Spring test context as mongo.uri, and keeps a plain driver client for checking stored
 * data.
 */
package cn.beldanex.mongodb;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.bson.Document;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Serves mongo-java-server's in-memory backend on a free port of 127.0.0.1, as ${mongo.uri}.
 */
public abstract class MongoTestSupport {

    private static final MongoServer SERVER = new MongoServer(new MemoryBackend());

    protected static final String URI;

    private static final MongoClient CLIENT;

    static {
        // Port 0 lets the operating system pick a free port, read back on the next line.
        SERVER.bind("127.0.0.1", 0);
        // The trailing slash lets a property append a database name straight after it, as with
        // ${mongo.uri}links_main.
        URI = "mongodb://127.0.0.1:" + SERVER.getLocalAddress().getPort() + "/";
        CLIENT = MongoClients.create(URI);
    }

    @DynamicPropertySource
    static void mongoUri(DynamicPropertyRegistry registry) {
        // The supplier returns the URI already fixed by the static block.
        registry.add("mongo.uri", () -> URI);
    }

    /** The stored documents, read past the library. */
    protected static MongoCollection<Document> raw(String database, String collection) {
        // Uses the test's own client, so reads here bypass the library's converters and routing.
        return CLIENT.getDatabase(database).getCollection(collection);
    }
}
