/*
 * Caps readiness levels at four when a new record is saved and when a record is enabled. Both
 * checks count against the array that listReady returns once, before the loop; a running counter
 * adds the records this batch has already saved as new or enabled.
 */
package kd.tdc.sucp.opplugin.validator.ready;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tdc.sucp.business.application.service.ReadyApplicationService;

public class ReadySaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        ReadyApplicationService readyApplicationService=new ReadyApplicationService();
        String operationKey=this.getOperateKey();
        DynamicObject[] readyDyArr = readyApplicationService.listReady();
        // Counts the records in this batch that passed through the save or enable branch, so each
        // one raises the total the next record is checked against.
        int disablesize=0;
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {

            Long billPkId = (Long) dataEntity.getBillPkId();

            switch (operationKey){
                //新增
                case "save":
                    // A missing or zero primary key marks a new record, and only new records are
                    // limited; with four records listed or added before it, a new one is rejected.
                    if (Objects.isNull(billPkId) || billPkId==0) {
                        if (HRArrayUtils.isNotEmpty(readyDyArr)) {
                            if(disablesize+readyDyArr.length>=4) {
                                //已达四层上限
                                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("就绪程度最多支持配置四层，如有超过四层需求请联系管理员。", "ReadySaveValidator_0", "tdc-sucp-opplugin", new Object[0]));
                            }
                        }
                        disablesize++;

                    }
                    break;
                    //启用
                case "enable":
                    String enable = dataEntity.getDataEntity().getString("enable");
                    if(enable.equals("1")){
                        break;
                    }
                    else{
                        if (HRArrayUtils.isNotEmpty(readyDyArr)) {
                            // Example with three listed records: the first disabled record gives
                            // 0+3, which passes, and the second gives 1+3 and is rejected. Already
                            // enabled records skip both the check and the counter.
                            if(disablesize+readyDyArr.length>=4) {
                                //启用后将超过四层上限
                                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("就绪程度最多支持配置四层，如有超过四层需求请联系管理员。", "ReadySaveValidator_0", "tdc-sucp-opplugin", new Object[0]));
                            }
                        }
                        disablesize++;
                    }
                    break;
            }
        }
    }
}
