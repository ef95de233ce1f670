/*
 * Inflates the share-hint layout into itself. Each of the three constructors calls initViews, and
 * the view has no state or methods beyond them.
 */
package com.alroza.xinfeng.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroza.xinfeng.R;

public class ShareHintLayout extends FrameLayout {

    public ShareHintLayout(Context context) {
        super(context);
        initViews();
    }

    /**
     * Each constructor runs this once, right after the FrameLayout is built, so the children exist
     * as soon as construction returns.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.view_share_hint, this);
        TextView titleView = findViewById(R.id.shareHintText);
        ImageView iconView = findViewById(R.id.shareHintIcon);
        TextView subTitleView = findViewById(R.id.shareHintMore);
    }

    public ShareHintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ShareHintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
