/*
 * Exercises the readiness level operations: ReadySaveOp handles save and enable and keeps at most
 * four levels enabled, while ReadyDisableAndDeleteOp handles disable and delete and refuses levels
 * still used by an echelon or candidate row. Each test builds its own OperationRun, mostly through
 * levels.
 */
package kd.tdc.sucp.opplugin.web.ready;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.tdc.sucp.opplugin.OperationRun;

class ReadyOpTest {
    private static final String CAP = "就绪程度最多支持配置四层，如有超过四层需求请联系管理员。";

    @TempDir
    Path dir;

    /**
     * Gives ids 1 to enabled+disabled, the first ones enabled; levels(2, 3) makes 1 and 2 enabled
     * and 3 to 5 disabled, with empty echelon and candidate tables.
     */
    private OperationRun levels(int enabled, int disabled) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= enabled + disabled; i++) {
            rows.append(i > 1 ? "," : "").append("{'id':").append(i).append(",'name':'L").append(i)
                    .append("','enable':'").append(i <= enabled ? "1" : "0").append("'}");
        }
        return new OperationRun(dir, "{'sucp_ready':[" + rows + "],'sucp_echelon':[],'sucp_candidate':[]}");
    }

    @Test
    void saveAddsALevelWhileFewerThanFourAreEnabled() throws Exception {
        OperationRun run = levels(3, 0);
        // With three levels enabled the new one is accepted and stored under id 4.
        run.run(ReadySaveOp.class, "sucp_ready", "save", "", "{'name':'L4','enable':'1'}");
        assertEquals("L4", run.row("sucp_ready", 4).getString("name"));
    }

    @Test
    void saveRefusesAFifthLevelButNotAnExistingOne() throws Exception {
        OperationRun run = levels(4, 0);
        // Row 1 would be a fifth enabled level and is refused; row 2 renames existing level 2 and
        // still passes with four enabled.
        List<String> out = run.run(ReadySaveOp.class, "sucp_ready", "save", "", "{'name':'L5','enable':'1'},{'id':2,'name':'L2b'}");
        assertEquals("row 1: " + CAP, out.get(0));
        assertEquals(4, run.rows("sucp_ready").length);
        assertEquals("L2b", run.row("sucp_ready", 2).getString("name"));
    }

    @Test
    void enableEnablesADisabledLevel() throws Exception {
        OperationRun run = levels(2, 1);
        run.run(ReadySaveOp.class, "sucp_ready", "enable", "", "{'id':3}");
        assertEquals("1", run.row("sucp_ready", 3).getString("enable"));
    }

    @Test
    void enableCountsLevelsEnabledEarlierInTheBatch() throws Exception {
        OperationRun run = levels(2, 3);
        // Level 1 is already on and 3 and 4 raise the count to four, so 5 would be a fifth: the
        // count includes rows enabled earlier in the same call.
        List<String> out = run.run(ReadySaveOp.class, "sucp_ready", "enable", "", "{'id':1},{'id':3},{'id':4},{'id':5}");
        assertEquals("row 4: " + CAP, out.get(0));
        assertEquals("1", run.row("sucp_ready", 4).getString("enable"));
        assertEquals("0", run.row("sucp_ready", 5).getString("enable"));
    }

    @Test
    void disableAndDeleteAnUnreferencedLevel() throws Exception {
        OperationRun run = levels(2, 0);
        run.run(ReadyDisableAndDeleteOp.class, "sucp_ready", "disable", "", "{'id':1}");
        assertEquals("0", run.row("sucp_ready", 1).getString("enable"));
        run.run(ReadyDisableAndDeleteOp.class, "sucp_ready", "delete", "", "{'id':2}");
        assertNull(run.row("sucp_ready", 2));
    }

    @Test
    void referencedLevelsAreKeptAndEchelonReferencesAreNamedFirst() throws Exception {
        // Level 1 is used by echelon 10 and candidate 20 and gets the echelon message, level 2
        // only by candidate 21, and level 3 only by disabled echelon 11, so it alone is deleted.
        OperationRun run = new OperationRun(dir, "{'sucp_ready':[{'id':1,'enable':'1'},{'id':2,'enable':'1'},{'id':3,'enable':'1'}],"
                + "'sucp_echelon':[{'id':10,'ready':1,'enable':'1'},{'id':11,'ready':3,'enable':'0'}],"
                + "'sucp_candidate':[{'id':20,'ready':1,'enable':'1'},{'id':21,'ready':2,'enable':'1'}]}");
        List<String> out = run.run(ReadyDisableAndDeleteOp.class, "sucp_ready", "delete", "", "{'id':1},{'id':2},{'id':3}");
        assertEquals("row 1: 该就绪程度已被继任梯队引用，不可删除。", out.get(0));
        assertEquals("row 2: 该就绪程度已被继任候选人推荐引用，不可删除。", out.get(1));
        assertTrue(out.get(2).startsWith("delete: done, 1"));
        assertEquals(2, run.rows("sucp_ready").length);
        out = run.run(ReadyDisableAndDeleteOp.class, "sucp_ready", "disable", "", "{'id':1},{'id':2}");
        assertEquals("row 1: 该就绪程度已被继任梯队引用，不可禁用。", out.get(0));
        assertEquals("row 2: 该就绪程度已被继任候选人推荐引用，不可禁用。", out.get(1));
    }
}
