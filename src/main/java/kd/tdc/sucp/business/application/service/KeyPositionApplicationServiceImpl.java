/*
 * Backs the key-position contract with two helpers, one for key positions and one for
 * supplementary positions. Both duplicate checks start from otherEnabled, which loads every
 * enabled key position except the one passed in. They then compare multi-select ids in memory
 * through baseDataIds, which CandidateApplicationService also calls. saveAddModifyNewPos saves the
 * new supplementary position before it points history rows at it.
 */
package kd.tdc.sucp.business.application.service;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 关键岗位服务的实现
 */
public class KeyPositionApplicationServiceImpl implements IKeyPositionApplicationService {
    private final HRBaseServiceHelper keyPositionHelper = new HRBaseServiceHelper("sucp_keyposition");
    private final HRBaseServiceHelper addPosHelper = new HRBaseServiceHelper("sucp_addpos");

    @Override
    public DynamicObject[] qfilterKeyPosQuery(String fields, QFilter[] filters) {
        return keyPositionHelper.query(fields, filters);
    }

    @Override
    public DynamicObject queryPkId(long id) {
        return keyPositionHelper.loadSingle(id);
    }

    @Override
    public void updateData(DynamicObject[] keyPositions) {
        keyPositionHelper.save(keyPositions);
    }

    @Override
    public List<Long> getAddPosIds(List<String> numbers) {
        DynamicObject[] addPositions = addPosHelper.query("id", new QFilter[]{new QFilter("number", "in", numbers)});
        return Arrays.stream(addPositions).map(o -> o.getLong("id")).collect(Collectors.toList());
    }

    @Override
    public DynamicObject[] queryKepPosWithNoGroup(List<Long> ids, String mulField, DynamicObject keyPosition, String operateKey) {
        // A row matches when it is not a group and shares at least one id with ids; for example,
        // ids [50] matches a row whose mulField holds {50, 51}.
        return otherEnabled(keyPosition)
                .filter(o -> !o.getBoolean("isgroup") && baseDataIds(o, mulField).stream().anyMatch(ids::contains))
                .toArray(DynamicObject[]::new);
    }

    @Override
    public DynamicObject existGroupDy(List<String> addposNumbers, List<Long> posIds, DynamicObject keyPosition) {
        Set<Long> group = new HashSet<>(posIds);
        // The comparison is set equality, so a mulpos of {50, 51} matches posIds [51, 50] or [50,
        // 50, 51] but not [50]. Order and repeats in posIds do not matter, and only the first hit
        // is returned.
        return otherEnabled(keyPosition)
                .filter(o -> o.getBoolean("isgroup") && baseDataIds(o, "mulpos").equals(group))
                .findFirst().orElse(null);
    }

    @Override
    public DynamicObject saveAddModifyNewPos(DynamicObject entryRow, List<DynamicObject> unsavedHistoryRows, DynamicObjectCollection historyEntry) {
        String number = entryRow.getString("addposnumber");
        DynamicObject addPos = addPosHelper.generateEmptyDynamicObject();
        addPos.set("number", number);
        addPos.set("name", entryRow.getString("addposname"));
        addPosHelper.save(new DynamicObject[]{addPos});
        // Only history rows with the same non-null number are linked, and a null number links
        // none. The id they receive is read after the save call.
        unsavedHistoryRows.stream().filter(o -> number != null && number.equals(o.getString("addposnumber")))
                .forEach(o -> o.set("addposhistory", addPos.getLong("id")));
        return addPos;
    }

    @Override
    public void deleteAddPosByIds(Object[] ids) {
        addPosHelper.deleteByFilter(new QFilter[]{new QFilter("id", "in", ids)});
    }

    private Stream<DynamicObject> otherEnabled(DynamicObject keyPosition) {
        long id = keyPosition.getLong("id");
        // The passed record is excluded by id, so it never conflicts with itself.
        return Arrays.stream(keyPositionHelper.query("id,name,isgroup", new QFilter[]{new QFilter("enable", "=", "1")}))
                .filter(o -> o.getLong("id") != id);
    }

    /**
     * 多选字段 mulField 引用的基础资料主键
     */
    static Set<Long> baseDataIds(DynamicObject keyPosition, String mulField) {
        // Each multi-select entry carries the referenced id in fbasedataid_id, and collecting into
        // a set drops repeats.
        return keyPosition.getDynamicObjectCollection(mulField).stream().map(o -> o.getLong("fbasedataid_id")).collect(Collectors.toSet());
    }
}
