/*
 * Builds a dialog with no window title from the comm_module_dialog layout, holding a title,
 * message, picture, optional custom content view and up to two buttons. Every constructor runs
 * init, which sets the layout and caches its views, so the setters can write straight into them
 * afterwards. Callers then configure the dialog and call show.
 */
package com.welnelio.shareModule.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.shareModule.R;

/**
  * @ClassName:     CustomDialog
  * @Description: 客规化 Dialog
  *  
  */
public class CustomDialog extends Dialog implements DialogInterface{

	/**
	 * Zero means no resource; the setters then keep the layout's default picture or add no title
	 * icon.
	 */
	private int picResId, iconResId;
	private String title, msg;
	private String positiveButtonText, negativeButtonText;
	private View view;
	private OnClickListener onPositiveClickListener, onNegativeClickListener;
	private TextView mTvTitle, mTvMsg;
	private Button mBtnPositive, mBtnNegative;
	private ImageView mImgPic;
	private ViewGroup mViewContent;

	public CustomDialog(Context context) {
		super(context);
		init();
	}

	public CustomDialog(Context context, int theme){
		super(context, theme);
		init();
	}
	
	public CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener){
		super(context, cancelable, cancelListener);
		init();
	}

	private void init(){
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.comm_module_dialog);

		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvMsg = (TextView) findViewById(R.id.tvMsg);
		mBtnPositive = (Button) findViewById(R.id.btnOK);
		mBtnNegative = (Button) findViewById(R.id.btnCancel);
		mImgPic = (ImageView) findViewById(R.id.imgPic);
		mViewContent = (ViewGroup) findViewById(R.id.layoutContent);
	}
	
	public OnClickListener getOnPositiveClickListener() {
		return onPositiveClickListener;
	}

	public OnClickListener getOnNegativeClickListener() {
		return onNegativeClickListener;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * This String overload writes to the layout's own title text, not to the window title removed
	 * in init.
	 */
	public void setTitle(String title) {
		this.title = title;
		mTvTitle.setText(this.title);
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
		mTvMsg.setText(this.msg);
	}

	public String getPositiveButtonText() {
		return positiveButtonText;
	}

	public String getNegativeButtonText() {
		return negativeButtonText;
	}
	
	public void setPositiveButton(String text, OnClickListener listener) {
		this.positiveButtonText = text;
		this.onPositiveClickListener = listener; 
		// A null text hides the button. Otherwise a click calls the listener with which 0 and then
		// dismisses the dialog, and the dismiss also happens when the listener is null.
		if (this.positiveButtonText != null) {
			mBtnPositive.setText(this.positiveButtonText);
			mBtnPositive.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onPositiveClickListener != null) {
						onPositiveClickListener.onClick(CustomDialog.this, 0);
					}
					CustomDialog.this.dismiss();
				}
			});
		}else{
			mBtnPositive.setVisibility(View.GONE);
		}
	}
	
	public void setNegativeButton(String text, OnClickListener listener) {
		this.negativeButtonText = text;
		this.onNegativeClickListener = listener; 

		// Same rules as the positive button; both buttons report which as 0, so one listener
		// shared by the two can't tell them apart.
		if (this.negativeButtonText != null) {
			mBtnNegative.setText(this.negativeButtonText);
			mBtnNegative.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onNegativeClickListener != null) {
						onNegativeClickListener.onClick(CustomDialog.this, 0);
					}
					CustomDialog.this.dismiss();
				}
			});
		}else{
			mBtnNegative.setVisibility(View.GONE);
		}
	}

	/**边框图片*/
	public void setPicResource(int resId) {
		this.picResId = resId;
		if (picResId != 0) {
			mImgPic.setImageResource(picResId);
		}
	}

	/**标题ICON*/
	public void setIconResource(int resId){
		this.iconResId = resId;
		if (iconResId != 0) {
			mTvTitle.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		}
	}
	
	public int getPicResId() {
		return picResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setView(View view) {
		this.view = view;
		// Any earlier custom view is removed first, so only the latest one shows, stretched to
		// full width and wrapped in height.
		mViewContent.removeAllViews();
		mViewContent.addView(this.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public View getView() {
		return view;
	}

}
