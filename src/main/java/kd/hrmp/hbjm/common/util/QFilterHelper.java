/*
 * Builds a new QFilter on every call, so no filter instance is shared between callers.
 */
package kd.hrmp.hbjm.common.util;

import kd.bos.orm.query.QFilter;

public class QFilterHelper {

    /**
     * 已初始化数据: initstatus neither "0" nor "1".
     */
    public static QFilter getInitstatusQFilter() {
        return new QFilter("initstatus", "not in", new String[]{"0", "1"});
    }
}
