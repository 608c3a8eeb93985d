package cn.beldanex.mongodb.locks;

import java.util.concurrent.TimeUnit;

/**
 * Locks are identified by name; release and refresh take that name plus a version string, and
 * refresh also takes a period in the given time unit.
 */
public interface DistributedLock {

    /**
     * Attempt to acquire the lock within the given wait time.
     *
     * @param name          The name/id of the mutex to acquire.
     * @param acquireTimeout timeout for acquiring a lock
     */
    String acquire(String name, long acquireTimeout, TimeUnit timeUnit);

    /**
     * Release a lock previously obtained by successfully calling
     * acquire().
     * @param name           The name/id of the mutex to release.
     */
    boolean release(String name,String version);

    /**
     * refresh a lock previously obtained by successfully calling
     * acquire().
     * @param name           The name/id of the mutex to refresh.
     */
    boolean refresh(String name,String version,long period,TimeUnit timeUnit);
}
