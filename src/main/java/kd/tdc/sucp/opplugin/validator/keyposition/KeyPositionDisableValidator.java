/*
 * Blocks disabling key positions whose successor echelon still holds successors in a process.
 * Echelon records for all selected positions are fetched in one batch and grouped by target id.
 * The query passes "1", where the delete check passes "0". Each position that has any records gets
 * a fatal error naming it.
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

public class KeyPositionDisableValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        EchelonApplicationService ECHELON = new EchelonApplicationService();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // 禁用关键岗位
        List<Long> targetIds = Arrays.stream(dataEntities).map(item -> item.getDataEntity().getLong("id")).collect(Collectors.toList());
        // 继任梯队
        DynamicObject[] echelonDyArr = ECHELON.getEchelonByTargets(targetIds, "1");
        Map<Long, List<DynamicObject>> echelonMap = Arrays.stream(echelonDyArr).collect(Collectors.groupingBy(dynamic -> dynamic.getLong("sucptarget.id")));

        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            Long id = dy.getLong("id");
            List<DynamicObject> echelonDyList = echelonMap.get(id);
            // Only the existence of records matters here, not their count; the localized name of
            // the position fills the {0} slot of the message.
            if (!CollectionUtils.isEmpty(echelonDyList)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("关键岗位“{0}”的继任梯队存在流程中继任者，请先完成流程再禁用。", "KeyPositionDisableValidator_0", "tdc-sucp-opplugin",
                        new Object[]{dy.getLocaleString("name")}));
            }
        }
    }
}
