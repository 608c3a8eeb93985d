/*
 * Starts a separate context with with-type-mapper=false and no DynamicDatabaseProvider bean. It
 * checks that saved documents carry no _class key yet still read back into Item. It also checks
 * that the dyn link, whose database is set to "#", writes into the database named test.
 */
package cn.beldanex.mongodb;

import static com.mongodb.client.model.Filters.eq;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.beldanex.mongodb.multi.MongoDbLinkHolder;
import cn.beldanex.mongodb.multi.MongoLinkContext;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.MongoTemplate;

@SpringBootTest(classes = TypeMapperTest.App.class, properties = {
    "system.mongodb.primary=main",
    "system.mongodb.with-type-mapper=false",
    "system.mongodb.multi.main.uri=${mongo.uri}typeless_main",
    "system.mongodb.multi.dyn.uri=${mongo.uri}",
    "system.mongodb.multi.dyn.database=#"})
class TypeMapperTest extends MongoTestSupport {

    record Item(String id, String name) {
    }

    // Limiting the scan to the multi package keeps components declared directly in
    // cn.beldanex.mongodb out of this context.
    @SpringBootApplication(scanBasePackages = "cn.beldanex.mongodb.multi")
    static class App {
    }

    @Autowired
    MongoTemplate template;

    @Test
    void withoutTypeMapperNoClassIsStored() {
        template.save(new Item("i1", "typeless"));

        Document stored = raw("typeless_main", "item").find(eq("_id", "i1")).first();
        assertFalse(stored.containsKey("_class"));
        assertEquals("typeless", template.findById("i1", Item.class).name());
    }

    @Test
    void withoutProviderBeanTheDynamicLinkUsesDatabaseTest() {
        MongoDbLinkHolder.bind(new MongoLinkContext("dyn", null));
        try {
            template.save(new Item("typeless-dyn", "dummy provider"));
        } finally {
            MongoDbLinkHolder.unbind();
        }

        // With no provider bean, the dyn save lands in the database named test.
        assertEquals(1, raw("test", "item").countDocuments(eq("_id", "typeless-dyn")));
    }
}
