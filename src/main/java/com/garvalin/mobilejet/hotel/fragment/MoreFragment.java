/*
 * Builds the personal ("我的") screen: a set of rows that each open another screen or action. The
 * rows for collections, dish orders, seat bookings and takeaway orders first check checkHasLogin()
 * and do nothing when it fails. When it passes, they record a fragment tag in HotelMemData, add
 * the target fragment into fl_context, hide this fragment and push a back stack entry named
 * "more". The about row follows the same navigation without a login check, and the hotline row
 * opens the phone dialer.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.service.HotelMemData;

public class MoreFragment extends BaseFragment {

    private TextView tvTitle;
    private RelativeLayout rlMyCollect;
    private RelativeLayout rlAbout, rlHotLine;
    private Activity activity;
    /**
     * Taken from the activity in onCreateView and shared by every row's transaction at click time.
     */
    private FragmentManager fm;
    private RelativeLayout rlMyOrderDishes;
    private RelativeLayout rlMyBookSeat;
    private RelativeLayout rlMyWaiMai;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * fm must be assigned before any click, because the listeners that addListener attaches read
     * it when they fire.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_more_lay, container, false);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("我的");

        rlMyCollect = (RelativeLayout) view.findViewById(R.id.rl_mycollect);
        rlAbout = (RelativeLayout) view.findViewById(R.id.rl_about);
        rlHotLine = (RelativeLayout) view.findViewById(R.id.rl_hotline);
        rlMyOrderDishes = (RelativeLayout) view.findViewById(R.id.rl_my_order_dishes);
        rlMyBookSeat = (RelativeLayout) view.findViewById(R.id.rl_my_book_seat);
        rlMyWaiMai = (RelativeLayout) view.findViewById(R.id.rl_my_waimai);

        fm = getActivity().getSupportFragmentManager();
        addListener();
        return view;
    }

    /**
     * Each transaction hides this fragment rather than removing it, so popping the "more" entry
     * brings it back as it was. Each new fragment receives "more" as its parent tag to match.
     */
    public void addListener() {
        rlMyCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkHasLogin() returns false, nothing is recorded or opened here.
                if (checkHasLogin()) {
                    HotelMemData.getInstance().addFgTag("mycollect");
                    FragmentTransaction bt = fm.beginTransaction();
                    MyCollectFragment aboutFg = new MyCollectFragment();
                    aboutFg.setParentFgTag("more");
                    bt.hide(MoreFragment.this);
                    bt.addToBackStack("more");
                    bt.add(R.id.fl_context, aboutFg, "mycollect").commit();
                }
            }
        });

        // Unlike the other navigation rows, the about screen opens without a login check.
        rlAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelMemData.getInstance().addFgTag("about");
                FragmentTransaction bt = fm.beginTransaction();
                AboutFragment aboutFg = new AboutFragment();
                aboutFg.setParentFgTag("more");
                bt.hide(MoreFragment.this);
                bt.addToBackStack("more");
                bt.add(R.id.fl_context, aboutFg, "about").commit();
            }
        });

        rlAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelMemData.getInstance().addFgTag("about");
                FragmentTransaction bt = fm.beginTransaction();
                AboutFragment aboutFg = new AboutFragment();
                aboutFg.setParentFgTag("more");
                bt.hide(MoreFragment.this);
                bt.addToBackStack("more");
                bt.add(R.id.fl_context, aboutFg, "about").commit();
            }
        });

        rlHotLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Uri uri = Uri.parse("tel:4001234567");
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
                getActivity().startActivity(dialIntent);
            }
        });

        rlMyOrderDishes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkHasLogin()) {
                    HotelMemData.getInstance().addFgTag("myorders");
                    FragmentTransaction bt = fm.beginTransaction();
                    MyOrderDishFragment myOrdersFg = new MyOrderDishFragment();
                    Bundle args = new Bundle();
                    // Type 1 selects the dish-order list. The takeaway row opens the same fragment
                    // with type 2.
                    args.putInt("type", 1);
                    myOrdersFg.setArguments(args);
                    myOrdersFg.setParentFgTag("more");
                    bt.hide(MoreFragment.this);
                    bt.addToBackStack("more");
                    bt.add(R.id.fl_context, myOrdersFg, "myorders").commit();
                }
            }
        });

        rlMyBookSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkHasLogin()) {
                    // Opens the seat booking list, registered under the "myBookedSeat" tag both in
                    // HotelMemData and in the transaction.
                    HotelMemData.getInstance().addFgTag("myBookedSeat");
                    FragmentTransaction bt = fm.beginTransaction();
                    MyBookSeatFragment myOrdersFg = new MyBookSeatFragment();
                    myOrdersFg.setParentFgTag("more");
                    bt.hide(MoreFragment.this);
                    bt.addToBackStack("more");
                    bt.add(R.id.fl_context, myOrdersFg, "myBookedSeat").commit();
                }
            }
        });
        rlMyWaiMai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same fragment class and the same "myorders" tag as the dish-order row.
                // Only the "type" argument of 2 differs.
                if (checkHasLogin()) {
                    HotelMemData.getInstance().addFgTag("myorders");
                    FragmentTransaction bt = fm.beginTransaction();
                    MyOrderDishFragment myOrdersFg = new MyOrderDishFragment();
                    Bundle args = new Bundle();
                    args.putInt("type", 2);
                    myOrdersFg.setArguments(args);
                    myOrdersFg.setParentFgTag("more");
                    bt.hide(MoreFragment.this);
                    bt.addToBackStack("more");
                    bt.add(R.id.fl_context, myOrdersFg, "myorders").commit();
                }
            }
        });
    }
}
