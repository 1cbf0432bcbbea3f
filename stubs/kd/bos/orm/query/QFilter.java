// Stand-in for the host platform: a condition on a row's property, with others joined by and/or.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** Joined conditions in the order given, each {Boolean isAnd, QFilter}, applied left to right. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{Boolean.TRUE, filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{Boolean.FALSE, filter});
        return this;
    }

    /** Texts of multi-language values are read in the given language. */
    public boolean test(DynamicObject row, Lang lang) {
        boolean result = testSelf(row, lang);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row, lang);
            result = (Boolean) nest[0] ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row, Lang lang) {
        List<Object> actuals = new ArrayList<>();
        if (property.matches("\\d+")) {
            actuals.add(Long.valueOf(property));
        } else {
            collect(row, property.split("\\."), 0, actuals);
        }
        for (Object actual : actuals) {
            if (matches(normalize(actual, lang), lang)) {
                return true;
            }
        }
        return false;
    }

    /** Walks the path; entry rows on the way each add their own value. */
    private static void collect(Object current, String[] path, int index, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, path, index, out);
            }
        } else if (index == path.length) {
            out.add(current);
        } else if (current instanceof DynamicObject) {
            collect(((DynamicObject) current).get(path[index]), path, index + 1, out);
        } else {
            out.add(null);
        }
    }

    private boolean matches(Object actual, Lang lang) {
        switch (cp) {
            case "=":
                return Objects.equals(actual, normalize(value, lang));
            case "!=":
            case "<>":
                return !Objects.equals(actual, normalize(value, lang));
            case "in":
                return values().stream().anyMatch(v -> Objects.equals(actual, normalize(v, lang)));
            case "not in":
                return values().stream().noneMatch(v -> Objects.equals(actual, normalize(v, lang)));
            // Any other operator, such as like or is null, matches nothing in this stub, while the
            // platform's QFilter supports them.
            default:
                Integer order = compare(actual, normalize(value, lang));
                return order != null && (cp.equals(">") ? order > 0 : cp.equals(">=") ? order >= 0
                        : cp.equals("<") ? order < 0 : cp.equals("<=") && order <= 0);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }

    /**
     * A reference compares by its id, a boolean as "1"/"0", numbers by value, dates by time and a
     * multi-language text by its text in the language.
     */
    public static Object normalize(Object value, Lang lang) {
        if (value instanceof DynamicObject) {
            return (double) ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Date) {
            return (double) ((Date) value).getTime();
        }
        return value instanceof LocaleString ? ((LocaleString) value).get(lang.name()) : value;
    }

    /** Null when either side is empty or the two are of different kinds. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Integer compare(Object left, Object right) {
        if (left == null || right == null || left.getClass() != right.getClass()) {
            return null;
        }
        return ((Comparable) left).compareTo(right);
    }
}
