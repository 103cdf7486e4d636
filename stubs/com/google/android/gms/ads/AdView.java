// Stand-in for the Google Mobile Ads SDK's AdView: the ads service is not rebuilt.
// It shows nothing and keeps the last request it was given.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This only keeps the request, unlike the SDK's AdView, which fetches and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    public AdRequest getLoadedRequest() {
        return request;
    }
}
