/*
 * Click listener for the notifications snackbar action that opens this app's system settings page,
 * using the application instance as the context.
 */
package com.ixlerel.appside;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final ApsWebViewClient client;

    RetryClickListener(ApsWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void onClick(View v) {
        ApsWebViewClient.openAppSettings(Application.getInstance());
    }
}
