/*
 * Immutable holder passed to EchelonApplicationService.checkSuccessorStatusNew. It pairs one bill
 * with lookups prepared once for the whole batch, so each bill's check needs no queries of its
 * own. The constructor stores the sets and maps as passed, without copies.
 */
package kd.tdc.sucp.business.application.service.echelon;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 提名申请单加入继任梯队校验的参数：运行的操作、申请单和整批预先查好的数据
 */
public class CheckSuccessorStatusNewParam {
    private final String mode;
    private final DynamicObject bill;
    private final OperateOption option;
    /**
     * Employee ids that have departed; the check tests the bill's employee_id against this first.
     */
    private final Set<Long> departIds;
    /**
     * Key-position id to incumbent employee ids, shaped like the result of
     * CandidateApplicationService.getIncumbentMap4Target.
     */
    private final Map<Long, List<Long>> incumbentMap;
    /**
     * Enabled echelon rows grouped by key-position id, shaped like the result of
     * getEmployeeByTargetIds.
     */
    private final Map<Long, List<DynamicObject>> employeeByTargetMap;
    /**
     * Unsubmitted bills grouped by target id, shaped like the result of
     * EchelonBillApplicationService.getUnSubmitEmployeeByTargets.
     */
    private final Map<Long, List<DynamicObject>> unSubmitEmployeeMap;

    public CheckSuccessorStatusNewParam(String mode, DynamicObject bill, OperateOption option, Set<Long> departIds,
            Map<Long, List<Long>> incumbentMap, Map<Long, List<DynamicObject>> employeeByTargetMap,
            Map<Long, List<DynamicObject>> unSubmitEmployeeMap) {
        this.mode = mode;
        this.bill = bill;
        this.option = option;
        this.departIds = departIds;
        this.incumbentMap = incumbentMap;
        this.employeeByTargetMap = employeeByTargetMap;
        this.unSubmitEmployeeMap = unSubmitEmployeeMap;
    }

    public String getMode() {
        return mode;
    }

    public DynamicObject getBill() {
        return bill;
    }

    public OperateOption getOption() {
        return option;
    }

    public Set<Long> getDepartIds() {
        return departIds;
    }

    public Map<Long, List<Long>> getIncumbentMap() {
        return incumbentMap;
    }

    public Map<Long, List<DynamicObject>> getEmployeeByTargetMap() {
        return employeeByTargetMap;
    }

    public Map<Long, List<DynamicObject>> getUnSubmitEmployeeMap() {
        return unSubmitEmployeeMap;
    }
}
