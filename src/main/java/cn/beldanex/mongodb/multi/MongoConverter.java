package cn.beldanex.mongodb.multi;

import org.springframework.core.convert.converter.Converter;

/**
 * 类型转换器
 **/
public interface MongoConverter<S, T> extends Converter<S, T> {
}
