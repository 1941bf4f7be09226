/*
 * Reads and saves echelon bills through one helper bound to the bill entity, and on termination
 * passes the bill's echelon record to EchelonApplicationService. The unsubmitted-bill map it
 * builds feeds the duplicate and limit checks there.
 */
package kd.tdc.sucp.business.application.service.echelon;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.sucp.common.enums.BillTypeEnum;

/**
 * 继任梯队申请单
 */
public class EchelonBillApplicationService {
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("sucp_echelonbill");

    /**
     * 关键岗位上未提交（暂存）的申请单，按关键岗位分组
     */
    public Map<Long, List<DynamicObject>> getUnSubmitEmployeeByTargets(Set<Long> targetIds) {
        // toready is selected because the readiness limit counts drafts by their requested
        // readiness.
        DynamicObject[] bills = helper.query("id,target,employee,toready",
                new QFilter[]{new QFilter("target", "in", targetIds), new QFilter("billstatus", "=", "A")});
        return Arrays.stream(bills).collect(Collectors.groupingBy(o -> o.getLong("target.id")));
    }

    public DynamicObject load(long id) {
        return helper.loadSingle(id);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return helper.query("id,billstatus,desc", filters);
    }

    public DynamicObjectCollection queryById(String fields, long id) {
        DynamicObjectCollection bills = new DynamicObjectCollection();
        // The query result is wrapped in a collection, which is empty when the id matches nothing.
        bills.addAll(Arrays.asList(helper.query(fields, new QFilter[]{new QFilter("id", "=", id)})));
        return bills;
    }

    public void save(DynamicObjectCollection bills) {
        helper.save(bills.toArray(new DynamicObject[0]));
    }

    /**
     * 保存终止的申请单：提名单的梯队记录删除，调整、移除单的梯队记录退出流程
     */
    public void terminate(DynamicObject bill) {
        // The bill is saved first and the echelon step follows. A nominate bill deletes the record
        // named by echelon_id, while any other type only has isprocess cleared.
        helper.save(new DynamicObject[]{bill});
        EchelonApplicationService echelonService = new EchelonApplicationService();
        if (BillTypeEnum.NOMINATE.getNumber().equals(bill.getString("type"))) {
            echelonService.deleteEchelon(bill.getLong("echelon_id"));
        } else {
            DynamicObjectCollection bills = new DynamicObjectCollection();
            bills.add(bill);
            echelonService.terminateAdjust(bills);
        }
    }
}
