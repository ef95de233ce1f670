/*
 * An AppCompatImageView with no added behaviour. Its only constructor is the XML one, so it can be
 * inflated from layouts but not built from a bare Context.
 */
package com.briroza.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 显示网络图片的ImageView
 */
public class NiceImageView extends AppCompatImageView {

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
