/*
 * Tests the message repository on hbjm_changemsg rows with entry rows. The rows are built unsaved
 * by msg() and stored together in one saveBatch. The five messages vary in job, sendstate, age and
 * entry recstatus, so each assertion pins which of them a query picks. Deleting by job ids must
 * remove only those jobs' messages.
 */
package kd.hrmp.hbjm.business.domain.repository;

import static kd.hrmp.hbjm.Rows.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class HBJMMsgRepositoryTest {
    private final HBJMMsgRepository repository = HBJMMsgRepository.getInstance();

    @Before
    public void setUp() {
        ORM.clear();
    }

    /**
     * createtime is daysAgo days before now, and there is one entry per recstatus given.
     */
    private static DynamicObject msg(long job, String sendstate, int daysAgo, String... recstatus) {
        DynamicObject msg = new DynamicObject(new DynamicObjectType("hbjm_changemsg"));
        msg.set("job", job);
        msg.set("sendstate", sendstate);
        msg.set("createtime", HRDateTimeUtils.addDay(new Date(), -daysAgo));
        DynamicObjectCollection entries = new DynamicObjectCollection();
        for (String status : recstatus) {
            DynamicObject entry = new DynamicObject(new DynamicObjectType("hbjm_changemsgentry"));
            entry.set("recstatus", status);
            entries.add(entry);
        }
        msg.set("entryentity", entries);
        return msg;
    }

    @Test
    public void messagesAreSavedFoundForRetryAndSyncAndDeletedByJob() {
        DynamicObject sent = msg(1L, "1", 1, "A", "B");
        DynamicObject consumed = msg(1L, "1", 1, "A");
        DynamicObject unsent = msg(2L, "0", 1);
        DynamicObject oldSent = msg(2L, "1", 20, "B");
        DynamicObject oldUnsent = msg(3L, "0", 5);
        repository.saveBatch(Arrays.asList(sent, consumed, unsent, oldSent, oldUnsent));

        // Among the requested ids only the sendstate "0" messages come back; sent is asked for but
        // dropped.
        assertEquals(ids(unsent, oldUnsent), ids(repository.queryRetryMsgsById(
                Arrays.asList(sent.getLong("id"), unsent.getLong("id"), oldUnsent.getLong("id")))));
        assertEquals("1", repository.queryMsgById(sent.getLong("id")).get("sendstate"));
        // Of the three sendstate "1" messages only sent qualifies. consumed differs from it only
        // in lacking a "B" entry, and oldSent in being 20 days old.
        assertEquals(ids(sent), ids(repository.querySyncData()));
        // unsent and oldUnsent differ only in age, 1 day against 5, and only unsent is returned.
        assertEquals(ids(unsent), ids(repository.querySendstateSyncData()));

        // Jobs 1 and 2 own four of the five messages, and the returned count is 4.
        assertEquals(4, repository.delByJobIds(Arrays.asList(1L, 2L)));
        // With nothing left to sync, the query returns null rather than an empty array.
        assertNull(repository.querySyncData());
        assertEquals(ids(oldUnsent), ids(repository.queryRetryMsgsById(Collections.singletonList(oldUnsent.getLong("id")))));
    }
}
