/*
 * Opens the content manager by starting ContentManagerActivity from the given activity with an
 * explicit intent.
 */
package com.eltevel.dancexr;

import android.app.Activity;
import android.content.Intent;

public class Bridge {
    public static void launchContentManager(Activity activity) {
        Intent intent = new Intent(activity, ContentManagerActivity.class);
        activity.startActivity(intent);
    }
}
