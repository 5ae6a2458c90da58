package oracle.sysman.prov.ssh;

import com.jcraft.jsch.Logger;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;

/**
 * Writes every JSch message, with its level, to the RunCommand log. Set with
 * -Doracle.sysman.prov.logJschDebug=true.
 */
public class
RunCommandLogger
implements Logger
{
  private static final String[] LEVELS = {"DEBUG", "INFO", "WARN", "ERROR", "FATAL"};

  public boolean isEnabled(int level)
  {
    return true;
  }

  public void log(int level, String message)
  {
    String name = (level >= 0 && level < LEVELS.length) ? LEVELS[level] : String.valueOf(level);
    OiiolTextLogger.appendText("JSch " + name + ": " + message);
  }
}
