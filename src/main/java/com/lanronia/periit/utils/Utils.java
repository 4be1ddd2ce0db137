package com.lanronia.periit.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class Utils {

    // One idle timer for every screen: each screen posts its own disconnect callback here.
    public static final Handler disconnectHandler = new Handler(Looper.getMainLooper());

    public static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return OkHostnameVerifier.INSTANCE.verify(hostname, session);
        }
    };

    // The length is checked by the caller; a password must hold at least one numeric.
    public static boolean isValidPassword(String password) {
        return password.matches(".*[0-9].*");
    }
}
