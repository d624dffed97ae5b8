/*
 * Adapter for the user's order list. Each OrderVO row shows the order number, a status label, the
 * image and title of the first product, the number of items summed over all products and the order
 * amount converted from cents. Rows are reused through a tagged ViewHolder, so every field is
 * rewritten on each call.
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
import com.ralrono.zhibo.bean.OrderProduct;
import com.ralrono.zhibo.bean.OrderVO;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 我的订单列表：订单号、状态、第一件商品的图片和名称、商品件数、订单金额
 */
public class OrderListAdaper extends BaseAdapter {

    private List<OrderVO> orders;
    private Context context;

    public OrderListAdaper(Context context, List<OrderVO> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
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
            convertView = View.inflate(context, R.layout.item_order_list, null);
            vh.orderNo = convertView.findViewById(R.id.order_list_no);
            vh.orderStatus = convertView.findViewById(R.id.order_list_status);
            vh.productPic = convertView.findViewById(R.id.order_list_product_pic);
            vh.productTitle = convertView.findViewById(R.id.order_list_product_title);
            vh.productCount = convertView.findViewById(R.id.order_list_product_count);
            vh.orderPrice = convertView.findViewById(R.id.order_list_price);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Order for this row; its orderPrice is in cents, e.g. 250000 divided by 100 and formatted
        // as #,##0.00 shows as ￥2,500.00.
        OrderVO order = orders.get(position);
        // The status checks below unbox orderStatus, so it must not be null.
        vh.orderNo.setText("订单号：" + order.getOrderNo());
        // 1 待付款，2 已付款，4 已完成（与订单列表的分类一致）
        if (1 == order.getOrderStatus()) {
            vh.orderStatus.setText("待付款");
        } else if (2 == order.getOrderStatus()) {
            vh.orderStatus.setText("已付款");
        } else if (4 == order.getOrderStatus()) {
            vh.orderStatus.setText("已完成");
        } else {
            // Any other status clears the label, so a recycled row does not keep the previous
            // order's status.
            vh.orderStatus.setText("");
        }
        // 显示第一件商品，并合计件数
        int count = 0;
        // Adds up the quantity of every product, e.g. quantities 2 and 3 give 5, which shows as
        // 共5件.
        for (OrderProduct product : order.getProducts()) {
            count += product.getProductNum();
        }
        // Only the first product is pictured; the order must hold at least one product, because
        // get(0) on an empty list throws IndexOutOfBoundsException.
        OrderProduct first = order.getProducts().get(0);
        Glide.with(context).load(first.getProductImg()).into(vh.productPic);
        vh.productTitle.setText(first.getProductTitle());
        vh.productCount.setText("共" + count + "件");
        // price is stored in cents
        vh.orderPrice.setText("￥" + new DecimalFormat("#,##0.00").format(
                ((float) order.getOrderPrice() / (float) 100)));
        return convertView;
    }

    private final class ViewHolder {
        TextView orderNo;
        TextView orderStatus;
        ImageView productPic;
        TextView productTitle;
        TextView productCount;
        TextView orderPrice;
    }
}
