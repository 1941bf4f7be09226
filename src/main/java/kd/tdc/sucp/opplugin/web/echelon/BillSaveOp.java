/*
 * Save operation for queue application bills. BillSaveValidator must pass, and the caller must not
 * cancel through the isopcancel option. When both hold, every nominate bill in the batch has its
 * candidate status set to BE_NOMINATE inside the operation transaction. Adjust and remove bills
 * get no extra work here beyond the standard save.
 */
package kd.tdc.sucp.opplugin.web.echelon;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.sucp.business.application.service.CandidateApplicationService;
import kd.tdc.sucp.common.enums.BillTypeEnum;
import kd.tdc.sucp.common.enums.NominateStatusEnum;
import kd.tdc.sucp.opplugin.validator.echelon.BillSaveValidator;

/**
 * <p>保存<p>
 **/
public final class BillSaveOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(BillSaveOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.addAll(Lists.newArrayList("target", "employee"));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new BillSaveValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        OperateOption option = getOption();
        // The option variable defaults to null, so only an explicit "1" cancels. Cancelling here
        // stops the operation before its transaction, so beginOperationTransaction and its
        // candidate update never run.
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            args.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        CandidateApplicationService CANDIDATE = new CandidateApplicationService();
        DynamicObject[] billArr = args.getDataEntities();
        // A null or empty batch returns before the type filter runs.
        if (billArr == null || billArr.length == 0) return;
        // Keeps only nominate bills. When none are left, updateCandidateStatus still receives an
        // empty array.
        billArr = Arrays.stream(billArr)
                .filter(o -> o.getString("type").equals(BillTypeEnum.NOMINATE.getNumber()))
                .toArray(DynamicObject[]::new);
        CANDIDATE.updateCandidateStatus(billArr, NominateStatusEnum.BE_NOMINATE.getStatus());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
    }
}
