// The example app's one screen: what an app does with the SDK, through its public calls only; it prints each answer.
package example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeTestInfo;

import java.util.EnumSet;

public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each setter below does nothing unless setup has completed and the SDK is on; the
        // Application's onCreate, which calls setup, runs before this.
        Apptimize.setOnExperimentsProcessedListener(() -> print("experiments processed"));
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                print("enrolled in " + info.getTestName() + ": " + info.getVariantName());
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                print("unenrolled from " + info.getTestName() + ": " + reason);
            }
        });
        Apptimize.setOnTestRunListener((info, firstRun) -> print("test run: " + info.getTestName() + " " + firstRun));
        Apptimize.setOnExperimentRunListener((experiment, variant, firstRun) ->
                print("experiment run: " + experiment + "/" + variant + " " + firstRun));
        Apptimize.setMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            @Override
            public void onMetadataStateChanged(EnumSet<?> flags) {
                print("metadata state: " + flags);
            }

            @Override
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
                print("foregrounded, metadata refresh: " + willRefreshMetadata);
            }
        });

        // Prints true unless the SDK was turned off, including when setup failed.
        print("SDK on: " + !Apptimize.isDisabled());
        print("feature flag new_checkout: " + Apptimize.isFeatureFlagOn("new_checkout"));
        // Falls back to 0.1 when no core is running; otherwise the variable getter decides.
        print("variable discount (default 0.1): " + Apptimize.getDouble("discount", 0.1));
        Apptimize.setUserAttribute("plan", "pro");
        // Reads back through AttributeGetter; before setup or while off it prints null.
        print("user attribute plan: " + Apptimize.getUserAttribute("plan"));
        // Only baseline is overridden; without a core it runs on this thread, otherwise a
        // RuntimeException the test produces is rethrown here and escapes onCreate.
        Apptimize.runTest("checkout_button", new ApptimizeTest() {
            @Override
            public void baseline() {
                print("code-block test checkout_button: baseline ran");
            }
        });
        // Sent as an APP-sourced event with no properties, and only when the SDK is running; the
        // following print happens either way.
        Apptimize.track("example_opened");
        print("tracked example_opened");
    }

    /**
     * Every line gets a prefix: print("x") writes "[example] x" to standard output.
     */
    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
