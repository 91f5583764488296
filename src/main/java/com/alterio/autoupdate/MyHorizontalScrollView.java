/*
 * A horizontal scroll view that snaps to pages. Each measure pass records the left offset of every
 * child of its single content ViewGroup. A touch release or a page method then scrolls smoothly to
 * one of those offsets, with currentPage as the index into that list. Drags longer than a quarter
 * of the view width move one page; shorter ones return to the current page.
 */
package com.alterio.autoupdate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class MyHorizontalScrollView extends HorizontalScrollView
{
	/**
	 * Number of children in the inner group; it bounds how far smoothScrollToNextPage can advance.
	 */
	private int subChildCount = 0;
	private ViewGroup firstChild = null;

	private int downX = 0;
	private int currentPage = 0;
	private ArrayList<Integer> pointList = new ArrayList<Integer>();
	private int width = 0;

	public MyHorizontalScrollView(Context context)
	{
		super(context);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		this.setHorizontalScrollBarEnabled(false);
	}

	private void smoothScrollToCurrent()
	{
		smoothScrollTo(pointList.get(currentPage), 0);
	}

	private void smoothScrollToNextPage()
	{
		if (currentPage < subChildCount - 1)
		{
			currentPage++;
			smoothScrollTo(pointList.get(currentPage), 0);
		}
	}

	private void smoothScrollToPrePage()
	{
		if (currentPage > 0)
		{
			currentPage--;
			smoothScrollTo(pointList.get(currentPage), 0);
		}
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	public boolean gotoPage(int page)
	{
		Log.d("test", "==page:" + page + "||pointList.size:" + pointList.size()
				+ "subChildCount:" + subChildCount);
		// Checks against the recorded offsets rather than subChildCount, so it returns false until
		// the first measure has filled the list.
		if (page >= 0 && page < pointList.size())
		{
			smoothScrollTo(pointList.get(page), 0);
			currentPage = page;
			return true;
		}
		return false;
	}

	public void nextPage()
	{
		smoothScrollToNextPage();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		receiveChildInfo();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean ret;
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			ret = super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// E.g. on a 1080-pixel-wide view, a release more than 270 pixels from the press point
			// changes page, and a rightward drag (positive delta) goes to the previous page.
			// Cancel is handled like release.
			if (Math.abs(ev.getX() - downX) > getWidth() / 4)
			{
				if (ev.getX() - downX > 0)
				{
					smoothScrollToPrePage();
				} else
				{
					smoothScrollToNextPage();
				}
			} else
			{
				smoothScrollToCurrent();
			}
			// The release is consumed without reaching the superclass, so its own fling does not
			// compete with the snap.
			ret = true;
			break;
		default:
			ret = super.onTouchEvent(ev);
			break;
		}
		return ret;
	}

	public void prePage()
	{
		smoothScrollToPrePage();
	}

	public void receiveChildInfo()
	{
		pointList.clear();
		firstChild = (ViewGroup) this.getChildAt(0);
		if (null == firstChild)
			return;
		if (null != firstChild.getChildAt(0))
			width = firstChild.getChildAt(0).getWidth();
		subChildCount = firstChild.getChildCount();
		for (int i = 0; i < subChildCount; i++)
		{
			// When the last child reports a left of 0 or less, its offset is computed as the index
			// times the first child's width instead, e.g. index 3 at width 400 gives 1200.
			if (firstChild.getChildAt(i).getLeft() <= 0 && i == subChildCount - 1)
			{
				pointList.add(i * width);
				break;
			}
			pointList.add(firstChild.getChildAt(i).getLeft());
		}
	}
}
