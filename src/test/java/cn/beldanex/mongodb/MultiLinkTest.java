/*
 * Exercises link routing of the autowired MongoTemplate. With nothing bound it writes to
 * links_main, while the Routed and RoutedClass beans and a context bound in MongoDbLinkHolder send
 * writes to other databases. Each test writes first, then checks where documents landed by
 * counting raw collections. Bind and unbind must pair up because the holder's binding decides
 * where later template calls go, which is why the dynamic test unbinds in finally.
 */
package cn.beldanex.mongodb;

import static com.mongodb.client.model.Filters.eq;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.beldanex.mongodb.multi.MongoDbLinkHolder;
import cn.beldanex.mongodb.multi.MongoLinkContext;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

class MultiLinkTest extends LinksTestBase {

    @Autowired
    MongoTemplate template;
    @Autowired
    Routed routed;
    @Autowired
    RoutedClass routedClass;

    @Test
    void withoutMongoLinkTheTemplateWorksOnThePrimary() {
        template.save(new Note("p1", "primary"));

        assertEquals("primary", template.findById("p1", Note.class).text());
        Document stored = raw("links_main", "note").find(eq("_id", "p1")).first();
        assertEquals("primary", stored.get("text"));
        // The stored _class key contrasts with TypeMapperTest, where with-type-mapper=false leaves
        // no _class key.
        assertTrue(stored.containsKey("_class"));
    }

    @Test
    void mongoLinkAndHolderSwitchLinkAndDatabase() {
        routed.save(new Note("m1", "method"));
        routedClass.save(new Note("c1", "class"));
        MongoDbLinkHolder.bind(new MongoLinkContext("second", null));
        template.save(new Note("h1", "holder"));
        MongoDbLinkHolder.unbind();
        template.save(new Note("after", "primary again"));

        assertNull(MongoDbLinkHolder.get());
        // links_second holds m1 from Routed and h1 from the holder binding. After the unbind, the
        // next save goes back to the primary.
        assertEquals(2, raw("links_second", "note").countDocuments());
        assertEquals(1, raw("links_other", "note").countDocuments(eq("_id", "c1")));
        assertEquals(0, raw("links_main", "note").countDocuments(eq("_id", "m1")));
        assertEquals(1, raw("links_main", "note").countDocuments(eq("_id", "after")));
    }

    @Test
    void dynamicLinkAsksItsProviderAtEachCall() {
        MongoDbLinkHolder.bind(new MongoLinkContext("dyn", null));
        try {
            template.save(new Note("d1", "first"));
            // The dyn link asks its provider for the database on each call, so d1 is expected in
            // dyn_a and d2 in dyn_b once DYNAMIC_DATABASE changes between the saves.
            DYNAMIC_DATABASE.set("dyn_b");
            template.save(new Note("d2", "second"));
        } finally {
            MongoDbLinkHolder.unbind();
        }

        assertEquals(1, raw("dyn_a", "note").countDocuments(eq("_id", "d1")));
        assertEquals(1, raw("dyn_b", "note").countDocuments(eq("_id", "d2")));
    }

    @Test
    void mongoConverterBeansConvertOnWriteAndRead() {
        template.save(new Price("x1", new Money(1250, "EUR")));

        // Money is stored as the single string "1250 EUR" and read back as an equal Money, which
        // shows the converter beans work in both directions.
        assertEquals("1250 EUR", raw("links_main", "price").find().first().get("amount"));
        assertEquals(new Money(1250, "EUR"), template.findById("x1", Price.class).amount());
    }

    @Test
    void primaryFieldNamingStrategyNamesTheStoredFields() {
        template.save(new Account("a1", "Ada Lovelace"));

        // The record component fullName is stored under full_name and still maps back when read.
        assertEquals("Ada Lovelace", raw("links_main", "account").find().first().get("full_name"));
        assertEquals("Ada Lovelace", template.findById("a1", Account.class).fullName());
    }
}
