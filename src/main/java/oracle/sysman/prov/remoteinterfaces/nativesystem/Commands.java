package oracle.sysman.prov.remoteinterfaces.nativesystem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import oracle.sysman.prov.remoteinterfaces.exception.FatalException;

/**
 * Filters the known harmless messages that a remote shell prints when it has no terminal. The
 * messages are listed one per line in the resource ignoredMessages.txt beside this class.
 */
public class
Commands
{
  private static final String MESSAGES = "ignoredMessages.txt";

  public Commands()
  {
  }

  /* drops every line that contains a listed message, the other lines keep their order */
  public String replaceErrString(String text)
  throws FatalException
  {
    List<String> messages = new ArrayList<String>();
    try (InputStream is = Commands.class.getResourceAsStream(MESSAGES))
    {
      if (is == null)
        throw new FatalException("Resource not found: " + MESSAGES, null);
      BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
      String line;
      while ((line = br.readLine()) != null)
      {
        if (!line.isEmpty())
          messages.add(line);
      }
    }
    catch (java.io.IOException e)
    {
      throw new FatalException("Cannot read " + MESSAGES, e);
    }

    StringJoiner kept = new StringJoiner("\n");
    for (String line : text.split("\n", -1))
    {
      boolean known = false;
      for (String m : messages)
        known = known || line.contains(m);
      if (!known)
        kept.add(line);
    }
    return kept.toString();
  }
}
