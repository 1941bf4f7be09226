/*
 * Cancels submission of echelon application bills. Before the transaction, the operation is
 * cancelled when the "isopcancel" option is "1". Inside the transaction, each bill is handled by
 * its type. A nominate bill has its echelon deleted and its candidate status reset to nominating.
 * An adjust or remove bill has its adjustment terminated. Any failure is logged and rethrown as a
 * business exception carrying the original message.
 */
package kd.tdc.sucp.opplugin.web.echelon;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.sucp.business.application.service.CandidateApplicationService;
import kd.tdc.sucp.business.application.service.echelon.EchelonApplicationService;
import kd.tdc.sucp.common.enums.BillTypeEnum;
import kd.tdc.sucp.common.enums.NominateStatusEnum;

/**
 * 梯队申请单取消提交
 *
 */
public final class BillUnSubmitOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(BillUnSubmitOp.class);

    /**
     * Appends the fields that the transaction step reads from each bill, such as "type" and
     * "echelon.id", to the loaded field list.
     */
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.addAll(
                Lists.newArrayList("target", "toready", "echelon", "employee",
                        "type", "candidate"));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        // Only the exact string "1" cancels the operation; an absent variable defaults to null and
        // lets it proceed.
        OperateOption option = this.getOption();
        // 判断是否操作校验失败
        String isOpCancel = option.getVariableValue("isopcancel", null);
        // 异常场景取消
        if (HRStringUtils.equals(isOpCancel, "1")) {
            args.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        CandidateApplicationService CANDIDATE = new CandidateApplicationService();
        EchelonApplicationService ECHELON = new EchelonApplicationService();

        // A null or empty bill array ends the step without calling either service.
        DynamicObject[] billArr = args.getDataEntities();
		if (billArr == null || billArr.length == 0) {
			return;
		}
		try {
			// Bills are processed one at a time, so an exception on one bill stops the bills after
			// it.
			Arrays.stream(billArr).forEach(bill -> {
				String type = bill.getString("type");
				long echelonId = bill.getLong("echelon.id");

				// 提名申请单
				if (BillTypeEnum.NOMINATE.getNumber().equals(type)) {
					// 回写候选人状态
					ECHELON.deleteEchelon(echelonId);
					// The echelon is deleted before the status is written back, and the bill is
					// wrapped in a one-element array. Bills whose type matches none of the three
					// enums are skipped silently.
					CANDIDATE.updateCandidateStatus(new DynamicObject[] { bill }, NominateStatusEnum.NOMINATING.getStatus());
				}
				// 调整申请单
				else if (BillTypeEnum.ADJUST.getNumber().equals(type) || BillTypeEnum.REMOVE.getNumber().equals(type)) {
					// The bill goes into a fresh collection because terminateAdjust takes a
					// collection rather than a single object.
					DynamicObjectCollection dys = new DynamicObjectCollection();
					dys.add(bill);
					// 改完调整状态
					ECHELON.terminateAdjust(dys);
				}
			});
		} catch (Exception exception) {
			LOG.error("ECHELON.deleteEchelon is error", exception);
			// Only the message is passed on; the full stack trace goes to the log on the line
			// above.
			throw new KDBizException(exception.getMessage());
		}
    }
}
