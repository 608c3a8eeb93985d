/*
 * Checks that the autowired GridFsOperations and the Routed bean keep files apart: GridFs stores
 * in links_main under the default fs bucket, and Routed's store and read use links_files under the
 * docs bucket. Both files are written first, then each database's raw collections are counted.
 */
package cn.beldanex.mongodb;

import static com.mongodb.client.model.Filters.eq;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.gridfs.GridFsOperations;
import org.springframework.util.StreamUtils;

class MultiGridFsTemplateTest extends LinksTestBase {

    @Autowired
    GridFsOperations gridFs;
    @Autowired
    Routed routed;

    @Test
    void gridFsWorksOnTheBoundLinksDatabaseAndBucket() throws Exception {
        gridFs.store(new ByteArrayInputStream("on primary".getBytes(StandardCharsets.UTF_8)), "p.txt");
        routed.store("s.txt", "on second");

        assertEquals("on primary",
            StreamUtils.copyToString(gridFs.getResource("p.txt").getInputStream(), StandardCharsets.UTF_8));
        assertEquals(1, raw("links_main", "fs.files").countDocuments(eq("filename", "p.txt")));
        assertEquals(1, raw("links_files", "docs.files").countDocuments(eq("filename", "s.txt")));
        assertEquals(1, raw("links_files", "docs.chunks").countDocuments());
        assertEquals("on second", routed.read("s.txt"));
        // s.txt exists only in links_files under docs, so the primary GridFs finds no resource
        // with that name.
        assertFalse(gridFs.getResource("s.txt").exists());
    }
}
