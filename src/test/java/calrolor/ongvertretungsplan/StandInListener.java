package calrolor.ongvertretungsplan;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in servers (stubs/StandIn.java) on a copy of the data folder given by
 * -Dstandin.data (stubs/data by default) before the tests run, and stops them afterwards.
 */
public class StandInListener extends RunListener {
    static final String USER = "schueler";
    static final String PASSWORD = "geheim";
    /** The folder the stand-in serves: a copy, so a test may change a page for itself. */
    static final String DATA = "target/standin-data";
    private Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        Path source = Path.of(System.getProperty("standin.data", "stubs/data"));
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = Path.of(DATA, source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StandIn.java", DATA,
                USER + ":" + PASSWORD,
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
