/*
 * Collects a table booking for one restaurant and submits it as an order request over HTTP.
 * onCreate reads the restaurant and city from the intent, falling back to CommTools' current city.
 * It prefills name, phone, sex and room type from the logged-in user or from preferences saved
 * earlier, and shows the booking form or a no-booking panel depending on the restaurant's booking
 * status. The date and time fields take no typing: focusing them opens a calendar activity or a
 * time-picker dialog, and both write into the shared calendar field that submit compares with the
 * current time. Submit validates the form, then AddOrderTask copies the form, posts the order in
 * the background and reports the outcome through mHandler.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welnelio.restaurant.view.comm.CityInfo;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.RestaurantInfo;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.statapi.StatApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/***
 *  描述: 在线订座界面
 */

public class OnlineBookActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * BOOKDATE is the request code for the calendar activity. BOOKTIME and ORDERFAIL are dialog
	 * ids for onCreateDialog, and ORDERSUCCESS and ORDERFAIL are also handler message codes.
	 */
	private static final int BOOKDATE   = 1;
	private static final int BOOKTIME   = 2;
	private static final int ORDERSUCCESS = 4;
	private static final int ORDERFAIL = 5;
	
	private Button mBtnOnlineBook;
	private EditText name;
	private EditText phone;
	private RadioButton male;
	private RadioButton female;
	private EditText book_date;
	private EditText book_time;
	private EditText count;
	private EditText note = null;
	private RadioButton book_type_privateroom; // 包房
	private RadioButton book_type_hall; // 大厅
	
	/**
	 * Copies of the form taken in onPreExecute on the UI thread, so that doInBackground builds the
	 * request without touching any view.
	 */
	private String customName = "";
	private String customPhone = "";
	private String customCount = "";
	private String customNote  = "";
	private String booktime    = "";
	private String sex    = "";
	private String mealEnvironment    = "";
	/**
	 * Set from the response's orderId in doInBackground and shown by showOrderSuccessDialog.
	 */
	private String orderId;

	private RestaurantInfo mRestaurantDetail;
	
	private Dialog dialog;
	private CityInfo mBelongCity;
	
	/**
	 * Holds the chosen booking moment and starts at the time of creation. The calendar activity
	 * result replaces the date and the time picker replaces hour and minute; submit checks this
	 * value, not the text fields.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	//====================================================================================
	// 框架代码 
	//====================================================================================
	
	/***
	 * 生命周期 
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_book);
		
		Intent intent = getIntent();
		mBelongCity = (CityInfo) intent.getSerializableExtra("BelongCity");
		mRestaurantDetail = (RestaurantInfo) intent.getSerializableExtra("RestaurantDetail");
		
		// Without a BelongCity extra the current city is used; it is needed for provinceCode in
		// the order request.
		if (mBelongCity == null) {
			mBelongCity = CommTools.getCurrentCity(this);
		}
		
		setBookComponent();
		
		// A booking status of exactly "0" hides the form. Any other value, including null, shows
		// it, but mRestaurantDetail itself must not be null.
		if (("0").equals(mRestaurantDetail.getBookingStatus())) {
			findViewById(R.id.layoutOnlineBook).setVisibility(View.GONE);
			findViewById(R.id.layoutNoOnlineBook).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutOnlineBook).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutNoOnlineBook).setVisibility(View.GONE);
		}
		
		mBtnOnlineBook.setOnClickListener(this);
	}
	
	/***
	 * 创建弹出对话框 
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
        switch (id) {
            case BOOKTIME:
                dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
					public void onTimeSet(TimePicker timepicker, int hourOfDay,int minute) {
						// Keeps year, month and day and replaces only hour and minute. For
						// example, a calendar holding the chosen day at 18:30 becomes that day at
						// 20:15 after picking 20:15; seconds and milliseconds are kept from
						// before.
						calendar.set(calendar.get(Calendar.YEAR), 
								calendar.get(Calendar.MONTH), 
								calendar.get(Calendar.DAY_OF_MONTH),hourOfDay, minute);
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        book_time.setText(sdf.format(calendar.getTime()));
                        // Moving focus to the count field lets a later focus on book_time fire
                        // onFocusChange again and reopen the picker. The cancel and dismiss
                        // listeners do the same.
                        count.requestFocus();
					}
				}, 18, 30, true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
					public void onCancel(DialogInterface dialog) {
                        count.requestFocus();
					}
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
					public void onDismiss(DialogInterface dialog) {
                        count.requestFocus();
					}
                });
                break;
            case ORDERFAIL:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("预订失败")
                        .setMessage("下订单失败,请稍候再试!")
                        .setPositiveButton("确定", null)
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
		return dialog;
	}
	
	//====================================================================================
	// 工具代码 
	//====================================================================================
	
	/***
	 * 初始化订单成功对话框 
	 */
	public void showOrderSuccessDialog(){
		// The order layout is inflated on each call and filled with the orderId returned by the
		// server.
		View orderView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_order, null);

        TextView number = (TextView) orderView.findViewById(R.id.order_number);
        TextView orderAffirmway = (TextView) orderView.findViewById(R.id.order_affirmway);
		
		number.setText(orderId);
        orderAffirmway.setText("感谢您使用号码百事通订餐服务，我们将在商家营业时间内与餐馆确认您的订单，确认结果将以短信方式通知您！");
		
		// The dialog appears only when mShowDialog is true; its button finishes this activity.
		if(mShowDialog) new AlertDialog.Builder(this)
				.setTitle("预订成功")
				.setView(orderView)
				.setPositiveButton("返回商家", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).create().show();
	}
	
	private void setBookComponent() {
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.book_phone);
		book_date = (EditText) findViewById(R.id.book_date);
		book_time = (EditText) findViewById(R.id.book_time);
		count = (EditText) findViewById(R.id.count);
		note = (EditText) findViewById(R.id.note);
		male = (RadioButton) findViewById(R.id.book_sex_male);
		female = (RadioButton) findViewById(R.id.book_sex_female);
		book_type_privateroom = (RadioButton) findViewById(R.id.book_type_privateroom);
		book_type_hall = (RadioButton) findViewById(R.id.book_type_hall);
		mBtnOnlineBook = (Button) findViewById(R.id.btnSubmit);

		// A logged-in user is prefilled from the account. Otherwise the name, sex and phone saved
		// after the last successful anonymous order are used.
		if(LoginUtil.isLogin(this)) {
			UserInfo user = LoginUtil.getUserInfo(this);
			if(user != null) {
				if(user.realname != null) {
					name.setText(user.realname);
					name.setSelection(name.getText().length());
				}
				if(user.phone != null) {
					phone.setText(user.phone);
					phone.setSelection(phone.getText().length());

				}
				// Only the male button is ever preselected; female stays unchecked until the user
				// picks it.
				if(LoginUtil.getSex(user.sex).equals("男"))
					male.setChecked(true);
			}
		}else{
			String consumer_name = getPreference().getString("customer_name", null);
			String consumer_sex = getPreference().getString("customer_sex", null);
			String consumer_phone_number = getPreference().getString("customer_phone_number", null);
			if(consumer_name != null){
				name.setText(consumer_name);
				name.setSelection(name.getText().length());
			}
			if(consumer_phone_number != null){
				phone.setText(consumer_phone_number);
				phone.setSelection(phone.getText().length());
			}
			// "0" is the value getSex returns for male and the one the order task saves.
			if(consumer_sex != null &&consumer_sex.equals("0"))
				male.setChecked(true);
		}
		
		// Read whether or not the user is logged in; only the stored value "0" preselects the
		// private-room button.
		String consumer_book_type = getPreference().getString("customer_book_type", null);
		if(consumer_book_type != null &&consumer_book_type.equals("0"))
			book_type_privateroom.setChecked(true);
		
		// TYPE_NULL keeps the keyboard away, so these two fields are filled only through the
		// calendar activity and the time picker.
		book_date.setInputType(InputType.TYPE_NULL);
		book_time.setInputType(InputType.TYPE_NULL);
		book_date.setOnFocusChangeListener(this);
		book_time.setOnFocusChangeListener(this);
	}
	
	/**
	 * Returns "0" for male, "1" for female and null for neither; submit rejects the case where
	 * neither is checked.
	 */
	private String getSex() {
		if(male.isChecked())
			return "0";
		else if(female.isChecked())
			return "1";
		else
			return null;
	}
	/**
	 * Returns "1" for private room, "2" for hall and null for neither; no check requires a choice,
	 * so the request may carry a null mealEnvironment.
	 */
	private String getMealEnvironment() {
		if(book_type_privateroom.isChecked())
			return "1";
		else if(book_type_hall.isChecked())
			return "2";
		else
			return null;
	}
	
	//====================================================================================
	//	控件事件 
	//====================================================================================
	
	/***
	 * 【在线订座】时事件监听器
	 * param View view - 点击事件View
	 */
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Only the name is trimmed, and a name of spaces is cleared. The other fields are
                // compared with the exact empty string, so spaces alone pass those checks.
                if(name.getText().toString().trim().equals("")){
                    if(mShowDialog) Toast.makeText(this, "姓名不能为空！", Toast.LENGTH_LONG).show();
                    name.setText("");
                    break;
                }
                if(!CommTools.isValidUserRealName(name.getText().toString())){
                    if(mShowDialog) Toast.makeText(this, "姓名应为2-10个中文字符或2-30个英文字符", Toast.LENGTH_LONG).show();
                    break;
                }
                if(phone.getText().toString().equals("")){
                    if(mShowDialog) Toast.makeText(this, "电话不能为空！", Toast.LENGTH_LONG).show();
                    break;
                }
                if(!male.isChecked()&&!female.isChecked()){
                    if(mShowDialog) Toast.makeText(this, "性别不能为空！", Toast.LENGTH_LONG).show();
                    break;
                }
                if(book_date.getText().toString().equals("")){
                    if(mShowDialog) Toast.makeText(this, "日期不能为空！", Toast.LENGTH_LONG).show();
                    break;
                }

                if(book_time.getText().toString().equals("")){
                    if(mShowDialog) Toast.makeText(this, "时间不能为空！", Toast.LENGTH_LONG).show();
                    break;
                }
                if(count.getText().toString().equals("")){
                    if(mShowDialog) Toast.makeText(this, "人数不能为空！", Toast.LENGTH_LONG).show();
                    break;
                }

                // The check uses the calendar field, not the text fields. For example, picking
                // today's date with a time that has already passed is rejected here.
                if( calendar.getTimeInMillis() >= System.currentTimeMillis()){
                    StatApi.onEvent(OnlineBookActivity.this, "OnlineBook");
                    // A new task is started on each valid tap.
                    new AddOrderTask().execute();
                }else{
                    if(mShowDialog) Toast.makeText(this, "订单时间不能早于当前时间！", Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
	}
	
	/***
	 * 返回监听器
	 * @param requestCode 请求代码
	 * @param resultCode 返回代码
	 * @param data 数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == BOOKDATE) {
			if (resultCode == RESULT_OK) {
				// The date text is joined with the calendar's current hour and minute and parsed,
				// which moves the calendar to that day and keeps the chosen time. For example,
				// hour 9 and minute 5 give "<date> 9:5", which parses as 09:05 with seconds reset
				// to zero. If parsing fails, the calendar stays unchanged while the field still
				// shows the new date.
				String date = data.getStringExtra("date");
				book_date.setText(date);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		        try {
		        	Date d = sdf.parse(date + " " + calendar.get(Calendar.HOUR_OF_DAY) 
		        			+ ":" + calendar.get(Calendar.MINUTE));
		        	calendar.setTime(d);
		        } catch (ParseException e) {
		        	e.printStackTrace();
		        }
				
			}
			// Runs whatever the result code; moving focus to count lets a later focus on book_date
			// start the calendar activity again.
			book_date.setText(book_date.getText());
			count.requestFocus();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/***
	 * 焦点发送变化事件监听器
	 * param view - 变化的视图
	 * param hasFocus - 是否获得焦点
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			switch (v.getId()) {
				case R.id.book_date:
                    String defaultDate;
					// The default date is built from the calendar without zero padding and with
					// the month shifted by one, because Calendar months start at 0. For example,
					// month index 2 and day 7 give "...-3-7".
					if("".equals(book_date.getText().toString().trim()))
						defaultDate = "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
					else
						defaultDate = book_date.getText().toString().trim();
					Intent calendarView = new Intent(this, SelectCalendarActivity.class);
					calendarView.putExtra("SelectedTime", defaultDate);
					startActivityForResult(calendarView, BOOKDATE);
					break;
				case R.id.book_time:
					if(mShowDialog) showDialog(BOOKTIME);
					break;
			} 
		} 
	}
	
	//====================================================================================
	//	线程代码 
	//====================================================================================
	
	/***
	 * 描述: 下单操作 
	 */
	class AddOrderTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so the form is read here. booktime joins date
			// and time and appends seconds; for example, a time of "20:15" gives "<date>
			// 20:15:00".
			if(mShowDialog) dialog = ProgressDialog.show(OnlineBookActivity.this, "提示","加载中...");
			customName = name.getText().toString();
			customPhone = phone.getText().toString();
			customCount = count.getText().toString();
			customNote = note.getText().toString();
			booktime = book_date.getText().toString() + " " + book_time.getText().toString()+":00";
			sex=getSex();
			mealEnvironment=getMealEnvironment();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The request sends method "create" plus a "req" parameter that carries hashReq as a
			// JSON string.
			String url = getString(R.string.order_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "create");
			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.1");
			// custId is sent only for a logged-in user whose stored user info exists.
			if(LoginUtil.isLogin(OnlineBookActivity.this) && LoginUtil.getUserInfo(OnlineBookActivity.this) != null)
				hashReq.put("custId", LoginUtil.getUserInfo(OnlineBookActivity.this).custId);
			hashReq.put("restaurantId", mRestaurantDetail.getRestaurantId());
			hashReq.put("custName", customName);
			hashReq.put("custTel", customPhone);
			hashReq.put("isSendInvite", "0");
			if (sex!=null) 
				hashReq.put("custSex", sex);
			hashReq.put("bookTime", booktime);
			hashReq.put("bookPersonNum", customCount);
			hashReq.put("bookRequire", customNote);
			hashReq.put("mealEnvironment", mealEnvironment);
			hashReq.put("custAffirmWay", "0");
			hashReq.put("orderSource", "4");
            hashReq.put("provinceCode", mBelongCity.getProvinceCode());
			hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());

			String result = null;
			try {
				// A request exception is printed and leaves result null, which leads to the
				// Constant.UNKNOWERROR message below.
				result = HttpHelper.doRequestForString(OnlineBookActivity.this, url,0, hashParams);
			} catch (Exception e1) {
                e1.printStackTrace();
			}

			try {
				if(result != null && !result.equals("")) {
					JSONObject json = new JSONObject(result);
					// optString returns "" for a missing key, so orderId is never null here;
					// success depends on result being "00".
					String code = json.optString("result");
					orderId = json.optString("orderId");
					if(code != null && code.equals("00") && orderId != null) {
						/*
						 * 保存顾客信息
						 */
						SharedPreferences.Editor editor = getPreference().edit();
						// Contact details are saved only for users who are not logged in, which
						// feeds the prefill in setBookComponent; the book type is saved as "1" on
						// every success.
						if(!LoginUtil.isLogin(OnlineBookActivity.this)) {
							editor.putString("customer_name", customName);
							editor.putString("customer_sex", sex);
							editor.putString("customer_phone_number", customPhone);
						}
						editor.putString("customer_book_type", "1");
						editor.commit();

                        Message msg = new Message();
                        msg.what = ORDERSUCCESS;
                        mHandler.sendMessage(msg);
					} else {
                        Message msg = new Message();
                        msg.what = ORDERFAIL;
                        mHandler.sendMessage(msg);
					}
				} else {
                    Message msg = new Message();
                    msg.what = Constant.UNKNOWERROR;
                    mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = ORDERFAIL;
                mHandler.sendMessage(msg);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the progress dialog opened in onPreExecute, if one was shown.
			if (dialog != null) dialog.dismiss();
		}
	}

//====================================================================================
//	消息代码 
//====================================================================================

    Handler mHandler = mController.new BaseHandler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
			case ORDERSUCCESS:
                StatApi.onEvent(OnlineBookActivity.this, "OnlineBookSuccess");
				showOrderSuccessDialog();
				break;
			case ORDERFAIL:
                StatApi.onEvent(OnlineBookActivity.this, "OnlineBookFail");
                // The failure dialog is created by onCreateDialog under the ORDERFAIL id.
                if(mShowDialog) showDialog(ORDERFAIL);
				break;
			default:
				super.handleMessage(msg);
				break;
            }

        }
    };

}
