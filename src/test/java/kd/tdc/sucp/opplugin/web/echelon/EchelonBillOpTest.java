/*
 * Exercises the echelon bill operations (save, submit, unsubmit, audit pass, audit not pass,
 * terminate) by handing input rows to OperationRun and then reading the stored rows back. Each
 * test first calls seed, which builds a fresh OperationRun with a shared fixture plus that test's
 * echelon and bill rows, so run is only usable after seed. The tests follow bill status A after
 * save, B after submit, C after approval, E after rejection and F after termination, and check the
 * linked echelon, candidate, successor, history and key position rows.
 */
package kd.tdc.sucp.opplugin.web.echelon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.sucp.opplugin.OperationRun;

class EchelonBillOpTest {
    private static final String BILL = "sucp_echelonbill";
    private static final String ECHELON = "sucp_echelon";
    /**
     * Expected for rows 7 to 9 of the save test; row 7 names employee 1, who has no echelon row,
     * and row 8 names employee 5, whose echelon row 42 is already in process.
     */
    private static final String CHANGED = "所选人员处理状态发生变更，请刷新页面。";

    @TempDir
    Path dir;
    private OperationRun run;

    /** Key positions 100 (normal) and 101 (exceptional); employee 2 departed, 3 an incumbent of 100. */
    private void seed(String echelons, String bills) throws Exception {
        // Candidate 30 nominates employee 1 to key position 100 with nominatestatus 20, candidate
        // 31 has status 10 and no target, successors 45 and 46 put employees 4 and 5 on 100 at
        // readiness 5, and position 50 in key position 100's mulpos is employee 3's position.
        run = new OperationRun(dir, "{'sucp_keyposition':[{'id':100,'name':'KP1','enable':'1','isexceptional':'0','mulpos':[{'fbasedataid':50}]},"
                + "{'id':101,'name':'KP2','enable':'1','isexceptional':'1'}],"
                + "'sucp_ready':[{'id':5,'name':'R5','enable':'1'},{'id':6,'name':'R6','enable':'1'}],"
                + "'employee':[{'id':1},{'id':2,'depart':'1'},{'id':3,'position':50},{'id':4},{'id':5},{'id':6}],"
                + "'sucp_candidate':[{'id':30,'employee':1,'target':100,'nominatestatus':'20','enable':'1'},{'id':31,'employee':1,'nominatestatus':'10'}],"
                + "'sucp_successor':[{'id':45,'employee':4,'target':100,'ready':5},{'id':46,'employee':5,'target':100,'ready':5}],"
                + "'sucp_echelon':[" + echelons + "],'sucp_echelonbill':[" + bills + "]}");
    }

    /**
     * Every echelon row sits on key position 100 and is enabled; the tests expect submit to set
     * isprocess to '1' and approval or unsubmit to clear it.
     */
    private static String echelon(int id, int employee, int ready, String isprocess) {
        return "{'id':" + id + ",'employee':" + employee + ",'sucptarget':100,'ready':" + ready + ",'isprocess':'" + isprocess + "','enable':'1'}";
    }

    /**
     * Every bill targets key position 100, moves from readiness 5 to 6 and refers to candidate 30;
     * nominate bills (type '1') pass echelon 0 while they have no echelon row.
     */
    private static String bill(int id, String type, String status, int employee, int echelon) {
        return "{'id':" + id + ",'type':'" + type + "','billstatus':'" + status + "','target':100,'employee':" + employee
                + ",'fromready':5,'toready':6,'candidate':30,'echelon':" + echelon + "}";
    }

    @Test
    void saveStoresANominateBillAndMarksItsCandidate() throws Exception {
        seed("", "");
        run.run(BillSaveOp.class, BILL, "save", "", "{'type':'1','billstatus':'A','target':100,'employee':1,'toready':5,'candidate':30}");
        assertEquals("A", run.rows(BILL)[0].getString("billstatus"));
        assertEquals("10", run.row("sucp_candidate", 30).getString("nominatestatus"));
    }

    @Test
    void saveRefusesBillsThatCannotJoinOrChangeTheEchelon() throws Exception {
        // Employee 1 already holds unsubmitted bill 81, employee 4 holds unsubmitted bill 85 on
        // echelon 40, and echelon 42 of employee 5 is in process.
        seed(echelon(40, 4, 5, "0") + "," + echelon(42, 5, 5, "1"), bill(81, "1", "A", 1, 0) + "," + bill(85, "2", "A", 4, 40));
        List<String> out = run.run(BillSaveOp.class, BILL, "save", "", "{'type':'1','target':101,'employee':1},"
                + "{'type':'1','target':100,'employee':2},{'type':'1','target':100,'employee':3},{'type':'1','target':100,'employee':4},"
                + "{'type':'1','target':100,'employee':1},{'type':'2','target':100,'employee':2},{'type':'2','target':100,'employee':1},"
                + "{'type':'3','target':100,'employee':5},{'type':'2','target':100,'employee':4}");
        // Row 1 targets exceptional key position 101, rows 2 and 6 name departed employee 2, row 3
        // names employee 3 at position 50, row 4 names successor employee 4, and row 5 names
        // employee 1, who has bill 81 in status A; with all nine refused no row passes.
        assertEquals(Arrays.asList("row 1: 所选关键岗位异常。", "row 2: 该人员已离职。", "row 3: 已是对应关键岗位在任者，无需添加。",
                "row 4: 已是对应关键岗位继任者，无需添加。", "row 5: 该人员已存在未提交的申请单。", "row 6: 该人员已离职。",
                "row 7: " + CHANGED, "row 8: " + CHANGED, "row 9: " + CHANGED, "save: no row passed validation"), out);
    }

