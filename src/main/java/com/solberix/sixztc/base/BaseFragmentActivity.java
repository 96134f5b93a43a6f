/*
 * Holds the header views, the back button, the title and the right image button, as public fields
 * for subclasses to use.
 */
package com.solberix.sixztc.base;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * 带标题栏（返回、标题、右侧图片按钮）的FragmentActivity，视图由BaseFragmentActivity_ViewBinding绑定
 */
public class BaseFragmentActivity extends FragmentActivity {
    public LinearLayout btnBack;
    public TextView txtTitle;
    public ImageButton btnRight;
}
