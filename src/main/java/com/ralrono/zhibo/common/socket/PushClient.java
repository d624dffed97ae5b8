/*
 * Each call to run makes one connection on its own thread: it connects, authenticates, reads
 * frames until a failure or stop, and then notifies observers. The nested Listener, once it is
 * added as an observer, uses that to start a fresh thread after a pause. The reader and the
 * heartbeat thread share one output stream, and send locks on it so frames never interleave. The
 * volatile stopped flag is checked by the reader, the heartbeat and the Listener; once stop sets
 * it, no reconnect is started. The same object is rerun for each reconnect, so seq keeps counting
 * across connections.
 */
package com.ralrono.zhibo.common.socket;

import android.util.Log;

import com.ralrono.zhibo.common.Common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Observable;
import java.util.Observer;

/**
 * Im 聊天室客户端（goim TCP协议）
 * 每帧：16字节头（包长int32、头长int16=16、版本int16=1、操作码int32、序号int32）+ UTF-8消息体。
 * 连接后发送认证(7)，收到认证回复(8)后每30秒发送心跳(2)；
 * 房间消息(1000)交给onReceiveMsg，房间人数消息(1001)交给onlineUserReceiveMsg。
 * run()结束（连接断开）时通知观察者，由Listener重新连接。
 */
public class PushClient extends Observable implements Runnable {

    private static final String TAG = "PushClient";

    private static final short HEADER_LEN = 16;
    private static final short VERSION = 1;
    private static final int OP_HEARTBEAT = 2;
    private static final int OP_HEARTBEAT_REPLY = 3;
    private static final int OP_AUTH = 7;
    private static final int OP_AUTH_REPLY = 8;

    private static final long HEARTBEAT_INTERVAL = 30 * 1000;//心跳间隔
    private static final long RECONNECT_DELAY = 3 * 1000;//断线重连等待时间
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private InetAddress host;
    private Integer port;
    private String userId;
    private String roomId;

    private volatile Socket socket;
    private volatile boolean stopped = false;
    /**
     * Frame sequence number, increased under the output stream's lock and never reset.
     */
    private int seq = 0;

    /**
     * Must be set before run reads its first frame, because the auth reply and message branches
     * call it with no null check.
     */
    public PushClientListenner pushClientListenner;

    public PushClient(InetAddress host, Integer port, String userId, String roomId) {
        this.host = host;
        this.port = port;
        this.userId = userId;
        this.roomId = roomId;
    }

    @Override
    public void run() {
        Socket s = new Socket();
        // Stored before connecting, so stop can close a socket that is still connecting or blocked
        // in a read.
        socket = s;
        Thread heartbeat = null;
        try {
            // Checked after the socket is stored, so a stop that came earlier prevents the
            // connect. The finally block still closes the socket and notifies observers.
            if (stopped) {
                return;
            }
            // Throws after ten seconds without a connection, which ends this run and, through the
            // observers, leads to a retry.
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));

            send(out, OP_AUTH, authBody());

