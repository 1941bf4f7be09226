/*
 * Reads and updates successor-candidate records and answers the questions asked around them: which
 * employees already hold enabled candidate rows, which have departed, who currently holds a key
 * position's posts or jobs, and which candidates have left the to-be-nominated state. Most methods
 * share one helper bound to the candidate entity. The departure and incumbent lookups query the
 * employee entity directly, and the incumbent lookup also reads key positions through
 * IKeyPositionApplicationService.
 */
package kd.tdc.sucp.business.application.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.sucp.common.enums.NominateStatusEnum;

/**
 * 继任候选人
 */
public class CandidateApplicationService {
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("sucp_candidate");

    /**
     * 员工已启用的候选人记录，按员工分组
     */
    public Map<Long, List<DynamicObject>> existCandidate(Set<Long> employeeIds) {
        DynamicObject[] candidates = helper.query("id,employee,target,ready",
                new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter("enable", "=", "1")});
        // Grouping by employee.id means an employee with two enabled rows (say two targets) maps
        // to a list of two, and an employee without rows gets no key at all.
        return Arrays.stream(candidates).collect(Collectors.groupingBy(o -> o.getLong("employee.id")));
    }

    /**
     * 已离职员工的主键
     */
    public Set<Long> getDeparts(Collection<Long> employeeIds) {
        DynamicObject[] employees = new HRBaseServiceHelper("employee").query("id,depart",
                new QFilter[]{new QFilter("id", "in", employeeIds), new QFilter("depart", "=", "1")});
        return Arrays.stream(employees).map(o -> o.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 关键岗位的在任者：岗位在其 mulpos 中或职位在其 muljob 中的员工
     */
    public Map<Long, List<Long>> getIncumbentMap4Target(Set<Long> targetIds) {
        DynamicObject[] targets = IKeyPositionApplicationService.getInstance().qfilterKeyPosQuery("id,mulpos,muljob",
                new QFilter[]{new QFilter("id", "in", targetIds)});
        // Every employee is loaded with a null filter, once per call, and matched in memory
        // against each target in the loop below.
        DynamicObject[] employees = new HRBaseServiceHelper("employee").query("id,position,job", null);
        Map<Long, List<Long>> incumbentMap = new HashMap<>();
        for (DynamicObject target : targets) {
            Set<Long> posIds = KeyPositionApplicationServiceImpl.baseDataIds(target, "mulpos");
            Set<Long> jobIds = KeyPositionApplicationServiceImpl.baseDataIds(target, "muljob");
            // Each requested target that was found gets an entry even when nobody matches, so the
            // map holds an empty list rather than a missing key. A match on either field is
            // enough: an employee on post 50, which is in mulpos, counts even if their job is not
            // in muljob.
            incumbentMap.put(target.getLong("id"), Arrays.stream(employees)
                    .filter(o -> posIds.contains(o.getLong("position.id")) || jobIds.contains(o.getLong("job.id")))
                    .map(o -> o.getLong("id")).collect(Collectors.toList()));
        }
        return incumbentMap;
    }

    /**
     * 提名状态不是待提名的候选人主键
     */
    public Set<Long> getNoBeNominateStatus(Set<Long> candidateIds) {
        DynamicObject[] candidates = helper.query("id,nominatestatus", new QFilter[]{new QFilter("id", "in", candidateIds)});
        // Rows whose nominatestatus equals the BE_NOMINATE code "10" are dropped; "20", "30" and a
        // null status are all returned.
        return Arrays.stream(candidates)
                .filter(o -> !NominateStatusEnum.BE_NOMINATE.getStatus().equals(o.getString("nominatestatus")))
                .map(o -> o.getLong("id")).collect(Collectors.toSet());
    }

    public DynamicObject[] qfilterQuerys(String fields, QFilter[] filters) {
        return helper.query(fields, filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return helper.generateEmptyDynamicObject();
    }

    public void save(DynamicObject[] candidates) {
        helper.save(candidates);
    }

    /**
     * 申请单关联的候选人改为 status
     */
    public void updateCandidateStatus(DynamicObject[] bills, String status) {
        // Bills that point at the same candidate collapse to one id in the set, so each candidate
        // is loaded and saved once.
        Set<Long> candidateIds = Arrays.stream(bills).map(o -> o.getLong("candidate_id")).collect(Collectors.toSet());
        DynamicObject[] candidates = helper.query("id,nominatestatus", new QFilter[]{new QFilter("id", "in", candidateIds)});
        for (DynamicObject candidate : candidates) {
            candidate.set("nominatestatus", status);
        }
        helper.save(candidates);
    }
}
