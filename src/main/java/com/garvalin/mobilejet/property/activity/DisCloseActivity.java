/*
 * Lets the user post a report with a title, text and up to five pictures. The upload button clears
 * the decoded bitmaps and opens the picture picker. When it returns, a worker thread decodes every
 * path in the static Bimp.drr list into Bimp.bmp and then signals the handler, which shows the
 * bitmaps in the five image views. The confirm button starts asyncTaskCallBack, whose
 * doInBackground saves each bitmap as a JPEG and uploads them together with the text. The shared
 * lists and the temp folder are emptied on success and again in onDestroy. Decoding, upload and
 * cleanup all hold the lock of Bimp.bmp, so they never overlap.
 */
package com.garvalin.mobilejet.property.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.property.bean.Result;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.selectpic.Bimp;
import com.garvalin.mobilejet.selectpic.FileUtils;
import com.garvalin.mobilejet.selectpic.TestPicActivity;
import com.garvalin.mobilejet.utils.HttpReqHelper;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class DisCloseActivity extends PropBaseActivity {
	@InjectView(tag = "titletext")
	private EditText titleText;
	@InjectView(tag = "content")
	private EditText contentText;
	@InjectView(tag = "image1")
	private ImageView image1;
	@InjectView(tag = "image2")
	private ImageView image2;
	@InjectView(tag = "image3")
	private ImageView image3;
	@InjectView(tag = "image4")
	private ImageView image4;
	@InjectView(tag = "image5")
	private ImageView image5;
	@InjectView(tag = "confim")
	private Button confim;
	@InjectView(tag = "close")
	private Button close;
	@InjectView(tag = "submit_btn")
	private Button uploadbtn;
	@InjectView(tag = "title")
	private TextView titleText1;

	/**
	 * Files for the upload, one per picked image, rebuilt on each submit inside doInBackground.
	 */
	private List<HttpReqHelper.PostFile> list;
	private UnLimitProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903242);
		titleText1.setText("我要爆料");

		clickListen();
		dialog = new UnLimitProgressDialog(this);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measured with an unspecified size, so the title field's natural height is known before
		// layout has run.
		titleText.measure(w, h);
		int width = titleText.getMeasuredWidth();
		int height = titleText.getMeasuredHeight();

		ViewGroup.LayoutParams para;
		// One LayoutParams object, made square at that height, is shared by all five image views.
		para = image1.getLayoutParams();
		para.height = height;
		para.width = height;
		image1.setLayoutParams(para);
		image2.setLayoutParams(para);
		image3.setLayoutParams(para);
		image4.setLayoutParams(para);
		image5.setLayoutParams(para);
		asyncTaskCallBack = new AsyncTaskCallBack() {
			@Override
			public void onPrepareLoad(String... params) {
				// The dialog stays up until onFinishLoad dismisses it.
				dialog.show();
			}

			@Override
			public void onFinishLoad(Object result) {
				dialog.dismiss();
				// The saved JPEG copies are removed whatever the outcome, also when result is
				// null.
				FileUtils.deleteDir();
				Result result2 = (Result) result;
				if (result2 != null) {
					if ("200".equals(result2.code)) {
						Toast.makeText(DisCloseActivity.this, result2.message,
								Toast.LENGTH_SHORT).show();
						DisCloseActivity.this.finish();
						// The shared lists are emptied only on success; on failure the picks stay
						// so the user can try again.
						Bimp.bmp.clear();
						Bimp.drr.clear();
					} else {
						Toast.makeText(DisCloseActivity.this, result2.message,
								Toast.LENGTH_SHORT).show();
					}

				}
			}

			@Override
			public Object doInBackground(String... params) {
				// 压缩图片，上传
				// Under the lock of Bimp.bmp, so the upload waits for a decoding still running.
				synchronized (Bimp.bmp) {
					int numImage = Bimp.drr.size();
					list = new ArrayList<HttpReqHelper.PostFile>();
					for (int i = 0; i < numImage; i++) {
						// Example: a path ending in "/abc.png" gives name "abc.png" and n[0]
						// "abc", so the bitmap is saved as SDPATH + "abc.jpg" and sent under field
						// "image[0]" with file name "abc.png". A name with more dots, such as
						// "a.b.png", keeps only "a".
						String name = Bimp.drr.get(i).substring(
								Bimp.drr.get(i).lastIndexOf(File.separator) + 1);
						String[] n = name.split("\\.");
						FileUtils.saveBitmap(Bimp.bmp.get(i), n[0]);
						HttpReqHelper.PostFile postFile = new HttpReqHelper.PostFile(FileUtils.SDPATH + n[0] + ".jpg", //
								name,//
								"image[" + i + "]", //
								"image/jpeg");
						list.add(postFile);
					}
				}

				// Arguments arrive in the order given in confim's listener: content, title,
				// endpoint path, user id. The list is read after the lock is released.
				Result result = GetNetInfo.upLoadDisClose(params[0], params[1],
						params[2], params[3], list, DisCloseActivity.this);

				return result;
			}
		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the temp folder and the static lists so the next opening does not show old picks,
		// once a decoding still running is done (it holds the lock of Bimp.bmp).
		FileUtils.deleteDir();
		synchronized (Bimp.bmp) {
			if (Bimp.bmp != null) {
				Bimp.bmp.clear();
			}
			if (Bimp.drr != null) {
				Bimp.drr.clear();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 发布爆料
	 */
	public void clickListen() {

		uploadbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the bitmaps are dropped; drr is left as it is, and onActivityResult decodes
				// every path in it again into bmp.
				if (Bimp.bmp != null) {
					Bimp.bmp.clear();
				}

				Intent intent = new Intent(DisCloseActivity.this,
						TestPicActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		confim.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				String title = titleText.getText().toString();
				String context = contentText.getText().toString();
				// Content goes before title, and doInBackground reads them in that order.
				loadDatas(asyncTaskCallBack, context, title,
						"/api/article/spill", GlobalParam.getInstace().getUserId(
								DisCloseActivity.this));
			}
		});

		// 关闭当前activity
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Runs for request 1 whatever resultCode is. Decoding happens off the main thread, under
			// the lock of Bimp.bmp; a path that throws IOException is dropped from drr, so bmp and
			// drr stay paired by index.
			new Thread(new Runnable() {

				@Override
				public void run() {
					synchronized (Bimp.bmp) {
						for (int i = 0; i < Bimp.drr.size(); i++) {
							try {
								Bimp.bmp.add(Bimp.revitionImageSize(Bimp.drr.get(i)));
							} catch (IOException e) {
								e.printStackTrace();
								// The i-- makes the loop look again at the path that slid into
								// slot i after the removal.
								Bimp.drr.remove(i--);
							}
						}
					}
					// Sent after the lock is released, so the views are updated on the main thread
					// once decoding has finished.
					handler.sendEmptyMessage(0);
				}
			}).start();

			break;

		}
	}

	AsyncTaskCallBack asyncTaskCallBack;

	/**
	 * Built with the no-argument constructor while the activity is being created, so its messages
	 * run on that thread's looper, where views may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Shows the first N bitmaps for N from 1 to 5. With 0 or more than 5 paths no view
			// changes, and views beyond N keep any earlier bitmap.
			int numImage = Bimp.drr.size();
			switch (numImage) {
			case 1:

				image1.setImageBitmap(Bimp.bmp.get(0));
				break;
			case 2:
				image1.setImageBitmap(Bimp.bmp.get(0));
				image2.setImageBitmap(Bimp.bmp.get(1));
				break;
			case 3:
				image1.setImageBitmap(Bimp.bmp.get(0));
				image2.setImageBitmap(Bimp.bmp.get(1));
				image3.setImageBitmap(Bimp.bmp.get(2));
				break;
			case 4:
				image1.setImageBitmap(Bimp.bmp.get(0));
				image2.setImageBitmap(Bimp.bmp.get(1));
				image3.setImageBitmap(Bimp.bmp.get(2));
				image4.setImageBitmap(Bimp.bmp.get(3));
				break;
			case 5:
				image1.setImageBitmap(Bimp.bmp.get(0));
				image2.setImageBitmap(Bimp.bmp.get(1));
				image3.setImageBitmap(Bimp.bmp.get(2));
				image4.setImageBitmap(Bimp.bmp.get(3));
				image5.setImageBitmap(Bimp.bmp.get(4));
				break;

			}
		}
	};

}
