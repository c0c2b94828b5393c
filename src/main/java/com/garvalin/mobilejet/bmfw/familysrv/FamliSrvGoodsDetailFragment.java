/*
 * Shows one goods item's details and lets the user dial the store or open an order dialog.
 * onCreateView reads the arguments, wires the buttons and reads a stored phone number, then starts
 * LoadDetailTask. That task fetches the goods info, and the user info if it is still missing, off
 * the UI thread and hands the goods to onLoadFinished on the UI thread. The order button passes
 * the spec id chosen in onLoadFinished to the inherited order dialog, which creates the order
 * through createOrderDoInBackground. Back and onDestroyView both go through cancelTask so a
 * pending load cannot update a removed view.
 */
package com.garvalin.mobilejet.bmfw.familysrv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.AllUserInfo;
import com.garvalin.mobilejet.bean.Result;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.bean.GoodsInfo;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.utils.StringUtils;

/**
 * 家政服务商品详情
 */
public class FamliSrvGoodsDetailFragment extends BaseFragment {

	private Button btnBack;
	private Button btnDial;
	private Button btnToOrder;
	private TextView tvTitle, tvGoodsName, tvRealPrice, tvSales;
	private WebView wvContent;

	/**
	 * Kept so cancelTask can cancel the running load.
	 */
	private LoadDetailTask loadDetailTask;
	/**
	 * Stays null until a load succeeds; until then the order button sends an empty spec id.
	 */
	private Goods currentGoods;
	private String goodsId;
	/**
	 * Title passed by the caller; when it is non-null it wins over the loaded goods_name.
	 */
	private String extrTitle;
	/**
	 * Read from preferences; when null the dial button is hidden.
	 */
	private String storeTel;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fgView = inflater.inflate(R.layout.bmfw_goods_detail, container,
				false);
		btnBack = (Button) fgView.findViewById(R.id.btnBack);
		tvTitle = (TextView) fgView.findViewById(R.id.tvTitle);
		tvGoodsName = (TextView) fgView.findViewById(R.id.tvGoodsName);
		tvRealPrice = (TextView) fgView.findViewById(R.id.tvRealPrice);
		tvSales = (TextView) fgView.findViewById(R.id.tvSales);
		btnDial = (Button) fgView.findViewById(R.id.btnDial);
		btnToOrder = (Button) fgView.findViewById(R.id.btnToOrder);
		wvContent = (WebView) fgView.findViewById(R.id.wvContent);

		// The back handler looks up the parent by this tag, so the button is only offered when a
		// tag exists.
		if (getParentFgTag() == null) {
			btnBack.setVisibility(View.GONE);
		} else {
			btnBack.setVisibility(View.VISIBLE);
		}

		Resources res = attachActivity.getResources();
		if (res != null) {
			tvTitle.setText(res.getString(R.string.fw_goods_detail_title));
		}

		// The caller must set arguments; the list fragment puts goods_id under "productId" and
		// goods_name under "title".
		Bundle bundle = getArguments();
		goodsId = bundle.getString("productId");
		extrTitle = bundle.getString("title");

		if (extrTitle != null) {
			tvGoodsName.setText(extrTitle);
		} else {
			tvGoodsName.setText("");
			tvGoodsName.setVisibility(View.GONE);
		}

