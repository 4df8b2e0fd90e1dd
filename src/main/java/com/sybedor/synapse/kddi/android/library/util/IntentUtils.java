package com.sybedor.synapse.kddi.android.library.util;

import android.content.Intent;
import android.net.Uri;

public final class IntentUtils {
    private IntentUtils() {
    }

    /** An intent that opens the URL in the app or browser that handles it. */
    public static Intent openUrl(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.nullToEmpty(url)));
    }
}
