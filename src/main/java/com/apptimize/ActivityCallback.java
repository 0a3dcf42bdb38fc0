/*
 * Callback interface that receives an Activity through onActivity.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityCallback {

    void onActivity(Activity activity);

}