		// loadGoodsDetail runs last because it uses goodsId and the views set up above.
		initWebView();
		addListener();
		readStoreTel();
		loadGoodsDetail();
		return fgView;
	}

	private void initWebView() {
		wvContent.getSettings().setSupportZoom(true);
		wvContent.getSettings().setBuiltInZoomControls(true);
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.getSettings().setLoadWithOverviewMode(true);
		wvContent.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		createOrderConfirmDlg();

	}

	/**
	 * For request code 1, user info is reloaded only for a non-blank id that is not "0".
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			String uid = getUserId();
			if (uid != null && !"".equals(uid.trim()) && !"0".equals(uid)) {
				loadAllUserInfo();
			}
		}

	}
	/**
	 * Rebuilds the order dialog's user-dependent fields once fresh user info arrives.
	 */
	@Override
	protected void onFinishLoadUserInfo(AllUserInfo userInfo) {
		super.onFinishLoadUserInfo(userInfo);
		assembleDeliveryInfo();
	}

	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消未执行任务
				cancelTask();

				FragmentManager fm = getActivity().getSupportFragmentManager();
				String parentTag = getParentFgTag();
				Fragment parentFg = fm.findFragmentByTag(parentTag);
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				ft.remove(FamliSrvGoodsDetailFragment.this);
				ft.show(parentFg);
				ft.commit();

				// Keeps the shared tag list in step with the fragment just removed.
				BmfwMemData.getInstance().fragmentTagLst
						.remove("goodsDetailFragment");
			}
		});

		btnToOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String sepecId = "";
				if (currentGoods != null) {
					sepecId = currentGoods.spec_id;
				}
				showCreateOrderDlg(sepecId);
			}
		});

		btnDial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The number must be digits only: "010-1234" contains '-' and the click does
				// nothing.
				if (storeTel != null && TextUtils.isDigitsOnly(storeTel)) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + storeTel));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * A null result means the fetch failed; the screen keeps its initial state.
	 */
	private void onLoadFinished(GoodsInfo result) {
		if (result != null) {
			currentGoods = result;
			// 如果上级没有赋值商品名称
			if (extrTitle == null
					&& StringUtils.checkStrNotNull(result.goods_name)) {
				tvGoodsName.setText(result.goods_name);
				tvGoodsName.setVisibility(View.VISIBLE);
			}

			// The first spec is the one ordered: its spec_id replaces the goods' own and its price
			// is shown.
			if (result.goodsSpecs != null && result.goodsSpecs.length > 0) {
				currentGoods.spec_id = result.goodsSpecs[0].spec_id;
				if (result.goodsSpecs[0].price != null) {
					tvRealPrice.setText(result.goodsSpecs[0].price);
				} else {
					tvRealPrice.setText("");
				}
			} else {
				tvRealPrice.setText("");
			}

			if (currentGoods.sales != null) {
				tvSales.setText(currentGoods.sales);
			} else {
				tvSales.setText("");
			}

			if (result.description != null) {
				// Only a description beginning exactly with "http:" or "https:" is loaded as a page.
				// Any other text is rendered as inline HTML in UTF-8.
				if (result.description.indexOf("http:") == 0
						|| result.description.indexOf("https:") == 0) {
					wvContent.loadUrl(result.description);
				} else {
					wvContent.loadDataWithBaseURL(null, result.description,
							"text/html", "utf-8", null);
				}
			}

			// Runs here too because the background task may have just filled userInfo.
			assembleDeliveryInfo();
		}
	}
	
	
	protected Result createOrderDoInBackground(String... params) {
		// Exactly seven strings are required; any other count returns null without a request.
		if (params == null || params.length != 7) {
			return null;
		}
		return DataService.createReserveOrder(params[0], params[1], params[2],
				params[3], params[4], params[5], params[6], attachActivity);
	}


	/**
	 * 读取商家电话
	 */
	private void readStoreTel() {
		if (attachActivity != null) {
			SharedPreferences pf = PreferenceManager
					.getDefaultSharedPreferences(attachActivity
							.getApplicationContext());
			// Key "famlisrvStoreTel"; a missing entry gives null and hides the dial button.
			storeTel = pf.getString("famlisrvStoreTel", null);
			if (storeTel != null) {
				btnDial.setVisibility(View.VISIBLE);
			} else {
				btnDial.setVisibility(View.GONE);
			}
		}
	}

	private void loadGoodsDetail() {
		loadDetailTask = new LoadDetailTask();
		loadDetailTask.execute(goodsId);
	}

	@Override
	protected void cancelTask() {
		super.cancelTask();
		// cancel(true) is true only if the task had not finished, and then onPostExecute never
		// runs, so the dialog is dismissed here.
		if (loadDetailTask != null && loadDetailTask.cancel(true)) {
			dismissProgressDialog();
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelled before the views go away so onLoadFinished cannot write to destroyed views.
		cancelTask();
		super.onDestroyView();
	}

	private class LoadDetailTask extends
			AsyncTask<String, String, GoodsInfo> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(GoodsInfo result) {
			onLoadFinished(result);
			dismissProgressDialog();
		}

		/**
		 * Runs off the UI thread; it also fills the inherited userInfo once when it is null and
		 * the id is a non-blank value other than "0".
		 */
		protected GoodsInfo doInBackground(String... params) {
			GoodsInfo goodsInfo = DataService.getGoodsInfo(params[0]);
			if (userInfo == null) {
				String uid = getUserId();
				if (uid != null && !"".equals(uid.trim()) && !"0".equals(uid)) {
					userInfo = com.garvalin.mobilejet.service.DataService
							.getUserAllInfo(null, attachActivity);
				}
			}
			return goodsInfo;
		}
	}


}
