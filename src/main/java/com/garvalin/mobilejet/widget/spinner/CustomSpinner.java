/*
 * Compound view with a title, a value text and a drop-down button that opens a SpinerPopWindow
 * under the value text. The adapter is shared with the pop window, and item clicks go to the
 * listener given to setOnItemSelectListener, not to this view. A position is stored and shown only
 * through setTvValue with an index inside the adapter's range.
 */
package com.garvalin.mobilejet.widget.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvalin.mobilejet.R;

public class CustomSpinner extends FrameLayout {

    private TextView tvValue;
    private TextView tvTitle;
    private ImageButton mBtnDropDown;
    private SpinerPopWindow mSpinerPopWindow;
    private AbstractSpinerAdapter spinAdapter;

    /**
     * -1 means no selection; set at construction, by clear, and when a null or empty adapter is
     * set.
     */
    private int selectPosition;

    private LayoutInflater inflater;

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        // attachToRoot true adds the layout's views to this FrameLayout, so the lookups below find
        // them.
        inflater.inflate(R.layout.cps_custom_spinner, this,true);

        tvValue = (TextView) this.findViewById(R.id.tv_value);
        tvTitle = (TextView) this.findViewById(R.id.tv_title);
        mBtnDropDown = (ImageButton) this.findViewById(R.id.btn_spinner);
        mSpinerPopWindow = new SpinerPopWindow(context);

        selectPosition = -1;
        addListener();
    }

    public void setOnItemSelectListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        mSpinerPopWindow.setItemListener(listener);
    }

    public void setCustSpAdapter(AbstractSpinerAdapter adapter) {
        this.spinAdapter = adapter;
        mSpinerPopWindow.setAdatper(adapter);
        // A non-empty adapter keeps the earlier position, even if it no longer fits the new items.
        if (null == adapter || adapter.getCount() == 0) {
            selectPosition = -1;
        }
    }

    public int getSelectedItemPosition() {
        return selectPosition;
    }

    public void setTitle(String title) {
        if (null != tvTitle && null != title) {
            tvTitle.setText(title);
        }
    }

    public void clear() {
        this.selectPosition = -1;
        if (null != tvValue) {
            tvValue.setText("");
        }
    }

    private void addListener() {
        mBtnDropDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSpinWindow();
            }
        });
    }


    private void showSpinWindow() {
        // The window takes the value text's width and twice its height, so 40 px tall text gives
        // an 80 px window.
        mSpinerPopWindow.setWidth(tvValue.getWidth());
        mSpinerPopWindow.setHeight(tvValue.getHeight() * 2);
        mSpinerPopWindow.showAsDropDown(tvValue);
    }

    public void setTvValue(int pos) {
        if (null != spinAdapter) {
            int count = spinAdapter.getCount();
            // Out-of-range positions such as -1 or count are ignored, leaving selection and text
            // unchanged.
            if (pos >= 0 && pos < count) {

                selectPosition = pos;
                Object obj = spinAdapter.getItem(pos);
                if (null != obj) {
                    tvValue.setText(obj.toString());
                }
            }
        }
    }

    public SpinerPopWindow getPopWindow() {
        return mSpinerPopWindow;
    }

}
