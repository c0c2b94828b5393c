/*
 * Collects a seat reservation for one hotel and submits it in the background. onCreateView reads
 * the hotel and operateType from the arguments, seeds the booking time with the current moment and
 * prepares a confirmation dialog. The submit button shows that dialog only after the login check
 * and checkValue pass, and its positive button starts a SubmitTask. tvBookTime carries two values
 * that are always rewritten together: its text is the readable time and its tag is the epoch
 * milliseconds as a string. A successful result goes on to needOrderDish, which either returns to
 * tab 0 or opens the dish list.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.hotel.bean.HotelInfo;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.DateUtil;
import com.garvalin.mobilejet.utils.StringUtils;
import com.garvalin.mobilejet.widget.time.DateTimeWheel;
import com.garvalin.mobilejet.widget.time.JudgeDate;
import com.garvalin.mobilejet.widget.time.ScreenInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The hotel's label is sent as the store id for the booking and for the dish list, so most actions
 * depend on hotelDetail having arrived in the arguments.
 */
public class BookSeatFragment extends BaseFragment {

    private EditText etGuestName;
    private RadioGroup rgSex;
    private EditText etGuestMobile;
    private EditText etNums;
    private EditText etRemark;
    private Button btnSubmit;
    /**
     * Captured in onAttach and used as the context for the dialogs and most toasts built here.
     */
    private Activity activity;
    private ImageButton btnBack;
    /**
     * Stays null when the arguments lack it; the confirm button then starts no request.
     */
    private HotelInfo hotelDetail;
    /**
     * Text shows the date, the weekday in parentheses and the time; the tag holds the same moment
     * as epoch milliseconds in string form.
     */
    private TextView tvBookTime;
    private TextView tvTitle;
    private AlertDialog submitDlg;
    private DateTimeWheel wheelMain;
    private RelativeLayout rlEditTime;
    /**
     * Holds the most recent SubmitTask so the back button can cancel it; a new one is made on each
     * confirmation.
     */
    private SubmitTask task;
    /**
     * getInt yields 0 when the key is absent; only the value 2 leads to the prompt about ordering
     * dishes.
     */
    private int operateType;
    /**
     * Pattern the picker reads back from tvBookTime once parseBookTime has removed the weekday.
     */
    private SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    /**
     * Pattern of DateTimeWheel.getTime output and of the input createBookTime expects.
     */
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Date half of the displayed text; dateFormat4 gives the time half.
     */
    private SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy年MM月dd日");
    private SimpleDateFormat dateFormat4 = new SimpleDateFormat("HH:mm");
    /**
     * Used only to read the current year for the picker's year range.
     */
    private SimpleDateFormat dateFormat5 = new SimpleDateFormat("yyyy");

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hideTabSpec();
        View view = inflater.inflate(R.layout.fg_book_seat, container, false);
        tvTitle = (TextView) view.findViewById(R.id.tv_page_title);
        btnBack = (ImageButton) view.findViewById(R.id.btn_page_back);
        btnBack.setVisibility(View.VISIBLE);
        tvBookTime = (TextView) view.findViewById(R.id.tv_stubber_fragment_book_time);
        rlEditTime = (RelativeLayout) view.findViewById(R.id.rl_stubber_fragment_edit_time);
        etGuestName = (EditText) view.findViewById(R.id.et_stubber_fragment_name_value);
        rgSex = (RadioGroup) view.findViewById(R.id.rg_stubber_fragment_sex_value);
        etGuestMobile = (EditText) view.findViewById(R.id.et_stubber_fragment_mobile_value);
        etRemark = (EditText) view.findViewById(R.id.et_stubber_fragment_memo_value);
        etNums = (EditText) view.findViewById(R.id.et_stubber_fragment_nums_value);
        btnSubmit = (Button) view.findViewById(R.id.btn_stubber_fragment_submit);

