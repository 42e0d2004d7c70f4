/*
 * Shows one restaurant's detail screen for the id passed in the "RestaurantId" intent extra.
 * onCreate binds the views and starts GetDataTask, which fetches the restaurant record, its first
 * comment page and its extended card and favorite info in one call, then fills the screen through
 * setData, setCommentData and setCardUI. Later actions refresh only part of the screen:
 * GetExtendInfoTask reloads the card and favorite state, GetCommentTask the comment block, and the
 * favorite tasks toggle the saved flag. Login and card flows return through onActivityResult,
 * whose request codes decide which refresh runs and whether a card signup resumes by itself.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.comm.AddVip;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.CommentInfo;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.entity.RestaurantDetailDataInfo;
import com.welnelio.restaurant.entity.RestaurantExtendInfo;
import com.welnelio.restaurant.entity.RestaurantInfo;
import com.welnelio.restaurant.entity.ResultInfo;
import com.welnelio.restaurant.parser.CommentParser;
import com.welnelio.restaurant.parser.ProdApiParser;
import com.welnelio.restaurant.parser.RestaurantParser;
import com.welnelio.restaurant.parser.ResultParser;
import com.welnelio.restaurant.view.R;
import com.welnelio.restaurant.view.database.ReviewHistoryDBHelper;
import com.welnelio.shareModule.ChooserActivity;
import com.welnelio.shareModule.MapChooserActivity;
import com.welnelio.shareModule.utils.StringUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.HashMap;

public class RestaurantDetailActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener{
	
	private TextView mTvRestaurantName,mTvPrice,mTvAddress,mTvPhone,mTvSpecialtyDish,mTvIntroduce,mTvCommentTitle,mTvCommentPhone,mTvCommentTime,
					mTvCommentTaste,mTvCommentEnvironment,mTvCommentService,mTvCommentContent,mTvBookDiscount,mTvCardDiscount;
	private TextView mTvCard,mTvStop,mTvRoom;
	private TextView mTvCommentLoading;
	private ImageView mImgPic,mImgStar,mImgCommentMore,mImgPhoneDivider,mImgBookDivider,mImgCardDivider,mImgCardGoDivider,mImgPay;
	private ImageView mImgBusDivider,mImgNearbyDivider,mImgSpecialtyDishDivider,mImgIntroduceDivider;
	private View mViewNearby,mViewBusOther,mViewComment,mViewPhone,mViewAddress,mViewSpecialtyDish,mViewIntroduce;
	private View mViewLoading,mViewCommentData,mViewContent,mViewBook,mViewCard,mViewCardGo,mViewCardInfo,mViewBookGo;
	private Button mBtnBooking,mBtnComment,mBtnFavorite,mBtnShare,mBtnCheckError;
	private String mRestaurantId;
	private GetDataTask mGetDataTask;
	private GetCommentTask mGetCommentTask;
	private GetExtendInfoTask mGetExtendInfoTask;
	private FavoriteAddTask mFavoriteAddTask;
	private FavoriteDeleteTask mFavoriteDeleteTask;
	private RestaurantInfo mRestaurantInfo;
	private RestaurantExtendInfo mExtendInfo;
	/**
	 * Stay 0.0 until setData parses the GPS strings; any value below 0.000001 is treated as "no
	 * location" by setData and onClick.
	 */
	private double mLat = 0.0,mLng = 0.0;
	/**
	 * Number shown in the phone row and passed to BookingActivity; setData replaces it with the
	 * restaurant's own booking number only when opFlag is not "1".
	 */
	private String mBookPhone = "118114";
	private boolean mIsFavorite = false;
	/**
	 * Cleared after a comment is written successfully, so a second tap on the comment button shows
	 * REPEAT_COMMENTS instead of the editor.
	 */
	private boolean mCanComment = true;
	/**
	 * One-shot flag set after a login started from the card row; the next setCardUI clears it and
	 * either opens the card detail or starts the signup.
	 */
	private boolean mIsAutoAddVip = false;
	
	/**
	 * Dialog ids for showDialog/onCreateDialog (1, 2) and request codes for startActivityForResult
	 * (3 to 7), each kept distinct so onActivityResult can tell the flows apart.
	 */
	private static final int REPEAT_COMMENTS = 1;
	private static final int ONLINE_BOOK_NO_LOGIN = 2;
	private static final int WRITE_COMMENT_ID = 3;
	private static final int FAVORITES_ADD_LOGIN = 4;
	private static final int WRITE_COMMENTS_LOGIN = 5;
	private static final int ADD_VIP_LOGIN = 6;
	private static final int FOOD_CARD_DETAIL_ID = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_detail);
		// Without a non-empty id no views are bound, no listeners set and nothing is fetched, so
		// the inflated layout stays as it is.
		mRestaurantId = getIntent().getStringExtra("RestaurantId");
		if (mRestaurantId != null && !mRestaurantId.equals("")) {
			mTvRestaurantName = (TextView) findViewById(R.id.tvName);
			mImgPic = (ImageView) findViewById(R.id.imgPic);
			mTvPrice = (TextView) findViewById(R.id.tvPrice);
			mImgStar = (ImageView) findViewById(R.id.imgStar);
			mTvCard = (TextView) findViewById(R.id.tvCard);
			mTvStop = (TextView) findViewById(R.id.tvStop);
			mTvRoom = (TextView) findViewById(R.id.tvRoom);
			mTvAddress = (TextView) findViewById(R.id.tvAddress);
			mTvPhone = (TextView) findViewById(R.id.tvPhone);
			mViewAddress = findViewById(R.id.layoutAddress);
			mViewPhone = findViewById(R.id.layoutPhone);
			mViewSpecialtyDish = findViewById(R.id.layoutSpecialtyDish);
			mTvSpecialtyDish = (TextView) findViewById(R.id.tvSpecialtyDish);
			mViewIntroduce = findViewById(R.id.layoutIntroduce);
			mTvIntroduce = (TextView) findViewById(R.id.tvIntroduce);
			mViewComment = findViewById(R.id.layoutComment);
			mTvCommentTitle = (TextView) findViewById(R.id.tvCommentTitle);
			mTvCommentPhone = (TextView) findViewById(R.id.tvCommentPhone);
			mTvCommentTaste = (TextView) findViewById(R.id.tvCommentTaste);
			mTvCommentEnvironment = (TextView) findViewById(R.id.tvCommentEnvironment);
			mTvCommentService = (TextView) findViewById(R.id.tvCommentService);
			mTvCommentContent = (TextView) findViewById(R.id.tvCommentContent);
			mTvCommentTime = (TextView) findViewById(R.id.tvCommentTime);
			mViewBusOther = findViewById(R.id.layoutBusOther);
			mViewNearby = findViewById(R.id.layoutNearby);
			mImgSpecialtyDishDivider = (ImageView) findViewById(R.id.imgSpecialtyDishDivider);
			mImgIntroduceDivider = (ImageView) findViewById(R.id.imgIntroduceDivider);
			mImgBusDivider = (ImageView) findViewById(R.id.imgBusDivider);
			mImgNearbyDivider = (ImageView) findViewById(R.id.imgNearbyDivider);
			mViewContent = findViewById(R.id.layoutContent);
			mViewCommentData = findViewById(R.id.layoutCommentData);
			mTvCommentLoading = (TextView) findViewById(R.id.tvCommentLoading);
			mImgCommentMore = (ImageView) findViewById(R.id.imgCommentMore);
			mBtnBooking = (Button) findViewById(R.id.btnBooking);
			mBtnComment = (Button) findViewById(R.id.btnComment);
			mBtnFavorite = (Button) findViewById(R.id.btnFavorite);
			mBtnShare = (Button) findViewById(R.id.btnShare);
			mBtnCheckError = (Button) findViewById(R.id.btnCheckError);
			mViewLoading = findViewById(R.id.layoutLoading);
			mViewBook = findViewById(R.id.layoutBook);
			mViewBookGo = findViewById(R.id.layoutBookGo);
			mViewCard = findViewById(R.id.layoutCard);
			mViewCardInfo = findViewById(R.id.layoutCardInfo);
			mViewCardGo = findViewById(R.id.layoutCardGo);
			mImgPhoneDivider = (ImageView) findViewById(R.id.imgPhoneDivider);
			mImgBookDivider = (ImageView) findViewById(R.id.imgBookDivider);
			mImgCardDivider = (ImageView) findViewById(R.id.imgCardDivider);
			mImgCardGoDivider = (ImageView) findViewById(R.id.imgCardGoDivider);
			mTvBookDiscount = (TextView) findViewById(R.id.tvBookDiscount);
			mTvCardDiscount = (TextView) findViewById(R.id.tvCardDiscount);
			mImgPay = (ImageView) findViewById(R.id.imgPay);
			
			// Listeners go on now, before any data arrives; the click handlers guard on
			// coordinates or on which rows setData and setCardUI made visible.
			mViewAddress.setOnClickListener(this);
			mViewAddress.setOnLongClickListener(this);
			mViewPhone.setOnClickListener(this);
			mViewBusOther.setOnClickListener(this);
			mViewNearby.setOnClickListener(this);
			mBtnBooking.setOnClickListener(this);
			mBtnComment.setOnClickListener(this);
			mBtnFavorite.setOnClickListener(this);
			mBtnShare.setOnClickListener(this);
			mBtnCheckError.setOnClickListener(this);
			mViewBookGo.setOnClickListener(this);
			mViewCardInfo.setOnClickListener(this);
			mViewCardGo.setOnClickListener(this);
			if (mGetDataTask != null && mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
				mGetDataTask.cancel(true);
			}
			mGetDataTask = new GetDataTask();
			mGetDataTask.execute();
		}
	}

	/**
	 * Fills the header and info rows from the fetched record and stores the coordinates that later
	 * gate the map and nearby actions.
	 */
	private void setData(RestaurantInfo resInfo) {
		if (resInfo.getName() != null) {
			mTvRestaurantName.setText(resInfo.getName());
		}
		// opFlag "1" switches the screen from the phone row to online booking: the booking row and
		// button appear and the phone row is hidden.
		if (resInfo.getOpFlag() != null && resInfo.getOpFlag().equals("1")) {
			mImgPhoneDivider.setVisibility(View.GONE);
			mViewPhone.setVisibility(View.GONE);
			mImgBookDivider.setVisibility(View.VISIBLE);
			mViewBook.setVisibility(View.VISIBLE);
			mBtnBooking.setVisibility(View.VISIBLE);
			// Discount is an integer percentage, and "100" means no discount; e.g. "85" becomes
			// 85/10.0 = 8.5 and is shown as 8.5折.
			if (resInfo.getDiscount() != null && !resInfo.getDiscount().equals("100")) {
				int discount = Integer.parseInt(resInfo.getDiscount());
				mTvBookDiscount.setText(discount/10.0+"折");
			} else {
				mTvBookDiscount.setText("");
			}
		} else {
			mImgPhoneDivider.setVisibility(View.VISIBLE);
			mViewPhone.setVisibility(View.VISIBLE);
			mImgBookDivider.setVisibility(View.GONE);
			mViewBook.setVisibility(View.GONE);
			mBtnBooking.setVisibility(View.GONE);
		}
		// A star value of exactly 0.0 leaves the image from the layout unchanged.
		if (resInfo.getStar() != 0.0) {
			mImgStar.setImageResource(CommTools.getStar(resInfo.getStar()));
		}
		mTvPrice.setText(resInfo.getAverageCost() != 0 ? "人均：￥"+resInfo.getAverageCost() : "");
		if (resInfo.getIsSupportCard() != null && resInfo.getIsSupportCard().equals("1")) {
			mTvCard.setVisibility(View.VISIBLE);
		} else {
			mTvCard.setVisibility(View.GONE);
		}
		if (resInfo.getIsParking() != null && resInfo.getIsParking().equals("1")) {
			mTvStop.setVisibility(View.VISIBLE);
		} else {
			mTvStop.setVisibility(View.GONE);
		}
		if (resInfo.getIsReserveRoom() != null && resInfo.getIsReserveRoom().equals("1")) {
			mTvRoom.setVisibility(View.VISIBLE);
		} else {
			mTvRoom.setVisibility(View.GONE);
		}
		if (resInfo.getAddress() != null) {
			mTvAddress.setText(resInfo.getAddress());
		}
		// Only restaurants without online booking use their own booking number; a null number
		// keeps the current mBookPhone.
		if (!"1".equals(resInfo.getOpFlag())) {
			if (resInfo.getBookPhoneNumber() != null) {
				mBookPhone = resInfo.getBookPhoneNumber();
			}
		}
		mTvPhone.setText(mBookPhone);
		if (!StringUtil.isEmpty(resInfo.getSpecialty())) {
			mTvSpecialtyDish.setText(resInfo.getSpecialty());
		} else {
			mViewSpecialtyDish.setVisibility(View.GONE);
			mImgSpecialtyDishDivider.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(resInfo.getIntroduce())) {
			mTvIntroduce.setText(resInfo.getIntroduce());
		} else {
			mViewIntroduce.setVisibility(View.GONE);
			mImgIntroduceDivider.setVisibility(View.GONE);
		}
		// The transport/hours/parking row is hidden only when all three texts are empty, because
		// BusOtherActivity shows all three.
		if (StringUtil.isEmpty(resInfo.getTrafficRoute())
			&& StringUtil.isEmpty(resInfo.getBusinessTime())
			&& StringUtil.isEmpty(resInfo.getParkingDesc())) {
			mViewBusOther.setVisibility(View.GONE);
			mImgBusDivider.setVisibility(View.GONE);
		}
		// A malformed coordinate leaves mLat and mLng as they were, so the check below treats the
		// restaurant as having no location.
		try {
			String latitude = resInfo.getGpsY();
			String longitude = resInfo.getGpsX();
			if (longitude != null && latitude != null) {
				mLat = Double.valueOf(latitude);
				mLng = Double.valueOf(longitude);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Below 0.000001 covers zero, negative and unparsed values; address clicks and long
		// presses are turned off and the nearby row is hidden.
		if (mLat < 0.000001 || mLng < 0.000001) {
			mViewAddress.setClickable(false);
			mViewAddress.setLongClickable(false);
			mViewNearby.setVisibility(View.GONE);
			mImgNearbyDivider.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(resInfo.getImageId())) {
			// Request string for a 120x100 thumbnail, mode 1; pic_null is the placeholder while it
			// loads and the image when there is no image id.
			String resPicUrl = "method=getImageById"
									+"&version=1.1"
									+"&imageId="+resInfo.getImageId()
									+"&width="+120
									+"&height="+100
									+"&mode="+1;
			UrlImageViewHelper.setUrlDrawable(mImgPic, resPicUrl, R.drawable.pic_null);
		} else {
			mImgPic.setImageResource(R.drawable.pic_null);
		}
	}

	/**
	 * Shows only the first comment of the set plus the total count; an empty or null set replaces
	 * the loading text with a "no comments" message.
	 */
	private void setCommentData(DataSet<CommentInfo> commDs) {
		if (commDs != null && commDs.getList() != null && commDs.getList().size() > 0) {
			// A row count of 0 keeps the title set earlier, e.g. the plain title from
			// GetCommentTask.onPreExecute.
			if (commDs.getRowCount() != 0) {
				mTvCommentTitle.setText("用户评论（"+commDs.getRowCount()+"条）");
			}
			CommentInfo comment = commDs.getList().get(0);
			String user = comment.getDeviceNo();
			String createTime = comment.getCreateTime();
			String taste = comment.getTaste();
			String environment = comment.getEnvironment();
			String service = comment.getService();
			String content = comment.getContent();
			// Masks the commenter's device number: keeps the first and last 3 characters and puts
			// one asterisk for each character between them, e.g. 11 characters give 3 + 5
			// asterisks + 3. Values shorter than 8 after trimming are not shown.
			if (user != null && user.trim().length()>=8) {
				user = user.trim();
				StringBuilder userSb = new StringBuilder(user.substring(0, 3));
				for (int i = 0; i < user.length()-6; i++) {
					userSb.append('*');
				}
				userSb.append(user.substring(user.length()-3));
				mTvCommentPhone.setText(userSb.toString());
			}
			mTvCommentTime.setText(createTime);
			if (taste != null && !taste.trim().equals("")) {
				// Each score is shifted by one for display, e.g. a stored "2" shows "3".
				mTvCommentTaste.setText((Integer.parseInt(taste.trim())+1) + "");//五星时存的是4
			}
			if (environment != null && !environment.trim().equals("")) {
				mTvCommentEnvironment.setText((Integer.parseInt(environment.trim())+1) + "");
			}
			if (service != null && !service.trim().equals("")) {
				mTvCommentService.setText((Integer.parseInt(service.trim())+1) + "");
			}
			if (content != null && !content.trim().equals("")) {
				mTvCommentContent.setText(content.trim());
			}
			mTvCommentLoading.setVisibility(View.GONE);
			mViewCommentData.setVisibility(View.VISIBLE);
			mImgCommentMore.setVisibility(View.VISIBLE);
			// The comment block becomes clickable only here, so the full comment list opens only
			// when at least one comment exists.
			mViewComment.setOnClickListener(this);
		} else {
			mTvCommentLoading.setText("暂无评论");
		}
	}
		
	/**
	 * Shows the card section when the extended info has a food card id, and hides it otherwise.
	 */
	private void setCardUI(RestaurantExtendInfo exInfo) {
		if (exInfo.getFoodCardId() != null && !exInfo.getFoodCardId().equals("")) {
			mImgCardDivider.setVisibility(View.VISIBLE);
			mViewCard.setVisibility(View.VISIBLE);
			// Same conversion as the booking discount; e.g. "90" shows 9.0折. A missing or
			// non-numeric value leaves the discount empty.
			try {
				int discount = Integer.parseInt(exInfo.getResDiscount());
				mTvCardDiscount.setText(discount/10.0+"折");
			} catch (NumberFormatException e) {
				e.printStackTrace();
				mTvCardDiscount.setText("");
			}
			// The pay icon marks a card that is not free.
			if (!exInfo.isCardFree()) {
				mImgPay.setVisibility(View.VISIBLE);
			} else {
				mImgPay.setVisibility(View.GONE);
			}
			if (exInfo.getUserCardNum() != null && !exInfo.getUserCardNum().equals("")) {
				//用户已有卡号
				mViewCardGo.setVisibility(View.GONE);
				mImgCardGoDivider.setVisibility(View.GONE);
				// Cleared before acting, so a later refresh through getExtendInfo does not repeat
				// the automatic step.
				if (mIsAutoAddVip) {
					mIsAutoAddVip = false;
					Intent foodCardIntent = new Intent(mContext,FoodCardDetailActivity.class);
					foodCardIntent.putExtra("foodCardId", exInfo.getFoodCardId());
					startActivityForResult(foodCardIntent, FOOD_CARD_DETAIL_ID);
				}
			} else {
				//用户尚未办卡
				mViewCardGo.setVisibility(View.VISIBLE);
				mImgCardGoDivider.setVisibility(View.VISIBLE);
				
				if (mIsAutoAddVip) {
					mIsAutoAddVip = false;
					// The result of the signup comes back through mHandler or onActivityResult,
					// under AddVip's request codes.
					new AddVip(mContext, mSendRequestJson, mHandler).addVip(exInfo.getFoodCardId(), exInfo.isCardFree());
				}
			}
		} else {
			mImgCardDivider.setVisibility(View.GONE);
			mViewCard.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Precondition: mRestaurantInfo is loaded. Parentheses in the name become full-width ones
	 * before the name is passed along with both GPS strings.
	 */
	private void startMapChooser(){
		Intent mapIntent = new Intent(this,MapChooserActivity.class);
		mapIntent.putExtra("Constant.intent.gpsX", mRestaurantInfo.getGpsX());
		mapIntent.putExtra("Constant.intent.gpsY", mRestaurantInfo.getGpsY());
		mapIntent.putExtra("Constant.intent.name", mRestaurantInfo.getName().replace("(", "（").replace(")", "）"));
		// The hint text tells the user that a long press on the address changes the map choice,
		// which onLongClick handles.
		mapIntent.putExtra(Intent.EXTRA_TEXT, "长按商户地址，您可以更改查看地图的方式。");
		startActivity(mapIntent);
	}
	
	private void startWriteComment() {
		Intent writeCommentIntent = new Intent(mContext,WriteCommentActivity.class);
		writeCommentIntent.putExtra("restaurantId", mRestaurantId);
		startActivityForResult(writeCommentIntent, WRITE_COMMENT_ID);
	}
	
	private void startBooking() {
		Intent bookingIntent = new Intent(mContext,BookingActivity.class);
		bookingIntent.putExtra("restaurantId", mRestaurantId);
		bookingIntent.putExtra("bookPhone", mBookPhone);
		startActivity(bookingIntent);
	}
	
	/**
	 * Cancels an unfinished extended-info fetch first, so only the newest request updates
	 * mExtendInfo and the card UI.
	 */
	private void getExtendInfo() {
		if (mGetExtendInfoTask != null && mGetExtendInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetExtendInfoTask.cancel(true);
		}
		mGetExtendInfoTask = new GetExtendInfoTask();
		mGetExtendInfoTask.execute();
	}
	
	/**
	 * Keeps mIsFavorite and the button in step; btnFavorite reads mIsFavorite to choose between
	 * add and delete.
	 */
	private void setFavorite(boolean isFavorite) {
		mIsFavorite = isFavorite;
		if (isFavorite) {
			mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fans_press, 0, 0);
			mBtnFavorite.setText("取消收藏");
			mBtnFavorite.setTextColor(getResources().getColor(com.welnelio.shareModule.R.color.text_orange));
		} else {
			mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fans_normal, 0, 0);
			mBtnFavorite.setText("收藏");
			mBtnFavorite.setTextColor(getResources().getColor(R.color.text_res_detail_light));
		}
		
	}
	
	/**
	 * Only when the restaurant has an active booking discount and also a food card does a notice
	 * appear first, with l as its button action. Otherwise l runs at once with a null dialog and
	 * 0, so listeners passed here must not use their arguments.
	 */
	private void showDiscountConflict(DialogInterface.OnClickListener l){
		if (mRestaurantInfo.getOpFlag() != null && mRestaurantInfo.getOpFlag().equals("1")
			&& mRestaurantInfo.getDiscount() != null && !mRestaurantInfo.getDiscount().equals("100")
			&& mExtendInfo != null && mExtendInfo.getFoodCardId() != null && !mExtendInfo.getFoodCardId().equals("")) {
			CommTools.createDialog(mContext, "该商家支持号百订餐和美食卡，优惠不同享哦！", R.drawable.wawa_smile, "我知道了", l).show();
		} else {
			l.onClick(null, 0);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case REPEAT_COMMENTS:
			dialog = CommTools.createDialog(mContext, "亲，您已经评论过了，感谢您的参与！", "确定", null);
			break;
		case ONLINE_BOOK_NO_LOGIN:
			// Both buttons start booking; "登录" also opens LoginActivity afterwards, so the login
			// screen opens above the booking screen.
			dialog = CommTools.createDialog(mContext, "亲，您还没有登录哦，匿名进行在线预订，您将查询不到订单！", R.drawable.wawa_smile, "登录", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startBooking();
							startActivity(new Intent(mContext,LoginActivity.class));
						}
					}, "忽略", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startBooking();
						}
					});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After the card detail screen reports success, the stale card section is hidden while
		// fresh card info is fetched.
		case FOOD_CARD_DETAIL_ID:
			if (resultCode == RESULT_OK) {
				mViewCard.setVisibility(View.GONE);
				mImgCardDivider.setVisibility(View.GONE);
				getExtendInfo();
			}
			break;
		case FAVORITES_ADD_LOGIN:
			// Login here only refreshes the extended info so the favorite flag reflects the user;
			// it does not add the favorite by itself.
			if (resultCode == RESULT_OK) {
				getExtendInfo();
			}
			break;
		case WRITE_COMMENT_ID:
			if (resultCode == RESULT_OK) {
				// Reloads only the first comment page of one entry so the title count and the
				// shown comment include the new comment.
				mCanComment = false;
				if (mGetCommentTask != null && mGetCommentTask.getStatus() != AsyncTask.Status.FINISHED) {
					mGetCommentTask.cancel(true);
				}
				mGetCommentTask = new GetCommentTask();
				mGetCommentTask.execute();
			}
			break;
		case WRITE_COMMENTS_LOGIN:
			if (resultCode == RESULT_OK) {
				startWriteComment();
			}
			break;
		// This refresh runs whatever the result code is.
		case AddVip.FOOD_CARD_DETAIL_ID:
			mViewCard.setVisibility(View.GONE);
			mImgCardDivider.setVisibility(View.GONE);
			getExtendInfo();
			break;
		case ADD_VIP_LOGIN:
			if (resultCode == RESULT_OK) {
				mViewCard.setVisibility(View.GONE);
				mImgCardDivider.setVisibility(View.GONE);
				// Login finished from the card row: setting the flag makes the coming setCardUI
				// continue the signup or open the card detail.
				mIsAutoAddVip = true;
				getExtendInfo();
			}
			break;
		case AddVip.CHANGE_USER_INFO_ID:
			if (resultCode == RESULT_OK) {
				// Uses the card id and free flag that were current when the signup first started.
				new AddVip(mContext, mSendRequestJson, mHandler).addVip(mExtendInfo.getFoodCardId(), mExtendInfo.isCardFree());
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.layoutAddress:
			// Coordinates are set only by setData, so the map can open only after the data has
			// loaded.
			if (mLat > 0.000001 && mLng > 0.000001) {
				startMapChooser();
			}
			break;
		case R.id.layoutPhone:
			// When Constant.isUnsupportPhone() is true, the number is shown in a dialog instead of
			// being opened in the dialer; ACTION_DIAL only fills in the number and does not place
			// the call.
			if (!Constant.isUnsupportPhone()) {
				intent = new Intent(Intent.ACTION_DIAL,Uri.parse(
						"tel:"+mBookPhone));
				startActivity(intent);
			} else {
				CommTools.createDialog(mContext, "亲，您可拨打"+mBookPhone+"进行电话预订，感谢您对"+CommTools.getAppName(mContext)+"的支持！", "确定", null).show();
			}
			break;
		case R.id.layoutBookGo:
		case R.id.btnBooking:
			showDiscountConflict(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Anonymous users get ONLINE_BOOK_NO_LOGIN, whose buttons start booking either
					// way.
					if (!LoginUtil.isLogin(mContext)) {
						showDialog(ONLINE_BOOK_NO_LOGIN);
					} else {
						startBooking();
					}
				}
			});
			break;
		case R.id.layoutCardInfo:
			Intent foodCardIntent = new Intent(mContext,FoodCardDetailActivity.class);
			// This row is visible only after setCardUI has run, so mExtendInfo is set whenever it
			// can be clicked.
			foodCardIntent.putExtra("foodCardId", mExtendInfo.getFoodCardId());
			startActivityForResult(foodCardIntent, FOOD_CARD_DETAIL_ID);
			break;
		case R.id.layoutCardGo:
			showDiscountConflict(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (LoginUtil.isLogin(mContext)) {
						new AddVip(mContext, mSendRequestJson, mHandler).addVip(mExtendInfo.getFoodCardId(), mExtendInfo.isCardFree());
					} else {
						// After login, onActivityResult sets mIsAutoAddVip and refetches, and
						// setCardUI then continues from here.
						startActivityForResult(new Intent(mContext, LoginActivity.class), ADD_VIP_LOGIN);
					}
				}
			});
			break;
		case R.id.layoutComment:
			intent = new Intent(mContext, CommentActivity.class);
			intent.putExtra("restaurantId", mRestaurantId);
			startActivity(intent);
			break;
		case R.id.layoutBusOther:
			intent = new Intent(mContext, BusOtherActivity.class);
			intent.putExtra("busInfo", mRestaurantInfo.getTrafficRoute());
			intent.putExtra("businessTime", mRestaurantInfo.getBusinessTime());
			intent.putExtra("parkDesc", mRestaurantInfo.getParkingDesc());
			startActivity(intent);
			break;
		case R.id.layoutNearby:
			LocationInfo locInfo = new LocationInfo();
			locInfo.setLatitude(mLat);
			locInfo.setLongitude(mLng);
			intent = new Intent(mContext, RestaurantNearbyActivity.class);
			intent.putExtra("restaurantPOI", locInfo);
			intent.putExtra("restaurantId", mRestaurantId);
			startActivity(intent);
			break;
		case R.id.btnComment:
			if (mCanComment) {
				if (LoginUtil.isLogin(mContext)) {
					startWriteComment();
				} else {
					startActivityForResult(new Intent(this, LoginActivity.class), WRITE_COMMENTS_LOGIN);
				}
			} else {
				// The repeat-comment dialog is shown only when mShowDialog is set; otherwise the
				// tap does nothing.
				if (mShowDialog) {
					showDialog(REPEAT_COMMENTS);
				}
			}
			break;
		case R.id.btnFavorite:
			// Both favorite tasks read the user id without a null check, so they start only for a
			// logged-in user; others go to login first.
			if (LoginUtil.isLogin(mContext)) {
				if (!mIsFavorite) {
					if (mFavoriteAddTask != null && mFavoriteAddTask.getStatus() != AsyncTask.Status.FINISHED) {
						mFavoriteAddTask.cancel(true);
					}
					mFavoriteAddTask = new FavoriteAddTask();
					mFavoriteAddTask.execute();
				} else {
					if (mFavoriteDeleteTask != null && mFavoriteDeleteTask.getStatus() != AsyncTask.Status.FINISHED) {
						mFavoriteDeleteTask.cancel(true);
					}
					mFavoriteDeleteTask = new FavoriteDeleteTask();
					mFavoriteDeleteTask.execute();
				}
			} else {
				startActivityForResult(new Intent(this, LoginActivity.class), FAVORITES_ADD_LOGIN);
			}
			break;
		case R.id.btnShare:
			// Share text is built from the name, address and booking phone number of the loaded
			// record.
			String content = "亲，这家餐厅很赞哦，有空一起去吃吧！"+mRestaurantInfo.getName()+"，地址："+mRestaurantInfo.getAddress()+"，电话："+mRestaurantInfo.getBookPhoneNumber()+"，吃货就用翼周边美食：http://meishi.example";
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(ChooserActivity.createChooser(this, intent, "分享"));
			break;
		case R.id.btnCheckError:
			intent = new Intent(mContext,CheckErrorActivity.class);
			intent.putExtra("restaurantId", mRestaurantId);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.layoutAddress:
			// Calls MapChooserActivity.clearDefaults before opening the chooser again, in line
			// with the hint text passed in startMapChooser.
			MapChooserActivity.clearDefaults(mContext);
			startMapChooser();
			break;
		}
		
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	/**
	 * Fetches the whole detail payload once; errors are reported through mHandler, and a null
	 * result leaves the loading view on screen.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, DataSet<RestaurantDetailDataInfo>> {

		@Override
		protected DataSet<RestaurantDetailDataInfo> doInBackground(Void... params) {
			// One message per run; it is sent at most once, either for no network or for a failed
			// request or parse.
			Message msg = new Message();
			//判断有无网络
			if (!CommTools.isNetworkAvailable(mContext)) {
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return null;
			}
			String url = getString(R.string.prod_api_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("version", "1.0");
			hashParams.put("method", "getResData");
			hashParams.put("restaurantId", mRestaurantId);
			// userId is added only when logged in and user info exists; otherwise the request goes
			// out without it.
			if (LoginUtil.isLogin(mContext) && LoginUtil.getUserInfo(mContext) != null) {
				hashParams.put("userId", LoginUtil.getUserInfo(mContext).muid);
			}

			DataSet<RestaurantDetailDataInfo> dataSet = null;
			try {
				String result = mSendRequestJson.executeForString(url, hashParams);
				dataSet = ProdApiParser.parseRestaurantDetailData(result);
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
			}
			
			return dataSet;
		}

		@Override
		protected void onPostExecute(DataSet<RestaurantDetailDataInfo> result) {
			super.onPostExecute(result);
			if (result != null && result.getList()!= null && result.getList().size() > 0) {
				RestaurantDetailDataInfo res = result.getList().get(0);
				mRestaurantInfo = res.getRes();
				setData(mRestaurantInfo);
				// 写入浏览记录
				ReviewHistoryDBHelper history = ReviewHistoryDBHelper.getInstance(mContext);
				history.insert(mRestaurantInfo,
						com.welnelio.restaurant.view.comm.CommTools.getCurrentCity(mContext));
				history.close();
				setCommentData(res.getCommentDs());
				// Favorite state and card section are set only when the payload has extended info;
				// otherwise the button keeps its layout look and mIsFavorite stays false.
				if (res.getResExtend() != null) {
					mExtendInfo = res.getResExtend();
					if (mExtendInfo.getAddFavoriteFlag() != null 
							&& mExtendInfo.getAddFavoriteFlag().equals(
									"1")) {
						setFavorite(true);
					} else {
						setFavorite(false);
					}
					setCardUI(mExtendInfo);
				}
				// Content appears only after every part has been filled, so the user never sees a
				// half-filled screen.
				mViewContent.setVisibility(View.VISIBLE);
				mViewLoading.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Refreshes only the favorite flag and the card section; the screen shows the loading view
	 * while it runs.
	 */
	private class GetExtendInfoTask extends AsyncTask<Void, Void, DataSet<RestaurantExtendInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mViewContent.setVisibility(View.GONE);
			mViewLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected DataSet<RestaurantExtendInfo> doInBackground(Void... params) {
			String url = getString(R.string.favorite_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "selectFavoriteFlag");
			hashParams.put("version", "1.0");
			if (LoginUtil.isLogin(mContext) && LoginUtil.getUserInfo(mContext) != null) {
				hashParams.put("userId", LoginUtil.getUserInfo(mContext).muid);
			}
			hashParams.put("restaurantId", mRestaurantId);
			DataSet<RestaurantExtendInfo> dataSet = null;
			try {
				String result = mSendRequestJson.executeForString(url, hashParams);
				dataSet = RestaurantParser.parseRestaurantExtend(result);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
			}
			
			return dataSet;
		}

		@Override
		protected void onPostExecute(DataSet<RestaurantExtendInfo> result) {
			super.onPostExecute(result);
			if (result != null && result != null && result.getList()!= null && result.getList().size() > 0) {
				mExtendInfo = result.getList().get(0);
				if (mExtendInfo.getAddFavoriteFlag() != null && mExtendInfo.getAddFavoriteFlag().equals("1")) {
					setFavorite(true);
				} else {
					setFavorite(false);
				}
				setCardUI(mExtendInfo);
			}
			// Content is shown again even when the fetch failed, so a failed refresh leaves the
			// earlier data in place.
			mViewContent.setVisibility(View.VISIBLE);
			mViewLoading.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Reloads the comment block with a page of one entry; failures are only logged and end in the
	 * "no comments" text.
	 */
	private class GetCommentTask extends AsyncTask<Void, Void, DataSet<CommentInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resets the title without a count; setCommentData puts the count back when the server
			// returns one.
			mTvCommentTitle.setText("用户评论");
			mTvCommentLoading.setVisibility(View.VISIBLE);
			mViewCommentData.setVisibility(View.GONE);
			mImgCommentMore.setVisibility(View.GONE);
		}

		@Override
		protected DataSet<CommentInfo> doInBackground(Void... params) {
			String url = getString(R.string.comment_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("version", "1.0");
			hashParams.put("method","getRestaurantCommentByPage");
			hashParams.put("restaurantId",mRestaurantId);
			hashParams.put("pageSize", "1");
			hashParams.put("pageIndex", "1");
			DataSet<CommentInfo> dataSet = null;
			try {
				String result = mSendRequestJson.executeForString(url, hashParams);
				dataSet = CommentParser.parseCommentList(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dataSet;
		}

		@Override
		protected void onPostExecute(DataSet<CommentInfo> result) {
			super.onPostExecute(result);
			setCommentData(result);
		}
		
	}

	/**
	 * Adds the restaurant to the user's favorites and updates the button only when the server
	 * answers "00".
	 */
	private class FavoriteAddTask extends AsyncTask<Void, Void, ResultInfo> {

		private Dialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mShowDialog) {
				// The progress dialog can be cancelled, and cancelling it also cancels the task
				// through mFavoriteAddTask.
				dialog = ProgressDialog.show(mContext, "提示", "收藏中...", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							if (mFavoriteAddTask != null && mFavoriteAddTask.getStatus() != AsyncTask.Status.FINISHED) {
								mFavoriteAddTask.cancel(true);
							}
						}
					});
				dialog.setCancelable(true);
			}
		}

		@Override
		protected ResultInfo doInBackground(Void... params) {
			
			String url = getString(R.string.favorite_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "addFavorite");
			hashParams.put("version", "1.0");
			hashParams.put("userId", LoginUtil.getUserInfo(mContext).muid);
			hashParams.put("restaurantId", mRestaurantId);
			ResultInfo rInfo = null;
			try {
				String result = mSendRequestJson.executeForString(url, hashParams);
				rInfo = ResultParser.parseResultInfo(result);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
			}
			return rInfo;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			// A null result means the request or parse failed; mHandler already got UNKNOWERROR,
			// so no dialog is shown here.
			if (result != null) {
				if (result.getResultCode() != null && result.getResultCode().equals("00")) {
					CommTools.createDialog(mContext, "亲，您已成功收藏该商家！", "确定", null).show();
					setFavorite(true);
				} else {
					CommTools.createDialog(mContext, "亲，收藏失败，请稍后再试。", "确定", null).show();
				}
			}
		}
		
	}

	/**
	 * Reverse of FavoriteAddTask: removes the favorite, and resets the button only on result code
	 * "00".
	 */
	private class FavoriteDeleteTask extends AsyncTask<Void, Void, ResultInfo> {

		private Dialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mShowDialog) {
				dialog = ProgressDialog.show(mContext, "提示", "取消收藏中...", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							if (mFavoriteDeleteTask != null && mFavoriteDeleteTask.getStatus() != AsyncTask.Status.FINISHED) {
								mFavoriteDeleteTask.cancel(true);
							}
						}
					});
				dialog.setCancelable(true);
			}
		}

		@Override
		protected ResultInfo doInBackground(Void... params) {
			ResultInfo rInfo = null;
			String url = getString(R.string.favorite_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "deleteFavorite");
			hashParams.put("version", "1.0");
			hashParams.put("userId", LoginUtil.getUserInfo(mContext).muid);
			hashParams.put("restaurantId", mRestaurantId);
			try {
				String result = mSendRequestJson.executeForString(url, hashParams);
				rInfo = ResultParser.parseResultInfo(result);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
			}
			return rInfo;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			// As in the add task, a null result was already reported through mHandler.
			if (result != null) {
				if (result.getResultCode() != null && result.getResultCode().equals("00")) {
					CommTools.createDialog(mContext, "亲，您已成功取消收藏该商家！", "确定", null).show();
					setFavorite(false);
				} else {
					CommTools.createDialog(mContext, "取消收藏失败，请稍后再试。", "确定", null).show();
				}
			}
		}
		
	}
	
}
