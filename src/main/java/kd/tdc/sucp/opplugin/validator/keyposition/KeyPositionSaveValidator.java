/*
 * Checks key positions on save so that each linked position, job or added position is still
 * enabled and not already claimed by another key position. Links are read from the position, job
 * and added-position history entries. An entity with exactly one link is treated as a
 * single-object key position and checked for that link, while any other count is treated as a
 * position group. checkEnable adds disabled-link messages and returns whether it did, and
 * checkExistNoGroup adds a duplicate-link message; both write only to the entity's messages.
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

public class KeyPositionSaveValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        IKeyPositionApplicationService KEYPOSITION = IKeyPositionApplicationService.getInstance();
        for (ExtendedDataEntity dataEntity : getDataEntities()
        ) {
            DynamicObject dy = dataEntity.getDataEntity();

            List<Long> typeItemIds = dy.getDynamicObjectCollection("typemul").stream()
                    .map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).collect(Collectors.toList());

            List<Long> posIds = dy.getDynamicObjectCollection("poshistoryentry").stream()
                    .map(o -> o.getLong("poshistory.id")).collect(Collectors.toList());
            List<Long> jobIds = dy.getDynamicObjectCollection("jobhistoryentry").stream()
                    .map(o -> o.getLong("jobhistory.id")).collect(Collectors.toList());
            List<String> addposNumbers = dy.getDynamicObjectCollection("addposhistoryentry").stream()
                    .map(o -> o.getString("addposnumber")).collect(Collectors.toList());

            // The total decides the path: exactly one entry means a single link, and zero or
            // several entries take the group branches below. Example: one position entry and no
            // others gives 1; two position entries give 2 and lead to a group check.
            int totalSize = posIds.size() + jobIds.size() + addposNumbers.size();
            if (totalSize == 1) {
                // Types are tested in a fixed order, so if typemul holds several types, only the
                // first match among position, job and added position is checked.
                if (typeItemIds.contains(PositionTypeEnum.POSITION.getId())) {
                    if (!checkEnable(dataEntity, posIds, "mulpos")) {
                        this.checkExistNoGroup(dataEntity, dy, posIds, "mulpos");
                    }
                } else if (typeItemIds.contains(PositionTypeEnum.JOB.getId())) {
                    if (!checkEnable(dataEntity, jobIds, "muljob")) {
                        this.checkExistNoGroup(dataEntity, dy, jobIds, "muljob");
                    }
                } else if (typeItemIds.contains(PositionTypeEnum.ADD_POSITION.getId())) {
                    List<Long> addposIds = KEYPOSITION.getAddPosIds(addposNumbers);
                    if (!CollectionUtils.isEmpty(addposIds)) {
                        this.checkExistNoGroup(dataEntity, dy, addposIds, "muladdpos");
                    }
                }
            } else if (typeItemIds.contains(PositionTypeEnum.JOB.getId())) {
                //岗位群只可关联岗位
                this.addErrorMessage(dataEntity, ResManager.loadKDString("职位不支持岗位群。", "KeyPositionSaveValidator_1", "tdc-sucp-opplugin", new Object[0]));
            } else if (!typeItemIds.contains(PositionTypeEnum.ADD_POSITION.getId()) &&
                    (!typeItemIds.contains(PositionTypeEnum.POSITION.getId()) || !checkEnable(dataEntity, posIds, "mulpos"))) {
                // Groups with the job type got a non-fatal error above instead. This point is
                // reached for a group with neither job nor added-position type. checkEnable runs
                // only when the position type is present, because the || short-circuits. A
                // non-null result is the key position already linking the same group.
                DynamicObject existGroup = KEYPOSITION.existGroupDy(addposNumbers, posIds, dy);
                if (Objects.nonNull(existGroup)) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("岗位群已被关键岗位{0}关联，不能重复关联。", "KeyPositionSaveValidator_2", "tdc-sucp-opplugin", new Object[]{existGroup.getString("name")}));
                }
            }
        }

    }

    /**
     * Unlike the enable check, any returned record triggers a message and a true result, with no
     * comparison against the number of ids. Example: posIds [10, 11] with one record returned adds
     * one message and returns true.
     */
    private boolean checkEnable(ExtendedDataEntity dataEntity, List<Long> posIds, String type) {
        DynamicObject[] dys = null;
        if ("mulpos".equals(type)) {
            dys = ExternalDataService.queryEnablePositionInfo(posIds, "0");
        } else if ("muljob".equals(type)) {
            dys = ExternalDataService.queryEnableJobInfo(posIds);
        }

        // Also covers a type other than mulpos or muljob, where no query runs and dys stays null.
        if (dys == null || dys.length <= 0) {
            return false;
        }
        if (dys.length == 1) {
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("{0}{1}已被组织禁用，请启用后重新关联。"
                    , "KeyPositionSaveValidator_3", "tdc-sucp-opplugin"
                    , new Object[]{PositionTypeEnum.getEnumByMulNumber(type).getName(), dys[0].getString("name")}));
        } else {
            for (DynamicObject dy : dys) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("{0}{1}已被组织禁用，请启用后重新关联。"
                        , "KeyPositionSaveValidator_3", "tdc-sucp-opplugin"
                        , new Object[]{PositionTypeEnum.getEnumByMulNumber(type).getName(), dy.getString("name")}));
            }
        }

        return true;
    }

    /**
     * Names only the first row of the matching history entry and the first conflicting key
     * position, so one message is added per call. Any type other than muladdpos or mulpos reads
     * the job history entry.
     */
    private void checkExistNoGroup(ExtendedDataEntity dataEntity, DynamicObject dy, List<Long> addposIds, String type) {
        IKeyPositionApplicationService KEYPOSITION = IKeyPositionApplicationService.getInstance();
        DynamicObject[] keyposdys = KEYPOSITION.queryKepPosWithNoGroup(addposIds, type, dy, this.getOperateKey());
        if (HRArrayUtils.isNotEmpty(keyposdys)) {
            String posName;
            if (type.equals("muladdpos")) {
                posName = dy.getDynamicObjectCollection("addposhistoryentry").get(0).getString("addposname");
            } else if (type.equals("mulpos")) {
                posName = dy.getDynamicObjectCollection("poshistoryentry").get(0).getString("poshistory.name");
            } else {
                posName = dy.getDynamicObjectCollection("jobhistoryentry").get(0).getString("jobhistory.name");
            }

            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("{0}{1}已被关键岗位{2}关联，不能重复关联。", "KeyPositionSaveValidator_4", "tdc-sucp-opplugin", new Object[]{PositionTypeEnum.getEnumByMulNumber(type).getName(), posName, keyposdys[0].getString("name")}));
        }

    }
}
