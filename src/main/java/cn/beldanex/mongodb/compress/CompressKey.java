package cn.beldanex.mongodb.compress;

/**
 * A field stored compressed: dotted keys address a field inside a sub-document,
 * a dynamic key applies to its collection in every dynamic_* database.
 */
public class CompressKey {

    private String database;

    private String collection;

    private String key;

    private Class<?> actualType;

    private boolean dynamic;

    public CompressKey(String database, String collection, String key, Class<?> actualType, boolean dynamic) {
        this.database = database;
        this.collection = collection;
        this.key = key;
        this.actualType = actualType;
        this.dynamic = dynamic;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public String getKey() {
        return key;
    }

    public Class<?> getActualType() {
        return actualType;
    }

    public boolean isDynamic() {
        return dynamic;
    }
}
