// Stand-in for the Facebook Audience Network SDK (an ad service that is not here):
// a banner that fills at once with a plain placeholder.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final AdSize size;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.size = size;
    }

    /**
     * A label fills it at once; the SDK fetches its banner remotely.
     */
    public void loadAd() {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth((int) (320 * density));
        setHeight((int) (size.height * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 235, 59));
        setTextColor(Color.BLACK);
        setText("Ad");
    }
}
