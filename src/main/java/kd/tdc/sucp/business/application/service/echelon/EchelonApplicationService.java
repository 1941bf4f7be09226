/*
 * Manages echelon records, which hold an employee, a key position, a readiness and an in-process
 * flag, and runs the checks made before bills change them. Submitting a nominate bill creates an
 * enabled in-process record and writes its id back to the bill. Adjust and remove bills flag the
 * existing record as in process, and terminating them clears the flag. The checks read maps
 * grouped by key-position id and share idOf, ofEmployee and hasOtherUnsubmitted, so every check
 * reads bills the same way.
 */
package kd.tdc.sucp.business.application.service.echelon;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.sucp.business.application.service.CandidateApplicationService;
import kd.tdc.sucp.common.enums.AddInEchelonErrorEnum;

/**
 * 继任梯队
 */
public class EchelonApplicationService {
    /** 同一关键岗位同一就绪程度的人数上限 */
    private static final long ECHELON_LIMIT = 100L;

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("sucp_echelon");

    /**
     * 员工已启用的梯队记录，按员工分组
     */
    public Map<Long, List<DynamicObject>> existEchelonSuc(Set<Long> employeeIds) {
        DynamicObject[] echelons = helper.query("id,employee,sucptarget,ready",
                new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter("enable", "=", "1")});
        return Arrays.stream(echelons).collect(Collectors.groupingBy(o -> o.getLong("employee.id")));
    }

    public Set<Long> getEmployeeDeparts(List<Long> employeeIds) {
        return new CandidateApplicationService().getDeparts(employeeIds);
    }

    /**
     * 关键岗位已启用的梯队记录，按关键岗位分组
     */
    public Map<Long, List<DynamicObject>> getEmployeeByTargetIds(Set<Long> targetIds) {
        // isprocess is selected because isCheckExistBills rejects an employee whose row is flagged
        // in process.
        DynamicObject[] echelons = helper.query("id,employee,sucptarget,ready,isprocess",
                new QFilter[]{new QFilter("sucptarget", "in", targetIds), new QFilter("enable", "=", "1")});
        return Arrays.stream(echelons).collect(Collectors.groupingBy(o -> o.getLong("sucptarget.id")));
    }

    public DynamicObject[] getEchelonByTargets(List<Long> targetIds, String isprocess) {
        return helper.query("id,sucptarget,isprocess",
                new QFilter[]{new QFilter("sucptarget", "in", targetIds), new QFilter("isprocess", "=", isprocess)});
    }

    public DynamicObject[] qfilterQuery(String fields, QFilter[] filters) {
        return helper.query(fields, filters);
    }

    public DynamicObject getEchelonById(long id) {
        return helper.loadSingle(id);
    }

    public void updateEchelon(DynamicObject echelon) {
        helper.save(new DynamicObject[]{echelon});
    }

    public void deleteEchelon(long id) {
        helper.deleteByFilter(new QFilter[]{new QFilter("id", "=", id)});
    }

    public int countSuccessorByTargetId(long targetId) {
        // Counts every row for the target, with no enable or isprocess condition.
        return helper.query("id", new QFilter[]{new QFilter("sucptarget", "=", targetId)}).length;
    }

    /**
     * 提名申请单提交：新建流程中的梯队记录，并回写到申请单
     */
    public void saveEchelonInProcess(DynamicObject[] bills) {
        // Records are saved one bill at a time, and the id read after each save is set on that
        // bill as echelon. The bill is only changed in memory, since nothing here saves it.
        for (DynamicObject bill : bills) {
            DynamicObject echelon = helper.generateEmptyDynamicObject();
            echelon.set("sucptarget", idOf(bill, "target"));
            echelon.set("employee", bill.getLong("employee_id"));
            echelon.set("ready", idOf(bill, "toready"));
            echelon.set("isprocess", "1");
            echelon.set("enable", "1");
            helper.save(new DynamicObject[]{echelon});
            bill.set("echelon", echelon.getLong("id"));
        }
    }

    public void updateEchelonInProcessAdjust(DynamicObject bill) {
        // Adjust and remove have the same effect here: the bill's echelon record is flagged "1".
        setProcess(bill, "1");
    }

    public void updateEchelonInProcessRemove(DynamicObject bill) {
        setProcess(bill, "1");
    }

    /**
     * 调整、移除申请单终止：梯队记录退出流程
     */
    public void terminateAdjust(DynamicObjectCollection bills) {
        // Sets isprocess "0" on each bill's echelon record; setProcess skips a bill whose record
        // loads as null.
        bills.forEach(bill -> setProcess(bill, "0"));
    }

    /**
     * 提名申请单能否加入继任梯队：可以时为 null，否则为原因
     */
    public AddInEchelonErrorEnum checkSuccessorStatusNew(CheckSuccessorStatusNewParam param) {
        DynamicObject bill = param.getBill();
        long employeeId = bill.getLong("employee_id");
        long targetId = idOf(bill, "target");
        // Checks run in a fixed order and the first failure wins, so an employee who has departed
        // and is also an incumbent reports DEPART only.
        if (param.getDepartIds().contains(employeeId)) {
            return AddInEchelonErrorEnum.DEPART;
        }
        if (param.getIncumbentMap().getOrDefault(targetId, Collections.emptyList()).contains(employeeId)) {
            return AddInEchelonErrorEnum.INCUMBENT;
        }
        // Any enabled echelon row for this employee on this target counts, whatever its readiness.
        if (!ofEmployee(param.getEmployeeByTargetMap(), targetId, employeeId).isEmpty()) {
            return AddInEchelonErrorEnum.IN_ECHELON;
        }
        // The bill's own row is excluded by id, so a saved draft does not block itself. With
        // unsubmitted bills 80 and 81 for the same employee and target, bill 80 fails because of
        // 81.
        return hasOtherUnsubmitted(bill, param.getUnSubmitEmployeeMap(), targetId, employeeId)
                ? AddInEchelonErrorEnum.UNSUBMITTED_BILL : null;
    }

    /**
     * 调整、移除申请单的校验，不通过返回 true：人员已不在梯队中、其梯队记录在流程中，或有其他未提交的申请单
     */
    public boolean isCheckExistBills(String mode, DynamicObject bill, Map<Long, List<DynamicObject>> membersByTarget,
            Map<Long, List<DynamicObject>> unsubmittedByTarget) {
        long employeeId = bill.getLong("employee_id");
        long targetId = idOf(bill, "target");
        List<DynamicObject> members = ofEmployee(membersByTarget, targetId, employeeId);
        // Three rejections, tested left to right with short-circuit: no enabled row for the
        // employee on this target, any of those rows with isprocess "1", or another unsubmitted
        // bill for the same employee and target.
        return members.isEmpty() || members.stream().anyMatch(o -> "1".equals(o.getString("isprocess")))
                || hasOtherUnsubmitted(bill, unsubmittedByTarget, targetId, employeeId);
    }

    /**
     * 梯队记录、未提交申请单与本批次在该关键岗位该就绪程度的人数之和超过上限时返回 true
     */
    public boolean isEchelonLimits(Map<Long, List<DynamicObject>> membersByTarget, Map<Long, List<DynamicObject>> unsubmittedByTarget,
            Map<String, Long> batchCounts, long targetId, long readyId) {
        // Existing rows are matched on ready.id, but unsubmitted bills on toready.id, the
        // readiness they request.
        long members = membersByTarget.getOrDefault(targetId, Collections.emptyList()).stream()
                .filter(o -> o.getLong("ready.id") == readyId).count();
        long unsubmitted = unsubmittedByTarget.getOrDefault(targetId, Collections.emptyList()).stream()
                .filter(o -> o.getLong("toready.id") == readyId).count();
        // batchCounts keys take the form "targetId_readyId", for example "100_5". With 60 rows, 30
        // drafts and 10 in the batch, the total is 100, which passes; 11 in the batch gives 101,
        // which returns true.
        return members + unsubmitted + batchCounts.getOrDefault(targetId + "_" + readyId, 0L) > ECHELON_LIMIT;
    }

    private void setProcess(DynamicObject bill, String isprocess) {
        // If loading yields null, nothing is changed or saved.
        DynamicObject echelon = getEchelonById(bill.getLong("echelon_id"));
        if (echelon != null) {
            echelon.set("isprocess", isprocess);
            updateEchelon(echelon);
        }
    }

    /**
     * 批量提交的单据可能不带 target_id、toready_id（或为 0），此时取 target、toready 的值
     */
    private static long idOf(DynamicObject bill, String field) {
        long id = bill.getLong(field + "_id");
        // A bill with target_id 0 and target 100 yields 100; a non-zero target_id always wins.
        return id == 0L ? bill.getLong(field) : id;
    }

    private static List<DynamicObject> ofEmployee(Map<Long, List<DynamicObject>> byTarget, long targetId, long employeeId) {
        // Returns an empty list, never null, when the target is missing from the map or has no row
        // for the employee.
        return byTarget.getOrDefault(targetId, Collections.emptyList()).stream()
                .filter(o -> o.getLong("employee.id") == employeeId).collect(Collectors.toList());
    }

    private static boolean hasOtherUnsubmitted(DynamicObject bill, Map<Long, List<DynamicObject>> unsubmittedByTarget, long targetId, long employeeId) {
        long billId = bill.getLong("id");
        return ofEmployee(unsubmittedByTarget, targetId, employeeId).stream().anyMatch(o -> o.getLong("id") != billId);
    }
}
