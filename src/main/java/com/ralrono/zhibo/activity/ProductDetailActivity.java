/*
 * Loads one product by the id given in the intent and shows its pictures in an auto-playing
 * banner, along with its price, title and HTML description. The user can add it to the shared cart
 * or buy it straight away. initUI sends the request and opens a loading dialog. The handler
 * receives the reply, closes the dialog, turns the data into a Product and calls showProduct.
 * Until that succeeds, product stays null, which is why the cart and buy buttons check it first.
 */
package com.ralrono.zhibo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.CartVO;
import com.ralrono.zhibo.bean.Product;
import com.ralrono.zhibo.bean.ProductPic;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.SavedCart;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.DialogUtil;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ProductDetailActivity extends BaseActivity {

  /**
   * The what-code the handler matches to recognise the product detail reply.
   */
  private static final int ID_REQUEST_PRODUCT_DETAIL = 17;

  private Context appContext;

  @ViewInject(R.id.product_pic_banner)
  private Banner productPicBanner;

  private List<String> imageUrls = new ArrayList<>();

  @ViewInject(R.id.product_title)
  private TextView productTitle;

  @ViewInject(R.id.product_info)
  private WebView productInfo;

  @ViewInject(R.id.product_price)
  private TextView productPrice;

  @ViewInject(R.id.nav_back)
  private ImageView navBack;

  @ViewInject(R.id.nav_cart)
  private ImageView navCart;

  private Dialog loadingDialog;
  /**
   * Read from the "productId" extra; a missing extra gives 0, and that 0 is still appended to the
   * request URL.
   */
  private Long productId;
  private Product product;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_product_detail);

    productId = getIntent().getLongExtra("productId", 0);
    x.view().inject(this);
    appContext = this.getApplicationContext();

    initUI();
  }

  private void initUI() {
    HttpUtils httpUtils = new HttpUtils();
    loadingDialog = DialogUtil.loadingDialog(this, "正在加载商品详情...");
    // The id is appended to the base URL and the current session id goes with the request. The
    // reply reaches handler under ID_REQUEST_PRODUCT_DETAIL.
    httpUtils.getJson(Common.URL_PRODUCT_DETAIL + productId,
        Session.getInstance().getSessionId(), null, handler, ID_REQUEST_PRODUCT_DETAIL);
  }

  private void showProduct() {
    // imageUrls is appended to, not cleared, before being handed to the banner.
    for (ProductPic productPic : product.getProductImgs()) {
      imageUrls.add(productPic.getImgUrl());
    }

    productPicBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
    productPicBanner.setImageLoader(new GlideImageLoader());
    productPicBanner.setBannerAnimation(Transformer.Default);
    // Pages change every 2000 ms with centred circle indicators, and a click on a page does
    // nothing.
    productPicBanner.setDelayTime(2000);
    productPicBanner.isAutoPlay(true);
    productPicBanner.setIndicatorGravity(BannerConfig.CENTER);
    productPicBanner.setImages(imageUrls)
        .setOnBannerListener(new OnBannerListener() {
          @Override
          public void OnBannerClick(int position) {
          }
        })
        .start();

    DecimalFormat df = new DecimalFormat("#,##0.00");
    // The price is held as an integer in hundredths, so 123456 is shown as "￥1,234.56" by the
    // grouping pattern.
    productPrice.setText("￥" + df.format(product.getProductPrice().intValue() / 100f));

    productTitle.setText(product.getProductTitle());
    // The description string is rendered as HTML markup inside the WebView.
    productInfo.loadData(product.getProductInfo(), "text/html", "UTF-8");
  }

  /**
   * This Handler is created with the activity on the main thread, so replies are handled there and
   * can update views directly.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Dismissed before parsing, so the dialog closes whatever the reply holds.
      loadingDialog.dismiss();
      Gson gson = new Gson();
      switch (msg.what) {
        case ID_REQUEST_PRODUCT_DETAIL:
          String content = (String) msg.obj;
          // Parsed first into a generic map to read resStatus. The "data" part is then serialized
          // back to JSON and parsed again as Product through a TypeToken.
          Map<String, Object> map = gson.fromJson(content, Map.class);

          // For any status other than SUCCESS nothing is shown and product remains null.
          if ("SUCCESS".equals(map.get("resStatus"))) {
            Map<String, Object> product = (Map<String, Object>) map.get("data");
            Type type = new TypeToken<Product>() {
            }.getType();
            Product productTmp = gson.fromJson(gson.toJson(product), type);
            ProductDetailActivity.this.product = productTmp;

            showProduct();
          }

          Log.i("---", content);
          break;
      }
    }
  };

  /**
   * 触发事件（用户点击按钮，触发这个方法）
   *
   * @param view 被点击的view
   */
  @Event(value = {R.id.nav_back, R.id.nav_cart, R.id.add_cart_btn, R.id.buy_btn})
  private void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.nav_back:
        finish();
        break;
      case R.id.nav_cart:
        startActivity(new Intent(this, ProductCartActivity.class));
        break;
      case R.id.add_cart_btn:
        if (product == null) {
          Toast.makeText(appContext, "没有商品信息", Toast.LENGTH_LONG).show();
          break;
        }
        // Adding is local only: a CartVO with quantity 1, left unticked, goes into SavedCart. The
        // dialog stays up for a fixed 300 ms purely as feedback.
        loadingDialog = DialogUtil.loadingDialog(this, "加入购物车...");
        CartVO cartVO = new CartVO(product);
        cartVO.setNumber(1);
        cartVO.setSelected(false);
        SavedCart.getInstance().addCart(cartVO);

        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            loadingDialog.dismiss();
            loadingDialog = null;
          }
        }, 300);
        break;
      case R.id.buy_btn:
        if (product != null) {
          // Buying skips the cart: a one-item list with quantity 1 is sent under "products", the
          // same key the order screen gets from the cart screen.
          List<CartVO> carts = new ArrayList<>(1);
          CartVO cartVO1 = new CartVO(product);
          cartVO1.setNumber(1);
          carts.add(cartVO1);

          Intent intent = new Intent(this, OrderFillActivity.class);
          Bundle bundle = new Bundle();
          bundle.putSerializable("products", (Serializable) carts);
          intent.putExtras(bundle);
          startActivity(intent);
        } else {
          Toast.makeText(appContext, "没有商品信息", Toast.LENGTH_LONG).show();
        }
        break;
    }
  }


  public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
      // Banner pictures are loaded by Glide with the application context rather than this
      // activity.
      Glide.with(context.getApplicationContext())
          .load((String) path)
          .into(imageView);
    }

    @Override
    public ImageView createImageView(Context context) {
      ImageView imageView = new ImageView(context);
      return imageView;
    }
  }
}
