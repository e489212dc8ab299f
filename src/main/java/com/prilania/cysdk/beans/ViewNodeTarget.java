/*
 * Plain holder for a target already defined on an element: its name, image path, index id and
 * optional text strategy. All are null until set.
 */
package com.prilania.cysdk.beans;

/**
 * 元素上已定义的指标
 */
public class ViewNodeTarget {

    private String name;
    private String imagePath;
    private String indexid;
    private Strategy strategy;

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

    public String getIndexid() {
        return indexid;
    }

    public void setIndexid(String indexid) {
        this.indexid = indexid;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }
}
