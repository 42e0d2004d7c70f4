/*
 * Runs the combined sign-in and sign-up screen: two panels share one layout, and title buttons
 * switch between them through setUI. Taps on the screen are validated in onClick, which then
 * starts one of four AsyncTasks (login, SMS code, registration, password reset) that call the user
 * service off the main thread. Their onPostExecute callbacks report failures through toasts or
 * mTvNotice. A successful login or registration goes through startLoginResult, which stores the
 * user and either opens the requested target activity or returns RESULT_OK to the caller.
 * Remembered credentials are kept in the "LoginParams" preferences, are written after a successful
 * login and are cleared after a successful password reset.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.comm.MessageCountNotify;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.UserInfo;
import com.welnelio.restaurant.parser.UserParser;
import com.welnelio.restaurant.usercenter.LoginAccessor;
import com.welnelio.restaurant.usercenter.PasswordRequest;
import com.welnelio.restaurant.usercenter.PasswordResult;
import com.welnelio.restaurant.usercenter.SmsCodeResult;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.CustomDialog;
import com.welnelio.statapi.PhoneUtil;
import com.welnelio.statapi.StatApi;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录Activity
 * 
 * @用法：
 *         启动时可在intent中放入目标页面的ComponentName信息及数据，
 *         登录成功后启动目标页面；未指定目标页面时以RESULT_OK返回结果。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onCreate hides mViewLoading and shows mViewContent straight away, because nothing is loaded
     * before the form is usable.
     */
    private View mViewLoading;
    private View mViewContent;

    /**
     * Only one of these two panels is visible at a time; setUI shows one and hides the other.
     */
    private View mViewLogin; // 登录
    private View mViewRegister; // 注册

    private Button mBtnLoginTitle; //  登录标题
    private EditText mEtLoginPhone; // 手机号码
    private EditText mEtLoginPwd; // 密码
    private TextView mTvLoginForgetPwd; //忘记密码
    private CheckBox mChkLoginRemember; // 记住密码
    private Button mBtnLoginOK; // 登录确定

    private Button mBtnRegisterTitle; //  注册标题
    private EditText mEtRegisterPhone; // 手机号码
    private Button mBtnRegisterValidCode; // 验证码获取
    private EditText mEtRegisterValidCode; // 验证码
    private EditText mEtRegisterPwd; // 密码
    private EditText mEtRegisterRePwd; // 密码再输
    private Button mBtnRegisterOK; // 注册确定
    /**
     * mTvNotice is shared by GetSmsCodeTask, which writes progress and results into it, and
     * mRegisterPhoneWatcher, which hides it again.
     */
    private TextView mTvNotice; // 验证码提示

    /**
     * Each task is kept in a field so that a repeated tap can cancel the previous run before a new
     * instance is created; an AsyncTask instance can execute only once.
     */
    private GetSmsCodeTask mGetSmsCodeTask; //短信验证码获取
    private LoginTask mLoginTask; // 登录任务
    private RegisterTask mRegisterTask; //注册任务
    private GetPasswordTask mGetPasswordTask;//找回密码

    /**
     * Stays null unless both the package and the class extras are present, and startLoginResult
     * uses it to choose between starting an activity and returning a result.
     */
    private ComponentName mTargetComponentName=null;// 目标页面信息
    /**
     * Whatever bundle the caller supplied is copied into the outgoing intent in both branches of
     * startLoginResult.
     */
    private Bundle mTargetData=null;// 目标页面信息
    /**
     * 创建LoginActivity页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        /* 调用startActivityFroResult方法时使用此方式，直接把目标页面信息封装在本页面来启动 */
        Intent intent = getIntent();
        // The extra keys are read exactly as written here, so callers must use the identical
        // strings or no target is recorded.
        String targetComponentPackageName = intent.getStringExtra("com.welnelio.shareModule.comm.targerPackageName");
        String targetComponentClassName = intent.getStringExtra("com.welnelio.shareModule.comm.targetClassName");
        if (targetComponentPackageName != null && targetComponentClassName != null) {
            mTargetComponentName = new ComponentName(targetComponentPackageName, targetComponentClassName);
        }
        mTargetData = intent.getBundleExtra("com.welnelio.shareModule.comm.targetData");
        // If the caller omits "IsLogin", it defaults to true and the login panel opens first.
        boolean bIsLogin = intent.getBooleanExtra("IsLogin", true);

        // 初始化UI
        mViewRegister = findViewById(R.id.layoutRegister);
        // Both panels use the ids etPhone and etPwd, so the widgets are looked up inside their own
        // panel; an Activity-wide lookup would return only one of each pair.
        mViewLogin = findViewById(R.id.layoutLogin);

        mBtnRegisterTitle = (Button) findViewById(R.id.btnRegisterTitle);
        mBtnLoginTitle = (Button) findViewById(R.id.btnLoginTitle);

        mBtnRegisterOK = (Button) mViewRegister.findViewById(R.id.btnRegisterOK);
        mBtnRegisterValidCode = (Button) mViewRegister.findViewById(R.id.btnValidCode);
        mEtRegisterPhone = (EditText) mViewRegister.findViewById(R.id.etPhone);
        mEtRegisterValidCode = (EditText) mViewRegister.findViewById(R.id.etValidCode);
        mEtRegisterPwd = (EditText) mViewRegister.findViewById(R.id.etPwd);
        mEtRegisterRePwd = (EditText) mViewRegister.findViewById(R.id.etRePwd);

        mBtnLoginOK = (Button) mViewLogin.findViewById(R.id.btnLoginOK);
        mEtLoginPhone = (EditText) mViewLogin.findViewById(R.id.etPhone);
        mEtLoginPwd = (EditText) mViewLogin.findViewById(R.id.etPwd);
        mTvLoginForgetPwd = (TextView) mViewLogin.findViewById(R.id.tvForgetPwd);
        mChkLoginRemember = (CheckBox) mViewLogin.findViewById(R.id.chkRemember);
        mTvNotice = (TextView) findViewById(R.id.tvNotice);

        mViewLoading = findViewById(R.id.layoutLoading);
        mViewContent = findViewById(R.id.sv);

        // 设置UI
        setUI(bIsLogin);

        // Both visibilities are set explicitly, whatever the layout declares.
        mViewLoading.setVisibility(View.GONE);
        mViewContent.setVisibility(View.VISIBLE);

        mBtnLoginTitle.setOnClickListener(this);
        mBtnRegisterTitle.setOnClickListener(this);
        mBtnLoginOK.setOnClickListener(this);
        mBtnRegisterOK.setOnClickListener(this);
        mBtnRegisterValidCode.setOnClickListener(this);
        mTvLoginForgetPwd.setOnClickListener(this);
        // Only the registration phone field is watched, because only that number is tied to a
        // requested SMS code.
        mEtRegisterPhone.addTextChangedListener(mRegisterPhoneWatcher);

        // Runs last so that the login widgets already exist when saved values are written into
        // them.
        setLoginParams2UI();
    }
    
    /**
     * 界面切换，登录，注册
     * @param loginFlag
     */
    private void setUI(boolean loginFlag)
    {
        // The selected title gets the login_press background and white text, and the other gets
        // area_normal with the darker colour. The phone field of the panel being shown also takes
        // focus.
        if (loginFlag) {
            mEtLoginPhone.requestFocus();
            mViewLogin.setVisibility(View.VISIBLE);
            mViewRegister.setVisibility(View.GONE);
            mBtnLoginTitle.setBackgroundResource(R.drawable.login_press);
            mBtnRegisterTitle.setBackgroundResource(R.drawable.area_normal);

            mBtnLoginTitle.setTextColor(this.getResources().getColor(com.welnelio.shareModule.R.color.text_white));
            mBtnRegisterTitle.setTextColor(this.getResources().getColor(R.color.text_res_detail_dark));
        } else {
            mEtRegisterPhone.requestFocus();
            mViewLogin.setVisibility(View.GONE);
            mViewRegister.setVisibility(View.VISIBLE);
            mBtnLoginTitle.setBackgroundResource(R.drawable.area_normal);
            mBtnRegisterTitle.setBackgroundResource(R.drawable.login_press);

            mBtnLoginTitle.setTextColor(this.getResources().getColor(R.color.text_res_detail_dark));
            mBtnRegisterTitle.setTextColor(this.getResources().getColor(com.welnelio.shareModule.R.color.text_white));
        }
    }

    /**
     * Any edit to the registration number hides the SMS notice and resets the button label that
     * GetSmsCodeTask changed, so a status for an earlier number is not left on screen.
     */
    private TextWatcher mRegisterPhoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mTvNotice.setVisibility(View.GONE);
            mBtnRegisterValidCode.setText("获取验证码");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };
    /**
     * 登录后的跳转
     * @param result 返回的数据
     */
    private void startLoginResult(UserInfo result)
    {
        // 保存用户信息
        LoginUtil.setUserInfo(this,result);
        // The user info and the logged-in flag are stored before anything else, so the notifier
        // and any target activity started below already see the logged-in state.
        LoginUtil.setLogin(this,true);
        // 用户登录之后，需要查询未读消息数。
        MessageCountNotify notify=new MessageCountNotify(mContext, mSendRequestJson,getPreference());
        // The unread-message lookup runs through MessageCountNotify with the shared request object
        // and preferences.
        notify.show();
        // Only a non-null result sets the statistics muid.
        if (result != null) {
            StatApi.setMuid(result.muid);
        }

        // A single intent carries mTargetData in either case: it becomes the launch intent when a
        // target exists, and otherwise it is the result data.
        Intent  mIntent=new Intent();
        if(mTargetData!=null)
            mIntent.putExtras(mTargetData);
        // With a target, the activity is started and this screen closes. Without one, the caller
        // receives RESULT_OK, for example from startActivityForResult.
        if(mTargetComponentName!=null){
            mIntent.setComponent(mTargetComponentName);
        // 启动之前传来的Intent
           startActivity(mIntent);
        }
        else
            setResult(RESULT_OK, mIntent);
        // finish runs in both branches, so this screen never stays on top after success.
        finish();
    }
    /**
     * 保存登录时的输入信息
     */
    private void saveLoginParams() {
        // Only LoginTask calls this, after a successful login, so the stored values are ones the
        // server accepted.
        String strName = mEtLoginPhone.getText().toString();
        String strPwd = mEtLoginPwd.getText().toString();
        SharedPreferences spfLoginParams = getSharedPreferences("LoginParams", MODE_PRIVATE);
        SharedPreferences.Editor editer = spfLoginParams.edit();
        // 存储用户名和密码
        if (mChkLoginRemember.isChecked() && !"".equals(strName)) {
            editer.putString("name", strName);
            editer.putString("password", strPwd);
            editer.putBoolean("check", true);
        } else {
            editer.putString("name", "");
            editer.putString("password", "");
            editer.putBoolean("check", false);
        }
        // commit writes the values synchronously, before startLoginResult finishes the activity.
        editer.commit();
    }

    /**
     * Saved values are restored only if they pass the same rules that invalidName and
     * invalidPassword enforce. For example, a stored 10-digit name or a 5-character password
     * leaves that field untouched.
     */
    private void setLoginParams2UI() {
        SharedPreferences spfLoginParams = getSharedPreferences("LoginParams", MODE_PRIVATE);
        String myName = spfLoginParams.getString("name", null);
        String myPassword = spfLoginParams.getString("password", null);
        boolean isCheck = spfLoginParams.getBoolean("check", false);

        if (myName != null && myName.matches("[0-9]{11}")) {
            mEtLoginPhone.setText(myName);
            // The cursor is placed after the restored text so that typing continues at the end.
            mEtLoginPhone.setSelection(myName.length());
        }

        if (myPassword != null && myPassword.length() >= 6) {
            mEtLoginPwd.setText(myPassword);
            mEtLoginPwd.setSelection(myPassword.length());
        }

        // This method only ever ticks the box; a false flag leaves the layout's default state.
        if (isCheck) {
            mChkLoginRemember.setChecked(true);
        }
    }

    /**
     * 用户名校验
     * @param et 用户名输入框
     * @return 检验结果
     */
    private boolean invalidName(EditText et) {
        // Returns true when the input is rejected, so callers proceed on !invalidName. On
        // rejection it also focuses the field and shows a toast.
        boolean bInvalid = true;

        if (et.getText() == null || et.getText().toString().equals("")) {
            et.requestFocus();
            Toast.makeText(this, "请填写手机号", Toast.LENGTH_LONG).show();
        } else if (!et.getText().toString().matches("[0-9]{11}")) {
            et.requestFocus();
            Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_LONG).show();
        } else {
            bInvalid = false;
        }
        return bInvalid;
    }
    /**
     * 密码校验
     * @param et 密码输入框
     * @return 校验结果
     */
    private boolean invalidPassword(EditText et) {
        // As with invalidName, a true return means rejected. Only a minimum of six characters is
        // checked: "12345" fails and "123456" passes, and there is no upper limit or character
        // rule.
        boolean bInvalid = true;
        String strPwd = et.getText().toString();
        if (strPwd.equals("")) {
            et.requestFocus();
            Toast.makeText(this, "请填写密码", Toast.LENGTH_LONG).show();
        } else if (strPwd.length() < 6) {
            et.requestFocus();
            Toast.makeText(this, "密码不少于6位", Toast.LENGTH_LONG).show();
        } else {
            bInvalid = false;
        }
        return bInvalid;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        // One listener serves every clickable view, and the view id selects the action.
        switch (v.getId()) {
            // Registration checks run in a fixed order: phone, SMS code present, password,
            // matching repeat, then network. The first failure focuses its field, shows a message
            // and stops, so only one message appears per tap.
            case R.id.btnRegisterOK:
                if (!invalidName(mEtRegisterPhone)) {
                    if (mEtRegisterValidCode.getText().toString().equals("")) {
                        mEtRegisterValidCode.requestFocus();
                        Toast.makeText(this, "请填写短信验证码", Toast.LENGTH_LONG).show();
                    } else if (!invalidPassword(mEtRegisterPwd)) {
                        if (!mEtRegisterPwd.getText().toString().equals(mEtRegisterRePwd.getText().toString())) {
                            mEtRegisterRePwd.requestFocus();
                            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
                        } else {
                            // When there is no network, Constant.NETWORKUNAVAILABLE is posted to
                            // mHandler instead of starting the task.
                            if (!CommTools.isNetworkAvailable(this)) {
                                Message msg = new Message();
                                msg.what = Constant.NETWORKUNAVAILABLE;
                                mHandler.sendMessage(msg);
                            } else {
                                // A running registration is cancelled and replaced, so its result
                                // will not arrive through onPostExecute.
                                if (mRegisterTask != null && mRegisterTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    mRegisterTask.cancel(true);
                                }
                                mRegisterTask = new RegisterTask();
                                mRegisterTask.execute();
                            }
                        }
                    }
                }
                break;
            case R.id.btnValidCode:
                // Requesting an SMS code needs only a valid registration phone, and that number is
                // passed to the task as its single parameter.
                if (!invalidName(mEtRegisterPhone)) {
                    if (!CommTools.isNetworkAvailable(this)) {
                        Message msg = new Message();
                        msg.what = Constant.NETWORKUNAVAILABLE;
                        mHandler.sendMessage(msg);
                    } else {
                        if (mGetSmsCodeTask != null && mGetSmsCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
                            mGetSmsCodeTask.cancel(true);
                        }
                        mGetSmsCodeTask = new GetSmsCodeTask();
                        mGetSmsCodeTask.execute(mEtRegisterPhone.getText().toString());
                    }
                }
                break;
            case R.id.btnRegisterTitle:
                setUI(false);
                break;
            case R.id.btnLoginTitle:
                setUI(true);
                break;
            case R.id.tvForgetPwd:
                // The reset dialog is inflated fresh on every tap and pre-filled with the login
                // phone, with the cursor at the end.
                LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                LinearLayout layout = (LinearLayout) factory.inflate(R.layout.password_reset, null);
                // 手机号码
                final EditText txtPhoneNum = (EditText) layout.findViewById(R.id.txtPhoneNum);
                txtPhoneNum.setText(mEtLoginPhone.getText());
                txtPhoneNum.setSelection(txtPhoneNum.getText().length());

                CustomDialog dlg=CommTools.createDialog(mContext, "", "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trimmed number is copied back into the login field before
                        // validation, so the login form shows it even if invalidName then rejects
                        // it.
                        String phoneNum = txtPhoneNum.getText().toString().trim();
                        
                        mEtLoginPhone.setText(phoneNum);
                        mEtLoginPhone.setSelection(mEtLoginPhone.getText().length());
                        
                        if (!invalidName(txtPhoneNum)) {
                            if (!CommTools.isNetworkAvailable(LoginActivity.this)) {
                                Message msg = new Message();
                                msg.what = Constant.NETWORKUNAVAILABLE;
                                mHandler.sendMessage(msg);
                            } else {
                                // The earlier reset task is cancelled whenever one exists, without
                                // the status check the other cases use.
                                if (mGetPasswordTask != null) {
                                    mGetPasswordTask.cancel(true);
                                }
                                mGetPasswordTask = new GetPasswordTask();
                                mGetPasswordTask.execute(phoneNum);
                            }
                        }
                    }
                }, "取消", null);
                // The inflated layout becomes the dialog body, and the dialog's own message is
                // blank.
                dlg.setView(layout);
                dlg.show();
                break;
            case R.id.btnLoginOK:
                // The statistics event is logged on every tap, before any validation.
                StatService.onEvent(mContext, "login", "登录");
                // && short-circuits: the password is validated only when the phone passes, so at
                // most one toast appears.
                if (!invalidName(mEtLoginPhone) && !invalidPassword(mEtLoginPwd)) {
                    if (!CommTools.isNetworkAvailable(this)) {
                        Message msg = new Message();
                        msg.what = Constant.NETWORKUNAVAILABLE;
                        mHandler.sendMessage(msg);
                    } else {
                        if (mLoginTask != null && mLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
                            mLoginTask.cancel(true);
                        }
                        mLoginTask = new LoginTask();
                        mLoginTask.execute();
                    }
                }
                break;
        }
    }

    /**
     * 异步任务，登录
     * 
     */
    private class LoginTask extends AsyncTask<Void, Void, DataSet<UserInfo>> {
        /**
         * dialog stays null if ProgressDialog.show throws, and onPostExecute checks for that
         * before dismissing.
         */
        private Dialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try
            {
            dialog = ProgressDialog.show(LoginActivity.this, "请稍后", "登录中...");
                // Being cancelable lets the user dismiss the progress dialog, but that does not
                // cancel the task; its result is still handled.
                dialog.setCancelable(true);
            }catch(Exception ex)
            {
                
            }
        }

        @Override
        protected DataSet<UserInfo> doInBackground(Void... params) {
            DataSet<UserInfo> result = null;

            Message msg = new Message();

            // Network availability is checked again in the background. If it fails, result stays
            // null, so onPostExecute also shows the generic failure toast alongside the handler
            // message.
            if (!CommTools.isNetworkAvailable(mContext)) {
                msg.what = Constant.NETWORKUNAVAILABLE;
                mHandler.sendMessage(msg);
            } else {
                String url = getString(R.string.user_url);
                try {                
                    // Login is given the phone, the password, the flag "0", the shared request
                    // object and the user_url endpoint.
                    result = LoginAccessor.login(mContext, mEtLoginPhone.getText().toString(), mEtLoginPwd
                            .getText().toString(), "0", mSendRequestJson,url);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any exception UNKNOWERROR is posted, and result remains null, which leads
                    // to the generic toast as well.
                    msg.what = Constant.UNKNOWERROR;
                    mHandler.sendMessage(msg);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(DataSet<UserInfo> result) {
            super.onPostExecute(result);

            if (dialog != null) {
                dialog.dismiss();
            }

            if (result != null) {
                // Success requires the code "00" together with a non-empty list. Otherwise a
                // non-empty server description is shown, and failing that the generic message.
                if (result.getResultCode() != null && result.getResultCode().equals("00") && result.getList() != null
                        && result.getList().size() > 0) {
                    // Credentials are saved before startLoginResult, because that method finishes
                    // the activity.
                    saveLoginParams();
                    startLoginResult(result.getList().get(0));
                } else if (result.getDesc() != null && !result.getDesc().equals("")) {
                    Toast.makeText(mContext, result.getDesc(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 异步任务，获取短信验证码
     * 
     */
    private class GetSmsCodeTask extends AsyncTask<String, Void, SmsCodeResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Before the request, the notice shows a waiting text in the light colour and the
            // button label changes to the re-request text.
            mTvNotice.setTextColor(getResources().getColor(R.color.text_res_detail_light));
            mTvNotice.setText("验证码正在获取中，短信可能有3至5分钟的延迟，请耐心等待");
            mTvNotice.setVisibility(View.VISIBLE);
            mBtnRegisterValidCode.setText("重新获取验证码");
        }

        @Override
        protected SmsCodeResult doInBackground(String... arg0) {
            // arg0[0] is the phone number passed by onClick.
            return LoginAccessor.getSmsCode(mContext, arg0[0]);
        }

        @Override
        protected void onPostExecute(SmsCodeResult result) {
            super.onPostExecute(result);
            // The notice turns red by default. Only result "0" switches it back to the light
            // colour, and result "100004" replaces the server description with a fixed text.
            mTvNotice.setTextColor(getResources().getColor(R.color.text_red));
            if (result != null && result.result != null && result.description != null) {
                if (result.result.equals("100004")) {
                    mTvNotice.setText("该手机号码已被注册。\n\n如果您忘记密码，请点击登录页面上的忘记密码，即可立即找回密码。");
                } else {
                    mTvNotice.setText(result.description);
                    if (result.result.equals("0")) {
                        mTvNotice.setTextColor(getResources().getColor(R.color.text_res_detail_light));
                    }
                }
            } else {
                // A null result, or a missing result or description field, shows the fixed error
                // text instead.
                mTvNotice.setText("获取验证码出错，请稍后再试");
            }
        }

    }

    /**
     * 异步任务，注册手机账号
     * 
     */
    private class RegisterTask extends AsyncTask<Void, Void, DataSet<UserInfo>> {
        private Dialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try
            {
            dialog = ProgressDialog.show(mContext, "请稍后", "注册中...");
                dialog.setCancelable(true);
            }catch(Exception ex)
            {
                
            }
        }

        protected DataSet<UserInfo> doInBackground(Void... params) {
            DataSet<UserInfo> result = null;

            Message msg = new Message();

            if (!CommTools.isNetworkAvailable(mContext)) {
                msg.what = Constant.NETWORKUNAVAILABLE;
                mHandler.sendMessage(msg);
            } else {
                String regUrl = getString(R.string.user_url);
                // The outer form has version, method=userRegistry and req. The req field is the
                // JSON text of a map holding registerInfo (phone, checkMobileId, password),
                // mcip_MobileInfo (mdn, imsi, meid, osplatform, model), spid, version and schema.
                HashMap<String, String> mapReqParams = new HashMap<String, String>();
                mapReqParams.put("version", "1.0");
                mapReqParams.put("method", "userRegistry");
                HashMap<String, Object> mapRegParams = new HashMap<String, Object>();
                HashMap<String, Object> map1 = new HashMap<String, Object>();
                map1.put("phone", mEtRegisterPhone.getText().toString());
                map1.put("checkMobileId", mEtRegisterValidCode.getText().toString());
                map1.put("password", mEtRegisterPwd.getText().toString());
                JSONObject sonObject1 = CommTools.getJSONObject(map1);
                mapRegParams.put("registerInfo", sonObject1);

                HashMap<String, Object> map2 = new HashMap<String, Object>();
                // The device fields come from PhoneUtil and are sent as its methods return them.
                map2.put("mdn", PhoneUtil.getMdn(mContext));
                map2.put("imsi", PhoneUtil.getImsi(mContext));
                map2.put("meid", PhoneUtil.getEsn(mContext));
                map2.put("osplatform", "android");
                map2.put("model", PhoneUtil.getModel());
                JSONObject sonObject2 = CommTools.getJSONObject(map2);
                mapRegParams.put("mcip_MobileInfo", sonObject2);

                mapRegParams.put("spid", LoginUtil.getSpid(mContext));
                mapRegParams.put("version", "1.0");
                mapRegParams.put("schema", "userregistry");
                // The nested JSONObjects are placed into the map and the whole structure is turned
                // into a single string, so "req" carries one JSON document.
                String json = CommTools.getJSONObject(mapRegParams).toString();
                mapReqParams.put("req", json);
                try {
                    // The response is parsed into the same DataSet<UserInfo> shape as a login, so
                    // onPostExecute can use the same success test.
                    String resultJson = mSendRequestJson.executeForString(regUrl, mapReqParams);
                    result = UserParser.parseLoginUserInfo(resultJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = Constant.UNKNOWERROR;
                    mHandler.sendMessage(msg);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(DataSet<UserInfo> result) {
            super.onPostExecute(result);

            if (dialog != null) {
                dialog.dismiss();
            }

            if (result != null) {
                if (result.getResultCode() != null && result.getResultCode().equals("00") && result.getList() != null
                        && result.getList().size() > 0) {
                    // A successful registration signs the user in directly, without
                    // saveLoginParams, so the remembered login values stay as they were.
                    startLoginResult(result.getList().get(0));
                } else if (result.getDesc() != null && !result.getDesc().equals("")) {
                    Toast.makeText(mContext, result.getDesc(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "注册失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "注册失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }

    }
    
    /**
     * 异步任务，取回密码
     * 
     */
    private class GetPasswordTask extends AsyncTask<String, Void, PasswordResult> {
    	private Dialog dialog=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try
            {
            dialog = ProgressDialog.show(LoginActivity.this, "请稍后", "数据处理中...");
                dialog.setCancelable(true);
            }catch(Exception ex)
            {
                
            }
        }

        protected PasswordResult doInBackground(String... params) {
        	PasswordRequest passwordRequest = new PasswordRequest();
        	// The request asks for password type "1" for the given phone, and
        	// LoginAccessor.setPassword performs the call.
        	passwordRequest.setPwdType = "1";
        	passwordRequest.phone = params[0];
        	return LoginAccessor.setPassword(LoginActivity.this, passwordRequest);
        }

        @Override
        protected void onPostExecute(PasswordResult result) {
            super.onPostExecute(result);

            if (dialog != null) {
                dialog.dismiss();
            }

            // When the result is "0", the stored password and check flag are cleared while the
            // saved name is kept. The checkbox is unticked and the server description is shown in
            // a dialog.
            if (result != null && result.result.equals("0")) {
            	//清除保存密码
            	SharedPreferences setting = getSharedPreferences("LoginParams", MODE_PRIVATE);
            	setting.edit().putString("password", "").putBoolean("check", false).commit();
            	mChkLoginRemember.setChecked(false);
            	
                try{
                Dialog dlg=CommTools.createDialog(mContext, result.description, "确定", null);
                dlg.show();
                }catch(Exception ex){}
            }else if(result!=null&&result.description!=null)
            	Toast.makeText(LoginActivity.this, result.description, Toast.LENGTH_SHORT).show();
            else {
                Toast.makeText(LoginActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }

    }


}
