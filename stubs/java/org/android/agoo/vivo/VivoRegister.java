// Stand-in for the UMeng vivo push channel: no vendor channel here, registering does nothing.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {

    public static void register(Context context) {
    }
}
