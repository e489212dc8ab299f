/*
 * Read-only holder for app start-up data: gateway, chat and H5 domains, a production-environment
 * flag and two version strings. The class has no setters, so a reflection-based parser such as a
 * JSON library fills the fields and the getters only return them.
 */
package com.jalnolio.c.entity;

/**
 * APP 初始化数据
 */

public class AppInit {

    /**
     * 新版网关域名
     */
    private String new_domain;
    /**
     * 旧版网关域名
     */
    private String old_domain;
    /**
     * 聊天服务器域名
     */
    private String chat_domain;
    /**
     * H5域名
     */
    private String mobile_domain;
    /**
     * 是否生产环境（APP域名是否用走测试环境）
     */
    private boolean is_production;
    /**
     * 用户-认证配置(头像，昵称，邮箱等)最新版本
     */
    private String user_auth_version;
    /**
     * 本地缓存数据版本（城市，经纪人认证）
     */
    private String local_cache_version;

    public String getNewDomain() {
        return new_domain;
    }

    public String getOldDomain() {
        return old_domain;
    }

    public String getChatDomain() {
        return chat_domain;
    }

    public String getMobileDomain() {
        return mobile_domain;
    }

    /**
     * A missing value leaves the primitive default, so this reads false.
     */
    public boolean isProduction() {
        return is_production;
    }

    public String getUserAuthVersion() {
        return user_auth_version;
    }

    public String getLocalCacheVersion() {
        return local_cache_version;
    }
}
