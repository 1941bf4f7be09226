/*
 * Codes compared with a bill's type field; EchelonBillApplicationService.terminate treats NOMINATE
 * "1" apart from every other type.
 */
package kd.tdc.sucp.common.enums;

/**
 * 梯队申请单类型
 */
public enum BillTypeEnum {
    // 提名
    NOMINATE("1"),
    // 调整
    ADJUST("2"),
    // 移除
    REMOVE("3");

    private final String number;

    BillTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
