package oracle.sysman.prov.remoteinterfaces.exception;

/**
 * An error that stops the operation, such as a resource that cannot be read.
 */
public class
FatalException
extends Exception
{
  public FatalException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
