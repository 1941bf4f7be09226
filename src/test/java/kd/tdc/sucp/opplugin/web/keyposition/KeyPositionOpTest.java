/*
 * Exercises the key position save, enable, disable and delete operations through OperationRun,
 * against a fixture rebuilt before each test. The fixture links position 50 to KP1, positions 50
 * and 52 as a group to KP2, added position 70 to KP3 and added positions 71 and 72 to KP6, and
 * leaves position 51 disabled. KP2 has an echelon row in process and a history row, while KP1's
 * echelon row is not in process. Refused rows come back as "row N: message" lines in input order.
 */
package kd.tdc.sucp.opplugin.web.keyposition;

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

class KeyPositionOpTest {
    private static final String KEY_POSITION = "sucp_keyposition";

    @TempDir
    Path dir;
    private OperationRun run;

    @BeforeEach
    void seed() throws Exception {
        run = new OperationRun(dir, "{'position':[{'id':50,'name':'P50','enable':'1'},{'id':51,'name':'P51','enable':'0'},{'id':52,'name':'P52','enable':'1'}],"
                + "'job':[{'id':60,'name':'J60','enable':'1'},{'id':61,'name':'J61','enable':'1'}],"
                + "'sucp_keyposition':[{'id':100,'name':'KP1','enable':'1','isgroup':false,'mulpos':[{'fbasedataid':50}]},"
                + "{'id':101,'name':'KP2','enable':'1','isgroup':true,'mulpos':[{'fbasedataid':50},{'fbasedataid':52}]},"
                + "{'id':102,'name':'KP3','enable':'1','isgroup':false,'muladdpos':[{'fbasedataid':70}],'addposentryentity':[{'addpos':70}]},"
                + "{'id':103,'name':'KP6','enable':'1','isgroup':false,'addposentryentity':[{'addpos':71},{'addpos':72}]}],"
                + "'sucp_addpos':[{'id':70,'number':'A1','name':'Add1'},{'id':71,'number':'A9','name':'Add9'},{'id':72,'number':'A8','name':'Add8'}],"
                + "'sucp_echelon':[{'id':90,'sucptarget':101,'isprocess':'1'},{'id':91,'sucptarget':100,'isprocess':'0'}],"
                + "'sucp_echelonhis':[{'id':95,'target':101}]}");
    }

    /**
     * Builds a new key position KP4; the tests pair type id 1 with position links, 2 with job
     * links and 3 with added-position links.
     */
    private static String saved(String typeId, String links) {
        return "{'name':'KP4','enable':'1','typemul':[{'fbasedataid':" + typeId + "}]," + links + "}";
    }

    @Test
    void saveStoresAKeyPositionLinkingOnePosition() throws Exception {
        run.run(KeyPositionSaveOp.class, KEY_POSITION, "save", "",
                saved("1", "'poshistoryentry':[{'poshistory':{'id':52,'name':'P52'}}],'mulpos':[{'fbasedataid':52}]"));
        // Index 4 because the fixture holds four key positions; isexceptional is not in the input
        // yet is expected as '0'.
        DynamicObject keyPosition = run.rows(KEY_POSITION)[4];
        assertEquals("KP4", keyPosition.getString("name"));
        assertEquals("0", keyPosition.getString("isexceptional"));
    }

    @Test
    void saveRefusesDisabledLinkedAndGroupedLinks() throws Exception {
        // Row 1 links disabled position 51, row 2 position 50 of KP1, row 3 two jobs under type 2,
        // row 4 positions 52 and 50, the same set as group KP2 in another order, and row 5 added
        // position A1 of KP3.
        List<String> out = run.run(KeyPositionSaveOp.class, KEY_POSITION, "save", "",
                saved("1", "'poshistoryentry':[{'poshistory':{'id':51}}]") + ","
                        + saved("1", "'poshistoryentry':[{'poshistory':{'id':50,'name':'P50'}}]") + ","
                        + saved("2", "'jobhistoryentry':[{'jobhistory':60},{'jobhistory':61}]") + ","
                        + saved("1", "'poshistoryentry':[{'poshistory':52},{'poshistory':50}]") + ","
                        + saved("3", "'addposhistoryentry':[{'addposnumber':'A1','addposname':'Add1'}]"));
        assertEquals(Arrays.asList("row 1: 岗位P51已被组织禁用，请启用后重新关联。", "row 2: 岗位P50已被关键岗位KP1关联，不能重复关联。",
                "row 3: 职位不支持岗位群。", "row 4: 岗位群已被关键岗位KP2关联，不能重复关联。",
                "row 5: 增补岗位Add1已被关键岗位KP3关联，不能重复关联。", "save: no row passed validation"), out);
        assertEquals(4, run.rows(KEY_POSITION).length);
    }

