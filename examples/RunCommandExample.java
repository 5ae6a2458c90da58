/*
 * Runs one command on a remote host over SSH, taking host, port, user, password and command from
 * the arguments, then prints its output, exit code and error, or the failure message.
 */
import oracle.sysman.prov.remoteinterfaces.exception.CommandException;
import oracle.sysman.prov.ssh.RunCommand;

/**
 * The Sample Usage of RunCommand. args: host port user password command
 */
public class RunCommandExample
{
  public static void main(String[] args)
  {
    // The constructor takes host, user, password and then port, so the arguments are reordered
    // here; a port that is not a number throws NumberFormatException.
    RunCommand rc = new RunCommand(args[0], args[2], args[3], Integer.parseInt(args[1]));
    try
    {
      rc.runCommand(args[4]);
      System.out.println(rc.getOutput());
      System.out.println("Exit code: " + rc.getExitCode());
      System.out.println("Error: " + rc.getError());
    }
    catch (CommandException e)
    {
      System.out.println(e.getMessage());
    }
  }
}
