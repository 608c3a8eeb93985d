/*
 * Tests MongoCompressTemplate, a MongoTemplate that stores configured fields as Base64 text of
 * zlib-compressed JSON and returns them decoded. The nested App installs it as the mongoTemplate
 * bean with KEYS and supplies a SimpleDatabaseProvider, so the dyn link resolves to dynamic_zip.
 * Each test writes through the template, inspects the raw stored value with unzip, then reads back
 * through the template. The last test calls DefaultCompressKeyMatcher directly to pin down which
 * namespaces each key covers.
 */
package cn.beldanex.mongodb.compress;

import static com.mongodb.client.model.Filters.eq;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import cn.beldanex.mongodb.MongoTestSupport;
import cn.beldanex.mongodb.multi.MongoDbLinkHolder;
import cn.beldanex.mongodb.multi.MongoLinkContext;
import cn.beldanex.mongodb.multi.dynamic.DynamicDatabaseProvider;
import cn.beldanex.mongodb.multi.dynamic.SimpleDatabaseProvider;
import cn.beldanex.mongodb.zlib.ZlibCodec;

import com.mongodb.MongoNamespace;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.query.Update;

@SpringBootTest(classes = MongoCompressTemplateTest.App.class, properties = {
    "system.mongodb.primary=main",
    "system.mongodb.multi.main.uri=${mongo.uri}zip_main",
    "system.mongodb.multi.dyn.uri=${mongo.uri}",
    "system.mongodb.multi.dyn.database=#"})
class MongoCompressTemplateTest extends MongoTestSupport {

    record Address(String city, int zip) {
    }

    record Inner(String code, String note) {
    }

    record Doc(String id, String secret, Address address, Inner inner, String plain) {
    }

    // The first three keys name zip_main and collection doc. inner.code is a dotted path, so only
    // code inside inner is compressed. The last key has no database and a true flag, and the
    // matcher test shows it applies only in the dynamic database.
    static final List<CompressKey> KEYS = List.of(
        new CompressKey("zip_main", "doc", "secret", String.class, false),
        new CompressKey("zip_main", "doc", "address", Address.class, false),
        new CompressKey("zip_main", "doc", "inner.code", String.class, false),
        new CompressKey(null, "doc", "secret", String.class, true));

    @SpringBootApplication(scanBasePackages = "cn.beldanex.mongodb.multi")
    static class App {
        @Configuration
        static class Provider {
            @Bean
            DynamicDatabaseProvider dynamicDatabaseProvider() {
                return new SimpleDatabaseProvider("dynamic_zip");
            }
        }

        /**
         * Declaring mongoTemplate here makes the autowired template below the compressing one,
         * built on the context's factory and converter.
         */
        @Bean
        MongoTemplate mongoTemplate(MongoDatabaseFactory factory, MappingMongoConverter converter) {
            return new MongoCompressTemplate(factory, converter, KEYS);
        }
    }

    @Autowired
    MongoTemplate template;

    // Every field derives from id and secret, so equal arguments give equal records for comparing
    // reads. For example, doc("i1","s1") has inner code c-i1 and plain "plain i1".
    static Doc doc(String id, String secret) {
        return new Doc(id, secret, new Address("Lyon", 69001), new Inner("c-" + id, "n-" + id), "plain " + id);
    }

    /** The JSON a compressed field holds. */
    static String unzip(Object stored) {
        // Reverses the stored form in three steps: Base64 text to bytes, zlib inflate, then UTF-8.
        // A string value therefore comes back with its JSON quotes, e.g. "s1" for s1.
        return new String(new ZlibCodec().decompress(Base64.getDecoder().decode((String) stored)), StandardCharsets.UTF_8);
    }

    @Test
    void insertAndSaveStoreConfiguredFieldsCompressed() {
        template.insert(doc("i1", "s1"));
        template.save(doc("s2", "s2"));
        // Saving the same id again replaces the document, so the stored secret must be the
        // recompressed second value.
        template.save(doc("s2", "s2 again"));

        for (String id : List.of("i1", "s2")) {
            Document stored = raw("zip_main", "doc").find(eq("_id", id)).first();
            assertEquals("{\"city\":\"Lyon\",\"zip\":69001}", unzip(stored.get("address")));
            assertEquals("\"c-" + id + "\"", unzip(((Document) stored.get("inner")).get("code")));
            // note is a sibling of the compressed inner.code and stays an ordinary value.
            assertEquals("n-" + id, ((Document) stored.get("inner")).get("note"));
            assertEquals("plain " + id, stored.get("plain"));
        }
        assertEquals("\"s2 again\"", unzip(raw("zip_main", "doc").find(eq("_id", "s2")).first().get("secret")));
        assertEquals(doc("i1", "s1"), template.findById("i1", Doc.class));
        assertEquals(doc("s2", "s2 again"), template.findOne(query(where("id").is("s2")), Doc.class));
        assertTrue(template.findAll(Doc.class).containsAll(List.of(doc("i1", "s1"), doc("s2", "s2 again"))));
    }

