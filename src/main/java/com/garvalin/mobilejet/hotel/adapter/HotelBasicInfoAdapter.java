/*
 * Backs the favorites list, where each row shows a hotel's thumbnail, price icon, name, address
 * and phone, and can be removed through a confirmation dialog. Pages of hotels arrive through
 * appendData, which uses currentPage and totalPages to decide whether to accept each page, then
 * tells the fragment's callback the new row count. A row's delete button stores that row's hotel
 * in curCancelHotelBasic and shows the shared dialog. Confirming starts CancelCollectTask in the
 * background, and on a matching result code the hotel is dropped from this list and from the
 * in-memory favorites in HotelMemData, and the callback is told again. enAableRemove toggles
 * whether the delete buttons are shown.
 */
package com.garvalin.mobilejet.hotel.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.hotel.bean.HotelBasicInfo;
import com.garvalin.mobilejet.hotel.fragment.MyCollectFragment;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.DensityUtil;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide data for favorite page list
 */
public class HotelBasicInfoAdapter extends BaseAdapter {

    /**
     * Log tag, used when the cancel task runs without the two expected arguments.
     */
    private String tag = HotelBasicInfoAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private List<HotelBasicInfo> hotelBasicLst;

    private AlertDialog cancelCollectDlg;
    /**
     * Hotel whose delete button was pressed last; set in the row click handler and read when the
     * dialog is confirmed and a CancelCollectTask is created.
     */
    private HotelBasicInfo curCancelHotelBasic;

    private ImageLoader imageLoader;
    private DisplayImageOptions hotelImageOptions;
    private DisplayImageOptions priceImageOptions;
    private int horizonGap;
    /**
     * Paging state: currentPage counts the pages that appendData accepted, totalPages comes from
     * setTotalPage, and hasNext records whether more pages may follow.
     */
    private int currentPage;
    private int totalPages;
    private boolean hasNext;
    private String userId;
    private MyCollectFragment.CollectCallBack callBack;
    /**
     * When true every row shows its delete button; enAableRemove flips it.
     */
    private boolean canRemove;

    public HotelBasicInfoAdapter(Context context,
                                 List<HotelBasicInfo> hotelBasicLst,
                                 MyCollectFragment.CollectCallBack callBack,
                                 ImageLoader imageLoader) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        hotelImageOptions = InitImageviewConfig.getImageOptions();
        priceImageOptions = InitImageviewConfig.getImageOptions(R.drawable.cd_me);
        if (context != null) {
            horizonGap = DensityUtil.dip2px(context, 16);
        }
        // User id sent with every cancel request; context must be an Activity whose application is
        // a JETApplication for these casts to succeed.
        this.userId = ((JETApplication) ((Activity) context).getApplication()).getUserId_2();
        this.callBack = callBack;

        canRemove = false;
        setData(hotelBasicLst);

