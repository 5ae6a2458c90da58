/*
 * STAND-IN: the remote host. An SSH server (Apache MINA SSHD) on 127.0.0.1 that accepts one user
 * with one password, by password or keyboard-interactive, and runs each exec command through the
 * local shell with its standard input, output, error and exit status.
 */
package stubs;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;

public class SshHost
{
  /* starts the server; port 0 takes a free one, read back with getPort() */
  public static SshServer start(int port, String user, String password) throws Exception
  {
    SshServer server = SshServer.setUpDefaultServer();
    server.setHost("127.0.0.1");
    server.setPort(port);
    server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
    server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
    server.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
    server.start();
    return server;
  }

  /* args: port user password; blocks until the process is stopped */
  public static void main(String[] args) throws Exception
  {
    SshServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
    System.out.println("SSH host stand-in on 127.0.0.1:" + server.getPort());
    Thread.currentThread().join();
  }
}
