/*
 * Contract for reading and writing key-position records and the supplementary positions they
 * reference, including the duplicate checks run against other enabled key positions.
 */
package kd.tdc.sucp.business.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 关键岗位与增补岗位
 */
public interface IKeyPositionApplicationService {

    /**
     * Each call returns a new KeyPositionApplicationServiceImpl, so callers share no instance
     * between calls.
     */
    static IKeyPositionApplicationService getInstance() {
        return new KeyPositionApplicationServiceImpl();
    }

    DynamicObject[] qfilterKeyPosQuery(String fields, QFilter[] filters);

    /**
     * Loads one full key-position record by primary key.
     */
    DynamicObject queryPkId(long id);

    void updateData(DynamicObject[] keyPositions);

    /**
     * 编号对应的增补岗位主键
     */
    List<Long> getAddPosIds(List<String> numbers);

    /**
     * 其他已启用的非岗位群关键岗位中，mulField 关联了 ids 之一的
     */
    DynamicObject[] queryKepPosWithNoGroup(List<Long> ids, String mulField, DynamicObject keyPosition, String operateKey);

    /**
     * 其他已启用的岗位群中，mulpos 恰为 posIds 的一个，没有则为 null
     */
    DynamicObject existGroupDy(List<String> addposNumbers, List<Long> posIds, DynamicObject keyPosition);

    /**
     * 以分录行的编号、名称新建增补岗位，未保存的同编号历史行指向它，返回带主键的增补岗位
     */
    DynamicObject saveAddModifyNewPos(DynamicObject entryRow, List<DynamicObject> unsavedHistoryRows, DynamicObjectCollection historyEntry);

    void deleteAddPosByIds(Object[] ids);
}
