// Stand-in for Google Play services' CommonStatusCodes (not available on this host): the codes the app uses.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int TIMEOUT = 15;
}
