/*
 * Change kinds for echelon history; EchelonHisApplicationService.save writes getCode into
 * changetype.
 */
package kd.tdc.sucp.common.enums;

/**
 * 继任梯队变动类型，历史记录保存其编码
 */
public enum ChangeTypeEnum {
    // 新增继任者
    ADD_SUCCESSOR("1"),
    // 调整就绪程度
    EDIT_READY("2"),
    // 移除继任者
    REMOVE_SUCCESSOR("3");

    private final String code;

    ChangeTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
