/*
 * Writes one echelon history row per save call, copying the fields of an EchelonHisSaveParam, and
 * lists history rows by key position.
 */
package kd.tdc.sucp.business.application.service.echelon;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 继任梯队历史记录
 */
public class EchelonHisApplicationService {
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("sucp_echelonhis");

    public void save(EchelonHisSaveParam param) {
        DynamicObject his = helper.generateEmptyDynamicObject();
        his.set("target", param.getTarget());
        his.set("fromready", param.getFromReady());
        his.set("toready", param.getToReady());
        his.set("employee", param.getEmployee());
        // The change type is stored as its code, so EDIT_READY is written as "2", not as the enum
        // name.
        his.set("changetype", param.getChangeType().getCode());
        his.set("bill", param.getBillId());
        helper.save(new DynamicObject[]{his});
    }

    /**
     * 关键岗位的历史记录
     */
    public DynamicObject[] listTargetHisRecords(List<Long> targetIds) {
        // Only id and target are returned.
        return helper.query("id,target", new QFilter[]{new QFilter("target", "in", targetIds)});
    }
}
