/*
 * Lets the user type feedback and send it with their user id through DataService.feedBack in a
 * background task. The header's right button submits only after checking that the text is not
 * blank. The back button and a successful send both leave through backLastPage. That method shows
 * the fragment named by the parent tag, removes this one and drops its tag from the shared list.
 * The soft keyboard is hidden before either action.
 */
package com.garvalin.mobilejet.hotel.fragment;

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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Result;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.service.DataService;

/**
 * <p>
 * Description:意见反馈
 * </p>
 */
public class FeedbackFragment extends BaseFragment {


    private TextView tvTitile;
    private EditText etContent;
    private Button backBtn;
    private Button btnSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        hideTabSpec();
        // Inflated with no parent, so layout attributes on the layout's root are not applied from
        // a container.
        View view = inflater.inflate(R.layout.hotel_fg_suggest, null);

        tvTitile = (TextView) view.findViewById(R.id.head_title);
        tvTitile.setText("意见反馈");
        btnSubmit = (Button) view.findViewById(R.id.btn_head_right);
        backBtn = (Button) view.findViewById(2131165443);
        backBtn.setVisibility(View.VISIBLE);
        btnSubmit.setText("提 交");
        btnSubmit.setVisibility(View.VISIBLE);
        // The image back button in the header is hidden, and the plain Button found above handles
        // going back.
        ImageButton btnHeaderExchange = (ImageButton) view.findViewById(R.id.ib_head_back);
        btnHeaderExchange.setVisibility(View.GONE);
        etContent = (EditText) view.findViewById(R.id.et_rcode);

        addListener();
        return view;
    }

    // 隐藏键盘

    private void hideSoftInput() {
        InputMethodManager m = (InputMethodManager) etContent.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
    }

    // 返回上一页
    private void backLastPage() {
        FragmentManager fm = getActivity()
                .getSupportFragmentManager();
        // The parent is found by the tag set by whoever opened this page, so that tag must name a
        // fragment still held by the manager.
        Fragment parentFg = fm.findFragmentByTag(getParentFgTag());
        FragmentTransaction bt = fm.beginTransaction();
        bt.show(parentFg);
        // The tag leaves the shared list in the same step that this fragment is removed.
        HotelMemData.getInstance().fragmentTagLst.remove("feedbackFragment");
        bt
                .remove(this)
                .commit();
        // Restores the tabs hidden in onCreateView.
        showTabSpec();
    }

    // 判断能否提交
    private boolean checkSubmit(){
        String content = etContent.getText().toString();
        // Whitespace-only text counts as empty, so "   " shows the prompt and returns false.
        // Duration 0 is Toast.LENGTH_SHORT.
        if(content == null || "".equals(content.trim())){
            Toast.makeText(getActivity(), "请输入反馈内容", 0).show();
            return false;
        }
        return true;
    }
    // 添加监听
    private void addListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {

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
                if(checkSubmit()){
                // The user id goes in as params[0] and the untrimmed text as params[1].
                new TicklingTask().execute(getUserId(),etContent.getText().toString() );
                }
            }
        });
    }

    // 意见反馈
    private class TicklingTask extends AsyncTask<String, String, Result> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Result doInBackground(String... params) {
            // Runs off the main thread. The argument order follows the execute call in the submit
            // listener.
            Result result = DataService.feedBack(params[0], params[1],
                    getActivity());
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            dismissProgressDialog();
            // Nothing is shown once the page has been left.
            if (!isAdded()) {
                return;
            }
            // Only code "1" counts as success. A null result or any other code shows the failure
            // message and keeps the page open.
            if (result != null && "1".equals(result.getCode())) {
                if ("1".equals(result.getCode())) {
                    Toast.makeText(getActivity(), "留言成功", 0).show();
                    backLastPage();
                }
            } else {
                Toast.makeText(getActivity(), "留言失败", 0).show();
            }
        }
    }
}
