/*
 * Keeps the shopping cart as an in-memory list mirrored to SharedPreferences as one JSON string.
 * The singleton loads the list once from the app context. addCart, deleteCart and deleteCarts
 * change the list, match entries only by product id and then rewrite the whole list. getSavedCarts
 * hands out the live list, so edits made through it are stored only when a later add or delete
 * calls save.
 */
package com.ralrono.zhibo.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrono.zhibo.bean.CartVO;

import org.xutils.x;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 购物车：商品保存在SharedPreferences（Common.CART_STORE_FILE_NAME）中，按商品id区分
 *
 */

public class SavedCart {

    private static final String KEY_CARTS = "carts";

    private static SavedCart instance;

    private SharedPreferences preferences;
    private List<CartVO> carts;

    SavedCart(Context context) {
        preferences = context.getSharedPreferences(Common.CART_STORE_FILE_NAME, Context.MODE_PRIVATE);
        String json = preferences.getString(KEY_CARTS, null);
        if (json != null) {
            // A missing key or a stored JSON null leaves carts null, and the check below then
            // starts an empty list.
            carts = new Gson().fromJson(json, new TypeToken<List<CartVO>>() {
            }.getType());
        }
        if (carts == null) {
            carts = new ArrayList<>();
        }
    }

    public static synchronized SavedCart getInstance() {
        if (instance == null) {
            instance = new SavedCart(x.app());
        }
        return instance;
    }

    /**
     * 保存的购物车商品（数量的修改在下次保存时一并写入）
     * @return
     */
    public List<CartVO> getSavedCarts() {
        return carts;
    }

    /**
     * 加入购物车：已有该商品时增加数量
     * @param cartVO
     */
    public void addCart(CartVO cartVO) {
        CartVO saved = find(cartVO);
        if (saved != null) {
            // Merging adds the quantities: a saved entry of 2 plus a new one of 3 becomes 5. In
            // that case the object passed in is not stored.
            saved.setNumber(saved.getNumber() + cartVO.getNumber());
        } else {
            carts.add(cartVO);
        }
        save();
    }

    public void deleteCart(CartVO cartVO) {
        remove(cartVO);
        save();
    }

    public void deleteCarts(List<CartVO> cartVOs) {
        for (CartVO cartVO : cartVOs) {
            remove(cartVO);
        }
        save();
    }

    private CartVO find(CartVO cartVO) {
        for (CartVO saved : carts) {
            // Uses equals on the saved entry's product id, so every saved entry must have a
            // non-null id.
            if (saved.getProductId().equals(cartVO.getProductId())) {
                return saved;
            }
        }
        return null;
    }

    private void remove(CartVO cartVO) {
        Iterator<CartVO> it = carts.iterator();
        while (it.hasNext()) {
            // Removes every entry with that id, not only the first one found.
            if (it.next().getProductId().equals(cartVO.getProductId())) {
                it.remove();
            }
        }
    }

    private void save() {
        // apply writes to disk in the background; the in-memory list is already up to date when it
        // is called.
        preferences.edit().putString(KEY_CARTS, new Gson().toJson(carts)).apply();
    }
}
