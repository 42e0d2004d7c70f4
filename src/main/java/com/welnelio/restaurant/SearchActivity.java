/*
 * Builds the restaurant search home screen: a tab pair of hot cuisines and hot business areas, a
 * rotating banner of ads, a rotating line of local discounts and a single local ad button.
 * onCreate wires the views and, only when launched from the launcher, checks for updates and
 * retries a saved login. It then starts three AsyncTasks that fill the grids, banner and discount
 * strip, and it uses a cached or fresh location to offer a city change. Each task loads lists into
 * activity fields on a background thread and applies them to views in onPostExecute on the UI
 * thread. Clicks on tabs, grid items, ads and discounts open other screens with ids or list
 * indexes as extras.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.welnelio.restaurant.adapter.BusinessAreaHotAdapter;
import com.welnelio.restaurant.adapter.CuisineHotAdapter;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.Locate;
import com.welnelio.restaurant.comm.LoginBackground;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.comm.LoginUtil.LoginCallback;
import com.welnelio.restaurant.comm.MessageCountNotify;
import com.welnelio.restaurant.comm.OnLocateResultListener;
import com.welnelio.restaurant.comm.VoiceRecognizer;
import com.welnelio.restaurant.entity.AdmobInfo;
import com.welnelio.restaurant.entity.AdmobLocalInfo;
import com.welnelio.restaurant.entity.BusinessAreaInfo;
import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.parser.AdmobParser;
import com.welnelio.restaurant.usercontrol.ScrollLayout;
import com.welnelio.restaurant.usercontrol.ScrollLayout.ScrollPageCallback;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CheckUpdate;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own view clicks and grid item clicks, so the onClick and onItemClick switches must
 * list every view id that is registered with this as its listener.
 */
