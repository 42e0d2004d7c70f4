/*
 * Base for guide screens that page through help images in a Gallery, with a page-indicator image
 * and a start button on the last page. onCreate wires the close and start buttons to subclass
 * hooks and starts a background thread that runs theTreadRun. A subclass must call setHelpData
 * after super.onCreate, because that call sets the arrays that the adapter and the selection
 * listener index.
 */
package com.welnelio.shareModule;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welnelio.shareModule.comm.Constant;

/**
 * 帮助（引导）图片翻页界面；关闭、开始和返回交由子类处理
 */
public abstract class HelpViewFlowActivity extends BaseActivity {
	private int[] mImages;
	private int[] mPoints;
	/**
	 * Read from the Constant.HELP_LAUNCHER extra, defaulting to false; it decides whether back
	 * goes to theApplicationExit.
	 */
	private boolean mIsLauncher;// 是否启动时进入
	private Thread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_module_circle_layout);
		mIsLauncher = getIntent().getBooleanExtra(Constant.HELP_LAUNCHER, false);

		findViewById(R.id.circle_layout_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// interrupt only sets the thread's flag, so theTreadRun stops early only if it
				// checks the flag or is blocked in an interruptible call.
				mThread.interrupt();
				TreadIsInterregnum();
			}
		});
		findViewById(R.id.circle_layout_start).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TreadIsFinish();
			}
		});

		// Started inside super.onCreate, before a subclass can call setHelpData, so theTreadRun
		// may run before the help data is set.
		mThread = new Thread(new Runnable() {
			public void run() {
				theTreadRun();
			}
		});
		mThread.start();
	}

	/**
	 * 设置帮助图片及每页对应的引导点图片
	 */
	protected void setHelpData(String appName, int[] images, int[] points) {
		setTitle(appName);
		mImages = images;
		mPoints = points;
		Gallery viewFlow = (Gallery) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new HelpAdapter());
		viewFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// points needs an entry for every image position. With 4 images, the start button
			// shows only at position 3.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((ImageView) findViewById(R.id.viewflowindic2)).setImageResource(mPoints[position]);
				// 最后一页显示开始按钮
				findViewById(R.id.circle_layout_start).setVisibility(
						position == mImages.length - 1 ? View.VISIBLE : View.GONE);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (mIsLauncher) {
			theApplicationExit();
		} else {
			super.onBackPressed();
		}
	}

	/** 进入界面时在后台线程执行 */
	public abstract void theTreadRun();

	/** 点击开始 */
	public abstract void TreadIsFinish();

	/** 点击关闭 */
	public abstract void TreadIsInterregnum();

	/** 启动时进入的帮助界面按返回键 */
	public abstract void theApplicationExit();

	/** 返回null时显示默认的帮助图片 */
	public abstract View getCustomAdapterView(int layout, int position, View convertView, ViewGroup parent);

	private class HelpAdapter extends BaseAdapter {
		public int getCount() {
			return mImages.length;
		}

		public Object getItem(int position) {
			return mImages[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A non-null subclass view is used as is. Only a null return falls back to a recycled
			// or inflated row, whose root is cast to ImageView.
			View view = getCustomAdapterView(R.layout.comm_module_help_image_item, position, convertView, parent);
			if (view == null) {
				view = convertView != null ? convertView : getLayoutInflater().inflate(
						R.layout.comm_module_help_image_item, parent, false);
				((ImageView) view).setImageResource(mImages[position]);
			}
			return view;
		}
	}
}
