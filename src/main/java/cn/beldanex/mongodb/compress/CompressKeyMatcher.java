/*
 * Decides whether a compress key applies to a given namespace.
 */
package cn.beldanex.mongodb.compress;

import com.mongodb.MongoNamespace;

public interface CompressKeyMatcher {

    boolean match(CompressKey compressKey, MongoNamespace namespace);
}
