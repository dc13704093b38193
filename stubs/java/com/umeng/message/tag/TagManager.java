// Stand-in for the UMeng push SDK: tag calls are answered at once through their callback.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.Hashtable;

public class TagManager {

    public interface TCallBack {
        void onMessage(boolean success, ITagManager.Result result);
    }

    public void addTags(TCallBack callBack, String... tags) {
        // Always reports success, synchronously, ignoring the tags; UMeng's SDK asks its server.
        callBack.onMessage(true, new ITagManager.Result("ok"));
    }

    public void deleteTags(TCallBack callBack, String... tags) {
        callBack.onMessage(true, new ITagManager.Result("ok"));
    }

    public void addWeightedTags(TCallBack callBack, Hashtable<String, Integer> tags) {
        callBack.onMessage(true, new ITagManager.Result("ok"));
    }

    public void deleteWeightedTags(TCallBack callBack, String... tags) {
        callBack.onMessage(true, new ITagManager.Result("ok"));
    }
}
