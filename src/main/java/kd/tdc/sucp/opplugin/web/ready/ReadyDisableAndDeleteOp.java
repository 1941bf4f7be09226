/*
 * Deletes or disables reserve teams, with a single validator guarding both operations.
 */
package kd.tdc.sucp.opplugin.web.ready;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.sucp.opplugin.validator.ready.ReadyDisableAndDeleteValidator;

/**
 * 预备队 - 删除 / 禁用
 */
public final class ReadyDisableAndDeleteOp extends HRDataBaseOp {
	/**
	 * super.onAddValidators is not called, so this validator is the only one registered here.
	 */
	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		// 预备队删除、禁用校验
		args.addValidator(new ReadyDisableAndDeleteValidator());
	}
}
