/*
 * Stand-in of the talent app's message service: a sent message is stored as a message row.
 */
package kd.tdc.tdcs.bussiness.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MessageService {
    public void sendTemplateMessageNoBtn(long bizId, long receiverId, String entity, String template) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("message");
        DynamicObject message = helper.generateEmptyDynamicObject();
        message.set("bizid", bizId);
        message.set("receiver", receiverId);
        message.set("entity", entity);
        message.set("template", template);
        helper.save(new DynamicObject[]{message});
    }
}
