/*
 * Handles candidate saves: it loads the listed extra fields, adds the candidate save validator and
 * cancels the operation when the isopcancel option is 1. The transaction step adds nothing beyond
 * the base behaviour.
 */
package kd.tdc.sucp.opplugin.web.candidate;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.sucp.opplugin.validator.candidate.CandidateSaveValidator;

public final class CandidateSaveOp extends HRDataBaseOp {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        Collections.addAll(fieldKeys, "nominatestatus","referrer","bill","target","ready","recommandop","employee","billno");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new CandidateSaveValidator());
    }


    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        //获取参数
        OperateOption option = this.getOption();
        String isOpCancel = option.getVariableValue("isopcancel", null);
        //点击取消处理
        if(HRStringUtils.equals(isOpCancel, "1")){
            args.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
    }
}
