/*
 * Plain holder for a selected node's type and its H5 domain, link and page.
 */
package com.prilania.cysdk.actions;

/**
 * 圈选节点的类型与 H5 信息
 */
public class NodeInfo {

    public String nodeType;
    public String domain;
    public String href;
    public String page;
}
