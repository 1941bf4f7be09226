/*
 * Handles rejection of a queue application bill. BillTerminateValidator runs first. Each bill that
 * passes is reloaded by id, given billstatus "E" and a localized rejection description, and handed
 * to the bill service's terminate call. BillTerminateOp follows the same path with a different
 * status and text.
 */
package kd.tdc.sucp.opplugin.web.echelon;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.sucp.business.application.service.echelon.EchelonBillApplicationService;
import kd.tdc.sucp.opplugin.validator.echelon.BillTerminateValidator;

/**
 * @Description 队列申请单-审批驳回
 */
public final class BillAuditNotPassOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(BillAuditNotPassOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.addAll(Lists.newArrayList("target", "toready", "echelon", "employee", "type", "candidate"));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // Applies the same validator class as BillTerminateOp, so rejection and discard run the
        // same check on a bill.
        args.addValidator(new BillTerminateValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        EchelonBillApplicationService ECHELON_BILL_SERVICE = new EchelonBillApplicationService();
        final DynamicObject[] dataEntities = args.getDataEntities();
        LOG.info("BillAuditNotPassOp->{}", dataEntities.length);
        for (DynamicObject billDy : dataEntities) {
            long billId = billDy.getLong("id");
            // Status and description are set on the record returned by load, not on the
            // operation's data entity, and that record is what terminate receives.
            DynamicObject bill = ECHELON_BILL_SERVICE.load(billId);
            bill.set("billstatus", "E");
            // loadKDString looks up key BillAuditNotPassOp_0 in the tdc-sucp-opplugin resource
            // group and uses the given Chinese text as the default.
            String desc = ResManager.loadKDString("审批不通过", "BillAuditNotPassOp_0", "tdc-sucp-opplugin", new Object[0]);
            bill.set("desc", desc);
            ECHELON_BILL_SERVICE.terminate(bill);
        }
    }
}
