/*
 * Saves reserve teams, with the save validator guarding the operation.
 */
package kd.tdc.sucp.opplugin.web.ready;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.sucp.opplugin.validator.ready.ReadySaveValidator;

/**
 * 预备队保存
 */
public final class ReadySaveOp extends HRDataBaseOp {
    /**
     * Registers only the save validator, without calling super.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 预备队保存校验
        args.addValidator(new ReadySaveValidator());

    }

}
