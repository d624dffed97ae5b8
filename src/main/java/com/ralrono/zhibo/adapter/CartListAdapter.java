/*
 * Backs a shopping-cart list: each row shows one CartVO's selection icon, image, title, price and
 * quantity, with minus and plus buttons that change the quantity in place. The rows change the
 * same CartVO objects that sit in the list handed in, so whoever holds that list sees each
 * quantity change. After a change the adapter redraws its rows and, when a ProductCartActivity has
 * been set through setCartActivity, calls its calPrice or deleteCart.
 */
package com.ralrono.zhibo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.ProductCartActivity;
import com.ralrono.zhibo.bean.CartVO;

import java.text.DecimalFormat;
import java.util.List;

import org.xutils.x;

public class CartListAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports 0, so getView is never asked for a row.
     */
    private List<CartVO> carts;
    private Context context;
    /**
     * Optional; while it is null, quantity changes still redraw but nothing is recalculated or
     * deleted.
     */
    private ProductCartActivity cartActivity;

    public CartListAdapter(Context context, List<CartVO> carts) {
        this.context = context;
        this.carts = carts;
    }

    /**
     * Swaps in a new list by reference and redraws every row from it.
     */
    public void setCarts(List<CartVO> carts) {
        this.carts = carts;
        notifyDataSetChanged();
    }

    public void setCartActivity(ProductCartActivity cartActivity) {
        this.cartActivity = cartActivity;
    }

    @Override
    public int getCount() {
        return carts == null ? 0 : carts.size();
    }

    @Override
    public Object getItem(int position) {
        return carts == null ? null : carts.get(position);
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
            convertView = View.inflate(context, R.layout.item_product_cart_list, null);
            vh.selectIcon = convertView.findViewById(R.id.cart_select_icon);
            vh.cartProductPic = convertView.findViewById(R.id.cart_product_pic);
            vh.cartProductTitle = convertView.findViewById(R.id.cart_product_title);
            vh.cartProductPrice = convertView.findViewById(R.id.cart_product_price);
            vh.cartNumMinus = convertView.findViewById(R.id.cart_num_minus);
            vh.cartNumAdd = convertView.findViewById(R.id.cart_num_add);
            vh.cartNumView = convertView.findViewById(R.id.cart_num_edit);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The listeners below are set again on every bind because a recycled row would otherwise
        // keep listeners tied to the CartVO it showed before.
        final CartVO cart = carts.get(position);
        if (cart.getSelected()) {
            vh.selectIcon.setImageResource(R.mipmap.cart_select);
        } else {
            vh.selectIcon.setImageResource(R.mipmap.cart_unselect);
        }
        x.image().bind(vh.cartProductPic, cart.getProductImg());
        // The price line below divides the cent value by 100 and groups thousands, so 123456 cents
        // shows as ￥1,234.56 and 5 cents as ￥0.05.
        vh.cartProductTitle.setText(cart.getProductTitle());
        // price is stored in cents
        vh.cartProductPrice.setText("￥"+new DecimalFormat("#,##0.00").format(
                ((float) cart.getProductPrice() / (float) 100)));
        vh.cartNumView.setText(String.valueOf(cart.getNumber()));

        vh.cartNumMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At a quantity of 1 the minus button removes the item through the activity
                // instead of going to 0; with no activity set it does nothing.
                if (1 == cart.getNumber()) {
                    if (cartActivity != null) {
                        cartActivity.deleteCart(cart);
                    }
                } else {
                    // Above 1 the count drops by one, for example 3 becomes 2, then the rows are
                    // redrawn and the total recalculated.
                    cart.setNumber(cart.getNumber() - 1);
                    notifyDataSetChanged();
                    if (cartActivity != null) {
                        cartActivity.calPrice();
                    }
                }
            }
        });

        vh.cartNumAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper limit is checked; each tap adds one, then redraws and recalculates like
                // the minus path.
                cart.setNumber(cart.getNumber() + 1);
                notifyDataSetChanged();
                if (cartActivity != null) {
                    cartActivity.calPrice();
                }
            }
        });
        return convertView;
    }

    private final class ViewHolder {
        ImageView selectIcon;
        ImageView cartProductPic;
        TextView cartProductTitle;
        TextView cartProductPrice;
        Button cartNumMinus;
        Button cartNumAdd;
        EditText cartNumView;
    }
}