            while (!stopped) {
                // Reads the header fields in wire order as big-endian values, which is how
                // DataInputStream reads them.
                int packLen = in.readInt();
                int headerLen = in.readShort();
                in.readShort();//版本
                int operation = in.readInt();
                in.readInt();//序号
                // Any header bytes beyond the 16 known ones are skipped. A frame with packLen 20
                // and headerLen 16 carries a 4-byte body.
                in.skipBytes(headerLen - HEADER_LEN);
                // A negative size here throws, which ends the connection like any other read
                // error.
                byte[] body = new byte[packLen - headerLen];
                in.readFully(body);

                // The heartbeat starts only after the server accepts the auth, and it writes to
                // this connection's stream.
                if (operation == OP_AUTH_REPLY) {
                    // 认证成功，开始心跳
                    heartbeat = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                while (!stopped) {
                                    // Sends a frame with an empty body, then sleeps. The interrupt
                                    // from the reader's finally block wakes the sleep and ends the
                                    // thread.
                                    send(out, OP_HEARTBEAT, "");
                                    Thread.sleep(HEARTBEAT_INTERVAL);
                                }
                            } catch (IOException e) {
                                Log.d(TAG, "heartbeat: " + e.getMessage());
                            } catch (InterruptedException e) {
                                // 连接已结束
                            }
                        }
                    });
                    heartbeat.start();
                    // Listener callbacks run on this reader thread, not on the main thread, so any
                    // UI work must be posted to the main thread.
                    pushClientListenner.onLogin();
                } else if (operation == OP_HEARTBEAT_REPLY) {
                    // 心跳回复，无需处理
                } else if (operation == Common.IM_ROOM_MSG_PUSH_PARAM) {
                    pushClientListenner.onReceiveMsg(new String(body, UTF_8));
                } else if (operation == Common.IM_ROOM_ONLINE_PUSH_PARAM) {
                    pushClientListenner.onlineUserReceiveMsg(new String(body, UTF_8));
                }
            }
        } catch (Exception e) {
            // End of stream, a socket closed by stop, a connect timeout and an error while
            // building the auth body all end up here.
            Log.d(TAG, "connection closed: " + e.getMessage());
        } finally {
            if (heartbeat != null) {
                // Interrupting ends the heartbeat's sleep; a heartbeat blocked in a write fails
                // instead once the socket is closed.
                heartbeat.interrupt();
            }
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 通知观察者连接已结束
            setChanged();
            notifyObservers();
        }
    }

    /**
     * 停止客户端，不再重连（可在主线程调用）
     * @return 本次调用是否停止了客户端
     */
    public boolean stop() {
        if (stopped) {
            return false;
        }
        stopped = true;
        final Socket s = socket;
        if (s != null) {
            // Closes on a separate thread so a main-thread caller does no socket I/O. The close
            // makes the reader's blocked read throw, and run then finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        s.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        return true;
    }

    /**
     * A user id that is not a number is sent with mid 0, while key still carries the original
     * text.
     */
    private String authBody() throws Exception {
        long mid;
        try {
            mid = Long.parseLong(userId);
        } catch (NumberFormatException e) {
            mid = 0;
        }
        JSONObject auth = new JSONObject();
        auth.put("mid", mid);
        auth.put("key", userId);
        auth.put("room_id", roomId);
        auth.put("platform", "android");
        // Tells the server which push operations this client wants: room messages and room online
        // counts.
        auth.put("accepts", new JSONArray().put(Common.IM_ROOM_MSG_PUSH_PARAM).put(Common.IM_ROOM_ONLINE_PUSH_PARAM));
        return auth.toString();
    }

    private void send(DataOutputStream out, int operation, String body) throws IOException {
        byte[] data = body.getBytes(UTF_8);
        synchronized (out) {
            // The length counts the header plus the body, so a 10-byte body gives 26.
            out.writeInt(HEADER_LEN + data.length);
            out.writeShort(HEADER_LEN);
            out.writeShort(VERSION);
            out.writeInt(operation);
            out.writeInt(seq++);
            out.write(data);
            out.flush();
        }
    }

    /**
     * 连接断开后（未停止时）稍等片刻重新连接
     */
    public class Listener implements Observer {
        @Override
        public void update(Observable o, Object arg) {
            // Runs on the reader thread that is finishing, so the sleep below delays only that
            // thread.
            if (stopped) {
                return;
            }
            try {
                Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Checked again after the wait, so a stop during the delay cancels the reconnect.
            if (!stopped) {
                new Thread(PushClient.this).start();
            }
        }
    }

    /**
     * Each callback receives the frame body decoded from UTF-8 as raw text; the implementer does
     * any parsing.
     */
    public interface PushClientListenner {
        void onReceiveMsg(String msg);

        void onLogin();

        void onlineUserReceiveMsg(String onlineMsg);
    }
}
