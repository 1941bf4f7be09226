/*
 * Deletes a key position and, in the same transaction, the supplementary positions its entry rows
 * point to. The validator runs before deletion, and deletion then gathers the distinct, non-zero
 * "addpos" ids and passes them to the key-position service.
 */
package kd.tdc.sucp.opplugin.web.keyposition;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.sucp.business.application.service.IKeyPositionApplicationService;
import kd.tdc.sucp.opplugin.validator.keyposition.KeyPositionDeleteValidator;

/**
 * 关键岗位删除
 *
 */
public final class KeyPositionDeleteOp extends HRDataBaseOp {
    /**
     * Leaves the requested field list unchanged.
     */
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // 不需要添加字段
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        /*
         * 预制校验器
         */
        e.addValidator(new KeyPositionDeleteValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // Every data entity's "addposentryentity" rows supply the ids.
        Stream<DynamicObject> entry = Arrays.stream(args.getDataEntities()).flatMap(dy -> dy.getDynamicObjectCollection("addposentryentity").stream());
        // 去重
        Set<Long> addPosIds = entry.filter(o -> o.getLong("addpos.id") != 0L).map(o -> o.getLong("addpos.id"))
            .collect(Collectors.toSet());
        // Rows with addpos.id 0 are dropped, and the Set merges duplicates. For example, rows
        // pointing to 5, 5 and 0 yield {5}.
        deleteAddPos(addPosIds);
    }

    private void deleteAddPos(Set<Long> addPosIds) {
        IKeyPositionApplicationService keyPositionApplicationService = IKeyPositionApplicationService.getInstance();
        // An empty set returns before the service is called, so nothing is deleted.
        if (CollectionUtils.isEmpty(addPosIds)) {
            return;
        }
        keyPositionApplicationService.deleteAddPosByIds(addPosIds.toArray());
    }
}
