/*
 * Stand-in of the platform's validator base: the runner hands it the rows, the operation key and
 * the option, calls validate() and collects its messages by row.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    private ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private OperateOption option;
    private final List<String> messages = new ArrayList<>();
    private final List<ExtendedDataEntity> refused = new ArrayList<>();

    public abstract void validate();

    public void initialize(ExtendedDataEntity[] dataEntities, String operateKey, OperateOption option) {
        this.dataEntities = dataEntities;
        this.operateKey = operateKey;
        this.option = option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        refused.add(dataEntity);
        messages.add("row " + (dataEntity.getDataEntityIndex() + 1) + ": " + message);
    }

    /**
     * Here a fatal error is recorded exactly like addErrorMessage; the platform's validator
     * records it at the fatal error level instead.
     */
    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addErrorMessage(dataEntity, message);
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<ExtendedDataEntity> getRefused() {
        return refused;
    }
}
