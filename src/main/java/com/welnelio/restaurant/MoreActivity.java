/*
 * Runs the app's "more" screen: a set of buttons routed through one onClick switch, a
 * push-notification toggle, and an IMSI rebinding flow. The toggle state lives in mIsPushOn, is
 * seeded from CommTools.isPushSettingOn and written to the push_setting preferences on every tap.
 * Rebinding needs a login: if there is none, LoginActivity is started for a result and boundImsi
 * runs on RESULT_OK. boundImsi opens a dialog where GetSmsCodeTask requests an SMS code for the
 * user's phone and BoundImsiTask submits that code with the device IMSI. Both tasks post to the
 * card order URL and report request failures through the shared handler.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.ResultInfo;
import com.welnelio.restaurant.parser.ResultParser;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.ChooserActivity;
import com.welnelio.shareModule.comm.CheckUpdate;
import com.welnelio.shareModule.comm.CustomDialog;
import com.welnelio.statapi.PhoneUtil;
import com.welnelio.shareModule.utils.StringUtil;

import java.util.HashMap;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the login started before rebinding; onActivityResult matches on it.
     */
    private static final int BOUND_IMSI_LOGIN = 0;

    private ImageView mImgPushSetting;
    /**
     * Views of the rebinding dialog. They are replaced each time boundImsi inflates a new layout,
     * and both tasks read or write them, so they are valid only once that dialog has been built.
     */
    private EditText mEtValidCode;
    private Button mBtnValidCode;
    private TextView mTvNotice;

    /**
     * In-memory copy of the push toggle; onClick flips it and then persists it, so the image, this
     * flag and the stored value stay in step.
     */
    private boolean mIsPushOn;

    /**
     * Latest task of each kind, kept so a new tap can cancel an unfinished one before starting
     * another.
     */
    private BoundImsiTask mBoundImsiTask;
    private GetSmsCodeTask mGetSmsCodeTask;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.more);

            mImgPushSetting = (ImageView)findViewById(R.id.imgPushSetting);

            findViewById(R.id.btnCompanyAdd).setOnClickListener(this);
            findViewById(R.id.btnChangeCity).setOnClickListener(this);
            findViewById(R.id.btnAboutUs).setOnClickListener(this);
            findViewById(R.id.btnUpdate).setOnClickListener(this);
            findViewById(R.id.btnFeedback).setOnClickListener(this);
            findViewById(R.id.btnTellFriend).setOnClickListener(this);
            findViewById(R.id.btnGuide).setOnClickListener(this);
            findViewById(R.id.btnHelp).setOnClickListener(this);
            findViewById(R.id.btnBoundImsi).setOnClickListener(this);
            findViewById(R.id.btnRecommend).setOnClickListener(this);

            mImgPushSetting.setOnClickListener(this);
            // The image is set to match the stored state before any tap.
            mIsPushOn = CommTools.isPushSettingOn(mContext);
            setPushSettingUI(mIsPushOn);
        }

    private void setPushSettingUI(boolean b) {
        if (b) {
            mImgPushSetting.setImageResource(R.drawable.on);
        } else {
            mImgPushSetting.setImageResource(R.drawable.off);
        }
    }

    /**
     * Updates the image first, then commits the flag synchronously under key push_setting_on in
     * the private push_setting file.
     */
    private void setPushSetting(boolean b) {
        setPushSettingUI(b);
        SharedPreferences pushSetting = getSharedPreferences("push_setting",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = pushSetting.edit();
        editor.putBoolean("push_setting_on", b);
        editor.commit();
    }

    private void boundImsi() {
        // A device without a readable IMSI cannot be rebound: NOSIMCARD goes to the handler and no
        // dialog is shown.
        if (StringUtil.isEmpty(PhoneUtil.getImsi(mContext))) {
            Message msg = new Message();
            // no SIM card
            msg.what = Constant.NOSIMCARD;
            mHandler.sendMessage(msg);
        } else {
            LayoutInflater factory = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because it becomes the custom dialog's content view below.
            LinearLayout layout = (LinearLayout) factory.inflate(
                    R.layout.bound_imsi, null);

            mEtValidCode = (EditText) layout.findViewById(R.id.etValidCode);
            mBtnValidCode = (Button) layout.findViewById(R.id.btnValidCode);
            mTvNotice = (TextView) layout.findViewById(R.id.tvNotice);

            mBtnValidCode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View viw) {
                    // The code request is blocked offline with NETWORKUNAVAILABLE. Otherwise any
                    // unfinished request is cancelled and a new one is started, which also resets
                    // the notice text.
                    if (!CommTools.isNetworkAvailable(mContext)) {
                        Message msg = new Message();
                        // no network
                        msg.what = Constant.NETWORKUNAVAILABLE;
                        mHandler.sendMessage(msg);
                    } else {
                        if (mGetSmsCodeTask != null
                                && mGetSmsCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
                            mGetSmsCodeTask.cancel(true);
                        }
                        mGetSmsCodeTask = new GetSmsCodeTask();
                        mGetSmsCodeTask.execute();
                    }
                }
            });

            // The title argument is empty here; setTitle below supplies it.
            CustomDialog dialog = CommTools.createDialog(mContext, "", "确定",
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // An empty code only shows a toast; the rebinding request is sent only when
                    // something has been typed.
                    if (StringUtil.isEmpty(mEtValidCode.getText().toString())) {
                        Toast.makeText(mContext, "请输入手机验证码", Toast.LENGTH_SHORT)
                            .show();
                    } else {
                        if (mBoundImsiTask != null
                                && mBoundImsiTask.getStatus() != AsyncTask.Status.FINISHED) {
                            mBoundImsiTask.cancel(true);
                        }
                        mBoundImsiTask = new BoundImsiTask();
                        mBoundImsiTask.execute();
                    }
                }
            }, "取消", null);
            dialog.setView(layout);
            dialog.setTitle("重新绑定");
            dialog.show();
        }
    }

    @Override
        protected void onActivityResult(int requestCode, int resultCode,
                Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            switch (requestCode) {
                case BOUND_IMSI_LOGIN:
                    // Only a successful login continues into rebinding; a cancelled login does
                    // nothing.
                    if (resultCode == RESULT_OK) {
                        boundImsi();
                    }

                    break;
            }
        }

    @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.btnCompanyAdd:
                    intent = new Intent(mContext, CompanyAddActivity.class);
                    startActivity(intent);
                    break;

                case R.id.btnChangeCity:
                    intent = new Intent(this, ChangeCityActivity.class);
                    intent.putExtra("Source", "MoreActivity");
                    startActivity(intent);
                    break;

                case R.id.imgPushSetting:
                    // Records a statistics event, then flips the flag and persists the new state.
                    StatService.onEvent(mContext, "push_setting", "推送设置");
                    mIsPushOn = !mIsPushOn;
                    setPushSetting(mIsPushOn);
                    break;

                case R.id.btnUpdate:
                    // Runs the update check in manual mode.
                    new CheckUpdate(this).startUpdate(Constant.UPDATE_MANUAL);
                    break;

                case R.id.btnBoundImsi:
                    // Logged-in users go straight to rebinding; others log in first and come back
                    // through onActivityResult with BOUND_IMSI_LOGIN.
                    if (LoginUtil.isLogin(mContext)) {
                        boundImsi();
                    } else {
                        startActivityForResult(new Intent(mContext,
                                    LoginActivity.class),
                                BOUND_IMSI_LOGIN);
                    }

                    break;

                case R.id.btnFeedback:
                    intent = new Intent(mContext, FeedbackActivity.class);
                    startActivity(intent);
                    break;

                case R.id.btnTellFriend:
                    StatService.onEvent(mContext, "tell_friend", "告诉朋友");
                    String msg = "我在用号码百事通出品的翼周边美食手机客户端，找餐厅、看资讯、享优惠、订餐馆，尽在翼周边美食，http://downloads.example/ms.apk";
                    // A plain-text share intent with an empty subject, offered through the share
                    // module's ChooserActivity instead of the system chooser.
                    Intent tfIntent = new Intent(Intent.ACTION_SEND);
                    tfIntent.setType("text/plain");
                    tfIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    tfIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    startActivity(ChooserActivity.createChooser(MoreActivity.this,
                                tfIntent, "告诉朋友"));
                    break;

                case R.id.btnGuide:
                    Intent helpIntent = new Intent(this, GuideActivity.class);
                    // Passes false for the share module's isLauncher extra when the guide is
                    // opened from this screen.
                    helpIntent.putExtra("com.welnelio.shareModule.comm.isLauncher",
                            false);
                    startActivity(helpIntent);
                    break;

                case R.id.btnHelp:
                    intent = new Intent(mContext, HelpActivity.class);
                    startActivity(intent);
                    break;

                case R.id.btnAboutUs:
                    intent = new Intent(mContext, AboutUsActivity.class);
                    startActivity(intent);
                    break;

                case R.id.btnRecommend:
                    intent = new Intent(mContext, RecommendSoftwareActivity.class);
                    startActivity(intent);
                    break;
            }
        }

    /**
     * Submits the typed code together with the user and device identifiers; its result dialogs
     * depend on mShowDialog.
     */
    private class BoundImsiTask extends AsyncTask<Void, Void, ResultInfo> {
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This progress dialog is shown without checking mShowDialog, unlike the result
            // dialogs in onPostExecute.
            dialog = ProgressDialog.show(mContext, "提示", "提交中...");
            dialog.setCancelable(true);
        }
        @Override
        protected ResultInfo doInBackground(Void... params) {
            // Sends the user id and phone from the stored login, the current IMSI and the code
            // read from the dialog's field at request time.
            String url = MoreActivity.this.getString(R.string.card_order_url);

            HashMap<String, String> hashParams = new HashMap<String, String>();
            hashParams.put("method", "rebandImsi");
            hashParams.put("version", "1.0");
            hashParams.put("userId", LoginUtil.getUserInfo(mContext).muid);
            hashParams.put("phone", LoginUtil.getUserInfo(mContext).phone);
            hashParams.put("imsi", PhoneUtil.getImsi(mContext));
            hashParams.put("validateCode", mEtValidCode.getText().toString());

            ResultInfo rInfo = null;
            try {
                String result = mSendRequestJson.executeForString(url, hashParams);
                rInfo = ResultParser.parseResultInfo(result);
            } catch (Exception e) {
                // On failure UNKNOWERROR is posted and null is returned; the null result then also
                // yields the generic retry dialog below when dialogs are allowed.
                e.printStackTrace();
                Message msg = new Message();
                // request failed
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

            // The progress dialog is dismissed in every case, but the result dialogs are skipped
            // when mShowDialog is off.
            if (!mShowDialog) {
                return;
            }

            // "00" means success and "200018" a wrong or expired code. Any other code, a missing
            // code or a null result all get the same retry message.
            if (result != null && result.getResultCode() != null) {
                if (result.getResultCode().equals("00")) {
                    CommTools.createDialog(mContext, "重新绑定成功！", "确定",
                            null).show();
                } else if (result.getResultCode().equals("200018")) {
                    CommTools.createDialog(mContext, "验证码错误或已过期。", "确定",
                            null).show();
                } else {
                    CommTools.createDialog(mContext, "抱歉，请稍后再试。", "确定",
                            null).show();
                }
            } else {
                CommTools.createDialog(mContext, "抱歉，请稍后再试。", "确定", null).show();
            }
        }
    }

    /**
     * Has no progress dialog; progress is shown in the dialog's notice line instead, which this
     * task makes visible.
     */
    private class GetSmsCodeTask extends AsyncTask<Void, Void, ResultInfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The notice is shown in a light colour with a wait message before the request starts,
            // since the SMS may take minutes to arrive.
            mTvNotice.setTextColor(getResources().getColor(
                        R.color.text_res_detail_light));
            mTvNotice.setText("验证码正在获取中，短信可能有3至5分钟的延迟，请耐心等待");
            mTvNotice.setVisibility(View.VISIBLE);
        }

        @Override
        protected ResultInfo doInBackground(Void... params) {
            String url = MoreActivity.this.getString(R.string.card_order_url);

            HashMap<String, String> hashParams = new HashMap<String, String>();
            hashParams.put("method", "getValidateCode");
            hashParams.put("version", "1.0");
            // Only the stored phone number is sent with this request.
            hashParams.put("phone", LoginUtil.getUserInfo(mContext).phone);

            ResultInfo rInfo = null;
            try {
                String result = mSendRequestJson.executeForString(url, hashParams);
                rInfo = ResultParser.parseResultInfo(result);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                // request failed
                msg.what = Constant.UNKNOWERROR;
                mHandler.sendMessage(msg);
            }

            return rInfo;
        }

        @Override
        protected void onPostExecute(ResultInfo result) {
            super.onPostExecute(result);

            // Only "00" counts as sent; a null result from a failed request shows the error text
            // alongside the handler's UNKNOWERROR.
            if (result != null && result.getResultCode() != null
                    && result.getResultCode().equals("00")) {
                mTvNotice.setText("验证码已发送，请注意查收");
            } else {
                mTvNotice.setText("获取验证码出错，请稍后再试");
            }
        }
    }
}