public class SearchActivity extends BaseActivity implements
        OnClickListener, OnItemClickListener {

    /**
     * Filled by GetDataTask from the application object; onItemClick indexes these lists by grid
     * position, so they must stay the lists held by the adapters.
     */
    private List<CuisineInfo> mCuisineList;
    private List<BusinessAreaInfo> mBusinessAreaList;
    /**
     * mAdmobLocalList feeds only the single local ad button; mDiscountList feeds the scrolling
     * discount strip and is appended to when shown.
     */
    private List<AdmobLocalInfo> mAdmobLocalList, mDiscountList;
    private GridView mGvCuisine, mGvBusinessArea;
    private ScrollLayout mSlAdmob, mSlDiscount;
    private ImageView mImgLeft;
    private ViewGroup mViewSlide;
    private View mViewAdmob, mViewDiscount, mViewLoading, mViewContent;
    private CuisineHotAdapter mCuisineHotAdapter;
    private BusinessAreaHotAdapter mBusinessAreaHotAdapter;
    private TextView mTvNearby, mTvBusinessArea;
    private View mViewNearby, mViewBusinessArea, mViewAdmobLocal;
    private Button mBtnChangeCity, mBtnAdmobLocal;
    private GetDataTask mGetDataTask;
    /**
     * One indicator dot per banner page, in the same order as the pages in mSlAdmob, so a page
     * index from the scroll callback is also a dot index.
     */
    private List<ImageView> mImgSlideList;
    /**
     * Milliseconds; the banner timer waits this long before its first switch and between later
     * switches.
     */
    private final int AD_SWITCHING_INTERVAL = 8000;
    /**
     * Milliseconds between discount switches, halved at the strip's ends by discountRunnable.
     */
    private final int DISCOUNT_SWITCHING_INTERVAL = 5000;
    /**
     * Set by GetDataTask to the first local ad before the button gets its click listener; read
     * when that button is clicked.
     */
    private AdmobLocalInfo mAdmobLocal;
    private Locate mLocate;
    private LocationInfo mLocationInfo;
    /**
     * mStartFrom keeps its default of 0 unless the Source extra names the launcher, so 0 means any
     * other caller.
     */
    private final int SOURCE_LAUNCHER = 1;
    private int mStartFrom;
    /**
     * Held only so onDestroy can cancel the banner timer started by GetAdmobTask.
     */
    private Timer mAdTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        Intent intent = getIntent();

        // Reads the extra twice; the null check keeps the equals call from running on a missing
        // extra.
        if (intent.getStringExtra("Source") != null
                && intent.getStringExtra("Source").equals(
                        "LauncherAppActivity")) {
            mStartFrom = SOURCE_LAUNCHER;
        }

        mBtnChangeCity = (Button) findViewById(R.id.btnChangeCity);
        mGvCuisine = (GridView) findViewById(R.id.gvnsCuisine);
        mSlAdmob = (ScrollLayout) findViewById(R.id.slAdmob);
        mSlDiscount = (ScrollLayout) findViewById(R.id.slDiscount);
        mViewSlide = (ViewGroup) findViewById(R.id.layoutSlide);
        mViewAdmob = findViewById(R.id.layoutAdmob);
        mViewDiscount = findViewById(R.id.layoutDiscount);
        mViewLoading = findViewById(R.id.layoutLoading);
        mViewContent = findViewById(R.id.sv);
        mImgLeft = (ImageView) findViewById(R.id.imgLeft);
        mGvBusinessArea = (GridView) findViewById(R.id.gvnsBusinessArea);
        mTvNearby = (TextView) findViewById(R.id.tvNearby);
        mTvBusinessArea = (TextView) findViewById(R.id.tvBusinessArea);
        mViewNearby = findViewById(R.id.layoutNearby);
        mViewBusinessArea = findViewById(R.id.layoutBusinessArea);
        mBtnAdmobLocal = (Button) findViewById(R.id.btnAdmobLocal);
        mViewAdmobLocal = findViewById(R.id.layoutAdmobLocal);

        findViewById(R.id.imgVoice).setOnClickListener(this);
        findViewById(R.id.tvSearchBar).setOnClickListener(this);
        mImgLeft.setOnClickListener(this);
        mBtnChangeCity.setOnClickListener(this);
        mViewNearby.setOnClickListener(this);
        mViewBusinessArea.setOnClickListener(this);

        // Transparent selectors stop the grids from drawing the default highlight over pressed
        // items.
        mGvCuisine.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGvCuisine.setOnItemClickListener(this);
        mGvBusinessArea.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGvBusinessArea.setOnItemClickListener(this);

        String currentCityName = ((CTApplication) getApplication())
                .getCurrentCityName();
        mBtnChangeCity.setText(currentCityName);

        // Update checks and auto login run only on a launcher start, not when this screen is
        // reopened from elsewhere.
        if (mStartFrom == SOURCE_LAUNCHER) {
            // 是否有更新
            new CheckUpdate(this).startUpdate(Constant.UPDATE_AUTO);

            // 登录
            if (LoginUtil.isLogin(mContext)) {
                // The login flag is reset to false with LoginUtil before startAutoLogin, and the
                // unread message count is shown only when the callback reports success.
                LoginUtil.setLogin(mContext, false, null, false);
                LoginBackground login = new LoginBackground(mContext,
                        mSendRequestJson);
                login.startAutoLogin(new LoginCallback() {
                    @Override
                    public void onLogin(boolean loginStatus) {
                        if (loginStatus) {
                            new MessageCountNotify(mContext, mSendRequestJson,
                                    getPreference()).show();
                        }
                    }
                });
            }
        }

        // 获取热门菜系和热门商圈
        if (mGetDataTask != null && mGetDataTask.getStatus() != Status.FINISHED) {
            mGetDataTask.cancel(true);
        }
        mGetDataTask = new GetDataTask();
        mGetDataTask.execute();

        // 获取本地优惠信息
        new GetDiscountTask().execute();

        // Moves the lit dot to the page the banner scrolled to; with zero or one page no dots
        // matter, so the callback returns early.
        mSlAdmob.setScrollPageCallback(new ScrollPageCallback() {
            @Override
            public void onScrollPage(int index) {
                if (mImgSlideList == null || mImgSlideList.size() <= 1) {
                    return;
                }
                for (ImageView img : mImgSlideList) {
                    img.setImageResource(R.drawable.print_off);
                }
                mImgSlideList.get(index).setImageResource(R.drawable.print_on);
            }
        });

        // 获取广告信息
        new GetAdmobTask().execute();

        // 定位
        mLocationInfo = ((CTApplication) getApplication()).getPosition();
        if (mLocationInfo != null && mLocationInfo.getLatitude() != 0d
                && mLocationInfo.getLongitude() != 0d
                && mLocationInfo.getAddress() != null
                && !mLocationInfo.getAddress().equals("")) {
            autoChangeCity(mLocationInfo);
        } else {
            mLocate = Locate.getInstance(this);
            mLocate.startLocate(new OnLocateResultListener() {
                @Override
                public void onLocateResult(boolean isSuccess,
                        LocationInfo locationInfo, int errorCode) {
                    if (isSuccess) {
                        mLocationInfo = locationInfo;
                        autoChangeCity(mLocationInfo);
                    }
                }
            }, false);
        }

        // 定时广播闹钟
        CommTools.setBroadcastAlarm(mContext);
    }

    @Override
    protected void onDestroy() {
        // Stops the banner timer thread; without this its task would keep posting page switches to
        // a destroyed activity.
        if (mAdTimer != null) {
            mAdTimer.cancel();
        }
        super.onDestroy();
    }

    // 自动切换城市
    private void autoChangeCity(LocationInfo locInfo) {
        // Offers the city change only when all three hold: a launcher start, the
        // auto_locate_notice preference (default true) and LauncherActivity.sIsChangeCity still
        // false.
        boolean autoLocateNotice = getPreference().getBoolean(
                "auto_locate_notice", true);
        if (mStartFrom == SOURCE_LAUNCHER && autoLocateNotice
                && !LauncherActivity.sIsChangeCity) {
            CommTools.autoChangeCity(mContext, locInfo,
                    SearchActivity.class.getSimpleName());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.btnChangeCity:
            intent = new Intent(this, ChangeCityActivity.class);
            intent.putExtra("Source", SearchActivity.class.getSimpleName());
            startActivity(intent);
            break;
        case R.id.layoutNearby:
            // The two tab cases are mirror images: the active tab gets the pressed background,
            // orange text at 16 and its grid shown, while the other gets normal background, white
            // text at 14 and its grid hidden.
            mViewNearby.setBackgroundResource(R.drawable.tab_left_press);
            mViewBusinessArea.setBackgroundResource(R.drawable.tab_right_normal);
            mTvNearby.setTextColor(getResources().getColor(
                    com.welnelio.shareModule.R.color.text_orange));
            mTvBusinessArea.setTextColor(getResources().getColor(
                    com.welnelio.shareModule.R.color.text_white));
            mTvNearby.setTextSize(16);
            mTvBusinessArea.setTextSize(14);
            mGvCuisine.setVisibility(View.VISIBLE);
            mGvBusinessArea.setVisibility(View.GONE);
            break;
        case R.id.layoutBusinessArea:
            mViewNearby.setBackgroundResource(R.drawable.tab_left_normal);
            mViewBusinessArea.setBackgroundResource(R.drawable.tab_right_press);
            mTvNearby.setTextColor(getResources().getColor(
                    com.welnelio.shareModule.R.color.text_white));
            mTvBusinessArea.setTextColor(getResources().getColor(
                    com.welnelio.shareModule.R.color.text_orange));
            mTvNearby.setTextSize(14);
            mTvBusinessArea.setTextSize(16);
            mGvCuisine.setVisibility(View.GONE);
            mGvBusinessArea.setVisibility(View.VISIBLE);
            break;
        case R.id.imgLeft:
            startActivity(new Intent(this, RestaurantMapActivity.class));
            break;
        case R.id.tvSearchBar:
            // 商家搜索
            intent = new Intent(mContext, SearchKeywordActivity.class);
            intent.putExtra("com.welnelio.shareModule.comm.targetClassName",
                    SearchResultActivity.class.getName());
            startActivity(intent);
            break;
        case R.id.imgVoice:
            // Recognised text is sent straight to the result screen as EXTRA_TEXT; the listener is
            // only called on end, with whatever text the recognizer gives.
            new VoiceRecognizer(this).start(new VoiceRecognizer.OnEndListener() {
                @Override
                public void onEnd(String text) {
                    Intent intent = new Intent(mContext,
                            SearchResultActivity.class);
                    intent.putExtra("android.intent.extra.TEXT", text);
                    startActivity(intent);
                }
            });
            break;
        case R.id.btnAdmobLocal:
            // mAdmobLocal is set before this button gets its listener, so it is never null here; a
            // non-numeric data type is ignored.
            int type;
            try {
                type = Integer.parseInt(mAdmobLocal.getDataType());
            } catch (NumberFormatException e) {
                break;
            }
            // Data type 0 opens a promotion by id, 1 a filtered restaurant list with the ad's
            // title and search params, 2 the ad's URL in a viewer; other numbers do nothing.
            switch (type) {
            case 0:
                intent = new Intent(mContext, PromotionDetailActivity.class);
                intent.putExtra("promotionId", mAdmobLocal.getDataId());
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(mContext, RestaurantAdmobLocalActivity.class);
                intent.putExtra(Intent.EXTRA_TITLE, mAdmobLocal.getTitle());
                intent.putExtra("searchParams", mAdmobLocal.getParams());
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(mAdmobLocal.getUrl()));
                startActivity(intent);
                break;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = null;
        switch (parent.getId()) {
        case R.id.gvnsCuisine:
            // The position is taken from the grid and used directly on mCuisineList, which is the
            // list the adapter shows.
            CuisineInfo cInfo = mCuisineList.get(position);
            if (cInfo != null && cInfo.getCuisineFirstId() != null) {
                String cId = cInfo.getCuisineFirstId();
                // Special ids choose the target: "-1" opens the nearby screen unfiltered, "-2"
                // opens the full cuisine list and waits for a choice in onActivityResult, and any
                // other id opens nearby with that cuisine's index from CommTools.
                if (cId.equals("-1")) {
                    // 附近
                    intent = new Intent(this, NearbyActivity.class);
                    startActivity(intent);
                } else if (cId.equals("-2")) {
                    // 更多
                    intent = new Intent(this, CuisineMoreActivity.class);
                    startActivityForResult(intent, CUISINE_MORE_ID);
                } else {
                    intent = new Intent(this, NearbyActivity.class);
                    intent.putExtra("cuisineIndex",
                            CommTools.getCuisineIndex(mContext, cId));
                    startActivity(intent);
                }
            }
            break;
        case R.id.gvnsBusinessArea:
            BusinessAreaInfo bInfo = mBusinessAreaList.get(position);
            if (bInfo != null && bInfo.getId() != null) {
                String bId = bInfo.getId();
                // Only "-2" is special for business areas; every other id, "-1" included, is
                // looked up with CommTools.getBusinessAreaIndex.
                if (bId.equals("-2")) {
                    // 更多
                    intent = new Intent(this, BusinessAreaMoreActivity.class);
                    startActivityForResult(intent, BUSINESS_AREA_MORE_ID);
                } else {
                    intent = new Intent(this, BusinessAreaActivity.class);
                    intent.putExtra("businessAreaIndex",
                            CommTools.getBusinessAreaIndex(mContext, bId));
                    startActivity(intent);
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Request codes for the two "more" screens; onActivityResult switches on them, so they must
     * stay distinct.
     */
    private final int CUISINE_MORE_ID = 1;
    private final int BUSINESS_AREA_MORE_ID = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = null;
        switch (requestCode) {
        case CUISINE_MORE_ID:
            // A cancelled pick or missing data does nothing; a picked cuisine id is turned into an
            // index and opens the nearby screen as a direct grid click would.
            if (resultCode == RESULT_OK && data != null) {
                // 搜索结果页面
                String cuisineId = data.getStringExtra("cuisine_id");
                intent = new Intent(mContext, NearbyActivity.class);
                intent.putExtra("cuisineIndex",
                        CommTools.getCuisineIndex(mContext, cuisineId));
                startActivity(intent);
            }
            break;
        case BUSINESS_AREA_MORE_ID:
            if (resultCode == RESULT_OK && data != null) {
                // 搜索结果页面 商圈
                String districtId = data.getStringExtra("district_id");
                String businessAreaId = data.getStringExtra("business_area_id");

                // A chosen business area takes priority; when only a district was chosen,
                // business_area_id is null and the district index opens the search result screen
                // instead.
                if (businessAreaId != null) {
                    intent = new Intent(mContext, BusinessAreaActivity.class);
                    intent.putExtra("businessAreaIndex",
                            CommTools.getBusinessAreaIndex(mContext,
                                    businessAreaId));
                    startActivity(intent);
                } else {
                    intent = new Intent(mContext, SearchResultActivity.class);
                    intent.putExtra("districtIndex",
                            CommTools.getDistrictIndex(mContext, districtId));
                    startActivity(intent);
                }
            }
            break;
        }
    }

    // 获取热门菜系和商圈数据
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... args) {
            mCuisineList = ((CTApplication) getApplication())
                    .getHotCuisineList();
            mBusinessAreaList = ((CTApplication) getApplication())
                    .getHotBusinessAreaList();
            mAdmobLocalList = ((CTApplication) getApplication())
                    .getAdmobLocalList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty or null cuisine list leaves the grid without an adapter; later runs reuse
            // the existing adapter and only notify it.
            if (mCuisineList != null && mCuisineList.size() > 0) {
                if (mCuisineHotAdapter == null) {
                    mCuisineHotAdapter = new CuisineHotAdapter(mContext,
                            mCuisineList);
                    mGvCuisine.setAdapter(mCuisineHotAdapter);
                } else {
                    mCuisineHotAdapter.notifyDataSetChanged();
                }
            }
            // With business areas present both tabs work; without them the nearby tab loses its
            // click listener, gets a single-tab background and the business area tab is hidden.
            if (mBusinessAreaList != null && mBusinessAreaList.size() > 0) {
                mBusinessAreaHotAdapter = new BusinessAreaHotAdapter(mContext,
                        mBusinessAreaList);
                mGvBusinessArea.setAdapter(mBusinessAreaHotAdapter);
                mViewNearby.setOnClickListener(SearchActivity.this);
                mViewNearby.setBackgroundResource(R.drawable.tab_left_press);
                mViewBusinessArea.setVisibility(View.VISIBLE);
            } else {
                mViewNearby.setOnClickListener(null);
                mViewNearby
                        .setBackgroundResource(R.drawable.tab_left_press1);
                mViewBusinessArea.setVisibility(View.GONE);
            }
            // Only the first local ad is shown in the button; its data type is parsed as an int on
            // click, and a non-numeric one is ignored.
            if (mAdmobLocalList != null && mAdmobLocalList.size() > 0
                    && mAdmobLocalList.get(0) != null) {
                mAdmobLocal = mAdmobLocalList.get(0);
                if (mAdmobLocal.getTitle() != null) {
                    mBtnAdmobLocal.setText(mAdmobLocal.getTitle());
                } else {
                    // A null title shows as an empty button rather than leaving the layout's
                    // default text.
                    mBtnAdmobLocal.setText("");
                }
                mBtnAdmobLocal.setOnClickListener(SearchActivity.this);
                mViewAdmobLocal.setVisibility(View.VISIBLE);
            } else {
                mViewAdmobLocal.setVisibility(View.GONE);
            }

            mViewLoading.setVisibility(View.GONE);
            mViewContent.setVisibility(View.VISIBLE);
        }
    }

    // 广告图片下载
    class GetAdmobTask extends AsyncTask<Void, Void, DataSet<AdmobInfo>> {
        @Override
        protected DataSet<AdmobInfo> doInBackground(Void... params) {
            String url = getString(R.string.admob_url);
            DataSet<AdmobInfo> admobDataSet = null;
            // Request parameters are method selectAdList, version 1.0 and the current city id,
            // sent through mSendRequestJson to the admob_url string resource.
            Map<String, String> hashParams = new HashMap<String, String>();
            hashParams.put("method", "selectAdList");
            hashParams.put("version", "1.0");
            hashParams.put("cityId", ((CTApplication) getApplication())
                    .getCurrentCityId());
            try {
                String result = mSendRequestJson.executeForString(url,
                        hashParams);
                admobDataSet = AdmobParser.parseAdmobList(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return admobDataSet;
        }

        @Override
        protected void onPostExecute(DataSet<AdmobInfo> result) {
            super.onPostExecute(result);
            if (result == null || result.getList() == null
                    || result.getList().size() <= 0) {
                return;
            }
            mViewAdmob.setVisibility(View.VISIBLE);
            // Clears earlier pages and dots first, so running the task again does not leave old
            // pages beside the new ones.
            mImgSlideList = new ArrayList<ImageView>();
            mSlAdmob.removeAllViews();
            mViewSlide.removeAllViews();
            for (AdmobInfo ad : result.getList()) {
                View viewAdItem = LayoutInflater.from(mContext).inflate(
                        R.layout.admob_item, null);
                ImageView imgAd = (ImageView) viewAdItem
                        .findViewById(R.id.imgAdmob);
                if (ad.getImageId() != null) {
                    // Asks for a 600 by 100 image by id; ads without an image id get the
                    // placeholder and never get a click listener.
                    String adUrl = "method=getImageById&version=1.1&imageId="
                            + ad.getImageId() + "&width=600&height=100&mode=1";
                    // Data id and parsed data type are stored as view tags for admobClickListener;
                    // if the type is not a number, tag_2 is never set.
                    imgAd.setTag(com.welnelio.shareModule.R.string.tag_1, ad.getDataId());
                    try {
                        imgAd.setTag(com.welnelio.shareModule.R.string.tag_2,
                                Integer.parseInt(ad.getDataType()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    UrlImageViewHelper.setUrlDrawable(imgAd, adUrl,
                            R.drawable.null_word, new UrlImageViewCallback() {
                                @Override
                                public void onLoaded(ImageView imageView,
                                        Bitmap loadedBitmap, String url,
                                        boolean loadedFromCache) {
                                    // The click listener is attached only once the image has
                                    // loaded, so a banner still showing the placeholder is not
                                    // clickable.
                                    imageView.setOnClickListener(admobClickListener);
                                }
                            });
                } else {
                    imgAd.setImageResource(R.drawable.null_word);
                }
                mSlAdmob.addView(viewAdItem);
                ImageView imgSlide = new ImageView(mContext);
                imgSlide.setImageResource(R.drawable.print_off);
                imgSlide.setPadding(3, 0, 3, 0);
                mViewSlide.addView(imgSlide);
                mImgSlideList.add(imgSlide);
            }
            // Lights the first dot to match the first page; for example with three ads the dots
            // start on, off, off.
            if (mImgSlideList != null && mImgSlideList.size() > 0) {
                mImgSlideList.get(0).setImageResource(R.drawable.print_on);
            }
            if (result.getList().size() > 1) {
                mViewSlide.setVisibility(View.VISIBLE);
                // A new Timer is created per task run and cancelled in onDestroy; every 8000 ms it
                // hops to the UI thread because snapToNextScreen changes views.
                Timer timer = new Timer();
                mAdTimer = timer;
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSlAdmob.snapToNextScreen();
                            }
                        });
                    }
                };
                timer.schedule(task, AD_SWITCHING_INTERVAL,
                        AD_SWITCHING_INTERVAL);
            }
        }
        
        /**
         * Tag keys matching those set on each banner image in onPostExecute.
         */
        private final int DATA_ID = com.welnelio.shareModule.R.string.tag_1;
        private final int DATA_TYPE = com.welnelio.shareModule.R.string.tag_2;
        /**
         * Banner data type 0 opens a restaurant, 1 a promotion and 2 treats the data id as a URL
         * to view; other types do nothing.
         */
        private OnClickListener admobClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(mContext, "advertising", "广告点击");
                Intent intent = null;
                // Same rule as the discount listener: the click handler is attached only after the
                // image loads, and a missing DATA_TYPE tag, left by an unparsable data type, makes
                // the click do nothing.
                Integer type = (Integer) view.getTag(DATA_TYPE);
                if (type == null) {
                    return;
                }
                String id = (String) view.getTag(DATA_ID);
                switch (type) {
                case 0:
                    intent = new Intent(mContext, RestaurantDetailActivity.class);
                    intent.putExtra("RestaurantId", id);
                    startActivity(intent);
                    break;
                case 1:
                    intent = new Intent(mContext, PromotionDetailActivity.class);
                    intent.putExtra("promotionId", id);
                    startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(id));
                    startActivity(intent);
                    break;
                }
            }
        };
    }

    // 优惠信息获取
    class GetDiscountTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            mDiscountList = ((CTApplication) getApplication())
                    .getDiscountList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mDiscountList == null || mDiscountList.size() <= 0) {
                return;
            }
            mViewDiscount.setVisibility(View.VISIBLE);
            mSlDiscount.removeAllViews();
            // Appends a second copy of the first discount to the end of the list, so three
            // discounts give four pages and a single discount gives two, which also meets the size
            // check that starts rotation.
            mDiscountList.add(mDiscountList.get(0));
            for (AdmobLocalInfo ad : mDiscountList) {
                View viewAdItem = LayoutInflater.from(mContext).inflate(
                        R.layout.discount_item, null);
                TextView tvAd = (TextView) viewAdItem
                        .findViewById(R.id.tvAdmobLocal);
                // Discounts without a title get empty text and no tags or click listener.
                if (ad.getTitle() != null) {
                    tvAd.setTag(com.welnelio.shareModule.R.string.tag_1, ad.getDataId());
                    try {
                        tvAd.setTag(com.welnelio.shareModule.R.string.tag_2,
                                Integer.parseInt(ad.getDataType()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    tvAd.setText(ad.getTitle());
                    tvAd.setOnClickListener(admobClickListener);
                } else {
                    tvAd.setText("");
                }
                mSlDiscount.addView(viewAdItem);
            }
            // Rotation starts after one interval of 5000 ms; discountRunnable then keeps posting
            // itself through mHandler.
            if (mDiscountList.size() > 1) {
                mHandler.postDelayed(discountRunnable,
                        DISCOUNT_SWITCHING_INTERVAL);
            }
        }
        
        /**
         * Same tag keys as the banner, set here on each discount's text view.
         */
        private final int DATA_ID = com.welnelio.shareModule.R.string.tag_1;
        private final int DATA_TYPE = com.welnelio.shareModule.R.string.tag_2;
        private OnClickListener admobClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(mContext, "advertisingLocal", "本地广告点击");
                Intent intent = null;
                // If the data type failed to parse, no DATA_TYPE tag exists and the click does
                // nothing. Types other than 0 and 1 do nothing.
                Integer type = (Integer) view.getTag(DATA_TYPE);
                if (type == null) {
                    return;
                }
                String id = (String) view.getTag(DATA_ID);
                switch (type) {
                case 0:
                    intent = new Intent(mContext, RestaurantDetailActivity.class);
                    intent.putExtra("RestaurantId", id);
                    startActivity(intent);
                    break;
                case 1:
                    intent = new Intent(mContext, FoodCardDetailActivity.class);
                    intent.putExtra("foodCardId", id);
                    startActivity(intent);
                    break;
                }
            }
        };

        /**
         * Each run moves one page, then picks the next delay: 5000 ms normally, halved by integer
         * division to 2500 ms when the current screen is the first or the last child. With four
         * pages (0 to 3), landing on page 3 or page 0 waits 2500 ms.
         */
        private Runnable discountRunnable = new Runnable() {
            public void run() {
                mSlDiscount.snapToNextScreen();
                int interval = DISCOUNT_SWITCHING_INTERVAL;
                if ((mSlDiscount.getCurScreen() == 0)
                        || (mSlDiscount.getCurScreen() == mSlDiscount
                                .getChildCount() - 1)) {
                    interval /= 2;
                }
                mHandler.postDelayed(discountRunnable, interval);
            }
        };
    }
}
