/*
 * Runs the candidate save, ignore and import plug-ins end to end through OperationRun, on a
 * freshly seeded store for each test. The seed defines key position 100 with post 50 and job 60,
 * employees that cover departure and incumbency, and candidates 30 (status 10, bill 80, referrer
 * 2) and 31 (status 20). It also holds echelon row 40, talent files and one service-length row.
 * Each test asserts on the runner's output lines and on the store afterwards.
 */
package kd.tdc.sucp.opplugin.web.candidate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.sucp.opplugin.OperationRun;

class CandidateOpTest {
    private static final String CANDIDATE = "sucp_candidate";

    @TempDir
    Path dir;
    private OperationRun run;

    @BeforeEach
    void seed() throws Exception {
        // Employee 2 has departed and sits on post 50. Employees 3 and 4 are incumbents of 100
        // through post 50 and job 60, with 4's job given as a nested object. Employee 1 holds
        // neither, is already a candidate at readiness 5 and is in the echelon at readiness 6.
        run = new OperationRun(dir, "{'sucp_keyposition':[{'id':100,'name':'KP','enable':'1','mulpos':[{'fbasedataid':50}],'muljob':[{'fbasedataid':60}]}],"
                + "'employee':[{'id':1,'position':51,'job':61},{'id':2,'depart':'1','position':50},{'id':3,'position':50},{'id':4,'job':{'id':60}}],"
                + "'sucp_candidate':[{'id':30,'employee':1,'target':100,'ready':5,'enable':'1','nominatestatus':'10','bill':80,'referrer':2},"
                + "{'id':31,'employee':3,'target':100,'ready':5,'enable':'1','nominatestatus':'20'}],"
                + "'sucp_echelon':[{'id':40,'employee':1,'sucptarget':100,'ready':6,'enable':'1'}],"
                + "'sucp_echelonbill':[{'id':80,'billstatus':'B'}],"
                + "'talentfile':[{'id':200,'number':'T1','org':1000,'affiliateadminorg':3000,'employee':1,'datastatus':'1'},"
                + "{'id':201,'number':'T1','org':1001,'employee':3,'datastatus':'1'},{'id':202,'number':'T2','org':1000,'employee':4,'datastatus':'0'}],"
                + "'perserlen':[{'id':300,'employee':1}]}");
    }

    @Test
    void saveStoresACandidate() throws Exception {
        run.run(CandidateSaveOp.class, CANDIDATE, "save", "", "{'employee':9,'target':100,'ready':5,'enable':'1'}");
        // Index 2 is the first row after the two seeded candidates.
        assertEquals(9L, run.rows(CANDIDATE)[2].getLong("employee.id"));
    }

    @Test
    void saveRefusesEachBrokenRuleWithItsOwnMessage() throws Exception {
        List<String> out = run.run(CandidateSaveOp.class, CANDIDATE, "save", "",
                "{'employee':2,'target':100,'ready':5},{'employee':4,'target':100,'ready':5},"
                        + "{'employee':1,'target':100,'ready':5},{'employee':1,'target':100,'ready':6},{'employee':1,'target':100,'ready':7}");
        // Output row numbers are one-based. Employee 2 in row 1 is both departed and an incumbent
        // and gets both messages. Rows 3 and 4 differ from row 5 only by readiness, matching
        // candidate 30 at 5 and echelon row 40 at 6. Only row 5, at readiness 7, is saved.
        assertEquals(Arrays.asList("row 1: 该候选人已离职。", "row 1: 已是对应关键岗位在任者，无需添加。",
                "row 2: 已是对应关键岗位在任者，无需添加。", "row 3: 候选人已存在，无需重复添加。",
                "row 4: 已是对应关键岗位继任者，无需添加。", "save: done, 1 row(s)"), out);
        assertEquals(7L, run.rows(CANDIDATE)[2].getLong("ready.id"));
    }

