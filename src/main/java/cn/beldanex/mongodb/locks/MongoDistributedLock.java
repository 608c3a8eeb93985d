/*
 * Implements a lease-based lock stored in the distributed_locks collection of the given database.
 * acquire retries tryAcquire every 50 ms until it wins or the timeout passes, and returns a random
 * version token or null. The holder must pass that token back to refresh, to extend the lease, or
 * to release, to delete the document; a lock whose expireAt has passed can be taken over by
 * anyone.
 */
package cn.beldanex.mongodb.locks;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoServerException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.Updates;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bson.Document;

/**
 * A lock is one document: _id is its name, version its holder, expireAt the end of its lease.
 */
public class MongoDistributedLock implements DistributedLock {

    /**
     * A fresh lease lasts 60 seconds unless refresh extends it.
     */
    private static final long LEASE_MILLIS = 60_000;

    private static final long RETRY_MILLIS = 50;

    private MongoCollection<Document> collection;

    public MongoDistributedLock(MongoDatabase database) {
        this.collection = database.getCollection("distributed_locks");
    }

    @Override
    public String acquire(String name, long acquireTimeout, TimeUnit timeUnit) {
        // The deadline is checked after each attempt, so a timeout of zero still makes one try; a
        // 1 second timeout gives about 20 tries, 50 ms apart.
        long deadline = System.currentTimeMillis() + timeUnit.toMillis(acquireTimeout);
        while (true) {
            String version = tryAcquire(name);
            if (version != null || System.currentTimeMillis() >= deadline) {
                return version;
            }
            try {
                Thread.sleep(RETRY_MILLIS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up with null, the same answer as a
                // timeout.
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    private String tryAcquire(String name) {
        long now = System.currentTimeMillis();
        String version = UUID.randomUUID().toString();
        try {
            // only a free or expired lock matches; otherwise the upsert collides with the holder's _id
            collection.findOneAndUpdate(Filters.and(Filters.eq("_id", name), Filters.lte("expireAt", now)),
                Updates.combine(Updates.set("version", version), Updates.set("expireAt", now + LEASE_MILLIS)),
                new FindOneAndUpdateOptions().upsert(true));
            // The new UUID is the caller's proof of ownership for release and refresh.
            return version;
        } catch (MongoServerException e) {
            // Only a duplicate-key failure means someone holds the lock; any other server error is
            // rethrown.
            if (ErrorCategory.fromErrorCode(e.getCode()) == ErrorCategory.DUPLICATE_KEY) {
                return null;
            }
            throw e;
        }
    }

    @Override
    public boolean release(String name, String version) {
        // Matching on version keeps a former holder from deleting a lock taken over after its
        // lease expired.
        return collection.deleteOne(Filters.and(Filters.eq("_id", name), Filters.eq("version", version)))
            .getDeletedCount() == 1;
    }

    @Override
    public boolean refresh(String name, String version, long period, TimeUnit timeUnit) {
        // The new expiry counts from now by the caller's period, not by LEASE_MILLIS; matchedCount
        // is checked, so refreshing to the same time still reports true.
        long expireAt = System.currentTimeMillis() + timeUnit.toMillis(period);
        return collection.updateOne(Filters.and(Filters.eq("_id", name), Filters.eq("version", version)),
            Updates.set("expireAt", expireAt)).getMatchedCount() == 1;
    }
}
