/*
 * Adapter for the products inside an order that is being filled in or paid. Each CartVO row shows
 * an image loaded by Glide, the title, the unit price converted from cents to yuan and the
 * quantity. Row views are reused through a ViewHolder kept in the view's tag.
 */
package com.ralrono.zhibo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.CartVO;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 订单中的商品列表（填写订单、订单支付）：商品图片、名称、单价、数量
 */
public class OrderFillProductListAdapter extends BaseAdapter {

    private List<CartVO> carts;
    private Context context;

    public OrderFillProductListAdapter(Context context, List<CartVO> carts) {
        this.context = context;
        this.carts = carts;
    }

    @Override
    public int getCount() {
        return carts.size();
    }

    @Override
    public Object getItem(int position) {
        return carts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // View.inflate with a null parent inflates the row layout without attaching it to the
            // list.
            convertView = View.inflate(context, R.layout.item_order_fill_product, null);
            vh.productPic = convertView.findViewById(R.id.order_product_pic);
            vh.productTitle = convertView.findViewById(R.id.order_product_title);
            vh.productPrice = convertView.findViewById(R.id.order_product_price);
            vh.productNum = convertView.findViewById(R.id.order_product_num);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The price below is cents divided by 100 and formatted as #,##0.00, e.g. 123456 becomes
        // 1234.56 and shows as ￥1,234.56, and 5 shows as ￥0.05.
        CartVO cart = carts.get(position);
        // Glide replaces any earlier load into this reused ImageView, so the row never keeps the
        // previous item's picture.
        Glide.with(context).load(cart.getProductImg()).into(vh.productPic);
        vh.productTitle.setText(cart.getProductTitle());
        // price is stored in cents
        vh.productPrice.setText("￥" + new DecimalFormat("#,##0.00").format(
                ((float) cart.getProductPrice() / (float) 100)));
        // Quantity is prefixed with x, e.g. number 3 shows as x3.
        vh.productNum.setText("x" + cart.getNumber());
        return convertView;
    }

    private final class ViewHolder {
        ImageView productPic;
        TextView productTitle;
        TextView productPrice;
        TextView productNum;
    }
}
