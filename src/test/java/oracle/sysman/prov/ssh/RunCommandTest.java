/*
 * Tests RunCommand against an SSH server started in this JVM on a free local port, checking
 * output, error, exit code, appended arguments, fed input, filtering of known shell messages,
 * failure messages and log contents. Class setup sets the log property before anything logs, so
 * every log line from every test lands in one file in the temporary directory.
 */
package oracle.sysman.prov.ssh;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.jcraft.jsch.JSch;

import oracle.sysman.prov.remoteinterfaces.exception.CommandException;
import org.apache.sshd.server.SshServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.SshHost;

public class RunCommandTest
{
  private static final String HOST = "127.0.0.1";
  private static SshServer m_server;
  private static File m_logDir;

  @BeforeClass
  public static void startHost() throws Exception
  {
    m_logDir = Files.createTempDirectory("runcommand").toFile();
    // This must come before any logging, because the logger reads the property only when it opens
    // its file on first use and appends a timestamp to the name.
    System.setProperty("oracle.sysman.oii.logFile", new File(m_logDir, "test").getPath());
    // Port 0 lets the server pick a free port, which rc() reads back with getPort().
    m_server = SshHost.start(0, "scott", "tiger");
  }

  @AfterClass
  public static void stopHost() throws Exception
  {
    m_server.stop();
  }

  private static RunCommand rc(boolean bLog)
  {
    return new RunCommand(HOST, "scott", "tiger", m_server.getPort(), bLog);
  }

  private static List<String> log() throws Exception
  {
    File[] files = m_logDir.listFiles();
    // The logger opens one file per JVM, so the first file is the log; an empty directory means
    // nothing has been logged yet.
    return files.length == 0 ? List.of() : Files.readAllLines(files[0].toPath());
  }

  @Test
  public void runsCommandAndReturnsOutput() throws Exception
  {
    RunCommand rc = rc(true);
    rc.runCommand("echo hello");
    assertEquals("hello", rc.getOutput(false));
    assertEquals("hello\n", rc.getOutput());
    assertEquals(0, rc.getExitCode());
  }

  @Test
  public void returnsErrorAndExitCode() throws Exception
  {
    RunCommand rc = rc(true);
    rc.runCommand("echo oops >&2; exit 3");
    assertEquals(3, rc.getExitCode());
    assertEquals("oops\n", rc.getError(false));
  }

  @Test
  public void appendsArgumentsAndFeedsInput() throws Exception
  {
    RunCommand rc = rc(true);
    // The second argument is appended to the command and the third is fed to it as standard input,
    // so wc -l counts three lines; trim drops any padding.
    rc.runCommand("wc", "-l", "a\nb\nc\n");
    assertEquals("3", rc.getOutput(false).trim());
    // A null argument leaves the command as cat alone, which echoes the input back.
    rc.runCommand("cat", null, "as given");
    assertEquals("as given", rc.getOutput(false));
  }

  @Test
  public void keepsLinesThatArriveInDifferentPolls() throws Exception
  {
    RunCommand rc = rc(true);
    // The pause makes the two lines arrive at different times, and both must still be kept in
    // order.
    rc.runCommand("echo a; sleep 1.5; echo b");
    assertEquals("a\nb", rc.getOutput(false));
    rc.runCommand("echo a; sleep 1.5; echo", "b", "");
    assertEquals("a\nb", rc.getOutput(false));
  }

  @Test
  public void loggingOffWritesNothing() throws Exception
  {
    // A logged run makes sure the log file exists, so its line count can serve as the baseline.
    rc(true).runCommand("true");
    int before = log().size();
    RunCommand rc = rc(false);
    rc.runCommand("echo quiet; echo noisy >&2");
    assertEquals("quiet", rc.getOutput(false));
    assertEquals("noisy\n", rc.getError(false));
    assertEquals(before, log().size());
  }

  @Test
  public void failuresThrowCommandException() throws Exception
  {
    // One client has the wrong password and the other targets port 1, where no server is expected;
    // both must fail with code PROV-16011 and the host in the message.
    RunCommand[] bad = {new RunCommand(HOST, "scott", "wrong", m_server.getPort()),
                        new RunCommand(HOST, "scott", "tiger", 1)};
    for (RunCommand rc : bad)
    {
      try
      {
        rc.runCommand("echo never");
        fail("no CommandException");
      }
      catch (CommandException e)
      {
        assertTrue(e.getMessage(), e.getMessage().contains("PROV-16011"));
        assertTrue(e.getMessage(), e.getMessage().contains(HOST));
      }
    }
  }

  @Test
  public void filtersKnownShellMessages() throws Exception
  {
    RunCommand rc = rc(true);
    rc.runCommand("echo 'stty: standard input: Invalid argument'; echo kept");
    // The test expects the line with the listed message to be dropped from getOutput() but kept in
    // getOutput(false).
    assertEquals("kept\n", rc.getOutput());
    assertTrue(rc.getOutput(false).contains("stty: standard input: Invalid argument"));
  }

  @Test
  public void logsCommandAndJschMessages() throws Exception
  {
    System.setProperty("oracle.sysman.prov.logJschDebug", "true");
    try
    {
      rc(true).runCommand("echo logged");
    }
    finally
    {
      System.clearProperty("oracle.sysman.prov.logJschDebug");
      // Clearing the property and the static JSch logger keeps JSch messages out of the log for
      // later tests.
      JSch.setLogger(null);
    }
    String log = String.join("\n", log());
    assertTrue(log.contains("[" + HOST + "]\necho logged\nExit-status: 0"));
    assertTrue(log.contains("JSch INFO: Connecting to " + HOST));
  }
}
