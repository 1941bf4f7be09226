/*
 * Stand-in of the HR layer's validator base; its own check is a plain stand-in that adds nothing.
 */
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class HRDataBaseValidator extends AbstractValidator {
    @Override
    public void validate() {
    }
}
