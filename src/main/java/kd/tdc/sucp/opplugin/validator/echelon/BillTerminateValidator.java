/*
 * Allows terminate only for bills whose status is "B" or "D"; any other status adds an error for
 * that bill, checked bill by bill across the batch.
 */
package kd.tdc.sucp.opplugin.validator.echelon;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.tdc.sucp.business.application.service.echelon.EchelonBillApplicationService;

public class BillTerminateValidator extends AbstractValidator {

    @Override
    public void validate() {

        EchelonBillApplicationService BILL = new EchelonBillApplicationService();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject billDy = entity.getDataEntity();
            long billId = billDy.getLong("id");
            // The status is read from the bill that the bill service loads by id, not from the
            // incoming entity, which costs one load per bill.
            DynamicObject bill = BILL.load(billId);
            String billStatus = bill.getString("billstatus");
            if(!"B".equals(billStatus) && !"D".equals(billStatus)){
                this.addErrorMessage(entity, ResManager.loadKDString("仅已提交和审批中的单据可以终止。", "BillTerminateValidator_0", "tdc-sucp-opplugin", new Object[0]));
            }
        }
    }
}
