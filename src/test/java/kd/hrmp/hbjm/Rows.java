/*
 * Static helpers the tests share: seeding saved rows, collecting ids, and building dates and
 * two-language names. Each saved row is returned with the id that saveOne gave it, so tests can
 * refer to it later.
 */
package kd.hrmp.hbjm;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Puts rows into the host stand-in's store, as the rest of the application would. */
public final class Rows {

    /**
     * Takes alternating field names and values. An odd count throws at fieldsAndValues[i + 1].
     */
    public static DynamicObject save(String entity, Object... fieldsAndValues) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        new HRBaseServiceHelper(entity).saveOne(row);
        return row;
    }

    /**
     * Returns a set, so tests that compare ids ignore order and duplicate rows.
     */
    public static Set<Long> ids(DynamicObject... rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * Month is 1-based here. Subtracting 1 fits GregorianCalendar's 0-based months, so date(2026,
     * 6, 1) is June 1.
     */
    public static Date date(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    public static LocaleString text(String chinese, String english) {
        LocaleString text = new LocaleString();
        text.setItem("zh_CN", chinese);
        text.setItem("en_US", english);
        return text;
    }
}
