/*
 * Disables key positions. It loads "id" and "isexceptional" and registers the disable validator.
 * The transaction step only defers to the base class, so all checks live in the validator.
 */
package kd.tdc.sucp.opplugin.web.keyposition;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.sucp.opplugin.validator.keyposition.KeyPositionDisableValidator;

/**
 * 关键岗位禁用操作
 *
 */
public final class KeyPositionDisableOp extends HRDataBaseOp {
    private static final Log logger = LogFactory.getLog(KeyPositionDisableOp.class);

    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Adds "id" and "isexceptional" to the loaded fields so the validator can read them.
        fieldKeys.addAll(Lists.newArrayList("id","isexceptional"));
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        /*
         * 预制校验器
         */
        e.addValidator(new KeyPositionDisableValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Adds no work of its own inside the transaction.
        super.beginOperationTransaction(e);
    }
}
