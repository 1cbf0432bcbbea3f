// Stand-in for the host platform: the base data that orgs may use, those rows whose createorg,
// org or useorg is one of them.
package kd.bos.basedata.service;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceImpl {
    /** An empty list gives a filter that no row meets. */
    public QFilter getBaseDataFilter(String entity, List<Long> orgIds, boolean includeSubOrgs) {
        return new QFilter("createorg", "in", orgIds).or(new QFilter("org", "in", orgIds))
                .or(new QFilter("useorg", "in", orgIds));
    }
}
