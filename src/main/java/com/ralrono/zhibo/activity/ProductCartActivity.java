/*
 * Shows the saved shopping cart and lets the user tick items one at a time or all at once, then
 * forwards the ticked items to order filling. Items are copied into a local list from the
 * SavedCart singleton, and that list backs the adapter, which is also handed this activity. Every
 * change to selection or contents ends in calPrice. calPrice keeps the total and the select-all
 * icon in step, and it is where the select-all flag is recomputed from the items.
 */
package com.ralrono.zhibo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.CartListAdapter;
import com.ralrono.zhibo.bean.CartVO;
import com.ralrono.zhibo.common.SavedCart;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ProductCartActivity extends BaseActivity {

  private Context appContext;

  @ViewInject(R.id.title_en)
  private TextView titleEn;

  @ViewInject(R.id.title_ch)
  private TextView titleCh;

  @ViewInject(R.id.cart_list)
  private ListView cartList;

  @ViewInject(R.id.cart_total_price)
  private TextView totalPriceView;

  @ViewInject(R.id.cart_select_all)
  private ImageView selectAllImage;

  @ViewInject(R.id.cart_fill_order)
  private Button fillOrderBtn;

  private CartListAdapter cartListAdapter;

  /**
   * calPrice overwrites this flag after every change. The toggle in onViewClicked therefore only
   * decides which way the next bulk change goes.
   */
  private boolean selectdAllState = false;

  private List<CartVO> carts = new ArrayList<>(10);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_product_cart);

    appContext = this.getApplication().getApplicationContext();
    x.view().inject(this);

    initUI();
  }

  private void initUI() {
    titleEn.setText("SHOPPING CART");
    titleCh.setText("购物车");

    carts.addAll(SavedCart.getInstance().getSavedCarts());

    // 默认保存的购物车信息状初始为不选中状态
    for (CartVO cartVO : carts) {
      cartVO.setSelected(false);
    }

    cartListAdapter = new CartListAdapter(appContext, carts);
    cartListAdapter.setCartActivity(this);
    cartList.setAdapter(cartListAdapter);
    calPrice();

    cartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CartVO cartVO = carts.get(position);
        cartVO.setSelected(!cartVO.getSelected());
        cartListAdapter.notifyDataSetChanged();

        // 计算总价
        calPrice();
      }
    });
  }

  /**
   * 触发事件（用户点击按钮，触发这个方法）
   *
   * @param view 被点击的view
   */
  @Event(value = {R.id.title_back, R.id.cart_select_all, R.id.cart_fill_order})
  private void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.cart_select_all:
        selectdAllState = !selectdAllState;
        for (CartVO cartVO : carts) {
          cartVO.setSelected(selectdAllState);
        }

        calPrice();
        break;
      case R.id.title_back:
        finish();
        break;
      case R.id.cart_fill_order:
        // Only ticked items travel on, as a serializable list under "products". The product detail
        // screen uses the same key for a direct purchase.
        List<CartVO> selectedCarts = new ArrayList<>();
        for (CartVO cartVO : carts) {
          if (cartVO.getSelected()) {
            selectedCarts.add(cartVO);
          }
        }

        if (selectedCarts.size() > 0) {
          Intent intent = new Intent(this, OrderFillActivity.class);
          Bundle bundle = new Bundle();
          bundle.putSerializable("products", (Serializable) selectedCarts);
          intent.putExtras(bundle);
          startActivity(intent);
        } else {
          // With nothing ticked, no screen opens; an alert appears whose OK button only closes it.
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setIcon(R.mipmap.logo);
          builder.setTitle("提示");
          builder.setMessage("没有选中的商品信息!");
          builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
          });
          builder.show();
        }
    }
  }

  public void calPrice() {
    // The total is summed as integers in hundredths. Two of an item priced 1999 plus one priced
    // 500 give 4498, shown as "合计:￥44.98".
    Integer totalPrice = 0;
    // Starts true and drops to false at the first unticked item, so an empty cart counts as all
    // selected and shows the ticked icon.
    boolean initSelectAllState = true;
    for (CartVO cartVO : carts) {
      if (cartVO.getSelected()) {
        totalPrice = totalPrice + cartVO.getNumber().intValue() * cartVO.getProductPrice().intValue();
      } else if (initSelectAllState) {
        initSelectAllState = false;
      }
    }

    DecimalFormat df = new DecimalFormat("#,##0.00");
    totalPriceView.setText("合计:￥" + df.format(totalPrice / 100f));

    selectdAllState = initSelectAllState;
    if (selectdAllState) {
      selectAllImage.setImageResource(R.mipmap.cart_select);
    } else {
      selectAllImage.setImageResource(R.mipmap.cart_unselect);
    }

    // Needed because the select-all branch changes every item's flag without notifying the adapter
    // itself.
    cartListAdapter.notifyDataSetChanged();
  }

  public void deleteCart(CartVO cartVO) {
    // Removes the item from the stored cart and then from the shown list, so both agree before the
    // total is recomputed.
    SavedCart.getInstance().deleteCart(cartVO);
    carts.remove(cartVO);
    cartListAdapter.setCarts(carts);
    calPrice();
  }
}
