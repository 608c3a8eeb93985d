package cn.beldanex.mongodb.multi.dynamic;

/**
 * 用于动态获取数据库内容的提供者
 * <p>
 * 使用动态数据库提供者,可以实现每次获取数据库时使用不同的数据库
 * </p>
 */
public interface DynamicDatabaseProvider {
    
    /**
     * 返回数据库名称
     *
     * @return 数据库名称
     */
    String getDatabase();
}