    /**
     * An added-position entry with a number and name but no addpos id, using a number no
     * sucp_addpos row in the fixture has.
     */
    private static String unmatched(String number) {
        return saved("3", "'addposhistoryentry':[{'addposnumber':'" + number + "','addposname':'N" + number + "'}],"
                + "'addposentryentity':[{'addposstatus':'1','addposnumber':'" + number + "','addposname':'N" + number + "'}]");
    }

    @Test
    void saveCreatesEachKeyPositionsUnmatchedAddedPosition() throws Exception {
        run.run(KeyPositionSaveOp.class, KEY_POSITION, "save", "", unmatched("A2") + "," + unmatched("A3"));
        DynamicObject[] addPositions = run.rows("sucp_addpos");
        DynamicObject[] keyPositions = run.rows(KEY_POSITION);
        // New added positions follow the fixture's three (indexes 3 and 4) and new key positions
        // its four (indexes 4 and 5); each pair must share one id in all three link collections.
        for (int i = 0; i < 2; i++) {
            DynamicObject addPos = addPositions[3 + i];
            assertEquals("NA" + (2 + i), addPos.getString("name"));
            long addPosId = addPos.getLong("id");
            DynamicObject keyPosition = keyPositions[4 + i];
            assertEquals(addPosId, keyPosition.getDynamicObjectCollection("muladdpos").get(0).getLong("fbasedataid"));
            assertEquals(addPosId, keyPosition.getDynamicObjectCollection("addposentryentity").get(0).getLong("addpos"));
            assertEquals(addPosId, keyPosition.getDynamicObjectCollection("addposhistoryentry").get(0).getLong("addposhistory"));
        }
    }

    @Test
    void enableEnablesAKeyPosition() throws Exception {
        // Row 110 is not in the fixture; after enable it is stored with enable '1'.
        run.run(KeyPositionEnableOp.class, KEY_POSITION, "enable", "",
                "{'id':110,'name':'KP5','enable':'0','typemul':[{'fbasedataid':1}],'mulpos':[{'fbasedataid':52}]}");
        assertEquals("1", run.row(KEY_POSITION, 110).getString("enable"));
    }

    @Test
    void enableRefusesDisabledOrAlreadyLinkedPositions() throws Exception {
        // Row 1 links disabled P51, row 2 P50 of KP1, row 3 the group 52 and 50 already on KP2.
        List<String> out = run.run(KeyPositionEnableOp.class, KEY_POSITION, "enable", "",
                "{'id':111,'typemul':[{'fbasedataid':1}],'mulpos':[{'fbasedataid':{'id':51,'name':'P51'}}]},"
                        + "{'id':112,'typemul':[{'fbasedataid':1}],'mulpos':[{'fbasedataid':{'id':50,'name':'P50'}}]},"
                        + "{'id':113,'isgroup':true,'typemul':[{'fbasedataid':1}],'mulpos':[{'fbasedataid':52},{'fbasedataid':50}]}");
        assertEquals(Arrays.asList("row 1: 岗位P51已被组织禁用，暂时无法启用该关键岗位。", "row 2: 岗位P50已被关键岗位KP1关联，不能重复关联。",
                "row 3: 岗位群已被关键岗位KP2关联，不能重复关联。", "enable: no row passed validation"), out);
    }

    @Test
    void disableIsRefusedWhileTheEchelonHasRowsInProcess() throws Exception {
        // Only KP2, with echelon row 90 in process, is refused; KP1 is disabled in the same call.
        List<String> out = run.run(KeyPositionDisableOp.class, KEY_POSITION, "disable", "", "{'id':100},{'id':101}");
        assertEquals("row 2: 关键岗位“KP2”的继任梯队存在流程中继任者，请先完成流程再禁用。", out.get(0));
        assertEquals("0", run.row(KEY_POSITION, 100).getString("enable"));
        assertEquals("1", run.row(KEY_POSITION, 101).getString("enable"));
    }

    @Test
    void deleteRemovesTheKeyPositionAndItsAddedPositions() throws Exception {
        // KP3 and KP6 hold all three added positions, so deleting both leaves none.
        run.run(KeyPositionDeleteOp.class, KEY_POSITION, "delete", "", "{'id':102},{'id':103}");
        assertNull(run.row(KEY_POSITION, 102));
        assertNull(run.row(KEY_POSITION, 103));
        assertEquals(0, run.rows("sucp_addpos").length);
    }

    @Test
    void deleteIsRefusedOnceSuccessorsExist() throws Exception {
        // KP1 is refused like KP2 even though its only echelon row 91 is not in process.
        List<String> out = run.run(KeyPositionDeleteOp.class, KEY_POSITION, "delete", "", "{'id':100},{'id':101}");
        assertEquals(Arrays.asList("row 1: 继任者已生成，暂不可删除。", "row 2: 继任者已生成，暂不可删除。", "delete: no row passed validation"), out);
        assertEquals(4, run.rows(KEY_POSITION).length);
    }
}
