/*
 * Discards a queue application bill. After BillTerminateValidator passes, each bill is reloaded by
 * id, given billstatus "F" and a localized discard description, and passed to the bill service's
 * terminate call. BillAuditNotPassOp follows the same steps with status "E".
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
 * @Description 队列申请单-废弃
 */
public final class BillTerminateOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(BillTerminateOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.addAll(Lists.newArrayList("target", "toready", "echelon", "employee", "type", "candidate"));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // Uses the same validator class as the rejection operation, so a bill that can be
        // discarded passes the same check as one that can be rejected.
        args.addValidator(new BillTerminateValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        EchelonBillApplicationService ECHELON_BILL_SERVICE = new EchelonBillApplicationService();
        final DynamicObject[] dataEntities = args.getDataEntities();
        LOG.info("BillTerminateOp->{}", dataEntities.length);
        for (DynamicObject billDy : dataEntities) {
            long billId = billDy.getLong("id");
            // Status and description are set on the record returned by load, not on the
            // operation's data entity, and that record is what terminate receives.
            DynamicObject bill = ECHELON_BILL_SERVICE.load(billId);
            bill.set("billstatus", "F");
            // The text is looked up by key BillTerminateOp_0 in the tdc-sucp-opplugin resource
            // group, with the given Chinese text as the default.
            String desc = ResManager.loadKDString("申请单已废弃", "BillTerminateOp_0", "tdc-sucp-opplugin", new Object[0]);
            bill.set("desc", desc);
            ECHELON_BILL_SERVICE.terminate(bill);
        }
    }
}
