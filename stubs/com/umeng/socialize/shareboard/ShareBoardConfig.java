// Stand-in for Umeng share's shareboard.ShareBoardConfig (com.umeng.socialize), which no registry
// serves: how ShareAction's share board looks.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public boolean titleVisible = true;
    public boolean indicatorVisible = true;
    public int backgroundColor = 0xffeeeeee;

    public ShareBoardConfig setTitleVisibility(boolean visible) {
        titleVisible = visible;
        return this;
    }

    /** The page indicator; this stand-in's board is one page and shows none either way. */
    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        indicatorVisible = visible;
        return this;
    }

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }
}
