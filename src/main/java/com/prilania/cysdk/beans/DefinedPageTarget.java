/*
 * Plain bean for a target already defined on a page: its name, image path and control name, plus
 * an H5 flag. Fields are null or false until set.
 */
package com.prilania.cysdk.beans;

/**
 * 页面上已定义的指标
 */
public class DefinedPageTarget {

    private String name;
    private String imagePath;
    private String controlName;
    private boolean h5;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getControlName() {
        return controlName;
    }

    public void setControlName(String controlName) {
        this.controlName = controlName;
    }

    public void setH5(boolean h5) {
        this.h5 = h5;
    }
}
