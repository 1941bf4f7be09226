/*
 * Lists readiness levels through a helper bound to the readiness entity, keeping only rows whose
 * enable is "1".
 */
package kd.tdc.sucp.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 就绪程度
 */
public class ReadyApplicationService {
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("sucp_ready");

    /**
     * 已启用的就绪程度
     */
    public DynamicObject[] listReady() {
        return helper.query("id,name,enable", new QFilter[]{new QFilter("enable", "=", "1")});
    }
}
