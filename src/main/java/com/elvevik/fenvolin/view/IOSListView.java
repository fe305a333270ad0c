/*
 * Extends ListView with pull-down refresh and with load-more, started by pulling up, tapping the
 * footer or scrolling near the end. Touch moves resize the header or stretch the footer's margin,
 * damped by OFFSET_RADIO. On release, the list decides whether to call OnRefreshListener and then
 * animates back through one shared Scroller driven by computeScroll. The refreshing and loading
 * flags block new requests until the owner calls stopRefresh or stopLoadMore. Outside scroll
 * listeners are forwarded to, not swapped in.
 */
package com.elvevik.fenvolin.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.elvevik.friends.R;

/**
 * 采用IOS样式的下拉刷新、上拉加载的ListView
 * 
 */
public class IOSListView extends ListView implements OnScrollListener {
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	/**
	 * Finger movement is divided by this, so a 110 px drag moves the header or footer by 50 px.
	 */
	private final static float OFFSET_RADIO = 2.2f;

	/**
	 * A value of -1 means no gesture is being tracked, and onTouchEvent then seeds it from the
	 * next event.
	 */
	private float lastTouchY = -1;
	private Scroller scroller;
	private int scrollTarget;

	private IOSListViewHeader header;			// 顶部头
	RelativeLayout headerContent;			// 内容区域
	private TextView headerTime;				// 头部时间
	/**
	 * Set by HeaderHeightListener and stays 0 until then; the header has to be pulled past this
	 * height before it is ready to refresh.
	 */
	int headerHeight;						// 缓存头的高度
	private boolean headerEnabled = true;	// 头部是否可用
	private boolean refreshing = false;		// 刷新进程是否开始

	private IOSListViewFooter footer;		// 底部
	private boolean footerEnabled = true;	// 底部是否可用
	private boolean loading;					// 加载数据是否开始
	private boolean footerAdded = false;
	
	private OnScrollListener externalScrollListener;	// 外部设置的滚动监听器

	private boolean autoLoadMore = true;		// 是否自动加载更多
	/**
	 * The last total count reported to onScroll, which includes the header and footer rows.
	 */
	private int totalItemCount;				// 数据总个数
	/**
	 * Set in onScroll from the previous total minus the header and footer rows, and then kept once
	 * it is positive. For example, a previous total of 22 with one header and one footer gives 20.
	 */
	private int pageItemCount = -1;			// 每页数据的个数
	private OnRefreshListener refreshListener;// 刷新监听器
	private LoadRecord loadRecord;			// 加载更多记录
	
	/**
	 * Touches inside this view's hit rectangle are not intercepted, so it can scroll on its own.
	 */
	private View excludedView;				// 不需要滑动引发刷新的可滑动View
	
	public IOSListView(Context context) {
		super(context);
		init(context);
	}
	public IOSListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public IOSListView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		scroller = new Scroller(context, new DecelerateInterpolator());

		// Registered on super because the overridden setOnScrollListener only stores an outside
		// listener.
		super.setOnScrollListener(this);
		
		header = new IOSListViewHeader(context);
		headerContent = (RelativeLayout) header
				.findViewById(R.id.ios_listview_header_content);
		headerTime = (TextView) header
				.findViewById(R.id.ios_listview_header_time);
		addHeaderView(header);
		headerContent
				.setVisibility(headerEnabled ? View.VISIBLE : View.INVISIBLE);

		footer = new IOSListViewFooter(context);
		footer.setOnClickListener(new FooterClickListener(this));
		if (!footerEnabled) {
			footer.hideContent();
		}

