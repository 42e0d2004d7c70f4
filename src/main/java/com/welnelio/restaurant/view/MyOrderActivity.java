/*
 * Lists the restaurant orders saved in the local orders table, newest first, and lets the user
 * view or cancel one. onCreate opens a writable database through MyOrderHelper, copies each row
 * into a MyOrderInfo list and binds that list to MyOrderAdapter. The same db handle stays open for
 * later deletes and is closed in onDestroy. Tapping a row records its position and shows a detail
 * dialog whose cancel button runs CancelOrderTask; on success the task removes the order from both
 * the list and the table. Outcomes are reported through managed dialogs built in onCreateDialog.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.view.adapter.MyOrderAdapter;
import com.welnelio.restaurant.view.comm.CTApplication;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.MyOrderInfo;
import com.welnelio.restaurant.view.database.MyOrderHelper;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView list;
	
	private List<MyOrderInfo> orderInfos; // 包含界面所需的所有订单信息

	private TextView orderId; // 订单编号展示栏
	
	private MyOrderHelper dbHelper; // 数据库操作对象
	private SQLiteDatabase db; // 数据库对象
	private Cursor cursor; // 读取数据库的游标
	
	private ArrayAdapter<MyOrderInfo> adapter;

	private TextView order_detail_restaurant_name;
	private TextView dining_time;
	private TextView book_time;
	private TextView order_count;
	private TextView order_contact_person;
	private TextView order_contact_phone;

	private int currentPosition; // 当前点击条目的位置（listview从0开始，即首条位置为0）
	
	/**
	 * Set by setOrderDetail to the order last shown in the detail dialog; both the cancel task and
	 * the force-delete button read it.
	 */
	private MyOrderInfo obj; // 订单数据存储对象 
	
	private static final int CANCELORDERSUCCESS = 2; // 取消订单成功
	protected static final int CANCELORDERFAIL = 3; // 取消订单失败
	
	private boolean hasCancelOrder = false; // 避免重复提交取消订单请求（多次点击“取消订单”按钮触发）
	private boolean flag = true;  // 取消订单失败时判断是否弹出“强制删除”按钮（true弹出，false不弹出）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);
	
		list = (ListView)findViewById(R.id.myorderList);
		
		// 为之前下单的条目添加监听器
		list.setOnItemClickListener(this);
		
		
		// 连接数据库
		dbHelper = MyOrderHelper.getInstance(this, "book_restaurant", null, MyOrderHelper.VERSION);
		// Kept open for the activity's lifetime because the cancel paths delete rows through it
		// later.
		db = dbHelper.getWritableDatabase();
		
		
		// 从数据库查询所有订单信息
		cursor = db.query("orders", null, null, null, null, null, "created DESC");
		
		// 读取到订单列表
		orderInfos = new ArrayList<MyOrderInfo>(cursor.getCount());
		if(cursor.getCount()>0){
			
		// The cursor starts before the first row, and each pass advances and then reads; the loop
		// stops once the last row has been read. Columns are read by index, so this depends on the
		// table's column order: index 1 is the order id through index 10 the address, and column 0
		// is not read.
		while (!cursor.isLast()) {
			cursor.moveToNext();
			MyOrderInfo orderInfo = new MyOrderInfo();

			// 依次获取表中字段
			String id = cursor.getString(1);
			String rid = cursor.getString(2);
			String rname = cursor.getString(3);
			// Both dates are read as longs and later passed to new Date, so they are epoch
			// milliseconds.
			long orderdate = cursor.getLong(4);
			long diningdate = cursor.getLong(5);
			String name = cursor.getString(6);
			String phone = cursor.getString(7);
			String total = cursor.getString(8);
			String note = cursor.getString(9);
			String address = cursor.getString(10);

			// 将字段值置入对象
			orderInfo.setOrderId(id);
			orderInfo.setRestaurantId(rid);
			orderInfo.setRestaurantName(rname);
			orderInfo.setOrderDate(orderdate);
			orderInfo.setDiningDate(diningdate);
			orderInfo.setName(name);
			orderInfo.setPhone(phone);
			orderInfo.setTotal(total);
			orderInfo.setNote(note);
			orderInfo.setRestaurantAddress(address);

			// 将对象添加到list中
			orderInfos.add(orderInfo);
		
			}
		} else {  
			// With no orders, the button on the NODATA dialog finishes the activity.
			if(mShowDialog) showDialog(Constant.NODATA);
		}
		cursor.close();
		
		// 绑定适配器
		adapter = new MyOrderAdapter(this, orderInfos, list);
		list.setAdapter(adapter);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Kept in a field because the force-delete handler in onCreateDialog reads it later.
		currentPosition = position; // 获取当前条目所在位置
		
		// 展示订单详细数据
		showDetailDialog();
	}
	
	// 显示订单详细数据
	private void showDetailDialog() {
		
		// 获取对话框布局视图
		View order = LayoutInflater.from(this)
				.inflate(R.layout.alert_dialog_order_detail, null);
		
		// 设置订单详细数据
		setOrderDetail(order, currentPosition);
		
		// 获取显示详细信息的对话框
		AlertDialog detailDialog = new AlertDialog.Builder(this)
						            .setTitle("订单详情")
						            .setView(order)
						            .setPositiveButton("返回",new DialogInterface.OnClickListener() {
										
										// An empty handler still closes the dialog, because
										// AlertDialog buttons dismiss on press.
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											
										}
									})
						            .setNegativeButton("取消订单",new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
											// hasCancelOrder blocks a second request until the
											// task finishes; every branch of onPostExecute clears
											// it again.
											if(!hasCancelOrder){ // 防止重复点击
												hasCancelOrder=true;
												new CancelOrderTask().execute();
											}
											
										}
									})
						            .create();
		if(mShowDialog) detailDialog.show();
					
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		
		
		case CANCELORDERSUCCESS:
			dialog = new AlertDialog.Builder(this)
							.setTitle("提示")
							.setMessage("取消订单成功")
							.setPositiveButton("确定", null)
							.create();
			break;
			
		case CANCELORDERFAIL:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setPositiveButton("确定", null);
			// flag is read when this dialog is built, and showDialog builds it once, so whether
			// the force-delete button appears depends on flag at the first failure.
			if (flag) {
				builder.setNeutralButton("强制删除", new DialogInterface.OnClickListener() {
										
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes the entry at the stored position and deletes the table row by
						// the id of obj, the order last shown in the detail dialog.
						orderInfos.remove(currentPosition);
						adapter.notifyDataSetChanged();
						db.delete("orders", "id=?", new String[]{obj.getOrderId()});
					}
				});
			}
			
			dialog = builder.setMessage("取消订单失败").create();
			break;
			
		case Constant.NODATA:
			dialog=new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("您还没有任何订单")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							
						}
					})
					.create();
			break;
		case Constant.UNKNOWERROR:
			dialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage(getString(R.string.networkerror))
                    .setPositiveButton("确定", null)
                    .create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
		
	}
	
	/*
	 * 描述：将订单详细数据放置到展示界面的正确位置
	 */
	private void setOrderDetail(View order,int currentPosition){
		
		
		order_detail_restaurant_name = (TextView)order.findViewById(R.id.order_detail_restaurant_name);
		orderId = (TextView)order.findViewById(R.id.order_detail_number);
		dining_time = (TextView)order.findViewById(R.id.dining_time);
		book_time = (TextView)order.findViewById(R.id.book_time);
		order_count = (TextView)order.findViewById(R.id.order_count);
		order_contact_person = (TextView)order.findViewById(R.id.order_contact_person);
		order_contact_phone = (TextView)order.findViewById(R.id.order_contact_phone);
				
		// currentPosition must index into orderInfos; obj becomes the order that a following
		// cancel refers to.
		obj = orderInfos.get(currentPosition);
		
		order_detail_restaurant_name.setText(obj.getRestaurantName());
		orderId.setText(obj.getOrderId());
		long time=obj.getDiningDate();
		// Both timestamps use this pattern: year-month-day, then 24-hour hours and minutes in
		// local time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(time);
		dining_time.setText(sdf.format(date));
		time=obj.getOrderDate();
		Date date1=new Date(time);
		book_time.setText(sdf.format(date1));
		order_count.setText(obj.getTotal());
		order_contact_person.setText(obj.getName());
		order_contact_phone.setText(obj.getPhone());
				
		
		
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Closes the shared handle only if it is still open.
		if (db!=null&&db.isOpen()) {
			db.close();
		}
	}
	
	// 取消订单（异步方式）
	class CancelOrderTask extends AsyncTask<Void, Void, Boolean> {

		private Dialog dialog;

		// The order this task cancels, captured when the task is created.
		private final MyOrderInfo order = obj;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mShowDialog){
				// Dismissing this cancelable progress dialog does not stop the request running in
				// the background.
				dialog = ProgressDialog.show(MyOrderActivity.this, "提示", "请求发送中...");
				dialog.setCancelable(true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			String url = getString(R.string.order_url);

			HashMap<String, String> hashParams = new HashMap<String, String>();
			// The request has a form parameter method=cancel and a req parameter holding JSON
			// built from hashReq, which carries the order id, the contact phone as clientId and
			// the current province code.
			hashParams.put("method", "cancel");

			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.1");
			hashReq.put("orderId", obj.getOrderId());
			hashReq.put("orderSource", "4");
			hashReq.put("clientId", obj.getPhone());
			hashReq.put("provinceCode", ((CTApplication) getApplication()).getCurrentProvinceCode());

			hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());

			try {
				String jsonString = HttpHelper.doRequestForString(MyOrderActivity.this, url, 0, hashParams);
				
				// A null or empty response body counts as failure.
				if (jsonString == null || "".equals(jsonString)) {
					return false;
				}
				JSONObject json = new JSONObject(jsonString);
				String code = json.optString("result");
				// Success requires a result field equal to "00"; any other code, a missing field
				// or a parse error returns false.
				if (code != null && code.equals("00")) {

					return true;
				}

			} catch (Exception e) {
				e.fillInStackTrace();
				hasCancelOrder = false;
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
		
			// On success the order is removed from the list and the table before the success
			// dialog appears. If that local cleanup throws, flag is set to false so the failure
			// dialog offers no force-delete. A server-side failure sets flag to true, so the user
			// can still delete the local row.
			if (result) {
				try {
					orderInfos.remove(order);
					adapter.notifyDataSetChanged();
					db.delete("orders", "id=?", new String[]{order.getOrderId()});
					if(mShowDialog) showDialog(CANCELORDERSUCCESS);
					hasCancelOrder = false;
				} catch (Exception e) {
					flag = false;
					if(mShowDialog) showDialog(CANCELORDERFAIL);
					hasCancelOrder = false;
					e.printStackTrace();
				}
			} else {
				flag = true;
				if(mShowDialog) showDialog(CANCELORDERFAIL);
				hasCancelOrder = false;
			}
		}

	}



}
