/*
 * Shows the subcategories of one category and opens a product list for a tapped entry.
 * onCreateView reads categoryId and title from the arguments, hides the tab bar, and loads
 * categories on a worker thread that hands them to ListHandler; with no categoryId it loads id
 * "0". Tapping a row stacks a ProductListFragment over this page. The back button removes this
 * page, lets SxsgActivity switch to the parent tag, and asks for the tab bar again when that
 * parent is a base page.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.rycg.adapter.CategoryNewAdapter;
import com.garvalin.mobilejet.rycg.bean.ProductCategory;
import com.garvalin.mobilejet.rycg.service.DataService;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.NetWorkStatusHelper;
import com.garvalin.mobilejet.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SecondListFragment extends BaseFragment{
	private Button main_head_back;
	private TextView tv;
	private ListView listView;
	private View view;
    private String id,name;
    private String tag = "list_new";
    
    LinearLayout.LayoutParams mImageViewLayoutParams = new LinearLayout.LayoutParams(
            10,
            10
    );
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			JETLog.d("Fragment", "SecondListFragment oncreate");
			// Only warns when offline: the view is still created and the load still starts, and
			// the dialog's button just closes it.
			NetWorkStatusHelper helper = new NetWorkStatusHelper(
					getActivity());
			if (!helper.checkNetworkState()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setTitle("温馨提示");
		        builder.setMessage("网络不给力加载失败");
		        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
			            
					}
				});
				builder.create().show();
			}
		}

	   @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		   // Paired with the SHOW_TAB_SPEC broadcast that the back button sends when returning to
		   // a base page.
		   hideTabSpec();
		   Bundle bundle = getArguments();
		   if (bundle != null){
			   id = bundle.getString("categoryId");
			   name = bundle.getString("title");
		   }

		   view = inflater.inflate(R.layout.fragment_menu_list, container, false);
		   tv = (TextView)view.findViewById(R.id.main_head_title);
		   tv.setTextSize(22);
		   listView = (ListView)view.findViewById(R.id.listview);
		   main_head_back = (Button)view.findViewById(R.id.main_head_back);
		   main_head_back.setVisibility(View.VISIBLE);
		   
		   tv.setText(name);
		   addListener();
		   if(id !=null){		
			 getListInfo(id, 1);
		  }else{
			  getListInfo("0", 2);
		  }
		   
	        
	        return view;
	    }
 
	   @Override
	public void onResume() {
		super.onResume();
		// Start and end calls under the same page name are paired in onResume and onPause so Umeng
		// analytics can time visits to this page.
		MobclickAgent.onPageStart("Catogory");
	   }

	   @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Catogory");
	   }
	   
	   private Handler ListHandler = new Handler(){
		    @Override
		    public void handleMessage(final Message msg) {
		    	super.handleMessage(msg);
		    	// The progress dialog is dismissed before the attach check, so it closes even when
		    	// the fragment has left its activity and the list is left untouched.
		    	SecondListFragment.this.dismissProgressDialog();
		    		List<ProductCategory> categorylist = (List<ProductCategory>)msg.obj;
		    		if (SecondListFragment.this.attachActivity != null){
		    			listView.setAdapter(new CategoryNewAdapter(categorylist, SecondListFragment.this.attachActivity));
		    			// Called after the adapter is set, so it works from the new rows.
		    			UIUtils.setListViewHeightBasedOnChildren(listView);
		    			listView.setVisibility(View.VISIBLE);
		    		}
		    	}
		    };
		    
		    /**
		     * Shows the progress dialog on the calling thread, fetches off the main thread, and
		     * relies on ListHandler to dismiss the dialog.
		     */
		    private void getListInfo(final String id,final int leve){
				showProgressDialog();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
				List<ProductCategory> categorylist = DataService.GetCategoryList(id, SecondListFragment.this.attachActivity);
				Message msg = ListHandler.obtainMessage();
				msg.obj = categorylist;
				ListHandler.sendMessage(msg);
				
			}}).start();
			}

			    
	   private void addListener(){
		   main_head_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				  	
					// Drops the same list_new tag that toProdutList uses as this page's back stack
					// name.
					GlobalParam.getInstace().fragmentTagLst.remove("list_new");
					FragmentManager fm = getActivity().getSupportFragmentManager();
					String parentFgTag = getParentFgTag();

					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(SecondListFragment.this);
					
					((SxsgActivity) getActivity()).changeFragmentPage(ft, parentFgTag);
					
					// When the parent is the page tagged list, its setTextMarque is called before
					// the transaction is committed.
					if("list".equals(parentFgTag)){
						ListFragment listFragment = (ListFragment)fm.findFragmentByTag(parentFgTag);
						listFragment.setTextMarque();
					}
					ft.commit();
					
					// Only parents listed as base fragments get the tab bar back, undoing
					// hideTabSpec from onCreateView.
					if (GlobalParam.getInstace().getBaseFragmentTagLst().contains(parentFgTag)){
						Intent intent = new Intent("com.garvalin.intent.action.SHOW_TAB_SPEC");
						getActivity().sendBroadcast(intent);		
					}
						
				}
			});
		   listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// Reads the row's category from the adapter set in ListHandler, so the
					// position indexes the fetched list.
					CategoryNewAdapter adpter = (CategoryNewAdapter)parent.getAdapter();
					ProductCategory product = (ProductCategory)adpter.getItem(position);
					String cat_id = product.getCate_id();
					String cat_name = product.getCate_name();
					//这里需要传值到商品列表显示界面
					toProdutList(cat_id,cat_name);
				}
			  });
   }
    
    /**
     * Passes the category under the same categoryId and title keys this fragment reads. The
     * product list is added to fl_right while this page is only hidden, so the list_new back stack
     * entry restores it; the new page records list_new as its parent tag.
     */
    private void toProdutList(String categoryId,String categoryName){
                FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
                FragmentTransaction bt= fragmentManager.beginTransaction();
                ProductListFragment list_product=new ProductListFragment();
                
                Bundle bundle = new Bundle();
		    	bundle.putString("categoryId", categoryId);
		    	bundle.putString("title", categoryName);

                ((ProductListFragment)list_product).setParentFgTag(tag);
                GlobalParam.getInstace().addFgTag("product_list");
                
                list_product.setArguments(bundle);                
                bt.hide(this);
                bt.addToBackStack(tag);
                bt.add(R.id.fl_right, list_product, "product_list").commit();
        
    }

}
