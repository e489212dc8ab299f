// Stand-in for Umeng share (com.umeng.socialize.shareboard.ShareBoardConfig): looks of the share board.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    private boolean indicatorVisible = true;

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        indicatorVisible = visible;
        return this;
    }
}
