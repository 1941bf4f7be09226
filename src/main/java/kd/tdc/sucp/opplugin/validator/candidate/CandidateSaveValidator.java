/*
 * Checks candidate rows before save, after the parent HR validation has run. Four lookups are
 * built once for the whole batch from the distinct employee and target ids: existing candidates
 * per employee, the depart set, incumbents per target, and echelon successors per employee. Each
 * row is then matched against those lookups. It gets a fatal error for every rule it breaks, so
 * one row can collect several messages.
 */
package kd.tdc.sucp.opplugin.validator.candidate;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.sucp.business.application.service.CandidateApplicationService;
import kd.tdc.sucp.business.application.service.echelon.EchelonApplicationService;

public class CandidateSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // Runs the HRDataBaseValidator checks first, so the rules below add to its messages rather
        // than replace them.
        super.validate();

        CandidateApplicationService CANDIDATE = new CandidateApplicationService();
        EchelonApplicationService ECHELON = new EchelonApplicationService();

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Sets collapse repeats: three rows for employee 7 give one id, so each service below is
        // queried once per batch instead of once per row.
        Set<Long> employeeIds = Arrays.stream(dataEntities).map(item -> item.getDataEntity().getLong("employee_id")).collect(Collectors.toSet());
        Set<Long> targetIds = Arrays.stream(dataEntities).map(item -> item.getDataEntity().getLong("target_id")).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> candidateMap = CANDIDATE.existCandidate(employeeIds);
        Set<Long> departIds = CANDIDATE.getDeparts(employeeIds);
        Map<Long, List<Long>> targetMap = CANDIDATE.getIncumbentMap4Target(targetIds);
        Map<Long, List<DynamicObject>> echelonMap = ECHELON.existEchelonSuc(employeeIds);

        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject dynamicObject = dataEntities[i].getDataEntity();
            long employeeId = dynamicObject.getLong("employee_id");
            long targetId = dynamicObject.getLong("target_id");
            long readyId = dynamicObject.getLong("ready_id");

            // An employee in the depart set is rejected whatever its target or ready level.
            if (!CollectionUtils.isEmpty(departIds) && departIds.contains(employeeId)) {
                this.addFatalErrorMessage(dataEntities[i], ResManager.loadKDString("该候选人已离职。", "CandidateSaveValidator_1", "tdc-sucp-opplugin", new Object[0]));
            }

            if (!CollectionUtils.isEmpty(targetMap)) {
                // Looks up the incumbents of this row's target and rejects the row if its employee
                // is one of them.
                List<Long> empIds = targetMap.get(targetId);
                if (!CollectionUtils.isEmpty(empIds) && empIds.contains(employeeId)) {
                    this.addFatalErrorMessage(dataEntities[i], ResManager.loadKDString("已是对应关键岗位在任者，无需添加。", "CandidateSaveValidator_2", "tdc-sucp-opplugin", new Object[0]));
                }
            }

            // A duplicate means the same employee with the same target and the same ready level.
            // For example, a row for employee 7 on target 3 at ready 2 clashes only with an
            // existing 3/2 record; an existing record on target 3 at another ready level does not
            // block it.
            List<DynamicObject> exists = candidateMap.get(employeeId);
            if (!CollectionUtils.isEmpty(exists)) {
                for (DynamicObject exist : exists) {
                    long extargetId = exist.getLong("target.id");
                    long exreadyId = exist.getLong("ready.id");
                    if (targetId == extargetId && readyId == exreadyId) {
                        this.addFatalErrorMessage(dataEntities[i], ResManager.loadKDString("候选人已存在，无需重复添加。", "CandidateSaveValidator_0", "tdc-sucp-opplugin", new Object[0]));
                    }
                }
            }
            // Same match as above, but against echelon successors, whose target is read through
            // sucptarget.id instead of target.id.
            List<DynamicObject> existEchelons = echelonMap.get(employeeId);
            if (!CollectionUtils.isEmpty(existEchelons)) {
                for (DynamicObject echelon : existEchelons) {
                    long extargetId = echelon.getLong("sucptarget.id");
                    long exreadyId = echelon.getLong("ready.id");
                    if (targetId == extargetId && readyId == exreadyId) {
                        this.addFatalErrorMessage(dataEntities[i], ResManager.loadKDString("已是对应关键岗位继任者，无需添加。", "CandidateSaveValidator_3", "tdc-sucp-opplugin", new Object[0]));
                    }
                }
            }
        }

    }

}
