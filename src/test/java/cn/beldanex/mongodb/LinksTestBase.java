/*
 * Boots one Spring Boot context for the multi-link tests on the in-memory server from
 * MongoTestSupport, each link URI being ${mongo.uri} with a database name appended. Money is
 * written by one converter as a "cents currency" string and read back by the other. Routed and
 * RoutedClass reach the injected MongoTemplate and GridFsOperations under @MongoLink. The
 * DynamicDatabaseProvider bean reads DYNAMIC_DATABASE on every request, so a test changes the
 * reported database by setting that reference.
 */
package cn.beldanex.mongodb;

import cn.beldanex.mongodb.multi.MongoConverter;
import cn.beldanex.mongodb.multi.MongoLink;
import cn.beldanex.mongodb.multi.dynamic.DynamicDatabaseProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.gridfs.GridFsOperations;
import org.springframework.util.StreamUtils;

/**
 * The context of the multi-link tests: links main (primary, snake_case), second (own GridFS database and
 * bucket) and dyn ("#"), locks in links_locks.
 */
@SpringBootTest(classes = LinksTestBase.App.class, properties = {
    "system.mongodb.primary=main",
    "system.mongodb.lockdb=links_locks",
    "system.mongodb.multi.main.uri=${mongo.uri}links_main",
    "system.mongodb.multi.main.field-naming-strategy=org.springframework.data.mapping.model.SnakeCaseFieldNamingStrategy",
    "system.mongodb.multi.second.uri=${mongo.uri}links_second",
    "system.mongodb.multi.second.gridfs.database=links_files",
    "system.mongodb.multi.second.gridfs.bucket=docs",
    "system.mongodb.multi.dyn.uri=${mongo.uri}",
    "system.mongodb.multi.dyn.database=#"})
public abstract class LinksTestBase extends MongoTestSupport {

    // Starts at "dyn_a". Being static and atomic, a value set by any test is seen by the provider
    // on its next call, from any thread.
    static final AtomicReference<String> DYNAMIC_DATABASE = new AtomicReference<>("dyn_a");

    record Note(String id, String text) {
    }

    record Money(long cents, String currency) {
    }

    record Price(String id, Money amount) {
    }

    record Account(String id, String fullName) {
    }

    // Money(1250, "EUR") becomes "1250 EUR": cents first, then one space, then the currency.
    static class MoneyWriter implements MongoConverter<Money, String> {
        @Override
        public String convert(Money source) {
            return source.cents() + " " + source.currency();
        }
    }

    // The inverse of MoneyWriter: "1250 EUR" splits into "1250" and "EUR", giving Money(1250,
    // "EUR"). A string without a space fails at parts[1], and a non-numeric first part throws
    // NumberFormatException.
    static class MoneyReader implements MongoConverter<String, Money> {
        @Override
        public Money convert(String source) {
            String[] parts = source.split(" ");
            return new Money(Long.parseLong(parts[0]), parts[1]);
        }
    }

    // Each method carries its own @MongoLink naming "second", so the link is set per method rather
    // than for the class.
    public static class Routed {
        @Autowired
        MongoTemplate template;
        @Autowired
        GridFsOperations gridFs;

        @MongoLink(link = "second")
        public void save(Object entity) {
            template.save(entity);
        }

        @MongoLink(link = "second")
        public void store(String filename, String content) {
            // Content is stored as UTF-8 bytes under the given filename, the same charset read
            // uses, so a stored string reads back unchanged.
            gridFs.store(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), filename);
        }

        @MongoLink(link = "second")
        public String read(String filename) throws IOException {
            // Returns the file's whole content as one UTF-8 string.
            return StreamUtils.copyToString(gridFs.getResource(filename).getInputStream(), StandardCharsets.UTF_8);
        }
    }

    // Here the annotation sits on the class and also names a database, while save itself carries
    // none.
    @MongoLink(link = "second", database = "links_other")
    public static class RoutedClass {
        @Autowired
        MongoTemplate template;

        public void save(Object entity) {
            template.save(entity);
        }
    }

    // The scan covers only the multi package, so the beans declared here are added by hand.
    @SpringBootApplication(scanBasePackages = "cn.beldanex.mongodb.multi")
    static class App {
        // a member class is read before the scan, so MongoConfiguration sees this provider
        @Configuration
        static class Provider {
            @Bean
            DynamicDatabaseProvider dynamicDatabaseProvider() {
                // A method reference, so each call reads the reference's current value instead of
                // a value fixed at start-up.
                return DYNAMIC_DATABASE::get;
            }
        }

        /**
         * The two converters are plain beans; nothing here registers them anywhere else.
         */
        @Bean
        MoneyWriter moneyWriter() {
            return new MoneyWriter();
        }

        @Bean
        MoneyReader moneyReader() {
            return new MoneyReader();
        }

        @Bean
        Routed routed() {
            return new Routed();
        }

        @Bean
        RoutedClass routedClass() {
            return new RoutedClass();
        }
    }
}
