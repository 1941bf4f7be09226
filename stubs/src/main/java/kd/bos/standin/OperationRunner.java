/*
 * Stand-in of the host platform's part of an operation run: loads the store and the operation
 * file, creates the plug-in, calls its events in the platform's order, runs its validators, does
 * the operation's own action inside a transaction and writes the store back. It returns (and
 * main prints) what happened.
 */
package kd.bos.standin;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;

public final class OperationRunner {
    private OperationRunner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: OperationRunner <store.json> <operation.json>");
            System.exit(2);
        }
        run(Paths.get(args[0]), Paths.get(args[1])).forEach(System.out::println);
    }

    public static List<String> run(Path storeFile, Path operationFile) throws Exception {
        Store.load(storeFile);
        JsonObject operation;
        try (Reader reader = Files.newBufferedReader(operationFile, StandardCharsets.UTF_8)) {
            operation = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String entity = operation.get("entity").getAsString();
        String key = operation.get("operation").getAsString();
        OperateOption option = OperateOption.create();
        if (operation.has("option")) {
            operation.getAsJsonObject("option").entrySet().forEach(v -> option.setVariableValue(v.getKey(), v.getValue().getAsString()));
        }
        RequestContext.get().setCurrUserId(operation.has("user") ? operation.get("user").getAsLong() : 0L);

        List<ExtendedDataEntity> rows = new ArrayList<>();
        for (JsonElement given : operation.getAsJsonArray("dataEntities")) {
            DynamicObject row = Store.toRow(entity, given.getAsJsonObject());
            DynamicObject[] stored = Store.query(entity, new QFilter("id", "=", row.getLong("id")));
            if (row.getLong("id") != 0L && stored.length > 0) {
                row.getValues().forEach(stored[0]::set);
                row = stored[0];
            }
            rows.add(new ExtendedDataEntity(row, rows.size()));
        }

        // 1. the plug-in, its fields and its validators
        AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(operation.get("plugin").getAsString())
                .getDeclaredConstructor().newInstance();
        plugin.setOption(option);
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugin.onAddValidators(validators);

        // 2. validation: rows with a message drop out
        List<String> out = new ArrayList<>();
        Set<ExtendedDataEntity> refused = new HashSet<>();
        ExtendedDataEntity[] checked = rows.toArray(new ExtendedDataEntity[0]);
        for (AbstractValidator validator : validators.getValidators()) {
            validator.initialize(checked, key, option);
            validator.validate();
            out.addAll(validator.getMessages());
            refused.addAll(validator.getRefused());
        }
        rows.removeAll(refused);
        DynamicObject[] dataEntities = rows.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        if (dataEntities.length == 0) {
            out.add(key + ": no row passed validation");
            return out;
        }

        // 3. before the transaction
        BeforeOperationArgs before = new BeforeOperationArgs(key, dataEntities);
        plugin.beforeExecuteOperationTransaction(before);
        if (before.isCancel()) {
            out.add(key + ": cancelled by the plug-in");
            return out;
        }

        // 4. the transaction: the plug-in's part, then the operation's own action
        boolean failed = false;
        try (TXHandle handle = TX.required()) {
            try {
                plugin.beginOperationTransaction(new BeginOperationTransactionArgs(key, dataEntities));
                act(key, dataEntities);
            } catch (RuntimeException e) {
                handle.markRollback();
                failed = true;
                out.add(key + ": failed and rolled back: " + e);
            }
        }

        // 5. after the transaction
        if (!failed) {
            plugin.afterExecuteOperationTransaction(new AfterOperationArgs(key, dataEntities));
            out.add(key + ": done, " + dataEntities.length + " row(s)");
        }
        Store.write(storeFile);
        return out;
    }

    private static void act(String key, DynamicObject[] rows) {
        String field = "submit".equals(key) || "unsubmit".equals(key) ? "billstatus" : "enable";
        String value;
        switch (key) {
            case "save":
                Store.save(rows);
                return;
            case "delete":
                for (DynamicObject row : rows) {
                    Store.delete(row.getEntityName(), new QFilter("id", "=", row.getLong("id")));
                }
                return;
            case "submit":
                value = "B";
                break;
            case "unsubmit":
                value = "A";
                break;
            case "enable":
                value = "1";
                break;
            case "disable":
                value = "0";
                break;
            default:
                return;
        }
        for (DynamicObject row : rows) {
            row.set(field, value);
        }
        Store.save(rows);
    }
}
