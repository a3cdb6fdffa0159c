// Stand-in for TwinklingRefreshLayout's IBottomView (com.lcodecore.tkrefreshlayout), which no
// registry serves: the callbacks a bottom (load-more) view of the refresh layout receives, as the
// project's TvLoadingView implements them.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    View getView();

    /** The content is pulled up by the finger; fraction is bottomHeight / maxBottomHeight. */
    void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight);

    /** Loading starts. */
    void startAnim(float maxBottomHeight, float bottomHeight);

    /** The finger let go and the view springs back. */
    void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight);

    /** Loading finished. */
    void onFinish();
}
