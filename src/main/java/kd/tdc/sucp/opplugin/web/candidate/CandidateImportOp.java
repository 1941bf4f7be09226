/*
 * Creates candidate records from imported rows by matching each row to a talent file. Talent files
 * with data status 1 are fetched in one query for all imported numbers and grouped by number, and
 * one more query fetches service length records for their employees. Each row is then matched on
 * number and organization and copied into a fresh candidate object, and all built candidates are
 * saved together at the end. Rows with no matching talent file produce no candidate and no
 * message.
 */
package kd.tdc.sucp.opplugin.web.candidate;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.sucp.business.application.external.ExternalDataService;
import kd.tdc.sucp.business.application.service.CandidateApplicationService;
import kd.tdc.sucp.common.enums.NominateStatusEnum;
import kd.tdc.tdcs.bussiness.application.service.TalentFileApplicationService;

/**
 * 候选人-导入候选人-操作插件
 */
public final class CandidateImportOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.addAll(Lists.newArrayList("nominatestatus","referrer","talentfile","bill","target"
                ,"ready","recommandop","employee","billno"));
        // The list is set back on the args after appending, so the extra fields are part of the
        // load.
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 导入时不添加校验器
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        CandidateApplicationService CANDIDATE = new CandidateApplicationService();
        DynamicObject[] dataEntities = args.getDataEntities();
        Set<String> nums = Arrays.stream(dataEntities).map(item -> item.getString("number")).collect(Collectors.toSet());
        // 查询人才档案
        DynamicObject[] talentDys = getTalentFiles(nums);
        Map<String, List<DynamicObject>> talentMap = Arrays.stream(talentDys).collect(Collectors.groupingBy(dynamic -> dynamic.getString("number")));
        // 查询服务年限
        Set<Long> employeeIds = Arrays.stream(talentDys).map(o -> o.getLong("employee.id")).collect(Collectors.toSet());
        DynamicObject[] perserlens = ExternalDataService.getPerserlens("id,employee, comserviceyear, socialworkage", new ArrayList<Long>(employeeIds));
        // Maps employee id to service length record id; when an employee has several records, the
        // merge function keeps the first one seen.
        Map<Long, Long> perserleMap = Arrays.stream(perserlens).collect(Collectors.toMap(k -> k.getLong("employee.id"), v->v.getLong("id"), (k1, k2) -> k1));
        List<DynamicObject> emptyObjects = new ArrayList<>(dataEntities.length);

        // 导入候选人
        for (DynamicObject obj : dataEntities) {
            String number = obj.getString("number");
            // 优先取org_id，为0时取org
            long org_id = obj.getLong("org_id");
            // Example: a row with org_id 0 and org 100 uses 100, while an org_id of 200 wins over
            // any org value; the result is compared with the talent file's org.id.
            long orgId = org_id == 0 ? obj.getLong("org"):org_id;
            // 按编号获取人才档案
            List<DynamicObject> list = talentMap.get(number);
            if (!CollectionUtils.isEmpty(list)) {
                // Several talent files can share a number across organizations, so only the first
                // one in the row's organization is used.
                DynamicObject talent = list.stream().filter(dy -> orgId == dy.getLong("org.id")).findFirst().orElse(null);
                if (!Objects.isNull(talent)) {
                    //构造空的动态实体
                    DynamicObject dy = CANDIDATE.generateEmptyDynamicObject();
                    dy.set("number", number);
                    dy.set("name", obj.getLocaleString("name"));
                    long employeeId = talent.getLong("employee.id");
                    dy.set("employee", employeeId);
                    // This is null when the employee has no service length record.
                    dy.set("perserlen", perserleMap.get(employeeId));
                    dy.set("talentfile", talent.getLong("id"));
                    dy.set("target", obj.getLong("target.id"));
                    dy.set("ready", obj.getLong("ready.id"));
                    dy.set("referrer", obj.getLong("referrer.id"));
                    dy.set("recsource", obj.getLong("recsource.id"));
                    dy.set("recommandop", obj.getString("recommandop"));
                    // New candidates always start with nomination status 10, enabled and status C,
                    // with the current user as creator, whatever the imported row held.
                    dy.set("nominatestatus", NominateStatusEnum.BE_NOMINATE.getStatus());
                    dy.set("creator", RequestContext.get().getCurrUserId());
                    dy.set("enable", "1");
                    dy.set("status", "C");
                    dy.set("org", obj.getLong("org.id"));
                    dy.set("adminorg", talent.getLong("affiliateadminorg.id"));
                    emptyObjects.add(dy);
                }
            }
        }
        // Saves the whole batch in one call; when no row matched, an empty array is passed.
        CANDIDATE.save(emptyObjects.toArray(new DynamicObject[0]));
    }

    private DynamicObject[] getTalentFiles(Set<String> numberList) {
        TalentFileApplicationService TALENT_FILE = new TalentFileApplicationService();
        // 查询人才档案
        QFilter qFilter = new QFilter("number",  "in" , numberList);
        QFilter statusFilter =  new QFilter("datastatus",  "=" ,"1");
        return TALENT_FILE.query("id,number,name,org,affiliateadminorg,employee", new QFilter[]{qFilter, statusFilter});
    }
}
