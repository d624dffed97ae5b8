package com.ralrono.zhibo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.Session;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the backend replacement (stubs/backend/server.js) once per test JVM on the address the
 * pom gives the app (zhibo.baseUrl), with the tests' own seed (a VIP member) added, and lets a test wait
 * for the app's replies the way a user waits: by letting the main looper run.
 */
public final class Backend {

    public static final String LECTURER_MOBILE = "13800000001";
    public static final String VIP_MOBILE = "13900009999";
    public static final String PASSWORD = "123456";

    private static Process process;
    private static int mobiles = (int) (System.currentTimeMillis() % 100000);

    public static synchronized void start() throws Exception {
        URL base = new URL(System.getProperty("zhibo.baseUrl"));
        if (process != null || reachable(base)) {
            return;
        }
        File log = new File("target/backend.log");
        process = new ProcessBuilder("node", "stubs/backend/server.js", "--port", String.valueOf(base.getPort()),
                "--im-port", System.getProperty("zhibo.imPort", "3101"), "--extra-seed", "src/test/resources/seed-vip.json")
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        long end = System.currentTimeMillis() + 20000;
        while (!reachable(base)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("backend did not start, see " + log);
            }
            Thread.sleep(100);
        }
    }

    private static boolean reachable(URL base) {
        try (Socket ignored = new Socket(base.getHost(), base.getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A mobile number no test has used in this run. */
    public static synchronized String newMobile() {
        return "137" + String.format("%08d", ++mobiles);
    }

    /** Calls the backend as the app does; answers the parsed envelope. */
    public static JSONObject call(String method, String path, String json, String token) throws Exception {
        return new JSONObject(raw(method, path, json, token));
    }

    public static String raw(String method, String path, String json, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("zhibo.baseUrl") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        if (token != null) {
            c.setRequestProperty("access-token", token);
        }
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        }
    }

    /** The SMS code the backend printed on its console for this mobile. */
    public static String smsCode(String mobile) throws Exception {
        return raw("GET", "/stub/sms/" + mobile, null, null).trim();
    }

    /** A new user registered with the SMS code the backend sends; answers the mobile (password PASSWORD). */
    public static String register() throws Exception {
        String mobile = newMobile();
        raw("GET", "/user/app/user/validate/code/" + mobile, null, null);
        call("POST", "/user/app/appRegister", new JSONObject().put("mobile", mobile).put("password", PASSWORD)
                .put("authCode", smsCode(mobile)).toString(), null);
        return mobile;
    }

    /**
     * Publishes a course as the seeded lecturer (without touching Session) with one chapter per start/end pair
     * ("yyyy-MM-dd HH:mm"); priceType "1" 公开课 / "2" 会员课程, courseType "1" live / "2" recorded. Answers the courseId.
     */
    public static String publish(String name, String cateId, String priceType, String courseType, String... times) throws Exception {
        String token = call("POST", "/user/app/login", new JSONObject().put("loginAccount", LECTURER_MOBILE)
                .put("loginPasswd", PASSWORD).toString(), null).getJSONObject("data").getString("token");
        org.json.JSONArray chapters = new org.json.JSONArray();
        for (int i = 0; i + 1 < times.length; i += 2) {
            chapters.put(new JSONObject().put("scheduleName", "第" + (i / 2 + 1) + "章").put("scheduleDesc", "说明")
                    .put("scheduleStartTime", times[i]).put("scheduleEndTime", times[i + 1]).put("recordVedioUrl", ""));
        }
        JSONObject body = new JSONObject().put("anchorLogo", "").put("cateId", cateId).put("cateName", "")
                .put("courseDesc", "课程介绍").put("courseName", name).put("coursePriceType", priceType).put("courseSpec", "特色")
                .put("courseSuitPerson", "新手").put("courseType", courseType).put("schedulePublishList", chapters);
        return call("POST", "/course/app/course/publish", body.toString(), token).getString("data");
    }

    /** Logs in through the backend and keeps the login in Session as the login screen does; answers the token. */
    public static String login(String mobile) throws Exception {
        JSONObject user = call("POST", "/user/app/login", new JSONObject().put("loginAccount", mobile)
                .put("loginPasswd", PASSWORD).toString(), null).getJSONObject("data");
        Session session = Session.getInstance();
        session.initialize(RuntimeEnvironment.getApplication().getSharedPreferences(Common.SHARED_PREF, Context.MODE_PRIVATE));
        session.setSessionId(user.getString("token"));
        session.setUserType(user.getString("userType"));
        session.setUserImage(user.getString("userHeadUrl"));
        session.setUserName(user.getString("userLoginName"));
        session.setNickName(user.getString("userNickName"));
        session.setUserMember(user.getString("userMember"));
        session.setUserMobile(user.getString("userMobile"));
        session.setUserPass(PASSWORD);
        return user.getString("token");
    }

    /**
     * Lets every request the app has under way come back and be handled, so that no reply of one test reaches
     * the screens of the next (call it after each test that drives screens).
     */
    public static void settle() {
        ThreadPoolExecutor http = ((PriorityExecutor) ReflectionHelpers.getStaticField(HttpTask.class, "HTTP_EXECUTOR"))
                .getThreadPoolExecutor();
        idleUntil(() -> http.getActiveCount() == 0 && http.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** A finger drag on the view from (x0, y0) to (x1, y1): down, a first step of 30px, the rest, up. */
    public static void swipe(android.view.View v, float x0, float y0, float x1, float y1) {
        float[][] points = {{x0, y0}, {x0 + Math.signum(x1 - x0) * 30, y0 + Math.signum(y1 - y0) * 30}, {x1, y1}, {x1, y1}};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            long t = android.os.SystemClock.uptimeMillis();
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, actions[i], points[i][0], points[i][1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Lets the main looper run (the replies of xUtils arrive there) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