        Bundle args = getArguments();
        if (args != null) {
            hotelDetail = (HotelInfo) args.getSerializable("hotelDetail");

            if (hotelDetail != null) {
                tvTitle.setText(hotelDetail.getName());
            }

            operateType = args.getInt("operateType");
        }

        // The booking time starts at the current moment until the user picks another one.
        Date currentDate = new Date();
        // The tag, not the displayed text, is what gets submitted, so it must be kept in step with
        // the text.
        tvBookTime.setTag(currentDate.getTime() + "");
        tvBookTime.setText(createBookTime(dateFormat2.format(currentDate)));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("订单");
        builder.setMessage("是否提交订单？");
        builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An AsyncTask instance can run only once, so each confirmation needs a fresh
                // task.
                task = new SubmitTask();
                if (hotelDetail != null) {
                    // Sex is sent as "1" for the male button and "2" for any other state,
                    // including nothing checked.
                    String sex = "2";
                    if (rgSex.getCheckedRadioButtonId() == R.id.rb_stubber_fragment_male_value) {
                        sex = "1";
                    }

                    String tmpBookTime = (String) tvBookTime.getTag();
                    // Cuts the millisecond string to its first ten digits, turning milliseconds
                    // into whole seconds for a 13-digit value: "1234567890123" becomes
                    // "1234567890".
                    if (tmpBookTime != null && tmpBookTime.length() > 10) {
                        tmpBookTime = tmpBookTime.substring(0, 10);
                    }

                    // Argument order must match the positions doInBackground passes to
                    // DataService.bookSeat.
                    task.execute(getUserId(), hotelDetail.getLabel(), etGuestName.getText().toString(), sex,
                            etGuestMobile.getText().toString(), tmpBookTime, etNums.getText().toString(),
                            etRemark.getText().toString());
                }
            }
        });
        builder.setNegativeButton("取消", null);
        // The dialog can be closed only through its two buttons.
        builder.setCancelable(false);

        submitDlg = builder.create();

        addListener();

        return view;
    }

    /**
     * Checks run in order and stop at the first failure, which shows one toast and returns false;
     * true only when every field passes. The time check also catches an empty text left by a
     * failed createBookTime.
     */
    private boolean checkValue() {
        boolean flag = false;
        if(tvBookTime.getText()== null || "".equals(tvBookTime.getText().toString().trim())) {
            Toast.makeText(activity, "请填写预定时间", Toast.LENGTH_SHORT).show();
        }else if(etGuestName.getText()== null || "".equals(etGuestName.getText().toString().trim())) {
            Toast.makeText(activity, "请输入预订人姓名", Toast.LENGTH_SHORT).show();
        }else if(etGuestMobile.getText()== null || "".equals(etGuestMobile.getText().toString().trim())) {
            Toast.makeText(activity, "请填写预订人手机号", Toast.LENGTH_SHORT).show();
        }else if(etGuestMobile.getText()!=null && !"".equals(etGuestMobile.getText().toString()) 
        		&& !StringUtils.isPhoneNumber(etGuestMobile.getText().toString())) {
            // Reached only with a nonempty mobile, so this rejects any value
            // StringUtils.isPhoneNumber refuses.
            Toast.makeText(activity, "请填写合法的手机号", Toast.LENGTH_SHORT).show();
        }else {
        	// The head count is tested untrimmed by checkNumberNotZero after the blank check, so
        	// surrounding spaces are handed to that check.
        	String strNumOfPeople = etNums.getText().toString();
        	if(strNumOfPeople== null || "".equals(strNumOfPeople.trim())) {
        		Toast.makeText(getActivity(), "人数不允许为空", Toast.LENGTH_LONG).show();
        	}else if(!StringUtils.checkNumberNotZero(strNumOfPeople)) {
                Toast.makeText(getActivity(), "人数输入不合法", Toast.LENGTH_LONG).show();
            }else {        		
            	flag = true;
        	}
        }
        
        return flag;
    }

    private void addListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops a running submission so its result is not handled after leaving the page.
                if (task != null && !task.isCancelled()) {
                    task.cancel(true);
                }
                // The host must be a HotelActivity, otherwise this cast throws.
                HotelActivity hotelActivity = (HotelActivity) getActivity();
                hotelActivity.pageBackOff();
            }
        });

        rlEditTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                final View timepickerview = inflater.inflate(R.layout.fg_cse_timepicker_dlg, null);
                ScreenInfo screenInfo = new ScreenInfo(getActivity());
                wheelMain = new DateTimeWheel(timepickerview, true);
                wheelMain.setYearCanCircle(false);
                wheelMain.screenheight = screenInfo.getHeight();
                // Yields the displayed time without the weekday, which should match dateFormat1.
                String time = parseBookTime();
                //计算日期
                Calendar calendar = new GregorianCalendar();
                // A blank or unparsable display falls back to the current time.
                if (!JudgeDate.isDate(time, "yyyy年MM月dd日 HH:mm")) {
                    time = dateFormat1.format(new Date());
                }
                // If parsing still fails, the calendar keeps the current time it was created with.
                try {
                    calendar.setTime(dateFormat1.parse(time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                calendar.add(Calendar.MINUTE, 1);
                /**
                 * 添加1分钟  预定时间不可小于当前系统时间
                 */
                int year = calendar.get(Calendar.YEAR);

                // Calendar months are zero-based, and this value is passed to the picker as is.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                int hours = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                int thisYear = Integer.parseInt(dateFormat5.format(new Date()));

                // These bounds are static on DateTimeWheel, so they are reset to this year and
                // next on every opening.
                DateTimeWheel.setSTART_YEAR(thisYear);
                DateTimeWheel.setEND_YEAR(thisYear + 1);

                wheelMain.initDateTimePicker(year, month, day, hours, min);
                final Dialog dlg = new Dialog(getActivity(), R.style.active_dialog_style);
                dlg.setContentView(timepickerview);
                // 设置点击外部不可消失
                dlg.setCanceledOnTouchOutside(false);
                Button btnCancel = (Button) timepickerview.findViewById(R.id.btn_cse_tpdlg_cancel);
                Button btnOk = (Button) timepickerview.findViewById(R.id.btn_cse_tpdlg_ok);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The wheel returns text in the dateFormat2 pattern, which is why it is
                        // parsed with that format.
                        String tmpTime = wheelMain.getTime();
                        try {
                            Date selectDate = new Date(dateFormat2.parse(tmpTime).getTime());
                            Date curDate = new Date();
                            // The chosen time must be strictly later than now; otherwise the
                            // dialog stays open after the toast.
                            if (selectDate.after(curDate)) {
                                tvBookTime.setTag(dateFormat2.parse(tmpTime).getTime() + "");
                                tvBookTime.setText(createBookTime(tmpTime));
                                dlg.dismiss();
                            } else {
                                Toast.makeText(activity, "选择的时间要在当前时间之后", Toast.LENGTH_LONG).show();
                            }
                        } catch (ParseException e) {
                            // On a parse failure neither the tag nor the text changes and the
                            // dialog stays open.
                            e.printStackTrace();
                        }
                    }
                });

                dlg.show();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Short-circuit order means checkValue and its toasts run only when the user is
                // logged in.
                if (checkHasLogin() && checkValue()) {
                    submitDlg.show();
                }
            }
        });
    }

    /**
     * Removes the first "(" through the first ")" inclusive, so a display like "yyyy年MM月dd日(week)
     * HH:mm" returns to "yyyy年MM月dd日 HH:mm" with its single space kept. Text without both brackets
     * is returned unchanged.
     */
    private String parseBookTime() {
        String time = tvBookTime.getText().toString();
        int startDayWeek = time.indexOf("(");
        int endDayWeek = time.indexOf(")");

        if (startDayWeek != -1 && endDayWeek != -1) {
            time = time.substring(0, startDayWeek) + time.substring(endDayWeek + 1);
        }
        return time;
    }

    /**
     * Opens the dish list for the same hotel on top of this page and passes the hotel, its label
     * as the store id and operateType.
     */
    private void toDishLstPage() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        DishLstFragment dishLstFg = new DishLstFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("hotelDetail", hotelDetail);
        bundle.putString("storeId", hotelDetail.getLabel());
        bundle.putInt("operateType", operateType);
        dishLstFg.setArguments(bundle);
        dishLstFg.setParentFgTag("bookSeatFragment");
        // Registers the new fragment's tag in the HotelMemData singleton shared across the hotel
        // screens.
        HotelMemData.getInstance().addFgTag("dishLstFragment");
        // Hiding this page and adding it to the back stack under its own tag lets back navigation
        // return to the booking form.
        transaction.hide(this);
        transaction.addToBackStack("bookSeatFragment");
        transaction.add(R.id.hotel_main_container, dishLstFg, "dishLstFragment").commit();
    }

    /**
     * A result code of "1" counts as success; its message is shown, and dismissing it with the
     * button moves on to needOrderDish.
     */
    private void onFinishSubmit(ExeResult result) {
        if (result.getResultCode().equals("1")) {
            String orderInfo = "";
            orderInfo += result.getResultMsg();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("温馨提示");
            builder.setMessage(orderInfo);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    needOrderDish();
                }
            });
            builder.setCancelable(true);
            AlertDialog dlg = builder.create();
            dlg.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("信息");
            String failMsg = result.getResultMsg();
            // With a server message the failure is shown in a dialog; without one, only a short
            // toast appears.
            if (failMsg != null) {
                builder.setMessage("下单失败，" + failMsg);
                builder.setPositiveButton("确定", null);
                builder.setCancelable(true);
                AlertDialog dlg = builder.create();
                dlg.show();
            } else {
                Toast.makeText(getActivity(), "下单失败", 300).show();
            }

        }
    }

    private void needOrderDish() {
        // For operateType 2 the user chooses between the dish list and tab 0; every other type
        // goes straight to tab 0.
        if (operateType == 2) {
            AlertDialog dlg = new AlertDialog.Builder(activity).setTitle("点菜").setMessage("是否要点菜?")
                    .setPositiveButton("不需要", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeTabSpec(0);
                        }
                    }).setNegativeButton("现在点菜", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toDishLstPage();
                        }
                    }).create();
            dlg.show();
        } else {
            changeTabSpec(0);
        }
    }

    /**
     * Runs DataService.bookSeat off the UI thread, with the progress dialog shown for the
     * duration.
     */
    private class SubmitTask extends AsyncTask<String, Void, ExeResult> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ExeResult result) {
            // The progress dialog is closed before either branch, so it is closed on success and
            // failure alike.
            dismissProgressDialog();
            if (result != null) {
                onFinishSubmit(result);
            } else {
                Toast.makeText(activity, "下单失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected ExeResult doInBackground(String... params) {
            ExeResult result = null;
            // A null result, from a wrong argument count or from bookSeat itself, is reported as a
            // failed order.
            if (params != null && params.length == 8) {
                result = DataService.bookSeat(getActivity(), params[0], params[1], params[2], params[3], params[4],
                        params[5], params[6], params[7]);
            }
            return result;
        }

    }

    /**
     * Turns a dateFormat2 string into the displayed text by joining the date part, the weekday
     * from DateUtil.getWeek in parentheses, a space and the time part. It returns an empty string
     * when the input does not parse.
     */
    private String createBookTime(String tmpTime) {
        String result = "";
        try {
            Date resultDate = dateFormat2.parse(tmpTime);
            Calendar selectCal = new GregorianCalendar();
            selectCal.setTime(resultDate);

            result = dateFormat3.format(resultDate) + "(" + DateUtil.getWeek(tmpTime) + ") " + dateFormat4.format(resultDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }
}
