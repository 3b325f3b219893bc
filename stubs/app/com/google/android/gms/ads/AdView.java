/*
 * Stand-in for the ad network's banner view, which serves no ads here: loading a request
 * fills the banner's place with a plain grey strip.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(c_2 request) {
        setBackgroundColor(Color.LTGRAY);
    }
}
