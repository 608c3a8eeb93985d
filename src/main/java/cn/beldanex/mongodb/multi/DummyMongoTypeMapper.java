/*
 * Extends Spring Data's default type mapper so saved documents carry no type key, while reads
 * still defer to the parent. No key is reported as a type key, and the write hooks do nothing.
 * MongoConfiguration installs it on the converter when withTypeMapper is false.
 */
package cn.beldanex.mongodb.multi;

import java.util.Set;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.data.mongodb.core.convert.DefaultMongoTypeMapper;
import org.springframework.data.util.TypeInformation;

/**
 * 不插入默认_class属性
 **/
public class DummyMongoTypeMapper extends DefaultMongoTypeMapper {
    public boolean isTypeKey(String key) {
        return false;
    }

    public void writeTypeRestrictions(Document result, Set<Class<?>> restrictedTypes) {
    }

    @Override
    public TypeInformation<?> readType(Bson source) {
        return super.readType(source);
    }

    @Override
    public <T> TypeInformation<? extends T> readType(Bson source, TypeInformation<T> basicType) {
        return super.readType(source, basicType);
    }

    /**
     * Both writeType overloads are empty, so no type hint is added to a document when it is saved.
     */
    @Override
    public void writeType(Class<?> type, Bson dbObject) {
    }

    @Override
    public void writeType(TypeInformation<?> info, Bson sink) {
    }
}
