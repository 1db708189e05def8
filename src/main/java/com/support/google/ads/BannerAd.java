/*
 * A banner whose owner places its view and later destroys it.
 */
package com.support.google.ads;

import android.view.View;

public interface BannerAd {
    View getView();

    void destroy();
}
