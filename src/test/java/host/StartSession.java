package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric part of the start (host.Start), no test: Robolectric builds its Android sandbox
 * only under JUnit, so Start runs this class with JUnit and it runs the session in the sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSession {

    @Test
    public void run() throws Exception {
        Start.session(System.getProperty(Start.ARGS, ""));
    }
}
