/*
 * Converts the values under configured keys between their plain form and a JSON-serialized,
 * zlib-compressed form, in place inside BSON Documents. Writes serialize with Jackson and compress
 * with ZlibCodec. Reads Base64-decode, inflate and then deserialize into the key's actual type. A
 * CompressKeyMatcher decides which keys apply to a namespace, and any failure is logged while the
 * original value is kept.
 */
package cn.beldanex.mongodb.compress;

import cn.beldanex.mongodb.zlib.ZlibCodec;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.MongoNamespace;

import java.io.InputStream;
import java.util.Base64;
import java.util.List;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompressProcessor {

    private ZlibCodec codec = new ZlibCodec();
    private ObjectMapper mapper = new ObjectMapper();

    /**
     * Defaults to database and collection matching with the dynamic_ prefix rule; setMatcher
     * replaces it for all later calls.
     */
    private CompressKeyMatcher matcher = new DefaultCompressKeyMatcher();

    private static final Logger logger = LoggerFactory.getLogger(CompressProcessor.class);

    public void setMatcher(CompressKeyMatcher matcher) {
        this.matcher = matcher;
    }

    public void decompress(String key, Document doc,CompressKey ckey) {

        // dotted keys address nested documents: descend into the sub-document
        int idx = key.indexOf('.');
        // For "a.b", prefix "a" selects the sub-document and recursion handles "b"; a missing or
        // non-Document "a" ends the call. The computeIfPresent below then acts only if a literal
        // "a.b" key exists.
        if(idx > 0) {
            String prefix = key.substring(0,idx);
            Object innerDoc = doc.get(prefix);
            if(!(innerDoc instanceof  Document)) {
                return;
            }
            decompress(key.substring(idx+1),(Document)innerDoc,ckey);
        }
        doc.computeIfPresent(key,(k,v)->{
            try {
                // A nested Document is taken as already decoded and left alone.
                if(v instanceof Document)
                    return v;
                byte[] data = Base64.getDecoder().decode(String.valueOf(v));
                InputStream is = codec.decompressToStream(data);
                return  mapper.readValue(is,ckey.getActualType());
            } catch (Exception e) {
                logger.error("解压缩数据异常",e);
            }
            // On any decode failure the stored value stays, so one bad field never makes the whole
            // read fail.
            return v;
        });
    }


    public void decompress(Object result,List<CompressKey> compressKeys,MongoNamespace namespace) {
        if(result == null) {
            return;
        }
        if(compressKeys == null || compressKeys.size() == 0) {
            return;
        }

        // Results that are not Documents, such as mapped entity classes, are returned untouched.
        if(result instanceof Document) {
            Document doc = (Document)result;
            compressKeys.stream().filter(k->matcher.match(k,namespace)).forEach(ck->
                decompress(ck.getKey(),doc,ck)
            );
        }
    }


    public void compressValue(String key,Document document) {
        // a dotted key not present literally refers to a nested document
        int idx = key.indexOf('.');
        // When the document literally contains the dotted key, that flat field is compressed
        // instead of descending into a sub-document.
        if(idx > 0 && !document.containsKey(key)) {
            String prefix = key.substring(0,idx);
            Object innerDoc = document.get(prefix);
            if(!(innerDoc instanceof  Document)) {
                return;
            }
            compressValue(key.substring(idx+1),(Document)innerDoc);
        }
        document.computeIfPresent(key,(k,v)->{
            try {
                // The value is serialized to JSON bytes first, so the read side can rebuild it
                // with the key's actual type.
                return codec.compress(mapper.writeValueAsBytes(v));
            } catch (Exception e) {
                logger.error("压缩数据时异常",e);
            }
            return v;
        });
    }

    public void compressValue(Document document,List<CompressKey> compressKeys,MongoNamespace namespace) {
        if(document == null) {
            return;
        }
        if(compressKeys == null || compressKeys.size() == 0) {
            return;
        }


        // for update documents the values live under the $set operator
        Document rootDoc = document.containsKey("$set") ? (Document) document.get("$set") : document;

        compressKeys.stream().filter(ck->matcher.match(ck,namespace)).forEach(ck->
            compressValue(ck.getKey(),rootDoc)
        );
    }

}
