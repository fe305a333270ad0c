/*
 * Feed screen that fills an IOSListView from a timeline request and falls back to a paged category
 * search. Each request is tagged with a message code: 100 refreshes the timeline, 101 loads older
 * timeline items, 103 loads a search page and 104 fetches configuration when no guid is stored.
 * Replies come back through handleData and handleResult, which switch on the code, update
 * listState, and either chain a follow-up request or pass items to updateList. listState decides
 * what getLoadType and getLoadMoreType return, so pull-to-refresh and load-more follow the current
 * source.
 */
package com.elvevik.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.friends.feed.FeedAdapter;
import com.elvevik.gou.umeng.fb.FeedbackAgent;
import com.elvevik.fenvolin.request.CategoryRequest;
import com.elvevik.fenvolin.request.ConfigRequest;
import com.elvevik.fenvolin.request.FeedRequest;
import com.elvevik.fenvolin.request.FeedResult;
import com.elvevik.fenvolin.request.RequestError;
import com.elvevik.fenvolin.request.SearchCategoryRequest;
import com.elvevik.fenvolin.log.LoggerFactory;
import com.elvevik.fenvolin.util.AppContext;
import com.elvevik.fenvolin.util.FileStorage;
import com.elvevik.fenvolin.util.LocationHelper;
import com.elvevik.fenvolin.view.CategoryGroupView;
import com.elvevik.fenvolin.view.IOSListView;
import com.elvevik.fenvolin.view.LoadingInfoView;
import com.elvevik.fenvolin.view.OnRefreshListener;
import com.elvevik.fenvolin.view.OnRetryListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener, com.elvevik.gou.umeng.fb.d.SyncListener, OnRefreshListener, OnRetryListener {

    private IOSListView listView;
    private FeedAdapter adapter;
    /**
     * Next search page to request; it starts at 1 and is advanced only when a page arrives.
     */
    private int page = 1;
    private LoadingInfoView loadingView;
    /**
     * Oldest and newest timestamps seen across timeline replies, where 0 means none yet.
     */
    private long minTime = 0L;
    private long maxTime = 0L;

    // 0: normal, 1: the timeline has ended or failed, pages come from the search, 2: no guid yet
    private int listState = 0;


    @Override
    public void onSendUserReply(List replies) {

    }

    @Override
    public void onReceiveDevReply(List replies) {
        // Only the first developer reply is passed on; a null or empty list is ignored.
        if ((replies != null) && (replies.size() > 0)) {
            com.elvevik.gou.umeng.fb.d.DevReply reply = (com.elvevik.gou.umeng.fb.d.DevReply) replies.get(0);
            AppContext.handleFeedbackReply(reply.getContent());
        }
    }

    private void requestData(int what) {
        // The full-screen loading view appears only while the list is empty, so refreshing a
        // filled list keeps it visible.
        if ((this.adapter == null) || (this.adapter.getCount() == 0)){
            showLoading();
        }
        // Any code other than 100, 101 and 103, in practice 104, fetches configuration.
        if ((what == 100)||(what == 101)) {
            requestTimeline(what);
        } else if (what == 103) {
            requestPage(what);
        } else {
            requestCategories(what);
        }
    }

    @Override
    protected void handleResult(int what, RequestError error) {
        super.handleResult(what, error);
        // The pull spinner belongs to refresh (100), and the footer spinner to both kinds of
        // load-more (101, 103).
        if(what == 100){
            listView.stopRefresh();
        } else if((what == 101) || (what == 103)) {
            listView.stopLoadMore();
        }
        switch (what) {
            case 100:
            case 101:
                // A timeline failure sets listState to 1, so getLoadMoreType returns 103 and the
                // first search page is requested at once.
                listState = 1;
                requestData(getLoadMoreType());
                break;
            case 103:
                handleError(what, error);
                break;
            case 104:
                // A configuration failure shows the error view and chains no further request.
                showError();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleData(int what, Object data) {
        super.handleData(what, data);
         switch (what) {
                case 101:
                    handleLoadResult(what, (FeedResult) data);
                    break;
             case 100:
                 handleLoadResult(what, (FeedResult) data);
                 break;
                case 103:
                    // page is advanced before updating, so the next requestPage asks for the
                    // following page, even when this page came back empty.
                    page++;
                    updateList(what, (ArrayList) data);
                    break;
                case 104:
                    // Once configuration arrives, listState returns to 0 and the timeline refresh
                    // (100) starts.
                    listState = 0;
                    requestData(getLoadType());
                    break;
                default:
                    break;
        }
    }

    @Override
    public boolean canSwipeBack(MotionEvent ev) {
        // Swipe-back and the gesture listener are active only on sub pages, so the root feed
        // ignores swipes.
        return isSubPage();
    }

    @Override
    public boolean isGestureEnabled() {
        return isSubPage();
    }

    protected boolean isSubPage(){
        return false;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh fetches configuration (104) while listState is 2, and otherwise
        // refreshes the timeline (100).
        requestData(getLoadType());
    }

    @Override
    public void onLoadMore() {
        requestData(getLoadMoreType());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.publish) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if(v.getId() == R.id.title) {
            // Tapping the title scrolls the list to the first row.
            listView.setSelection(0);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity.setContentView wraps this layout, and the ids below are found inside that
        // wrapper.
        setContentView(R.layout.activity_main);
        findViewById(R.id.publish).setOnClickListener(this);
        listView = (IOSListView) findViewById(R.id.listview);
        loadingView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
        listView.setHeaderEnabled(true);
        listView.setRefreshListener(this);
        loadingView.setRetryListener(this);
        findViewById(R.id.title).setOnClickListener(this);

        String title = getIntent().getStringExtra("title");
        // A non-empty title extra replaces the layout's title text.
        if(!TextUtils.isEmpty(title)){
            ((TextView)findViewById(R.id.title)).setText(title);
        }
        if(isSubPage()){
            // Sub pages show the back button, which finishes the screen on tap.
            findViewById(R.id.back).setVisibility(View.VISIBLE);
            findViewById(R.id.back).setOnClickListener(backClickListener);
        }
        // The header is added before the adapter is set, and only when cached categories exist.
        if(hasCategoryHeader()) {
            addCategoryHeader();
        }
        ArrayList itemViews = new ArrayList();
        adapter = new FeedAdapter(this, itemViews);
        listView.setAdapter(adapter);
        FeedbackAgent client = new FeedbackAgent(this);
        // Syncing with this activity as listener delivers results to onSendUserReply and
        // onReceiveDevReply.
        client.getDefaultConversation().sync(this);
        com.elvevik.gou.umeng.a.UpdateAgent.setUpdateOnlyWifi(false);
        com.elvevik.gou.umeng.a.UpdateAgent.update(this);
        // Without a stored guid, the first load fetches configuration (104) instead of the
        // timeline.
        if(TextUtils.isEmpty(FileStorage.getGuid(this))){
            listState = 2;
        }
        requestData(getLoadType());
        AppContext.onMainCreated(this);
    }

    protected boolean hasCategoryHeader(){
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoggerFactory.releaseAll();
        LocationHelper.stopLocationUpdates(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the root feed, back is passed to AppContext.onMainBackPressed and consumed; sub pages
        // fall through to the default handling, which finishes them.
        if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (!isSubPage())){
            AppContext.onMainBackPressed(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates run between onResume and onStop, and onDestroy stops them again.
        LocationHelper.startLocationUpdates(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationHelper.stopLocationUpdates(this);
    }

    private void requestTimeline(int what) {
        HashMap<String, String> params = new HashMap<String, String>();
        // A refresh (100) sends the newest time seen with minTime 0, and a load-more (101) sends
        // the oldest time with maxTime 0; both times are 0 on the first request.
        params.put("guid", FileStorage.getGuid(this));
        params.put("liveid", getCategoryId());
        params.put("maxTime", (what == 100 ? maxTime : 0)+"");
        params.put("minTime", (what == 101 ? minTime : 0)+"");
        // The message carries the code back to handleData or handleResult through the activity's
        // handler.
        Message message = handler.obtainMessage(what);
        new FeedRequest(this, params, message).execute();
    }

    private void handleError(int what, RequestError error){
        if((adapter == null) || (adapter.getCount() == 0)){
            // With an empty list, code 1 shows the empty view and any other code shows the error
            // view; listState then returns to 0, so the next load tries the timeline again.
            if(error.getCode() == 1){
                showEmpty();
            } else {
                showError();
            }
            listState = 0;
        } else {
            // With items already shown, only codes 1001 and 1002 raise a toast; other errors leave
            // the list as it is.
            if((error.getCode() == 1002)||(error.getCode() == 1001)){
                Toast.makeText(this, "\u5185\u5bb9\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void addCategoryHeader(){
        List categories = CategoryRequest.loadCachedCategories(this);
        // With no cached categories, no header is added at all.
        if((categories != null) && (categories.size() > 0)){
            CategoryGroupView categoryView = new CategoryGroupView(this, categories);
            ViewGroup headerView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.categoryroot, null);
            ((ViewGroup)headerView.findViewById(R.id.categoryParent)).addView(categoryView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listView.addHeaderView(headerView);
        }
    }
    @SuppressWarnings("unchecked")
    private void handleLoadResult(int what,FeedResult result){
        // Once isEnd is seen, later load-more requests go to the search (103).
        if(result.isEnd){
            listState = 1;
        }
        // An ended timeline with nothing shown asks for the first search page now, before
        // updateList handles this result.
        if((result.isEnd) && (adapter.getCount() == 0)){
            requestData(getLoadMoreType());
        }
        // The range only widens: after replies covering 500–900 and then 300–800, minTime is 300
        // and maxTime is 900.
        minTime = (minTime == 0)? result.minTimestamp : Math.min(minTime, result.minTimestamp);
        maxTime = (maxTime==0)? result.maxTimestamp : Math.max(maxTime, result.maxTimestamp);
        updateList(what,result.items);
    }

    @SuppressWarnings("unchecked")
    private void updateList(int what, List items){
        // An empty reply on an empty list shows the empty view in every case except a refresh
        // while the search is pending.
        if((adapter.getCount() == 0)&&((items == null)||(items.size() == 0))){
            // listState 1: handleLoadResult has asked the search for the first page
            if((what == 100) && (listState == 1)) {
                showLoading();
            } else {
                showEmpty();
            }
        } else {
            // Stops whichever spinner matches the code, as handleResult does on failure.
            if(what == 100) {
                listView.stopRefresh();
            } else {
                listView.stopLoadMore();
            }
            // A refresh passes true to addItems, and both kinds of load-more pass false.
            adapter.addItems(items, what == 100);
            // After a refresh that brought items, the list jumps back to the top.
            if ((what == 100) && (adapter.getCount() > 0) && (items.size() > 0)) {
                listView.setSelection(0);
            }
            // An empty search page disables the footer, which ends load-more until a refresh turns
            // it back on.
            if((what == 103)&&(items.size() == 0)){
                listView.setFooterEnabled(false);
            }
            if(what == 100) {
                listView.setFooterEnabled(true);
            }
            // Any update that shows items swaps the overlay view out for the list.
            listView.setVisibility(View.VISIBLE);
            this.loadingView.setVisibility(View.GONE);
        }
    }

    private void requestPage(int what) {
        Map<String, String> params = new HashMap<String, String>();
        // Pages hold 20 items, and page is the counter advanced in handleData.
        params.put("page", page+"");
        params.put("limit", "20");
        // The same category id used for the timeline is sent as the search category.
        params.put("taobao_category_id", getCategoryId());
        Message msg = handler.obtainMessage(what);
        new SearchCategoryRequest(this, params, msg).execute();
    }


    private void requestCategories(int what){
        Map<String, String> params = new HashMap<String, String>();
        params.put("guid", FileStorage.getGuid(this));
        // Called from requestData, so the reply returns under code 104.
        ConfigRequest request = new ConfigRequest(this, params, handler.obtainMessage(what));
        request.execute();
    }

    private String getCategoryId() {
        String categoryId = getIntent()
                .getStringExtra("categoryID");
        // A missing or empty categoryID extra falls back to "0".
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = "0";
        }
        return categoryId;
    }

    /**
     * Each show method hides the list and switches the overlay view to one state; updateList
     * reverses this when items arrive.
     */
    private void showLoading(){
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    private void showEmpty(){
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showEmpty();
    }

    private void showError(){
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(true);
    }

    /**
     * listState 0 loads older timeline items (101), while 1 and 2 both load search pages (103).
     */
    private int getLoadMoreType(){
        return listState == 0 ? 101 : 103;
    }

    /**
     * Only listState 2 fetches configuration first (104); every other state refreshes the timeline
     * (100).
     */
    private int getLoadType(){
        return listState == 2 ? 104 : 100;
    }
}
