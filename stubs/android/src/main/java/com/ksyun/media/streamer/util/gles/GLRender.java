// 替身：代替 KSY 推流 SDK 的 com.ksyun.media.streamer.util.gles.GLRender（由 KSYStreamer.getGLRender() 取得）。
// 作为预览 GLSurfaceView 的 Renderer：没有摄像头画面，只把预览区清成黑色。
package com.ksyun.media.streamer.util.gles;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRender implements GLSurfaceView.Renderer {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
}
