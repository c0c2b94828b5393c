/*
 * Lets the user type and submit feedback text. Submit hides the keyboard, rejects blank input with
 * a toast, then sends the user id and text off the UI thread. On result code "1" it shows a
 * success toast and returns to the parent fragment by the same path as the back button. That path
 * removes this fragment, drops its "feedbackFragment" tag from GlobalParam and shows the parent
 * found by tag.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Result;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.DataService;

public class FeedbackFragment extends BaseFragment {

    private TextView tvTitile;
    private EditText etContent;
    private Button btnSubmit, backbtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        hideTabSpec();//隐藏底部栏
        View view = inflater.inflate(R.layout.act_feed_back, null);
        tvTitile = (TextView) view.findViewById(R.id.tv_center);
        tvTitile.setText(getResources().getString(R.string.about_home_feeb_back));

        btnSubmit = (Button) view.findViewById(R.id.btn_complete);
        btnSubmit.setText(getResources().getString(R.string.select_nav_submit));
        btnSubmit.setVisibility(View.VISIBLE);
        etContent = (EditText) view.findViewById(R.id.content);
        backbtn=(Button)view.findViewById(R.id.btn_left);
        backbtn.setVisibility(View.VISIBLE);
        addListener();
        return view;
    }

    private void backLastPage(){
        // getActivity() is null once the fragment is detached, for example if the task ends after
        // leaving; in that case nothing changes.
        if(getActivity()!=null){
            FragmentManager fm = getActivity().getSupportFragmentManager();
            String parentTag = getParentFgTag();
            Fragment parentFg = fm.findFragmentByTag(parentTag);
            FragmentTransaction bt = fm.beginTransaction();//返回的时候再将前一个fragment重新显示
            // The tag leaves the shared list together with the fragment's removal, so
            // GlobalParam's list keeps matching the fragments on screen.
            GlobalParam.getInstace().fragmentTagLst.remove("feedbackFragment");
            bt.show(parentFg);
            bt.remove(FeedbackFragment.this).commit();
        }
    }

    /**
     * 隐藏虚拟键盘
     */
    private void hideSoftInput(){
        InputMethodManager m = (InputMethodManager) etContent.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
    }

    /**
     * Text of only whitespace counts as empty: "  " shows the toast and returns false.
     */
    private boolean checkSubmit() {
        boolean bRet = false;
        String content = etContent.getText().toString();
        if (content != null && !"".equals(content.trim())) {
            bRet = true;
        } else {
            Toast.makeText(getActivity(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
        }
        return bRet;
    }

    private void addListener() {
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                backLastPage();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                if (checkSubmit()) {
                    // Arguments go in order, user id first and text second, matching params[0] and
                    // params[1] in doInBackground.
                    new TicklingTask().execute(
                            getUserId(), etContent.getText().toString());
                }
            }
        });

    }

    private class TicklingTask extends AsyncTask<String, String, Result> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Result doInBackground(String... params) {
            // This is the DataService from com.garvalin.mobilejet.service, not the rycg one the
            // cart uses.
            Result result = DataService.feedBack(params[0], params[1],
                    getActivity());
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            dismissProgressDialog();
            // If attachActivity is null, no toast is shown and no navigation happens.
            if (null != attachActivity) {
                // A null result or any code other than "1" is reported as failure and the page
                // stays open; only "1" leaves it.
                if (null != result && "1".equals(result.getCode())) {
                    if ("1".equals(result.getCode())) {
                        Toast.makeText(attachActivity, "留言成功", Toast.LENGTH_SHORT)
                                .show();
                        backLastPage();
                    }
                } else {
                    Toast.makeText(attachActivity, "留言失败", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }
}
