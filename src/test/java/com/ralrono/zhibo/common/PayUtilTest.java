/*
 * Checks PayUtil.generateSignature against a signature the test builds by hand. It writes the
 * sorted source string itself and hashes it with MessageDigest. A wrong order, a wrong filter or a
 * lowercase digest therefore makes the two strings differ.
 */
package com.ralrono.zhibo.common;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 微信支付签名：按参数名排序拼接、空值和sign不参与、末尾加key、MD5大写
 */
@RunWith(RobolectricTestRunner.class)
public class PayUtilTest {

    @Test
    public void signsSortedNonEmptyParamsWithApiKey() throws Exception {
        // A HashMap keeps no key order, so the sorted source has to come from generateSignature
        // itself and not from insertion order.
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", "1412000000");
        params.put("prepayid", "wx201410272009395522657a690389285100");
        params.put("package", "Sign=WXPay");
        params.put("partnerid", "1900000109");
        params.put("noncestr", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS");
        params.put("appid", "wxd930ea5d5a258f4f");
        params.put("extra", "");        // 空值不参与签名
        params.put("sign", "IGNORED");  // sign不参与签名

        // Sorted by name: appid < noncestr < package < partnerid < prepayid < timestamp. "package"
        // comes before "partnerid" because 'c' < 'r'. "extra" and "sign" are left out.
        String expectedSource = "appid=wxd930ea5d5a258f4f"
                + "&noncestr=5K8264ILTKCH16CQ2502SI8ZNMTM67VS"
                + "&package=Sign=WXPay"
                + "&partnerid=1900000109"
                + "&prepayid=wx201410272009395522657a690389285100"
                + "&timestamp=1412000000"
                + "&key=" + PayUtil.API_KEY;
        byte[] digest = MessageDigest.getInstance("MD5").digest(expectedSource.getBytes(StandardCharsets.UTF_8));
        StringBuilder expected = new StringBuilder();
        for (byte b : digest) {
            // %02X gives two uppercase hex digits per byte, so a byte 0x0A becomes "0A" and the 16
            // MD5 bytes give 32 characters.
            expected.append(String.format("%02X", b));
        }

        assertEquals(expected.toString(), PayUtil.generateSignature(params));
    }
}
