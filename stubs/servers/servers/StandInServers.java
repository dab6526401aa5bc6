/*
 * Starts the stand-in servers once per test run, outside Robolectric's sandbox (a JUnit RunListener
 * given to surefire), and stops them at the end. The launcher starts them the same way.
 */
package servers;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class StandInServers extends RunListener {
    public static final File CONTENT = new File("stubs/content").getAbsoluteFile();
    public static ContentServer content;
    public static MagwebServer magweb;
    public static AwsServers aws;
    public static TwitterServer twitter;

    public static synchronized void start() throws Exception {
        if (content == null)
            content = new ContentServer(CONTENT, 80);
        if (magweb == null)
            magweb = new MagwebServer(8089);
        if (twitter == null)
            twitter = new TwitterServer(8092);
        if (aws == null)
            aws = new AwsServers(9324, 8091, new File(CONTENT, "s3"));
    }

    public static synchronized void stop() {
        if (content != null) content.stop();
        content = null;
        if (twitter != null) twitter.stop();
        twitter = null;
        if (magweb != null) magweb.stop();
        magweb = null;
        try {
            if (aws != null) aws.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        aws = null;
    }

    @Override
    public void testRunStarted(Description description) throws Exception { start(); }

    @Override
    public void testRunFinished(Result result) { stop(); }
}