    @Test
    void saveIsCancelledByTheOption() throws Exception {
        assertEquals("save: cancelled by the plug-in",
                run.run(CandidateSaveOp.class, CANDIDATE, "save", "'isopcancel':'1'", "{'employee':9,'target':100,'ready':5}").get(0));
        // Still only the two seeded candidates.
        assertEquals(2, run.rows(CANDIDATE).length);
    }

    @Test
    void ignoreDiscardsTheBillAndTellsTheReferrer() throws Exception {
        run.run(CandidateIgnoreOp.class, CANDIDATE, "ignore", "'isopcancel':'1'", "{'id':30}");
        // With isopcancel set, ignore still completes: 30 is the IGNORED code. Seeded bill 80 ends
        // with status F and a discard description, and a message with candidate 30 as bizid goes
        // to referrer 2.
        assertEquals("30", run.row(CANDIDATE, 30).getString("nominatestatus"));
        DynamicObject bill = run.row("sucp_echelonbill", 80);
        assertEquals("F", bill.getString("billstatus"));
        assertEquals("申请单已废弃", bill.getString("desc"));
        DynamicObject message = run.rows("message")[0];
        assertEquals(30L, message.getLong("bizid"));
        assertEquals(2L, message.getLong("receiver"));
    }

    @Test
    void ignoreRefusesAChangedStatusAndBatchIgnoreCanBeCancelled() throws Exception {
        // Candidate 31 is at 20 rather than 10, so ignore refuses it with the changed-status
        // message.
        assertEquals("row 1: 所选人员处理状态发生变更，请刷新页面。",
                run.run(CandidateIgnoreOp.class, CANDIDATE, "ignore", "", "{'id':31}").get(0));
        assertEquals("batch_ignore: cancelled by the plug-in",
                run.run(CandidateIgnoreOp.class, CANDIDATE, "batch_ignore", "'isopcancel':'1'", "{'id':30}").get(0));
        // The cancelled batch leaves candidate 30 at 10 and sends no message.
        assertEquals("10", run.row(CANDIDATE, 30).getString("nominatestatus"));
        assertEquals(0, run.rows("message").length);
    }

    @Test
    void importMatchesTalentFilesByNumberAndOrganisation() throws Exception {
        // Talent files are matched on number together with organisation. A (T1, org 1000) finds
        // file 200. B's org_id 1001 is used over its org 1000 and finds file 201. C's file T2 has
        // datastatus 0, and D's number T3 has no file.
        run.run(CandidateImportOp.class, CANDIDATE, "import", "",
                "{'number':'T1','name':'A','org':1000,'target':100,'ready':5,'referrer':2,'recsource':9,'recommandop':'r'},"
                        + "{'number':'T1','name':'B','org_id':1001,'org':1000,'target':100,'ready':5},"
                        + "{'number':'T2','name':'C','org':1000},{'number':'T3','name':'D','org':1000}");
        // Only A and B are added, which leaves four candidates.
        assertEquals(4, run.rows(CANDIDATE).length);
        DynamicObject first = run.rows(CANDIDATE)[2];
        assertEquals("A", first.getString("name"));
        assertEquals(1L, first.getLong("employee"));
        assertEquals(200L, first.getLong("talentfile"));
        // Service length 300 and admin org 3000 come through employee 1 and talent file 200.
        // Referrer, source and recommandop are copied from the input row, and the creator is the
        // runner's user 7.
        assertEquals(300L, first.getLong("perserlen"));
        assertEquals(3000L, first.getLong("adminorg"));
        assertEquals(1000L, first.getLong("org"));
        assertEquals(2L, first.getLong("referrer"));
        assertEquals(9L, first.getLong("recsource"));
        assertEquals("r", first.getString("recommandop"));
        assertEquals("10", first.getString("nominatestatus"));
        assertEquals(7L, first.getLong("creator"));
        assertEquals("C", first.getString("status"));
        DynamicObject second = run.rows(CANDIDATE)[3];
        assertEquals(201L, second.getLong("talentfile"));
        // Employee 3 has no service-length row, so perserlen stays null.
        assertNull(second.get("perserlen"));
    }
}
