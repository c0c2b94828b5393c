/*
 * Base fragment that gives subclasses shared helpers: broadcasts that hide, show or switch tabs, a
 * full-screen popup, a progress dialog, login checks, and user data read from the application
 * object and default preferences. Its main flow is order creation. createOrderConfirmDlg builds
 * the contact dialog and the arrival-time picker. showCreateOrderDlg checks login, stores a spec
 * id on the arrival-time view and shows the dialog. OK validates the fields and starts
 * CreateOrderTask, which calls the overridable createOrderDoInBackground and reports through
 * onFinishCreateOrder. onAttach must run first, because attachActivity and progressDialog are set
 * there and most helpers read them.
 */
package com.garvalin.mobilejet.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.activity.LoginActivity;
import com.garvalin.mobilejet.bean.AllUserInfo;
import com.garvalin.mobilejet.bean.DeliveryInfo;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.DensityUtil;
import com.garvalin.mobilejet.utils.NetWorkStatusHelper;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;
import com.garvalin.mobilejet.widget.time.DateTimeWheel;
import com.garvalin.mobilejet.widget.time.JudgeDate;
import com.garvalin.mobilejet.widget.time.ScreenInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BaseFragment extends Fragment {

	/**
	 * Built by createTimePickerDlg and reused for every later showing.
	 */
	private Dialog timePickerDlg;
	// 上一层Fragment的tag
	private String parentFgTag;

	/**
	 * Activity saved in onAttach; used as the Context for dialogs, toasts and resources.
	 */
	protected Activity attachActivity;
	private View timepickerview;
	/**
	 * Created once per attach; null until onAttach runs with a non-null activity.
	 */
	protected UnLimitProgressDialog progressDialog;

	// 设定日期格式
	protected String dateTimeFormat = "yyyy-MM-dd HH:mm";
	/**
	 * Built once from the initial dateTimeFormat, so a subclass that reassigns dateTimeFormat
	 * later changes the JudgeDate check in showTimePickerDlg but not this parser and formatter.
	 */
	private SimpleDateFormat smft = new SimpleDateFormat(dateTimeFormat);

	/**
	 * Holds the last started order task so that cancelTask can reach it.
	 */
	private CreateOrderTask createOrderTask;
	
	/**
	 * Null until createOrderConfirmDlg runs; showCreateOrderDlg shows nothing while it is null.
	 */
	private Dialog orderCreateConfirmDlg;
	private EditText etContacts;
	private EditText etContactPhone;
	private EditText etContactAddress;
	private EditText etOrderRemark;
	/**
	 * Displays the chosen arrival time and also carries the spec id as its tag, from
	 * showCreateOrderDlg to the OK handler.
	 */
	private TextView tvArriveTime;

	private DateTimeWheel dateTimeWheel;
	/**
	 * Side padding in pixels, converted from 20dp.
	 */
	private int paddingGap;

	/**
	 * Validation messages, loaded in createOrderConfirmDlg; checkConfirmDlg shows them for the
	 * first blank field.
	 */
	private String toastContacts;
	private String toastPhone;
	private String toastAddress;
	private String toastArriveTime;
	/**
	 * Empty until onAttach replaces these with the resource strings.
	 */
	private String toastOrderSuccess = "";
	private String toastOrderFail = "";
	
    /**
     * Set only through onFinishLoadUserInfo; assembleDeliveryInfo reads it.
     */
    protected AllUserInfo userInfo;

    public void setParentFgTag(String parentFgTag) {
        this.parentFgTag = parentFgTag;
    }

    public String getParentFgTag() {
        return this.parentFgTag;
    }

    public void hideTabSpec() {
        // Sends a broadcast and does not touch a view, so whichever receiver is registered for
        // this action performs the hide.
        Intent intent = new Intent("com.garvalin.intent.action.HIDE_TAB_SPEC");
        getActivity().sendBroadcast(intent);
    }

    public void showTabSpec() {
        Intent intent = new Intent("com.garvalin.intent.action.SHOW_TAB_SPEC");
        getActivity().sendBroadcast(intent);
    }

    public void changeTabSpec(int tabIndex) {

        Intent turnTabIntent = new Intent("com.garvalin.intent.action.CHANGE_TAB_SPEC");

        turnTabIntent.putExtra("tabIndex", tabIndex);
        getActivity().sendBroadcast(turnTabIntent);

    }


    protected void popupFullScreenWindow(View anchor, int backGroundResId,
                                       final PopupWindowTouchCallBack callBack) {
        // Delegates with offset 0,0.
        this.popupFullScreenWindow(anchor, 0, 0, backGroundResId, callBack);
    }


    protected void popupFullScreenWindow(View anchor, int x, int y,
                                         int backGroundResId, final PopupWindowTouchCallBack callBack) {

        if (getActivity() != null) {
            View popupLayout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_common_fullscreen_view, null);
            final PopupWindow filterPopContent = new PopupWindow(popupLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            filterPopContent.setFocusable(true);
            filterPopContent.setOutsideTouchable(true);

            // A value of -1 or 0 means keep the layout's own background.
            if (backGroundResId != -1 && backGroundResId != 0) {
                popupLayout.setBackgroundResource(backGroundResId);
            }

            // Any touch on the full-screen layout runs the callback and then closes the popup.
            // Returning false leaves the event unconsumed.
            popupLayout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (callBack != null) {
                        callBack.onTouchCallBack();
                    }
                    filterPopContent.dismiss();
                    return false;
                }
            });


            // Nothing happens when the fragment has no activity, because the check above skips the
            // whole block.
            filterPopContent.showAtLocation(anchor, Gravity.LEFT, x, y);
        }
    }

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
        attachActivity = activity;
        if (attachActivity != null) {
            // A fresh dialog is created on each attach, which replaces any earlier one.
            progressDialog = new UnLimitProgressDialog(attachActivity);
            
            Resources res = attachActivity.getResources();
            if (res != null) {
                toastOrderSuccess = res.getString(R.string.create_order_success);
                toastOrderFail = res.getString(R.string.create_order_failed);
            }
        }
    }

    /**
     * Requires attachActivity. Also builds the time picker, so dateTimeWheel and timePickerDlg
     * exist before the arrival-time view can be tapped.
     */
    protected void createOrderConfirmDlg() {
        paddingGap = DensityUtil.dip2px(attachActivity, 20);
    	
        orderCreateConfirmDlg = new Dialog(attachActivity);

        orderCreateConfirmDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        orderCreateConfirmDlg.setContentView(R.layout.dialog_create_order);

        Window win = orderCreateConfirmDlg.getWindow();
        // The transparent window background lets the layout's own drawable show. The decor padding
        // then insets the full-width window by paddingGap on each side.
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.getDecorView().setPadding(paddingGap, 0, paddingGap, 0);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);

        etContacts = (EditText)orderCreateConfirmDlg.findViewById(R.id.etContacts);
        etContactPhone = (EditText)orderCreateConfirmDlg.findViewById(R.id.etContactPhone);
        etContactAddress = (EditText)orderCreateConfirmDlg.findViewById(R.id.etContactAddress);
        tvArriveTime = (TextView)orderCreateConfirmDlg.findViewById(R.id.tvArriveTime);
        etOrderRemark = (EditText)orderCreateConfirmDlg.findViewById(R.id.etOrderRemark);

        Button btnOk = (Button)orderCreateConfirmDlg.findViewById(R.id.btnOk);
        Button btnCancel = (Button)orderCreateConfirmDlg.findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only valid input closes the dialog. Otherwise it stays open with a toast naming
                // the first blank field.
                if (checkConfirmDlg()) {
                	orderCreateConfirmDlg.dismiss();
                    String specId = (String)tvArriveTime.getTag();
                    createOrder(specId);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	orderCreateConfirmDlg.dismiss();
            }
        });
        
        createTimePickerDlg();
        tvArriveTime.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimePickerDlg();
            }
        });
        
        Resources res = attachActivity.getResources();
        if (res != null) {
        	toastContacts = res.getString(R.string.hint_input_contacts);
        	toastPhone = res.getString(R.string.hint_input_contacts_phone);
        	toastAddress = res.getString(R.string.hint_input_contacts_address);
        	toastArriveTime = res.getString(R.string.hint_input_arrive_time);
        }

    }
    
    /**
     * Prefills the order dialog from userInfo. It needs loadAllUserInfo to have finished and
     * createOrderConfirmDlg to have created the fields, and it does nothing for missing pieces.
     * The address parts are joined with no separator: for example country "X", city "Y" and
     * address "Z" with no province or district give "XYZ".
     */
    protected void assembleDeliveryInfo() {
    	if (userInfo != null) {
    		DeliveryInfo info = userInfo.getDeliveryInfo();
    		if (info != null) {
    			if (etContacts != null && info.getConsignee() != null) {
    				etContacts.setText(info.getConsignee());
    			}
    			if (etContactPhone != null && info.getMobile() != null) {
    				etContactPhone.setText(info.getMobile());
    			}
    			if (etContactAddress != null) {
    				StringBuilder sb = new StringBuilder();
    				if (info.getCountry() != null) {
    					sb.append(info.getCountry());
    				}
    				if (info.getProvince() != null) {
    					sb.append(info.getProvince());
    				}
    				if (info.getCity() != null) {
    					sb.append(info.getCity());
    				}
    				if (info.getDistrict() != null) {
    					sb.append(info.getDistrict());
    				}
    				if (info.getAddress() != null) {
    					sb.append(info.getAddress());
    				}
    				if (sb.toString() != null) {
    					etContactAddress.setText(sb.toString());
    				}
    			}
    		}
    	}
    }
    
    /**
     * checkHasLogin shows the login prompt itself when the user is not logged in, so callers only
     * need to return.
     */
    protected void showCreateOrderDlg(String specId) {    
    	if (!this.checkHasLogin()) {
    		return ;
    	}
    	
        if (tvArriveTime != null) {
            tvArriveTime.setTag(specId);
        }
    	
    	if (orderCreateConfirmDlg != null) {
    		orderCreateConfirmDlg.show();
    	}
    }
    
    /**
     * Clears focus and hides the soft keyboard for each order field before validation runs.
     */
    private void clearEditTextFocus() {
        InputMethodManager imm = (InputMethodManager)attachActivity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			if (etContacts != null) {
				etContacts.clearFocus();
				imm.hideSoftInputFromWindow(etContacts.getWindowToken(), 0);
			}
			if (etContactPhone != null) {
				etContactPhone.clearFocus();
				imm.hideSoftInputFromWindow(etContactPhone.getWindowToken(), 0);
			}
			if (etContactAddress != null) {
				etContactAddress.clearFocus();
				imm.hideSoftInputFromWindow(etContactAddress.getWindowToken(), 0);
			}
			if (etOrderRemark != null) {
				etOrderRemark.clearFocus();
				imm.hideSoftInputFromWindow(etOrderRemark.getWindowToken(), 0);
			}
		}
    }
    
    /**
     * Checks the fields in a fixed order (contact, phone, address, arrival time) and stops at the
     * first one that is blank after trimming. The remark is optional. The arrival time can only be
     * filled through the picker.
     */
    private boolean checkConfirmDlg() {
    	boolean ret = false;
    	
    	clearEditTextFocus();
    	if (etContacts.getText().toString() == null 
    			|| "".equals(etContacts.getText().toString().trim())) {
    		Toast.makeText(attachActivity, toastContacts, Toast.LENGTH_SHORT).show();
    	} else if (etContactPhone.getText().toString() == null 
    			|| "".equals(etContactPhone.getText().toString().trim())) {
    		Toast.makeText(attachActivity, toastPhone, Toast.LENGTH_SHORT).show();
    	} else if (etContactAddress.getText().toString() == null 
    			|| "".equals(etContactAddress.getText().toString().trim())) {
    		Toast.makeText(attachActivity, toastAddress, Toast.LENGTH_SHORT).show();
    	} else if (tvArriveTime.getText().toString() == null 
    			|| "".equals(tvArriveTime.getText().toString().trim())) {
    		Toast.makeText(attachActivity, toastArriveTime, Toast.LENGTH_SHORT).show();
    	} else {
    		ret = true;
    	}
    	
    	return ret;
    }
    
    protected void showProgressDialog() {
        if (progressDialog != null && attachActivity != null) {
            // Guards against showing the same dialog twice when two tasks overlap.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && attachActivity != null) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * Shows the alert only when no network is available. Its single button only closes the dialog.
     */
    protected void checkNetworkAvailable() {
    	if (!NetWorkStatusHelper.isNetworkAvailable(getActivity())) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setTitle("温馨提示");
		    builder.setMessage("网络不给力加载失败");
		    builder.setPositiveButton("确定", 
		    		new DialogInterface.OnClickListener() {
		    	
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    		}
		    		
		    });
		    builder.create().show();
    	}
    }

    protected void popLoginWindow(String message, int userType) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle("小e提醒您");
   		builder.setMessage(message);
	    // Only userType 0 (no usable user id) gets the button that opens LoginActivity. Type 2
	    // sees only the close button.
	    if (userType == 0) {
   	     builder.setPositiveButton("去登录", 
		    		new DialogInterface.OnClickListener() {
		    	
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    		    Intent intent = new Intent(getActivity(), LoginActivity.class);
		    		    intent.putExtra("jump", "jump");
		    			// Launched from the fragment, so the result returns to this fragment's
		    			// onActivityResult.
		    			startActivityForResult(intent, 1);
		    		}
		    		
		    });
    	}
	    
	    builder.setNegativeButton("再逛逛", 
	    		new DialogInterface.OnClickListener() {
	    	
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    		}
	    		
	    });
	    builder.show();
    }
    
    protected void popLoginWindow() {
    	this.popLoginWindow("亲，请先登录！", 0);
    }
    
    protected void notifyReloadCartData() {
        Intent intent = new Intent("com.garvalin.intent.action.LOAD_CARTDATAS");
        getActivity().sendBroadcast(intent);
    }

    protected void notifyCartDataChanged() {
        Intent intent = new Intent("com.garvalin.intent.action.UPDATE_CART_COUNTS");
        getActivity().sendBroadcast(intent);
    }
    
    protected String getUserId() {
    	// When the fragment is not attached, falls back to "0", "" and "0" for id, name and area.
    	return attachActivity != null ? ((JETApplication)attachActivity.getApplication()).getUserId_2() : "0";
    }
    
    protected String getUserName() {
    	return attachActivity != null ? ((JETApplication)attachActivity.getApplication()).getUserName() : "";
    }

    protected String getAreaId() {
    	return attachActivity != null ? ((JETApplication)attachActivity.getApplication()).getAreaId() : "0";
    }
    
    protected boolean isThirdLogUser() {
    	// These getters read default shared preferences under fixed keys, and the string getters
    	// return null when a key is absent.
    	return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isthirduser",false);
    	    }

    protected String  getUserPortrait(){
    	return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("portrait", null);
    }
    
    protected String getUserNickName(){
    	return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("nickname", null);
 
    }
    protected String getUserSex(){
    	return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("sex", null);
   
    }	//得到用户类型   userType
	/**
	 * Maps a user id to a type: blank or null gives 0, a non-numeric value such as "S12" also
	 * gives 0 after the exception is logged, "-5" gives 2, and "42" or "0" give 1. Only type 1
	 * counts as logged in.
	 */
	protected int getUserType(String userId) {
      	int flag = 0;

      	if (userId != null && !"".equals(userId.trim())) {
      		try {
      			int id = Integer.parseInt(userId);
      			if (id < 0) {
      				flag  = 2;
      			} else {
      				flag = 1;
      			}
      		} catch (NumberFormatException e) {
      			e.printStackTrace();
      		}
      	}
      	return flag;
      }
	
	  protected String getIsExpercenNotes() {
	    	// Uses the application instance instead of getActivity, so it works while detached. It
	    	// may return null.
	    	SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
	        String notes = pf.getString("exprence", null);
	        return notes;
	    }
    
    protected void onFinishLoadUserInfo(AllUserInfo userInfo) {
    	this.userInfo = userInfo;
    }
    
    /**
     * Runs GetUserInfoTask with a progress dialog; the result arrives through onFinishLoadUserInfo
     * on the main thread.
     */
    protected void loadAllUserInfo() {
    	GetUserInfoTask task = new GetUserInfoTask();
    	task.execute("");
    }
    
    protected boolean checkHasLogin() {
    	boolean ret = true;
    	
    	int userType = getUserType(this.getUserId());
    	if (1 != userType) {
    	    ret = false;
    	    
    	    String message = "亲，请先登录！";
    	    // For type 2 the prompt text comes from the "exprence" preference in place of the
    	    // default login message.
    	    if (2 == userType) {
    		    message = this.getIsExpercenNotes();
    	    }
    	    
    	    popLoginWindow(message, userType);
    	}
    	
    	return ret;
    }
    
    /**
     * Same test as checkHasLogin but without any dialog.
     */
    protected boolean hasLogin() {
    	boolean ret = true;
    	
    	int userType = getUserType(this.getUserId());
    	if (1 != userType) {
    	    ret = false;
    	}
    	
    	return ret;
    }
    
	/**
	 * Empty hook for subclasses.
	 */
	protected void advertOnClick(IconLink ik) {
	}
	
	// 创建TimePicker对话框
	protected void createTimePickerDlg() {
		// Builds the picker dialog once. Cancel only closes it; OK accepts only a time later than
		// now.
		timepickerview = LayoutInflater.from(attachActivity)
				.inflate(R.layout.datetime, null);
		
		Resources res = attachActivity.getResources();
		if (res != null) {
		    timepickerview.setBackgroundColor(res.getColor(R.color.dialog_background));
		}

		ScreenInfo screenInfo = new ScreenInfo(attachActivity);
		dateTimeWheel = new DateTimeWheel(timepickerview);
		// The wheel gets the screen height.
		dateTimeWheel.setYearCanCircle(false);
		dateTimeWheel.screenheight = screenInfo.getHeight();
		timePickerDlg = new Dialog(attachActivity, R.style.simple_dialog);
		timePickerDlg.setContentView(timepickerview);
		timePickerDlg.setCanceledOnTouchOutside(false);
		
        int paddingGap = DensityUtil.dip2px(attachActivity, 20);
        Window win = timePickerDlg.getWindow();
        win.getDecorView().setPadding(paddingGap, 0, paddingGap, 0);
        
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        
       Button btnCancel=(Button)timepickerview.findViewById(R.id.btncancel);
       Button btnOk=(Button)timepickerview.findViewById(R.id.btnsure);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timePickerDlg.dismiss();
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reparses the wheel text with smft and formats it back, so the value passed to
				// onDateTimeCheck always follows smft's pattern. A parse failure is logged and the
				// dialog stays open.
				String wheelTime = dateTimeWheel.getTime();
				try {
					Date selectDate = new Date(smft.parse(wheelTime).getTime());
					Date curDate = new Date();
					if (selectDate.after(curDate)) {
						String showTime = smft.format(selectDate);
						onDateTimeCheck(showTime);
						timePickerDlg.dismiss();
					} else {
						Toast.makeText(attachActivity,
								"选择的时间要在当前时间之后", Toast.LENGTH_LONG).show();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 显示TimePickerDlg对话框
	protected void showTimePickerDlg() {
		// Builds the picker lazily when createOrderConfirmDlg has not run.
		if (dateTimeWheel == null) {
			createTimePickerDlg();
		}

		String time = onPreShowTimePickerDlg();
		// Starts the wheel at the current field value when it matches dateTimeFormat, otherwise at
		// the present time.
		if (!JudgeDate.isDate(time, dateTimeFormat)) {
			time = smft.format(new Date());
		}
		
		GregorianCalendar calendar = new GregorianCalendar();
		try {
			calendar.setTime(smft.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0) and is passed to the wheel unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		// The selectable years span only the start year and the next, for example year Y gives Y
		// to Y+1.
		dateTimeWheel.setSTART_YEAR(year);
		dateTimeWheel.setEND_YEAR(year + 1);
		
		dateTimeWheel.initDateTimePicker(year, month, day, hour, min);
		timePickerDlg.show();
	}

	/**
	 * Hooks that read and write tvArriveTime by default; a subclass can override both to point the
	 * picker at another field.
	 */
	protected String onPreShowTimePickerDlg() {
		return tvArriveTime.getText() != null ? tvArriveTime.getText()
				.toString() : "";
	}

	protected void onDateTimeCheck(String dateTime) {
		if (tvArriveTime != null) {
			tvArriveTime.setText(dateTime);
		}
	}
	
	/**
	 * A null result counts as failure. Code "200" shows the server message or the generic success
	 * text; any other code shows the server message or the generic failure text.
	 */
	protected void onFinishCreateOrder(com.garvalin.mobilejet.bean.Result result) {
		if (result == null) {
			Toast.makeText(attachActivity, toastOrderFail, Toast.LENGTH_SHORT)
					.show();
		} else if ("200".equals(result.code)) {
			if (result.msg != null) {
				Toast.makeText(attachActivity, result.msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(attachActivity, toastOrderSuccess,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (result.msg != null) {
				Toast.makeText(attachActivity, result.msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(attachActivity, toastOrderFail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void createOrder(String specId) {		
		createOrderTask = new CreateOrderTask();
		String remark = "";
		// An empty remark is sent as "".
		if (etOrderRemark.getText() != null) {
			remark = etOrderRemark.getText().toString();
		}
		// Subclasses read these params by position: user id, contact, phone, address, specId,
		// remark, arrival time (as createReserveOrder documents them).
		createOrderTask.execute(getUserId(),
				etContacts.getText().toString(),
				etContactPhone.getText().toString(),
				etContactAddress.getText().toString(),
				specId,
				remark,
				tvArriveTime.getText().toString());
	}
	
	/**
	 * Runs on the AsyncTask worker thread. This base version returns null, so a subclass that does
	 * not override it always gets the failure toast.
	 */
	protected com.garvalin.mobilejet.bean.Result createOrderDoInBackground(
			String... params) {
		return null;
	}
    
	protected void cancelTask() {
		// cancel(true) may interrupt the worker, and it returns false when the task has already
		// finished.
		if (createOrderTask != null) {
			// After cancel, onPostExecute is not called, so the dialog is dismissed here and
			// onFinishCreateOrder does not run for that task.
			if (createOrderTask.cancel(true)) {
				dismissProgressDialog();
			}
		}
	}
	
	/**
	 * Contract for executeAsyncTask: onPrepareLoad runs on the caller's thread, doInBackground on
	 * a new thread, and onFinishLoad on the caller's thread with the result.
	 */
	public static interface SimpleAsyncTask<Result> {
		public void onPrepareLoad(String... params);

		public Result doInBackground(String... params);

		public void onFinishLoad(Result result);
	}

	/**
	 * 以异步请求方式加载一个data 此方法会执行SimpleAsyncTask的onPrepareLoad方法 然后在子线程中调用，SimpleAsyncTask的doInBackground方法 然后调用SimpleAsyncTask的onFinishLoad方法
	 * 
	 * @param simpleAsyncTask
	 * @param params
	 */
	protected void executeAsyncTask(final SimpleAsyncTask simpleAsyncTask,
			final String... params) {

		if (simpleAsyncTask != null) {
			// onPrepareLoad is called here with no arguments; params go only to doInBackground.
			simpleAsyncTask.onPrepareLoad();
		} else {
			return;
		}

		// A no-argument Handler binds to the calling thread's Looper, so this method must be
		// called from a thread that has one, such as the main thread. The raw interface type is
		// why the Object result needs the unchecked suppression.
		final Handler handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				simpleAsyncTask.onFinishLoad(msg.obj);
			};
		};

		// A plain thread with no cancel hook. onFinishLoad still runs after the fragment detaches.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Object rt = simpleAsyncTask.doInBackground(params);

				Message msg = handler.obtainMessage();
				msg.obj = rt;

				handler.sendMessage(msg);
			}
		}).start();

	}

    public interface PopupWindowTouchCallBack {
        public void onTouchCallBack();
    }
    
    private class CreateOrderTask
			extends
			AsyncTask<String, Void, com.garvalin.mobilejet.bean.Result> {

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown before work starts and dismissed before
			// onFinishCreateOrder runs, both on the main thread.
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(com.garvalin.mobilejet.bean.Result result) {
			dismissProgressDialog();

			onFinishCreateOrder(result);
		}

		@Override
		protected com.garvalin.mobilejet.bean.Result doInBackground(
				String... params) {
			return createOrderDoInBackground(params);
		}

	}
    
	private class GetUserInfoTask extends AsyncTask<String, String, AllUserInfo> {
	
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			BaseFragment.this.showProgressDialog();
		}
	
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(AllUserInfo userInfo) {
			// Stores the loaded info, which may be null, before closing the progress dialog.
			onFinishLoadUserInfo(userInfo);
			
			BaseFragment.this.dismissProgressDialog();
		}
	
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected AllUserInfo doInBackground(String... params) {
			// 获取用户信息
			AllUserInfo allUserInfo = DataService.getUserAllInfo(null, attachActivity);
			
			return allUserInfo;
		}
	}
}
