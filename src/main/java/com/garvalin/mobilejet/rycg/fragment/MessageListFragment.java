/*
 * Shows the current user's feedback messages. onCreateView hides the tab bar, wires the back
 * button and starts a thread that fetches the messages with GetNetInfo.GetUserAsk and posts them
 * to loadMessageHandler, which binds a MessageListAdapter on the main thread and closes the
 * progress dialog. Going back shows the fragment tagged "feedbackFragment", removes this one,
 * drops "messagelist" from GlobalParam's tag list and shows the tab bar again.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Messages;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.rycg.adapter.MessageListAdapter;
import com.garvalin.mobilejet.rycg.service.GlobalParam;

import java.util.List;

/**
 * Description: 
 * 查看留言反馈界面
 */
public class MessageListFragment extends BaseFragment {
	private Button backBtn;
	private TextView titleText;
	private ListView messageList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hideTabSpec();
		// Inflated with no parent, so layout attributes on the layout's root are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.fragment_messagelist, null);
		messageList = (ListView) view.findViewById(R.id.message_list);
		titleText = (TextView) view.findViewById(R.id.top_title_textview);
		titleText.setText("\u7559\u8a00\u53cd\u9988");
		backBtn = (Button) view.findViewById(R.id.main_head_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backLastPage();
			}
		});
		showProgressDialog();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() { 
				// getUserId and getActivity are called here on the worker thread, and the result
				// goes back through the handler.
				List<Messages> getUserAsk = GetNetInfo.GetUserAsk(getUserId(),getActivity());
				Message msg = loadMessageHandler.obtainMessage();
				msg.obj = getUserAsk;
				loadMessageHandler.sendMessage(msg);
				
			}
		}).start();
		return view;
	}
	
	
	private Handler loadMessageHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			List<Messages> messageLists = (List<Messages>) msg.obj;
			// A null result leaves the list empty, but the dialog is still dismissed because
			// dismissal comes after the check.
			if (messageLists != null) {
				MessageListAdapter listAdapter = new MessageListAdapter(messageLists, getActivity());
				messageList.setAdapter(listAdapter);
			} 
			dismissProgressDialog();
		}
		
	};
	
	private void backLastPage() {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment parentFg = fragmentManager.findFragmentByTag("feedbackFragment");
		FragmentTransaction bt = fragmentManager.beginTransaction();
		List<String> fragmentTagLst = GlobalParam.getInstace().fragmentTagLst;
		GlobalParam.getInstace().fragmentTagLst.remove("messagelist");
		
		// The parent is shown again as it was left, and this fragment's removal is committed with
		// no back-stack entry.
		bt.show(parentFg);
		bt.remove(MessageListFragment.this).commit();
		showTabSpec();
	}
}
