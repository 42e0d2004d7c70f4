/*
 * Runs paged list loading for subclasses. startSearch builds request parameters, and the subclass
 * adds its own through updateSearchParams. A background task then calls the subclass's getDataSet.
 * The result either replaces the list (page 1) or is appended to it, and a footer view marks that
 * more rows exist. When the user stops scrolling with that footer visible, the next page is
 * requested. mGetDataComplete keeps a second page request from starting while one is in flight.
 * Errors, empty results and the page limit are reported through mHandler, which shows the matching
 * dialogs.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnelio.restaurant.adapter.BaseAdapter;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

/**
 * 支持滚动翻页的ListView列表基类
 * 
 * Activity中ListView必须指定名称为lv。翻页容器必须指定名称为layoutLoading。
 */
public abstract class ScrollPageListActivity<T> extends BaseActivity implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * 当前页码
     */
    protected int mCurrentPageIndex = 0;

    /**
     * 正在搜索的页码
     */
    private int mSearchingPageIndex = 0;

    /**
     * 最大允许翻页数
     */
    private final int MAX_PAGE_INDEX = 99;

    /**
     * 最大允许页码值Id
     */
    private static final int MAX_PAGE_INDEX_ID = 10;

    /**
     * 数据加载容器
     */
    protected ListView mLv;

    /**
     * 获取数据任务
     */
    protected GetDataTask mGetDataTask;

    /**
     * 消息处理器
     */
    protected Handler mHandler;

    /**
     * 数据搜索参数
     */
    private HashMap<String, String> mSearchParams;

    /**
     * 数据列表
     */
    private List<T> mDataList;

    /**
     * 数据显示适配器
     */
    private BaseAdapter<T> mDataAdapter;

    /**
     * 视图：加载等待提示布局
     */
    private View mViewLoading;

    /**
     * 底部翻页视图
     */
    private View mFootView;

    /**
     * 当前显示出的最后一条数据索引
     */
    private int mShowLastItemIndex;

    /**
     * 是否有翻页标志
     */
    private boolean mHasFooterView = false;

    /**
     * 是否完成数据获取标志
     */
    private boolean mGetDataComplete = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchParams = new HashMap<String, String>();
        // MAX_PAGE_INDEX_ID serves both as this message code and as the dialog id. NODATA is
        // removed before it is shown so that onCreateDialog rebuilds it and a subclass can change
        // its text. Every other code goes to the inherited handler.
        mHandler = mController.new BaseHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MAX_PAGE_INDEX_ID:
                    if (mShowDialog)
                        showDialog(MAX_PAGE_INDEX_ID);
                    break;
                case Constant.NODATA:
                    removeDialog(Constant.NODATA);
                    if (mShowDialog)
                        showDialog(Constant.NODATA);
                    break;
                default:
                    super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * 开始搜索
     * 
     * @param pageIndex 要搜索的页码
     */
    protected void startSearch(int pageIndex) {
        // mSearchParams is one shared map, cleared on every call, so no keys carry over from the
        // previous tab or page. The list and loading views are looked up only here, so
        // setContentView must come before the first call.
        mSearchParams.clear();
        mSearchParams.put("pageSize", "10");
        if (mLv == null)
            setListView(R.id.lv);
        if (mViewLoading == null)
            mViewLoading = findViewById(R.id.layoutLoading);
        // pageIndex is put before the subclass hook runs, so the subclass sees it and could
        // overwrite it.
        mSearchParams.put("pageIndex", String.valueOf(pageIndex));
        updateSearchParams(mSearchParams);
        // mSearchingPageIndex holds the requested page. mCurrentPageIndex changes only when a
        // non-empty result arrives.
        mSearchingPageIndex = pageIndex;
        // Setting the current page to 0 makes onPreExecute show the full-screen loading view
        // instead of the footer.
        if (pageIndex == 1) {
            mCurrentPageIndex = 0;
            mLv.setSelection(0);
        }
        // Cancelling with cancel(true) means AsyncTask will not call onPostExecute for the old
        // task. Its stale result therefore cannot overwrite the new search.
        if (mGetDataTask != null && mGetDataTask.getStatus() != AsyncTask.Status.FINISHED)
            mGetDataTask.cancel(true);
        mGetDataTask = new GetDataTask();
        mGetDataTask.execute(mSearchParams);
    }

    /**
     * 设置显示的列表
     * 
     * @param resId 列表的资源id
     */
    protected void setListView(int resId) {
        // A new list starts without an adapter or footer, so the next result creates both afresh.
        mLv = (ListView) findViewById(resId);
        mLv.setOnItemClickListener(this);
        mLv.setOnScrollListener(this);
        mDataAdapter = null;
        mHasFooterView = false;
    }

    /**
     * 使适配器失效
     */
    protected void invalideAdapter() {
        // Clearing the adapter makes the next successful result call getAdapter and setAdapter
        // again instead of notifyDataSetChanged.
        mDataAdapter = null;
        if (mHasFooterView) {
            mLv.removeFooterView(mFootView);
            mHasFooterView = false;
        }
    }

    /**
     * 取消搜索任务
     */
    protected void cancelSearchTask() {
        // mViewLoading is assigned only in startSearch, so this must follow at least one search.
        if (mGetDataTask != null && mGetDataTask.getStatus() != AsyncTask.Status.FINISHED)
            mGetDataTask.cancel(true);
        mViewLoading.setVisibility(View.GONE);
    }

    /**
     * 根据参数更新数据搜索相关信息
     * 
     * @param searchParams 数据搜索参数
     */
    protected abstract void updateSearchParams(HashMap<String, String> searchParams);

    /**
     * 获取适配器
     * 
     * @param dataList Adapter数据
     */
    protected abstract BaseAdapter<T> getAdapter(List<T> dataList);

    /**
     * 获取数据
     * @param searchParams 数据搜索参数
     * @return 数据
     * @throws Exception 异常：数据搜索异常
     */
    protected abstract DataSet<T> getDataSet(HashMap<String, String> searchParams)
            throws Exception;

    /**
     * 更新数据
     * 
     * @param dataSet 数据集合
     */
    protected void updateData(DataSet<T> dataSet) {
        // 由子类实现以对数据进行更新
    }

    /**
     * 更新UI
     * 
     * @param totalSize 数据总量
     */
    protected void updateUI(int totalSize) {
        // 由子类实现以对UI进行更新
    }

    /**
     * 列表项被单击
     * 
     * @param dataObj Adapter数据列表对应项数据对象
     */
    protected abstract void onListItemClick(T dataObj);

    /**
     * 列表项被点击响应接口
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Clicks on the footer, or on positions beyond the loaded data, are ignored.
        if (v != mFootView && mDataList.size() > position)
            onListItemClick(mDataList.get(position));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Stores the index of the last visible row. For example, first=5 and visible=6 give 10.
        mShowLastItemIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 检测翻页条件
        if (mDataAdapter != null
                && mShowLastItemIndex == mDataAdapter.getCount()
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && mGetDataComplete) {
            // With 10 data rows plus the footer, the footer sits at index 10, which equals the
            // data adapter's count of 10. This test therefore passes only when the footer is
            // visible, scrolling has stopped and no fetch is running. Without a footer the last
            // index is at most count-1, so paging stops.
            this.startSearch(mCurrentPageIndex + 1);
        }
    }

    /**
     * 数据获取任务
     */
    private class GetDataTask extends AsyncTask<HashMap<String, String>, Void, DataSet<T>> {

        /**
         * 是否已经提示过了
         */
        private boolean hasShownDialog = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Setting this flag blocks scroll-triggered paging until onPostExecute resets it.
            mGetDataComplete = false;

            // 显示载入提示
            if (mCurrentPageIndex == 0) {
                // Only a first page hides the list behind the loading view. Later pages keep the
                // list visible and rely on the footer.
                mViewLoading.setVisibility(View.VISIBLE);
                mLv.setVisibility(View.GONE);
            }
        }

        @Override
        protected DataSet<T> doInBackground(final HashMap<String, String>... params) {
            DataSet<T> dataSet = null;
            Message msg = new Message();
            // The task returns null both when the network is unavailable and when getDataSet
            // throws. The handler posts the notice to the UI thread.
            if (!CommTools.isNetworkAvailable(mContext)) {
                // 通知用户网络不可用
                msg.what = Constant.NETWORKUNAVAILABLE;
                mHandler.sendMessage(msg);
                // This flag keeps onPostExecute from adding a "no data" dialog after an error
                // notice.
                hasShownDialog = true;
            } else {
                // 进行数据搜索
                final HashMap<String, String> searchParams = params[0];

                try {
                    dataSet = getDataSet(searchParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 通知用户数据获取异常
                    msg.what = Constant.UNKNOWERROR;
                    mHandler.sendMessage(msg);
                    hasShownDialog = true;
                }
            }
            return dataSet;
        }

        @Override
        protected void onPostExecute(DataSet<T> dataSet) {
            super.onPostExecute(dataSet);
            if (dataSet == null || dataSet.getList() == null
                    || dataSet.getList().size() == 0) {
                // An empty later page ends paging silently. NODATA is shown only when nothing is
                // loaded yet or the search was for page 1. After an empty page-1 result the list
                // stays hidden, because onPreExecute set it to GONE.
                if (!hasShownDialog
                        && (mSearchingPageIndex == 1 || mDataList == null || mDataList.size() == 0)) {
                    Message msg = new Message();
                    msg.what = Constant.NODATA;
                    mHandler.sendMessage(msg);
                }
            } else {
                // 执行数据后继处理更新
                updateData(dataSet);

                // 更新数据列表
                if (mSearchingPageIndex == 1 || mDataList == null) {
                    // A page-1 result adopts the returned list and drops the old adapter. Later
                    // pages are appended to that same list object.
                    mDataAdapter = null;
                    mDataList = dataSet.getList();
                } else {
                    mDataList.addAll(dataSet.getList());
                }

                // 显示结果，更新Adapter
                mCurrentPageIndex = mSearchingPageIndex;
                // rowCount is the server's total. pageCount rounds rowCount/PAGE_SIZE up: with a
                // page size of 10, 25 rows give (24/10)+1 = 3.
                final int rowCount = dataSet.getRowCount();
                final int pageCount = (rowCount - 1)
                        / Constant.PAGE_SIZE + 1;
                if (mFootView == null) {
                    LayoutInflater infalter = LayoutInflater.from(mContext);
                    mFootView = infalter.inflate(R.layout.page_loading, null);
                }
                // The footer is added before setAdapter is called on the first page. It stays only
                // while rowCount exceeds the rows already loaded, for example 20 of 25.
                if (rowCount > mDataList.size() && !mHasFooterView) {
                    mLv.addFooterView(mFootView);
                    mHasFooterView = true;
                }
                // Once every row is loaded, the footer is removed, and the scroll test can no
                // longer reach the adapter count.
                if (rowCount <= mDataList.size()) {
                    mFootView.setVisibility(View.GONE);
                    mLv.removeFooterView(mFootView);
                    mHasFooterView = false;
                } else {
                    mFootView.setVisibility(View.VISIBLE);
                }
                // The adapter is reused across pages. Appended rows only need
                // notifyDataSetChanged.
                if (mDataAdapter == null) {
                    mDataAdapter = getAdapter(mDataList);
                    mLv.setAdapter(mDataAdapter);
                } else {
                    mDataAdapter.notifyDataSetChanged();
                }

                // 更新其它UI
                updateUI(rowCount);

                mLv.setVisibility(View.VISIBLE);

                // On reaching page 99 with more pages still on the server, the footer is removed
                // so scrolling stops loading, and the limit dialog is requested.
                if (mCurrentPageIndex == MAX_PAGE_INDEX
                        && mCurrentPageIndex < pageCount) {
                    // 达到最大允许翻页数，显示提示信息
                    mFootView.setVisibility(View.GONE);
                    mLv.removeFooterView(mFootView);
                    mHasFooterView = false;
                    Message msg = new Message();
                    msg.what = MAX_PAGE_INDEX_ID;
                    mHandler.sendMessage(msg);
                }
            }
            // This runs for both empty and non-empty results. It always clears the loading view
            // and re-enables paging.
            mViewLoading.setVisibility(View.GONE);
            mGetDataComplete = true;
        }
    }

    /**
     * 生成被建对话框
     * 
     * @param id 对话框id
     * @return 对话框对象
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // Dialog ids the base class does not handle itself are passed to the parent.
        case MAX_PAGE_INDEX_ID:
            dialog = CommTools.createDialog(mContext, "亲，目前商家搜索结果已显示到我们软件系统设定的最大值，请点击屏幕上方的筛选条件栏增加筛选条件以便尽快找到符合您条件的餐馆。", "确定",
                    null);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
}
