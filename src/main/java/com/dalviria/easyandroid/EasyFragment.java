// Stand-in written from the callers in this tree for the library's missing base fragment.
package com.dalviria.easyandroid;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Fragment 基类, 参数通过 put 写入 arguments, 数据在首次可见时懒加载
 */
public class EasyFragment extends Fragment {
    protected EasyActivity activity;
    protected String themeColor;
    protected boolean hasInit;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (EasyActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            themeColor = getArguments().getString("themeColor");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page shown in a pager runs its onResume again, which refreshes what it shows and initialises it once
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    private void initData() {
        if (!hasInit) {
            hasInit = true;
            onInitData();
        }
    }

    /**
     * 初始化数据, 页面首次可见时执行一次
     */
    public void onInitData() {
    }

    public boolean hasInit() {
        return hasInit;
    }

    public void hasInit(boolean hasInit) {
        this.hasInit = hasInit;
    }

    /**
     * 设置参数, 值为 null 时保留原有的值
     *
     * @param key   参数键
     * @param value 参数值
     * @return 当前 Fragment
     */
    public EasyFragment put(String key, String value) {
        if (value != null) {
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
                setArguments(bundle);
            }
            bundle.putString(key, value);
        }
        return this;
    }
}
