package com.teltedor.measure.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The furniture layout of a house (houselayout.flatData), as JSON. type 0 is a layout made on the
 * plan's old scale, 1 one adjusted to the current scale.
 */
public class FLDrawModel {
    private String houseNo;
    private int type;
    private long modifyTime;
    private ArrayList<FurnitureModel> models;

    /** Null when the JSON does not parse. */
    public static FLDrawModel parseFromJson(String houseNo, String json) {
        try {
            FLDrawModel model = new Gson().fromJson(json, FLDrawModel.class);
            // A house with no furniture yet (no flatData) starts with an empty layout.
            if (model == null) {
                model = new FLDrawModel();
            }
            model.houseNo = houseNo;
            return model;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public String getHouseNo() {
        return houseNo;
    }

    public ArrayList<FurnitureModel> getModels() {
        return models;
    }

    public void setModels(ArrayList<FurnitureModel> models) {
        this.models = models;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
