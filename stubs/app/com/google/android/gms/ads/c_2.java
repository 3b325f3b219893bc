/*
 * Stand-in for the ad network's ad request and its builder, under the shortened names that
 * MainActivity calls; a request carries nothing, as no ads are served.
 */
package com.google.android.gms.ads;

public class c_2 {

    public static class a {

        public c_2 a() {
            return new c_2();
        }
    }
}
