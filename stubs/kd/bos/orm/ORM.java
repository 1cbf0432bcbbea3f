// Stand-in for the host platform: the in-memory store that every data helper shares, a table of
// rows per entity name keyed by id, and the ORM query over it.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;

public class ORM {
    private static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();
    private static long lastId;
    private final Hint hint = new Hint();

    public static ORM create() {
        return new ORM();
    }

    public Hint hint() {
        return hint;
    }

    public DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return flat(entity, fields, select(entity, filters, null, hint.lang), hint.lang);
    }

    public static class Hint {
        private Lang lang = Lang.zh_CN;

        public void setLang(Lang lang) {
            this.lang = lang;
        }
    }

    /** Empties the store, for the example and the tests. */
    public static synchronized void clear() {
        STORE.clear();
    }

    /** Copies of the rows that meet every filter (a null filter is passed over), in that order. */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters, String order, Lang lang) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : STORE.getOrDefault(entity, new HashMap<>()).values()) {
            boolean kept = true;
            for (QFilter filter : filters) {
                kept = kept && (filter == null || filter.test(row, lang));
            }
            if (kept) {
                rows.add(row.copy());
            }
        }
        if (order != null && !order.trim().isEmpty()) {
            rows.sort(comparator(order, lang));
        }
        return rows;
    }

    /** "field asc|desc, ..."; an empty value sorts first. */
    private static Comparator<DynamicObject> comparator(String order, Lang lang) {
        Comparator<DynamicObject> result = (a, b) -> 0;
        for (String part : order.trim().split("\\s*,\\s*")) {
            String[] words = part.split("\\s+");
            Comparator<DynamicObject> one = (a, b) -> {
                Object left = QFilter.normalize(a.get(words[0]), lang);
                Object right = QFilter.normalize(b.get(words[0]), lang);
                Integer compared = QFilter.compare(left, right);
                return compared != null ? compared : left == null ? (right == null ? 0 : -1) : right == null ? 1
                        : left.toString().compareTo(right.toString());
            };
            result = result.thenComparing(words.length > 1 && words[1].equalsIgnoreCase("desc") ? one.reversed() : one);
        }
        return result;
    }

    /** Rows keyed by each field as written, a reference as its id, a multi-language value as its text. */
    public static DynamicObjectCollection flat(String entity, String fields, List<DynamicObject> rows, Lang lang) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        DynamicObjectType type = new DynamicObjectType(entity);
        for (DynamicObject row : rows) {
            DynamicObject flat = new DynamicObject(type);
            for (String field : fields.split(",")) {
                Object value = row.get(field.trim());
                flat.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).get("id")
                        : value instanceof LocaleString ? ((LocaleString) value).get(lang.name()) : value);
            }
            result.add(flat);
        }
        return result;
    }

    /** A row whose id is 0 gets a new one; a copy is stored, so later changes need another save. */
    public static synchronized void save(String entity, DynamicObject row) {
        long id = row.getLong("id");
        if (id == 0) {
            id = ++lastId;
            row.set("id", id);
        }
        lastId = Math.max(lastId, id);
        STORE.computeIfAbsent(entity, name -> new LinkedHashMap<>()).put(id, row.copy());
    }

    /** Touches only a row that exists. */
    public static synchronized void update(String entity, DynamicObject row) {
        Map<Long, DynamicObject> table = STORE.get(entity);
        if (table != null && table.containsKey(row.getLong("id"))) {
            table.put(row.getLong("id"), row.copy());
        }
    }

    /** Returns how many rows went. */
    public static synchronized int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : select(entity, filters, null, Lang.zh_CN)) {
            STORE.get(entity).remove(row.getLong("id"));
            count++;
        }
        return count;
    }
}
