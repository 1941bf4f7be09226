/*
 * Validates echelon bills on submit with the same rules as save, plus batch-level checks when the
 * option variable source equals "2". Bills may arrive with a zero target_id or toready_id, so
 * every id falls back to the target or toready field. The batch id sets use the same fallback so
 * the lookups inside the loop find their rows. In source 2 mode the batch is counted by employee
 * and target and by target and ready level, and candidate statuses are fetched; these feed the
 * duplicate-nomination, status and echelon-limit checks. Each bill stops at its first error.
 */
package kd.tdc.sucp.opplugin.validator.echelon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.sucp.business.application.service.CandidateApplicationService;
import kd.tdc.sucp.business.application.service.IKeyPositionApplicationService;
import kd.tdc.sucp.business.application.service.ReadyApplicationService;
import kd.tdc.sucp.business.application.service.echelon.CheckSuccessorStatusNewParam;
import kd.tdc.sucp.business.application.service.echelon.EchelonApplicationService;
import kd.tdc.sucp.business.application.service.echelon.EchelonBillApplicationService;
import kd.tdc.sucp.common.enums.AddInEchelonErrorEnum;
import kd.tdc.sucp.common.enums.BillTypeEnum;

public class BillSubmitValidator extends AbstractValidator {

    @Override
    public void validate() {

        CandidateApplicationService CANDIDATE = new CandidateApplicationService();
        EchelonApplicationService ECHELON = new EchelonApplicationService();
        EchelonBillApplicationService BILL = new EchelonBillApplicationService();
        IKeyPositionApplicationService POSITION = IKeyPositionApplicationService.getInstance();
        ReadyApplicationService readyApplicationService = new ReadyApplicationService();

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        Set<Long> employeeIds = Arrays.stream(dataEntities).map(item -> item.getDataEntity().getLong("employee_id")).collect(Collectors.toSet());
        // 与循环中一致，目标主键为0时取 target 的值
        Set<Long> targetIds = Arrays.stream(dataEntities).map(item -> {
            long target_id = item.getDataEntity().getLong("target_id");
            // For example, a row with target_id 0 and target 42 contributes 42, the same id the
            // loop computes for it.
            return target_id == 0L ? item.getDataEntity().getLong("target") : target_id;
        }).collect(Collectors.toSet());
        DynamicObject[] targetDys = POSITION.qfilterKeyPosQuery("id,name,isexceptional,enable", new QFilter[]{new QFilter("id", "in", targetIds)});
        Map<Long, DynamicObject> targetDyMap = Arrays.stream(targetDys).collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj, (v1, v2) -> v1));
        Set<Long> departIds = ECHELON.getEmployeeDeparts(new ArrayList<>(employeeIds));
        Map<Long, List<Long>> incMap = CANDIDATE.getIncumbentMap4Target(targetIds);
        Map<Long, List<DynamicObject>> employeeByTargetMap = ECHELON.getEmployeeByTargetIds(targetIds);
        Map<Long, List<DynamicObject>> unSubmitEmployeeMap =  BILL.getUnSubmitEmployeeByTargets(targetIds);
        // All ready levels are loaded through listReady and indexed by id; the limit message uses
        // them only to show a ready level's name.
        DynamicObject[] readyDyArr = readyApplicationService.listReady();
        Map<Long, DynamicObject> readyDyMap = Arrays.stream(readyDyArr).collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj, (v1, v2) -> v1));


        // Only the value "2" turns on the extra checks. Any other value leaves special false and
        // the three maps null, and the loop reads them only when special is true.
        String source = this.getOption().getVariableValue("source",null);
        boolean special = false;
        Map<String, Long> talentAndTargetMap = null;
        Set<Long> beNominateStatusIds = null;
        Map<String, Long> targetAndReadyMap = null;
        if (HRStringUtils.isNotEmpty(source) && source.equals("2")) {
            // 特殊处理
            special = true;
            // 获取同一个候选人在一个关键岗位中出现多次的缓存map
            talentAndTargetMap = getExistTalentAndTargetMap(dataEntities);
            Set<Long> candidateIds = Arrays.stream(dataEntities).map(item -> item.getDataEntity().getLong("candidate_id")).collect(Collectors.toSet());
            // A bill whose candidate_id is in the set returned by getNoBeNominateStatus is
            // rejected below with the status-changed message.
            beNominateStatusIds = CANDIDATE.getNoBeNominateStatus(candidateIds);

            // 统计同一关键岗位同一梯队出现的次数
            targetAndReadyMap = getExistTargetAndReadyMap(dataEntities);
        }

        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject billDy = dataEntities[i].getDataEntity();
            long target_id = billDy.getLong("target_id");
            // 从其他地方取到的单据，取不出来目标主键 需要手动处理取值
            long targetId = target_id==0L?billDy.getLong("target"):target_id;
            // Uses the fallback id, so rows that came with target_id 0 still find their key
            // position in the map.
            DynamicObject targetDy = targetDyMap.get(targetId);
            String isExceptional = targetDy.getString("isexceptional");// 关键岗位是否异常
            String isEnable = targetDy.getString("enable");// 关键岗位是否启用
            long employeeId = billDy.getLong("employee_id");
            /**
             * 关键岗位是异常或禁用状态，不允许添加人员
             */
            if ("1".equals(isExceptional) || "0".equals(isEnable)) {
                this.addErrorMessage(dataEntities[i], ResManager.loadKDString("所选关键岗位异常。", "BillSubmitValidator_0", "tdc-sucp-opplugin", new Object[0]));
                continue;
            }

            String type = billDy.getString("type");
            if (BillTypeEnum.NOMINATE.getNumber().equals(type)) {

                // Runs in submit mode; only when it returns null do the source 2 checks get a
                // chance to run.
                AddInEchelonErrorEnum addInEchelonErrorEnum = ECHELON.checkSuccessorStatusNew(new CheckSuccessorStatusNewParam("submit", billDy, this.getOption(), departIds, incMap, employeeByTargetMap, unSubmitEmployeeMap));
                if (addInEchelonErrorEnum != null) {
                    this.addErrorMessage(dataEntities[i], addInEchelonErrorEnum.getErrMsg().getLoadKDString());
                    continue;
                } else {
                    if (special) {
                        // 在单据提交之前，校验同一个候选人在同一个关键岗位不能出现重复
                        if (!CollectionUtils.isEmpty(talentAndTargetMap)) {
                            // The key is built like the one in getExistTalentAndTargetMap:
                            // employee 7 on target 42 gives "7_42". A count of 2 means the pair
                            // appears twice in this batch, and every copy is rejected, not only
                            // the later ones.
                            String talentAndTarget = employeeId + "_" + targetId;
                            if (talentAndTargetMap.get(talentAndTarget) != null && talentAndTargetMap.get(talentAndTarget) > 1) {
                                this.addErrorMessage(dataEntities[i], ResManager.loadKDString("候选人重复发起关键岗位提名。", "BillSubmitValidator_2", "tdc-sucp-opplugin", new Object[0]));
                                continue;
                            }
                        }
                        if (!CollectionUtils.isEmpty(beNominateStatusIds)) {
                            long candidateId = billDy.getLong("candidate_id");
                            if (beNominateStatusIds.contains(candidateId)) {
                                this.addErrorMessage(dataEntities[i], ResManager.loadKDString("所选人员的提名状态已发生变更，请刷新页面。", "BillSubmitValidator_3", "tdc-sucp-opplugin", new Object[0]));
                                continue;
                            }
                        }
                        // 校验梯队数量
                        // 对于批量提交过来的没有设置值【或0】，手动处理
                        long readyId = billDy.getLong("toready_id");
                        // Same zero fallback as for the target id, matching
                        // getExistTargetAndReadyMap so this bill's key lines up with the batch
                        // counts.
                        readyId = readyId == 0L?billDy.getLong("toready"):readyId;
                        // Passes the in-batch counts per target and ready level together with
                        // current members and unsubmitted bills; true means the ready level is
                        // over its limit.
                        boolean flag = ECHELON.isEchelonLimits(employeeByTargetMap, unSubmitEmployeeMap, targetAndReadyMap, targetId, readyId);
                        if (flag) {
                            // 超过梯队上限
                            DynamicObject readyDy = readyDyMap.get(readyId);
                            this.addErrorMessage(dataEntities[i], ResManager.loadKDString("{0}的{1}已达到上限100人。", "BillSubmitValidator_4", "tdc-sucp-opplugin", new Object[]{targetDy.getString("name"), readyDy.getString("name")}));
                            continue;
                        }
                    }
                }
            }

            // Adjust and remove bills never enter the source 2 checks. They get the same depart
            // and existing-bill checks as on save, with "submit" as the mode.
            if (BillTypeEnum.ADJUST.getNumber().equals(type) || BillTypeEnum.REMOVE.getNumber().equals(type)) {
                if (!CollectionUtils.isEmpty(departIds) && departIds.contains(employeeId)) {
                    this.addErrorMessage(dataEntities[i], AddInEchelonErrorEnum.DEPART.getErrMsg().getLoadKDString());
                    continue;
                }
                // 校验不通过，返回true
                if (ECHELON.isCheckExistBills("submit", billDy, employeeByTargetMap, unSubmitEmployeeMap)) {
                    this.addErrorMessage(dataEntities[i], ResManager.loadKDString("所选人员处理状态发生变更，请刷新页面。", "BillSubmitValidator_1", "tdc-sucp-opplugin", new Object[0]));
                }
            }


        }
    }

    /**
     * Counts bills per target and ready-level pair within the batch, using the same zero fallbacks
     * as the main loop. Each row becomes a two-entry map, and the maps are grouped by
     * "target_ready"; for example, three rows for target 42 at ready 5 give {"42_5": 3}.
     */
    private Map<String, Long> getExistTargetAndReadyMap(ExtendedDataEntity[] dataEntities) {
        List<Map<String, Long>> list = new ArrayList<>(10);
        for(ExtendedDataEntity entity : dataEntities){
            Map<String, Long> map = new HashMap<>();
            DynamicObject billDy = entity.getDataEntity();
            long target_id = billDy.getLong("target_id");
            long targetId = target_id==0L?billDy.getLong("target"):target_id;
            long readyId = billDy.getLong("toready_id");
            readyId = readyId==0L?billDy.getLong("toready"):readyId;
            map.put("ready",readyId);
            map.put("target",targetId);
            list.add(map);
        }
        return list.stream()
                .collect(Collectors.groupingBy(obj -> obj.get("target") + "_" + obj.get("ready"), Collectors.counting()));
    }

    /**
     * Counts bills per employee and target pair, with the same zero fallback for the target. For
     * example, two bills for employee 7 on target 42 give {"7_42": 2}, which the loop treats as a
     * duplicate nomination. The key puts the employee first, unlike the target-then-ready key
     * above.
     */
    private Map<String, Long> getExistTalentAndTargetMap(ExtendedDataEntity[] dataEntities) {
        List<Map<String, Long>> list = new ArrayList<>(10);
        for(ExtendedDataEntity entity : dataEntities){
            Map<String, Long> map = new HashMap<>();
            DynamicObject billDy = entity.getDataEntity();
            long target_id = billDy.getLong("target_id");
            long targetId = target_id==0L?billDy.getLong("target"):target_id;
            long employeeId = billDy.getLong("employee_id");
            map.put("employee",employeeId);
            map.put("target",targetId);
            list.add(map);
        }
        return  list.stream()
                .collect(Collectors.groupingBy(obj -> obj.get("employee") + "_" + obj.get("target"), Collectors.counting()));

    }
}
