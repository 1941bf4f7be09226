/*
 * Immutable value carrying the contents of one history row; EchelonHisApplicationService.save
 * copies each getter into the matching field.
 */
package kd.tdc.sucp.business.application.service.echelon;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.sucp.common.enums.ChangeTypeEnum;

/**
 * 继任梯队历史记录的内容
 */
public class EchelonHisSaveParam {
    private final DynamicObject target;
    /**
     * Readiness before the change, written to fromready.
     */
    private final DynamicObject fromReady;
    /**
     * Readiness after the change, written to toready.
     */
    private final DynamicObject toReady;
    private final DynamicObject employee;
    private final ChangeTypeEnum changeType;
    /**
     * Primary key of the bill that caused the change, stored in the history row's bill field.
     */
    private final long billId;

    public EchelonHisSaveParam(DynamicObject target, DynamicObject fromReady, DynamicObject toReady, DynamicObject employee,
            ChangeTypeEnum changeType, long billId) {
        this.target = target;
        this.fromReady = fromReady;
        this.toReady = toReady;
        this.employee = employee;
        this.changeType = changeType;
        this.billId = billId;
    }

    public DynamicObject getTarget() {
        return target;
    }

    public DynamicObject getFromReady() {
        return fromReady;
    }

    public DynamicObject getToReady() {
        return toReady;
    }

    public DynamicObject getEmployee() {
        return employee;
    }

    public ChangeTypeEnum getChangeType() {
        return changeType;
    }

    public long getBillId() {
        return billId;
    }
}
