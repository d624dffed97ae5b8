/*
 * Builds the MD5 signature for payment requests. generateSignature sorts the parameter names,
 * joins the non-empty name=value pairs and puts the API key last. md5 then turns the UTF-8 bytes
 * into a lowercase hex digest, which is upper-cased.
 */
package com.ralrono.zhibo.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

/**
 * 微信支付签名工具（MD5签名）
 *
 */

public class PayUtil {

    static final String API_KEY = "YOUR_WXPAY_API_KEY";// 商户平台设置的API密钥

    /**
     * 生成签名：参数名ASCII码从小到大排序，空值及sign不参与签名，
     * 拼接为key1=value1&key2=value2…&key=API密钥，MD5后转大写
     * @param params 参与签名的参数
     * @return 签名
     */
    public static String generateSignature(Map<String, String> params) {
        String[] keys = params.keySet().toArray(new String[0]);
        // Arrays.sort orders strings by UTF-16 code unit, which matches ASCII order for ASCII
        // parameter names.
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if ("sign".equals(k)) {
                continue;
            }
            String v = params.get(k);
            // A value that is null or only whitespace is left out, but a value that is kept is
            // appended without trimming.
            if (v == null || v.trim().length() == 0) {
                continue;
            }
            sb.append(k).append("=").append(v).append("&");
        }
        sb.append("key=").append(API_KEY);
        return md5(sb.toString()).toUpperCase();
    }

    private static String md5(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(data.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte item : array) {
                // OR-ing with 0x100 forces three hex digits, so the substring always keeps two,
                // with a leading zero when needed: byte 0x0A becomes "10a" and then "0a".
                sb.append(Integer.toHexString((item & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
