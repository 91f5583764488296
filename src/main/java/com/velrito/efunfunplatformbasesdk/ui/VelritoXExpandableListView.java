package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * An ExpandableListView that asks its listener for a refresh when pulled down past its header,
 * and for the next page when pulled up at its end or when the footer is tapped. The listener
 * ends either with stopRefresh or stopLoadMore.
 */
public class VelritoXExpandableListView extends ExpandableListView {

	/**
	 * Each callback starts one request. The list stays busy until stopRefresh or stopLoadMore is
	 * called.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * NORMAL shows the pull hint, READY the release hint, and LOADING the progress bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/** The header follows the finger at this fraction of the pull. */
	private static final float OFFSET_RATIO = 1.8f;
	/** Pixels the list must be pulled up at its end to load more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener listener;
	/**
	 * -1 means no gesture is being tracked; the next touch event sets it.
	 */
	private float lastY = -1;

	/** Holds the header layout; the header layout's height is how far the header is pulled out. */
	private LinearLayout header;
	private View headerView;
	private View headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerHint;
	/**
	 * The full measured header height. Releasing past it starts a refresh.
	 */
	private int headerHeight;
	private boolean enablePullRefresh = true;
	private boolean refreshing;

	private View footer;
	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	private boolean enablePullLoad;
	private boolean loading;
	/**
	 * Pixels pulled up at the list's end during the current gesture. It is reset when the gesture
	 * ends.
	 */
	private float footerPull;

	public VelritoXExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new LinearLayout(context);
		// Bottom gravity keeps the header view at the lower edge of its container, next to the
		// first item.
		header.setGravity(Gravity.BOTTOM);
		headerView = View.inflate(context, getId("velrito_xlistview_header", "layout"), null);
		headerContent = headerView.findViewById(getId("xlistview_header_content", "id"));
		headerArrow = (ImageView) headerView.findViewById(getId("xlistview_header_arrow", "id"));
		headerProgress = (ProgressBar) headerView.findViewById(getId("xlistview_header_progressbar", "id"));
		headerHint = (TextView) headerView.findViewById(getId("xlistview_header_hint_textview", "id"));
		// The full header height is measured once, before the container starts clipping it. A list
		// measures a header of height 0 at its full height, so the height is kept inside it.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		// Added at height 0, so the header stays hidden until it is pulled.
		header.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		setHeaderState(STATE_NORMAL);
		addHeaderView(header);

		footer = View.inflate(context, getId("velrito_xlistview_footer", "layout"), null);
		footerContent = footer.findViewById(getId("xlistview_footer_content", "id"));
		footerProgress = (ProgressBar) footer.findViewById(getId("xlistview_footer_progressbar", "id"));
		footerHint = (TextView) footer.findViewById(getId("xlistview_footer_hint_textview", "id"));
		addFooterView(footer);
		// Load-more is off until the owner turns it on. The footer stays in the list with its
		// content gone.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * The header content turns INVISIBLE, not GONE, when pulling is off.
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The footer state is reset only when load-more is turned on.
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * Outside a refresh this has no effect, so extra calls do nothing.
	 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setVisibleHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	/**
	 * Outside a load this has no effect, so extra calls do nothing.
	 */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A child may have taken the down event, so the first event seen starts the pull.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// This applies only at the top with no refresh running. Once the header shows, moves
			// in either direction resize it, so it can be pushed back.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// For example, a 90 px drag grows the header by 50 px. The int cast drops
				// fractions, so moves under 1.8 px add nothing.
				setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RATIO));
				setHeaderState(getVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the list at its top, so the pull grows the header instead of scrolling.
				setSelection(0);
			} else if (enablePullLoad && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || deltaY < 0)) {
				// deltaY is negative when pulling up, so subtracting it grows footerPull, and it
				// never drops below 0. For example, three 20 px upward moves give 60, which passes
				// the 50 px threshold.
				footerPull = Math.max(0, footerPull - deltaY);
				setFooterState(footerPull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		// Any action other than down and move ends the gesture, including up and cancel.
		default:
			// Reset so the next gesture starts fresh, even if a child takes its down event.
			lastY = -1;
			if (!refreshing && getVisibleHeight() > 0) {
				// Released past the full height, the header is held at headerHeight while
				// refreshing. Otherwise it drops back to 0.
				if (getVisibleHeight() > headerHeight) {
					refreshing = true;
					setVisibleHeight(headerHeight);
					setHeaderState(STATE_LOADING);
					// setXListViewListener must have been called before a pull can reach this
					// point.
					listener.onRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			// The threshold is checked only on release, so pulling back under 50 px before lifting
			// cancels the load.
			if (footerPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			} else if (footerPull > 0) {
				setFooterState(STATE_NORMAL);
			}
			footerPull = 0;
			break;
		}
		// The event still goes to the list, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	/** A tap on the footer is an item click of the list at the footer's position. */
	@Override
	public boolean performItemClick(View v, int position, long id) {
		// The footer is matched by identity. addFooterView made it a list row, so taps on it
		// arrive here.
		if (v == footer) {
			startLoadMore();
			return true;
		}
		return super.performItemClick(v, position, id);
	}

	/**
	 * Same guard as for a pull, so a tap during a load or with load-more off does nothing.
	 */
	private void startLoadMore() {
		if (enablePullLoad && !loading) {
			loading = true;
			setFooterState(STATE_LOADING);
			listener.onLoadMore();
		}
	}

	private int getVisibleHeight() {
		return headerView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// Clamped at 0 so an upward drag can't make a negative height.
		lp.height = Math.max(0, height);
		headerView.setLayoutParams(lp);
	}

	/**
	 * The hint strings are looked up by name, so all three must exist in the host package.
	 */
	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			headerHint.setText(getId("eff_cs_xlistview_header_hint_ready", "string"));
		} else if (state == STATE_LOADING) {
			headerHint.setText(getId("eff_cs_xlistview_header_hint_loading", "string"));
		} else {
			headerHint.setText(getId("eff_cs_xlistview_header_hint_normal", "string"));
		}
	}

	/**
	 * The footer has no loading text; in the loading state only the progress bar shows.
	 */
	private void setFooterState(int state) {
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		if (state == STATE_READY) {
			footerHint.setText(getId("eff_cs_xlistview_footer_hint_ready", "string"));
		} else {
			footerHint.setText(getId("eff_cs_xlistview_footer_hint_normal", "string"));
		}
	}

	/**
	 * getIdentifier gives 0 when no resource has this name and type.
	 */
	private int getId(String name, String type) {
		return getContext().getResources().getIdentifier(name, type,
				getContext().getPackageName());
	}
}
