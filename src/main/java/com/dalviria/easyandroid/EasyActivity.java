// Stand-in written from the callers in this tree for the library's missing base activity.
package com.dalviria.easyandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalviria.easyandroid.statusbar.StatusBarUtils;

/**
 * Activity 基类
 */
public class EasyActivity extends AppCompatActivity {
    /**
     * 主题颜色, 来自 Intent 的 themeColor 参数, 如 "#E5413A"
     */
    public String themeColor;
    /**
     * onInitData 是否已执行
     */
    protected boolean hasInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeColor = getIntent().getStringExtra("themeColor");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setStatusBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 首次显示时初始化数据, 只执行一次
        if (!hasInit && !isFinishing()) {
            hasInit = true;
            onInitData();
        }
    }

    /**
     * 初始化数据, 在 setContentView 之后首次 onResume 时执行一次
     */
    public void onInitData() {
    }

    /**
     * 设置状态栏, 在 setContentView 之后执行
     */
    protected void setStatusBar() {
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.titlebar_background), 0);
        StatusBarUtils.setDarkMode(this);
    }

    /**
     * 关闭页面并设置动画
     *
     * @param enterAnim 进入动画
     * @param exitAnim  退出动画
     */
    public void finish(int enterAnim, int exitAnim) {
        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fragment 自己发起的请求已由 FragmentActivity 分发, 这里只转发 Activity 发起的请求
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
