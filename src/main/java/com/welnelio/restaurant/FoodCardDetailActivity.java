/*
 * Shows one food card, fetched by the id in the "foodCardId" intent extra, and lets the user join
 * it, call the restaurant or delete the card. onCreate binds the views and starts GetDataTask. Its
 * onPostExecute fills the screen and picks the joined or not-joined layout, or shows a dialog,
 * based on the server's result code. mFoodCardInfo is set there and read later by the click
 * handlers and DeleteVipTask, so those need a loaded card. Login and add flows come back through
 * onActivityResult, which reloads the card; mIsAddVipClick carries a pending add across a login.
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
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.FoodCardInfo;
import com.welnelio.restaurant.entity.ResultInfo;
import com.welnelio.restaurant.parser.FoodCardParser;
import com.welnelio.restaurant.parser.ResultParser;
import com.welnelio.restaurant.usercontrol.TitleControl;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CustomDialog;
import com.welnelio.statapi.PhoneUtil;
import com.welnelio.shareModule.utils.StringUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.HashMap;

/**
 * Serves as the click listener for its own views and for the title bar's right button, which
 * offers deletion.
 */
public class FoodCardDetailActivity extends BaseActivity implements View.OnClickListener,TitleControl.OnRightClickListener{
	private TitleControl mTc;
	private TextView mTvName,mTvUserName,mTvCardNo,mTvDiscount,mTvDiscountInfo,mTvDataProvider;
	private ImageView mImgCuisine,mImgDetail,mImgDiscountArrow,mImgShow,mImgPay,mImgCardBg,mImgPhone;
	private Button mBtnOK;
	private View mViewDiscountTitle,mViewDiscountContent,mViewPhone;
	private View mViewCompanyInfo;
	private View mViewLoading,mViewContent;
	/**
	 * Only one fetch and one delete run at a time: starting a new one cancels the unfinished task
	 * held in these fields.
	 */
	private GetDataTask mGetDataTask;
	private DeleteVipTask mDeleteVipTask;
	private FoodCardInfo mFoodCardInfo;
	/**
	 * Sent to the server on every fetch and passed to AddVip whenever the card is added or
	 * subscribed.
	 */
	private String mFoodCardId;
	/**
	 * Request code for the login screen that opens when a logged-out user taps the join button.
	 */
	private static final int ADD_VIP_LOGIN = 0;
	/**
	 * Set when login returns OK after a join tap. The next fetch that finds the card not yet
	 * joined adds it and clears the flag, so the add happens once.
	 */
	private boolean mIsAddVipClick = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_card_detail);
		mFoodCardId = getIntent().getStringExtra("foodCardId");
		
		mTc = (TitleControl)findViewById(R.id.tc);
		mTvName = (TextView)findViewById(R.id.tvName);
		mImgCuisine = (ImageView)findViewById(R.id.imgCuisine);
		
		mTvUserName = (TextView)findViewById(R.id.tvUserName);
		mTvCardNo = (TextView)findViewById(R.id.tvCardNo);
		mImgDetail = (ImageView)findViewById(R.id.imgDetail);
		
		mTvDiscount = (TextView)findViewById(R.id.tvDiscount);
		mTvDiscountInfo = (TextView)findViewById(R.id.tvDiscountInfo);
		mBtnOK = (Button)findViewById(R.id.btnOK);

		mViewDiscountTitle = findViewById(R.id.layoutDiscountTitle);
		mViewDiscountContent = findViewById(R.id.layoutDiscountContent);
		
		mViewPhone = findViewById(R.id.layoutPhone);
		mImgPhone = (ImageView)findViewById(R.id.imgPhone);	
		
		mViewLoading = findViewById(R.id.layoutLoading);
		mViewContent = findViewById(R.id.layoutContent);
		
		mImgDiscountArrow = (ImageView)findViewById(R.id.imgDiscountArrow);
		mImgShow = (ImageView)findViewById(R.id.imgShow);
		
		mViewCompanyInfo = findViewById(R.id.layoutCompanyInfo);
		
		mTvDataProvider = (TextView)findViewById(R.id.tvDataProvider);
		
		mImgCardBg = (ImageView)findViewById(R.id.imgCardBg);
		mImgPay = (ImageView)findViewById(R.id.imgPay);
		mTc.setOnRightClickListener(this);
		mImgDetail.setOnClickListener(this);
		mBtnOK.setOnClickListener(this);
		mViewDiscountTitle.setOnClickListener(this);
		mImgPhone.setOnClickListener(this);
		// The loading view is hidden only at the end of the fetch's onPostExecute, whatever the
		// outcome.
		startSearch();
	}
	

	/**
	 * An AsyncTask instance runs only once, so each call builds a new task after cancelling any
	 * unfinished one.
	 */
	private void startSearch(){
		if(mGetDataTask != null && mGetDataTask.getStatus() != AsyncTask.Status.FINISHED){
			mGetDataTask.cancel(true);
		}
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute();
			
	}
	
	/**
	 * Same replace-and-restart pattern as startSearch, for the delete request.
	 */
	private void deleteVip(){
		if(mDeleteVipTask != null && mDeleteVipTask.getStatus() != AsyncTask.Status.FINISHED){
			mDeleteVipTask.cancel(true);
		}
		mDeleteVipTask = new DeleteVipTask();
		mDeleteVipTask.execute();
	}
	
	/**
	 * Requests the card on a worker thread, then lays out the screen or reports an error on the UI
	 * thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, DataSet<FoodCardInfo>> {

		@Override
		protected DataSet<FoodCardInfo> doInBackground(Void... params) {
			// With no network, NETWORKUNAVAILABLE is posted and null is returned. A request or
			// parse exception posts UNKNOWERROR and also returns null. In both cases onPostExecute
			// then posts a further UNKNOWERROR for the null result.
			Message msg = new Message();
			if(!CommTools.isNetworkAvailable(mContext)){
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return null;
			}
			String url = getString(R.string.food_card_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("version", "1.1");
			hashParams.put("method", "searchProdFoodCard");
			hashParams.put("foodCardId", mFoodCardId);
			// The user id and phone are sent only when logged in, and imsi only when the phone
			// reports a non-empty one.
			if(LoginUtil.isLogin(mContext)){
				hashParams.put("userId", LoginUtil.getUserInfo(mContext).muid);
				hashParams.put("phone", LoginUtil.getUserInfo(mContext).phone);
			}
			if(!StringUtil.isEmpty(PhoneUtil.getImsi(mContext))){
				hashParams.put("imsi", PhoneUtil.getImsi(mContext));
			}
			
			DataSet<FoodCardInfo> dSet = null;
			try {
				String result = mSendRequestJson.executeForString(url,hashParams);
				dSet = FoodCardParser.parseFoodCardDetail(result);
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);	
			}
			
			return dSet;
		}

		@Override
		protected void onPostExecute(DataSet<FoodCardInfo> result) {
			super.onPostExecute(result);	
			// A null result, a null code or an empty list each end in UNKNOWERROR. Otherwise only
			// the first list entry is used, whatever the code.
			if(result != null && result.getResultCode() != null){
				if(result.getList() != null && result.getList().size() > 0){
					mFoodCardInfo = result.getList().get(0);
					// Codes "00" and "200017" both render the full card and make the content
					// visible. The other branches only show dialogs or post to mHandler.
					if( result.getResultCode().equals("00") ||  result.getResultCode().equals("200017")){
						mViewCompanyInfo.setVisibility(View.VISIBLE);
						if(!StringUtil.isEmpty(mFoodCardInfo.getImageId())){
							// Only the query part is passed as the URL; card_null is shown until
							// the image loads.
							String picUrl = "method=getImageById&version=1.1&imageId="+mFoodCardInfo.getImageId();
							UrlImageViewHelper.setUrlDrawable(mImgCardBg, picUrl, R.drawable.card_null);
							// Company info stays visible when the image id is empty or starts with
							// "-". Any other id hides it, and INVISIBLE keeps its space in the
							// layout.
							if(!mFoodCardInfo.getImageId().startsWith("-")){
								mViewCompanyInfo.setVisibility(View.INVISIBLE);
							}
						}
						mTvName.setText(mFoodCardInfo.getName());
						mImgCuisine.setImageResource(CommTools.getFoodCardCuisineIcon(mFoodCardInfo.getCuisineId()));
						// The server sends the discount in tenths, so "85" shows as 8.5折 and "100"
						// as 10.0折; a missing or non-numeric value leaves the discount
						// empty.
						try {
							int discount = Integer.parseInt(mFoodCardInfo.getDiscount());
							mTvDiscount.setText(discount/10.0 + "折");
						} catch (NumberFormatException e) {
							e.printStackTrace();
							mTvDiscount.setText("");
						}
						mTvDiscountInfo.setText(mFoodCardInfo.getDiscountInfo());
						
						//Data Provider
						if( mFoodCardInfo.getShowLogoFlag() != null && mFoodCardInfo.getShowLogoFlag().equals("1")){
							//服务端判定显示数据提供商
							mTvDataProvider.setVisibility(View.VISIBLE);
							if(!StringUtil.isEmpty(mFoodCardInfo.getProvider())){
								mTvDataProvider.setText("数据提供商："+mFoodCardInfo.getProvider());
							}
							else{
								mTvDataProvider.setText("数据提供商");
							}
						}
						else{
							mTvDataProvider.setVisibility(View.GONE);
						}
						
						// Free and paid cards differ here only in the pay icon and the join
						// button's text; isFree is also passed to AddVip when adding.
						if(mFoodCardInfo.isFree()){
							//免费卡
							mImgPay.setVisibility(View.GONE);
							mBtnOK.setText("免费添加");
						}
						else{
							//收费卡
							mImgPay.setVisibility(View.VISIBLE);
							mBtnOK.setText("成为会员");
						}
						// A non-empty user card number means the card is joined. That shows the
						// delete button, card number, show image and phone row, and hides the join
						// button. The real name is set only while logged in; otherwise the field
						// is left as it was.
						if( !StringUtil.isEmpty(mFoodCardInfo.getUserCardNo()) ){
							//已加入态
							mTc.setTitle("我的美食卡");
							mTc.setRightVisibility(View.VISIBLE);
							if(LoginUtil.isLogin(mContext)){
								mTvUserName.setText(LoginUtil.getUserInfo(mContext).realname);
							}
							mTvCardNo.setText("NO."+mFoodCardInfo.getDisplayNo());
							mImgShow.setVisibility(View.VISIBLE);
							mBtnOK.setVisibility(View.GONE);
							mViewPhone.setVisibility(View.VISIBLE);
						}
						else{
							//未加入态
							mTc.setTitle("美食卡");
							mTc.setRightVisibility(View.GONE);
							mTvUserName.setText("姓名");
							mTvCardNo.setText("NO.");
							mImgShow.setVisibility(View.GONE);
							mBtnOK.setVisibility(View.VISIBLE);
							mViewPhone.setVisibility(View.GONE);
							
							//判断是否从登陆页面跳回，若是，则直接添加卡片
							if(mIsAddVipClick){
								new AddVip(mContext,mSendRequestJson,mHandler).addVip(mFoodCardId, mFoodCardInfo.isFree());
								mIsAddVipClick = false;
							}
						}
						
						mViewContent.setVisibility(View.VISIBLE);
					}
					else if(result.getResultCode().equals("200012")){//未订购收费美食卡
						// The server's extend text goes into a shared static before the dialog
						// check, so it is stored even when mShowDialog is false.
						Constant.SUBSCRIBE_NOTICE_MESSAGE = mFoodCardInfo.getExtend();
						if(mShowDialog){
							//显示未订购收费美食卡的对话框
							CustomDialog cDialog = null;
							// While AddVip reports a subscription in progress, only a wait notice
							// with a close button is shown. Otherwise the user may subscribe,
							// which is acted on only when logged in, or delete the card.
							if(!AddVip.sIsSubscribing){//未在订购中
								cDialog = CommTools.createDialog(mContext, "亲，您本月没有订购收费美食卡哦，暂时无法使用，请继续以下操作", "订购美食卡",
										new DialogInterface.OnClickListener() {//订购
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if(LoginUtil.isLogin(mContext)){
													new AddVip(mContext,mSendRequestJson,mHandler).subscribe(1, mFoodCardId);
												}
												
											}
										},
										"删除美食卡",//删除
										new DialogInterface.OnClickListener() {
	
											@Override
											public void onClick(DialogInterface dialog, int which) {
												deleteVip();
											}
										});
							}
							else{//订购处理中
								DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										finish();
									}
								};
								cDialog = CommTools.createDialog(mContext, "您的订购请求正在处理，请稍候！", "确定",onOkListener);
							}
							// Cancelling either dialog, for example with back, closes the
							// activity; the subscribe and delete buttons do not close it
							// themselves.
							if(cDialog != null){
								cDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									
									@Override
									public void onCancel(DialogInterface dialog) {
										finish();
									}
								});
								
								cDialog.show();
							}
						}
					}
					else if(result.getResultCode().equals("200015")){//登录手机号与本机SIM卡未绑定
						if(mShowDialog){
							CustomDialog cDialog = CommTools.createDialog(mContext, "抱歉，当前登录手机号与本机SIM卡没有绑定，请更换至初次订购时的手机或SIM卡。", "确定",new DialogInterface.OnClickListener() {	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							cDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									finish();
								}
							});
							cDialog.show();
		
						}
					}
					else if(result.getResultCode().equals("200014")){
						Message msg = new Message();	
						msg.what = Constant.NOSIMCARD;
						DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								FoodCardDetailActivity.this.finish();							
							}
						};
						msg.obj = onCancelListener;
						mHandler.sendMessage(msg);			
						
					}
					else{
						Message msg = new Message();	
						msg.what = Constant.UNKNOWERROR;
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface arg0) {
								FoodCardDetailActivity.this.finish();
							}
						};
						msg.obj = onCancelListener;
						mHandler.sendMessage(msg);				
					}				
				}
				else{
					Message msg = new Message();	
					msg.what = Constant.UNKNOWERROR;
					
					mHandler.sendMessage(msg);	
				}
			}
			else{
				Message msg = new Message();	
				msg.what = Constant.UNKNOWERROR;
				
				mHandler.sendMessage(msg);
			}
			mViewLoading.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Deletes the joined card. On code "00" it returns RESULT_OK to the caller and closes this
	 * screen.
	 */
	private class DeleteVipTask extends AsyncTask<Void, Void, ResultInfo> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog appears only when mShowDialog is true. Cancelling it also
			// cancels the task, and a cancelled AsyncTask skips onPostExecute, so no result dialog
			// follows.
			if(mShowDialog){
				DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if(mDeleteVipTask != null && mDeleteVipTask.getStatus() != AsyncTask.Status.FINISHED){
							mDeleteVipTask.cancel(true);
						}
					}
				};
				dialog = ProgressDialog.show(mContext, "提示", "删除中...", true, true, listener);
				dialog.setCancelable(true);
			}
		}

		@Override
		protected ResultInfo doInBackground(Void... params) {
			String url = getString(R.string.user_food_card_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "deleteFoodCard");
			hashParams.put("version", "1.0");
			// The id sent is the user card number from the loaded card, not mFoodCardId.
			hashParams.put("id", mFoodCardInfo.getUserCardNo());
			ResultInfo rInfo = null;
			try {
				String result = mSendRequestJson.executeForString(url,hashParams);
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
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			// A null result means the request failed, and that failure was already posted from
			// doInBackground. Any code other than "00" shows a failure dialog with no button
			// action.
			if(result != null){
				if(result.getResultCode() != null && result.getResultCode().equals("00")){
					setResult(RESULT_OK);
					finish();
				}
				else{
					CustomDialog cDialog = CommTools.createDialog(mContext, "美食卡删除失败，请稍后再试。", "确定", null);
					cDialog.show();
				}
			}
		}
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every case here that calls startSearch also sets RESULT_OK, so the caller learns this
		// screen acted.
		switch(requestCode){
			//点击成为会员
			case ADD_VIP_LOGIN:
				// After login the card is re-fetched with mIsAddVipClick set, so the add waits
				// until fresh data confirms the card is not joined.
				if(resultCode == RESULT_OK){
					mIsAddVipClick = true;
					startSearch();
					setResult(RESULT_OK);
				}
				break;
			//成功则重新加载，否则关闭页面
			case AddVip.FOOD_CARD_DETAIL_ID:
				if(resultCode == RESULT_OK){
					
					startSearch();
					
					setResult(RESULT_OK);
					
				}
				
				else{
					finish();
				}
				break;
				
			//成功后调用美食卡添加接口
			case AddVip.CHANGE_USER_INFO_ID:
				// After user info is changed successfully, addVip is called directly without
				// reloading first.
				if(resultCode == RESULT_OK){
					new AddVip(mContext,mSendRequestJson,mHandler).addVip(mFoodCardId, mFoodCardInfo.isFree());
				}
				break;
		}
		

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			//成为会员或添加卡片
			case R.id.btnOK:
				// The join button acts only when the card is not joined. A logged-out user goes to
				// login first, and onActivityResult carries the add on from there.
				if(StringUtil.isEmpty(mFoodCardInfo.getUserCardNo())){
					if(LoginUtil.isLogin(mContext)){//已登陆
						new AddVip(mContext,mSendRequestJson,mHandler).addVip(mFoodCardId, mFoodCardInfo.isFree());
					}
					else{//未登录
						startActivityForResult(new Intent(mContext,LoginActivity.class), ADD_VIP_LOGIN);
					}
				}
				break;	
			case R.id.imgDetail:
				//查看商户详情
				Intent i = new Intent(this,RestaurantDetailActivity.class);
				i.putExtra("RestaurantId", mFoodCardInfo.getRestaurantId());
				startActivity(i);
				break;
			case R.id.layoutDiscountTitle:
				// Toggles the discount details and swaps the arrow image to match; the details
				// count as collapsed only when exactly GONE.
				if(mViewDiscountContent.getVisibility() == View.GONE){
					mViewDiscountContent.setVisibility(View.VISIBLE);
					mImgDiscountArrow.setImageResource(R.drawable.arrow_change);
				}
				else{
					mViewDiscountContent.setVisibility(View.GONE);
					mImgDiscountArrow.setImageResource(R.drawable.arrow);
				}
				
				break;
			case R.id.imgPhone:
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call; an empty phone does nothing.
				if(!StringUtil.isEmpty(mFoodCardInfo.getPhone())){
					Intent phoneBookIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ this.mFoodCardInfo.getPhone()));
					startActivity(phoneBookIntent);
				}
				break;
		}
		
	}


	/**
	 * Asks for confirmation before deleteVip; the cancel button has no listener and only closes
	 * the dialog.
	 */
	@Override
	public void onRightClick(View v) {
		//删除美食卡
		CommTools.createDialog(mContext, "确定要删除该美食卡吗？", "确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				deleteVip();
			}
		}, "取消", null).show();
		
	}

}
