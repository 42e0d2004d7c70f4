/*
 * Shows one restaurant's details and its coupon on a single screen with two title tabs. onCreate
 * reads the city, the display type and an id or coupon from the intent, then showRestaurantUI or
 * showCouponUI either reveals data already held or starts an AsyncTask. Each task builds a
 * parameter map whose "req" entry is a JSON string, sends it through HttpHelper on a worker
 * thread, and fills views in onPostExecute on the UI thread. The tasks share mRestaurantId,
 * mBelongCity and the single dialog field. Actions that need a user id send the user to
 * LoginActivity first, and onActivityResult resumes them by request code.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelio.restaurant.view.adapter.CommentAdapter;
import com.welnelio.restaurant.view.comm.CTApplication;
import com.welnelio.restaurant.view.comm.CityInfo;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.CommentInfo;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.CouponInfo;
import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.ImageLoader;
import com.welnelio.restaurant.view.comm.RestaurantInfo;
import com.welnelio.restaurant.view.database.ReviewHistoryDBHelper;
import com.welnelio.restaurant.view.parser.CommentParser;
import com.welnelio.restaurant.view.parser.CouponParser;
import com.welnelio.restaurant.view.parser.RestaurantParser;
import com.welnelio.restaurant.view.usercontrol.NoScrollListView;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.ChooserActivity;
import com.welnelio.shareModule.LoginActivity;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.statapi.StatApi;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 餐厅所有信息
 * 
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values 9, 10 and 11 are dialog ids handled by onCreateDialog, and 100 to 102 are request
	 * codes handled by onActivityResult; the two groups go to different APIs, so values only need
	 * to differ within a group.
	 */
	private static final int NO_WELNELIO = 11;
	private static final int FAVORITES_ADD_LOGIN = 101;
	private static final int WRITE_COMMENTS = 100;
	private static final int WRITE_COMMENTS_LOGIN = 102;
	private static final int REPEAT_COMMENTS = 9;
	private static final int ONLINE_BOOK_NO_LOGIN = 10;

	/**
	 * 详情页面显示类型：餐厅信息
	 */
	public static final int TYPE_RESTAURANT = 0;
	/**
	 * 详情页面显示类型：优惠券信息
	 */
	public static final int TYPE_COUPON = 1;

	/**
	 * Starts true and becomes false only after WRITE_COMMENTS returns RESULT_OK, so a second tap
	 * on the write-comment area shows the REPEAT_COMMENTS dialog. The flag belongs to this
	 * activity instance only.
	 */
	private boolean survey = true;

	/** 标题、基本信息布局 **/
	private View mViewRestaurant;
	private View mViewCoupon;
	private TextView mTvRestaurantName;
	private ImageView mImgRestaurant;
	private ImageView mImgCoupon;
	private TextView mTvAddress;
	private ImageView mImgResPic;
	/**
	 * Stays empty until setRestaurantUI builds the image URL; imgClickListener tests for the empty
	 * string before loading the large image.
	 */
	private String mRestaurantImageUrl = "";
	/**
	 * Created in setRestaurantUI and reused by imgClickListener, so the popup loads through the
	 * same loader as the thumbnail.
	 */
	private ImageLoader mImageLoader = null;
	private TextView mTvResType;
	private ImageView mImgStar;
	private TextView mTvAvgPrice;
	private View mViewCardIcon;
	private View mViewParkIcon;
	private View mViewRoomIcon;
	/** 功能按钮布局 **/
	private View mViewAddress;// 地址
	private View mViewPhoneBook;// 电话预订
	private View mViewBooking;// 在线预订
	private View mViewShare;// 分享
	private View mViewPark;// 停车
	private View mViewBus;// 交通
	private View mViewRoom;// 包房
	private View mViewCard;// 刷卡
	private Button mBtnFavoritesAdd;
	/**
	 * Written only by setFavorites; the favorites button reads it to choose between the add task
	 * and the delete task.
	 */
	private boolean mIsFavorites = false;
	/** 餐厅介绍、特色菜、服务布局 **/
	private TextView mTvComment;
	private TextView mTvAllComment;
	private NoScrollListView mNslvComment;
	private View mViewWriteComment;
	private TextView mTvResDes;
	private TextView mTvPark;
	private TextView mTvBus;
	private TextView mTvCard;
	private TextView mTvBox;
	private View mViewCheckError;
	private View mViewSpecialtyDish;
	private TextView mTvSpecialtyDishContent;
	/** 优惠券信息 **/
	private View mViewCouponDetail;
	private TextView mTvCouponTitle;
	private TextView mTvCouponContent;
	private TextView mTvCouponValidate;
	private TextView mTvCouponDownloadCount;
	private View mViewCouponDownload;
	private View mViewCouponShare;
	private TextView mTvCouponCompanyName;

	/**
	 * Null until GetRestaurantDetailTask succeeds; showRestaurantUI treats null as the signal to
	 * fetch, and setRestaurantUI reads the booking status from this field rather than from its
	 * argument.
	 */
	private RestaurantInfo mRestaurantDetail;
	/**
	 * Comes either from the intent or from the first item returned by GetCouponTask;
	 * DownloadCouponTask and the coupon share text both read it.
	 */
	private CouponInfo mCouponInfo;
	private List<CommentInfo> commentInfos;
	private CommentAdapter mCommentAdapter;
	/**
	 * The province code of this city goes into every request except the favorites requests, so it
	 * must be non-null before any task runs.
	 */
	private CityInfo mBelongCity;

	private String mRestaurantId;
	private int mDetailType;
	private View mViewRestaurantDetail;
	/**
	 * One field shared by every task's progress dialog: each onPreExecute that shows a dialog
	 * overwrites it, and each onPostExecute dismisses whichever dialog it holds at that moment.
	 */
	private Dialog dialog;

	private GetRestaurantDetailTask mGetRestaurantDetailTask;
	private GetCommentsTask mGetCommentsTask;
	private GetCouponTask mGetCouponTask;
	private FavoritesAddTask mFavoritesAddTask;
	private FavoritesDeleteTask mFavoritesDeleteTask;
	private FavoritesCheckTask mFavoritesCheckTask;
	private DownloadCouponTask mDownloadCouponTask;

	private ReviewHistoryDBHelper mReviewHistoryDBHelper;
	/**
	 * Set to true only in setRestaurantUI. The booking button then starts booking; while it is
	 * false, the button shows the NO_WELNELIO dialog instead.
	 */
	private boolean mIsWelnelio = false;
	/**
	 * This default is what the dial button and the phone message use while mIsWelnelio is true or
	 * before details load; otherwise setRestaurantUI replaces it with the restaurant's own booking
	 * number.
	 */
	private String mBookPhone = "118114";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);

		// Expected extras: "BelongCity" (optional), "Type", plus "restaurantId" or "CouponInfo"
		// depending on the type.
		Intent in = getIntent();
		mBelongCity = (CityInfo) in.getSerializableExtra("BelongCity");
		// A missing "Type" extra falls back to the restaurant view.
		mDetailType = in.getIntExtra("Type", TYPE_RESTAURANT);
		// Must run before the switch below, because showRestaurantUI and showCouponUI change the
		// views bound here.
		initView();

		// Falls back to the current city because every detail, comment and coupon request reads
		// mBelongCity.getProvinceCode().
		if (mBelongCity == null) {
			mBelongCity = CommTools.getCurrentCity(DetailActivity.this);
		}

		switch (mDetailType) {
		case TYPE_RESTAURANT:
			mRestaurantId = in.getStringExtra("restaurantId");
			showRestaurantUI();
			break;
		// In coupon mode the coupon tab is forced visible, because setRestaurantUI, which normally
		// sets it from the coupon flag, has not run yet.
		case TYPE_COUPON:
			mViewCoupon.setVisibility(View.VISIBLE);
			mCouponInfo = (CouponInfo) in.getSerializableExtra("CouponInfo");
			// The coupon's company id is used as the restaurant id, so tapping the restaurant tab
			// later fetches that company's details.
			if (mCouponInfo != null) {
				mRestaurantId = mCouponInfo.getCompanyId();
			} else {
				mRestaurantId = in.getStringExtra("restaurantId");
			}
			showCouponUI();
			break;
		default:
			break;
		}

		// Set OnClickListener
		mViewRestaurant.setOnClickListener(this);
		mViewCoupon.setOnClickListener(this);
		mViewAddress.setOnClickListener(this);
		mViewPhoneBook.setOnClickListener(this);
		mViewBooking.setOnClickListener(this);
		mViewShare.setOnClickListener(this);
		mViewCheckError.setOnClickListener(this);
		mTvAllComment.setOnClickListener(this);
		mViewWriteComment.setOnClickListener(this);
		mViewCouponDownload.setOnClickListener(this);
		mViewCouponShare.setOnClickListener(this);
		mBtnFavoritesAdd.setOnClickListener(this);
	}

	private void initView() {
		mTvRestaurantName = (TextView) findViewById(R.id.tvRestaurantName);
		mViewRestaurant = findViewById(R.id.layoutRestaurant);
		mViewCoupon = findViewById(R.id.layoutCoupon);
		mImgRestaurant = (ImageView) findViewById(R.id.imgRestaurant);
		mImgCoupon = (ImageView) findViewById(R.id.imgCoupon);
		mTvAddress = (TextView) findViewById(R.id.tvAddress);
		mImgResPic = (ImageView) findViewById(R.id.imgResPic);
		mTvResType = (TextView) findViewById(R.id.tvResType);
		mImgStar = (ImageView) findViewById(R.id.imgStar);
		mViewCardIcon = findViewById(R.id.layoutCardIcon);
		mViewParkIcon = findViewById(R.id.layoutParkIcon);
		mViewRoomIcon = findViewById(R.id.layoutRoomIcon);
		mTvAvgPrice = (TextView) findViewById(R.id.tvAvgPrice);
		mViewAddress = findViewById(R.id.layoutAddress);
		mViewPhoneBook = findViewById(R.id.layoutPhoneBook);
		mViewBooking = findViewById(R.id.layoutBooking);
		mViewShare = findViewById(R.id.layoutShare);
		mViewCheckError = findViewById(R.id.layoutCheckError);
		mViewSpecialtyDish = findViewById(R.id.layoutSpecialtyDish);
		mTvSpecialtyDishContent = (TextView) findViewById(R.id.tvSpecialtyDishContent);
		mTvResDes = (TextView) findViewById(R.id.tvResDesc);
		mViewPark = findViewById(R.id.layoutPark);
		mViewBus = findViewById(R.id.layoutBus);
		mViewRoom = findViewById(R.id.layoutBox);
		mViewCard = findViewById(R.id.layoutCard);
		mTvPark = (TextView) findViewById(R.id.tvPark);
		mTvBus = (TextView) findViewById(R.id.tvBus);
		mTvCard = (TextView) findViewById(R.id.tvCard);
		mTvBox = (TextView) findViewById(R.id.tvBox);
		mTvComment = (TextView) findViewById(R.id.tvComments);
		mTvAllComment = (TextView) findViewById(R.id.tvAllComments);
		mViewWriteComment = findViewById(R.id.viewComments);
		mNslvComment = (NoScrollListView) findViewById(R.id.nslvComments);
		mViewRestaurantDetail = findViewById(R.id.layoutRestaurantDetail);
		mViewCouponDetail = findViewById(R.id.layoutCouponDetail);
		mTvCouponTitle = (TextView) findViewById(R.id.tvCouponTitle);
		mTvCouponContent = (TextView) findViewById(R.id.tvCouponContent);
		mTvCouponValidate = (TextView) findViewById(R.id.tvCouponValidate);
		mTvCouponDownloadCount = (TextView) findViewById(R.id.tvCouponDownloadCount);
		mViewCouponDownload = findViewById(R.id.layoutCouponDownload);
		mViewCouponShare = findViewById(R.id.layoutCouponShare);
		mTvCouponCompanyName = (TextView) findViewById(R.id.tvCouponCompanyName);
		mBtnFavoritesAdd = (Button) findViewById(R.id.btnFavoritesAdd);
	}

	/**
	 * Start search & show ui
	 */
	private void startSearchRestaurant() {
		// A null id sends no request and leaves the detail layout hidden. The detail and comment
		// requests run at the same time and fill separate parts of the screen.
		if (mRestaurantId != null) {
			if (mGetRestaurantDetailTask != null
					&& mGetRestaurantDetailTask.getStatus() == AsyncTask.Status.FINISHED) {
				mGetRestaurantDetailTask.cancel(true);
			}
			// A fresh task object is needed each time because an AsyncTask instance can be
			// executed only once.
			mGetRestaurantDetailTask = new GetRestaurantDetailTask();
			mGetRestaurantDetailTask.execute();

			mGetCommentsTask = new GetCommentsTask();
			mGetCommentsTask.execute();
		}
	}

	/**
	 * Start search coupon & show ui
	 */
	private void startSearchCoupon() {
		// As with the restaurant fetch, a null id means no request is made and the coupon layout
		// stays hidden.
		if (mRestaurantId != null) {
			if (mGetCouponTask != null
					&& mGetCouponTask.getStatus() == AsyncTask.Status.FINISHED) {
				mGetCouponTask.cancel(true);
			}
			mGetCouponTask = new GetCouponTask();
			mGetCouponTask.execute();
		}
	}

	private void showRestaurantUI() {
		// The two tabs swap their focus backgrounds and icons, so the selected tab always looks
		// pressed.
		mViewRestaurant.setBackgroundResource(R.drawable.titlebar_focus);
		mViewCoupon.setBackgroundResource(R.drawable.titlebar_selecter);
		mImgRestaurant.setImageResource(R.drawable.restaurantdetail_press);
		mImgCoupon.setImageResource(R.drawable.sale_normal);

		mViewCouponDetail.setVisibility(View.GONE);

		// Details are fetched only the first time; once mRestaurantDetail is set, returning to
		// this tab just shows the views filled earlier, with no new request.
		if (mRestaurantDetail == null) {
			mViewRestaurantDetail.setVisibility(View.GONE);
			startSearchRestaurant();
		} else {
			mViewRestaurantDetail.setVisibility(View.VISIBLE);
		}
	}

	private void showCouponUI() {
		mViewRestaurant.setBackgroundResource(R.drawable.titlebar_selecter);
		mViewCoupon.setBackgroundResource(R.drawable.titlebar_focus);
		mImgRestaurant.setImageResource(R.drawable.restaurantdetail_normal);
		mImgCoupon.setImageResource(R.drawable.sale_press);

		mViewRestaurantDetail.setVisibility(View.GONE);

		// A coupon passed in the intent is shown at once; otherwise GetCouponTask fetches the list
		// and shows its first entry.
		if (mCouponInfo == null) {
			mViewCouponDetail.setVisibility(View.GONE);
			startSearchCoupon();
		} else {
			setCouponUI(mCouponInfo);
			mViewCouponDetail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called only from GetRestaurantDetailTask.onPostExecute, after mRestaurantDetail has been
	 * assigned; the booking check below depends on that order.
	 */
	private void setRestaurantUI(RestaurantInfo resInfo) {

		if (resInfo.getName() != null)
			mTvRestaurantName.setText(resInfo.getName());

		// The image request is a JSON object (id, 400x320 size, mode 1, province code) that is
		// URL-encoded into the "req" query parameter, so its braces and quotes survive in the URL.
		// Without an image id the default picture is shown and no click listener is attached.
		if (resInfo.getImageById() != null) {
			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.0");
			hashReq.put("id", resInfo.getImageById());
			hashReq.put("width", "400");
			hashReq.put("height", "320");
			hashReq.put("mode", "1");
			hashReq.put("provinceCode", mBelongCity.getProvinceCode());

			// Get Image Url
			mRestaurantImageUrl = getString(R.string.restaurant_image_url)
					+ "?method=getById&req="
					+ URLEncoder.encode(CommTools.getJSONObjectString(hashReq)
							.toString());

			// Get Image
			mImageLoader = new ImageLoader(this);
			mImgResPic.setTag(mRestaurantImageUrl);
			mImageLoader.DisplayImage(mRestaurantImageUrl, this, mImgResPic,
					imgClickListener);

		} else {
			mImgResPic.setImageResource(R.drawable.default_image);
		}

		// 人均
		int avgPrice = CommTools.getAveragePrice(
				resInfo.getLowAverageCost(), resInfo.getHigtAverageCost());
		mTvAvgPrice.setText((avgPrice == 0 ? "" : "人均：￥" + avgPrice));

		mTvAddress.setText(resInfo.getAddress());

		// A star level of 0 keeps the layout's default background.
		if (resInfo.getStarLevel() != 0) {
			mImgStar.setBackgroundResource(CommTools.getStar(resInfo
					.getStarLevel()));
		}

		// Each facility icon is shown only when its flag is exactly "1"; null, "0" or any other
		// value hides it.
		if (resInfo.getIsParking() != null
				&& resInfo.getIsParking().equals("1"))
			mViewParkIcon.setVisibility(View.VISIBLE);
		else
			mViewParkIcon.setVisibility(View.GONE);

		if (resInfo.getIsSupportCard() != null
				&& resInfo.getIsSupportCard().equals("1"))
			mViewCardIcon.setVisibility(View.VISIBLE);
		else
			mViewCardIcon.setVisibility(View.GONE);

		if (resInfo.getIsReserveRoom() != null
				&& resInfo.getIsReserveRoom().equals("1"))
			mViewRoomIcon.setVisibility(View.VISIBLE);
		else
			mViewRoomIcon.setVisibility(View.GONE);

		if (resInfo.getCuisineFirstName() != null)
			mTvResType.setText(resInfo.getCuisineFirstName());

		// 判断餐厅有无地址
		double lat = 0, log = 0;
		try {
			String latitude = resInfo.getGpsY();
			String longitude = resInfo.getGpsX();
			if (longitude != null && latitude != null) {
				lat = Double.valueOf(latitude);
				log = Double.valueOf(longitude);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (lat < 1.0E-6 || log < 1.0E-6) {
			// This runs after onCreate has registered the listeners (setOnClickListener makes a
			// view clickable), so turning clickable off here takes effect.
			mViewAddress.setClickable(false);
			((ImageView) findViewById(R.id.imgMapIcon))
					.setImageResource(R.drawable.tag_map_disable);
			((ImageView) findViewById(R.id.imgMapTag)).setVisibility(View.GONE);
		}

		// Online booking depends only on booking status "1". When that holds, mIsWelnelio stays
		// true and mBookPhone keeps its field default, so the restaurant's own phone is never
		// read.
		if ("1".equals(mRestaurantDetail.getBookingStatus())) {
			mIsWelnelio = true;
		} else {
			// Only the background shows the disabled state; the booking view stays clickable, and
			// onClick then shows the NO_WELNELIO dialog.
			mViewBooking.setBackgroundResource(R.drawable.btn_disable_selecter);
		}

		// 判断餐厅有无电话
		if (!mIsWelnelio) {
			mBookPhone = resInfo.getBookPhoneNumber();
			// A null or empty number disables the dial button and greys its icon; a non-empty
			// number replaces the default in mBookPhone.
			if (mBookPhone == null || mBookPhone.equals("")) {
				mViewPhoneBook.setClickable(false);
				((ImageView) findViewById(R.id.imgPhoneBookIcon))
						.setImageResource(R.drawable.tag_telephone_disable);
				((ImageView) findViewById(R.id.imgPhoneBookTag))
						.setVisibility(View.GONE);
			}
		}

		// Each optional text section below is filled when its value is non-empty and hidden when
		// it is null or "".
		if (resInfo.getIntroduce() != null
				&& !resInfo.getIntroduce().equals("")) {
			mTvResDes.setText(resInfo.getIntroduce());
		} else {
			mTvResDes.setVisibility(View.GONE);
		}

		if (resInfo.getSpecialty() != null
				&& !resInfo.getSpecialty().equals("")) {
			mTvSpecialtyDishContent.setText(resInfo.getSpecialty());
		} else {
			mViewSpecialtyDish.setVisibility(View.GONE);
		}

		if (resInfo.getParkingDesc() != null
				&& !resInfo.getParkingDesc().equals("")) {
			mTvPark.setText(resInfo.getParkingDesc());
		} else {
			mViewPark.setVisibility(View.GONE);
		}

		if (resInfo.getCardDesc() != null && !resInfo.getCardDesc().equals("")) {
			mTvCard.setText(resInfo.getCardDesc());
		} else {
			mViewCard.setVisibility(View.GONE);
		}

		if (resInfo.getReserveRoomDesc() != null
				&& !resInfo.getReserveRoomDesc().equals("")) {
			mTvBox.setText(resInfo.getReserveRoomDesc());
		} else {
			mViewRoom.setVisibility(View.GONE);
		}

		if (resInfo.getTrafficRoute() != null
				&& !resInfo.getTrafficRoute().equals("")) {
			mTvBus.setText(resInfo.getTrafficRoute());
		} else {
			mViewBus.setVisibility(View.GONE);
		}

		// The shared heading becomes visible when at least one of the six sections above has text;
		// otherwise it keeps the visibility set in the layout.
		if ((resInfo.getIntroduce() != null && !resInfo.getIntroduce()
				.equals(""))
				|| (resInfo.getSpecialty() != null && !resInfo.getSpecialty()
						.equals(""))
				|| (resInfo.getParkingDesc() != null && !resInfo
						.getParkingDesc().equals(""))
				|| (resInfo.getCardDesc() != null && !resInfo.getCardDesc()
						.equals(""))
				|| (resInfo.getReserveRoomDesc() != null && !resInfo
						.getReserveRoomDesc().equals("")) || (resInfo
				.getTrafficRoute() != null && !resInfo.getTrafficRoute()
				.equals(""))) {
			findViewById(R.id.tvResDescAndService).setVisibility(View.VISIBLE);
		}

		// INVISIBLE keeps the tab's space in the title bar; onClick checks the same "Y" flag
		// before allowing a switch to the coupon tab.
		if (resInfo.getCouponFlag() != null
				&& resInfo.getCouponFlag().equals("Y"))
			mViewCoupon.setVisibility(View.VISIBLE);
		else
			mViewCoupon.setVisibility(View.INVISIBLE);

		// 收藏
		if (!CommTools.isBusinessOpen(this, mBelongCity.getCityCode())) {
			mBtnFavoritesAdd.setVisibility(View.GONE);
		}
	}

	private void setCouponUI(CouponInfo cInfo) {
		// A null coupon leaves every coupon view unchanged.
		if (cInfo != null) {
			mTvCouponTitle.setText(cInfo.getTemplateName());
			mTvCouponContent.setText(cInfo.getTicketInfo());
			// Only the first ten characters of each time string are shown; a value shorter than
			// ten characters throws StringIndexOutOfBoundsException.
			mTvCouponValidate.setText(cInfo.getValidBegTime().substring(0, 10)
					+ " 至 " + cInfo.getValidEndTime().substring(0, 10));
			// The count is turned into a String; setText(int) would instead treat the number as a
			// resource id.
			mTvCouponDownloadCount.setText(cInfo.getDownloadCount() + "");
			mTvCouponCompanyName.setText(cInfo.getCompanyName());

			if (!CommTools.isBusinessOpen(this, mBelongCity.getCityCode())) {
				findViewById(R.id.layoutCouponDownloadCount).setVisibility(
						View.GONE);
			}
		}
	}

	/**
	 * Loads the full restaurant record. Its progress dialog may be handed on to FavoritesCheckTask
	 * instead of being dismissed here.
	 */
	class GetRestaurantDetailTask extends
			AsyncTask<Void, Void, DataSet<RestaurantInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// mShowDialog is inherited from BaseActivity; when it is false, no progress dialog is
			// created.
			if (mShowDialog) {
				dialog = ProgressDialog.show(DetailActivity.this, "提示",
						"加载中...", true, true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								if (mGetRestaurantDetailTask != null
										&& mGetRestaurantDetailTask.getStatus() == AsyncTask.Status.FINISHED) {
									mGetRestaurantDetailTask.cancel(true);
								}

								if (mGetCommentsTask != null
										&& mGetCommentsTask.getStatus() == AsyncTask.Status.FINISHED) {
									mGetCommentsTask.cancel(true);
								}

								// Cancelling this progress dialog closes the whole activity,
								// because the page has nothing to show without details.
								finish();
							}
						});
				dialog.setCancelable(true);
			}
		}

		@Override
		protected DataSet<RestaurantInfo> doInBackground(Void... params) {
			String url = getString(R.string.restaurant_url);

			HashMap<String, String> hashParams = new HashMap<String, String>();
			// Request shape: method=getRestaurant, and
			// req={"version":"1.0","restaurantId":…,"increaseAttention":"true","provinceCode":…}.
			hashParams.put("method", "getRestaurant");

			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.0");
			hashReq.put("restaurantId", mRestaurantId);
			hashReq.put("increaseAttention", "true");
			hashReq.put("provinceCode", mBelongCity.getProvinceCode());

			hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());

			DataSet<RestaurantInfo> dataSet = null;
			try {
				String result = HttpHelper.doRequestForString(
						DetailActivity.this, url, 0, hashParams);
				dataSet = RestaurantParser.parseRestaurantDetail(result);
			} catch (Exception e) {
				// Any network or parse failure posts UNKNOWERROR with mFinishActivityListener
				// attached and returns null; onPostExecute then also takes its final error branch
				// for that null.
				e.printStackTrace();
				Message msg = new Message();
				msg.what = Constant.UNKNOWERROR;
				msg.obj = mFinishActivityListener;
				mHandler.sendMessage(msg);
			}

			return dataSet;
		}

		@Override
		protected void onPostExecute(DataSet<RestaurantInfo> result) {
			super.onPostExecute(result);

			// Success needs result code "00" and at least one item, and only the first item is
			// used. Code "02" means the restaurant is gone, and every other outcome is reported as
			// an unknown error.
			if (result != null && result.getResultCode() != null
					&& result.getResultCode().equals("00")
					&& result.getList() != null && result.getList().size() > 0) {
				mRestaurantDetail = result.getList().get(0);
				setRestaurantUI(mRestaurantDetail);
				mViewRestaurantDetail.setVisibility(View.VISIBLE);

				// Insert to review history db
				mReviewHistoryDBHelper = ReviewHistoryDBHelper
						.getInstance(DetailActivity.this);
				// Each successful view is recorded in the review history; the helper is closed
				// right after each single use.
				mReviewHistoryDBHelper.insert(mRestaurantDetail, mBelongCity);
				mReviewHistoryDBHelper.close();

				// When logged in, the method returns before the dismiss below, so the progress
				// dialog stays open until FavoritesCheckTask.onPostExecute dismisses it. That
				// task's onPreExecute reuses a dialog that is still showing instead of opening a
				// second one.
				if (LoginUtil.isLogin(DetailActivity.this)) {
					// 加载对话框保持显示，由收藏检查任务关闭
					checkFavorites();
					return;
				}
			} else if (result != null && result.getResultCode() != null
					&& result.getResultCode().equals("02")) {
				Message msg = new Message();
				msg.what = Constant.NODATA;
				msg.obj = mFinishActivityListener;
				mHandler.sendMessage(msg);

				// Remove from review history db
				mReviewHistoryDBHelper = ReviewHistoryDBHelper
						.getInstance(DetailActivity.this);
				// A "02" reply also removes the id from the review history, so a restaurant that
				// no longer exists drops out of that list.
				mReviewHistoryDBHelper.delete(mRestaurantId);
				mReviewHistoryDBHelper.close();
			} else {
				Message msg = new Message();
				msg.what = Constant.UNKNOWERROR;
				msg.obj = mFinishActivityListener;
				mHandler.sendMessage(msg);
			}

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Fetches the first page of comments, at most three, for the preview list; it shows no dialog
	 * and never finishes the activity.
	 */
	private class GetCommentsTask extends
			AsyncTask<Void, Void, DataSet<CommentInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// If the request fails, this placeholder stays, because onPostExecute only changes the
			// text for a non-null list.
			mTvComment.setText("用户评论（加载中...）");
		}

		@Override
		protected DataSet<CommentInfo> doInBackground(Void... params) {
			String url = getString(R.string.comment_url);

			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "search");

			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.0");
			hashReq.put("restaurantId", mRestaurantId);
			hashReq.put("pageIndex", "1");
			hashReq.put("pageSize", "3");
			hashReq.put("provinceCode", mBelongCity.getProvinceCode());

			hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());

			DataSet<CommentInfo> dataSet = null;
			try {
				String result = HttpHelper.doRequestForString(
						DetailActivity.this, url, 0, hashParams);
				// Failures are only logged, and the resulting null result leaves the comment area
				// untouched.
				dataSet = CommentParser.parseCommentList(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return dataSet;
		}

		@Override
		protected void onPostExecute(DataSet<CommentInfo> result) {
			super.onPostExecute(result);

			if (result != null && result.getList() != null) {
				// The count comes from the server's total, not the list size; for example, 25
				// comments show 用户评论（25条） with three rows listed.
				mTvComment.setText("用户评论（" + result.getRowCount() + "条）");
				commentInfos = result.getList();
				// An empty list keeps whatever adapter was set before.
				if (commentInfos != null && commentInfos.size() > 0) {
					mCommentAdapter = new CommentAdapter(DetailActivity.this,
							commentInfos);
					mNslvComment.setAdapter(mCommentAdapter);
				}
			}
		}
	}

	/**
	 * Fetches the restaurant's coupons when none was passed in and shows the first one.
	 */
	class GetCouponTask extends AsyncTask<Void, Void, DataSet<CouponInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mShowDialog) {
				dialog = ProgressDialog.show(DetailActivity.this, "提示",
						"加载中", true, true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Unlike the detail task, cancelling here only closes the dialog
								// and stops the task; the activity stays open.
								dialog.dismiss();
								if (mGetCouponTask != null
										&& mGetCouponTask.getStatus() != AsyncTask.Status.FINISHED) {
									mGetCouponTask.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}
		}

		@Override
		protected DataSet<CouponInfo> doInBackground(Void... params) {
			DataSet<CouponInfo> dataSet = null;

			// Without a network no request is made; NETWORKUNAVAILABLE is posted with no obj, and
			// null is returned.
			if (!CommTools.isNetworkAvailable(DetailActivity.this)) {
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				dataSet = null;
			} else {
				try {
					String url = getString(R.string.coupon_url);

					HashMap<String, String> hashParams = new HashMap<String, String>();
					hashParams.put("method", "search");

					HashMap<String, String> hashReq = new HashMap<String, String>();
					// Up to ten coupons are requested with version 1.1, but onPostExecute displays
					// only the first.
					hashReq.put("version", "1.1");
					hashReq.put("restaurantId", mRestaurantId);
					hashReq.put("pageIndex", "1");
					hashReq.put("pageSize", "10");
					hashReq.put("provinceCode", mBelongCity.getProvinceCode());

					hashParams.put("req", CommTools.getJSONObjectString(hashReq)
							.toString());

					String result = HttpHelper.doRequestForString(DetailActivity.this,
							url, 0, hashParams);

					// A parse failure posts UNKNOWERROR and leaves dataSet null, so the empty
					// check below then also posts NODATA.
					try {
						dataSet = CouponParser.parseCouponList(result);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = Constant.UNKNOWERROR;
						msg.obj = mFinishActivityListener;
						mHandler.sendMessage(msg);
					}

					// A null or empty list is turned into a null result, so onPostExecute keeps
					// the coupon layout hidden.
					if (dataSet == null || dataSet.getList() == null
							|| dataSet.getList().size() == 0) {
						Message msg = new Message();
						msg.what = Constant.NODATA;
						mHandler.sendMessage(msg);
						dataSet = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = Constant.UNKNOWERROR;
					msg.obj = mFinishActivityListener;
					mHandler.sendMessage(msg);
				}
			}
			return dataSet;
		}

		@Override
		protected void onPostExecute(DataSet<CouponInfo> result) {
			super.onPostExecute(result);

			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {
				mCouponInfo = result.getList().get(0);
				setCouponUI(mCouponInfo);

				mViewCouponDetail.setVisibility(View.VISIBLE);
			}

			// Dismisses whichever dialog the shared field holds, whether or not a coupon was
			// found.
			if (dialog != null)
				dialog.dismiss();

		}

	}

	/**
	 * Called after details load for a logged-in user and after a login started from the favorites
	 * button. Any unfinished earlier check is cancelled first.
	 */
	private void checkFavorites() {
		if (mFavoritesCheckTask != null
				&& mFavoritesCheckTask.getStatus() != AsyncTask.Status.FINISHED) {
			mFavoritesCheckTask.cancel(true);
		}
		mFavoritesCheckTask = new FavoritesCheckTask();
		mFavoritesCheckTask.execute();
	}

	private class FavoritesCheckTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Opens its own dialog only when none is showing; after a detail load it inherits that
			// task's dialog.
			if (mShowDialog && (dialog == null || !dialog.isShowing())) {
				dialog = ProgressDialog.show(DetailActivity.this, "提示",
						"加载中...", true, true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								if (mFavoritesCheckTask != null
										&& mFavoritesCheckTask.getStatus() != AsyncTask.Status.FINISHED) {
									mFavoritesCheckTask.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = getString(R.string.favorites_url);

			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "isCollection");

			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.0");
			// custId requires a logged-in user; every caller checks LoginUtil.isLogin first or
			// runs after a successful login.
			hashReq.put("userId", LoginUtil.getUserInfo(DetailActivity.this).custId);
			hashReq.put("restaurantId", mRestaurantId);

			hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());

			String result = null;
			try {
				result = HttpHelper.doRequestForString(DetailActivity.this,
						url, 0, hashParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (dialog != null) {
				dialog.dismiss();
			}

			// The button shows "favorited" only for result "00" with isCollection true; any other
			// code, or a missing or false flag, shows "not favorited". A null, empty or
			// unparseable reply changes nothing and posts UNKNOWERROR.
			if (result != null && !result.equals("")) {
				try {
					JSONObject json = new JSONObject(result);
					String code = json.optString("result");
					Boolean isAdd = json.optBoolean("isCollection");

					if (code != null && code.equals("00") && isAdd != null
							&& isAdd) {
						setFavorites(true);
					} else {
						setFavorites(false);
					}
					return;
				} catch (Exception e) {
					// The exception is not reported further; control falls through to the
					// UNKNOWERROR message below.
					e.fillInStackTrace();
				}
			}

			Message msg = new Message();
			msg.what = Constant.UNKNOWERROR;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Adds the restaurant to the user's favorites. Result "00" flips the button; any other code
	 * shows a failure alert and leaves the state as it was.
	 */
	private class FavoritesAddTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mShowDialog) {
				dialog = ProgressDialog.show(DetailActivity.this, "提示",
						"收藏中...", true, true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								if (mFavoritesAddTask != null
										&& mFavoritesAddTask.getStatus() != AsyncTask.Status.FINISHED) {
									mFavoritesAddTask.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = getString(R.string.favorites_url);

			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "add");

			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.0");
			hashReq.put("userId", LoginUtil.getUserInfo(DetailActivity.this).custId);
			hashReq.put("restaurantId", mRestaurantId);

			hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());

			String result = null;
			try {
				result = HttpHelper.doRequestForString(DetailActivity.this,
						url, 0, hashParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (dialog != null) {
				dialog.dismiss();
			}

			if (result != null && !result.equals("")) {
				try {
					JSONObject json = new JSONObject(result);
					String code = json.optString("result");

					// Only result "00" counts as success and updates mIsFavorites through
					// setFavorites.
					if (code != null && code.equals("00")) {
						new AlertDialog.Builder(DetailActivity.this)
								.setTitle("提示").setMessage("收藏成功！")
								.setPositiveButton("确定", null).show();
						setFavorites(true);
					} else {
						new AlertDialog.Builder(DetailActivity.this)
								.setTitle("提示").setMessage("收藏失败，请稍后再试。")
								.setPositiveButton("确定", null).show();
					}
					return;
				} catch (Exception e) {
					e.fillInStackTrace();
				}
			}

			Message msg = new Message();
			msg.what = Constant.UNKNOWERROR;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Removes the restaurant from favorites. The reply handling mirrors FavoritesAddTask, with the
	 * final state set to false on success.
	 */
	private class FavoritesDeleteTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mShowDialog) {
				dialog = ProgressDialog.show(DetailActivity.this, "提示",
						"取消收藏中...", true, true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								if (mFavoritesDeleteTask != null
										&& mFavoritesDeleteTask.getStatus() != AsyncTask.Status.FINISHED) {
									mFavoritesDeleteTask.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = getString(R.string.favorites_url);

			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "delete");

			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.0");
			hashReq.put("userId", LoginUtil.getUserInfo(DetailActivity.this).custId);
			hashReq.put("restaurantId", mRestaurantId);

			hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());

			String result = null;
			try {
				result = HttpHelper.doRequestForString(DetailActivity.this,
						url, 0, hashParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (dialog != null) {
				dialog.dismiss();
			}

			if (result != null && !result.equals("")) {
				try {
					JSONObject json = new JSONObject(result);
					String code = json.optString("result");

					if (code != null && code.equals("00")) {
						new AlertDialog.Builder(DetailActivity.this)
								.setTitle("提示").setMessage("取消收藏成功！")
								.setPositiveButton("确定", null).show();
						setFavorites(false);
					} else {
						new AlertDialog.Builder(DetailActivity.this)
								.setTitle("提示").setMessage("取消收藏失败，请稍后再试。")
								.setPositiveButton("确定", null).show();
					}
					return;
				} catch (Exception e) {
					e.fillInStackTrace();
				}
			}

			Message msg = new Message();
			msg.what = Constant.UNKNOWERROR;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Asks the server to send the coupon to a phone number; params[0] is the number typed in the
	 * download dialog in onClick.
	 */
	class DownloadCouponTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mShowDialog) {
				dialog = ProgressDialog.show(DetailActivity.this, "提示",
						"请求发送中...", true, true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								if (mDownloadCouponTask != null
										&& mDownloadCouponTask.getStatus() != AsyncTask.Status.FINISHED) {
									mDownloadCouponTask.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String url = getString(R.string.coupon_url);

			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "downloadCoupon");

			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.1");
			// The coupon is identified by its template id, so mCouponInfo must be set before this
			// task runs; the download view is reachable only on the coupon tab.
			hashReq.put("couponId", mCouponInfo.getTemplateId());
			hashReq.put("phone", params[0]);
			hashReq.put("provinceCode", mBelongCity.getProvinceCode());

			hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());

			String result = null;
			try {
				result = HttpHelper.doRequestForString(DetailActivity.this,
						url, 0, hashParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (dialog != null) {
				dialog.dismiss();
			}

			if (result != null && !result.equals("")) {
				try {
					JSONObject json = new JSONObject(result);
					String code = json.optString("result");

					if (code != null && code.equals("00")) {
						new AlertDialog.Builder(DetailActivity.this)
								.setTitle("提示")
								.setMessage("请求发送成功，请注意查收短信，谢谢！")
								.setPositiveButton("确定", null).show();

						// A missing "downSum" reads as 0 and leaves the shown count unchanged. A
						// non-zero value, for example 128, updates the view and returns RESULT_OK
						// with couponDownloadCount=128 to the calling activity.
						int downloadCount = json.optInt("downSum");
						if (downloadCount != 0) {
							mTvCouponDownloadCount.setText(downloadCount + "");

							Intent intent = new Intent();
							intent.putExtra("couponDownloadCount", downloadCount);
							setResult(RESULT_OK, intent);
						}
					} else {
						new AlertDialog.Builder(DetailActivity.this)
								.setTitle("提示").setMessage("请求发送失败，请稍后再试。")
								.setPositiveButton("确定", null).show();
					}
					return;
				} catch (Exception e) {
					e.fillInStackTrace();
				}
			}

			Message msg = new Message();
			msg.what = Constant.UNKNOWERROR;
			mHandler.sendMessage(msg);
		}
	}

	// 点击餐厅图片时弹出大图
	private View.OnClickListener imgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new popup layout is inflated on every tap, so each enlarged view starts from
			// scratch.
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout image_popup = (LinearLayout) inflater.inflate(
					R.layout.restaurant_image_popup, null);
			ImageView imgView = (ImageView) image_popup
					.findViewById(R.id.imgRestaurantPopup);

			// The large image loads only when an image URL was built and a loader exists;
			// otherwise the popup opens with the layout's own content.
			if (!mRestaurantImageUrl.equals("") && mImageLoader != null) {
				imgView.setTag(mRestaurantImageUrl);
				mImageLoader.DisplayImage(mRestaurantImageUrl,
						DetailActivity.this, imgView, null);
			}

			AlertDialog mAlertDialog = new AlertDialog.Builder(
					DetailActivity.this).create();
			mAlertDialog.setCanceledOnTouchOutside(true);
			// Zero spacing lets the image fill the dialog; tapping outside closes it.
			mAlertDialog.setView(image_popup, 0, 0, 0, 0);
			if (mShowDialog)
				mAlertDialog.show();
		}
	};

	/**
	 * The only writer of mIsFavorites, keeping the flag and the button label in step: true shows
	 * 取消收藏 and false shows 收藏TA.
	 */
	private void setFavorites(boolean isFavorites) {
		if (isFavorites) {
			mIsFavorites = true;
			mBtnFavoritesAdd.setText("取消收藏");
		} else {
			mIsFavorites = false;
			mBtnFavoritesAdd.setText("收藏TA");
		}
	}

	private void startBooking() {
		Intent intent;
		// The application-wide order type picks the booking screen: "1" opens
		// BookRestaurantActivity, and any other value opens OnlineBookActivity. Both receive the
		// same restaurant and city extras.
		if (((CTApplication) getApplication()).getOrderType().equals("1")) {
			intent = new Intent(DetailActivity.this, BookRestaurantActivity.class);
		} else {
			intent = new Intent(DetailActivity.this, OnlineBookActivity.class);
		}
		intent.putExtra("RestaurantDetail", mRestaurantDetail);
		intent.putExtra("BelongCity", mBelongCity);
		startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs returned here are created once per id by the activity's managed-dialog mechanism
		// and reused on later showDialog calls.
		switch (id) {
		case ONLINE_BOOK_NO_LOGIN:
			return new AlertDialog.Builder(DetailActivity.this)
					.setTitle("提示")
					.setMessage(
							"尊敬的用户，您暂未登录！\n匿名进行在线预订，您将查询不到订单哦。")
					.setPositiveButton("登录", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Booking starts first and the login screen second, so the login
							// screen appears on top of the booking screen.
							startBooking();
							startActivity(new Intent(DetailActivity.this,
									LoginActivity.class));
						}
					})
					.setNegativeButton("忽略", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startBooking();
						}

					}).create();
		case REPEAT_COMMENTS:
			AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this)
					.setTitle("提示").setMessage("已经投过票了，感谢您的参与！")
					.setPositiveButton("确定", null);
			return builder.create();
		case NO_WELNELIO:
			// 非特约餐馆，不支持在线预订
			AlertDialog.Builder build = new AlertDialog.Builder(DetailActivity.this)
					.setTitle("提示").setMessage("非号百特约餐馆，不提供在线预定功能。")
					.setPositiveButton("确定", null);
			return build.create();
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case WRITE_COMMENTS:
			if (resultCode == RESULT_OK) {
				// A comment written successfully blocks further writes from this screen and
				// reloads the comment preview so the new count shows.
				survey = false;
				// 刷新餐厅评论
				if (mGetCommentsTask != null
						&& mGetCommentsTask.getStatus() != AsyncTask.Status.FINISHED) {
					mGetCommentsTask.cancel(true);
				}
				mGetCommentsTask = new GetCommentsTask();
				mGetCommentsTask.execute();
			}
			break;
		case FAVORITES_ADD_LOGIN:
			if (resultCode == RESULT_OK) {
				// After login the favorite status is checked again instead of adding at once,
				// because the restaurant may already be among the user's favorites.
				checkFavorites();
			}
			break;
		case WRITE_COMMENTS_LOGIN:
			if (resultCode == RESULT_OK) {
				// After login the user goes straight to the comment form they asked for.
				startWriteComments();
			}
			break;
		default:
			break;
		}
	}

	private void startWriteComments() {
		// The form is started for a result so that WRITE_COMMENTS can refresh the comments and set
		// survey to false.
		StatApi.onEvent(this, "WriteComment");
		Intent intent = new Intent(DetailActivity.this,
				WriteCommentsActivity.class);
		intent.putExtra("RestaurantInfo", mRestaurantDetail);
		intent.putExtra("BelongCity", mBelongCity);
		startActivityForResult(intent, WRITE_COMMENTS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mGetRestaurantDetailTask != null
				&& mGetRestaurantDetailTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetRestaurantDetailTask.cancel(true);
		}

		if (mGetCommentsTask != null
				&& mGetCommentsTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetCommentsTask.cancel(true);
		}
	}

	@Override
	protected void onStop() {
		// Both loading tasks are cancelled whenever the activity stops, for example when another
		// screen covers it. A cancelled task skips onPostExecute, so details that have not loaded
		// are fetched again only through showRestaurantUI.
		super.onStop();

		if (mGetRestaurantDetailTask != null) {
			mGetRestaurantDetailTask.cancel(true);
		}

		if (mGetCommentsTask != null) {
			mGetCommentsTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// title
		case R.id.layoutRestaurant:
			showRestaurantUI();
			break;
		case R.id.layoutCoupon:
			// The coupon tab responds only once details have loaded and their coupon flag is "Y".
			if (mRestaurantDetail != null
					&& "Y".equals(mRestaurantDetail.getCouponFlag())) {
				showCouponUI();
			}
			break;

		// favorites
		case R.id.btnFavoritesAdd:
			// For a guest, the login is requested with FAVORITES_ADD_LOGIN; onActivityResult then
			// runs checkFavorites rather than adding.
			if (LoginUtil.isLogin(DetailActivity.this)) {
				if (!mIsFavorites) {
					// 收藏餐厅
					if (mFavoritesAddTask != null
							&& mFavoritesAddTask.getStatus() != AsyncTask.Status.FINISHED) {
						mFavoritesAddTask.cancel(true);
					}
					mFavoritesAddTask = new FavoritesAddTask();
					mFavoritesAddTask.execute();
				} else {
					// 取消收藏餐厅
					if (mFavoritesDeleteTask != null
							&& mFavoritesDeleteTask.getStatus() != AsyncTask.Status.FINISHED) {
						mFavoritesDeleteTask.cancel(true);
					}
					mFavoritesDeleteTask = new FavoritesDeleteTask();
					mFavoritesDeleteTask.execute();
				}
			} else {
				startActivityForResult(new Intent(DetailActivity.this,
						LoginActivity.class), FAVORITES_ADD_LOGIN);
			}
			break;

		// mRestaurantDetail info
		case R.id.layoutBooking:
			// Booking goes ahead only when mIsWelnelio is set; a guest is warned first by
			// ONLINE_BOOK_NO_LOGIN, and both of its buttons still start booking.
			if (mIsWelnelio) {
				if (!LoginUtil.isLogin(DetailActivity.this)) {
					showDialog(ONLINE_BOOK_NO_LOGIN);
				} else {

					startBooking();
				}
			} else {
				showDialog(NO_WELNELIO);
			}
			break;
		case R.id.layoutAddress:
			StatApi.onEvent(DetailActivity.this, "ShowMap");
			if (mRestaurantDetail.getGpsY() != null
					&& mRestaurantDetail.getGpsX() != null) {
				// A missing "map" preference means 0, which opens the in-app map. Any other number
				// opens an external VIEW intent built from the coordinates and the name.
				int currentMap = 0;
				if (getPreference().getString("map", null) != null) {
					currentMap = Integer.parseInt(getPreference().getString(
							"map", null));
				}
				if (currentMap == 0) {
					Intent intent = new Intent(DetailActivity.this,
							RestaurantMapActivity.class);
					intent.putExtra("RestaurantInfo", mRestaurantDetail);
					startActivity(intent);
				} else {
					// The name becomes a label inside ASCII parentheses, so its own parentheses
					// are swapped for full-width ones; for example, "Foo (East)" becomes "Foo
					// （East）".
					Uri localUri = Uri
							.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
									+ mRestaurantDetail.getGpsY()
									+ ","
									+ mRestaurantDetail.getGpsX()
									+ "("
									+ mRestaurantDetail.getName()
											.replace("(", "（")
											.replace(")", "）") + ")");
					Intent localIntent = new Intent("android.intent.action.VIEW",
							localUri);
					localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(localIntent);
				}
			}
			break;
		case R.id.layoutPhoneBook:
			StatApi.onEvent(DetailActivity.this, "PhoneBook");
			// ACTION_DIAL only opens the dialer with the number filled in; on devices marked as
			// not supporting phone calls, the number is shown in an alert instead.
			if (!Constant.isUnsupportPhone()) {
				Intent phoneBooking = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + mBookPhone));
				startActivity(phoneBooking);
			} else {
				new AlertDialog.Builder(DetailActivity.this)
						.setTitle("提示")
						.setMessage(
								"尊敬的用户，您可拨打" + mBookPhone + "进行电话预订，感谢您对"
										+ CommTools.getAppName(DetailActivity.this) + "的支持！")
						.setPositiveButton("确定", null).show();
			}
			break;
		case R.id.layoutShare:
			StatApi.onEvent(DetailActivity.this, "RestaurantShare");
			// The share text includes the city, name, address and booking phone, and is sent as
			// plain text through the shared chooser.
			String msg = "我在" + mBelongCity.getCityName()
					+ "发现了一家不错的餐馆，有空一起去试试!\n"
					+ mRestaurantDetail.getName() + "\n" + "地址:"
					+ mRestaurantDetail.getAddress() + "\n" + "电话:"
					+ mRestaurantDetail.getBookPhoneNumber() + "\n"
					+ "号码百事通：http://wap.dining-guide.example";
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, msg);
			startActivity(ChooserActivity.createChooser(DetailActivity.this,
					intent, "好友分享"));
			break;
		case R.id.layoutCheckError:// 纠错
			StatApi.onEvent(DetailActivity.this, "CheckError");
			Intent checkerror = new Intent(DetailActivity.this,
					CheckErrorActivity.class);
			// Only the restaurant id is passed; the correction screen works from that id alone.
			checkerror.putExtra("restaurantId", mRestaurantId);
			startActivity(checkerror);
			break;

		// 用户评论
		case R.id.tvAllComments:
			Intent commentIntent = new Intent(this, CommentActivity.class);
			commentIntent.putExtra("restaurantId", mRestaurantId);
			commentIntent.putExtra("BelongCity", mBelongCity);
			startActivity(commentIntent);
			break;
		case R.id.viewComments: // 写点评
			// Writing needs both survey still true and a logged-in user; a guest logs in through
			// WRITE_COMMENTS_LOGIN, and onActivityResult then reopens the form.
			if (survey) {
				if (LoginUtil.isLogin(DetailActivity.this)) {
					startWriteComments();
				} else {
					startActivityForResult(new Intent(DetailActivity.this,
							LoginActivity.class), WRITE_COMMENTS_LOGIN);
				}
			} else {
				if (mShowDialog)
					showDialog(REPEAT_COMMENTS);
			}
			break;

		// 优惠券信息
		case R.id.layoutCouponDownload:
			StatApi.onEvent(this, "CouponDownload");
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout couponPop = (LinearLayout) inflater.inflate(
					R.layout.coupon_download, null);

			final EditText txtPhoneNum = (EditText) couponPop
					.findViewById(R.id.TxtPhoneNum);
			if (mShowDialog) {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setView(couponPop)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The number is trimmed, so input made only of spaces
										// counts as empty and brings up the prompt instead of a
										// request.
										String phoneNum = txtPhoneNum.getText()
												.toString().trim();

										if (phoneNum.equals("")) {
											if (mShowDialog)
												new AlertDialog.Builder(DetailActivity.this)
														.setTitle("提示")
														.setMessage("请输入手机号码！")
														.setPositiveButton(
																"确定", null)
														.show();
										} else {
											// Each confirmed number starts a fresh download task
											// after cancelling an unfinished one; the number is
											// passed to it as params[0].
											if (mDownloadCouponTask != null
													&& mDownloadCouponTask
															.getStatus() != AsyncTask.Status.FINISHED) {
												mDownloadCouponTask
														.cancel(true);
											}
											mDownloadCouponTask = new DownloadCouponTask();
											mDownloadCouponTask
													.execute(phoneNum);
										}
									}
								}).setNegativeButton("取消", null).show();

			}

			break;
		case R.id.layoutCouponShare:
			StatApi.onEvent(this, "CouponShare");
			// The share text repeats the first ten characters of each validity time, as
			// setCouponUI shows them, and needs mCouponInfo to be set.
			String couponContent = "我发现一条很不错的优惠券：可享受"
					+ mCouponInfo.getCompanyName() + "(电话"
					+ mCouponInfo.getCompanyTel() + ","
					+ mCouponInfo.getCompanyAddress() + ")的"
					+ mCouponInfo.getTemplateName() + "("
					+ mCouponInfo.getTicketInfo() + ")，有效期"
					+ mCouponInfo.getValidBegTime().substring(0, 10) + "至"
					+ mCouponInfo.getValidEndTime().substring(0, 10) + ","
					+ "有空一起去试试!【号码百事通】";

			Intent couponIntent = new Intent(Intent.ACTION_SEND);
			couponIntent.setType("text/plain");
			couponIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			couponIntent.putExtra(Intent.EXTRA_TEXT, couponContent);
			startActivity(ChooserActivity.createChooser(DetailActivity.this,
					couponIntent, "好友分享"));
			break;

		default:
			break;
		}
	}

}
