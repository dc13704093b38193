/*
 * Builds the feedback requests. add runs the image uploads and the submit post off the main thread
 * and hands the result to a consumer, while detail and userList only return prepared POST requests
 * for callers to execute. Each request starts from ArgsParseUtils.parseArgs(activity) and adds its
 * own fields.
 */
package cn.drabevex.android.feedback;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.oss.OssHttpClient;
import cn.drabevex.android.oss.OssUploadUrl;
import cn.drabevex.android.user.UserBaseUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.eventbus.bean.EasyBaseEvent;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.umeng.PushAgentUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FeedbackHttpClient {
    /**
     * Uploads and the post run on an IO thread, and the consumer is called on the main thread. It
     * gets the server reply, or on any thrown error an event with code -1 and the error message.
     * The returned Disposable can cancel the whole chain.
     */
    public static Disposable add(EasyActivity activity, String parentId, String deviceToken, String content, List<String> imgList, String contactInfo, String tag, String custom, final Consumer<EasyBaseEvent> disposableConsumer) {
        return Observable.create(new ObservableOnSubscribe<EasyBaseEvent>() {
                    @Override
                    public void subscribe(ObservableEmitter<EasyBaseEvent> emitter) throws Throwable {
                        List<String> list = new ArrayList<>();
                        // Images are uploaded only for a signed-in user; otherwise "images" is
                        // sent as an empty JSON array.
                        if (UserBaseUtils.getCurUser(activity, false) != null) {
                            for (int i = 0; imgList != null && i < imgList.size(); i++) {
                                try {
                                    // Each image takes two calls: ask for an upload URL under
                                    // "pics", then upload the file to it. An empty upload reply
                                    // counts as success, and the event's file URL is kept.
                                    EasyObjectEvent uploadUrlEvent = OssHttpClient.authUploadUrl(activity, "pics", imgList.get(i)).executeToEasyObject(OssUploadUrl.class);
                                    if (uploadUrlEvent != null && uploadUrlEvent.code == 0) {
                                        String result = OssHttpClient.authUploadFile(activity, ((OssUploadUrl) uploadUrlEvent.data).getUploadUrl(), imgList.get(i)).executeToString();
                                        if (TextUtils.isEmpty(result)) {
                                            list.add(((OssUploadUrl) uploadUrlEvent.data).getFileUrl());
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        }

                        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
                        // Null or empty values are sent as empty strings, so each key is always
                        // present.
                        params.put("parentId", TextUtils.isEmpty(parentId) ? "" : parentId);
                        params.put("deviceToken", TextUtils.isEmpty(deviceToken) ? "" : deviceToken);
                        params.put("content", TextUtils.isEmpty(content) ? "" : content);
                        // The kept URLs are sent as a JSON array string, such as ["u1","u2"].
                        params.put("images", GsonUtils.toJson(list));
                        params.put("contactInfo", TextUtils.isEmpty(contactInfo) ? "" : contactInfo);
                        params.put("tag", TextUtils.isEmpty(tag) ? "" : tag);
                        params.put("custom", TextUtils.isEmpty(custom) ? "" : custom);
                        emitter.onNext(EasyHttp.post(activity).url("/api/feedback/add").params(params).executeToEasyBase());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableConsumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        disposableConsumer.accept(new EasyBaseEvent(-1, throwable.getMessage()));
                    }
                });
    }

    public static EasyHttpPost detail(EasyActivity activity, int id) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        // The id is sent as its decimal text, for example 42 becomes "42".
        params.put("id", "" + id);
        return EasyHttp.post(activity).url("/api/feedback/detail").params(params);
    }

    public static EasyHttpPost userList(EasyActivity activity, int pageSize, int pageIndex) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        // String concatenation turns a null device token into the text "null".
        params.put("deviceToken", "" + PushAgentUtils.getDeviceToken(activity.getApplicationContext()));
        params.put("count", "" + pageSize);
        // Pages start at 1, so a pageIndex of 0 or less is sent as page 1.
        params.put("page", "" + (pageIndex < 1 ? 1 : pageIndex));
        return EasyHttp.post(activity).url("/api/feedback/userList").params(params);
    }
}
