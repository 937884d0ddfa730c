// Stand-in for Firebase Dynamic Links: resolves the link an intent carries (its inner "link" parameter, else its data) locally.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /**
     * A shared link ".../?link=https://host/content?key%3D123&apn=pkg" resolves to the inner
     * link "https://host/content?key=123"; a link without "link" resolves to itself; an intent
     * without data resolves to null.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        String inner = data.isHierarchical() ? data.getQueryParameter("link") : null;
        return Tasks.forResult(new PendingDynamicLinkData(inner != null ? Uri.parse(inner) : data));
    }
}
