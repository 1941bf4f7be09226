/*
 * Validates echelon bills on save. Key-position rows and several per-target and per-employee
 * lookups are loaded once for the whole batch, and then each bill is checked in turn. A bill whose
 * key position is exceptional or disabled is rejected and skips all other rules. A nominate bill
 * goes to the echelon service's successor status check in save mode. Adjust and remove bills are
 * rejected when the employee is in the depart set, or when the service reports a clash with
 * existing bills.
 */
package kd.tdc.sucp.opplugin.validator.echelon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.tdc.sucp.business.application.service.CandidateApplicationService;
import kd.tdc.sucp.business.application.service.IKeyPositionApplicationService;
import kd.tdc.sucp.business.application.service.echelon.CheckSuccessorStatusNewParam;
import kd.tdc.sucp.business.application.service.echelon.EchelonApplicationService;
import kd.tdc.sucp.business.application.service.echelon.EchelonBillApplicationService;
import kd.tdc.sucp.common.enums.AddInEchelonErrorEnum;
import kd.tdc.sucp.common.enums.BillTypeEnum;

public class BillSaveValidator extends AbstractValidator {

    @Override
    public void validate() {

        CandidateApplicationService CANDIDATE = new CandidateApplicationService();
        EchelonApplicationService ECHELON = new EchelonApplicationService();
        EchelonBillApplicationService BILL = new EchelonBillApplicationService();
        IKeyPositionApplicationService POSITION = IKeyPositionApplicationService.getInstance();

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        Set<Long> employeeIds = Arrays.stream(dataEntities).map(item -> item.getDataEntity().getLong("employee_id")).collect(Collectors.toSet());
        Set<Long> targetIds = Arrays.stream(dataEntities).map(item -> item.getDataEntity().getLong("target_id")).collect(Collectors.toSet());
        DynamicObject[] targetDys = POSITION.qfilterKeyPosQuery("id,isexceptional,enable", new QFilter[]{new QFilter("id", "in", targetIds)});
        // Indexes key positions by id; the merge function keeps the first row if the query returns
        // one id twice, so toMap does not throw IllegalStateException.
        Map<Long, DynamicObject> targetDyMap = Arrays.stream(targetDys).collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj, (v1, v2) -> v1));
        Set<Long> departIds = ECHELON.getEmployeeDeparts(new ArrayList<>(employeeIds));
        Map<Long, List<Long>> incMap = CANDIDATE.getIncumbentMap4Target(targetIds);
        Map<Long, List<DynamicObject>> employeeByTargetMap = ECHELON.getEmployeeByTargetIds(targetIds);
        Map<Long, List<DynamicObject>> unSubmitEmployeeMap =  BILL.getUnSubmitEmployeeByTargets(targetIds);

        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject billDy = dataEntities[i].getDataEntity();
            long targetId = billDy.getLong("target_id");
            DynamicObject targetDy = targetDyMap.get(targetId);
            String isExceptional = targetDy.getString("isexceptional");// 关键岗位是否异常
            String isEnable = targetDy.getString("enable");// 关键岗位是否启用
            long employeeId = billDy.getLong("employee_id");

            /**
             * 关键岗位是异常或禁用状态，不允许添加人员
             */
            if ("1".equals(isExceptional) || "0".equals(isEnable)) {
                // An isexceptional of "1" or an enable of "0" blocks the bill, and continue skips
                // the type rules so this is the only message it gets.
                this.addErrorMessage(dataEntities[i], ResManager.loadKDString("所选关键岗位异常。", "BillSaveValidator_0", "tdc-sucp-opplugin", new Object[0]));
                continue;
            }

            String type = billDy.getString("type"); // 单据类型
            if (BillTypeEnum.NOMINATE.getNumber().equals(type)) {
                // The batch maps travel in one parameter object so the service reuses them rather
                // than querying per bill; "save" names the running operation. A null result means
                // the nominate bill passed.
                AddInEchelonErrorEnum addInEchelonErrorEnum = ECHELON.checkSuccessorStatusNew(new CheckSuccessorStatusNewParam("save", billDy, this.getOption(), departIds, incMap, employeeByTargetMap, unSubmitEmployeeMap));
                if (addInEchelonErrorEnum != null) {
                    this.addErrorMessage(dataEntities[i], addInEchelonErrorEnum.getErrMsg().getLoadKDString());
                }
            }

            // A nominate bill also reaches this test but fails it, so each bill runs at most one
            // of the two type branches.
            if (BillTypeEnum.ADJUST.getNumber().equals(type) || BillTypeEnum.REMOVE.getNumber().equals(type)) {
                // A departed employee stops here with the DEPART message, before the existing-bill
                // check runs.
                if (!CollectionUtils.isEmpty(departIds) && departIds.contains(employeeId)) {
                    this.addErrorMessage(dataEntities[i], AddInEchelonErrorEnum.DEPART.getErrMsg().getLoadKDString());
                    continue;
                }
                // 校验不通过，返回true
                if (ECHELON.isCheckExistBills("save", billDy, employeeByTargetMap, unSubmitEmployeeMap)) {
                    // Reached when isCheckExistBills, given the current members and unsubmitted
                    // bills for the target, returns true for this bill.
                    this.addErrorMessage(dataEntities[i], ResManager.loadKDString("所选人员处理状态发生变更，请刷新页面。", "BillSaveValidator_1", "tdc-sucp-opplugin", new Object[0]));
                }
            }
        }
    }
}
