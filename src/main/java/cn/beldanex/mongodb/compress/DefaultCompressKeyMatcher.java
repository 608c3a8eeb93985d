/*
 * Matches a compress key against a namespace. Databases whose names start with "dynamic_" are
 * treated as interchangeable, so for those only the collection name has to match.
 */
package cn.beldanex.mongodb.compress;

import com.mongodb.MongoNamespace;

public class DefaultCompressKeyMatcher implements CompressKeyMatcher {

    @Override
    public boolean match(CompressKey compressKey,MongoNamespace namespace) {
        boolean currentDynamic = checkCurrentDynamic(namespace.getDatabaseName());
        // For example, namespace dynamic_42.orders and a dynamic key for collection orders match
        // whatever database the key names, while a non-dynamic key never matches that namespace.
        if(currentDynamic && compressKey.isDynamic()) {
            return namespace.getCollectionName().equals(compressKey.getCollection());
        } else if (currentDynamic == compressKey.isDynamic()) {
            boolean tableEqual = namespace.getCollectionName().equals(compressKey.getCollection());
            return tableEqual && namespace.getDatabaseName().equals(compressKey.getDatabase());
        } else {
            return false;
        }
    }

    public boolean checkCurrentDynamic(String databaseName) {
        return databaseName.startsWith("dynamic_");
    }
}
