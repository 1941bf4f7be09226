/*
 * Applies echelon bills to successor records. Nominate creates one record from the bill, adjust
 * rewrites readiness and remove deletes. Adjust and remove both select records through filters,
 * built from the bill's employee and target.
 */
package kd.tdc.sucp.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 继任者：随审批通过的梯队申请单新增、调整、移除
 */
public class SuccessorApplicationService {
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("sucp_successor");

    public void handleSuccessorNominate(DynamicObject bill) {
        DynamicObject successor = helper.generateEmptyDynamicObject();
        successor.set("employee", bill.getLong("employee_id"));
        successor.set("target", bill.getLong("target_id"));
        successor.set("ready", bill.getLong("toready_id"));
        successor.set("bill", bill.getLong("id"));
        helper.save(new DynamicObject[]{successor});
    }

    public void handleSuccessorAdjust(DynamicObject bill) {
        // Every record for that employee and target gets the same toready, not only one tied to
        // this bill.
        DynamicObject[] successors = helper.query("id,ready", filters(bill));
        for (DynamicObject successor : successors) {
            successor.set("ready", bill.getLong("toready_id"));
        }
        helper.save(successors);
    }

    public void handleSuccessorRemove(DynamicObject bill) {
        // Deletes every record for the employee and target, not only the one created from this
        // bill.
        helper.deleteByFilter(filters(bill));
    }

    private static QFilter[] filters(DynamicObject bill) {
        return new QFilter[]{new QFilter("employee", "=", bill.getLong("employee_id")),
                new QFilter("target", "=", bill.getLong("target_id"))};
    }
}
