// Stand-in for the UMeng share SDK: share board settings.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {

    private boolean cancelButtonVisibility = true;

    public ShareBoardConfig setCancelButtonVisibility(boolean visibility) {
        cancelButtonVisibility = visibility;
        return this;
    }

    public boolean isCancelButtonVisibility() {
        return cancelButtonVisibility;
    }
}
