/*
 * Keeps the editable set of furniture models for a floor drawing, with undo and redo. Each edit
 * changes or records a model, pushes a ModelOperation onto the undo stack, clears the redo stack,
 * marks the data changed and queues a JSON snapshot into preferences. Undo pops from the undo
 * stack onto the redo stack and reverses the step; redo does the opposite. Removed models are
 * parked in a delete list so that an undone add or a redone remove can find them again by number.
 * setFlatDrawModels must run before any edit or getFlatDrawModel.
 */
package com.teltedor.measure.view.flat;

import android.os.Process;

import com.teltedor.measure.bean.FLDrawModel;
import com.teltedor.measure.bean.FurnitureModel;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * <p>
 * 家具模型操作管理器，对传入的家具模型进行添加、移动、删除、旋转、缩放等操作，
 * 并且可以通过{@link #getFlatDrawModel()}方法获取最终得到的家具模型信息
 */
public class ModelLifeManager {
    /**
     * ZOOM_OUT makes scaleModel multiply the scale by MODEL_SCALE_STEP and ZOOM_IN divides by it;
     * these codes are what SCALE records store.
     */
    public static final int ZOOM_OUT = 1;
    public static final int ZOOM_IN = 2;

    /**
     * Bounds that scaleModel, scaleModelByTouch and redo clamp into; undo divides without
     * clamping.
     */
    public static final float MIN_MODEL_ZOOM = 0.5f;
    public static final float MAX_MODEL_ZOOM = 2f;

    /**
     * Preference key under which the JSON snapshot of the current drawing is kept.
     */
    private static final String TEMPORAY_FLMODEL_DATA = "TEMPORAY_FLMODEL_DATA";

    /**
     * One worker thread, so queued snapshot writes finish in the order they were submitted and a
     * later one overwrites an earlier one.
     */
    private static final Executor SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Undo and redo of SCALE use the literal 1.1f, which equals this step.
     */
    public static final float MODEL_SCALE_STEP = 1.1f;

    /**
     * Undo stack: the most recent edit is on top.
     */
    private Stack<ModelOperation> mOperationStack; //操作信息
    /**
     * Redo stack: filled by doRepeal, emptied by every new edit and by doReset.
     */
    private Stack<ModelOperation> mBackOperationStack; //回退使用

    private ArrayList<FurnitureModel> mDrawList; //需要绘制的模型对象
    /**
     * Holds removed models so that undoing a remove, or redoing an add, can look them up by number
     * and move them back.
     */
    private ArrayList<FurnitureModel> mDeleteList; //删除操作的模型对象

    /**
     * Set by every edit, undo, redo and reset; cleared only by getFlatDrawModel.
     */
    private boolean isChange; //模型是否有改动

    /**
     * Null until setFlatDrawModels; saveTemporayData and getFlatDrawModel dereference it.
     */
    FLDrawModel mFlDrawModel;

    public ModelLifeManager() {
        init();
    }

    /**
     * Reads the last snapshot written by saveTemporayData, or the empty value written by
     * resetTemporayFlModelData.
     */
    public static String getTemporayFlModelData() {
        return PreferenceHelper.getInstance().getString(TEMPORAY_FLMODEL_DATA);
    }

    private void init() {
        mOperationStack = new Stack<ModelOperation>();
        mBackOperationStack = new Stack<ModelOperation>();
        mDrawList = new ArrayList<FurnitureModel>();
        mDeleteList = new ArrayList<FurnitureModel>();
    }

    /**
     * Runs on a fresh background thread rather than on SAVE_EXECUTOR.
     */
    public static void resetTemporayFlModelData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                PreferenceHelper.getInstance().setString(TEMPORAY_FLMODEL_DATA, "");
            }
        }).start();
    }

    /**
     * mFlDrawModel must be set through setFlatDrawModels before any edit, because every edit calls
     * this method. The models are attached and the JSON is built on the calling thread, and the
     * writes run one at a time, in order, on a background thread.
     */
    private void saveTemporayData() {
        mFlDrawModel.setModels(mDrawList);
        // The JSON is built before queuing, so the worker writes this exact state even if the
        // lists change afterwards.
        final String flDataJson = mFlDrawModel.toJson();
        SAVE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                PreferenceHelper.getInstance().setString(TEMPORAY_FLMODEL_DATA, flDataJson);
            }
        });
    }

    /**
     * 添加模型
     */
    public boolean addModel(FurnitureModel model) {
        if (model != null) {
            mDrawList.add(model);

            // An ADD carries no value that undo or redo reads.
            ModelOperation opt = new ModelOperation(ModelOperation.OPERATION.ADD, model.no, 0);
            mOperationStack.push(opt);
            // Any new edit drops the redo history, since those steps no longer follow from the
            // current state.
            mBackOperationStack.clear();
            isChange = true;

            saveTemporayData();

            return true;
        }

        return false;
    }


    /**
     * 是否可以进行操作撤销
     */
    public boolean canRepeal() {
        if (mOperationStack != null && mOperationStack.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * 是否可以进行操作恢复（仅有撤销操作才可以进行恢复）
     */
    public boolean canRetreat() {
        if (mBackOperationStack != null && mBackOperationStack.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * 删除模型
     */
    public boolean deleteModel(FurnitureModel model) {
        if (model != null) {
            mDrawList.remove(model);
            // The model object moves to mDeleteList so undo can find it by number and restore it.
            mDeleteList.add(model);
            ModelOperation opt = new ModelOperation(
                    ModelOperation.OPERATION.REMOVE, model.no, 0);
            mOperationStack.push(opt);
            mBackOperationStack.clear();
            isChange = true;

            saveTemporayData();
            return true;
        }

        return false;
    }

    /**
     * 删除模型
     */
    public boolean deleteModel(String model) {
        if (model == null) {
            return false;
        }

        // Looks the number up among drawn models only; the result goes to the overload above,
        // which records nothing and returns false if it is null.
        FurnitureModel deleteModel = FurnitureModel.findModelByNo(model, mDrawList);
        return deleteModel(deleteModel);
    }

    /**
     * Records the offset only: the center point is not changed here. Undo subtracts x and y and
     * redo adds them, e.g. undoing an offset (5, -3) moves a center at (15, 7) to (10, 10).
     */
    public void doMove(FurnitureModel model, float x, float y) {
        if (model != null) {
            //记录平移的偏移量
            ModelOperation opt = new ModelOperation(
                    ModelOperation.OPERATION.TRANSLATE, model.no, new float[]{x, y});
            mOperationStack.push(opt);
            mBackOperationStack.clear();
            isChange = true;
            saveTemporayData();
        }
    }

    /**
     * 进行操作撤销
     */
    public boolean doRepeal() {
        // Precondition: canRepeal() is true; Stack.pop on an empty stack throws
        // EmptyStackException.
        ModelOperation optEntity = mOperationStack.pop();
        mBackOperationStack.push(optEntity); //保存撤销操作，用作恢复

        if (optEntity.getOperation() == ModelOperation.OPERATION.ADD) {
            //如果当前执行的是添加动作，经过撤销后，数据需要转移至删除缓存区
            FurnitureModel furnitureModel = FurnitureModel.findModelByNo(optEntity.getModelNo(), mDrawList);
            mDrawList.remove(furnitureModel);
            mDeleteList.add(furnitureModel);
        } else if (optEntity.getOperation() == ModelOperation.OPERATION.REMOVE) {
            //如果当前执行的是删除操作，经过撤销后，数据需要转移至绘制缓存区
            FurnitureModel furnitureModel = FurnitureModel.findModelByNo(optEntity.getModelNo(), mDeleteList);
            mDeleteList.remove(furnitureModel);
            mDrawList.add(furnitureModel);
        } else if (optEntity.getOperation() == ModelOperation.OPERATION.SCALE) {
            //如果当前执行的是缩放操作，则将模型进行相反的缩放
            int scaleType = (int) optEntity.getValue();
            FurnitureModel furnitureModel = FurnitureModel.findModelByNo(optEntity.getModelNo(), mDrawList);
            // Reverses scaleModel: ZOOM_OUT multiplied by 1.1, so undo divides, e.g. 1.21 becomes
            // 1.1; ZOOM_IN the reverse. No clamp is applied here.
            if (scaleType == ModelLifeManager.ZOOM_OUT) {
                furnitureModel.scale = furnitureModel.scale / 1.1f;
            } else if (scaleType == ModelLifeManager.ZOOM_IN) {
                furnitureModel.scale = furnitureModel.scale * 1.1f;
            }
        } else if (optEntity.getOperation() == ModelOperation.OPERATION.ROTATE) {
            //如果当前执行的是旋转操作，则将模型进行向反方向旋转，保持原角度
            float rotate = (float) optEntity.getValue();
            FurnitureModel furnitureModel = FurnitureModel.findModelByNo(optEntity.getModelNo(), mDrawList);
            // The delta is subtracted without wrapping: a model turned from 350 by 20 holds 10
            // after the modulo, and undo leaves -10, the same angle as 350.
            furnitureModel.rotate -= rotate;
        } else if (optEntity.getOperation() == ModelOperation.OPERATION.TRANSLATE) {
            //如果当前执行的是平移操作，则将模型指向初始位置
            float[] oldLoc = (float[]) optEntity.getValue();
            if (oldLoc != null && oldLoc.length == 2) {
                FurnitureModel furnitureModel = FurnitureModel.findModelByNo(optEntity.getModelNo(), mDrawList);
                furnitureModel.centerPoint.x -= oldLoc[0];
                furnitureModel.centerPoint.y -= oldLoc[1];
            }
        } else if (optEntity.getOperation() == ModelOperation.OPERATION.TOUCH_SCALE) {
            //如果当前执行的是手势的缩放操作，则进行反方向的缩放还原
            float scale = (float) optEntity.getValue();
            // The positive check keeps a zero or negative factor from dividing the scale.
            if (scale > 0) {
                FurnitureModel furnitureModel = FurnitureModel.findModelByNo(optEntity.getModelNo(), mDrawList);
                furnitureModel.scale = furnitureModel.scale / scale;
            }
        }

        isChange = true;

        saveTemporayData();
        return true;
    }

    /**
     * 将会执行一次重置事件
     * <ul>
     * <li>清空操作队列，恢复队列</li>
     * <li>清空模型缓存区，删除模型缓存区</li>
     *
     * </ul>
     */
    public boolean doReset() {
        // With both stacks and both lists cleared, nothing can be undone afterwards; the save then
        // writes an empty model list.
        mOperationStack.clear();
        mBackOperationStack.clear();

        mDrawList.clear();
        mDeleteList.clear();

        isChange = true;

        saveTemporayData();
        return true;
    }

    /**
     * 进行操作重做
     */
    public boolean doRetreat() {
        // Precondition: canRetreat() is true, otherwise pop throws EmptyStackException. The record
        // returns to the undo stack so it can be undone again.
        ModelOperation optEntity = mBackOperationStack.pop(); //取出对象
        mOperationStack.push(optEntity); //重新保存对象至操作堆栈

        if (optEntity.getOperation() == ModelOperation.OPERATION.ADD) {
            //如果当前执行的是添加动作，经过恢复后，数据需要转移至绘制缓存区
            FurnitureModel furnitureModel = FurnitureModel.findModelByNo(optEntity.getModelNo(), mDeleteList);
            mDeleteList.remove(furnitureModel);
            mDrawList.add(furnitureModel);
        } else if (optEntity.getOperation() == ModelOperation.OPERATION.REMOVE) {
            //如果当前执行的是删除动作，经过恢复后，数据需要转移至删除缓存区
            FurnitureModel furnitureModel = FurnitureModel.findModelByNo(optEntity.getModelNo(), mDrawList);
            mDrawList.remove(furnitureModel);
            mDeleteList.add(furnitureModel);
        } else if (optEntity.getOperation() == ModelOperation.OPERATION.SCALE) {
            //如果当前执行的是缩放操作，则将模型重新缩放
            int scaleType = (int) optEntity.getValue();
            FurnitureModel furnitureModel = FurnitureModel.findModelByNo(optEntity.getModelNo(), mDrawList);
            // Reapplies the original step: ZOOM_OUT multiplies by 1.1 and ZOOM_IN divides.
            if (scaleType == ModelLifeManager.ZOOM_OUT) {
                furnitureModel.scale = furnitureModel.scale * 1.1f;
            } else if (scaleType == ModelLifeManager.ZOOM_IN) {
                furnitureModel.scale = furnitureModel.scale / 1.1f;
            }
        } else if (optEntity.getOperation() == ModelOperation.OPERATION.ROTATE) {
            //如果当前执行的是旋转操作，则将模型进行重新旋转，保持原角度
            float rotate = (float) optEntity.getValue();
            FurnitureModel furnitureModel = FurnitureModel.findModelByNo(optEntity.getModelNo(), mDrawList);
            furnitureModel.rotate = furnitureModel.rotate + rotate;
        } else if (optEntity.getOperation() == ModelOperation.OPERATION.TRANSLATE) {
            //如果当前执行的是平移操作，则将模型转移至重做位置
            float[] newLoc = (float[]) optEntity.getValue();
            if (newLoc != null && newLoc.length == 2) {
                FurnitureModel furnitureModel = FurnitureModel.findModelByNo(optEntity.getModelNo(), mDrawList);
                furnitureModel.centerPoint.x += newLoc[0];
                PointF centerPoint = furnitureModel.centerPoint;
                centerPoint.y += newLoc[1];
            }
        } else if (optEntity.getOperation() == ModelOperation.OPERATION.TOUCH_SCALE) {
            //如果当前执行的是手势的缩放操作，则进行缩放恢复
            float scale = (float) optEntity.getValue();
            if (scale > 0) {
                FurnitureModel furnitureModel = FurnitureModel.findModelByNo(optEntity.getModelNo(), mDrawList);
                // Unlike undo, redo clamps after multiplying, e.g. 1.9 times a factor of 1.2 gives
                // 2.28, stored as 2.0.
                furnitureModel.scale = furnitureModel.scale * scale;

                if (furnitureModel.scale < MIN_MODEL_ZOOM) {
                    furnitureModel.scale = MIN_MODEL_ZOOM;
                }

                if (furnitureModel.scale > MAX_MODEL_ZOOM) {
                    furnitureModel.scale = MAX_MODEL_ZOOM;
                }
            }
        }

        isChange = true;

        saveTemporayData();
        return true;
    }

    /**
     * Returns the live stack, so a caller's changes affect undo and redo.
     */
    public Stack<ModelOperation> getBackOperationStack() {
        if (mBackOperationStack == null) {
            return new Stack<ModelOperation>();
        }

        return mBackOperationStack;
    }

    /**
     * Returns the live list of removed models.
     */
    public List<FurnitureModel> getDeleteModels() {
        if (mDeleteList == null) {
            return new ArrayList<FurnitureModel>();
        }

        return mDeleteList;
    }

    /**
     * Returns the live draw list, the same list saveTemporayData attaches to the draw model.
     */
    public List<FurnitureModel> getDrawModels() {
        if (mDrawList == null) {
            return new ArrayList<FurnitureModel>();
        }

        return mDrawList;
    }

    public FLDrawModel getFlatDrawModel() {
        // Attaching the draw list and clearing the flag means isDataChanged reports false until
        // the next edit.
        mFlDrawModel.setModels(mDrawList);
        isChange = false;
        return mFlDrawModel;
    }

    public Stack<ModelOperation> getOperationStack() {
        if (mOperationStack == null) {
            return new Stack<ModelOperation>();
        }

        return mOperationStack;
    }

    public boolean isDataChanged() {
        return isChange;
    }

    /**
     * 模型旋转
     *
     * @param rotate 旋转角度
     */
    public boolean rotateModel(FurnitureModel model, float rotate) {
        // model must not be null, since its number is read first. The record keeps the raw delta
        // while the model's angle is wrapped; Java's % keeps the sign, e.g. 10 + (-30) gives -20.
        ModelOperation opt = new ModelOperation(ModelOperation.OPERATION.ROTATE, model.no, rotate);
        mOperationStack.push(opt);
        mBackOperationStack.clear();
        model.rotate += rotate;
        model.rotate %= 360; //旋转小于360度，不进行整数角度化处理

        isChange = true;

        saveTemporayData();
        return true;
    }

    /**
     * 模型旋转
     *
     * @param rotate 旋转角度
     */
    public boolean rotateModel(String model, float rotate) {
        if (model == null) {
            return false;
        }

        // Looks the number up among drawn models only.
        FurnitureModel rotateModel = FurnitureModel.findModelByNo(model, mDrawList);
        return rotateModel(rotateModel, rotate);
    }

    /**
     * <p>
     * 模型缩放
     * <li>Note：计算过程中，如果缩放至最小值/最大值时，下次缩放如果依然是相同的缩放事件，将会被过滤</li>
     *
     * @param zoomType ZOOM_OUT/ZOOM_IN
     */
    public boolean scaleModel(FurnitureModel model, int zoomType) {

        // Exact equality with a bound returns true without recording anything, so a repeated press
        // at the limit adds no undo step.
        if (model.scale == MIN_MODEL_ZOOM && zoomType == ZOOM_IN) {
            return true;
        } else if (model.scale == MAX_MODEL_ZOOM && zoomType == ZOOM_OUT) {
            return true;
        }

        // Kept to compute the actual factor if clamping changes the result.
        double oldScale = model.scale;

        if (zoomType == ZOOM_OUT) {
            model.scale *= MODEL_SCALE_STEP;
        } else if (zoomType == ZOOM_IN) {
            model.scale /= MODEL_SCALE_STEP;
        }

        double steppedScale = model.scale;

        if (model.scale < MIN_MODEL_ZOOM) {
            model.scale = MIN_MODEL_ZOOM;
        }

        if (model.scale > MAX_MODEL_ZOOM) {
            model.scale = MAX_MODEL_ZOOM;
        }

        // The zoom type is recorded as an Integer, which undo and redo unbox with an (int) cast.
        // When a bound cut the step short, the actual factor is recorded as a touch scale instead.
        ModelOperation opt;
        // Example: 1.9 zoomed out gives 2.09, clamped to 2.0; since that differs from 2.09, a
        // TOUCH_SCALE of 2.0 / 1.9 ≈ 1.0526 is recorded, which undo divides out and redo
        // reapplies.
        if (model.scale != steppedScale) {
            opt = new ModelOperation(ModelOperation.OPERATION.TOUCH_SCALE, model.no,
                    (float) (model.scale / oldScale));
        } else {
            opt = new ModelOperation(ModelOperation.OPERATION.SCALE, model.no, zoomType);
        }
        mOperationStack.push(opt);
        mBackOperationStack.clear();

        isChange = true;

        saveTemporayData();
        return true;
    }

    /**
     * <p>
     * 模型缩放
     * <li>Note：计算过程中，如果缩放至最小值/最大值时，下次缩放如果依然是相同的缩放事件，将会被过滤</li>
     *
     * @param zoomType ZOOM_OUT/ZOOM_IN
     */
    public boolean scaleModel(String model, int zoomType) {
        if (model == null) {
            return false;
        }

        // Looks the number up among drawn models only.
        FurnitureModel furnitureModel = FurnitureModel.findModelByNo(model, mDrawList);
        return scaleModel(furnitureModel, zoomType);
    }

    /**
     * 触屏触发的比例事件
     *
     * @param model  模型
     * @param factor 缩放系数
     */
    public boolean scaleModelByTouch(FurnitureModel model, float factor) {
        // The factor is recorded but not applied here; the method only clamps the model's current
        // scale into range. Undo divides by the factor and redo multiplies by it, e.g. undoing
        // factor 1.25 on scale 1.6 gives 1.28.
        ModelOperation opt = new ModelOperation(ModelOperation.OPERATION.TOUCH_SCALE, model.no, factor);
        mOperationStack.push(opt);
        mBackOperationStack.clear();

        if (model.scale < MIN_MODEL_ZOOM) {
            model.scale = MIN_MODEL_ZOOM;
        }

        if (model.scale > MAX_MODEL_ZOOM) {
            model.scale = MAX_MODEL_ZOOM;
        }

        isChange = true;

        saveTemporayData();
        return true;
    }

    public void setFlatDrawModels(FLDrawModel mFlDrawModel) {
        this.mFlDrawModel = mFlDrawModel;
        // Adopts the list the draw model returns, or a new empty list if that is null; the stacks
        // and mDeleteList are left as they are.
        mDrawList = mFlDrawModel.getModels();
        if (mDrawList == null) {
            mDrawList = new ArrayList<FurnitureModel>();
        }
    }

}