        // The dialog is built once here and reused for every row.
        init();
    }

    private void init() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("取消收藏");
        builder.setMessage("是否取消该收藏？");
        // The positive button, labelled as a return, only closes the dialog; the negative button,
        // labelled as a confirm, is the one that cancels the favorite.
        builder.setPositiveButton("返回", null);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CancelCollectTask task = new CancelCollectTask();
                // A new task is made for each confirmation because an AsyncTask instance can be
                // executed only once; nothing is sent if no row has been chosen.
                if (curCancelHotelBasic != null) {
                    task.execute(userId, curCancelHotelBasic.getLabel());
                }
            }
        });
        // Not cancelable, so Back cannot dismiss it and the user must press one of the two
        // buttons.
        builder.setCancelable(false);
        cancelCollectDlg = builder.create();
    }

    /**
     * Each call flips delete mode and redraws the rows so the buttons appear or disappear.
     */
    public void enAableRemove() {
        this.canRemove = !this.canRemove;
        notifyDataSetChanged();
    }

    public boolean hasNext() {
        return this.hasNext;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    private void setData(List<HotelBasicInfo> hotelBasicLst) {
        if (this.hotelBasicLst == null) {
            this.hotelBasicLst = new ArrayList<HotelBasicInfo>();
        } else {
            appendData(hotelBasicLst);
        }
    }

    public void setTotalPage(int totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * Empties the list and restarts paging at page 0, so the next appendData is accepted as a
     * first page again; totalPages is left as it was.
     */
    public void resetAdapter() {
        this.currentPage = 0;
        if (this.hotelBasicLst != null) {
            this.hotelBasicLst.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * A page is accepted only while currentPage is below totalPages; with totalPages 2, the first
     * two calls add their rows and raise currentPage to 1 and then 2, leaving hasNext false, and a
     * third call adds nothing. A null list changes nothing but still causes a redraw.
     */
    public void appendData(List<HotelBasicInfo> hotelBasicLst) {
        if (hotelBasicLst != null) {
            hasNext = currentPage < totalPages;
            if (hasNext) {
                this.hotelBasicLst.addAll(hotelBasicLst);
                currentPage++;
                notifyDataSetChanged();
                hasNext = currentPage < totalPages;
            }
            // The callback gets the row count after every non-null call, including one whose page
            // was refused.
            if (callBack != null)
                callBack.onDataChanged(this.hotelBasicLst.size());
        }
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return hotelBasicLst.size();
    }

    @Override
    public HotelBasicInfo getItem(int position) {
        return hotelBasicLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Views are built only when the list has none to recycle, and the holder keeps the
            // child lookups and the thumbnail size for reuse.
            convertView = inflater.inflate(R.layout.view_favorite_item, null);
            holder = new ViewHolder();

            holder.ibtnDelHotel = (ImageButton) convertView.findViewById(R.id.ibtn_del);
            holder.ivHotelThumb = ((ImageView) convertView.findViewById(R.id.hotel_item_thumb_iv));
            holder.ivHotelPrice = ((ImageView) convertView.findViewById(R.id.hotel_item_price_iv));
            holder.tvHotelName = ((TextView) convertView.findViewById(R.id.hotel_item_name_tv));
            holder.tvHotelAddress = ((TextView) convertView.findViewById(R.id.hotel_item_address_tv));
            holder.tvHotelTel = ((TextView) convertView.findViewById(R.id.hotel_item_tel_tv));

            // The thumbnail is 162dp wide with a 1.64 width-to-height ratio; at 2 pixels per dp
            // that is 324 by 197 pixels after truncation.
            int width = DensityUtil.dip2px(context, 162);
            int height = (int) (width / 1.64);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            holder.ivHotelThumb.setLayoutParams(params);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        HotelBasicInfo info = getItem(position);
        // Visibility is set on every bind because a recycled row may carry the other state.
        if (canRemove) {
            holder.ibtnDelHotel.setVisibility(View.VISIBLE);
        } else {
            holder.ibtnDelHotel.setVisibility(View.GONE);
        }
        if (info != null) {
            // The position is kept in the button tag and read at click time, so the handler
            // fetches the hotel this row shows now.
            holder.ibtnDelHotel.setTag(position);
            holder.ibtnDelHotel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    curCancelHotelBasic = getItem(index);
                    cancelCollectDlg.show();
                }
            });
            String hotelIconUrl = info.getIcon();
            if (hotelIconUrl != null) {
                // Any URL that does not contain "http" is treated as a path on the service host
                // and prefixed with HttpConn.BMFW_HOST.
                if (hotelIconUrl.indexOf("http") == -1) {
                    hotelIconUrl = HttpConn.BMFW_HOST + hotelIconUrl;
                }

                imageLoader.displayImage(hotelIconUrl, holder.ivHotelThumb, hotelImageOptions);
            }
            String priceIconUrl = info.getPriceIcon();
            if (priceIconUrl != null) {
                if (priceIconUrl.indexOf("http") == -1) {
                    priceIconUrl = HttpConn.BMFW_HOST + priceIconUrl;
                }
                // Only success is handled: the price image view is made visible once a bitmap
                // arrives, and its visibility is left unchanged on failure or cancel.
                imageLoader.displayImage(priceIconUrl, holder.ivHotelPrice, priceImageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        view.setVisibility(View.VISIBLE);
                    }
                });
            }
            if (info.getName() != null)
                holder.tvHotelName.setText(info.getName());
            if (info.getAddress() != null) {
                holder.tvHotelAddress.setText(info.getAddress());
            }
            if (info.getPhone_number() != null) {
                holder.tvHotelTel.setText(info.getPhone_number());
            }
        }
        return convertView;
    }

    private class ViewHolder {
        ImageButton ibtnDelHotel;
        ImageView ivHotelThumb, ivHotelPrice;
        TextView tvHotelName, tvHotelAddress, tvHotelTel;
    }

    /**
     * Sends the cancel request off the UI thread and applies the outcome to the list in
     * onPostExecute, on the UI thread.
     */
    private class CancelCollectTask extends AsyncTask<String, Void, ExeResult> {

        private final HotelBasicInfo cancelHotelBasic = curCancelHotelBasic;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ExeResult result) {
            // A null result, from a failed call or from wrong arguments, shows nothing.
            if (result != null) {
                Toast.makeText(context, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                // Only result code "209" leads to removal; any other code only shows the returned
                // message as a toast.
                if ("209".equals(result.getResultCode())) {
                    // remove(Object) drops the first element equal to the captured hotel, so the
                    // chosen row goes even if positions shifted while the request ran.
                    hotelBasicLst.remove(cancelHotelBasic);
                    notifyDataSetChanged();

                    // cancelHotelBasic is captured when the task is created, so it refers to the
                    // row chosen when this request was sent.
                    HotelMemData.getInstance().myCollect.removeCollect(cancelHotelBasic.getLabel());

                    if (callBack != null)
                        callBack.onDataChanged(hotelBasicLst.size());
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ExeResult doInBackground(String... params) {
            ExeResult result = null;
            // Expects exactly two arguments, the user id and the hotel label, in the order the
            // dialog handler passes them.
            if (params != null && params.length == 2) {
                result = DataService.cancelFavorite(params[0], params[1], null);
            } else {
                JETLog.d(tag, "CancelCollectTask execute fail for params is null");
            }
            return result;
        }
    }
}
