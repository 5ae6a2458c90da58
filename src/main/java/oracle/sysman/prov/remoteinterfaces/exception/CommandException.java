package oracle.sysman.prov.remoteinterfaces.exception;

/**
 * A remote command failed: the message names the error code, the failed host(s) and the cause.
 */
public class
CommandException
extends Exception
{
  public CommandException(String failedNodes, String code, String cause)
  {
    super(code + ": command failed on " + failedNodes + ": " + cause);
  }
}
