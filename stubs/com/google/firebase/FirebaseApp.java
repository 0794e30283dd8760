// Stand-in for Firebase, which needs Google Play services: the default app is set up when the
// app's resources hold a non-empty google_app_id.
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    public static List<FirebaseApp> getApps(Context context) {
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        if (id == 0 || context.getString(id).isEmpty()) return Collections.emptyList();
        return Collections.singletonList(DEFAULT);
    }
}
