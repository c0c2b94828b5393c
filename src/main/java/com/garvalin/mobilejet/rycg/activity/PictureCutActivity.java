/*
 * Lets the user pick a gallery photo or take one, then crops it to a centered square, scales it
 * and writes it as JPEG to the path given in the launching intent. Gallery images are decoded
 * downsampled, while camera results arrive as a Bitmap. A read or save failure shows a toast and
 * keeps the screen open.
 */
package com.garvalin.mobilejet.rycg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 头像裁剪：从相册或相机取一张照片，裁成居中的正方形(200x200)存到 extra "imagePath"，
 * 成功时 resultCode 为 1
 */
public class PictureCutActivity extends BaseActivity {
	private static final int REQ_GALLERY = 0;
	private static final int REQ_CAMERA = 1;
	private static final int CUT_SIZE = 200;

	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rycg_picture_cut);
		// Serves as both preview source and output file. Without this extra, saveCut fails and the
		// save-failure toast appears.
		imagePath = getIntent().getStringExtra("imagePath");
		ImageView ivPreview = (ImageView) findViewById(R.id.iv_cut_preview);
		if (imagePath != null && new File(imagePath).exists()) {
			ivPreview.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		}
		findViewById(R.id.btn_cut_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQ_GALLERY);
			}
		});
		findViewById(R.id.btn_cut_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without EXTRA_OUTPUT, the camera returns only a small Bitmap in the "data"
				// extra, which onActivityResult reads.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA);
			}
		});
		findViewById(R.id.btn_cut_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled picks and missing data return quietly, with no toast.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap picked = null;
		try {
			if (requestCode == REQ_GALLERY && data.getData() != null) {
				picked = decodePicked(data);
			} else if (requestCode == REQ_CAMERA && data.getExtras() != null) {
				picked = (Bitmap) data.getExtras().get("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (picked == null) {
			Toast.makeText(this, "无法读取该图片", Toast.LENGTH_SHORT).show();
			return;
		}
		if (saveCut(picked)) {
			// Result code 1, not RESULT_OK, so the caller must test for 1.
			setResult(1);
			finish();
		} else {
			Toast.makeText(this, "保存头像失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** 按目标大小抽样读取相册图片，避免整幅大图占满内存 */
	private Bitmap decodePicked(Intent data) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This bounds-only pass reads the size without allocating pixels.
		opts.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(data.getData());
		BitmapFactory.decodeStream(in, null, opts);
		in.close();
		int sample = 1;
		// Doubles while the shorter side stays at least CUT_SIZE after another halving. For
		// 1000x800, 800/2=400 gives 2, 800/4=200 gives 4, and 800/8=100 stops, so decoding runs at
		// 250x200. Undecodable images report -1 sizes, so sample stays 1.
		while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= CUT_SIZE) {
			sample *= 2;
		}
		// Fresh options clear inJustDecodeBounds for the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		in = getContentResolver().openInputStream(data.getData());
		// Decodes from a second stream, since the first one was closed.
		Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
		in.close();
		return bm;
	}

	/** 取居中正方形缩放为 CUT_SIZE 后以 JPEG 写入 imagePath */
	private boolean saveCut(Bitmap src) {
		int side = Math.min(src.getWidth(), src.getHeight());
		// For example, 300x200 gives side 200 and offsets (50, 0).
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2,
				(src.getHeight() - side) / 2, side, side);
		// Smaller crops are scaled up to CUT_SIZE too.
		Bitmap cut = Bitmap.createScaledBitmap(square, CUT_SIZE, CUT_SIZE, true);
		try {
			File file = new File(imagePath);
			// A path with no parent directory throws here and is reported as false.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// compress returns false when encoding fails, and the caller shows that as a save
			// error.
			boolean ok = cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
