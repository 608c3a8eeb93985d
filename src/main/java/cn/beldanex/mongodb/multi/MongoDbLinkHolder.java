/*
 * Holds the current thread's MongoLinkContext: the aspect sets it before an annotated call and
 * removes it afterwards, and the routing factories and mapping context read it.
 */
package cn.beldanex.mongodb.multi;

/**
 * 数据源选择
 **/
public class MongoDbLinkHolder {
    /**
     * Static but per thread, so a binding is seen only by the thread that made it, and get returns
     * null wherever nothing is bound.
     */
    private static ThreadLocal<MongoLinkContext> threadLocal = new ThreadLocal<>();

    public static void bind(MongoLinkContext source) {
        threadLocal.set(source);
    }

    public static void unbind() {
        threadLocal.remove();
    }

    public static MongoLinkContext get() {
        return threadLocal.get();
    }

}
