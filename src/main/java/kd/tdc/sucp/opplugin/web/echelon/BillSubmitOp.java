/*
 * Submit operation for queue application bills. After BillSubmitValidator passes, and unless
 * isopcancel is "1", the batch is split by bill type. Nominate bills go together to
 * saveEchelonInProcess and then have their candidate status set to BE_NOMINATE. Adjust and remove
 * bills go one at a time to the echelon service's adjust and remove in-process updates.
 * BillAuditCompleteOp later writes the echelon's isprocess back to "0" for approved nominate and
 * adjust bills.
 */
package kd.tdc.sucp.opplugin.web.echelon;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.sucp.business.application.service.CandidateApplicationService;
import kd.tdc.sucp.business.application.service.echelon.EchelonApplicationService;
import kd.tdc.sucp.common.enums.BillTypeEnum;
import kd.tdc.sucp.common.enums.NominateStatusEnum;
import kd.tdc.sucp.opplugin.validator.echelon.BillSubmitValidator;

/**
 * <p>提交<p>
 **/
public final class BillSubmitOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(BillSubmitOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Adds the type and echelon-related fields so that the grouping by "type" and the echelon
        // service calls below have them on the data entities.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.addAll(
                Lists.newArrayList("target", "talentfileorg", "toready", "echelon", "employee", "type", "candidate"));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new BillSubmitValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        OperateOption option = getOption();
        // Works the same way as the switch in BillSaveOp: only an explicit "1" stops the operation
        // before its transaction, so no echelon or candidate change is made.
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
        // A null or empty batch returns with no service calls.
        if (billArr == null || billArr.length == 0) return;
        DynamicObjectCollection nominateDynamicObjectCollection = new DynamicObjectCollection();
        DynamicObjectCollection adjustDynamicObjectCollection = new DynamicObjectCollection();
        DynamicObjectCollection removeDynamicObjectCollection = new DynamicObjectCollection();
        // The three type checks are separate ifs. A bill whose type matches none of the enum
        // numbers goes into no collection and gets no echelon or candidate update on submit.
        Arrays.stream(billArr).forEach(bill -> {
            String type = bill.getString("type");
            if (BillTypeEnum.NOMINATE.getNumber().equals(type)) nominateDynamicObjectCollection.add(bill);
            if (BillTypeEnum.ADJUST.getNumber().equals(type)) adjustDynamicObjectCollection.add(bill);
            if (BillTypeEnum.REMOVE.getNumber().equals(type)) removeDynamicObjectCollection.add(bill);
        });
        // 提交操作处理
        if (!CollectionUtils.isEmpty(nominateDynamicObjectCollection)) {
            submitAddEchelon(nominateDynamicObjectCollection);
            CANDIDATE.updateCandidateStatus(
                    nominateDynamicObjectCollection.toArray(new DynamicObject[0]), NominateStatusEnum.BE_NOMINATE.getStatus());
        }
        if (!CollectionUtils.isEmpty(adjustDynamicObjectCollection)) submitAdjust(adjustDynamicObjectCollection);
        if (!CollectionUtils.isEmpty(removeDynamicObjectCollection)) submitRemove(removeDynamicObjectCollection);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
    }

    /**
     * 新增申请单的提交
     * 更新队列申请处理状态
     *
     * @param dynamicObjectCollection 新增申请单集合
     */
    private void submitAddEchelon(DynamicObjectCollection dynamicObjectCollection) {
        EchelonApplicationService ECHELON = new EchelonApplicationService();
        // 更新队列申请处理状态
        ECHELON.saveEchelonInProcess(dynamicObjectCollection.toArray(new DynamicObject[0]));
    }

    /**
     * 移除申请单的提交
     * 更新队列申请处理状态
     *
     * @param dynamicObjectCollection 移除申请单集合
     */
    private void submitRemove(DynamicObjectCollection dynamicObjectCollection) {
        EchelonApplicationService ECHELON = new EchelonApplicationService();
        dynamicObjectCollection.forEach(ECHELON::updateEchelonInProcessRemove);

    }

    /**
     * 调整申请单的提交
     * 更新队列申请处理状态
     *
     * @param dynamicObjectCollection 调整申请单集合
     */
    private void submitAdjust(DynamicObjectCollection dynamicObjectCollection) {
        EchelonApplicationService ECHELON = new EchelonApplicationService();
        dynamicObjectCollection.forEach(ECHELON::updateEchelonInProcessAdjust);
    }
}
