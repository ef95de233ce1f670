/*
 * Draws a web view's whole content, not just the visible part, into a bitmap with a white
 * background.
 */
package com.alroza.xinfeng.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import wendu.dsbridge.DWebView;

/**
 * 把网页的全部内容画成一张图片
 */
public class WebViewCapture {

    public static Bitmap capture(DWebView webView) {
        int width = Math.max(webView.getWidth(), 1);
        // Content height times scale gives pixels: 2000 at scale 2 with a 1200 px view yields
        // 4000. The floor of 1 keeps createBitmap from rejecting a zero size.
        int height = Math.max((int) (webView.getContentHeight() * webView.getScale()), Math.max(webView.getHeight(), 1));
        // Four bytes per pixel, so 1080 by 4000 needs about 17 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        webView.draw(canvas);
        return bitmap;
    }
}
