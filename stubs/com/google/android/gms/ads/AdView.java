// Stand-in for the ads SDK's banner view, which is not served here: it reaches no ad service.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows a plain grey placeholder banner in the room that the layout gives the view.
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.GRAY);
    }
}
