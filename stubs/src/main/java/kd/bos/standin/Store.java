/*
 * Stand-in of the platform's database: rows grouped by entity name, kept in memory, loaded from
 * and written back to a JSON file {"entity": [ {row}, ... ], ...}. Saving a row whose id is 0 or
 * missing gives it the next id (the largest id in the store plus 1).
 */
package kd.bos.standin;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static Map<String, List<DynamicObject>> tables = new LinkedHashMap<>();

    private Store() {
    }

    public static void load(Path file) throws IOException {
        tables = new LinkedHashMap<>();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(table -> {
                List<DynamicObject> rows = table(table.getKey());
                table.getValue().getAsJsonArray().forEach(row -> rows.add(toRow(table.getKey(), row.getAsJsonObject())));
            });
        }
    }

    public static void write(Path file) throws IOException {
        JsonObject json = new JsonObject();
        tables.forEach((entity, rows) -> {
            JsonArray array = new JsonArray();
            rows.forEach(row -> array.add(toJson(row)));
            json.add(entity, array);
        });
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(json, writer);
        }
    }

    public static DynamicObject[] query(String entity, QFilter... filters) {
        return table(entity).stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            List<DynamicObject> table = table(row.getEntityName());
            long id = row.getLong("id");
            if (id == 0L) {
                row.set("id", nextId());
            } else {
                table.removeIf(stored -> stored.getLong("id") == id);
            }
            table.add(row.copy());
        }
    }

    public static void delete(String entity, QFilter... filters) {
        table(entity).removeIf(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)));
    }

    /** A deep copy of the whole store, for a transaction to go back to. */
    public static Map<String, List<DynamicObject>> snapshot() {
        Map<String, List<DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> copy.put(entity, new ArrayList<>(Arrays.asList(query(entity)))));
        return copy;
    }

    public static void restore(Map<String, List<DynamicObject>> snapshot) {
        tables = snapshot;
    }

    /** A row from JSON: whole numbers become Long, objects DynamicObject, arrays collections. */
    public static DynamicObject toRow(String entity, JsonObject json) {
        DynamicObject row = new DynamicObject(entity);
        json.entrySet().forEach(field -> row.set(field.getKey(), toValue(field.getValue())));
        return row;
    }

    private static Object toValue(JsonElement json) {
        if (json.isJsonObject()) {
            return toRow(null, json.getAsJsonObject());
        }
        if (json.isJsonArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            json.getAsJsonArray().forEach(row -> rows.add(toRow(null, row.getAsJsonObject())));
            return rows;
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive value = json.getAsJsonPrimitive();
        if (value.isBoolean()) {
            return value.getAsBoolean();
        }
        if (value.isNumber()) {
            double number = value.getAsDouble();
            return number == Math.rint(number) ? (Object) value.getAsLong() : (Object) number;
        }
        return value.getAsString();
    }

    private static JsonObject toJson(DynamicObject row) {
        JsonObject json = new JsonObject();
        row.getValues().forEach((name, value) -> json.add(name, toJsonValue(value)));
        return json;
    }

    private static JsonElement toJsonValue(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof DynamicObject) {
            return toJson((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            JsonArray array = new JsonArray();
            ((DynamicObjectCollection) value).forEach(row -> array.add(toJson(row)));
            return array;
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        return value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(value.toString());
    }

    private static long nextId() {
        return tables.values().stream().flatMap(List::stream).mapToLong(row -> row.getLong("id")).max().orElse(0L) + 1L;
    }

    private static List<DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, name -> new ArrayList<>());
    }
}
