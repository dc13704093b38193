/*
 * Shortens a URL with a GET request to the server's shorten endpoint. It either returns the unsent
 * request or runs it on an IO thread and delivers the result to a consumer on the main thread. In
 * the asynchronous form, both a null response and an error produce a code -1 event carrying a
 * ShortUrl built from an empty string and the long URL.
 */
package cn.drabevex.android.shorturl;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpGet;
import com.dalviria.easyandroid.util.character.URLEncoderUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ShortUrlUtils {

    public static EasyHttpGet shorten(EasyActivity activity, String longUrl) {
        // The long URL is UTF-8 URL-encoded so that its own query characters do not break the
        // longUrl parameter.
        return EasyHttp.get(activity).url("/api/common/shorten?longUrl=" + URLEncoderUtils.encode(longUrl, "UTF-8"));
    }

    public static void shorten(EasyActivity activity, String longUrl, Consumer<EasyObjectEvent<ShortUrl>> consumer) {
        long start_time = System.currentTimeMillis();
        Observable.create(new ObservableOnSubscribe<EasyObjectEvent<ShortUrl>>() {
            @Override
            public void subscribe(ObservableEmitter<EasyObjectEvent<ShortUrl>> emitter) throws Throwable {
                EasyObjectEvent easyObjectEvent = shorten(activity, longUrl).executeToEasyObject(ShortUrl.class);
                if (easyObjectEvent != null) {
                    emitter.onNext(easyObjectEvent);
                } else {
                    emitter.onNext(new EasyObjectEvent<ShortUrl>(-1, "", new ShortUrl("", longUrl), null));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // The error's message becomes the event message, unlike the null case, which
                // passes an empty one.
                consumer.accept(new EasyObjectEvent<ShortUrl>(-1, throwable.getMessage(), new ShortUrl("", longUrl), null));
            }
        });
    }
}
