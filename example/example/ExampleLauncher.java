// Starts the example on the Android host (Robolectric): the stand-in servers on loopback, the Application, and the
// Activity through its lifecycle. Not a test: it asserts nothing and the test run leaves it out (see the README).
package example;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.DashboardServer;
import stubs.EventServer;
import stubs.MetadataServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleLauncher {
    private static EventServer events;
    private static MetadataServer metadata;
    private static DashboardServer dashboard;

    @BeforeClass
    public static void startServers() throws Exception {
        events = new EventServer();
        events.start();
        metadata = new MetadataServer();
        dashboard = new DashboardServer();
        ExampleApplication.eventUrl = events.url();
        ExampleApplication.metadataUrl = metadata.url("/metadata");
        ExampleApplication.dashboardUrl = dashboard.url();
    }

    @Test
    public void launch() {
        Robolectric.buildActivity(ExampleActivity.class).setup().pause().stop().destroy();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        events.stop();
        metadata.stop();
        dashboard.stop();
    }
}
