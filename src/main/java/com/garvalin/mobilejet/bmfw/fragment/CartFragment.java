package com.garvalin.mobilejet.bmfw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.adapter.CartGoodsAdapter;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Shows the in-memory shop cart. The list and the empty-cart view are rebuilt on every resume, so
 * cart changes made in other screens show up here.
 */
public class CartFragment extends BaseFragment {
	private Button btnCheck;
	private TextView tvTitle;
	private ListView lvGoods;
	private TextView tvTotalFee;
	private ImageButton search;
	/**
	 * the empty cart view
	 */
	private View emptyCartView;
	/**
	 * decimal format
	 */
	private DecimalFormat df;
	/**
	 * cart goods List Adapter
	 */
	private CartGoodsAdapter adapter;

	/**
	 * The Activity this fragment is attached to
	 */
	private Activity activity;
	/**
	 * Download the image and initialize the image configuration
	 */
	private DisplayImageOptions options;
	/**
	 * image loader, download the image and update the cache
	 */
	private ImageLoader imageLoader;

	/**
	 * Passed to the CartGoodsAdapter to refresh the total fee
	 * and the empty cart view
	 */
	private UpdateCallBack callBack;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a login the list is left as it was. It keeps its previous adapter, or has none
		// on first show.
		if(checkHasLogin()){
			// Get the goods from the in-memory shop cart
			List<Goods> goodsLst = BmfwMemData.getInstance().shopCart.getGoods();
			// A new adapter is built on each resume. It relies on onCreateView having already set
			// imageLoader, options and callBack.
			adapter = new CartGoodsAdapter(activity, goodsLst, imageLoader, options, callBack);
			lvGoods.setAdapter(adapter);
			
			// Show the empty cart view when there are no goods
			if (goodsLst.size() == 0) {
				emptyCartView.setVisibility(View.VISIBLE);
			} else {
				emptyCartView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cart, container, false);

		emptyCartView = view.findViewById(R.id.empty_cart);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("购物车");
		lvGoods = (ListView) view.findViewById(R.id.lstcart);
		tvTotalFee = (TextView) view.findViewById(R.id.tvTotalFee);
		btnCheck = (Button) view.findViewById(R.id.btnCheck);
		search = (ImageButton) view.findViewById(R.id.search);
		search.setVisibility(View.INVISIBLE);

		imageLoader = ImageLoader.getInstance();
		options = InitImageviewConfig.getImageOptions();
		df = new DecimalFormat("0.00");

		// Both callbacks read the shared BmfwMemData cart, not the adapter's list. This keeps the
		// total and the empty view in step with the cart the adapter changes.
		callBack = new UpdateCallBack() {

			@Override
			public void updateTotalFee() {
				// Two fixed decimals, e.g. 12.5 shows as "￥ 12.50".
				tvTotalFee.setText("￥ " + df.format(BmfwMemData.getInstance().shopCart.getTotalFee()));
			}

			@Override
			public void showEmptyCart() {
				int count = BmfwMemData.getInstance().shopCart.getCartGoodsCount();
				if (count == 0) {
					emptyCartView.setVisibility(View.VISIBLE);
				} else {
					emptyCartView.setVisibility(View.GONE);
				}
			}
		};

		addListener();
		return view;
	}

	private void addListener() {
		// Go to order confirmation page
		btnCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CartCheckFragment ctCheckFragment = new CartCheckFragment();
				ctCheckFragment.setParentFgTag("cart");
				// The check page is added and this fragment is hidden rather than replaced, so the
				// cart view keeps its state. Popping the "cart" back stack entry brings it back.
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.add(R.id.frag_content, ctCheckFragment, "cartCheckFragment");
				ft.hide(CartFragment.this);
				ft.addToBackStack("cart");
				BmfwMemData.getInstance().addFgTag("cartCheckFragment");
				ft.commit();
			}
		});

		// Pause image loading while the list is scrolling, resume it when idle
		lvGoods.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading pauses on both touch-scroll and fling, and resumes only on idle.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// shutdown loading images
					imageLoader.pause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// open loading images
					imageLoader.resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// shutdown loading images
					imageLoader.pause();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	// Interface, CartGoodsAdapter calls it to refresh the data and interface
	public interface UpdateCallBack {
		/**
		 * Refresh the total amount
		 */
		public void updateTotalFee();

		/**
		 * Display empty cart
		 */
		public void showEmptyCart();
	}

}
