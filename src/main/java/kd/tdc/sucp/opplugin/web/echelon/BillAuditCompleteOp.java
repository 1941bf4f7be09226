/*
 * Finishes an approved queue application bill. For each bill in the operation, it reloads the
 * stored bill and picks one of three handlers by the bill's type. The handler updates or deletes
 * the echelon record, writes an echelon history row carrying the bill id, passes the bill to the
 * successor service and saves the bill with billstatus "C"; nominate bills also move their
 * candidate to the nominating status. Each handler opens its own transaction handle and rethrows
 * any failure, which ends the loop. After the operation transaction, the successor count of each
 * bill's target key position is recomputed and stored.
 */
package kd.tdc.sucp.opplugin.web.echelon;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.sucp.business.application.service.CandidateApplicationService;
import kd.tdc.sucp.business.application.service.IKeyPositionApplicationService;
import kd.tdc.sucp.business.application.service.SuccessorApplicationService;
import kd.tdc.sucp.business.application.service.echelon.EchelonApplicationService;
import kd.tdc.sucp.business.application.service.echelon.EchelonBillApplicationService;
import kd.tdc.sucp.business.application.service.echelon.EchelonHisApplicationService;
import kd.tdc.sucp.business.application.service.echelon.EchelonHisSaveParam;
import kd.tdc.sucp.common.enums.BillTypeEnum;
import kd.tdc.sucp.common.enums.ChangeTypeEnum;
import kd.tdc.sucp.common.enums.NominateStatusEnum;

/**
 * @Description 队列申请单-审批通过
 */
