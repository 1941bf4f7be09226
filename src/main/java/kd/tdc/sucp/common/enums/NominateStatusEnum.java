/*
 * Candidate nomination states stored as string codes in nominatestatus; getNoBeNominateStatus
 * compares against the BE_NOMINATE code.
 */
package kd.tdc.sucp.common.enums;

/**
 * 候选人提名状态
 */
public enum NominateStatusEnum {
    // 待提名
    BE_NOMINATE("10"),
    // 提名中
    NOMINATING("20"),
    // 已忽略
    IGNORED("30");

    private final String status;

    NominateStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
