/*
 * Shows the dishes of a menu, each with a quantity editor, and keeps a map of spec id to chosen
 * count in step with the user's taps. setDishBasicLst supplies the dishes. setSelectedDishMap
 * supplies the map, which is held by reference, so the click handlers write changes straight into
 * the caller's map. Each bind copies the dish into a fresh CartDishBean, seeds its quantity from
 * the map and tags that bean onto the three buttons, so all of them act on one bean. After every
 * tap the handlers update the row's views directly and report the bean to the EditDishCallBack,
 * without rebuilding the list.
 */
package com.garvalin.mobilejet.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.bean.CartDishBean;
import com.garvalin.mobilejet.hotel.bean.DishBasicInfo;
import com.garvalin.mobilejet.hotel.fragment.DishLstFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DishLstAdapter extends BaseAdapter {

    private List<DishBasicInfo> dishBasicLst;
    private DishLstFragment.EditDishCallBack dishCallBack;
    private LayoutInflater inflater;
    /**
     * Keys are spec ids and values are counts held as strings; a missing key or "0" means the dish
     * is not chosen. While the map is null, taps update only the row and the callback.
     */
    private Map<String, String> slectedDishIdNumMap;

    private ImageLoader imageLoader;
    private DisplayImageOptions options1;

    public DishLstAdapter(Context context, List<DishBasicInfo> dishBasicLst, DishLstFragment.EditDishCallBack dishCallBack) {
        this.dishCallBack = dishCallBack;

        if (context != null) {
            inflater = LayoutInflater.from(context);
        }

        setDishBasicLst(dishBasicLst);
        imageLoader = ImageLoader.getInstance();
        this.options1 = InitImageviewConfig.getImageOptions(R.drawable.goodsviewcover);
    }

    public void setDishBasicLst(List<DishBasicInfo> dishBasicLst) {
        if (dishBasicLst == null) {
            // A null list becomes an empty one, so getCount and getItem never meet null.
            this.dishBasicLst = new ArrayList<DishBasicInfo>(1);
        } else {
            this.dishBasicLst = dishBasicLst;
        }

        notifyDataSetChanged();
    }

    /**
     * 设置已经加入到购物车中的食品和对应的数量
     * 
     * @param slectedDishIdNumMap
     */
    public void setSelectedDishMap(Map<String, String> slectedDishIdNumMap) {
        // Only the reference is stored and no refresh is triggered, so new counts appear the next
        // time rows are bound.
        this.slectedDishIdNumMap = slectedDishIdNumMap;
    }

    @Override
    public int getCount() {

        return dishBasicLst.size();
    }

    @Override
    public DishBasicInfo getItem(int position) {

        return dishBasicLst.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_dish_lst, null);

            ViewHolder holder = new ViewHolder();
            holder.ivDishPic = (ImageView) convertView.findViewById(R.id.iv_dish_pic);
            holder.tvDishName = (TextView) convertView.findViewById(R.id.tv_dish_name);
            holder.tvRealPrice = (TextView) convertView.findViewById(R.id.tv_real_price);
            holder.llDishNumEdit = (LinearLayout) convertView.findViewById(R.id.ll_dish_num_edit);
            holder.ivDishNumDec = (ImageView) convertView.findViewById(R.id.iv_dish_num_dec);
            holder.ivDishNumInc = (ImageView) convertView.findViewById(R.id.iv_dish_num_inc);
            holder.tvDishNum = (TextView) convertView.findViewById(R.id.tv_dish_num);
            holder.ivDishNumEmpty = (ImageView) convertView.findViewById(R.id.iv_dish_num_empty);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        DishBasicInfo dishBasic = getItem(position);

        JETLog.i("GoodsAdapter", dishBasic.toString());
        holder.tvDishName.setText(dishBasic.getName());
        holder.tvRealPrice.setText(dishBasic.getPrice());

        holder.ivDishPic.setVisibility(View.VISIBLE);
        String imgUrl = dishBasic.getIcon();

        /** 加载菜品图片，相对地址补全主机地址 */
        if (imgUrl != null) {
            // Any URL containing "http" anywhere is used as is. Any other URL gets the host
            // prefix, so "/img/a.jpg" becomes BMFW_HOST followed by "/img/a.jpg".
            if (imgUrl.indexOf("http") != -1) {
                imageLoader.displayImage(imgUrl, holder.ivDishPic, options1);
            } else {
                imageLoader.displayImage(HttpConn.BMFW_HOST + imgUrl, holder.ivDishPic, options1);
            }
        }

        // A new bean is made on every bind, so taps on a recycled row never touch the bean of the
        // dish shown there before.
        CartDishBean cartDishBean = copyCartDishBean(dishBasic);

        // The editor is shown only for a stored count other than "0". For example, a map entry of
        // "2" for this spec id shows the editor with "2" and sets the bean's quantity to 2.
        if (slectedDishIdNumMap != null && slectedDishIdNumMap.get(dishBasic.getSpecId()) != null
                && !"0".equals(slectedDishIdNumMap.get(dishBasic.getSpecId()))) {
            String num = slectedDishIdNumMap.get(dishBasic.getSpecId());

            holder.tvDishNum.setText(num);
            holder.llDishNumEdit.setVisibility(View.VISIBLE);
            holder.ivDishNumEmpty.setVisibility(View.GONE);

            try {
                // If the count does not parse, the editor still shows the text, but the bean keeps
                // the quantity it was created with.
                cartDishBean.setQuantity(Integer.parseInt(num));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            holder.llDishNumEdit.setVisibility(View.GONE);
            holder.ivDishNumEmpty.setVisibility(View.VISIBLE);
        }

        holder.ivDishNumDec.setTag(cartDishBean);
        holder.ivDishNumInc.setTag(cartDishBean);
        holder.ivDishNumEmpty.setTag(cartDishBean);

        holder.ivDishNumEmpty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CartDishBean tmpCartDishBean = (CartDishBean) v.getTag();
                tmpCartDishBean.setQuantity(1);
                ViewParent parent = v.getParent();

                if (parent instanceof RelativeLayout) {
                    // These lookups depend on the row layout's child order: the editor must be
                    // child 2 of the RelativeLayout, and its count text must be child 1 of the
                    // editor. Reordering the layout breaks them.
                    LinearLayout llNumEdit = (LinearLayout) (((RelativeLayout) parent).getChildAt(2));
                    ((TextView) (llNumEdit.getChildAt(1))).setText("1");
                    llNumEdit.setVisibility(View.VISIBLE);
                }

                v.setVisibility(View.GONE);

                if (slectedDishIdNumMap != null) {
                    // The stored value is always "1", because this icon is shown only when the row
                    // holds no count.
                    slectedDishIdNumMap.put(tmpCartDishBean.getSpecId(), "1");
                }

                dishCallBack.onChange(tmpCartDishBean);
            }
        });

        holder.ivDishNumDec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CartDishBean tmpCartDishBean = (CartDishBean) v.getTag();
                int num = tmpCartDishBean.getQuantity();

                ViewParent parent = v.getParent();

                // Decrement example: quantity 2 becomes 1 and is stored as "1". Quantity 1 becomes
                // 0, which hides the editor, shows the empty icon (child 3 of the row) and removes
                // the map entry instead of storing "0".
                if (--num <= 0) {
                    if (parent != null && parent instanceof LinearLayout) {
                        ((LinearLayout) parent).setVisibility(View.GONE);
                    }
                    ViewParent root = parent.getParent();
                    if (root instanceof RelativeLayout) {
                        ImageView ivEmpty = (ImageView) (((RelativeLayout) root).getChildAt(3));
                        if (ivEmpty != null) {
                            ivEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                    if (slectedDishIdNumMap != null) {
                        slectedDishIdNumMap.remove(tmpCartDishBean.getSpecId());
                    }
                    // Clamps the count, so a quantity already at 0 or below is shown and reported
                    // as 0, never as a negative number.
                    num = 0;
                } else {
                    if (slectedDishIdNumMap != null) {
                        slectedDishIdNumMap.put(tmpCartDishBean.getSpecId(), num + "");
                    }
                }
                if (parent != null && parent instanceof LinearLayout) {
                    TextView tvDishNum = (TextView) (((LinearLayout) parent).getChildAt(1));
                    if (tvDishNum != null) {
                        tvDishNum.setText(num + "");
                    }
                }
                // The quantity is set before the callback runs, so the callback sees the new
                // count.
                tmpCartDishBean.setQuantity(num);

                dishCallBack.onChange(tmpCartDishBean);
            }
        });

        holder.ivDishNumInc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CartDishBean tmpCartDishBean = (CartDishBean) v.getTag();
                int num = tmpCartDishBean.getQuantity();
                // Pre-increment means the value that is stored, shown and reported is the new
                // count; for example, 2 becomes 3.
                tmpCartDishBean.setQuantity(++num);

                ViewParent parent = v.getParent();

                if (parent != null && parent instanceof LinearLayout) {
                    TextView tvDishNum = (TextView) (((LinearLayout) parent).getChildAt(1));
                    if (tvDishNum != null) {
                        tvDishNum.setText(num + "");
                    }
                }

                if (slectedDishIdNumMap != null) {
                    slectedDishIdNumMap.put(tmpCartDishBean.getSpecId(), num + "");
                }

                dishCallBack.onChange(tmpCartDishBean);
            }

        });

        return convertView;
    }

    /**
     * Copies the display and identity fields only. The quantity is not copied and stays at
     * whatever a new CartDishBean holds until getView sets it from the map.
     */
    private CartDishBean copyCartDishBean(DishBasicInfo dishBasic) {
        CartDishBean cartDishBean = new CartDishBean();
        cartDishBean.setIcon(dishBasic.getIcon());
        cartDishBean.setLabel(dishBasic.getLabel());
        cartDishBean.setName(dishBasic.getName());
        cartDishBean.setOriginalPrice(dishBasic.getOriginalPrice());
        cartDishBean.setPrice(dishBasic.getPrice());
        cartDishBean.setSpecId(dishBasic.getSpecId());
        cartDishBean.setStoreId(dishBasic.getStoreId());
        return cartDishBean;
    }

    class ViewHolder {

        ImageView ivDishPic;
        TextView tvDishName;
        TextView tvRealPrice;
        LinearLayout llDishNumEdit;
        ImageView ivDishNumDec;
        ImageView ivDishNumInc;
        TextView tvDishNum;
        ImageView ivDishNumEmpty;
    }

}
