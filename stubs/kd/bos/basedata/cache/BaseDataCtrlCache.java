// Stand-in for the host platform: the host caches each org's base-data use range; the stand-in
// keeps no cache, so it has nothing to clear.
package kd.bos.basedata.cache;

public class BaseDataCtrlCache {
    public static void clearBaseDataUseRange(String entity, Long orgId) {
    }
}
