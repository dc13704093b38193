/*
 * Fetches key/value preload entries from the server on an IO thread, saves each one into
 * preferences, and passes the result to the caller's consumer on the main thread. A null response
 * or a thrown error reaches the same consumer as an event with code -1, so the caller handles one
 * callback type.
 */
package cn.drabevex.android.preload;

import android.text.TextUtils;

import cn.drabevex.android.user.UserBaseHttpClient;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.PreferencesUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class PreloadHttpClient {

    public static void preloadList(EasyActivity activity, Consumer<EasyListEvent<Preload>> consumer) {
        long start_time = System.currentTimeMillis();
        Observable.create(new ObservableOnSubscribe<EasyListEvent<Preload>>() {
            @Override
            public void subscribe(ObservableEmitter<EasyListEvent<Preload>> emitter) throws Throwable {
                EasyListEvent<Preload> easyListEvent = EasyHttp.post(activity).url("/api/common/preloadlist")
                        .params(UserBaseHttpClient.getDeviceParams(activity))
                        .executeToEasyList(Preload.class);
                if (easyListEvent != null) {
                    long end_time = System.currentTimeMillis();
                    // Midpoint of the round trip: with start 1000 and end 1400 this is 1400 +
                    // (-400) / 2 = 1200.
                    long timestamp = end_time + (start_time - end_time) / 2;
                    if (easyListEvent.list != null && easyListEvent.list.size() > 0) {
                        for (Preload preload : easyListEvent.list) {
                            if (TextUtils.equals(preload.getKey(), "timestamp")) {
                                // This local midpoint is saved under "timestamp_offset" only when
                                // the server sends an entry keyed "timestamp"; the next line still
                                // stores that entry's own value.
                                PreferencesUtils.set(activity, "timestamp_offset", "" + timestamp);
                            }
                            // Each entry overwrites the preference of the same key, so the server
                            // can supply values read elsewhere, such as share_token_regex or the
                            // taotoken templates.
                            PreferencesUtils.set(activity, preload.getKey(), preload.getValue());
                        }
                    }
                    emitter.onNext(easyListEvent);
                } else {
                    // A null result still produces an event, with code -1, an empty message and a
                    // null list.
                    emitter.onNext(new EasyListEvent<Preload>(-1, "", null, null));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                consumer.accept(new EasyListEvent<Preload>(-1, throwable.getMessage(), null, null));
            }
        });
    }
}
