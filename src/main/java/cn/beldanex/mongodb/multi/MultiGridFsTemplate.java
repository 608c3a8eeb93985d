/*
 * Runs GridFS store, find, delete and getResource on a fresh GridFsTemplate built for each call.
 * That template uses the bucket from the factory's MongoProperties, read at call time, so each
 * call follows whatever properties the factory returns at that moment.
 */
package cn.beldanex.mongodb.multi;

import com.mongodb.client.gridfs.GridFSFindIterable;
import com.mongodb.client.gridfs.model.GridFSFile;

import java.io.InputStream;

import org.springframework.data.mongodb.core.convert.MongoConverter;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsObject;
import org.springframework.data.mongodb.gridfs.GridFsResource;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;

/**
 * 多数据源GridFS,操作当前绑定的mongo实例,bucket取该实例的gridfs.bucket
 **/
public class MultiGridFsTemplate extends GridFsTemplate {

    private MultiGridFsDatabaseFactory dbFactory;
    private MongoConverter converter;

    public MultiGridFsTemplate(MultiGridFsDatabaseFactory dbFactory, MongoConverter converter) {
        // The superclass is built without a bucket; the four overridden operations do not use it.
        super(dbFactory, converter);
        this.dbFactory = dbFactory;
        this.converter = converter;
    }

    @Override
    public <T> T store(GridFsObject<T, InputStream> upload) {
        return gridFsTemplate().store(upload);
    }

    @Override
    public GridFSFindIterable find(Query query) {
        return gridFsTemplate().find(query);
    }

    @Override
    public void delete(Query query) {
        gridFsTemplate().delete(query);
    }

    @Override
    public GridFsResource getResource(GridFSFile file) {
        return gridFsTemplate().getResource(file);
    }

    private GridFsTemplate gridFsTemplate() {
        // A new template per call keeps the bucket from being fixed at construction; a null or
        // unset bucket is passed on as is to GridFsTemplate.
        return new GridFsTemplate(dbFactory, converter, dbFactory.getMongoProperties().getGridfs().getBucket());
    }
}
