/*
 * Stand-in of the platform's query filter: "=" and "in" on one property, tested against store
 * rows. A DynamicObject value compares by its id, numbers by their long value.
 */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject row) {
        Object actual = normalize(row.get(property));
        if ("=".equals(cp)) {
            return Objects.equals(actual, normalize(value));
        }
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            return values.stream().anyMatch(v -> Objects.equals(actual, normalize(v)));
        }
        // Only "=" and "in" are evaluated in this stub, and any other compare operator throws; the
        // platform's QFilter also accepts others, such as ">" and "like".
        throw new UnsupportedOperationException("QFilter stand-in: " + cp);
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value instanceof LocaleString ? value.toString() : value;
    }
}
