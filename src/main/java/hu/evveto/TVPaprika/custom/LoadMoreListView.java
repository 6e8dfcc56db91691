/*
 * A ListView that is its own scroll listener. onScroll calls onLoadMore once the last row is
 * visible, sets loading and shows the footer spinner. No further calls are made until the owner
 * reports the rows are in through onLoadMoreComplete. disableLoadMore stops the calls for good.
 * Every constructor runs init, so the footer exists before any adapter is set.
 */
package hu.evveto.TVPaprika.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks its OnLoadMoreListener for more rows when the user scrolls to the last row,
 * with a loading footer while the next rows are on their way. The footer is added before any
 * adapter, so getAdapter() always returns a HeaderViewListAdapter.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener
{
	public interface OnLoadMoreListener
	{
		void onLoadMore();
	}

	/**
	 * While this is null, onScroll never asks for rows.
	 */
	private OnLoadMoreListener onLoadMoreListener;
	private ProgressBar footerProgress;
	/**
	 * True from a request until onLoadMoreComplete. It keeps repeated scroll events at the end
	 * from sending duplicate requests.
	 */
	private boolean loading = false;
	private boolean loadMoreEnabled = true;

	public LoadMoreListView(Context context)
	{
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		// The progress bar is wrapped, so the hidden footer row takes no space.
		FrameLayout footer = new FrameLayout(context);
		footerProgress = new ProgressBar(context);
		footerProgress.setVisibility(View.GONE);
		footer.addView(footerProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		// isSelectable is false, so the footer cannot be clicked. It still counts in the adapter,
		// so a list of n rows reports n+1.
		addFooterView(footer, null, false);
		// The list listens to itself; an outside setOnScrollListener call would replace it and
		// stop load-more.
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener)
	{
		onLoadMoreListener = listener;
	}

	/**
	 * Called once the requested rows are in; hides the footer and lets the next scroll to the end
	 * ask again.
	 */
	public void onLoadMoreComplete()
	{
		loading = false;
		footerProgress.setVisibility(View.GONE);
	}

	/**
	 * No more load-more calls from now on, for lists that load everything at once.
	 */
	public void disableLoadMore()
	{
		loadMoreEnabled = false;
		// Also hides a spinner that may be showing from a request still in progress.
		onLoadMoreComplete();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Only data rows count: an empty list (header and footer only) never asks for more.
		boolean hasData = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		if (onLoadMoreListener != null && loadMoreEnabled && !loading && hasData
				&& firstVisibleItem + visibleItemCount >= totalItemCount)
		{
			loading = true;
			footerProgress.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
}
