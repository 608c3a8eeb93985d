package cn.beldanex.mongodb.multi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 数据源
 **/
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Document
@Inherited
public @interface MongoLink {
    //指定mongodb 实例key
    String link() default "";

    //指定mongodb 数据库
    String database() default "";
}
