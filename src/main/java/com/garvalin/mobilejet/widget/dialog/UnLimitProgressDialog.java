/*
 * Frameless, centered loading dialog built from a layout resource, with one text view for its tip.
 * The public constructor chains to the private themed one, then sets the layout, blocks dismissal
 * by outside taps, and sets both the dim behind the window and the window's own alpha to 0.3.
 */
package com.garvalin.mobilejet.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvalin.mobilejet.R;

public class UnLimitProgressDialog extends Dialog {
	
	private TextView tvLoadTip;

	public UnLimitProgressDialog(Context context) {
		this(context,R.style.NoFrameDialog);
		setContentView(R.layout.unlimit_progress_dlg);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);
		tvLoadTip = (TextView)findViewById(R.id.tv_load_tip);
		// 设置背景变暗程度和窗口透明度
        Window win = getWindow();  
        if(win!=null){
        	WindowManager.LayoutParams params = win.getAttributes();
            params.dimAmount = .3f;  
            params.alpha = .3f;
            win.setAttributes(params); 
        }
        
        
	}
	/**
	 * Private, so callers reach it only through the public constructor with the NoFrameDialog
	 * theme.
	 */
	private UnLimitProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void setLucdDlgTip(String tip){
		// A null tip is ignored, so the text already shown stays.
		if(null !=tip && null!=tvLoadTip){
			tvLoadTip.setText(tip);
		}
	}
	
	

}
