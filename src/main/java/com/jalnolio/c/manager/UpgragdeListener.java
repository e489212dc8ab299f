package com.jalnolio.c.manager;

/**
 * 版本升级接口
 * 
 */
public interface UpgragdeListener {
    
    /**
     * 有更新
     */
    public void onUpgrading();

    /**
     * 升级完成
     */
    public void onFinishUpgrade();
}
