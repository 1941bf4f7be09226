/*
 * Blocks disabling or deleting readiness records that enabled succession echelons or enabled
 * candidate recommendations still reference. All selected ids are looked up in two batched
 * queries, one for each referencing entity, both filtered on enable = 1. The hits are grouped by
 * their ready id, so each record is checked with a map lookup. Each referenced record gets one
 * fatal error, worded by operation key.
 */
package kd.tdc.sucp.opplugin.validator.ready;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.tdc.sucp.business.application.service.CandidateApplicationService;
import kd.tdc.sucp.business.application.service.echelon.EchelonApplicationService;

public class ReadyDisableAndDeleteValidator extends AbstractValidator {
    @Override
    public void validate() {
        CandidateApplicationService CANDIDATE = new CandidateApplicationService();
        EchelonApplicationService ECHELON = new EchelonApplicationService();
        // 获取当前操作所关联的数据包
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        // Collects the ids of every record in the operation, so each reference query runs once for
        // the whole batch rather than once per record.
        List<Long> readyIds = Arrays.stream(dataEntities).map(item -> item.getDataEntity().getLong("id")).collect(Collectors.toList());
        QFilter filter=new QFilter("ready","in",readyIds);
        QFilter enableFilter=new QFilter("enable","=","1");

       //校验继任梯队是否引用
        DynamicObject[] echelons = ECHELON.qfilterQuery("id,ready",new QFilter[]{filter,enableFilter});
        // Groups the referencing echelons by the readiness id they point to; an id with no
        // references is absent from the map, so the lookup below returns null and counts as empty.
        Map<Long, List<DynamicObject>> echelonMap = Arrays.stream(echelons).collect(Collectors.groupingBy(dynamic -> dynamic.getLong("ready.id")));
        //校验候选人推荐是否引用
        DynamicObject[] candidates = CANDIDATE.qfilterQuerys("id,ready",new QFilter[]{filter,enableFilter});
        Map<Long, List<DynamicObject>> candidateMap = Arrays.stream(candidates).collect(Collectors.groupingBy(dynamic -> dynamic.getLong("ready.id")));
        String operationKey = this.getOperateKey();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 获取当前操作的单据数据
            DynamicObject ready = dataEntity.getDataEntity();
            Long id = ready.getLong("id");
            // Echelon references are checked first, so a record referenced by both an echelon and
            // a candidate gets only the echelon message.
            if (!CollectionUtils.isEmpty(echelonMap.get(id))) {
                // Any operation key other than disable or delete adds no error, even when
                // references exist.
                if (operationKey.equals("disable")) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("该就绪程度已被继任梯队引用，不可禁用。", "ReadyDisableAndDeleteValidator_0", "tdc-sucp-opplugin", new Object[0]));
                } else if (operationKey.equals("delete")) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("该就绪程度已被继任梯队引用，不可删除。", "ReadyDisableAndDeleteValidator_1", "tdc-sucp-opplugin", new Object[0]));
                }
            } else if (!CollectionUtils.isEmpty(candidateMap.get(id))) {
                if (operationKey.equals("disable")) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("该就绪程度已被继任候选人推荐引用，不可禁用。", "ReadyDisableAndDeleteValidator_2", "tdc-sucp-opplugin", new Object[0]));
                } else if (operationKey.equals("delete")) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("该就绪程度已被继任候选人推荐引用，不可删除。", "ReadyDisableAndDeleteValidator_3", "tdc-sucp-opplugin", new Object[0]));
                }
            }
        }
    }
}
