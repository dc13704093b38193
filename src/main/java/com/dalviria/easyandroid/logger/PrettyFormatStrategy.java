// Stand-in written from the callers in this tree for the library's missing log format.
package com.dalviria.easyandroid.logger;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志格式: 可选线程信息与调用位置, 然后是消息, 长消息分段输出
 */
public class PrettyFormatStrategy {
    /**
     * Logcat cuts long entries, so messages are split into pieces of at most this many characters.
     */
    private static final int CHUNK_SIZE = 4000;

    private final boolean showThreadInfo;
    private final int methodCount;
    private final int methodOffset;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Output order is the thread line, then the call sites, then the message pieces, all at the
     * same priority and tag.
     */
    public void log(int priority, String onceOnlyTag, String message) {
        String logTag = formatTag(onceOnlyTag);
        if (showThreadInfo) {
            Log.println(priority, logTag, "Thread: " + Thread.currentThread().getName());
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // start is the first frame after the logger's own frames, moved further out by
        // methodOffset.
        int start = getStackOffset(trace) + methodOffset;
        // Outer frames print first: with methodCount 2 and start 5, it prints trace[6] then
        // trace[5]. The min keeps the loop inside the trace.
        for (int i = Math.min(start + methodCount, trace.length) - 1; i >= start; i--) {
            Log.println(priority, logTag, trace[i].getClassName() + "." + trace[i].getMethodName()
                    + " (" + trace[i].getFileName() + ":" + trace[i].getLineNumber() + ")");
        }
        // Example: a 9000-character message prints as pieces of 4000, 4000 and 1000 characters. An
        // empty message prints no line.
        for (int i = 0; i < message.length(); i += CHUNK_SIZE) {
            Log.println(priority, logTag, message.substring(i, Math.min(message.length(), i + CHUNK_SIZE)));
        }
    }

    /**
     * 跳过日志类自身的调用栈
     */
    private int getStackOffset(StackTraceElement[] trace) {
        String loggerPackage = Logger.class.getPackage().getName();
        for (int i = 0; i < trace.length; i++) {
            // The first match starts the logger's own frames, and the inner loop walks past all of
            // them, so the returned index points at the caller.
            if (trace[i].getClassName().startsWith(loggerPackage)) {
                while (i < trace.length && trace[i].getClassName().startsWith(loggerPackage)) {
                    i++;
                }
                return i;
            }
        }
        // When no logger frame is found, the result is trace.length, so with the default offset no
        // call-site lines print.
        return trace.length;
    }

    private String formatTag(String onceOnlyTag) {
        // Example: tag PRETTY_LOGGER and once-only tag Net give PRETTY_LOGGER-Net. An empty or
        // identical once-only tag leaves PRETTY_LOGGER.
        if (!TextUtils.isEmpty(onceOnlyTag) && !TextUtils.equals(tag, onceOnlyTag)) {
            return tag + "-" + onceOnlyTag;
        }
        return tag;
    }

    public static class Builder {
        /**
         * Defaults are thread info on, two call-site lines, no extra offset and tag PRETTY_LOGGER.
         */
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private int methodOffset;
        private String tag = "PRETTY_LOGGER";

        public Builder showThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        public Builder methodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Builder methodOffset(int methodOffset) {
            this.methodOffset = methodOffset;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
