/*
 * Ignores candidates one at a time or in a batch. Before the transaction, a batch_ignore can be
 * cancelled through an option. Inside the transaction, each candidate's nomination status is set
 * to ignored, and the linked application bills get status F and a description. After the
 * transaction, each candidate's referrer receives a template message; bill and referrer are among
 * the fields loaded in onPreparePropertys.
 */
package kd.tdc.sucp.opplugin.web.candidate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.sucp.business.application.service.echelon.EchelonBillApplicationService;
import kd.tdc.sucp.common.enums.NominateStatusEnum;
import kd.tdc.sucp.opplugin.validator.candidate.CandidateIgnoreValidator;
import kd.tdc.tdcs.bussiness.application.external.MessageService;

public final class CandidateIgnoreOp extends HRDataBaseOp {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // Adds the fields the later hooks read, such as bill and referrer, to the fields loaded
        // for each record.
        Collections.addAll(fieldKeys, "nominatestatus","referrer","bill","target","ready","recommandop","employee","billno");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new CandidateIgnoreValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        //获取参数
        OperateOption option = this.getOption();
        // Reads the isopcancel option, which is null when it is not set; only the value "1"
        // cancels.
        String isOpCancel = option.getVariableValue("isopcancel", null);
        //获取操作编码
        String operationKey = args.getOperationKey();
        //点击取消处理
        if("batch_ignore".equals(operationKey) && HRStringUtils.equals(isOpCancel, "1")){
            args.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        EchelonBillApplicationService BILL = new EchelonBillApplicationService();
        String operationKey = args.getOperationKey();

        DynamicObject[] dataEntities = args.getDataEntities();

        if("ignore".equals(operationKey) || "batch_ignore".equals(operationKey)){
            //更新为已忽略状态
            for (DynamicObject dataEntity : dataEntities) {
                dataEntity.set("nominatestatus", NominateStatusEnum.IGNORED.getStatus());
            }

            // Candidates are saved before their bills are read. A bill id of 0 means there is no
            // linked bill, so those candidates are left out of the bill id set.
            SaveServiceHelper.update(dataEntities);
            //获取当前操作的数据中的申请单ID
            Set<Long> billIds = Arrays.stream(dataEntities).filter(o -> o.getLong("bill") != 0).
                    map(o -> o.getLong("bill")).collect(Collectors.toSet());
            DynamicObject[] bills = BILL.query(new QFilter[]{new QFilter("id","in",billIds)});
            // Bills are updated only when the query finds some, and every bill found gets the same
            // status and description, however many candidates point to it.
            if (HRArrayUtils.isNotEmpty(bills)){
                Arrays.stream(bills).forEach(bill -> {
                    bill.set("billstatus", "F");
                    String desc = ResManager.loadKDString("申请单已废弃", "CandidateIgnoreOp_0", "tdc-sucp-opplugin", new Object[0]);
                    bill.set("desc", desc);
                });
                SaveServiceHelper.update(bills);
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        MessageService MESSAGE_SERVICE = new MessageService();
        String operationKey = args.getOperationKey();
        if("ignore".equals(operationKey) || "batch_ignore".equals(operationKey)){
            //忽略候选人后通知推荐人
            DynamicObject[] dataEntities = args.getDataEntities();
            // Sends one message per candidate, keyed by the candidate id and the referrer's id;
            // candidates without a referrer are skipped without an error.
            for (DynamicObject dataEntity : dataEntities) {
                long id = dataEntity.getLong("id");
                DynamicObject recommendEmp = dataEntity.getDynamicObject("referrer");
                if (Objects.isNull(recommendEmp)){
                    continue;
                }
                long recommendEmpId = recommendEmp.getLong("id");
                MESSAGE_SERVICE.sendTemplateMessageNoBtn(id,recommendEmpId,
                        "sucp_candidate", "sucp_ignorecandidate");
            }
        }
    }
}
