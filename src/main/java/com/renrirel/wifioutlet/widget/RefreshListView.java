/*
 * A ListView whose first row is a header that grows as the user drags down from the top, flips to
 * a release prompt past a density-scaled threshold, and on release calls the listener's onRefresh.
 * dispatchTouchEvent resizes the header from the drag distance measured against the start point
 * recorded in onInterceptTouchEvent, setHeaderHeight moves between PULLDOWN and RELEASE, and
 * onTouchEvent settles the header with HeaderAnimation on finger up. Only finishRefreshing leaves
 * UPDATING; it stores the time in default SharedPreferences, which updateDateText turns into a
 * relative age label.
 */
package com.renrirel.wifioutlet.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirel.wifioutlet.R;

import java.util.Locale;

/**
 * 
 * 带有下拉刷新效果的ListView
 * 
 */
public class RefreshListView extends ListView {

	/**
	 * Arrow angles in degrees; DIRECTION_DOWN, being 0, is also passed to HeaderAnimation as a
	 * target height to collapse the header.
	 */
	private static int DIRECTION_UP_REVERSELY = 180;
	private static int DIRECTION_DOWN = 0;

	private static final String SHAREDPREFS_UPDATED_AT = "updated_at";

	/**
	 * Coarse units for the age label: a month is counted as 30 days and a year as 12 such months,
	 * that is 360 days.
	 */
	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_MONTH = 30 * ONE_DAY;
	private static final long ONE_YEAR = 12 * ONE_MONTH;

	/** 按屏幕密度换算出主体内容区域的高度，该高度也是ListView下拉时，header的最大高度的基准值 */
	int pullThreshold;
	/** 头部视图 */
	View header;
	/** 头部视图中的RelativeLayout */
	RelativeLayout headerContent;

	/** 头部视图中的箭头图形 */
	private ImageView arrow;
	/** 头部视图中的进度条 */
	private ProgressBar progressBar;
	/** 头部视图中的状态文本 */
	private TextView statusText;
	/** 头部视图中的上次更新日期文本 */
	private TextView dateText;
	/** 布局加载器 */
	private LayoutInflater inflater;
	/** 上次更新的时间（格式为long类型） */
	private long lastUpdated;
	/**
	 * Appended to the preferences key, giving "updated_at-1" while it stays -1.
	 */
	private int cacheKeySuffix = -1;

	/**
	 * Y of the last ACTION_DOWN, set in onInterceptTouchEvent; drag distances are measured from
	 * it.
	 */
	private float touchStartY;

    /**
     * Null until the end of initView, so the first setHeaderHeight(0) there matches neither state
     * branch and starts no arrow animation.
     */
    private RefreshState state;

	/** 更新操作事件接口 */
	private OnRefreshListener listener;

    private SharedPreferences prefs;

	public RefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

    /**
     * CLOCKWISE turns the arrow from 180 to 0 degrees and ANTICLOCKWISE from 0 to 180, both about
     * the arrow's centre; setFillAfter keeps the end angle so the arrow stays turned until the
     * next animation.
     */
    private static Animation createRotateAnimation(RotateDirection direction) {
        int upper, lower;
        if (direction == RotateDirection.CLOCKWISE) {
            upper = DIRECTION_DOWN;
            lower = DIRECTION_UP_REVERSELY;
        } else {
            upper = DIRECTION_UP_REVERSELY;
            lower = DIRECTION_DOWN;
        }

        RotateAnimation animation = new RotateAnimation(lower, upper,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300L);
        animation.setFillAfter(true);

        return animation;
    }

	/**
	 * Applies a height without animation. The content's top margin is newHeight minus
	 * pullThreshold, so below the threshold the content sits partly above the header's top and at
	 * the threshold it lines up. The state changes only when the height crosses the threshold
	 * strictly: with pullThreshold 120, a height of 121 turns PULLDOWN into RELEASE and 119 turns
	 * it back, while exactly 120 leaves either state as is.
	 */
	private void setHeaderHeight(int newHeight) {
		setHeaderVisible(newHeight);

		// 设置header的高度
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams)header.getLayoutParams();
		lp.height = newHeight;
		header.setLayoutParams(lp);

        // 设置内容区域的Margin（在一定程度上影响UI）
        LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        contentLp.topMargin = newHeight - pullThreshold;
        headerContent.setLayoutParams(contentLp);

