/*
 * Tests SavedCart's persistence. Each check reads through a new SavedCart on the same Application,
 * so the results must come from storage and not from the writing instance's memory. Items are
 * added, merged by product id, then deleted with separately built CartVO objects.
 */
package com.ralrono.zhibo.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.Gson;
import com.ralrono.zhibo.bean.CartVO;
import com.ralrono.zhibo.bean.Product;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 购物车保存在存储文件中，按商品id合并、删除，重新读取后仍然一致
 */
@RunWith(RobolectricTestRunner.class)
public class SavedCartTest {

    private static CartVO cart(long productId, int number) {
        // Gson fills Product straight from JSON, so the test needs no Product setters. The JSON
        // keys have to match the fields Gson maps.
        Product product = new Gson().fromJson("{\"productId\":" + productId
                + ",\"productTitle\":\"商品" + productId + "\",\"productPrice\":1500,\"productImg\":\"p.png\"}", Product.class);
        CartVO cartVO = new CartVO(product);
        cartVO.setNumber(number);
        return cartVO;
    }

    /**
     * Returns null when no item has the id, so a missing product fails as a NullPointerException
     * at the caller's getNumber() rather than as an assertion message.
     */
    private static CartVO find(List<CartVO> carts, long productId) {
        for (CartVO c : carts) {
            if (c.getProductId() == productId) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void keepsUpdatesAndRemovesItemsByProductId() {
        Application app = RuntimeEnvironment.getApplication();

        SavedCart cart = new SavedCart(app);
        cart.addCart(cart(1, 1));
        cart.addCart(cart(2, 2));
        // Product 1 is added with 1 and then with 3, and the reload expects one row with 4.
        cart.addCart(cart(1, 3)); // 同一商品：数量累加

        List<CartVO> reloaded = new SavedCart(app).getSavedCarts();
        assertEquals(2, reloaded.size());
        assertEquals(4, find(reloaded, 1).getNumber().intValue());
        assertEquals(2, find(reloaded, 2).getNumber().intValue());
        assertEquals("商品1", find(reloaded, 1).getProductTitle());

        // 删除用的是另一个实例（如经Intent传递后的副本），按商品id匹配
        new SavedCart(app).deleteCarts(Collections.singletonList(cart(2, 2)));
        reloaded = new SavedCart(app).getSavedCarts();
        assertEquals(1, reloaded.size());
        assertEquals(1L, reloaded.get(0).getProductId().longValue());

        // The stored item for product 1 has number 4, while this CartVO has 1. The list still ends
        // empty, so deletion matches on id alone, not on quantity.
        new SavedCart(app).deleteCart(cart(1, 1));
        assertEquals(0, new SavedCart(app).getSavedCarts().size());
    }
}
