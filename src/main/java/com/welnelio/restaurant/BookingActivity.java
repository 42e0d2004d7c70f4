/*
 * Collects a table booking (date, time, party size, name, sex, phone and note) for the restaurant
 * passed in the launching intent, and submits it as a createOrder request on a background task.
 * onCreate pre-fills name, phone and sex from the logged-in user. Without a logged-in user it uses
 * values saved in preferences after an earlier successful anonymous booking. The shared mDateTime
 * calendar starts at the creation moment and is rewritten by the date and time picker dialogs.
 * onClick validates the fields in a fixed order before it starts SendDataTask, whose onPostExecute
 * shows the order number and, for anonymous users, saves the contact details for next time.
 */
package com.welnelio.restaurant;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.comm.VoiceRecognizer;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.OrderInfo;
import com.welnelio.restaurant.entity.UserInfo;
import com.welnelio.restaurant.parser.OrderParser;
import com.welnelio.restaurant.view.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class BookingActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView mTvDate;
    private TextView mTvTime;
    private EditText mEtNum;
    private EditText mEtName;
    private EditText mEtNote;
    private EditText mEtPhone;

    private Button mBtnOK;
    private Button mBtnSex;
    private ImageView mImgPhoneVoice;
    private ImageView mImgNoteVoice;
    private View mViewPhone;

    /**
     * Index used in both mSexArray and mSexCodeArray, so the shown label and the submitted code
     * come from the same position; the two resource arrays must match in length and order.
     */
    private int mSexIndex = 0;

    /**
     * Shared booking moment: both pickers write into it, the date and time labels are formatted
     * from it, validation compares it with now, and SendDataTask formats it as bookTime.
     */
    private Calendar mDateTime = Calendar.getInstance();
    /**
     * Year-month-day followed by the full weekday name in the default locale; the time label uses
     * a 24-hour HH:mm pattern to match the picker.
     */
    private SimpleDateFormat mDateSdf = new SimpleDateFormat("yyyy-MM-dd EEEE");
    private SimpleDateFormat mTimeSdf = new SimpleDateFormat("HH:mm");

    private String mRestaurantId;
    private String mBookPhone;
    private String[] mSexArray;
    private String[] mSexCodeArray;

    private SendDataTask mSendDataTask;

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private final int DATE_ID = 0;
    private final int TIME_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booking);

        Intent intent = getIntent();
        // restaurantId is sent with the order; bookPhone is dialled or shown when the phone row is
        // tapped.
        mRestaurantId = intent.getStringExtra("restaurantId");
        mBookPhone = intent.getStringExtra("bookPhone");

        mSexArray = getResources().getStringArray(R.array.booking_sex_items);
        mSexCodeArray = getResources().getStringArray(
                R.array.booking_sex_code_items);

        mTvDate = (TextView) findViewById(R.id.tvDate);
        mTvTime = (TextView) findViewById(R.id.tvTime);

        mEtName = (EditText) findViewById(R.id.etName);
        mEtNote = (EditText) findViewById(R.id.etNote);
        mEtNum = (EditText) findViewById(R.id.etNum);
        mEtPhone = (EditText) findViewById(R.id.etPhone);

        mBtnOK = (Button) findViewById(R.id.btnOK);
        mBtnSex = (Button) findViewById(R.id.btnSex);

        mImgNoteVoice = (ImageView) findViewById(R.id.imgNoteVoice);
        mImgPhoneVoice = (ImageView) findViewById(R.id.imgPhoneVoice);
        mViewPhone = findViewById(R.id.layoutPhone);

        mTvDate.setText(mDateSdf.format(mDateTime.getTime()));

        mTvTime.setText(mTimeSdf.format(mDateTime.getTime()));

        String name = null;
        String phone = null;
        // A logged-in user with stored info takes precedence over saved preferences; the sex index
        // becomes 1 only when the user's sex maps to the female label, otherwise it stays 0.
        if (LoginUtil.isLogin(mContext)
                && LoginUtil.getUserInfo(mContext) != null) {
            UserInfo userInfo = LoginUtil.getUserInfo(mContext);
            name = userInfo.realname;
            phone = userInfo.phone;

            if (LoginUtil.getSex(userInfo.sex).equals("女")) {
                mSexIndex = 1;
            }
        } else {
            // 获取上次存储的姓名和电话
            name = getPreference().getString("customer_name", null);
            // These keys are written only by SendDataTask after a successful booking made while
            // not logged in, so on first use they give null and index 0.
            phone = getPreference().getString("customer_phone_number", null);
            mSexIndex = getPreference().getInt("customer_sex_index", 0);
        }

        if (name != null) {
            mEtName.setText(name);
            // Puts the cursor at the end of the pre-filled text.
            mEtName.setSelection(mEtName.getText().length());
        }
        if (phone != null) {
            mEtPhone.setText(phone);
            mEtPhone.setSelection(mEtPhone.getText().length());
        }
        mBtnSex.setText(mSexArray[mSexIndex]);

        // Every tappable view shares this activity as listener, and onClick dispatches on the view
        // id.
        mViewPhone.setOnClickListener(this);
        mImgPhoneVoice.setOnClickListener(this);
        mImgNoteVoice.setOnClickListener(this);
        mTvDate.setOnClickListener(this);
        mTvTime.setOnClickListener(this);
        mBtnSex.setOnClickListener(this);
        mBtnOK.setOnClickListener(this);
    }

    /**
     * Reached through showDialog; because onClick calls removeDialog first, each picker is built
     * fresh with the calendar's current date or time as its starting value.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DATE_ID:
            dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                        int monthOfYear, int dayOfMonth) {
                    // This three-argument set keeps the hour and minute already chosen;
                    // monthOfYear is zero-based, like Calendar.MONTH.
                    mDateTime.set(year, monthOfYear, dayOfMonth);
                    mTvDate.setText(mDateSdf.format(mDateTime.getTime()));
                }
            }, mDateTime.get(Calendar.YEAR), mDateTime.get(Calendar.MONTH),
                    mDateTime.get(Calendar.DAY_OF_MONTH));
            break;
        case TIME_ID:
            dialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay,
                        int minute) {
                    // Only hour and minute change, so the date picked earlier is kept; the final
                    // true argument selects 24-hour mode.
                    mDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mDateTime.set(Calendar.MINUTE, minute);
                    mTvTime.setText(mTimeSdf.format(mDateTime.getTime()));
                }
            }, mDateTime.get(Calendar.HOUR_OF_DAY), mDateTime
                    .get(Calendar.MINUTE), true);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnOK:
            // Checks run in this order and stop at the first failure; a failure shows its toast
            // only when mShowDialog is set, otherwise the tap just returns without sending.
            if (mEtPhone.getText().toString().equals("")) {
                if (mShowDialog) {
                    Toast.makeText(mContext, "电话不能为空！", Toast.LENGTH_LONG).show();
                }
            } else if (mTvDate.getText().toString().equals("")) {
                if (mShowDialog) {
                    Toast.makeText(mContext, "日期不能为空！", Toast.LENGTH_LONG).show();
                }
            } else if (mTvTime.getText().toString().equals("")) {
                if (mShowDialog) {
                    Toast.makeText(mContext, "时间不能为空！", Toast.LENGTH_LONG).show();
                }
            } else if (mEtNum.getText().toString().equals("")) {
                if (mShowDialog) {
                    Toast.makeText(mContext, "人数不能为空！", Toast.LENGTH_LONG).show();
                }
            } else if (mEtName.getText().toString().trim().equals("")) {
                if (mShowDialog) {
                    Toast.makeText(mContext, "姓名不能为空！", Toast.LENGTH_LONG).show();
                }
            } else if (!CommTools.isValidUserRealName(mEtName.getText()
                    .toString())) {
                if (mShowDialog) {
                    Toast.makeText(this, "姓名应为2-10个中文字符或2-30个英文字符",
                            Toast.LENGTH_LONG).show();
                }
                mEtName.setText("");
            } else if (mDateTime.getTimeInMillis() < System
                    .currentTimeMillis()) {
                if (mShowDialog) {
                    Toast.makeText(mContext, "订单时间不能早于当前时间！",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // 发起下订单请求
                mSendDataTask = new SendDataTask();
                mSendDataTask.execute(new Void[0]);
            }
            break;
        case R.id.tvTime:
            // Call this to force recreation
            removeDialog(TIME_ID);
            showDialog(TIME_ID);
            break;
        case R.id.layoutPhone:
            // When isUnsupportPhone() is true the booking number is shown in a dialog instead of
            // opening the dialer.
            if (!Constant.isUnsupportPhone()) {
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent phoneBookIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mBookPhone));
                startActivity(phoneBookIntent);
            } else {
                CommTools.createDialog(mContext,
                        "尊敬的用户，您可拨打" + mBookPhone + "进行电话预订，感谢您对" + CommTools.getAppName(mContext) + "的支持！",
                        "确定", null).show();
            }
            break;
        case R.id.imgPhoneVoice:
            // Recognised speech replaces the phone field, whereas the note handler further down
            // appends to the existing note.
            new VoiceRecognizer(this).start(new VoiceRecognizer.OnEndListener() {
                @Override
                public void onEnd(String str) {
                    mEtPhone.setText(str);
                    mEtPhone.setSelection(mEtPhone.length());
                }
            });
            break;
        case R.id.tvDate:
            // Call this to force recreation
            removeDialog(DATE_ID);
            showDialog(DATE_ID);
            break;
        case R.id.btnSex:
            new AlertDialog.Builder(mContext).setTitle("请选择性别")
                    .setItems(mSexArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the position in mSexArray, so it also selects the matching
                            // entry of mSexCodeArray for the request.
                            mSexIndex = which;
                            mBtnSex.setText(mSexArray[which]);
                            dialog.dismiss();
                        }
                    }).show();
            break;
        case R.id.imgNoteVoice:
            new VoiceRecognizer(this).start(new VoiceRecognizer.OnEndListener() {
                @Override
                public void onEnd(String str) {
                    mEtNote.setText(mEtNote.getText() + str);
                    mEtNote.setSelection(mEtNote.length());
                }
            });
            break;
        }
    }

    /**
     * 发送Json格式的下订单请求
     */
    private class SendDataTask extends AsyncTask<Void, Void, DataSet<OrderInfo>> {

        /**
         * Progress dialog, created only when mShowDialog is set, so it may remain null.
         */
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mShowDialog) {
                // Indeterminate and cancelable; cancelling cancels the outer mSendDataTask with
                // interruption allowed, and a cancelled AsyncTask does not reach onPostExecute, so
                // no result dialog follows.
                dialog = ProgressDialog.show(mContext,
                        "提示", "提交中...", true, true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                if (mSendDataTask != null
                                        && mSendDataTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    mSendDataTask.cancel(true);
                                }
                            }
                        });
                dialog.setCancelable(true);
            }
        }

        @Override
        protected DataSet<OrderInfo> doInBackground(Void... params) {
            Message msg = new Message();
            DataSet<OrderInfo> result = null;
            if (!CommTools.isNetworkAvailable(mContext)) {
                msg.what = Constant.NETWORKUNAVAILABLE;
                mHandler.sendMessage(msg);
            } else {
                String url = getString(R.string.order_url);
                HashMap<String, String> hashParams = new HashMap<String, String>();
                hashParams.put("version", "1.1");
                hashParams.put("method", "createOrder");
                // custId is added only for a logged-in user; anonymous bookings are identified by
                // custName and custTel alone.
                if (LoginUtil.isLogin(mContext)
                        && LoginUtil.getUserInfo(mContext) != null) {
                    hashParams.put("custId",
                    		LoginUtil.getUserInfo(mContext).custId);
                }
                hashParams.put("restaurantId", mRestaurantId);
                hashParams.put("custName", mEtName.getText().toString());
                hashParams.put("custTel", mEtPhone.getText().toString());
                hashParams.put("isSendInvite", "0");
                // The sex code, not the displayed label, is what the server receives.
                hashParams.put("custSex", mSexCodeArray[mSexIndex]);
                // bookTime carries seconds, unlike the two display labels.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                hashParams.put("bookTime", sdf.format(mDateTime.getTime()));
                hashParams.put("bookPersonNum", mEtNum.getText().toString());
                hashParams.put("bookRequire", mEtNote.getText().toString());
                // Fixed values sent unchanged with every order.
                hashParams.put("custAffirmWay", "0");
                hashParams.put("orderSource", "4");
                try {
                    String jsonStr = mSendRequestJson.executeForString(url,
                            hashParams);
                    // The parsed DataSet carries the result code and the OrderInfo list that
                    // onPostExecute checks.
                    result = OrderParser.parseOrderAddInfo(jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = Constant.UNKNOWERROR;
                    mHandler.sendMessage(msg);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(DataSet<OrderInfo> result) {
            super.onPostExecute(result);
            // Success needs result code "00" and at least one OrderInfo, whose order id is shown;
            // any other non-null result shows the failure dialog.
            if (result != null) {
                if (result.getResultCode() != null
                        && result.getResultCode().equals("00")
                        && result.getList() != null && result.getList().size() > 0) {
                    // 保存姓名和电话到SharedPreferences
                    if (!LoginUtil.isLogin(mContext)) {
                        // 保存姓名和电话到SharedPreferences
                        SharedPreferences.Editor editor = getPreference().edit();
                        editor.putString("customer_name", mEtName.getText()
                                .toString());
                        editor.putInt("customer_sex_index", mSexIndex);
                        editor.putString("customer_phone_number", mEtPhone
                                .getText().toString());
                        // Stored only for anonymous users so the next onCreate can pre-fill the
                        // form; commit writes synchronously.
                        editor.commit();
                    }
                    CommTools.createDialog(
                            mContext,
                            "您的订单号："
                                    + (result.getList().get(0).getOrderId())
                                    + "\n\n"
                                    + "感谢您使用号码百事通订餐服务，我们将在商家营业时间内与餐馆确认您的订单，确认结果将以短信方式通知您！",
                            R.drawable.wawa_smile, "返回商家",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The dialog's only button finishes the booking screen.
                                    finish();
                                }
                            }).show();

                } else {
                    CommTools.createDialog(mContext, "下订单失败,请稍候再试!",
                            R.drawable.wawa_sorry, "确定", null).show();
                }
            }
            // Runs after either result dialog and also when result is null, so the progress dialog
            // is always closed when the task completes normally.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
