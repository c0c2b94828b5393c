package com.garvalin.mobilejet.selectpic;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选图（最多 5 张）：点“完成”把所选路径放进 Bimp.drr 并以 RESULT_OK 返回；已在 Bimp.drr 中的图预先选中。
 */
public class TestPicActivity extends Activity {

	private static final int MAX_PICS = 5;

	private List<ImageItem> items = new ArrayList<ImageItem>();
	private int selectedCount;
	private Button btnOk;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = InitImageviewConfig.getImageOptions();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectpic_activity);
		loadImages();

		GridView gridView = (GridView) findViewById(R.id.gv_selectpic);
		btnOk = (Button) findViewById(R.id.btn_selectpic_ok);
		final BaseAdapter adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(TestPicActivity.this).inflate(
							R.layout.selectpic_item, parent, false);
				}
				ImageItem item = items.get(position);
				imageLoader.displayImage("file://" + item.imagePath,
						(ImageView) convertView.findViewById(R.id.iv_selectpic_image), options);
				convertView.findViewById(R.id.iv_selectpic_check).setVisibility(
						item.isSelected ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = items.get(position);
				if (item.isSelected) {
					item.isSelected = false;
					selectedCount--;
				} else if (selectedCount < MAX_PICS) {
					item.isSelected = true;
					selectedCount++;
				} else {
					Toast.makeText(TestPicActivity.this, "最多选择" + MAX_PICS + "张图片",
							Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
				showCount();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bimp.drr.clear();
				for (ImageItem item : items) {
					if (item.isSelected) {
						Bimp.drr.add(item.imagePath);
					}
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.btn_selectpic_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showCount();
	}

	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = cursor.getString(1);
			if (Bimp.drr.contains(item.imagePath) && selectedCount < MAX_PICS) {
				item.isSelected = true;
				selectedCount++;
			}
			items.add(item);
		}
		cursor.close();
	}

	private void showCount() {
		btnOk.setText("完成(" + selectedCount + "/" + MAX_PICS + ")");
	}
}
