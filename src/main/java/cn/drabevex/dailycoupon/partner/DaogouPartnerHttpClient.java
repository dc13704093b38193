/*
 * Fetches the partner record with a POST on an IO thread, copies four of its values into
 * preferences, and hands the result to the caller's consumer on the main thread. Each path ends in
 * one consumer call. That call carries either the server's event or a code -1 event with null
 * data, sent when data is missing or the request throws. In those failure cases the stored values
 * are either reset or left as written so far.
 */
package cn.drabevex.dailycoupon.partner;

import android.text.TextUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.PreferencesUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class DaogouPartnerHttpClient {

    public static void partnerInfo(EasyActivity activity, Consumer<EasyObjectEvent<DaogouPartner>> consumer) {
        Observable.create(new ObservableOnSubscribe<EasyObjectEvent<DaogouPartner>>() {
            @Override
            public void subscribe(ObservableEmitter<EasyObjectEvent<DaogouPartner>> emitter) throws Throwable {
                EasyObjectEvent<DaogouPartner> event = ((EasyHttpPost) EasyHttp.post(activity).url("/api/daogouPartner/partnerInfo")).executeToEasyObject(DaogouPartner.class);
                if(event.data != null) {
                    // These are written before onNext, so the consumer on the main thread already
                    // sees the new values.
                    PreferencesUtils.set(activity, "daogou_partner_pid", event.data.getPid());
                    PreferencesUtils.set(activity, "daogou_partner_relation_id", event.data.getRelation_id());
                    // getCommissionRate can throw here, after pid and relation_id are already
                    // saved; the error consumer then reports code -1.
                    PreferencesUtils.set(activity, "daogou_partner_commission_rate", event.data.getCommissionRate());
                    PreferencesUtils.set(activity, "daogou_partner_qq_group_number", !TextUtils.isEmpty(event.data.getQqGrooupNumber()) ? event.data.getQqGrooupNumber() : "");
                    emitter.onNext(event);
                } else {
                    // Clearing the stored values means a missing partner record also wipes any
                    // earlier partner ids.
                    PreferencesUtils.set(activity, "daogou_partner_pid", "");
                    PreferencesUtils.set(activity, "daogou_partner_relation_id", "");
                    PreferencesUtils.set(activity, "daogou_partner_commission_rate",0F);
                    PreferencesUtils.set(activity, "daogou_partner_qq_group_number", "");
                    emitter.onNext(new EasyObjectEvent<DaogouPartner>(-1,"", null, null));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // Errors arrive as a normal event, so the caller handles only one callback type.
                // throwable.getMessage may be null.
                consumer.accept(new EasyObjectEvent<DaogouPartner>(-1,throwable.getMessage(), null, null));
            }
        });
    }
}
