// The example app's Application: it sets the SDK up once, as an app does.
package example;

import android.app.Application;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;

public class ExampleApplication extends Application {
    /** The servers' addresses: the stand-ins that the launcher started on this machine. */
    static String eventUrl;
    static String metadataUrl;
    static String dashboardUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        Apptimize.setup(this, "example-app-key", new ApptimizeOptions()
                .setEventUrl(eventUrl)
                .setMetadataUrl(metadataUrl)
                .setDashboardUrl(dashboardUrl));
    }
}