		// headerHeight can only be read after layout, so it is captured by a layout listener.
		header.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderHeightListener(this));

	}

	/**
	 * The delta can be negative, and setVisibleHeight clamps the result at 0. While no refresh is
	 * running, the state becomes READY once the height passes headerHeight (130 against 100, say)
	 * and NORMAL otherwise. setSelection(0) keeps the list pinned to the top while the header
	 * grows.
	 */
	private void pullHeader(float delta) {
		header.setVisibleHeight((int) delta + header.getVisibleHeight());
		if (headerEnabled && !refreshing) {
			if (header.getVisibleHeight() > headerHeight) {
				header.setState(IOSListViewHeader.STATE_READY);
			} else {
				header.setState(IOSListViewHeader.STATE_NORMAL);
			}
		}
		setSelection(0);
	}

	/**
	 * The footer stretches by raising its content's bottom margin, and a margin over 50 px marks
	 * it READY. A negative result is ignored by setBottomMargin, so the old margin stays.
	 */
	private void pullFooter(float delta) {
		int tmp = footer.getBottomMargin()+ (int) delta;
		if (footerEnabled && !loading) {
			if (tmp > 50) { // more than 50 pixels, display loading more
				footer.setState(IOSListViewFooter.STATE_READY);
			} else {
				footer.setState(IOSListViewFooter.STATE_NORMAL);
			}
		}
		footer.setBottomMargin(tmp);

	}

	/**
	 * Returns early when the header is closed, or when a refresh is running and the header is
	 * already at or below its resting height. Otherwise it animates to 0, or to headerHeight
	 * during a refresh so the spinner row stays visible. For example, 160 px while refreshing,
	 * with headerHeight 100, scrolls by -60.
	 */
	private void animateHeaderBack() {
		int height = header.getVisibleHeight();
		if (height == 0 || (refreshing && height <= headerHeight)) {
			return;
		}

		int finalHeight = 0; // set default finall height
		if (refreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}
		scrollTarget = SCROLLBACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		invalidate();
	}

	private void animateFooterBack() {
		int height = footer.getBottomMargin();
		if (height > 0) {
			scrollTarget = SCROLLBACK_FOOTER;
			scroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * Package-visible for FooterClickListener. It sets loading even when no listener is set, and
	 * loading then stays true until stopLoadMore or setFooterEnabled(true) clears it.
	 */
	final void loadMore(){
		if (!footerEnabled || loading || refreshing)
		{
			return;
		}
		
		loading = true;
		footer.setState(IOSListViewFooter.STATE_LOADING);
		
		if(refreshListener != null){
			// The record is created on the first call, and renewed only when the total has not
			// changed since it was taken and more than 1000 ms have passed.
			if(loadRecord == null){
				loadRecord  = new LoadRecord();
				loadRecord.timestamp = System.currentTimeMillis();
				loadRecord.position = totalItemCount;
			}else if(totalItemCount == loadRecord.position && Math.abs(System.currentTimeMillis() - loadRecord.timestamp) > 1000){
				loadRecord  = new LoadRecord();
				loadRecord.timestamp = System.currentTimeMillis();
				loadRecord.position = totalItemCount;
			}
			refreshListener.onLoadMore();
		}
	}
	
	/**
	 * Clearing the flag before animating makes animateHeaderBack close the header fully rather
	 * than stop at headerHeight.
	 */
	public void stopRefresh(){
		if(refreshing){
			refreshing = false;
			animateHeaderBack();
		}
	}
	
	public void setRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}
	
	public void setHeaderEnabled(boolean enable) {
		headerEnabled = enable;
		headerContent.setVisibility(headerEnabled ? View.VISIBLE
				: View.INVISIBLE);
	}
	
	@Override
	public void addHeaderView(View v) {
		super.addHeaderView(v);
	}
	public void stopLoadMore(){
		if(loading){
			loading = false;
			footer.setState(IOSListViewFooter.STATE_NORMAL);
		}
	}
	
	/**
	 * Enabling the footer also clears loading and resets the footer state, which drops any load
	 * already in progress.
	 */
	public void setFooterEnabled(boolean enable) {
		footerEnabled = enable;
		if (!footerEnabled) {
			footer.hideContent();
		} else {
			loading = false;
			footer.showContent();
			footer.setState(IOSListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * Each frame applies the Scroller's current Y to whichever element scrollTarget names, and
	 * postInvalidate requests the next frame until the scroll ends.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == SCROLLBACK_HEADER) {
				header.setVisibleHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if(excludedView!=null){
			Rect ra = new Rect();
			excludedView.getHitRect(ra);
			if(ra.contains((int) ev.getX(), (int) ev.getY())){
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		if(externalScrollListener != null){
			externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// This reads this.totalItemCount before the assignment below, so it uses the count from
		// the previous call.
		if(pageItemCount <= 0){
			pageItemCount = this.totalItemCount - this.getHeaderViewsCount() - this.getFooterViewsCount();
		}else if(totalItemCount - this.totalItemCount > 0 && totalItemCount - this.totalItemCount < pageItemCount){
		}
		
		this.totalItemCount = totalItemCount;
		// Sets the auto-load threshold: half a page, or 5 rows before the page size is known. With
		// 20 rows per page, loading starts once the last visible position passes the total minus
		// the header, footer and 10 rows.
		int cut = pageItemCount > 0 ? pageItemCount/2 : 5;
		
		if(getLastVisiblePosition() > this.totalItemCount - this.getHeaderViewsCount() - this.getFooterViewsCount() - cut 
				&& getFirstVisiblePosition() > 0
				&& !loading && autoLoadMore && footerEnabled){
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(externalScrollListener != null){
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}
		// The footer content collapses while the first row is visible and expands once the list
		// has scrolled away from the top.
		if(footer != null && footerEnabled){
			if(getFirstVisiblePosition() == 0){
				footer.hideContent();
			}else{
				footer.showContent();
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastTouchY == -1) {
			lastTouchY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastTouchY = -1;
			
			// Releasing at the top starts a refresh if the header was pulled past headerHeight and
			// none is running. Releasing at the bottom loads more if the footer was pulled over
			// 50 px. Either way the view then animates back.
			if (getFirstVisiblePosition() == 0) {
				if (headerEnabled && !refreshing
						&& header.getVisibleHeight() > headerHeight) {
					refreshing = true;
					header.setState(IOSListViewHeader.STATE_REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
				animateHeaderBack();
			} else if(getLastVisiblePosition() == totalItemCount - 1 && getFirstVisiblePosition() > 0){
				if(footerEnabled && footer.getBottomMargin() > 50){
					loadMore();
				}
				animateFooterBack();
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastTouchY;
			lastTouchY = ev.getRawY();
			
			// The header follows a downward drag at the top, or a drag in either direction once it
			// is open, so it can be pushed closed again.
			if(headerEnabled
					&& getFirstVisiblePosition() == 0
					&& (header.getVisibleHeight() > 0 || deltaY > 0)){
				pullHeader(deltaY / OFFSET_RADIO);
			}else if(footerEnabled 
					&& getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)){
				// An upward drag gives a negative deltaY, which is negated so the footer margin
				// grows.
				if(getFirstVisiblePosition() > 0)
				pullFooter(-deltaY / OFFSET_RADIO);
			}
			
			break;
		}

		// The event always reaches ListView as well, so normal scrolling carries on alongside the
		// pull.
		return super.onTouchEvent(ev);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		//只在第一次setAdapter 时添加footer view
		if(!footerAdded){
			footerAdded = true;
			// The footer has to be added before super.setAdapter so that ListView wraps the
			// adapter with it.
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list keeps its own listener from init, and forwards each callback to the listener
		// stored here first.
		externalScrollListener = l;
	}
	

	/**
	 * Holds the header row, whose container height is the visible pull distance: it starts at 0
	 * and changes through setVisibleHeight. Bottom gravity keeps the content against the lower
	 * edge as the header opens, and setState swaps the arrow, spinner and hint text.
	 */
	public static class IOSListViewHeader extends LinearLayout {
		private LinearLayout container;
		private ImageView arrow;
		private ProgressBar progressBar;
		private TextView hintView;

		public final static int STATE_NORMAL = 0;
		public final static int STATE_READY = 1;
		public final static int STATE_REFRESHING = 2;

		private int state = STATE_NORMAL;

		private Animation rotateUp;
		private Animation rotateDown;

		private final int rotateDuration = 180;

		public IOSListViewHeader(Context context) {
			super(context);
			initView(context);
		}

		public IOSListViewHeader(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		private void initView(Context context) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0);
			container = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.kd_ios_listview_header, null);
			addView(container, lp);
			setGravity(Gravity.BOTTOM);

			arrow = (ImageView) findViewById(R.id.ios_listview_header_arrow);
			hintView = (TextView) findViewById(R.id.ios_listview_header_hint_textview);
			progressBar = (ProgressBar) findViewById(R.id.ios_listview_header_progressbar);

			rotateUp = new RotateAnimation(0, -180,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateUp.setDuration(rotateDuration);
			rotateUp.setFillAfter(true);
			rotateDown = new RotateAnimation(-180, 0,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateDown.setDuration(rotateDuration);
			rotateDown.setFillAfter(true);
		}

		/**
		 * Returns the container's laid-out height, so a new setVisibleHeight value only shows here
		 * after the next layout.
		 */
		public int getVisibleHeight() {
			return container.getHeight();
		}

		public void setState(int state) {
			// Calls repeating the current state return here, so the arrow animations run only on
			// real changes.
			if (state == this.state) {
				return;
			}

			if (state == STATE_REFRESHING) {
				arrow.clearAnimation();
				arrow.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			} else {
				arrow.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}

			switch (state) {
			case STATE_NORMAL:
				if (this.state == STATE_READY) {
					arrow.startAnimation(rotateDown);
				}
				if (this.state == STATE_REFRESHING) {
					arrow.clearAnimation();
				}
				hintView.setText("下拉刷新");
				break;
			case STATE_READY:
				if (this.state != STATE_READY) {
					arrow.clearAnimation();
					arrow.startAnimation(rotateUp);
					hintView.setText("松开刷新数据");
				}
				break;
			case STATE_REFRESHING:
				hintView.setText("正在加载...");
				break;
			default:
			}

			this.state = state;
		}

		/**
		 * Negative heights are clamped to 0, which closes the header.
		 */
		public void setVisibleHeight(int height) {
			if (height < 0) {
				height = 0;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container
					.getLayoutParams();
			lp.height = height;
			container.setLayoutParams(lp);
		}
	}

	/**
	 * Holds the footer row. The pull distance is kept in its content's bottom margin, and
	 * hideContent and showContent collapse or restore the content's height.
	 */
	public static class IOSListViewFooter extends LinearLayout {
		public final static int STATE_NORMAL = 0;
		public final static int STATE_READY = 1;
		public final static int STATE_LOADING = 2;

		private View contentView;
		private View progressBar;
		private TextView hintView;
		private Context context;

		public IOSListViewFooter(Context context) {
			super(context);
			initView(context);
		}

		public IOSListViewFooter(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		private void initView(Context context) {
			this.context = context;
			View moreView = LayoutInflater.from(this.context).inflate(
					R.layout.kd_ios_listview_footer, null);
			addView(moreView, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			contentView = moreView
					.findViewById(R.id.ios_listview_footer_content);
			progressBar = moreView
					.findViewById(R.id.ios_listview_footer_progressbar);
			hintView = (TextView) moreView
					.findViewById(R.id.ios_listview_footer_hint_textview);
		}

		public int getBottomMargin() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
					.getLayoutParams();
			return lp.bottomMargin;
		}

		/**
		 * The LOADING state shows only the spinner, READY shows its release hint, and any other
		 * value shows the tap-for-more text.
		 */
		public void setState(int state) {
			hintView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			hintView.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				hintView.setVisibility(View.VISIBLE);
				hintView.setText("松开载入更多");
			} else if (state == STATE_LOADING) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				hintView.setVisibility(View.VISIBLE);
				hintView.setText("点击查看更多");
			}
		}

		public void hideContent() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
					.getLayoutParams();
			lp.height = 0;
			contentView.setLayoutParams(lp);
		}

		/**
		 * Negative values are ignored, and the previous margin is kept.
		 */
		public void setBottomMargin(int height) {
			if (height < 0)
				return;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
					.getLayoutParams();
			lp.bottomMargin = height;
			contentView.setLayoutParams(lp);
		}

		public void showContent() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
					.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(lp);
		}
	}
	

}