    @Test
    void intoAndMapReturnDecompressedFields() {
        template.insert(doc("m1", "mapped"));

        // execute hands over the driver collection, yet documents from both into and map carry the
        // plain secret, so these cursor paths decompress too.
        List<Document> found = template.execute("doc", c -> c.find(eq("_id", "m1")).into(new ArrayList<>()));
        assertEquals("mapped", found.get(0).get("secret"));
        assertEquals("mapped", template.execute("doc", c -> c.find(eq("_id", "m1")).map(d -> d.get("secret")).first()));
    }

    @Test
    void updatesCompressTheFieldsTheySet() {
        template.insert(List.of(doc("u1", "old"), doc("u2", "old")), Doc.class);
        // Fields set by an Update are compressed for both updateFirst and updateMulti, as the raw
        // reads below confirm.
        template.updateFirst(query(where("id").is("u1")), new Update().set("secret", "first"), Doc.class);
        template.updateMulti(query(where("id").is("u2")), new Update().set("secret", "multi"), Doc.class);

        assertEquals("\"first\"", unzip(raw("zip_main", "doc").find(eq("_id", "u1")).first().get("secret")));
        assertEquals("\"multi\"", unzip(raw("zip_main", "doc").find(eq("_id", "u2")).first().get("secret")));
        assertEquals("first", template.findById("u1", Doc.class).secret());
        assertEquals("multi", template.findById("u2", Doc.class).secret());
    }

    @Test
    void dynamicKeysApplyInDynamicDatabasesAndPlainKeysOnlyInTheirOwn() {
        MongoDbLinkHolder.bind(new MongoLinkContext("dyn", null));
        template.save(doc("d1", "dynamic"));
        // This binding, with only a database name, sends the next save to zip_other. No key names
        // that database, so secret stays plain there.
        MongoDbLinkHolder.bind(new MongoLinkContext(null, "zip_other"));
        template.save(doc("o1", "other"));
        MongoDbLinkHolder.unbind();
        // Collection other in zip_main stays uncompressed because every key names collection doc.
        template.save(new Document("_id", "x1").append("secret", "uncovered"), "other");

        Document dynamic = raw("dynamic_zip", "doc").find().first();
        assertEquals("\"dynamic\"", unzip(dynamic.get("secret")));
        // address has no dynamic key, so it stays a nested document in dynamic_zip.
        assertTrue(dynamic.get("address") instanceof Document);
        assertEquals("other", raw("zip_other", "doc").find().first().get("secret"));
        assertEquals("uncovered", raw("zip_main", "other").find().first().get("secret"));
    }

    @Test
    void aValueStoredBeforeCompressionIsReadBackUnchanged() {
        // The plain string is inserted directly, bypassing the template. Reading it must return it
        // unchanged rather than fail to decode.
        raw("zip_main", "doc").insertOne(new Document("_id", "legacy").append("secret", "stored as is"));

        assertEquals("stored as is", template.findById("legacy", Doc.class).secret());
    }

    @Test
    void defaultMatcherRules() {
        DefaultCompressKeyMatcher matcher = new DefaultCompressKeyMatcher();
        CompressKey plain = KEYS.get(0);
        CompressKey dynamic = KEYS.get(3);

        assertTrue(matcher.match(plain, new MongoNamespace("zip_main", "doc")));
        assertFalse(matcher.match(plain, new MongoNamespace("zip_other", "doc")));
        assertFalse(matcher.match(plain, new MongoNamespace("zip_main", "other")));
        // A key with its own database does not match another database, even when the collection is
        // right.
        assertFalse(matcher.match(plain, new MongoNamespace("dynamic_zip", "doc")));
        assertTrue(matcher.match(dynamic, new MongoNamespace("dynamic_any", "doc")));
        assertFalse(matcher.match(dynamic, new MongoNamespace("dynamic_any", "other")));
        // The dynamic key, which has no database, still does not match zip_main.
        assertFalse(matcher.match(dynamic, new MongoNamespace("zip_main", "doc")));
    }
}
