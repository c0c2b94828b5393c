/*
 * Feeds a list view with booked-seat rows that arrive page by page. Callers set the total page
 * count, then pass each fetched page to the append method, which keeps the page only while pages
 * remain and refreshes the list. getView binds one BookedSeat to a recycled row through a view
 * holder. Tapping the row's contact area opens the phone dialer with that booking's number. The
 * page counters and the merged list live in the adapter, and callers read them through hasNext and
 * getCurrentPage.
 */
package com.garvalin.mobilejet.hotel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.bean.BookedSeat;

import java.util.ArrayList;
import java.util.List;

public class BookedSeatAdapter extends BaseAdapter {

    private List<BookedSeat> bookedSeatLst;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Upper bound for currentPage. It stays 0 until setTotalPage is called, and while it is 0 no
     * page can be appended.
     */
    private int totalPages;
    private int currentPage;
    private boolean hasNext;

    public BookedSeatAdapter(Context context, List datas) {
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
        this.context = context;
        // The first page goes through the same page check as later ones, so it is kept only if
        // currentPage is below totalPages at this point.
        appendBookedSeatLst(datas);

    }

    public void appendBookedSeatLst(List<BookedSeat> bookedSeatLst) {
        if (this.bookedSeatLst == null) {
            this.bookedSeatLst = new ArrayList<BookedSeat>();
        }

        if (bookedSeatLst != null) {
            // A page is added only while currentPage is below totalPages. For example, with
            // totalPages 3, three appends raise currentPage to 1, 2 and 3, the last one leaves
            // hasNext false, and a fourth call adds nothing. A null page changes neither the list
            // nor the counters.
            this.hasNext = this.currentPage < this.totalPages;

            if (this.hasNext) {
                this.bookedSeatLst.addAll(bookedSeatLst);
                this.currentPage++;
                this.notifyDataSetChanged();
                // Recomputed after the increment so hasNext tells callers whether another page may
                // still be fetched.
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
        // The list is never null here, because append creates it before any page check.
        return bookedSeatLst.size();
    }

    @Override
    public Object getItem(int position) {
        return bookedSeatLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            BookSeatViewHolder holder = new BookSeatViewHolder();
            convertView = inflater.inflate(R.layout.view_item_booked_seat, null);
            holder.tvBookTime = (TextView) convertView.findViewById(R.id.tv_bookTime);
            holder.tvHotelName = (TextView) convertView.findViewById(R.id.tv_hotelName);
            holder.tvStoreAddress = (TextView) convertView.findViewById(R.id.tv_storeAddress);
            holder.tvPeopleQuantity = (TextView) convertView.findViewById(R.id.tv_peopleQuantity);
            holder.tvContact = (TextView) convertView.findViewById(R.id.tv_contact);
            holder.llContact = (LinearLayout) convertView.findViewById(R.id.ll_contact_container);
            convertView.setTag(holder);
        }
        // Reading the holder back from the tag serves both freshly inflated and recycled rows.
        BookSeatViewHolder holder = (BookSeatViewHolder) convertView.getTag();
        BookedSeat bookSeat = (BookedSeat) getItem(position);

        if (bookSeat != null) {
            holder.tvBookTime.setText(bookSeat.getBookTime());
            holder.tvHotelName.setText(bookSeat.getStoreName());
            holder.tvStoreAddress.setText(bookSeat.getStoreAddress());
            holder.tvContact.setText(bookSeat.getPhoneNumber());
            // Appending an empty string turns the quantity into text, whatever type the getter
            // returns.
            holder.tvPeopleQuantity.setText(bookSeat.getPeopleQuantity() + "");
        }

        // The booking travels on the view's tag. The listener therefore reads whichever booking
        // was bound to this row last, not the one present when the row was first created.
        holder.llContact.setTag(bookSeat);
        holder.llContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BookedSeat tmpBookSeat = (BookedSeat) v.getTag();
                if (tmpBookSeat != null) {
                    String tel = tmpBookSeat.getPhoneNumber();
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    private class BookSeatViewHolder {

        TextView tvBookTime;
        TextView tvHotelName;
        TextView tvStoreAddress;
        TextView tvPeopleQuantity;
        TextView tvContact;
        LinearLayout llContact;
    }

}
