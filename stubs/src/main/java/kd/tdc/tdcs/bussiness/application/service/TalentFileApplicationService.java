/*
 * Stand-in of the talent app's talent-file service: queries talentfile rows.
 */
package kd.tdc.tdcs.bussiness.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TalentFileApplicationService {
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return new HRBaseServiceHelper("talentfile").query(fields, filters);
    }
}
