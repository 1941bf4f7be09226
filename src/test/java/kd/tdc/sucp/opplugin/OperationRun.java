/*
 * Test helper that writes a seeded store file into a temporary directory, runs one plug-in
 * operation through OperationRunner against that file, and reloads the store to inspect rows. The
 * store path is fixed at construction and shared by every run and read.
 */
package kd.tdc.sucp.opplugin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.OperationRunner;
import kd.bos.standin.Store;

/**
 * Runs one operation through the stand-in runner on a store seeded by the test, and reads the
 * store file back. JSON is written with single quotes for readability.
 */
public final class OperationRun {
    private final Path dir;
    private final Path store;

    public OperationRun(Path dir, String storeJson) throws Exception {
        this.dir = dir;
        this.store = write("store.json", storeJson);
    }

    public List<String> run(Class<?> plugin, String entity, String key, String option, String rows) throws Exception {
        // option and rows are spliced in as raw JSON fragments in single-quote form, for example
        // "'isopcancel':'1'". The user is always 7, which the import test reads back as creator.
        Path operation = write("operation.json", "{'plugin':'" + plugin.getName() + "','entity':'" + entity + "','operation':'" + key
                + "','option':{" + option + "},'user':7,'dataEntities':[" + rows + "]}");
        return OperationRunner.run(store, operation);
    }

    public DynamicObject[] rows(String entity) throws Exception {
        Store.load(store);
        return Store.query(entity);
    }

    public DynamicObject row(String entity, long id) throws Exception {
        Store.load(store);
        DynamicObject[] rows = Store.query(entity, new QFilter("id", "=", id));
        return rows.length == 0 ? null : rows[0];
    }

    private Path write(String name, String json) throws Exception {
        // Every single quote becomes a double quote, so no value can contain an apostrophe.
        return Files.write(dir.resolve(name), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }
}
