/*
 * Reasons returned by EchelonApplicationService.checkSuccessorStatusNew. Each reason holds a
 * localisable message in the tdc-sucp-common resource project.
 */
package kd.tdc.sucp.common.enums;

import kd.bos.dataentity.resource.KDStringBridge;

/**
 * 加入继任梯队的校验失败原因
 */
public enum AddInEchelonErrorEnum {
    // 已离职
    DEPART(new KDStringBridge("该人员已离职。", "AddInEchelonErrorEnum_0", "tdc-sucp-common")),
    // 已是在任者
    INCUMBENT(new KDStringBridge("已是对应关键岗位在任者，无需添加。", "AddInEchelonErrorEnum_1", "tdc-sucp-common")),
    // 已在继任梯队
    IN_ECHELON(new KDStringBridge("已是对应关键岗位继任者，无需添加。", "AddInEchelonErrorEnum_2", "tdc-sucp-common")),
    // 存在未提交的申请单
    UNSUBMITTED_BILL(new KDStringBridge("该人员已存在未提交的申请单。", "AddInEchelonErrorEnum_3", "tdc-sucp-common"));

    private final KDStringBridge errMsg;

    AddInEchelonErrorEnum(KDStringBridge errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * Callers receive the bridge itself, not resolved text.
     */
    public KDStringBridge getErrMsg() {
        return errMsg;
    }
}
