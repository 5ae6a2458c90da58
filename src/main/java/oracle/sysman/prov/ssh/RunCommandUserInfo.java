package oracle.sysman.prov.ssh;

import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;

/**
 * Answers the JSch prompts for RunCommand: the password for password and keyboard-interactive
 * login, yes to an unknown host key, and no passphrase.
 */
public class
RunCommandUserInfo
implements UserInfo, UIKeyboardInteractive
{
  private String m_password = null;

  public RunCommandUserInfo(String password)
  {
    this.m_password = password;
  }

  public String getPassword()
  {
    return m_password;
  }

  public boolean promptPassword(String message)
  {
    return true;
  }

  /* no key is added, so there is no passphrase */
  public String getPassphrase()
  {
    return null;
  }

  public boolean promptPassphrase(String message)
  {
    return false;
  }

  /* no known_hosts file is set, so an unknown host key is accepted */
  public boolean promptYesNo(String message)
  {
    return true;
  }

  public void showMessage(String message)
  {
    OiiolTextLogger.appendText(message);
  }

  /* every keyboard-interactive prompt is answered with the password */
  public String[] promptKeyboardInteractive(String destination, String name, String instruction,
                                            String[] prompt, boolean[] echo)
  {
    String[] answers = new String[prompt.length];
    java.util.Arrays.fill(answers, m_password);
    return answers;
  }
}
