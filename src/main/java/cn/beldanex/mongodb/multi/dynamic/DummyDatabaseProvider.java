/*
 * Supplies one fixed database name, set at construction and returned unchanged by each getDatabase
 * call.
 */
package cn.beldanex.mongodb.multi.dynamic;

/**
 * 用于获取数据库内容的提供者
 */
public class DummyDatabaseProvider implements DynamicDatabaseProvider {
    
    private String database;
    
    /**
     * A null name is stored as given, and getDatabase then returns null.
     */
    public DummyDatabaseProvider(String database) {
        this.database = database;
    }
    
    /**
     * 返回数据库名称
     *
     * @return 数据库名称
     */
    @Override
    public String getDatabase() {
        return this.database;
    }
}
