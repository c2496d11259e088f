package calrolor.ongvertretungsplan;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in servers (stubs/StandIn.java) on the data folder given by -Dstandin.data
 * (stubs/data by default) before the tests run, and stops them afterwards.
 */
public class StandInListener extends RunListener {
    static final String USER = "schueler";
    static final String PASSWORD = "geheim";
    private Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StandIn.java",
                System.getProperty("standin.data", "stubs/data"), USER + ":" + PASSWORD,
                "target/standin.p12", "standin").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (!"ready".equals(line)) {
            throw new IllegalStateException("The stand-in servers did not start.");
        }
    }

    @Override
    public void testRunFinished(Result result) {
        server.destroy();
    }
}
