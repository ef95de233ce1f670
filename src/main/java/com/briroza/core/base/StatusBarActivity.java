package com.briroza.core.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alroza.xinfeng.ActivityStackManager;

/**
 * 所有界面的基类：登记在界面栈中，直到销毁
 */
public abstract class StatusBarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
