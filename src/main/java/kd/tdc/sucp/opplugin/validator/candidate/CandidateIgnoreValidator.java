/*
 * Refuses the ignore and batch_ignore operations for any selected candidate whose nominatestatus
 * is no longer the BE_NOMINATE status. A page showing an out-of-date status therefore gets a fatal
 * error asking for a refresh.
 */
package kd.tdc.sucp.opplugin.validator.candidate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.tdc.sucp.common.enums.NominateStatusEnum;

public class CandidateIgnoreValidator extends AbstractValidator {

    @Override
    public void validate() {
        String operateKey = this.getOperateKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String handleStatus = dynamicObject.getString("nominatestatus");
            // The status check runs only for these two operation keys, so any other operation lets
            // every row through unchecked.
            if ("ignore".equals(operateKey) || "batch_ignore".equals(operateKey)) {
                if (!NominateStatusEnum.BE_NOMINATE.getStatus().equals(handleStatus)) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("所选人员处理状态发生变更，请刷新页面。", "CandidateIgnoreValidator_2", "tdc-sucp-opplugin", new Object[0]));
                }
            }
        }
    }
}
