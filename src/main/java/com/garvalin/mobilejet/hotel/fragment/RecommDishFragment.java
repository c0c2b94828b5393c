/*
 * Lists recommended set meals in a ListView through RecommDishAdapter and opens DishDetailFragment
 * for a tapped item. onCreateView reads the store id from the arguments, binds the views and wires
 * the listeners. The item listener copies the tapped dish into a DishBasicInfo and hands it with
 * the store id to toDishDetail, which shows the detail over this list.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.hotel.adapter.RecommDishAdapter;
import com.garvalin.mobilejet.hotel.bean.DishBasicInfo;
import com.garvalin.mobilejet.hotel.bean.RecommeDish;
import com.garvalin.mobilejet.hotel.service.HotelMemData;

import java.util.List;

public class RecommDishFragment extends BaseFragment {

	private View fgView;

	private ImageButton btnBack;
	private ListView listView;

	/**
	 * The list handed to the adapter in onCreateView.
	 */
	private List<RecommeDish> moreRecomeDishLst ;
	private String storeId;
	private TextView tvCateTitle;
	private String tag = RecommDishFragment.class.getSimpleName();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		
		Bundle bundle = getArguments();
		if( bundle != null){
			// Null when the key is absent; it is forwarded to the detail page unchanged.
			storeId = (String) bundle.get("storeId");
		}

		fgView = inflater.inflate(R.layout.wd_categray_lst, container, false);
		
		listView = (ListView)fgView.findViewById(R.id.listview);
		btnBack = (ImageButton)fgView.findViewById(R.id.back_off);
		tvCateTitle = (TextView) fgView.findViewById(R.id.title);
		tvCateTitle.setText("推荐套餐列表");
		
		addListener();
		
		// The back button is visible only when a parent fragment tag was set by the opener.
		if (getParentFgTag() == null) {
			btnBack.setVisibility(View.GONE);
		} else {
			btnBack.setVisibility(View.VISIBLE);
		}
		
		listView.setAdapter(new RecommDishAdapter(getActivity(), moreRecomeDishLst, 1));
		return fgView;
	}
	
	private void addListener() {
		
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((HotelActivity)getActivity()).pageBackOff();
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes back from the list's own adapter by position, and a null item is
				// ignored.
				RecommDishAdapter adapter = (RecommDishAdapter)parent.getAdapter();
				RecommeDish recommDish = adapter.getItem(position);
				if( recommDish != null ){
					// Only icon, label, price and name are copied; these are all the detail page
					// receives under "setMealBasicInfo".
					DishBasicInfo basicInfo = new DishBasicInfo();
					basicInfo.setIcon(recommDish.getIcon());
					basicInfo.setLabel(recommDish.getLabel());
					basicInfo.setPrice(recommDish.getPrice());
					basicInfo.setName(recommDish.getName());
					toDishDetail(basicInfo);
				}
			}
		});
	}
	
	/**
	 * Hides this list rather than removing it, with back-stack entry "recommDishLstFragment", so
	 * popping shows the list again as it was. The detail page gets "recommDishLstFragment" as its
	 * parent tag, and "dishDetailFragment" is recorded in HotelMemData before the commit.
	 */
	private void toDishDetail(DishBasicInfo setMealBasicInfo) {
		if( setMealBasicInfo != null){
			DishDetailFragment goodsDetailFg = new DishDetailFragment();
			goodsDetailFg.setParentFgTag("recommDishLstFragment");
			HotelMemData.getInstance().addFgTag("dishDetailFragment");
			Bundle bundle = new Bundle();
			bundle.putString("storeId", storeId);
			bundle.putSerializable("setMealBasicInfo", setMealBasicInfo);
			goodsDetailFg.setArguments(bundle);
			
			FragmentManager fm = getActivity().getSupportFragmentManager();
			
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragment_content, goodsDetailFg, "dishDetailFragment");
			ft.hide(this);
			ft.addToBackStack("recommDishLstFragment");
			ft.commit();
		}
	}

}
