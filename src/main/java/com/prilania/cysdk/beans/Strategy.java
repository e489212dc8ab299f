/*
 * Plain holder for a target's text-limit strategy: whether the character limit is on, its value
 * and a level. EleCircleParam sends the flag and the level as strings.
 */
package com.prilania.cysdk.beans;

/**
 * 指标的文本限制策略
 */
public class Strategy {

    private boolean charopen;
    private String value;
    private int level;

    public boolean isCharopen() {
        return charopen;
    }

    public void setCharopen(boolean charopen) {
        this.charopen = charopen;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
