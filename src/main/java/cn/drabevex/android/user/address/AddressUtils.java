package cn.drabevex.android.user.address;

import android.text.TextUtils;

public class AddressUtils {

    /**
     * The one-line address: province, city, district and the detail, the empty parts left out.
     */
    public static String getAddressContent(Address address) {
        StringBuilder content = new StringBuilder();
        for (String part : new String[]{address.getProvince(), address.getCity(), address.getDistrict(), address.getAddress()}) {
            if (!TextUtils.isEmpty(part)) {
                content.append(content.length() > 0 ? " " : "").append(part);
            }
        }
        return content.toString();
    }
}
