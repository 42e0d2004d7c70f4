/*
 * Lets the signed-in user pick or type a reason for cancelling a food card subscription and sends
 * it to the card order service. onClick checks the reason and the SIM, then starts
 * UnsubscribeCardTask, keeping only one live task in mUnsubscribeCardTask. The task posts the
 * request off the UI thread and parses the reply. On result code "00" it may send an SMS that the
 * server specifies, then shows the server's message, whose button closes the screen. The note
 * field and its radio button are linked by focus and check listeners, so typing in the field
 * selects the free-text reason.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.SubscribeResultInfo;
import com.welnelio.restaurant.parser.SubscribeResultParser;
import com.welnelio.restaurant.view.R;
import com.welnelio.statapi.PhoneUtil;
import com.welnelio.shareModule.utils.StringUtil;

import java.util.HashMap;

public class FoodCardUnsubscribeActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the latest request. It is replaced on each submit and is also read by the progress
     * dialog's cancel listener.
     */
    private UnsubscribeCardTask mUnsubscribeCardTask;

    private RadioGroup mRgReason;
    private Button mBtnOK;
    private EditText mEtNote;
    private RadioButton mRdoNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_card_unsubscribe);

        mRgReason = (RadioGroup) findViewById(R.id.rgReason);
        mBtnOK = (Button) findViewById(R.id.btnOK);
        mEtNote = (EditText) findViewById(R.id.etNote);
        mRdoNote = (RadioButton) findViewById(R.id.rdoNote);

        mBtnOK.setOnClickListener(this);
        mEtNote.setOnFocusChangeListener(this);
        mRdoNote.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnOK:
            // A value of -1 means no button in the group is checked.
            int reasonId = mRgReason.getCheckedRadioButtonId();
            if (reasonId == -1) {
                if (mShowDialog)
                    Toast.makeText(mContext, "请选择退订原因！", Toast.LENGTH_LONG).show();
                break;
            }
            String reason = null;
            // For the free-text option the reason comes from the note field, otherwise from the
            // checked button's label. Either way an empty result is rejected below.
            if (reasonId == R.id.rdoNote) {
                reason = mEtNote.getText().toString();
            } else {
                reason = ((RadioButton) findViewById(reasonId)).getText().toString();
            }

            if (StringUtil.isEmpty(reason)) {
                if (mShowDialog)
                    Toast.makeText(mContext, "请填写退订原因！", Toast.LENGTH_LONG).show();
                break;
            }

            // An empty IMSI is treated as no SIM: the handler gets NOSIMCARD and nothing is sent.
            // The same IMSI goes into the request.
            if (StringUtil.isEmpty(PhoneUtil.getImsi(mContext))) {
                Message msg = new Message();
                msg.what = Constant.NOSIMCARD;
                mHandler.sendMessage(msg);
                break;
            }

            // An unfinished earlier task is cancelled before a new one starts, so repeated taps
            // leave only the newest task running.
            if (mUnsubscribeCardTask != null && mUnsubscribeCardTask.getStatus() != AsyncTask.Status.FINISHED) {
                mUnsubscribeCardTask.cancel(true);
            }
            mUnsubscribeCardTask = new UnsubscribeCardTask();
            // Parameter order is user id, phone, reason; doInBackground reads them by position 0,
            // 1 and 2.
            mUnsubscribeCardTask.execute(LoginUtil.getUserInfo(mContext).muid, LoginUtil.getUserInfo(mContext).phone, reason);
            break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
        case R.id.etNote:
            // Focusing the note checks its radio button, and onCheckedChanged moves focus back to
            // the note. Either entry point therefore selects the free-text reason.
            if (hasFocus) {
                RadioButton rdo = (RadioButton) findViewById(R.id.rdoNote);
                rdo.setChecked(true);
            }
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.rdoNote:
            if (isChecked) {
                mEtNote.requestFocus();
            }
            break;
        }
    }

    /**
     * Returns null when the request or the parse throws.
     */
    private class UnsubscribeCardTask extends AsyncTask<String, Void, DataSet<SubscribeResultInfo>> {
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog appears only when the activity reports that dialogs are shown.
            // Cancelling it dismisses it and cancels the current task.
            if (((BaseActivity) mContext).isShowDialog()) {
                dialog = ProgressDialog.show(mContext, "提示", "数据发送中...", true, true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        if (mUnsubscribeCardTask != null && mUnsubscribeCardTask.getStatus() != AsyncTask.Status.FINISHED) {
                            mUnsubscribeCardTask.cancel(true);
                        }
                    }
                });
                dialog.setCancelable(true);
            }
        }

        @Override
        protected DataSet<SubscribeResultInfo> doInBackground(String... params) {
            String userId = params[0];
            String phone = params[1];
            String reason = params[2];

            String url = mContext.getString(R.string.card_order_url);

            HashMap<String, String> hashParams = new HashMap<String, String>();
            hashParams.put("method", "unsubscribe");
            hashParams.put("version", "1.1");
            hashParams.put("userId", userId);
            hashParams.put("phone", phone);
            hashParams.put("imsi", PhoneUtil.getImsi(mContext));
            hashParams.put("description", reason);
            // channelName carries a manifest metadata value read through CommTools.getMetaData.
            hashParams.put("channelName", CommTools.getMetaData(mContext, "BaiduMobAd_CHANNEL"));

            DataSet<SubscribeResultInfo> dataSet = null;
            try {
                // On any exception the handler gets UNKNOWERROR and null is returned, which
                // onPostExecute treats as a failure.
                String result = mSendRequestJson.executeForString(url, hashParams);

                dataSet = SubscribeResultParser.parseSubscribeResult(result);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = Constant.UNKNOWERROR;
                mHandler.sendMessage(msg);
            }
            return dataSet;
        }

        @Override
        protected void onPostExecute(DataSet<SubscribeResultInfo> result) {
            super.onPostExecute(result);
            if (dialog != null)
                dialog.dismiss();
            // Only result code "00" counts as success. A null set or any other code leads to the
            // failure dialog.
            if (result != null && result.getResultCode() != null && result.getResultCode().equals("00")) {
                if (result.getList() != null && result.getList().size() > 0) {
                    // Only the first list entry is used. An empty list on success shows nothing
                    // and leaves the screen open.
                    SubscribeResultInfo sInfo = result.getList().get(0);
                    // 发短信
                    if (sInfo != null && sInfo.getFalg() != null && sInfo.getFalg().equals("1") && sInfo.getSendNoSN() != null
                            && sInfo.getSendMsgSN() != null) {
                        // Reached only when the flag is "1" and both number and text are non-null.
                        // The text goes out with no sent or delivery intents, so its outcome is
                        // not reported.
                        SmsManager sms = SmsManager.getDefault();
                        sms.sendTextMessage(sInfo.getSendNoSN(), null, sInfo.getSendMsgSN(), null, null);
                    }
                    // 弹出退订提示
                    if (sInfo != null && sInfo.getMessage() != null) {
                        // Confirming the server message closes this screen. With no message,
                        // nothing is shown.
                        CommTools.createDialog(mContext, sInfo.getMessage(), "确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                    }
                }
            } else {
                // The failure dialog has a null listener, so the screen stays open for another
                // try.
                CommTools.createDialog(mContext, "退订失败，请稍后再试。", "确定", null).show();
            }
        }

    }
}
