/*
 * Checks, before key positions are enabled, that the positions or jobs they link are still enabled
 * and not already linked by another key position. For each entity, the type ids, linked position
 * ids, job ids and added-position numbers are read from its multi-value fields. A non-group entity
 * is checked for each type it carries, while a group entity is checked as a whole against other
 * groups. checkEnable reports disabled links and tells the caller whether it did, and
 * checkExistNoGroup reports a duplicate link; both only add fatal messages and keep no state
 * between calls.
 */
package kd.tdc.sucp.opplugin.validator.keyposition;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.sucp.business.application.external.ExternalDataService;
import kd.tdc.sucp.business.application.service.IKeyPositionApplicationService;
import kd.tdc.sucp.common.enums.PositionTypeEnum;

public class KeyPositionEnableValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();

        IKeyPositionApplicationService keyPositionApplicationService = IKeyPositionApplicationService.getInstance();

        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            boolean isgroup = dy.getBoolean("isgroup");
            List<Long> typeItemIds = dy.getDynamicObjectCollection("typemul").stream()
                    .map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).collect(Collectors.toList());
            List<Long> posIds = dy.getDynamicObjectCollection("mulpos").stream()
                    .map(o -> o.getLong("fbasedataid.id")).collect(Collectors.toList());
            List<Long> jobIds = dy.getDynamicObjectCollection("muljob").stream()
                    .map(o -> o.getLong("fbasedataid.id")).collect(Collectors.toList());
            List<String> addposNumbers = dy.getDynamicObjectCollection("addposhistoryentry").stream()
                    .map(o -> o.getString("addposnumber")).collect(Collectors.toList());

            if (!isgroup) {
                if (typeItemIds.contains(PositionTypeEnum.POSITION.getId())) {
                    if (this.checkEnable(dataEntity, posIds, "mulpos")) {
                        // A true result means disabled-link errors were already added, so the
                        // entity skips its remaining job and added-position checks instead of also
                        // collecting duplicate-link errors.
                        continue;
                    }

                    this.checkExistNoGroup(dataEntity, dy, posIds, "mulpos");
                }

                if (typeItemIds.contains(PositionTypeEnum.JOB.getId())) {
                    if (this.checkEnable(dataEntity, jobIds, "muljob")) {
                        continue;
                    }

                    this.checkExistNoGroup(dataEntity, dy, jobIds, "muljob");
                }

                if (typeItemIds.contains(PositionTypeEnum.ADD_POSITION.getId())) {
                    // Added positions are stored by number, so they are resolved to ids first;
                    // when none resolve, no duplicate check is done.
                    List<Long> addposIds = keyPositionApplicationService.getAddPosIds(addposNumbers);
                    if (!CollectionUtils.isEmpty(addposIds)) {
                        this.checkExistNoGroup(dataEntity, dy, addposIds, "muladdpos");
                    }
                }
            } else {
                //岗位群只可关联岗位
                if (!typeItemIds.contains(PositionTypeEnum.ADD_POSITION.getId()) && !this.checkEnable(dataEntity, posIds, "mulpos")) {

                    // Reached only when the group carries no added-position type and none of its
                    // positions were reported disabled. The posIds check runs even when the
                    // position type is absent from typemul. A non-null result is the other key
                    // position already holding this group.
                    DynamicObject existGroup = keyPositionApplicationService.existGroupDy(addposNumbers, posIds, dy);
                    if (Objects.nonNull(existGroup)) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("岗位群已被关键岗位{0}关联，不能重复关联。", "KeyPositionEnableValidator_0", "tdc-sucp-opplugin", new Object[]{existGroup.getString("name")}));
                    }
                }
            }
        }
    }

    /**
     * Returns true only when it has added messages. Example: with posIds [10, 11] and one record
     * returned, 1 < 2, so it returns false without a message; with posIds [10] and one record, it
     * adds one message naming that record and returns true. A type other than mulpos or muljob
     * leaves dys null and yields false.
     */
    private boolean checkEnable(ExtendedDataEntity dataEntity, List<Long> posIds, String type) {
        DynamicObject[] dys = null;
        if ("mulpos".equals(type)) {
            dys = ExternalDataService.queryEnablePositionInfo(posIds, "0");
        } else if ("muljob".equals(type)) {
            dys = ExternalDataService.queryEnableJobInfo(posIds);
        }

        if (dys != null && dys.length > 0) {
            if (dys.length < posIds.size()) {
                return false;
            }

            // Both branches add one message per returned record; the single-record case just
            // indexes it directly.
            if (dys.length == 1) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("{0}{1}已被组织禁用，暂时无法启用该关键岗位。", "KeyPositionEnableValidator_1", "tdc-sucp-opplugin", new Object[]{PositionTypeEnum.getEnumByMulNumber(type).getName(), dys[0].getString("name")}));
            } else {
                for (DynamicObject dy : dys) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("{0}{1}已被组织禁用，暂时无法启用该关键岗位。", "KeyPositionEnableValidator_1", "tdc-sucp-opplugin", new Object[]{PositionTypeEnum.getEnumByMulNumber(type).getName(), dy.getString("name")}));
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the first matching key position and the first row of the entity's collection are named,
     * so at most one message is added per call even when several links collide. For muladdpos the
     * name comes from the added-position history rows; for mulpos and muljob it comes from the
     * base data in the collection named by sucpType.
     */
    private void checkExistNoGroup(ExtendedDataEntity dataEntity, DynamicObject dy, List<Long> addposIds, String sucpType) {
        IKeyPositionApplicationService keyPositionApplicationService = IKeyPositionApplicationService.getInstance();
        DynamicObject[] keyposdys = keyPositionApplicationService.queryKepPosWithNoGroup(addposIds, sucpType, dy, this.getOperateKey());
        if (HRArrayUtils.isNotEmpty(keyposdys)) {
            String posName;
            if (sucpType.equals("muladdpos")) {
                posName = dy.getDynamicObjectCollection("addposhistoryentry").get(0).getString("addposname");
            } else {
                posName = dy.getDynamicObjectCollection(sucpType).get(0).getDynamicObject("fbasedataid").getString("name");
            }

            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("{0}{1}已被关键岗位{2}关联，不能重复关联。", "KeyPositionEnableValidator_2", "tdc-sucp-opplugin", new Object[]{PositionTypeEnum.getEnumByMulNumber(sucpType).getName(), posName, keyposdys[0].getString("name")}));
        }

    }
}
