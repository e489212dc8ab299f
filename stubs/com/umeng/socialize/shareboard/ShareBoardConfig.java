// Stand-in for Umeng share (com.umeng.socialize.shareboard.ShareBoardConfig): looks of the share
// board (the stand-in board is a plain list, so they are not used).
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }
}
