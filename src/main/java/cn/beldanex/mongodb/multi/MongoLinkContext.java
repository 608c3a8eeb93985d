/*
 * Immutable pair of instance key and database name that the aspect binds to a thread.
 */
package cn.beldanex.mongodb.multi;

/**
 * 上下文
 **/
public class MongoLinkContext {
    private String link;
    private String database;

    public MongoLinkContext(String link, String database) {
        // Null, empty or blank values become null, so callers only test for null. For example,
        // link "  " and database "" both end up null, which selects the primary key and its
        // default database.
        this.link = link != null && !link.trim().isEmpty() ? link : null;
        this.database = database != null && !database.trim().isEmpty() ? database : null;
    }

    public String getLink() {
        return link;
    }

    public String getDatabase() {
        return database;
    }
}
