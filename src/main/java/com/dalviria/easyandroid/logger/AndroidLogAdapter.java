// Stand-in written from the callers in this tree for the library's missing logger adapter.
package com.dalviria.easyandroid.logger;

/**
 * 将日志交给格式化策略输出到 Logcat
 */
public class AndroidLogAdapter {
    private final PrettyFormatStrategy formatStrategy;

    public AndroidLogAdapter(PrettyFormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
