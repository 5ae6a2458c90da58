/*
 * STAND-IN: replaces another product's installer text logger, which cannot be had here. Only the
 * members that RunCommand calls. The log file is <base>-<yyyy-MM-dd_HH-mm-ss>.log, opened at first
 * use, where <base> is the system property oracle.sysman.oii.logFile (default: RunCommand in
 * java.io.tmpdir).
 */
package oracle.sysman.oii.oiio.oiiol;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class
OiiolTextLogger
{
  private static PrintWriter m_log = null;

  private static synchronized PrintWriter log()
  {
    if (m_log == null)
    {
      String base = System.getProperty("oracle.sysman.oii.logFile",
                                       new File(System.getProperty("java.io.tmpdir"), "RunCommand").getPath());
      String name = base + "-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".log";
      try
      {
        m_log = new PrintWriter(new FileWriter(name, true), true);
      }
      catch (IOException e)
      {
        throw new IllegalStateException("Cannot open log file " + name, e);
      }
    }
    return m_log;
  }

  /* appends one line to the log; a null is written as such */
  public static synchronized void appendText(String text)
  {
    log().println(text);
  }

  public static synchronized void writeToLogAndConsole(String text)
  {
    appendText(text);
    System.out.println(text);
  }

  public static synchronized void appendException(Exception e)
  {
    e.printStackTrace(log());
    log().flush();
  }
}