public final class BillAuditCompleteOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(BillAuditCompleteOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // Adds the bill fields the approval needs to the set the framework loads onto the
        // operation's data entities, while the handlers below read from the bill reloaded by id.
        fieldKeys.addAll(Lists.newArrayList("target", "toready", "echelon", "talentfileorg", "employee", "type",
                "candidate"));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        EchelonBillApplicationService BILL = new EchelonBillApplicationService();

        final DynamicObject[] dataEntities = args.getDataEntities();
        LOG.info("BillAuditCompleteOp->dataEntities.length{}", dataEntities.length);

        for (DynamicObject billDy : dataEntities) {
            long billId = billDy.getLong("id");
            // The handlers get this reloaded bill, not billDy, so fields such as echelon_id and
            // fromready come from the record returned by load and not from the prepared field
            // list.
            DynamicObject bill = BILL.load(billId);
            LOG.info("BillAuditCompleteOp-> bill:{}", bill);

            // A bill that cannot be loaded is only logged. The loop goes on to the next bill and
            // no exception is raised.
            if (bill != null) {
                String billType = bill.getString("type");
                LOG.info("BillAuditCompleteOp-> billType:{}", billType);
                // 处理 新增申请单
                if (BillTypeEnum.NOMINATE.getNumber().equals(billType)) dealAddBill(bill);
                // 处理 调整申请单
                if (BillTypeEnum.ADJUST.getNumber().equals(billType)) dealAdjustBill(bill);
                // 处理 移除申请单
                if (BillTypeEnum.REMOVE.getNumber().equals(billType)) dealRemoveBill(bill);
            } else LOG.error("BillAuditCompleteOp-> bill is not exist!");
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs afterOperationArgs) {
        super.afterExecuteOperationTransaction(afterOperationArgs);
        EchelonBillApplicationService BILL = new EchelonBillApplicationService();
        final DynamicObject[] dataEntities = afterOperationArgs.getDataEntities();
        LOG.info("BillAuditCompleteOp->afterExecuteOperationTransaction,dataEntities.length{}", dataEntities.length);
        for (DynamicObject billDy : dataEntities) {
            LOG.info("BillAuditCompleteOp->afterExecuteOperationTransaction,billDy:{}", billDy);
            // Queries only the target of this bill by its id. The first row's "target.id" is the
            // key position whose count is refreshed, and a null or empty result skips the bill.
            DynamicObjectCollection dynamicObjectCollection = BILL.queryById("target", billDy.getLong("id"));
            if (dynamicObjectCollection != null && !dynamicObjectCollection.isEmpty()) {
                // Runs after the transactional work, so the count reflects the echelons added in
                // dealAddBill or deleted in dealRemoveBill during this operation.
                updateTargetSucCount(dynamicObjectCollection.get(0).getLong("target.id"));
            }
        }

    }

    /**
     * 处理移除申请单，更新队列相关数据。
     *
     * @param billDy 移除申请单数据
     */
    private void dealRemoveBill(DynamicObject billDy) {
        // For a remove approval the echelon is deleted first. The history row is then built from
        // the bill's own target, fromready, toready and employee, which are still available after
        // the echelon is gone.
        SuccessorApplicationService SUCCESSOR = new SuccessorApplicationService();
        EchelonApplicationService ECHELON = new EchelonApplicationService();
        EchelonBillApplicationService BILL = new EchelonBillApplicationService();
        EchelonHisApplicationService HIS = new EchelonHisApplicationService();
        // 获取申请单后备id
        long echelonId = billDy.getLong("echelon_id");
        // The target is read before the transaction handle is opened and is only used for the
        // history record.
        DynamicObject target = billDy.getDynamicObject("target");
        // 获取事务
        TXHandle txhandle = TX.required();
        // Any exception from the services marks the handle for rollback and is rethrown wrapped in
        // RuntimeException, so the operation fails rather than keeping part of the change. The
        // finally block closes the handle on both paths.
        try {
            // 删除队列
            ECHELON.deleteEchelon(echelonId);
            // 保存备选后备历史表
            DynamicObject fromReady = billDy.getDynamicObject("fromready");
            DynamicObject toReady = billDy.getDynamicObject("toready");
            DynamicObject employee = billDy.getDynamicObject("employee");
            ChangeTypeEnum changeType = ChangeTypeEnum.REMOVE_SUCCESSOR;
            long billId = billDy.getLong("id");
            HIS.save(new EchelonHisSaveParam(target, fromReady, toReady, employee, changeType, billId));
            // 撤销备选候选人
            SUCCESSOR.handleSuccessorRemove(billDy);
            // The status is set on the loaded bill and saved only after the successor update, so a
            // failure in handleSuccessorRemove leaves the status unsaved. The bill service takes a
            // collection, so the single bill is wrapped in one.
            billDy.set("billstatus", "C");
            // 保存申请单状态
            DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
            dynamicObjectCollection.add(billDy);
            BILL.save(dynamicObjectCollection);
        } catch (Exception exc) {
            // This handler logs only the exception message, while the adjust and nominate handlers
            // log the full exception.
            LOG.error("BillAuditCompleteOp->dealRemoveBill exception {}", exc.getMessage());
            txhandle.markRollback();
            throw new RuntimeException(exc);
        } finally {
            txhandle.close();
        }
    }

    /**
     * 处理调整申请单，更新队列相关数据。
     *
     * @param billDy 调整申请单数据
     */
    private void dealAdjustBill(DynamicObject billDy) {
        SuccessorApplicationService SUCCESSOR = new SuccessorApplicationService();
        EchelonApplicationService ECHELON = new EchelonApplicationService();
        EchelonBillApplicationService BILL = new EchelonBillApplicationService();
        EchelonHisApplicationService HIS = new EchelonHisApplicationService();
        DynamicObject target = billDy.getDynamicObject("target");
        TXHandle txhandle = TX.required();
        try {
            // 已调整成功
            long echelonId = billDy.getLong("echelon_id");
            // For an adjust approval, one update replaces the echelon's ready value with the
            // bill's toready and writes isprocess back to "0". The history row keeps both
            // fromready and toready, so the change from the old ready value to the new one is
            // recorded.
            DynamicObject echelonDy = ECHELON.getEchelonById(echelonId);
            echelonDy.set("isprocess", "0");
            echelonDy.set("ready", billDy.get("toready"));
            ECHELON.updateEchelon(echelonDy);
            // 保存备选后备历史表
            DynamicObject fromReady = billDy.getDynamicObject("fromready");
            DynamicObject toReady = billDy.getDynamicObject("toready");
            DynamicObject employee = billDy.getDynamicObject("employee");
            ChangeTypeEnum changeType = ChangeTypeEnum.EDIT_READY;
            long billId = billDy.getLong("id");

            // Change type EDIT_READY sets this history row apart from the ADD_SUCCESSOR and
            // REMOVE_SUCCESSOR rows written by the other two handlers.
            HIS.save(new EchelonHisSaveParam(target, fromReady, toReady, employee, changeType, billId));
            // 调整备选候选人
            SUCCESSOR.handleSuccessorAdjust(billDy);
            billDy.set("billstatus", "C");
            // 保存申请单状态
            DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
            dynamicObjectCollection.add(billDy);
            BILL.save(dynamicObjectCollection);
        } catch (Exception exception) {
            LOG.error("BillAuditCompleteOp-> dealAdjustBill error.", exception);
            txhandle.markRollback();
            throw new RuntimeException(exception);
        } finally {
            txhandle.close();
        }
    }

    /**
     * 处理新增申请单：更新队列信息，保存后备历史表，创建备选候选人信息
     *
     * @param billDy 新增申请单数据
     */
    private void dealAddBill(DynamicObject billDy) {
        SuccessorApplicationService SUCCESSOR = new SuccessorApplicationService();
        CandidateApplicationService CANDIDATE = new CandidateApplicationService();
        EchelonApplicationService ECHELON = new EchelonApplicationService();
        EchelonBillApplicationService BILL = new EchelonBillApplicationService();
        EchelonHisApplicationService HIS = new EchelonHisApplicationService();
        DynamicObject target = billDy.getDynamicObject("target");
        TXHandle txhandle = TX.required();
        try {
            // 已提名成功
            long echelonId = billDy.getLong("echelon_id");
            // For a nominate approval only isprocess is written back to "0". Unlike the adjust
            // handler, this one leaves the echelon's ready value as stored.
            DynamicObject echelonDy = ECHELON.getEchelonById(echelonId);
            echelonDy.set("isprocess", "0");
            ECHELON.updateEchelon(echelonDy);
            // 保存备选后备历史表
            DynamicObject fromReady = billDy.getDynamicObject("fromready");
            DynamicObject toReady = billDy.getDynamicObject("toready");
            DynamicObject employee = billDy.getDynamicObject("employee");
            ChangeTypeEnum changeType = ChangeTypeEnum.ADD_SUCCESSOR;
            long billId = billDy.getLong("id");
            HIS.save(new EchelonHisSaveParam(target, fromReady, toReady, employee, changeType, billId));
            // 创建备选候选人
            SUCCESSOR.handleSuccessorNominate(billDy);
            billDy.set("billstatus", "C");
            // 保存申请单状态
            DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
            dynamicObjectCollection.add(billDy);
            // The candidate status change to NOMINATING is the last step. It runs after the bill
            // is saved and gets the same bill as a one-element array, so a failure here also rolls
            // back the echelon, history and bill changes made above.
            BILL.save(dynamicObjectCollection);
            // 改为提名中
            CANDIDATE.updateCandidateStatus(new DynamicObject[]{billDy},
                    NominateStatusEnum.NOMINATING.getStatus());
        } catch (Exception exception) {
            LOG.error("BillAuditCompleteOp-> dealAddBill error.", exception);
            txhandle.markRollback();
            throw new RuntimeException(exception);
        } finally {
            txhandle.close();
        }
    }

    /**
     * 更新关键岗位后备人数
     *
     * @param target 关键岗位id
     */
    private void updateTargetSucCount(long target) {
        EchelonApplicationService ECHELON = new EchelonApplicationService();
        IKeyPositionApplicationService POS = IKeyPositionApplicationService.getInstance();
        // Counts successors for the key position through the echelon service and writes that
        // number into the position's "succount" field. For example, a target with three successors
        // found by the count ends up with succount 3.
        int count = ECHELON.countSuccessorByTargetId(target);
        LOG.info("updateTargetSucCount count:{},target:{}", count, target);
        DynamicObject dynamicObject = POS.queryPkId(target);
        dynamicObject.set("succount", count);
        POS.updateData(new DynamicObject[]{dynamicObject});
    }
}
