/*
 * Static lookups against entities owned by other applications: service-length records by employee,
 * and positions and jobs filtered by id and enable status. Each call builds a fresh helper and
 * returns the query rows as they come.
 */
package kd.tdc.sucp.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 其他应用的数据：服务年限、岗位、职位
 */
public class ExternalDataService {

    /**
     * 员工的服务年限记录
     */
    public static DynamicObject[] getPerserlens(String fields, List<Long> employeeIds) {
        // An employee without a service-length record adds no row, so the result can be shorter
        // than employeeIds.
        return new HRBaseServiceHelper("perserlen").query(fields, new QFilter[]{new QFilter("employee", "in", employeeIds)});
    }

    /**
     * ids 中启用状态为 enable 的岗位，"0" 查出已禁用的
     */
    public static DynamicObject[] queryEnablePositionInfo(List<Long> ids, String enable) {
        return new HRBaseServiceHelper("position").query("id,name,enable",
                new QFilter[]{new QFilter("id", "in", ids), new QFilter("enable", "=", enable)});
    }

    /**
     * ids 中已禁用的职位
     */
    public static DynamicObject[] queryEnableJobInfo(List<Long> ids) {
        // The enable value is fixed to "0" here, whereas the position query takes it as a
        // parameter.
        return new HRBaseServiceHelper("job").query("id,name,enable",
                new QFilter[]{new QFilter("id", "in", ids), new QFilter("enable", "=", "0")});
    }
}