		// 根据新的高度及当前操作状态刷新UI
        if (state != RefreshState.UPDATING) {
            if (newHeight > pullThreshold && state == RefreshState.PULLDOWN) {
                arrow.startAnimation(createRotateAnimation(RotateDirection.ANTICLOCKWISE));
                statusText.setText(getResources().getString(
                        R.string.refreshlistview_release));
                state = RefreshState.RELEASE;
            } else if (newHeight < pullThreshold && state == RefreshState.RELEASE) {
                arrow.startAnimation(createRotateAnimation(RotateDirection.CLOCKWISE));
                statusText.setText(getResources().getString(
                        R.string.refreshlistview_pulldown));
                state = RefreshState.PULLDOWN;
            }
        }
	}

    private void initView(Context context) {
        // Order matters below: prefs and dateText must exist before updateDateText, and
        // pullThreshold must be set before setHeaderHeight(0) computes the negative top margin.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 根据header的布局文件初始化相关对象
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so layout params are assigned explicitly before the header is
        // added.
        header = inflater.inflate(R.layout.layout_refreshlistview_header, null);
        headerContent = (RelativeLayout) header.findViewById(R.id.header);
        arrow = (ImageView) header.findViewById(R.id.arrow);
        progressBar = (ProgressBar) header.findViewById(R.id.progress);
        dateText = (TextView) header.findViewById(R.id.date);
        statusText = (TextView) header.findViewById(R.id.comment);

        header.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerContent.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateDateText();

        addHeaderView(header);

        // 60dp in pixels, e.g. 120 at density 2.0.
        pullThreshold = (int) (60.0F * getContext()
                .getResources().getDisplayMetrics().density);
		// Starts collapsed with its content hidden.
		setHeaderHeight(0);
        statusText.setText(getResources()
                .getString(R.string.refreshlistview_pulldown));
        state = RefreshState.PULLDOWN;
    }

    /**
     * 根据上次的更新时间更新日期文本显示内容
     */
	private void updateDateText() {
		// -1 is the default, meaning no refresh time has been stored under this key yet.
		lastUpdated = prefs.getLong(SHAREDPREFS_UPDATED_AT
                + cacheKeySuffix, -1);
		long currMillis = System.currentTimeMillis();
		long deltaMillis = currMillis - lastUpdated;

		String dateString = null;
		if (lastUpdated == -1) {
			dateString = getResources().getString(
					R.string.refreshlistview_no_update);
		} else if (deltaMillis < 0) {
			// A negative age means the stored time is later than the clock now.
			dateString = getResources().getString(
					R.string.refreshlistview_time_error);
		} else if (deltaMillis < ONE_MINUTE) {
			dateString = getResources().getString(
					R.string.refreshlistview_updated_just_now);
		} else if (deltaMillis < ONE_HOUR) {
			// Whole units, rounded down: 150000 ms gives "2" plus the minute text, and because 2 >
			// 1 and the language is not Chinese an "s" is appended before the result goes into the
			// updated-at format string; the branches below repeat this for hours, days, months and
			// years.
			dateString = deltaMillis / ONE_MINUTE
					+ getResources().getString(R.string.minute_text);
			Locale locale = Locale.getDefault();
			if (deltaMillis / ONE_MINUTE > 1
					&& !locale.getLanguage().equals("zh")) {
				dateString = dateString + "s";
			}
			dateString = String.format(getResources().getString(
					R.string.refreshlistview_updated_at), dateString);
		} else if (deltaMillis < ONE_DAY) {
			dateString = deltaMillis / ONE_HOUR
					+ getResources().getString(R.string.hour_text);
			Locale locale = Locale.getDefault();
			if (deltaMillis / ONE_HOUR > 1
					&& !locale.getLanguage().equals("zh")) {
				dateString = dateString + "s";
			}
			dateString = String.format(getResources().getString(
					R.string.refreshlistview_updated_at), dateString);
		} else if (deltaMillis < ONE_MONTH) {
			dateString = deltaMillis / ONE_DAY
					+ getResources().getString(R.string.refreshlistview_day_text);
			Locale locale = Locale.getDefault();
			if (deltaMillis / ONE_DAY > 1
					&& !locale.getLanguage().equals("zh")) {
				dateString = dateString + "s";
			}
			dateString = String.format(getResources().getString(
					R.string.refreshlistview_updated_at), dateString);
		} else if (deltaMillis < ONE_YEAR) {
			dateString = deltaMillis / ONE_MONTH
					+ getResources().getString(R.string.refreshlistview_month_text);
			Locale locale = Locale.getDefault();
			if (deltaMillis / ONE_MONTH > 1
					&& !locale.getLanguage().equals("zh")) {
				dateString = dateString + "s";
			}
			dateString = String.format(getResources().getString(
					R.string.refreshlistview_updated_at), dateString);
		} else {
			dateString = deltaMillis / ONE_YEAR
					+ getResources().getString(R.string.refreshlistview_year_text);
			Locale locale = Locale.getDefault();
			if (deltaMillis / ONE_YEAR > 1
					&& !locale.getLanguage().equals("zh")) {
				dateString = dateString + "s";
			}
			dateString = String.format(getResources().getString(
					R.string.refreshlistview_updated_at), dateString);
		}

		dateText.setText(dateString);
	}
	
	/**
	 * Hides the content at zero or negative height so it doesn't show while the header is
	 * collapsed; HeaderAnimation also calls this on every frame with its target height.
	 */
	final void setHeaderVisible(int newHeight) {
		if (newHeight <= 0) {
			headerContent.setVisibility(View.GONE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * commit writes the timestamp synchronously, so updateDateText below reads the new value and
     * shows the just-now text.
     */
    public final void finishRefreshing() {
		prefs.edit().putLong(
                SHAREDPREFS_UPDATED_AT + cacheKeySuffix,
				System.currentTimeMillis()).commit();
        // Target DIRECTION_DOWN is 0, collapsing the header.
        headerContent.startAnimation(new HeaderAnimation(this, DIRECTION_DOWN));
		progressBar.setVisibility(View.INVISIBLE);
		arrow.setVisibility(View.VISIBLE);
		updateDateText();
        statusText.setText(getResources().getString(
                R.string.refreshlistview_pulldown));
        state = RefreshState.PULLDOWN;
        invalidate();
	}
	
	public final void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Resizes only while the first item, the header, is visible, and only once the finger has
		// moved beyond the system touch slop from touchStartY.
		if (ev.getAction() == MotionEvent.ACTION_MOVE && getFirstVisiblePosition() == 0) {
			float newY = ev.getY();
			boolean pulled = Math.abs(touchStartY - newY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // 刷新中只允许继续向下拉
            if (pulled && !(state == RefreshState.UPDATING
                    && !(newY - touchStartY > 0))) {
				// Skipped during UPDATING when the finger moves up, so an active refresh can't be
				// pushed shut. The header grows by a third of the drag, floored at 0: a 360px drag
				// gives 120px, which equals a 120px threshold and does not yet flip to RELEASE.
				setHeaderHeight(Math.max((int)(ev.getY() - touchStartY) / 3, 0));
			}
		}
		
		// The event always continues to ListView, so the list still scrolls while the header
		// resizes.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Every ACTION_DOWN passes through here before a child or onTouchEvent handles it,
				// so this sets the origin for the following moves.
				touchStartY = ev.getY();
				break;
		}
		
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
                // On finger up, RELEASE starts a refresh and holds the header at pullThreshold,
                // PULLDOWN collapses it, and UPDATING brings an over-pulled header back to
                // pullThreshold.
                if (state != RefreshState.UPDATING) {
                    if (state == RefreshState.RELEASE) {
                        headerContent.startAnimation(new HeaderAnimation(this, pullThreshold));
						arrow.clearAnimation();
						arrow.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.VISIBLE);
                        statusText
                                .setText(getResources().getString(R.string.refreshlistview_updating));
                        state = RefreshState.UPDATING;
						// The listener is optional; without one the header stays in UPDATING until
						// finishRefreshing is called.
						if (listener != null) {
                            listener.onRefresh();
						}
					} else {
                        headerContent.startAnimation(new HeaderAnimation(this, DIRECTION_DOWN));
					}
				} else {
                    headerContent.startAnimation(new HeaderAnimation(this, pullThreshold));
				}
				break;
		}
		
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Position 0 is the header and its click is consumed; other positions are shifted by the
		// header count, so with one header row 3 is reported as 2.
		return position == 0 ? true : super.performItemClick(view, position - getHeaderViewsCount(), id);
	}
}