    @Test
    void submitPutsEchelonRowsInProcess() throws Exception {
        seed(echelon(40, 4, 5, "0"), bill(80, "1", "A", 1, 0) + "," + bill(82, "2", "A", 4, 40));
        run.run(BillSubmitOp.class, BILL, "submit", "", "{'id':80},{'id':82}");
        DynamicObject nominate = run.row(BILL, 80);
        assertEquals("B", nominate.getString("billstatus"));
        // Submit is expected to create the echelon row and store its id in the bill, so the row is
        // reached through the bill; it carries the bill's employee and its toready 6.
        DynamicObject added = run.row(ECHELON, nominate.getLong("echelon"));
        assertEquals("1", added.getString("isprocess"));
        assertEquals(1L, added.getLong("employee"));
        assertEquals(6L, added.getLong("ready"));
        assertEquals("10", run.row("sucp_candidate", 30).getString("nominatestatus"));
        assertEquals("B", run.row(BILL, 82).getString("billstatus"));
        assertEquals("1", run.row(ECHELON, 40).getString("isprocess"));
    }

    /** A bill of a batch submit: target_id and toready_id come as 0. */
    private static String batched(int employee, int toready, int candidate) {
        return "{'type':'1','target_id':0,'target':100,'employee':" + employee + ",'toready_id':0,'toready':" + toready + ",'candidate':" + candidate + "}";
    }

