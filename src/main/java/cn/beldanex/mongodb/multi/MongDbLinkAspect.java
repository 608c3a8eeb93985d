/*
 * Binds a MongoLinkContext to the current thread around each call to a method that carries
 * @MongoLink itself or whose type does, so the routing factories and mapping context serve that
 * call. An annotation on the method takes priority over one on the class. @After runs whether the
 * call returns or throws, so the binding is always removed afterwards.
 */
package cn.beldanex.mongodb.multi;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;

/**
 * 注解方式切换数据源
 **/
@Aspect
@Component
public class MongDbLinkAspect {

    @Pointcut("@within(cn.beldanex.mongodb.multi.MongoLink)")
    private void typeAnnotation() {
    }

    @Pointcut("@annotation(cn.beldanex.mongodb.multi.MongoLink)")
    private void methodAnnotation() {
    }

    @Pointcut("methodAnnotation() || typeAnnotation()")
    public void selectDatasource() {
    }

    @Before("selectDatasource()")
    public void before(JoinPoint joinPoint) throws NoSuchMethodException {
        MongoLink mongoLink = this.getMethodMongoLinkAnnotation(joinPoint);
        if (mongoLink == null) {
            mongoLink = this.getClassMongoLinkAnnotation(joinPoint);
        }
        // Empty link or database values from the annotation become null inside MongoLinkContext,
        // which the factories read as "use the primary key" or "use the default database".
        MongoDbLinkHolder.bind(new MongoLinkContext(mongoLink.link(), mongoLink.database()));
    }

    @After("selectDatasource()")
    public void after() {
        MongoDbLinkHolder.unbind();
    }

    private MongoLink getClassMongoLinkAnnotation(JoinPoint joinPoint) {
        Class<?> targetClass = joinPoint.getTarget().getClass();
        // MongoLink is @Inherited, so a target whose superclass carries the annotation is found
        // here too.
        return targetClass.getAnnotation(MongoLink.class);
    }

    private MongoLink getMethodMongoLinkAnnotation(JoinPoint joinPoint) throws NoSuchMethodException {
        Class<?> targetClass = joinPoint.getTarget().getClass();
        String methodName = joinPoint.getSignature().getName();
        Class<?>[] parameterTypes = ((MethodSignature) joinPoint.getSignature()).getParameterTypes();
        // The method is looked up again on the runtime target class by name and parameter types,
        // so an annotation on the implementing class's method is found even when the join point
        // signature comes from an interface; getMethod only returns public methods.
        Method method = targetClass.getMethod(methodName, parameterTypes);
        return method.getAnnotation(MongoLink.class);
    }
}
