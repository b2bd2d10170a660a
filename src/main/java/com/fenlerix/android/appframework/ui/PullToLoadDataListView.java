/*
 * A ListView with an optional pull-to-refresh header and an optional load-more footer, each added
 * or removed by its style setter. Touch moves grow the header's top padding and step it through
 * the pull and release states. Releasing past releaseMinDistance, or tapping the header, calls
 * onDropDown, which tells the listener, and the caller ends the refresh with onDropDownComplete.
 * The footer works the same way through onBottom and onBottomComplete, guarded by bottomLoading
 * and hasMore, and can also fire when a scroll reaches the end if auto-load is on.
 */
package com.fenlerix.android.appframework.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlerix.android.appframework.R;

/**
 * 下拉刷新、底部加载更多的列表。下拉（或点击）头部行刷新，头部行在第 0 行；
 * 底部按钮（或自动到底）加载更多。样式可在布局中用 isDropDownStyle、isOnBottomStyle、isAutoLoadOnBottom 设定。
 */
public class PullToLoadDataListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnDropDownListener {
		void onDropDown();
	}

	/**
	 * Header states: IDLE shows the default text, PULL and RELEASE are chosen by drag distance,
	 * and LOADING blocks touch tracking and further refreshes until onDropDownComplete.
	 */
	private static final int HEADER_IDLE = 0;
	private static final int HEADER_PULL = 1;
	private static final int HEADER_RELEASE = 2;
	private static final int HEADER_LOADING = 3;

	private boolean isDropDownStyle;
	private boolean isOnBottomStyle;
	private boolean isAutoLoadOnBottom;
	/**
	 * Starts true so the first load is accepted; once the caller clears it, onBottomComplete shows
	 * the no-more text and disables the button.
	 */
	private boolean hasMore = true;
	/**
	 * Set by onBottom and cleared by onBottomComplete; while it is true, further onBottom calls,
	 * including those from scrolling, are ignored.
	 */
	private boolean bottomLoading;

	private String headerDefaultText;
	private String headerPullText;
	private String headerReleaseText;
	private String headerLoadingText;
	private String footerDefaultText;
	private String footerLoadingText;
	private String footerNoMoreText;

	private View headerLayout;
	private TextView headerText;
	private TextView headerSecondText;
	private ProgressBar headerProgress;
	private View footerLayout;
	private Button footerButton;
	private ProgressBar footerProgress;

	private OnDropDownListener onDropDownListener;
	private OnClickListener onBottomListener;

	private int headerStatus = HEADER_IDLE;
	/**
	 * The header's top padding from its layout, captured once in init; pulling adds to it and
	 * every reset restores it.
	 */
	private int headerTopPadding;
	/**
	 * Pull distance in pixels, after halving the finger travel, at which the header switches from
	 * pull to release.
	 */
	private int releaseMinDistance;
	/**
	 * Y of the last ACTION_DOWN, the base that ACTION_MOVE measures the pull from.
	 */
	private float downY;

	public PullToLoadDataListView(Context context) {
		super(context);
		init(context, null);
	}

	public PullToLoadDataListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToLoadDataListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Values not given in attrs, as with the one-argument constructor, fall back to false for
		// all three flags.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.drop_down_list_attr);
		boolean dropDown = a.getBoolean(R.styleable.drop_down_list_attr_isDropDownStyle, false);
		boolean onBottom = a.getBoolean(R.styleable.drop_down_list_attr_isOnBottomStyle, false);
		isAutoLoadOnBottom = a.getBoolean(R.styleable.drop_down_list_attr_isAutoLoadOnBottom, false);
		a.recycle();

		headerDefaultText = context.getString(R.string.drop_down_list_header_default_text);
		headerPullText = context.getString(R.string.drop_down_list_header_pull_text);
		headerReleaseText = context.getString(R.string.drop_down_list_header_release_text);
		headerLoadingText = context.getString(R.string.drop_down_list_header_loading_text);
		footerDefaultText = context.getString(R.string.drop_down_list_footer_default_text);
		footerLoadingText = context.getString(R.string.drop_down_list_footer_loading_text);
		footerNoMoreText = context.getString(R.string.drop_down_list_footer_no_more_text);
		releaseMinDistance = context.getResources().getDimensionPixelSize(R.dimen.drop_down_list_header_release_min_distance);

		LayoutInflater inflater = LayoutInflater.from(context);
		headerLayout = inflater.inflate(R.layout.drop_down_list_header, this, false);
		headerText = (TextView) headerLayout.findViewById(R.id.drop_down_list_header_default_text);
		headerSecondText = (TextView) headerLayout.findViewById(R.id.drop_down_list_header_second_text);
		headerProgress = (ProgressBar) headerLayout.findViewById(R.id.drop_down_list_header_progress_bar);
		// Read before any padding change, so it holds the layout's original value.
		headerTopPadding = headerLayout.getPaddingTop();
		headerText.setText(headerDefaultText);
		// A tap on the header starts a refresh the same way a released pull does.
		headerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onDropDown();
			}
		});

		footerLayout = inflater.inflate(R.layout.drop_down_list_footer, this, false);
		footerButton = (Button) footerLayout.findViewById(R.id.drop_down_list_footer_button);
		footerProgress = (ProgressBar) footerLayout.findViewById(R.id.drop_down_list_footer_progress_bar);
		footerButton.setText(footerDefaultText);
		footerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBottom();
			}
		});

		// Both flags start false, so a true value here makes the setter add the header or footer
		// view.
		setDropDownStyle(dropDown);
		setOnBottomStyle(onBottom);
		// Registers this view as its own scroll listener to drive auto-load; a later
		// setOnScrollListener call replaces it and stops auto-load.
		super.setOnScrollListener(this);
	}

	public void setDropDownStyle(boolean dropDownStyle) {
		// Acts only on a change, so the view is never added twice or removed when it is absent.
		if (dropDownStyle != isDropDownStyle) {
			if (dropDownStyle) {
				addHeaderView(headerLayout);
			} else {
				removeHeaderView(headerLayout);
			}
			isDropDownStyle = dropDownStyle;
		}
	}

	public boolean isDropDownStyle() {
		return isDropDownStyle;
	}

	public void setOnBottomStyle(boolean onBottomStyle) {
		if (onBottomStyle != isOnBottomStyle) {
			if (onBottomStyle) {
				addFooterView(footerLayout);
			} else {
				removeFooterView(footerLayout);
			}
			isOnBottomStyle = onBottomStyle;
		}
	}

	public void setAutoLoadOnBottom(boolean autoLoadOnBottom) {
		isAutoLoadOnBottom = autoLoadOnBottom;
	}

	public void setOnDropDownListener(OnDropDownListener listener) {
		onDropDownListener = listener;
	}

	public void setOnBottomListener(OnClickListener listener) {
		onBottomListener = listener;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	/** 开始刷新：头部显示正在刷新并通知监听 */
	public void onDropDown() {
		// Ignored while already loading, when the header is not shown or when no listener is set,
		// so the header never enters LOADING without someone to end it.
		if (headerStatus == HEADER_LOADING || !isDropDownStyle || onDropDownListener == null) {
			return;
		}
		headerStatus = HEADER_LOADING;
		// Snaps the header back to its original padding, undoing the pull offset, while progress
		// shows.
		setHeaderTopPadding(headerTopPadding);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(headerLoadingText);
		onDropDownListener.onDropDown();
	}

	/** 刷新完成，头部恢复并显示第二行文字 */
	public void onDropDownComplete(CharSequence secondText) {
		// Set before the reset; null or empty text hides the second line.
		setHeaderSecondText(secondText);
		onDropDownComplete();
	}

	public void onDropDownComplete() {
		// Resets from any state, so it also ends a pull released short of the threshold.
		headerStatus = HEADER_IDLE;
		setHeaderTopPadding(headerTopPadding);
		headerProgress.setVisibility(View.GONE);
		headerText.setText(headerDefaultText);
	}

	public void setHeaderSecondText(CharSequence text) {
		headerSecondText.setText(text);
		headerSecondText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/** 开始加载更多：底部显示正在加载并通知监听 */
	public void onBottom() {
		// hasMore false also blocks it, so after the last page neither the button nor auto-load
		// starts another load.
		if (bottomLoading || !hasMore || !isOnBottomStyle || onBottomListener == null) {
			return;
		}
		bottomLoading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerButton.setText(footerLoadingText);
		// Disabled while loading, so repeated taps cannot start another load.
		footerButton.setEnabled(false);
		onBottomListener.onClick(footerButton);
	}

	/** 加载更多完成：有更多时恢复按钮，否则显示没有更多 */
	public void onBottomComplete() {
		bottomLoading = false;
		footerProgress.setVisibility(View.GONE);
		// E.g. after the last page the caller sets hasMore false and then calls this, leaving the
		// button disabled with the no-more text; setHasMore(true) alone changes nothing on screen
		// until the next completion.
		footerButton.setText(hasMore ? footerDefaultText : footerNoMoreText);
		footerButton.setEnabled(hasMore);
	}

	public void setHeaderDefaultText(String text) {
		headerDefaultText = text;
		// The visible text changes only when idle; in other states the new text appears at the
		// next reset.
		if (headerStatus == HEADER_IDLE) {
			headerText.setText(text);
		}
	}

	public void setHeaderPullText(String text) {
		headerPullText = text;
	}

	public void setHeaderReleaseText(String text) {
		headerReleaseText = text;
	}

	public void setHeaderLoadingText(String text) {
		headerLoadingText = text;
	}

	public void setFooterDefaultText(String text) {
		footerDefaultText = text;
		// Not shown while loading or after the last page, when the button shows the loading or
		// no-more text.
		if (!bottomLoading && hasMore) {
			footerButton.setText(text);
		}
	}

	public void setFooterLoadingText(String text) {
		footerLoadingText = text;
	}

	public void setFooterNoMoreText(String text) {
		footerNoMoreText = text;
	}

	private void setHeaderTopPadding(int top) {
		headerLayout.setPadding(headerLayout.getPaddingLeft(), top, headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Tracking is skipped during a refresh, and the event still goes on to the ListView so
		// normal scrolling works.
		if (isDropDownStyle && headerStatus != HEADER_LOADING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Half the finger travel counts, e.g. a 200 px drag gives 100 px of extra padding,
				// and against a 60 px threshold the state becomes release.
				int distance = (int) ((ev.getY() - downY) / 2);
				// Only at the top of the list and only for a downward drag; an upward move leaves
				// the last padding and state as they were.
				if (getFirstVisiblePosition() == 0 && distance > 0) {
					setHeaderTopPadding(headerTopPadding + distance);
					headerStatus = distance >= releaseMinDistance ? HEADER_RELEASE : HEADER_PULL;
					headerText.setText(headerStatus == HEADER_RELEASE ? headerReleaseText : headerPullText);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release past the threshold starts the refresh, a shorter pull snaps back, and
				// an idle header is left alone.
				if (headerStatus == HEADER_RELEASE) {
					onDropDown();
				} else if (headerStatus == HEADER_PULL) {
					onDropDownComplete();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last item is visible and the items do not all fit on screen, so a short
		// list does not auto-load; onBottom's guards absorb the repeated calls onScroll makes
		// while at the bottom.
		if (isAutoLoadOnBottom && totalItemCount > visibleItemCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
			onBottom();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
