/*
 * Maps each kind of object a key position can reference to its type id and to the multi-select
 * field that holds it, with a localised display name.
 */
package kd.tdc.sucp.common.enums;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 关键岗位关联对象类型：id 为 typemul 引用的类型主键，mulNumber 为对应的多选字段
 */
public enum PositionTypeEnum {
    POSITION(1L, "岗位", "PositionTypeEnum_0", "mulpos"),
    JOB(2L, "职位", "PositionTypeEnum_1", "muljob"),
    ADD_POSITION(3L, "增补岗位", "PositionTypeEnum_2", "muladdpos");

    private final Long id;
    private final String name;
    private final String nameKey;
    private final String mulNumber;

    PositionTypeEnum(Long id, String name, String nameKey, String mulNumber) {
        this.id = id;
        this.name = name;
        this.nameKey = nameKey;
        this.mulNumber = mulNumber;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        // Resolved through ResManager on each call, from name, nameKey and the tdc-sucp-common
        // project.
        return ResManager.loadKDString(name, nameKey, "tdc-sucp-common", new Object[0]);
    }

    public static PositionTypeEnum getEnumByMulNumber(String mulNumber) {
        // "muladdpos" gives ADD_POSITION, while an unknown field name or null gives null.
        return Arrays.stream(values()).filter(type -> type.mulNumber.equals(mulNumber)).findFirst().orElse(null);
    }
}
