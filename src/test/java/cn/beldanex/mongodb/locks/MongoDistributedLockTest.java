/*
 * Tests DistributedLock, whose documents sit in links_locks. acquire returns a version token, or
 * null while the name is held. release and refresh succeed only when given the holder's token.
 */
package cn.beldanex.mongodb.locks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.beldanex.mongodb.LinksTestBase;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MongoDistributedLockTest extends LinksTestBase {

    @Autowired
    DistributedLock lock;

    @Test
    void aHeldLockExcludesOthersUntilReleasedByItsHolder() {
        String version = lock.acquire("job", 1, TimeUnit.SECONDS);

        assertNotNull(version);
        assertEquals(version, raw("links_locks", "distributed_locks").find().first().get("version"));
        // The time argument bounds how long acquire waits. After 200 ms job is still held, so the
        // call returns null.
        assertNull(lock.acquire("job", 200, TimeUnit.MILLISECONDS));
        assertFalse(lock.release("job", "not-the-holder"));
        assertTrue(lock.release("job", version));
        // Once the holder releases, the name is free, so even a zero wait succeeds.
        assertNotNull(lock.acquire("job", 0, TimeUnit.MILLISECONDS));
    }

    @Test
    void refreshMovesTheHoldersLeaseOnly() {
        String version = lock.acquire("refresh", 1, TimeUnit.SECONDS);

        assertFalse(lock.refresh("refresh", "not-the-holder", 1, TimeUnit.MINUTES));
        assertTrue(lock.refresh("refresh", version, 300, TimeUnit.MILLISECONDS));
        // The refreshed lease ends 300 ms out. A zero wait still fails, while a 2 second wait
        // outlasts the lease and takes the lock.
        assertNull(lock.acquire("refresh", 0, TimeUnit.MILLISECONDS));
        assertNotNull(lock.acquire("refresh", 2, TimeUnit.SECONDS));
    }
}
