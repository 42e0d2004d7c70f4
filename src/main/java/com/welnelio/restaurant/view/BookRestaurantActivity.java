/*
 * Collects a restaurant booking form, checks it, and sends it to an order service in the
 * background. onCreate reads the restaurant and city from the intent. It prefills the contact
 * fields from the logged-in user or from saved preferences, and shows either the booking form or
 * the no-booking layout. The date and time fields take no typing: focusing them opens a calendar
 * activity or a time picker, and both write into the shared calendar field. onClick checks that
 * field against the current time before AddOrderTask posts the order, stores it locally for
 * logged-in users, and reports back through mHandler.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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
import com.welnelio.restaurant.view.database.MyOrderHelper;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.utils.LoginUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 预订界面
 * 
 */
public class BookRestaurantActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * BOOKDATE is the request code for the date activity; BOOKTIME and ORDERFAIL are dialog ids,
	 * and ORDERSUCCESS and ORDERFAIL are also handler message codes.
	 */
	private final static int BOOKDATE = 1;
	private final static int BOOKTIME = 2;
	private final static int ORDERSUCCESS = 4;
	private final static int ORDERFAIL = 5;

	private RadioButton male, female, book_type_privateroom, book_type_hall;
	private EditText name, phone, count, book_date, book_time;
	private EditText note = null;

	private Button mBtnOnlineBook;
	/**
	 * Snapshots of the form values, taken on the UI thread in onPreExecute so that doInBackground
	 * reads plain strings and not widgets.
	 */
	private String customName = "";
	private String customPhone = "";
	private String customCount = "";
	private String customNote = "";

	private String booktime = "";
	private String sex = "";
	private String mealEnvironment = "";

	/**
	 * Result of the local insert, where -1 means SQLite rejected the row; it is reset to 0 when no
	 * insert is tried, so guests still pass the success check.
	 */
	private long insertStatus = 0;

	/**
	 * Opened in doInBackground only for logged-in users, and closed in that method's finally
	 * block.
	 */
	private SQLiteDatabase db;
	private MyOrderHelper dbHelper;
	private Dialog dialog;
	/**
	 * Order id returned by the service; it is set on the background thread and read when the
	 * success dialog is built.
	 */
	private String orderId;
	private RestaurantInfo mRestaurantDetail;
	private CityInfo mBelongCity;
	/**
	 * Starts at the current moment; the date result and the time picker each replace only their
	 * own part, and its millis become the stored dining time.
	 */
	private Calendar calendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_book);

		Intent intent = getIntent();
		// The city extra may be absent; the fallback from CommTools is needed later for
		// provinceCode in the request.
		mBelongCity = (CityInfo) intent.getSerializableExtra("BelongCity");
		mRestaurantDetail = (RestaurantInfo) intent
				.getSerializableExtra("RestaurantDetail");

		if (mBelongCity == null) {
			mBelongCity = CommTools.getCurrentCity(this);
		}

		setBookComponent();
		// A booking status of "0" hides the form and shows the alternate layout. mRestaurantDetail
		// is used without a null check, so callers must pass the RestaurantDetail extra.
		if ("0".equals(mRestaurantDetail.getBookingStatus())) {
			findViewById(R.id.layoutOnlineBook).setVisibility(View.GONE);
			findViewById(R.id.layoutNoOnlineBook).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutOnlineBook).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutNoOnlineBook).setVisibility(View.GONE);
		}
		mBtnOnlineBook.setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		// Activity.showDialog caches the dialog for each id, so the picker opens at 18:30 in
		// 24-hour mode only the first time; later shows reuse it.
		case BOOKTIME:
			dialog = new TimePickerDialog(BookRestaurantActivity.this,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Keeps the year, month and day and replaces the hour and minute;
							// picking hour 19, minute 5 writes "19:05" into the field.
							calendar.set(calendar.get(Calendar.YEAR), calendar
									.get(Calendar.MONTH), calendar
									.get(Calendar.DAY_OF_MONTH), hourOfDay,
									minute);
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							book_time.setText(sdf.format(calendar.getTime()));
							// Moving focus to count lets the time field gain focus again later,
							// which is the only thing that reopens the picker; cancel and dismiss
							// do the same below.
							count.requestFocus();
						}
					}, 18, 30, true);
			((TimePickerDialog) dialog)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
							count.requestFocus();
						}
					});
			((TimePickerDialog) dialog)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							count.requestFocus();
						}
					});
			break;
		case ORDERFAIL:
			// The failure dialog's only button just closes it, leaving the form as filled so it
			// can be sent again.
			dialog = new AlertDialog.Builder(this).setTitle("预订失败").setMessage(
					"下订单失败,请稍候再试!").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The background task posts ORDERSUCCESS or ORDERFAIL here; every other code, such as
	 * Constant.UNKNOWERROR, falls through to the base handler.
	 */
	Handler mHandler = mController.new BaseHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ORDERSUCCESS:
				showOrderSuccessDialog();
				break;
			case ORDERFAIL:
				// The failure dialog appears only while mShowDialog is set; otherwise the message
				// is dropped.
				if (mShowDialog) {
					showDialog(ORDERFAIL);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Shows the returned order number with a confirmation notice; the positive button finishes the
	 * activity, going back to the restaurant.
	 */
	public void showOrderSuccessDialog() {

		View orderView = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_order, null);
		TextView number = (TextView) orderView.findViewById(R.id.order_number);
		TextView order_affirmway = (TextView) orderView
				.findViewById(R.id.order_affirmway);
		number.setText(orderId);
		order_affirmway
				.setText("感谢您使用号码百事通订餐服务，我们将在商家营业时间内与餐馆确认您的订单，确认结果将以短信方式通知您！");
		if (mShowDialog) {
			new AlertDialog.Builder(this).setTitle("预订成功").setView(orderView)
					.setPositiveButton("返回商家",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									BookRestaurantActivity.this.finish();
								}
							}).create().show();
		}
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

		// A logged-in user is prefilled from the profile, with male checked only when LoginUtil
		// maps the user's sex to the male label; guests get the values saved after their last
		// successful order.
		if (LoginUtil.isLogin(this)) {
			UserInfo user = LoginUtil.getUserInfo(this);
			if (user != null) {
				if (user.realname != null) {
					name.setText(user.realname);
				}
				if (user.phone != null) {
					phone.setText(user.phone);
				}
				if (LoginUtil.getSex(user.sex).equals("男")) {
					male.setChecked(true);
				}
			}
		} else {
			String consumer_name = getPreference().getString("customer_name",
					null);
			String consumer_sex = getPreference().getString("customer_sex",
					null);
			String consumer_phone_number = getPreference().getString(
					"customer_phone_number", null);

			if (consumer_name != null) {
				name.setText(consumer_name);
				name.setSelection(name.getText().length());
			}
			if (consumer_phone_number != null) {
				phone.setText(consumer_phone_number);
				phone.setSelection(phone.getText().length());
			}
			// "0" matches getSex's code for male; the female button is never prechecked here.
			if (consumer_sex != null && consumer_sex.equals("0")) {
				male.setChecked(true);
			}
		}
		// Read for guests and users alike; a stored "0" prechecks the private room.
		String consumer_book_type = getPreference().getString(
				"customer_book_type", null);
		if (consumer_book_type != null && consumer_book_type.equals("0")) {
			book_type_privateroom.setChecked(true);
		}

		// TYPE_NULL keeps the keyboard from opening, so these fields are filled only by the
		// pickers launched from onFocusChange.
		book_date.setInputType(InputType.TYPE_NULL);
		book_time.setInputType(InputType.TYPE_NULL);

		book_date.setOnFocusChangeListener(this);
		book_time.setOnFocusChangeListener(this);
	}

	/**
	 * Returns "0" for male, "1" for female and null for neither; onClick blocks submission when
	 * neither is checked.
	 */
	private String getSex() {
		if (male.isChecked()) {
			return "0";
		} else if (female.isChecked()) {
			return "1";
		} else {
			return null;
		}
	}

	/**
	 * Returns "1" for a private room, "2" for the hall and null for neither; onClick does not
	 * check this choice, so the request can carry null.
	 */
	private String getMealEnvironment() {
		if (book_type_privateroom.isChecked()) {
			return "1";
		} else if (book_type_hall.isChecked()) {
			return "2";
		} else {
			return null;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnSubmit:
			// The checks run in a fixed order and stop at the first empty field. Only the name is
			// trimmed, and a name of only spaces is cleared.
			if (name.getText().toString().trim().equals("")) {
				if (mShowDialog) {
					Toast.makeText(this, "姓名不能为空！", Toast.LENGTH_LONG).show();
				}
				name.setText("");
			} else if (phone.getText().toString().equals("")) {
				if (mShowDialog) {
					Toast.makeText(this, "电话不能为空！", Toast.LENGTH_LONG).show();
				}
			} else if (!male.isChecked() && !female.isChecked()) {
				if (mShowDialog) {
					Toast.makeText(this, "性别不能为空！", Toast.LENGTH_LONG).show();
				}
			} else if (book_date.getText().toString().equals("")) {
				if (mShowDialog) {
					Toast.makeText(this, "日期不能为空！", Toast.LENGTH_LONG).show();
				}
			} else if (book_time.getText().toString().equals("")) {
				if (mShowDialog) {
					Toast.makeText(this, "时间不能为空！", Toast.LENGTH_LONG).show();
				}
			} else if (count.getText().toString().equals("")) {
				if (mShowDialog) {
					Toast.makeText(this, "人数不能为空！", Toast.LENGTH_LONG).show();
				}
			} else {
				// The calendar holds the chosen date and time, and the order goes out only if that
				// moment is now or later.
				if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
					new AddOrderTask().execute();
				} else {
					if (mShowDialog) {
						Toast.makeText(this, "订单时间不能早于当前时间！",
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
	}

	/**
	 * onPreExecute snapshots the form on the UI thread, doInBackground does the network and
	 * database work, and onPostExecute dismisses the progress dialog.
	 */
	class AddOrderTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mShowDialog) {
				dialog = ProgressDialog.show(BookRestaurantActivity.this,
						"提示", "加载中...");
			}
			customName = name.getText().toString();
			customPhone = phone.getText().toString();
			customCount = count.getText().toString();
			customNote = note.getText().toString();
			// Joins the date text, a space, the "HH:mm" time and ":00", so time "18:30" ends the
			// value with "18:30:00".
			booktime = book_date.getText().toString() + " "
					+ book_time.getText().toString() + ":00";
			sex = getSex();
			mealEnvironment = getMealEnvironment();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = getString(R.string.order_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			// The body carries method=create plus req, a JSON string built from hashReq.
			hashParams.put("method", "create");
			HashMap<String, String> hashReq = new HashMap<String, String>();

			hashReq.put("version", "1.1");
			// custId is sent only for a logged-in user with a profile, and custSex only when a sex
			// was chosen.
			if (LoginUtil.isLogin(BookRestaurantActivity.this)
					&& LoginUtil.getUserInfo(BookRestaurantActivity.this) != null) {
				hashReq.put("custId",
						LoginUtil.getUserInfo(BookRestaurantActivity.this).custId);
			}
			hashReq.put("restaurantId", mRestaurantDetail.getRestaurantId());
			hashReq.put("custName", customName);
			hashReq.put("custTel", customPhone);
			hashReq.put("isSendInvite", "0");
			if (sex != null) {
				hashReq.put("custSex", sex);
			}
			hashReq.put("bookTime", booktime);
			hashReq.put("bookPersonNum", customCount);
			hashReq.put("bookRequire", customNote);
			hashReq.put("mealEnvironment", mealEnvironment);
			hashReq.put("custAffirmWay", "0");
			hashReq.put("orderSource", "4");
			hashReq.put("provinceCode", mBelongCity.getProvinceCode());
			hashParams.put("req", CommTools.getJSONObjectString(hashReq)
					.toString());

			String result = null;
			// A network exception is printed and leaves result null, which the next block treats
			// as an unknown error.
			try {
				result = HttpHelper.doRequestForString(
						BookRestaurantActivity.this, url, 0, hashParams);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				// A null or empty response sends Constant.UNKNOWERROR, which the base handler
				// deals with.
				if (result == null || result.equals("")) {
					Message msg = new Message();
					msg.what = Constant.UNKNOWERROR;
					mHandler.sendMessage(msg);
				} else {
					JSONObject json = new JSONObject(result);
					String code = json.optString("result");
					// "00" means the order was created. Any other code shows the service's
					// description in a toast, posted with runOnUiThread because this runs off the
					// UI thread, and sends no handler message.
					if (code != null && code.equals("00")) {
						orderId = json.optString("orderId");
						// Only logged-in users get a row in the orders table, with created set to
						// the submission time and dining set to the calendar's millis.
						if (LoginUtil.isLogin(BookRestaurantActivity.this)) {
							dbHelper = MyOrderHelper.getInstance(
									BookRestaurantActivity.this,
									"book_restaurant", null, MyOrderHelper.VERSION);
							db = dbHelper.getWritableDatabase();
							ContentValues values = new ContentValues();
							values.put("id", orderId);
							values.put("rid",
									mRestaurantDetail.getRestaurantId());
							values.put("rname", mRestaurantDetail.getName());
							values.put("created",
									Long.valueOf(System.currentTimeMillis()));
							values.put("dining",
									Long.valueOf(calendar.getTimeInMillis()));
							values.put("name", customName);
							values.put("phone", customPhone);
							values.put("total", customCount);
							values.put("note", customNote);
							values.put("raddress",
									mRestaurantDetail.getAddress());
							insertStatus = db.insert("orders", "_id", values);
						} else {
							insertStatus = 0;
						}

						// Success needs an insert other than -1 and a non-null orderId. optString
						// returns "" rather than null for a missing key, so the orderId test
						// passes whenever the result code was "00".
						if (insertStatus != -1 && orderId != null) {
							// Guest contact details are saved so setBookComponent can prefill them
							// next time; the book type value is written for every user.
							SharedPreferences.Editor ed = getPreference().edit();
							if (!LoginUtil.isLogin(BookRestaurantActivity.this)) {
								ed.putString("customer_name", customName);
								ed.putString("customer_sex", sex);
								ed.putString("customer_phone_number",
										customPhone);
							}
							ed.putString("customer_book_type", "1");
							ed.commit();
							Message msg = new Message();
							msg.what = ORDERSUCCESS;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = ORDERFAIL;
							mHandler.sendMessage(msg);
						}
					} else if (mShowDialog) {
						final String description = json.optString("description");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(BookRestaurantActivity.this,
										"下订失败，" + description,
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			} catch (Exception e) {
				// A JSON parse error or a database error reports ORDERFAIL; the finally block
				// still runs after this early return.
				e.printStackTrace();
				Message msg = new Message();
				msg.what = ORDERFAIL;
				mHandler.sendMessage(msg);
				return null;
			} finally {
				// Closes whatever this or an earlier submission opened, since db and dbHelper are
				// fields that outlive each task.
				if (dbHelper != null) {
					dbHelper.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// dialog is null when mShowDialog was off in onPreExecute.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked date is joined with the calendar's current hour and minute, so an earlier
		// time choice survives; hour 18, minute 5 parses as "18:5" under HH:mm. If parsing fails,
		// the field shows the new date but the calendar keeps its old value.
		if (requestCode == BOOKDATE) {
			if (resultCode == RESULT_OK) {
				String date = data.getStringExtra("date");
				book_date.setText(date);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					Date d = sdf.parse(date + " "
							+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
							+ calendar.get(Calendar.MINUTE));
					calendar.setTime(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			book_date.setText(book_date.getText());
			// Runs on OK and on cancel alike, moving focus off the date field so focusing it again
			// relaunches the calendar.
			count.requestFocus();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus acts. An empty date field sends the calendar's date as year-month-day
		// with no padding; Calendar months are zero-based, hence the +1, so month index 0 becomes
		// "1".
		if (hasFocus == true) {
			String date = null;
			switch (v.getId()) {
			case R.id.book_date:
				if ("".equals(book_date.getText().toString().trim())) {
					date = calendar.get(Calendar.YEAR) + "-"
							+ (calendar.get(Calendar.MONTH) + 1) + "-"
							+ calendar.get(Calendar.DATE);
				} else {
					date = book_date.getText().toString().trim();
				}

				Intent intent = new Intent(this, SelectCalendarActivity.class);
				intent.putExtra("SelectedTime", date);
				startActivityForResult(intent, BOOKDATE);
				break;
			case R.id.book_time:
				// The time picker opens only while mShowDialog is set.
				if (mShowDialog) {
					showDialog(BOOKTIME);
				}
				break;
			}
		}
	}
}
