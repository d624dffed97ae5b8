/*
 * Adapter for the shop's product list. Each Product row shows a Glide-loaded image, the title and
 * the price converted from cents to yuan. setProducts swaps the whole backing list and tells the
 * attached view to redraw.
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
import com.ralrono.zhibo.bean.Product;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 商城商品列表：商品图片、名称、价格
 */
public class ProductListAdapter extends BaseAdapter {

    private List<Product> products;
    private Context context;

    public ProductListAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
    }

    /**
     * Replaces the list by reference and calls notifyDataSetChanged so the view asks for getCount
     * and getView again; without the call it keeps showing the old rows.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row inflates item_product_list and caches its three views in the tag, and a
        // recycled row reads them back.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_product_list, null);
            vh.productPic = convertView.findViewById(R.id.product_pic);
            vh.productTitle = convertView.findViewById(R.id.product_title);
            vh.productPrice = convertView.findViewById(R.id.product_price);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Price below: 9900 cents becomes 99.0 and shows as ￥99.00, and 123456 shows as ￥1,234.56
        // because of the grouping pattern.
        Product product = products.get(position);
        Glide.with(context).load(product.getProductImg()).into(vh.productPic);
        vh.productTitle.setText(product.getProductTitle());
        // price is stored in cents
        vh.productPrice.setText("￥" + new DecimalFormat("#,##0.00").format(
                ((float) product.getProductPrice() / (float) 100)));
        return convertView;
    }

    private final class ViewHolder {
        ImageView productPic;
        TextView productTitle;
        TextView productPrice;
    }
}
