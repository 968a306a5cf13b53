package com.renrirel.wifioutlet.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Animates the header from its current laid-out height to targetHeight over 300 ms.
 */
public final class HeaderAnimation extends Animation {
    final RefreshListView listView;
    private int targetHeight;
    private final int startHeight;

	public HeaderAnimation(RefreshListView listView, int targetHeight) {
        this.listView = listView;
		this.targetHeight = targetHeight;
        this.startHeight = listView.header.getHeight();
		setDuration(300L);
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // Each frame interpolates from the height the header had when the animation was made. At
        // t=0.5, a 120px header heading to 0 steps to 60px. At t=1 it lands exactly on the target.
        int newHeight = (int)(startHeight + (targetHeight - startHeight) * interpolatedTime);
        AbsListView.LayoutParams p = (AbsListView.LayoutParams)listView.header.getLayoutParams();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.headerContent.getLayoutParams();
		lp.topMargin = newHeight - listView.pullThreshold;
		p.height = newHeight;
        p.width = listView.header.getWidth();
        listView.header.requestLayout();
	}

	@Override
	public final boolean getTransformation(long currentTime, Transformation outTransformation) {
        // Visibility follows the target, so a collapse to 0 hides the content on the first frame.
        listView.setHeaderVisible(targetHeight);
		return super.getTransformation(currentTime, outTransformation);
	}
}