    @Test
    void batchSubmitRefusesDuplicatesChangedCandidatesFullLevelsAndIncumbents() throws Exception {
        // One hundred echelon rows at readiness 6, for employees 1000 to 1099, fill level R6 of
        // key position 100 up to the limit of 100 named in row 4's expected message.
        StringBuilder full = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            full.append(i > 0 ? "," : "").append(echelon(2000 + i, 1000 + i, 6, "0"));
        }
        seed(full.toString(), "");
        // Option source '2' marks a batch submit. Rows 1 and 2 repeat employee 1 with candidate
        // 31, row 3 pairs employee 4 with candidate 30 of employee 1, row 4 asks for full level R6
        // and row 5 names incumbent employee 3; only row 6 and row 7 pass, giving 2 rows done.
        List<String> out = run.run(BillSubmitOp.class, BILL, "submit", "'source':'2'", batched(1, 5, 31) + "," + batched(1, 5, 31) + ","
                + batched(4, 5, 30) + "," + batched(5, 6, 31) + "," + batched(3, 5, 31) + "," + batched(6, 5, 31) + ","
                + "{'type':'2','target_id':0,'target':100,'employee':1000,'toready_id':0,'toready':5,'echelon':2000}");
        assertEquals(Arrays.asList("row 1: 候选人重复发起关键岗位提名。", "row 2: 候选人重复发起关键岗位提名。",
                "row 3: 所选人员的提名状态已发生变更，请刷新页面。", "row 4: KP1的R6已达到上限100人。",
                "row 5: 已是对应关键岗位在任者，无需添加。", "submit: done, 2 row(s)"), out);
        // The seed holds no bills, so the first stored bill is expected to be employee 6's; its
        // echelon row takes target 100 and ready 5 although target_id and toready_id came as 0.
        DynamicObject added = run.row(ECHELON, run.rows(BILL)[0].getLong("echelon"));
        assertEquals(100L, added.getLong("sucptarget"));
        assertEquals(6L, added.getLong("employee"));
        assertEquals(5L, added.getLong("ready"));
        assertEquals("1", added.getString("isprocess"));
        assertEquals("1", run.row(ECHELON, 2000).getString("isprocess"));
    }

    @Test
    void unsubmitTakesBillsOutOfProcess() throws Exception {
        // Both bills are in status B with echelon rows 41 and 40 in process; unsubmit must delete
        // the nominate bill's row 41, put candidate 30 back to 20 and free row 40.
        seed(echelon(40, 4, 5, "1") + "," + echelon(41, 1, 6, "1"), bill(80, "1", "B", 1, 41) + "," + bill(82, "2", "B", 4, 40));
        run.run(BillUnSubmitOp.class, BILL, "unsubmit", "", "{'id':80},{'id':82}");
        assertNull(run.row(ECHELON, 41));
        assertEquals("20", run.row("sucp_candidate", 30).getString("nominatestatus"));
        assertEquals("0", run.row(ECHELON, 40).getString("isprocess"));
        assertEquals("A", run.row(BILL, 80).getString("billstatus"));
        assertEquals("A", run.row(BILL, 82).getString("billstatus"));
    }

    @Test
    void approvingANominateBillAddsTheSuccessor() throws Exception {
        seed(echelon(40, 4, 5, "0") + "," + echelon(41, 1, 6, "1"), bill(80, "1", "B", 1, 41));
        run.run(BillAuditCompleteOp.class, BILL, "auditpass", "", "{'id':80}");
        assertEquals("C", run.row(BILL, 80).getString("billstatus"));
        assertEquals("0", run.row(ECHELON, 41).getString("isprocess"));
        DynamicObject his = run.rows("sucp_echelonhis")[0];
        assertEquals("1", his.getString("changetype"));
        assertEquals(80L, his.getLong("bill"));
        // Index 2 because the seed already holds successors 45 and 46.
        DynamicObject successor = run.rows("sucp_successor")[2];
        assertEquals(1L, successor.getLong("employee"));
        assertEquals(6L, successor.getLong("ready"));
        assertEquals("20", run.row("sucp_candidate", 30).getString("nominatestatus"));
        assertEquals(2L, run.row("sucp_keyposition", 100).getLong("succount"));
    }

    @Test
    void approvingAdjustAndRemoveBillsChangesTheEchelon() throws Exception {
        // Adjust bill 82 moves employee 4 to readiness 6 on echelon row 40 and successor 45, and
        // remove bill 83 deletes echelon row 42 and successor 46; history rows follow the input
        // order.
        seed(echelon(40, 4, 5, "1") + "," + echelon(42, 5, 5, "1"), bill(82, "2", "B", 4, 40) + "," + bill(83, "3", "B", 5, 42));
        run.run(BillAuditCompleteOp.class, BILL, "auditpass", "", "{'id':82},{'id':83}");
        DynamicObject adjusted = run.row(ECHELON, 40);
        assertEquals(6L, adjusted.getLong("ready"));
        assertEquals("0", adjusted.getString("isprocess"));
        assertEquals(6L, run.row("sucp_successor", 45).getLong("ready"));
        assertNull(run.row(ECHELON, 42));
        assertNull(run.row("sucp_successor", 46));
        DynamicObject[] his = run.rows("sucp_echelonhis");
        assertEquals("2", his[0].getString("changetype"));
        assertEquals("3", his[1].getString("changetype"));
        assertEquals("C", run.row(BILL, 83).getString("billstatus"));
        assertEquals(1L, run.row("sucp_keyposition", 100).getLong("succount"));
    }

    @Test
    void aFailedApprovalRollsEverythingBack() throws Exception {
        // Bill 84 refers to echelon row 99, which the seed does not hold; the whole approval must
        // fail, undoing bill 80's changes too.
        seed(echelon(41, 1, 6, "1"), bill(80, "1", "B", 1, 41) + "," + bill(84, "1", "B", 4, 99));
        List<String> out = run.run(BillAuditCompleteOp.class, BILL, "auditpass", "", "{'id':80},{'id':84}");
        assertTrue(out.get(0).startsWith("auditpass: failed and rolled back"));
        assertEquals("B", run.row(BILL, 80).getString("billstatus"));
        assertEquals("1", run.row(ECHELON, 41).getString("isprocess"));
        assertEquals(0, run.rows("sucp_echelonhis").length);
        assertEquals(2, run.rows("sucp_successor").length);
    }

    @Test
    void rejectAndDiscardEndSubmittedBills() throws Exception {
        // Terminate accepts bill 82 in status D, while the last test refuses statuses A and C.
        seed(echelon(40, 4, 5, "1") + "," + echelon(41, 1, 6, "1"), bill(80, "1", "B", 1, 41) + "," + bill(82, "2", "D", 4, 40));
        run.run(BillAuditNotPassOp.class, BILL, "auditnotpass", "", "{'id':80}");
        assertEquals("E", run.row(BILL, 80).getString("billstatus"));
        assertEquals("审批不通过", run.row(BILL, 80).getString("desc"));
        assertNull(run.row(ECHELON, 41));
        run.run(BillTerminateOp.class, BILL, "terminate", "", "{'id':82}");
        assertEquals("F", run.row(BILL, 82).getString("billstatus"));
        assertEquals("申请单已废弃", run.row(BILL, 82).getString("desc"));
        assertEquals("0", run.row(ECHELON, 40).getString("isprocess"));
    }

    @Test
    void onlySubmittedBillsCanBeEnded() throws Exception {
        seed("", bill(80, "1", "A", 1, 0) + "," + bill(81, "1", "C", 1, 0));
        assertEquals(Arrays.asList("row 1: 仅已提交和审批中的单据可以终止。", "row 2: 仅已提交和审批中的单据可以终止。", "terminate: no row passed validation"),
                run.run(BillTerminateOp.class, BILL, "terminate", "", "{'id':80},{'id':81}"));
    }
}
