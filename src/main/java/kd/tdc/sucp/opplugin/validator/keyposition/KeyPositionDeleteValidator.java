/*
 * Blocks deletion of key positions that already have successor echelon data. The ids of all
 * selected positions are gathered first, so current echelon records and history echelon records
 * are each fetched in one batch and grouped by their target id. Each position is then looked up in
 * those maps, and a hit in either one adds a fatal error to that position.
 */
package kd.tdc.sucp.opplugin.validator.keyposition;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.sucp.business.application.service.echelon.EchelonApplicationService;
import kd.tdc.sucp.business.application.service.echelon.EchelonHisApplicationService;

public class KeyPositionDeleteValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        EchelonApplicationService ECHELON = new EchelonApplicationService();
        EchelonHisApplicationService HIS = new EchelonHisApplicationService();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // 删除关键岗位
        List<Long> targetIds = Arrays.stream(dataEntities).map(item -> item.getDataEntity().getLong("id")).collect(Collectors.toList());
        // 继任梯队
        DynamicObject[] echelonDyArr = ECHELON.getEchelonByTargets(targetIds, "0");
        // Grouping by sucptarget.id lets the loop below find a position's records with one map
        // lookup; an id with no records has no entry in the map.
        Map<Long, List<DynamicObject>> echelonMap = Arrays.stream(echelonDyArr).collect(Collectors.groupingBy(dynamic -> dynamic.getLong("sucptarget.id")));
        // 历史继任梯队
        DynamicObject[] echelonHisDyArr = HIS.listTargetHisRecords(targetIds);
        Map<Long, List<DynamicObject>> echelonHisMap = Arrays.stream(echelonHisDyArr).collect(Collectors.groupingBy(dynamic -> dynamic.getLong("target.id")));
        for (ExtendedDataEntity dataEntity : getDataEntities()
        ) {
            DynamicObject dy = dataEntity.getDataEntity();
            Long id = dy.getLong("id");
            List<DynamicObject> echelonDyList = echelonMap.get(id);
            if (!CollectionUtils.isEmpty(echelonDyList)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("继任者已生成，暂不可删除。", "KeyPositionDeleteValidator_0", "tdc-sucp-opplugin", new Object[0]));
            } else {
                // History records are checked only when no current echelon exists, so a position
                // gets at most one copy of the same message.
                List<DynamicObject> hisDyArr = echelonHisMap.get(id);
                if (!CollectionUtils.isEmpty(hisDyArr)) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("继任者已生成，暂不可删除。", "KeyPositionDeleteValidator_0", "tdc-sucp-opplugin", new Object[0]));
                }
            }
        }
    }
}
