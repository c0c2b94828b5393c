/*
 * Lists the user's set-meal orders page by page and lets an unpaid online order start payment.
 * Paging works by setTotalPage bounding currentPage, and each appended page is kept only while
 * currentPage is below that bound. getView formats the order time, joins the dish names, shows the
 * amount and status, and toggles a pay label. Tapping that label hands eventServer, the order
 * number and the fee to the callback set through setBtnPayCallBack. Both setters may be called any
 * time before the tap, because the listener reads the fields only when clicked.
 */
package com.garvalin.mobilejet.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.bean.BookedSetMeal;
import com.garvalin.mobilejet.hotel.bean.RecommeDish;
import com.garvalin.mobilejet.net.IBtnPayClickCallBack;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookedSetMealAdapter extends BaseAdapter {

    private List<BookedSetMeal> bookedSetMealLst;
    private LayoutInflater inflater;
    private Context context;
    /**
     * One formatter shared by all rows, using the year-month-day hour:minute pattern in the
     * device's default time zone.
     */
    private SimpleDateFormat smft;
    private int totalPages;
    private int currentPage;
    private boolean hasNext;
    /**
     * Passed unchanged to the pay callback; it is null until setEventServer is called.
     */
    private String eventServer;

    private IBtnPayClickCallBack callBack;

    public BookedSetMealAdapter(Context context, List datas) {
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
        this.context = context;
        smft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        appendBookedSetMealLst(datas);
    }

    public void setEventServer(String eventServer) {
        this.eventServer = eventServer;
    }

    public void setBtnPayCallBack(IBtnPayClickCallBack callBack) {
        this.callBack = callBack;
    }

    public void appendBookedSetMealLst(List<BookedSetMeal> bookedSetMealLst) {
        if (this.bookedSetMealLst == null) {
            this.bookedSetMealLst = new ArrayList<BookedSetMeal>();
        }

        if (bookedSetMealLst != null) {
            // Same page rule as the booked-seat list. With totalPages 2, two appends are kept and
            // leave hasNext false, and a third is ignored. A null page leaves everything
            // unchanged.
            this.hasNext = this.currentPage < this.totalPages;
            if (this.hasNext) {
                this.bookedSetMealLst.addAll(bookedSetMealLst);
                this.currentPage++;
                this.notifyDataSetChanged();
                this.hasNext = (this.currentPage < this.totalPages);
            }
        }
    }

    public void setTotalPage(int totalPages) {
        this.totalPages = totalPages;
    }

    public boolean hasNext() {
        return this.hasNext;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    @Override
    public int getCount() {
        return bookedSetMealLst.size();
    }

    @Override
    public BookedSetMeal getItem(int position) {
        return bookedSetMealLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            BookSeatMealViewHolder holder = new BookSeatMealViewHolder();
            convertView = inflater.inflate(R.layout.view_item_booked_set_meal, null);
            holder.tvAddTime = (TextView) convertView.findViewById(R.id.tv_addTime);
            holder.tvHotelName = (TextView) convertView.findViewById(R.id.tv_hotelName);
            holder.tvOrderDishNameLst = (TextView) convertView.findViewById(R.id.tv_orderDishNameLst);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tvAlipay = (TextView) convertView.findViewById(R.id.tv_alipay);
            convertView.setTag(holder);
        }

        BookSeatMealViewHolder holder = (BookSeatMealViewHolder) convertView.getTag();
        BookedSetMeal setMeal = (BookedSetMeal) getItem(position);

        // The tag is set before the null check, so it always matches the order bound to this row,
        // even when that order is null.
        holder.tvAlipay.setTag(setMeal);

        // 未支付且为在线支付时显示支付宝标签
        if (setMeal != null) {

            if (!setMeal.isPaid() && setMeal.isOnlinePayment()) {
                holder.tvAlipay.setVisibility(View.VISIBLE);
            } else {
                holder.tvAlipay.setVisibility(View.GONE);
            }

            String tmpAddTime = setMeal.getAddTime();

            if (tmpAddTime != null) {
                // A 10-character time is taken as seconds and padded to milliseconds, so
                // "1234567890" becomes "1234567890000". Times of any other length are parsed as
                // they are.
                if (tmpAddTime.length() == 10) {
                    tmpAddTime += "000";
                }

                try {
                    // Date(long) expects milliseconds since the epoch. A non-numeric value is only
                    // logged, and the row's time text is left as it was.
                    holder.tvAddTime.setText(smft.format(new Date(Long.parseLong(tmpAddTime))));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            holder.tvHotelName.setText(setMeal.getStoreName());
            StringBuilder sb = new StringBuilder();
            List<RecommeDish> orderDishLst = setMeal.getOrderDishLst();
            if (orderDishLst != null) {
                int size = orderDishLst.size();
                // Every name is followed by a comma, so dishes "A" and "B" show as "A,B,". With a
                // null dish list the text is not touched.
                for (int i = 0; i < size; i++) {
                    sb.append(orderDishLst.get(i).getName());
                    sb.append(",");
                }
                holder.tvOrderDishNameLst.setText(sb.toString());
            }
            holder.tvAmount.setText(setMeal.getOrderAmount());
            holder.tvStatus.setText(setMeal.getStatus());
        }

        // The listener reads the order from the tag at click time, so a recycled row pays for the
        // order bound to it last.
        holder.tvAlipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BookedSetMeal tmpSetMeal = (BookedSetMeal) v.getTag();
                if (callBack != null) {
                    // Float.toString gives the shortest decimal form of the fee, so 12.3f arrives
                    // as 12.3 rather than the 12.300000190734863 that widening the float straight
                    // to double would give. Nothing happens while no callback is set.
                    callBack.onClick(eventServer, tmpSetMeal.getOrderSN(), new BigDecimal(Float.toString(tmpSetMeal.getTotalFee()))
                            .doubleValue());
                }

            }
        });

        return convertView;
    }

    private class BookSeatMealViewHolder {

        TextView tvAddTime;
        TextView tvHotelName;
        TextView tvOrderDishNameLst;
        TextView tvAmount;
        TextView tvStatus;
        TextView tvAlipay;

    }

}
