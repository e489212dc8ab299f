/*
 * Holds one undoable edit: its kind, the number of the model it touched, and an untyped value that
 * ModelLifeManager casts according to the kind.
 */
package com.teltedor.measure.view.flat;

/**
 * 家具模型的操作记录
 */
public class ModelOperation {
    public enum OPERATION {
        // 操作类型
        ADD, REMOVE, ROTATE, SCALE,
        TRANSLATE,
        TOUCH_SCALE
    }

    private OPERATION operation;
    private String modelNo;
    /**
     * Integer zoom code for SCALE, Float delta for ROTATE and TOUCH_SCALE, float[] {dx, dy} for
     * TRANSLATE; ADD and REMOVE store 0, which nothing reads.
     */
    private Object value;

    public ModelOperation(OPERATION operation, String model, Object value) {
        super();
        this.operation = operation;
        this.modelNo = model;
        this.value = value;
    }

    public String getModelNo() {
        return modelNo;
    }

    public OPERATION getOperation() {
        return operation;
    }

    public Object getValue() {
        return value;
    }

    public void setModelNo(String modelNo) {
        this.modelNo = modelNo;
    }

    public void setOperation(OPERATION operation) {
        this.operation = operation;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ModelOperation{" +
                "operation=" + operation +
                ", modelNo='" + modelNo + '\'' +
                ", value=" + value +
                '}';
    }
}
