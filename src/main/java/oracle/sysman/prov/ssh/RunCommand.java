package oracle.sysman.prov.ssh;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Properties;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.prov.remoteinterfaces.exception.CommandException;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Commands;

/**
 *
 * This class is for running remote commands using JSch.
 *
 * Sample Usage:
 *
 * RunCommand rc = new RunCommand(host, user, userpasswd);
 * rc.runCommand(command);
 * System.out.println(rc.getOutput());
 *
 * uses the jcraft.jsch.UserInfo implementation classes
 * located under the same package of this java file
 *
 */

public class
RunCommand
{

  private int m_exitVal  = 0;
  private String m_out   = null;
  private String m_user  = null;
  private String m_host  = null;
  private UserInfo ui    = null;
  private String error   = "An error occured which will cause "
                           + "the program to abort. Refer to latest Log file that was supplied "
                           + "while running the program. The Log file would created by name "
                           + "logfilename-<currentdatetime>";

  private String r_error = null;

  private int m_port  = 22; //default SSH port
  private boolean m_bLog = true; /* bLog is true by default */

  /**
   * The password goes to RunCommandUserInfo, which answers the JSch prompts. Port 22 and logging
   * on are the defaults.
   */
  public RunCommand(String host, String user, String password)
  {
    this.m_host = host;
    this.m_user = user;
    ui = new RunCommandUserInfo(password);
  }

  public RunCommand(String host, String user, String password, String passphrase, boolean value)
  {
    this(host,user,password);
  }

  /* Constructor to set specific port for SSH server */
  public RunCommand(String host, String user, String password, int sshport)
  {
    this(host,user,password);
    this.m_port = sshport;
  }

  /* Constructor to set the log flag; false ensures no logging is done */
  public RunCommand(String host, String user, String password, boolean bLog)
  {
    this(host,user,password);
    this.m_bLog = bLog;
  }

  /* Constructor to specify both port and log flag */
  public RunCommand(String host, String user, String password, int sshport, boolean bLog)
  {
    this(host,user,password,sshport);
    this.m_bLog = bLog;
  }

  private void cleanup(Channel ch, Session sess)
  {
    if(ch != null)
      ch.disconnect();
    if(sess != null)
      sess.disconnect();
  }

  /**
   * Runs the command over a new SSH session and blocks until it ends. Output is then read with
   * getOutput() and the exit code with getExitCode(). Any failure is thrown as a CommandException
   * with code PROV-16011 naming the host.
   */
  public void
  runCommand(String command)
  throws CommandException
  {
    Channel channel = null;
    Session session = null;
    try
    {
      JSch jsch = new JSch();
      // Enabled with -Doracle.sysman.prov.logJschDebug=true. JSch.setLogger is static, so once set
      // it applies to every JSch instance in the process.
      if (Boolean.getBoolean("oracle.sysman.prov.logJschDebug"))
      {
        JSch.setLogger(new RunCommandLogger());
      }
      session=jsch.getSession(m_user, m_host, m_port);

        Properties configProps = new Properties() ;
     // Public key is tried first, then keyboard-interactive and password, which are answered
     // through ui.
     configProps.put("PreferredAuthentications", "publickey,keyboard-interactive,password") ;
        session.setConfig(configProps) ;

      session.setUserInfo(ui);
      session.connect();
      channel=session.openChannel("exec");
      ((ChannelExec)channel).setCommand(command);

      /* capture the remote error stream */
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      ((ChannelExec)channel).setErrStream(bo);

      // The stream is taken before connect() so that output arriving at once is captured.
      InputStream in=channel.getInputStream();
      channel.connect();

      if (m_bLog)
      {
        OiiolTextLogger.appendText("["+m_host+"]");
        OiiolTextLogger.appendText(command);
      }

      StringBuffer buf = new StringBuffer();
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      byte[] tmp=new byte[1024];
      int buflen;
      // Polls once a second: it drains the bytes available now, then checks whether the remote
      // command has finished.
      while(true)
      {
        while(in.available() > 0)
        {
          int i=in.read(tmp, 0, 1024);
          if(i < 0)
          {
            buflen = buf.length();
            buf.deleteCharAt(buflen-1);
            break;
          }

          // The bytes are decoded with the platform default charset once all have arrived, so a
          // character split between two reads stays whole.
          raw.write(tmp, 0, i);
        }

        // Exit status, stderr and output are recorded only after the channel has closed.
        if(channel.isClosed())
        {
          buf.append(raw.toString());
          m_exitVal = channel.getExitStatus();
          // stderr is kept whether or not logging is on.
          r_error = bo.toString();
          if (m_bLog)
          {
              OiiolTextLogger.appendText("Exit-status: "+ channel.getExitStatus());
              if(r_error != null){
                OiiolTextLogger.appendText("Error: " + r_error);
              }
          }
          channel.disconnect();
          session.disconnect();
          buflen = buf.length();
          if(buflen > 0)
          {
            // Once the channel has closed, drops one trailing character of the whole output if it
            // equals the first character of line.separator. For example, "ok\n" becomes "ok"
            // where the separator is "\n", but where it is "\r\n" only a trailing '\r' matches.
            char lastChar = buf.charAt(buflen-1);
            String ls = System.getProperty("line.separator");
            char line_sep_char = ls.charAt(0);
            if(lastChar == line_sep_char)
            {
              buf.deleteCharAt(buflen-1);
            }
          }
          m_out = buf.toString();
          break;
        }
        // An interrupt during the wait is logged, set again on the thread and ends the command.
        try{
          Thread.sleep(1000);
        }catch(InterruptedException ee){
          if (m_bLog)
          {
            OiiolTextLogger.writeToLogAndConsole(error);
            OiiolTextLogger.appendException(ee);
          }
          Thread.currentThread().interrupt();
          throw ee;
        }
      }

    }
    catch(Exception e){

      // m_out here still holds the output of an earlier call, or null if there was none.
      if (m_bLog)
      {
        OiiolTextLogger.writeToLogAndConsole(error);
        OiiolTextLogger.appendException(e);
        OiiolTextLogger.appendText(m_out);
      }

      // channel and session are null if the failure came before they were created, and cleanup
      // skips them.
      cleanup(channel, session);
      throw new CommandException(m_host,"PROV-16011", e.getMessage());
    }
    if (m_bLog)
    {
        OiiolTextLogger.appendText(m_out);
        OiiolTextLogger.appendText("");
    }
  }

  public String getOutput()
  {
      return getOutput(true);
  }

  /**
   * With bIgnore false the raw captured text is returned. With true it is filtered through
   * Commands.replaceErrString.
   */
  public String getOutput(boolean bIgnore)
  {
    /* return output without making any changes */
    if(!bIgnore)
      return m_out;

    /* null output is returned unchanged */
    if(m_out == null)
      return m_out;

    String temp = "";
    try
    {
      Commands co = new Commands();
      // Applying filters to filter out the errors
      temp = co.replaceErrString(m_out);
    }
    catch(FatalException fe)
    {
      temp = m_out;
    }

    // Filtered text always gets "\n" appended. If filtering throws FatalException, the text is
    // returned unfiltered.
    return temp + "\n";
  }

  /**
   * Stays zero until a command has finished.
   */
  public int getExitCode()
  {
    return m_exitVal;
  }

  public String getError()
  {
      return getError(true);
  }

  /**
   * Same rules as getOutput(boolean), applied to the captured stderr.
   */
  public String getError(boolean bIgnore)
  {
    /* return error without making any changes */
    if(!bIgnore)
      return r_error;

    /* null error is returned unchanged */
    if(r_error == null)
      return r_error;

    String temp = "";
    try
    {
      Commands co = new Commands();
      // Applying filters to filter out the errors
      temp = co.replaceErrString(r_error);
    }
    catch(FatalException fe)
    {
      temp = r_error;
    }

    return temp + "\n";
  }

  /**
   * Like runCommand(String), but appends cmdArgs to the command and sends cmdInput to its standard
   * input.
   */
  public void
  runCommand(String command, String cmdArgs, String cmdInput)
  throws CommandException
  {
    Channel channel = null;
    Session session = null;
    try
    {
      String SPACE = " ";
      JSch jsch = new JSch();
      if (Boolean.getBoolean("oracle.sysman.prov.logJschDebug"))
      {
        JSch.setLogger(new RunCommandLogger());
      }
      session=jsch.getSession(m_user, m_host, m_port);
     Properties configProps = new Properties() ;
     configProps.put("PreferredAuthentications", "publickey,keyboard-interactive,password") ;
     session.setConfig(configProps) ;
      session.setUserInfo(ui);
      session.connect();
      channel=session.openChannel("exec");

      /* construct remote command string with all arguments */
      String rcommand = command;
      // With null cmdArgs the command runs as given. Otherwise one space joins it to the
      // arguments.
      if(cmdArgs != null)
      {
        rcommand = command + SPACE + cmdArgs;
      }
      ((ChannelExec)channel).setCommand(rcommand);

      /* encode the command input in ByteArrayInputStream
       * This is used by JSch for setting the input stream for command */
      byte[] cmdbuf = cmdInput.getBytes();
      // cmdInput must not be null, since getBytes() would throw and surface as a CommandException.
      // The bytes use the platform default charset.
      ByteArrayInputStream bi = new ByteArrayInputStream(cmdbuf);
      // These bytes become the remote command's standard input.
      channel.setInputStream(bi);

      /* capture the remote error stream */
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      ((ChannelExec)channel).setErrStream(bo);

      InputStream in=channel.getInputStream();
      channel.connect();

      if (m_bLog)
      {
          OiiolTextLogger.appendText("["+m_host+"]");
          OiiolTextLogger.appendText(rcommand);
      }

      StringBuffer buf = new StringBuffer();
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      byte[] tmp=new byte[1024];
      int buflen;
      while(true)
      {
        while(in.available() > 0)
        {
          int i=in.read(tmp, 0, 1024);
          if(i < 0)
          {
            buflen = buf.length();
            buf.deleteCharAt(buflen-1);
            break;
          }

          raw.write(tmp, 0, i);
        }

        if(channel.isClosed())
        {
          buf.append(raw.toString());
          m_exitVal = channel.getExitStatus();
          r_error = bo.toString();
          if (m_bLog)
          {
              OiiolTextLogger.appendText("Exit-status: "+channel.getExitStatus());
              if(r_error != null){
                OiiolTextLogger.appendText("Error: " + r_error);
              }
          }
          channel.disconnect();
          session.disconnect();
          buflen = buf.length();
          if(buflen > 0)
          {
            // Drops one trailing line separator from the whole output, once it has all arrived.
            char lastChar = buf.charAt(buflen-1);
            String ls = System.getProperty("line.separator");
            char line_sep_char = ls.charAt(0);
            if(lastChar == line_sep_char)
            {
              buf.deleteCharAt(buflen-1);
            }
          }
          m_out = buf.toString();
          break;
        }
        try{
          Thread.sleep(1000);
        }catch(InterruptedException ee){
          if (m_bLog)
          {
            OiiolTextLogger.writeToLogAndConsole(error);
            OiiolTextLogger.appendException(ee);
          }
          Thread.currentThread().interrupt();
          throw ee;
        }
      }
    }
    catch(Exception e)
    {
      if (m_bLog)
      {
          OiiolTextLogger.writeToLogAndConsole(error);
          OiiolTextLogger.appendException(e);
          OiiolTextLogger.appendText(m_out);
      }

      cleanup(channel, session);
      throw new CommandException(m_host,"PROV-16011", e.getMessage());
    }

    if (m_bLog)
    {
        OiiolTextLogger.appendText(m_out);
        OiiolTextLogger.appendText("");
    }
  }
}
