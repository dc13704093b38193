// Stand-in written from the callers in this tree for the library's missing logger.
package com.dalviria.easyandroid.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * 日志输出, 由添加的 AndroidLogAdapter 打印, 未添加时不输出
 */
public final class Logger {
    /**
     * This list is shared by every Logger instance, and each access synchronizes on the list
     * itself.
     */
    private static final List<AndroidLogAdapter> logAdapters = new ArrayList<>();

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static void addLogAdapter(AndroidLogAdapter adapter) {
        synchronized (logAdapters) {
            logAdapters.add(adapter);
        }
    }

    public static void clearLogAdapters() {
        synchronized (logAdapters) {
            logAdapters.clear();
        }
    }

    /**
     * 指定本次输出的标签
     */
    public static Logger t(String tag) {
        // Each call makes a new Logger that holds only the tag. Output still goes to the shared
        // adapters, and with none added nothing prints.
        return new Logger(tag);
    }

    public void d(String message) {
        log(Log.DEBUG, null, message);
    }

    public void e(String message) {
        log(Log.ERROR, null, message);
    }

    /**
     * The throwable's stack trace is appended after " : " in the same message.
     */
    public void e(Throwable throwable, String message) {
        log(Log.ERROR, throwable, message);
    }

    public void i(String message) {
        log(Log.INFO, null, message);
    }

    public void v(String message) {
        log(Log.VERBOSE, null, message);
    }

    public void w(String message) {
        log(Log.WARN, null, message);
    }

    public void wtf(String message) {
        log(Log.ASSERT, null, message);
    }

    /**
     * 格式化输出 JSON
     */
    public void json(String json) {
        try {
            // A null input is treated as empty text and logged as invalid.
            String text = json == null ? "" : json.trim();
            if (text.startsWith("{")) {
                // The text is parsed and printed again with an indent of 2, so the log shows a
                // reformatted copy, not the raw input. A parse error falls to the catch.
                d(new JSONObject(text).toString(2));
            } else if (text.startsWith("[")) {
                d(new JSONArray(text).toString(2));
            } else {
                e("Invalid Json");
            }
        } catch (JSONException e) {
            e("Invalid Json");
        }
    }

    /**
     * 格式化输出 XML
     */
    public void xml(String xml) {
        if (xml == null) {
            e("Invalid xml");
            return;
        }
        try {
            Source xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            // An identity transform copies the input as is, so only the output properties change
            // its layout.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // The first > closes the XML declaration the transformer writes, so the added line
            // break puts the root element on its own line.
            d(xmlOutput.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (TransformerException e) {
            e("Invalid xml");
        }
    }

    private void log(int priority, Throwable throwable, String message) {
        // Null becomes empty text, so the string join and the adapters never see null.
        if (message == null) {
            message = "";
        }
        if (throwable != null) {
            message = message + " : " + Log.getStackTraceString(throwable);
        }
        // Adapters run while the lock is held, so adding or clearing adapters waits until the
        // current message is out.
        synchronized (logAdapters) {
            for (AndroidLogAdapter adapter : logAdapters) {
                adapter.log(priority, tag, message);
            }
        }
    }
}
