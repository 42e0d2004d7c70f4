/*
 * Screen for sending an app-share request to one or more friends' phone numbers. Every onResume
 * starts GetSharedAppMsg, which fetches a note text from the share service and shows it in
 * mTvNote. The add button runs GetContactDataTask, which loads contacts into mContactData;
 * showContactList then opens a multi-select dialog whose ticks collect in mCheckedIds and are
 * appended to the friend field as Name:number entries. The OK button validates both numbers,
 * builds mFriendPhone and runs SendSharedAppMsg; on success the SUCCESS dialog finishes the
 * activity. All three tasks share the single progress dialog field mPd.
 */
package com.welnelio.restaurant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.ShareInfo;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.statapi.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TellFriendActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Dialog id passed to showDialog by SendSharedAppMsg and matched in onCreateDialog; no other
     * id builds a dialog here.
     */
    private static final int SUCCESS = 1;
    private EditText mEtName;
    private EditText mEtPhone;
    private EditText mEtFriendPhone;
    private TextView mTvNote;
    private ProgressDialog mPd;
    /**
     * Validated friend numbers, each followed by "|": for numbers A and B it holds "A|B|". Rebuilt
     * on each OK click and read by SendSharedAppMsg.onPreExecute.
     */
    private String mFriendPhone = "";
    /**
     * The user's own number, stored only after the OK click has read it from mEtPhone.
     */
    private String mPhone = "";
    private GetSharedAppMsg mGetSharedAppMsg;
    /**
     * Kept so that a second add click can cancel a load that is still running before starting a
     * new one.
     */
    private GetContactDataTask mGetContactData;
    /**
     * Contact rows as maps with keys "Id", "Name" and "Number"; replaced as a whole at the end of
     * each load and read by the adapter and the picker's OK handler.
     */
    private ArrayList<Map<String, Object>> mContactData = null;

    /**
     * Used only on the N200 path, where columns are read by position 0 to 3, so this order must
     * match the getInt/getString calls there.
     */
    private final String NUM_PROJECTION3[] = new String[] { // 数组容器
    ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
            ContactsContract.CommonDataKinds.Phone.NUMBER };

    /**
     * Columns for the contacts table query; COL_ID, COL_NAME and COL_HAS_PHONE are positions in
     * this array.
     */
    private String[] selectCol = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER
             };
    private final int COL_ID = 0;
    private final int COL_NAME = 1;
    private final int COL_HAS_PHONE = 2;

    /**
     * Columns for the per-contact phone query; COL_PHONE_NUMBER and COL_PHONE_ID are positions in
     * this array.
     */
    private String[] selPhoneCols = {
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone._ID
             };
    private final int COL_PHONE_NUMBER = 0;
    private final int COL_PHONE_ID = 1;
    /**
     * "Id" values of rows ticked in the current picker; cleared each time the list is shown and
     * changed only by the checkbox listeners set in getView.
     */
    private ArrayList<Integer> mCheckedIds = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tell_friend);

        mEtName = (EditText) findViewById(R.id.etName);
        mEtPhone = (EditText) findViewById(R.id.etPhone);
        // Pre-fills name and phone only for a logged-in user with stored info; otherwise both
        // fields start empty.
        if (LoginUtil.isLogin(this) && LoginUtil.getUserInfo(this) != null) {
            mEtPhone.setText(LoginUtil.getUserInfo(this).phone);
            mEtName.setText(LoginUtil.getUserInfo(this).realname);
        }
        mEtFriendPhone = ((EditText) findViewById(R.id.etFriendPhone));
        // On every focus change the cursor moves to the end of the text, so typing continues after
        // the entries the picker added.
        mEtFriendPhone
                .setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        mEtFriendPhone.setSelection(mEtFriendPhone.getText()
                                .length());
                    }
                });
        mTvNote = (TextView) findViewById(R.id.tvNote);

        Button chooseChontact = (Button) findViewById(R.id.btnAdd);
        chooseChontact.setOnClickListener(this);

        Button submit = (Button) findViewById(R.id.btnOK);
        submit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task is created on each resume because an AsyncTask instance can be executed only
        // once.
        mGetSharedAppMsg = new GetSharedAppMsg();
        mGetSharedAppMsg.execute();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case SUCCESS:
                // The dialog's button finishes the activity, so a successful share leaves this
                // screen.
                dialog = CommTools.createDialog(mContext, "软件分享成功",
                        R.drawable.wawa_smile, "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                TellFriendActivity.this.finish();
                            }
                        });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Cancelling with cancel(true) means the old task's onPostExecute is not called, so only
        // the newest load opens the picker.
        if (view.getId() == R.id.btnAdd) {
            if (mGetContactData != null) {
                mGetContactData.cancel(true);
                mGetContactData = null;
            }
            mGetContactData = new GetContactDataTask();
            mGetContactData.execute();
        } else if (view.getId() == R.id.btnOK) {
            // Checks run in this order: own number present, friend field present, own number
            // valid, then each friend entry; the first failure focuses its field and shows a
            // toast.
            if (mEtPhone.getText().length() <= 0) {
                mEtPhone.requestFocus();
                Toast.makeText(this, "请填写您的电话号码", Toast.LENGTH_LONG).show();
            } else if (mEtFriendPhone.getText().length() <= 0) {
                mEtFriendPhone.requestFocus();
                Toast.makeText(this, "请选择您的好友电话号码", Toast.LENGTH_LONG).show();
            } else {
                mPhone = mEtPhone.getText().toString();
                if (CommTools.isValidPhoneNum(mPhone)) {
                    // The picker leaves a trailing comma, which String.split drops: "Ann:A,Bob:B,"
                    // gives ["Ann:A", "Bob:B"], which the loop turns into mFriendPhone "A|B|".
                    String[] mFriendPhoneNumString = mEtFriendPhone.getText()
                            .toString().split(",");
                    // Reset so that numbers collected by an earlier click, including one aborted
                    // by an invalid entry, are not sent again.
                    mFriendPhone = "";
                    for (String friendPhone : mFriendPhoneNumString) {
                        // friendPhone 可能是 Name:number 的格式
                        if (friendPhone.indexOf(":") != -1) {
                            // Keeps the text after the first colon, so the picker's "Ann:A"
                            // becomes "A"; an entry with no colon is checked as typed.
                            friendPhone = friendPhone.split(":")[1];
                        }
                        if (CommTools.isValidPhoneNum(friendPhone)) {
                            mFriendPhone += friendPhone + "|";
                        } else {
                            Toast.makeText(
                                    this,
                                    "好友电话号码“" + friendPhone + "”无效，请重新输入",
                                    Toast.LENGTH_LONG).show();
                            mEtFriendPhone.requestFocus();
                            // The first invalid entry stops the whole submission and nothing is
                            // sent.
                            return;
                        }
                    }

                    SendSharedAppMsg mSendSharedAppMsg = new SendSharedAppMsg();
                    mSendSharedAppMsg.execute();
                } else {
                    mEtPhone.requestFocus();
                    Toast.makeText(this, "您的电话号码有误，请重新填写", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Loads contacts on a background thread into a local list, publishes it to mContactData, then
     * dismisses the progress dialog and opens the picker on the UI thread.
     */
    private class GetContactDataTask extends AsyncTask<Void, Void, Void> {
        ArrayList<Map<String, Object>> tempContactData = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Overwrites the shared mPd reference, so whichever task started last owns it.
            mPd = ProgressDialog.show(TellFriendActivity.this, "提示", "数据加载中...");
            mPd.setCancelable(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            tempContactData = new ArrayList<Map<String, Object>>();
            // Two query paths are chosen by PhoneUtil.getModel(): a model of N200 reads the phone
            // table directly, while any other model reads contacts and then each contact's
            // numbers.
            if (PhoneUtil.getModel().equals("N200")) {
                try {
                    Cursor cursor = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            NUM_PROJECTION3, null, null, null); // 数组
                    // Rows are kept only when the has-phone column reads "1". Any exception is
                    // printed and the list keeps whatever rows were added before it.
                    if (cursor != null && cursor.getCount() > 0)
                    {
                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {
                            int personId = cursor.getInt(0);
                            String s = cursor.getString(1);
                            String n = cursor.getString(2);
                            String p = cursor.getString(3);
                            if (n.equals("1")) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("Id", personId);
                                map.put("Name", s);
                                map.put("Number", p);
                                tempContactData.add(map);
                            }
                            cursor.moveToNext();
                        }
                    }


                    if(cursor != null)
                    {
                        cursor.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The selection skips contacts with a null or empty name or without a phone
                // number, and the results are sorted by name using localized collation.
                String select = "((" + ContactsContract.Contacts.DISPLAY_NAME
                        + " NOTNULL) AND ("
                        + ContactsContract.Contacts.HAS_PHONE_NUMBER
                        + "=1) AND ("
                        + ContactsContract.Contacts.DISPLAY_NAME + " != '' ))";

                Cursor c = getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI, selectCol, select,
                        null, ContactsContract.Contacts.DISPLAY_NAME
                                + " COLLATE LOCALIZED ASC");
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        int id = c.getInt(COL_ID);

                        // For each contact with a phone, a second query filtered by CONTACT_ID
                        // returns one map per number, all with the contact's name; a contact with
                        // two numbers yields two rows.
                        if (c.getInt(COL_HAS_PHONE) > 0) {
                            String name = c.getString(COL_NAME);
                            Cursor cNum = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    selPhoneCols,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                            + "=" + id, null, null);
                            // moveToFirst returns false when there are no rows, so a contact
                            // without phone rows adds nothing.
                            if (cNum != null && cNum.moveToFirst()) {
                                do {
                                    String phoneNumber = cNum
                                            .getString(COL_PHONE_NUMBER);
                                    int personId = cNum.getInt(COL_PHONE_ID);

                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("Id", personId);
                                    map.put("Name", name);
                                    map.put("Number", phoneNumber);
                                    tempContactData.add(map);
                                } while (cNum.moveToNext());
                            }

                            if(cNum != null)
                            {
                                cNum.close();
                            }
                        }
                    } while (c.moveToNext());
                }

                if (c != null) {
                    c.close();
                }
            }

            // Published only after the whole list is built; onPostExecute runs after
            // doInBackground returns, so the picker sees the full list.
            mContactData = tempContactData;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mPd != null) {
                mPd.dismiss();
            }

            showContactList();
        }

    }

    private void showContactList() {
        // An empty or missing list shows a toast and no dialog.
        if ((mContactData == null) || (mContactData.size() == 0)) {
            Toast.makeText(this, "联系人列表为空！", Toast.LENGTH_LONG).show();
        } else {
            // 初始化listview
            ListView listView = new ListView(this);
            listView.setFadingEdgeLength(0);
            listView.setDivider(null);// 去除每条之间的分隔线
            MultiPickAdapter adapter = new MultiPickAdapter(this);
            listView.setAdapter(adapter);

            // 设置listview的点击事件
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int arg2, long arg3) {
                    // Tapping anywhere on a row toggles its checkbox, which triggers the checkbox
                    // listener and updates mCheckedIds just as a direct tap would.
                    CheckBox cb = (CheckBox) arg1.findViewById(R.id.chkChecked);
                    cb.setChecked(!cb.isChecked());
                }
            });
            // Each picker starts with nothing ticked; picks from earlier pickers are already in
            // the friend field as text.
            mCheckedIds.clear();
            // The picker opens only while mShowDialog is true; otherwise the loaded list is not
            // shown.
            if (mShowDialog) {
                new AlertDialog.Builder(this)
                        .setTitle("选择好友")
                        .setView(listView)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        String phone = mEtFriendPhone.getText()
                                                .toString();
                                        // Adds a separator when the field is non-empty and doesn't
                                        // already end with a comma: "A" becomes "A,", and a pick
                                        // of Ann then makes it "A,Ann:A1,".
                                        if (!phone.equals("")
                                                && phone.lastIndexOf(",") != phone
                                                        .length() - 1) {
                                            phone = phone + ",";
                                        }
                                        // Output follows mContactData order, not the order boxes
                                        // were ticked; the inner break stops one contact row being
                                        // added twice even if its id appears twice in
                                        // mCheckedIds.
                                        for (int m = 0; m < mContactData.size(); m++) {
                                            Map<String, Object> map = mContactData
                                                    .get(m);
                                            // Matches on the "Id" value, not the list position:
                                            // the checkbox listener stores "Id", so mCheckedIds
                                            // holds "Id" values. Under the N200
                                            // branch "Id" is the phone row id, elsewhere also the
                                            // phone row id, so two numbers of one contact are
                                            // picked separately.
                                            for (int i : mCheckedIds) {
                                                if (i == Integer.valueOf(map
                                                        .get("Id").toString())) {
                                                    phone += map.get("Name")
                                                            + ":"
                                                            + map.get("Number")
                                                            + ",";
                                                    break;
                                                }
                                            }
                                        }
                                        // The cursor moves to the end so that further typing
                                        // follows the added entries.
                                        mEtFriendPhone.setText(phone);
                                        mEtFriendPhone.setSelection(mEtFriendPhone
                                                .getText().length());
                                    }
                                }).setNegativeButton("取消", null).show();
            }
        }

    }

    // 自定义适配器
    private class MultiPickAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own context for inflating rows; it is the activity passed in by
         * showContactList.
         */
        private Context mContext;

        public MultiPickAdapter(Context context) {
            mContext = context;
        }

        @Override
        public long getItemId(int arg0) {
            return (long) arg0;
        }

        @Override
        public int getCount() {
            // Counts and items are read from mContactData on every call, with no copy taken.
            return mContactData.size();
        }

        // 获取联系人列表中的一条数据
        @Override
        public Map<String, Object> getItem(int position) {
            return mContactData.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // A fresh row is inflated on every call and convertView is ignored, so no stale
            // listener from a recycled row can touch mCheckedIds; setChecked below runs before
            // the listener is attached for the same reason.
            View v = LayoutInflater.from(mContext).inflate(
                    R.layout.multi_pick_contact_list_item, null);// 根据布局文件获取一个视图
            final Map<String, Object> map = getItem(position);
            TextView name = (TextView) v.findViewById(R.id.tvName);
            name.setText(map.get("Name").toString());

            TextView number = (TextView) v.findViewById(R.id.tvPhone);
            number.setText(map.get("Number").toString());

            CheckBox cb = (CheckBox) v.findViewById(R.id.chkChecked);
            // Restores the tick from mCheckedIds by comparing Integer values, so a row that is
            // redrawn after scrolling keeps its state.
            if (mCheckedIds.contains(map.get("Id"))) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {

                    // Ticking appends the row's "Id"; unticking removes matching entries from
                    // mCheckedIds.
                    int id = Integer.valueOf(map.get("Id").toString());
                    if (isChecked) {
                        mCheckedIds.add(id);
                    } else {
                        for (int i = 0; i < mCheckedIds.size(); i++) {
                            if (mCheckedIds.get(i) == id) {
                                mCheckedIds.remove(i);
                            }
                        }
                    }
                }
            });

            return v;
        }
    }

    /**
     * Reads the product id from the manifest meta-data on the UI thread, fetches the note text in
     * the background, and then shows it or reports a failure.
     */
    private class GetSharedAppMsg extends AsyncTask<Void, Void, String> {
        private String productId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPd = ProgressDialog.show(TellFriendActivity.this, "提示", "数据加载中...");
            mPd.setCancelable(true);

            try {
                ApplicationInfo appInfo = getPackageManager()
                        .getApplicationInfo(getPackageName(),
                                PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Bundle b = appInfo.metaData;
                    if (b != null) {
                        // productId stays null when there is no meta-data or the package lookup
                        // fails, and is still sent as samClassid.
                        productId = b.getString("STAT_PRODUCT_ID");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return getShareAppMsg(TellFriendActivity.this, productId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mPd != null && mPd.isShowing()) {
                mPd.dismiss();
            }
            // A null or empty result, which getShareAppMsg returns on any failure, sends a message
            // with what set to Constant.UNKNOWERROR to mHandler instead.
            if ((result != null) && (!result.equals(""))) {
                // After the note is replaced, the ScrollView is scrolled back to its top.
                mTvNote.setText(result);
                ((ScrollView) findViewById(R.id.sv)).scrollTo(0, 0);
            } else {
                Message message = new Message();
                message.what = Constant.UNKNOWERROR;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Builds a ShareInfo on the UI thread from the checked form values, posts it in the
     * background, and then shows the SUCCESS dialog or sends an error message.
     */
    private class SendSharedAppMsg extends AsyncTask<Void, Void, Boolean> {
        private ShareInfo share = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPd = ProgressDialog.show(TellFriendActivity.this, "提示", "软件分享中...");
            mPd.setCancelable(true);

            // The package lookup comes first inside the try, so if it throws, share exists but the
            // user's number, name and friend numbers are left unset.
            try {
                share = new ShareInfo();
                ApplicationInfo appInfo = getPackageManager()
                        .getApplicationInfo(getPackageName(),
                                PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Bundle b = appInfo.metaData;
                    if (b != null) {
                        String productId = b.getString("STAT_PRODUCT_ID");
                        share.classid = productId;
                    }
                }

                share.userPhonenum = mPhone;
                String name = mEtName.getText().toString();
                // A blank name is sent as "", never left unset.
                if ((name == null) || name.equals("")) {
                    share.userName = "";
                } else {
                    share.userName = name;
                }
                share.senderPhonenum = mFriendPhone;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return sendShareAppMsg(TellFriendActivity.this, share);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mPd != null && mPd.isShowing()) {
                mPd.dismiss();
            }
            // Both outcomes are handled only while mShowDialog is true; otherwise the result is
            // dropped after the progress dialog closes.
            if (mShowDialog) {
                if (result) {
                    showDialog(SUCCESS);
                } else {
                    Message message = new Message();
                    message.what = Constant.UNKNOWERROR;
                    mHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Posts form parameters "method" and "req", where "req" is JSON holding samClassid. It returns
     * the response's "context" only when "resultCode" is "00":
     * {"resultCode":"00","context":"text"} gives "text". Any other code, an empty response or an
     * exception gives null.
     */
    private String getShareAppMsg(Context context, String classId) {
        String url = context.getResources().getString(
                com.welnelio.shareModule.R.string.soft_share_url);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "getShareAppMsg");

        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("samClassid", classId);
        params.put("req", CommTools.getJSONObject(req).toString());
        String responseStr = null;
        String message = null;
        try {
            responseStr = HttpHelper.doRequestForString(this, url, 0, params);
            if ((responseStr != null) && (!"".equals(responseStr))) {
                JSONObject jsonRes = new JSONObject(responseStr);
                String resultCode = jsonRes
                        .optString("resultCode");
                // optString returns "" for a missing key, so a response without "resultCode" falls
                // through and message stays null.
                if (resultCode != null && resultCode.equals("00")) {
                    message = jsonRes
                            .optString("context");
                }
            }
        } catch (Exception e) {
            // fillInStackTrace neither prints nor rethrows, so a failure reaches the caller only
            // as the null return.
            e.fillInStackTrace();
            return null;
        }
        return message;
    }

    /**
     * Sends the share request with classid, device and user ids from PhoneUtil, the user's number
     * and name, and the "|"-joined friend numbers. It returns true only for a response whose
     * "resultCode" is "00".
     */
    private boolean sendShareAppMsg(Context context, ShareInfo share) {
        boolean result = false;
        String url = context.getResources().getString(
                com.welnelio.shareModule.R.string.soft_share_url);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "sendShareAppMsg");

        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("samClassid", share.classid);
        req.put("samDeviceId", PhoneUtil.getEsn(context));
        req.put("samUserId", PhoneUtil.getImsi(context));
        req.put("samUserPhonenum", share.userPhonenum);
        req.put("samUserName", share.userName);
        req.put("samSenderPhonenum", share.senderPhonenum);

        params.put("req", CommTools.getJSONObject(req).toString());

        String responseStr = null;
        try {
            responseStr = HttpHelper.doRequestForString(this, url, 0, params);
            if ((responseStr != null) && (!"".equals(responseStr))) {
                JSONObject jsonRes = new JSONObject(responseStr);
                String resultCode = jsonRes
                        .optString("resultCode");
                if (resultCode != null && resultCode.equals("00"))
                    result = true;
            }
        } catch (Exception e) {

            // Any exception, such as a network failure or a JSON parse error, is swallowed and
            // reported to the caller only as false.
            e.fillInStackTrace();
            return false;
        }
        return result;
    }

}
