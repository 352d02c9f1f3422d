/*
 * Reads the whole file as UTF-8 lines and builds sections in the target by keeping the open blocks
 * on a stack. A header clears the stack and pushes the new section. A '{' value pushes a nested
 * block under the current top, and a closing brace pops. Every relation goes to whichever block is
 * on top of the stack.
 */
package IxroLia;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.List;

/**
 * Reads a Kerberos configuration file in the MIT profile format into a Krb5Config:
 * "[section]" headers, "name = value" relations (a name may repeat), "name = {" ... "}" blocks,
 * and comment lines starting with '#' or ';'. A trailing '*' (the final flag) is dropped.
 * Relations before the first section and include directives are ignored.
 */
public class ConfigFileParser {

  private final Krb5Config target;

  public ConfigFileParser(Krb5Config target) {
    this.target = target;
  }

  /**
   * Parse a file into the target configuration.
   *
   * @param path The file path.
   * @throws IOException If the file cannot be read.
   */
  public void parse(String path) throws IOException {
    List<String> lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
    ArrayDeque<ConfigSection> open = new ArrayDeque<ConfigSection>();

    for (String raw : lines) {
      String line = raw.trim();
      // Only whole-line comments are skipped; a '#' after a value stays part of that value.
      if (line.isEmpty() || line.startsWith("#") || line.startsWith(";"))
        continue;

      if (line.startsWith("[")) {
        int end = line.indexOf(']');
        // A header without ']' is skipped, and the previous section stays open.
        if (end < 0)
          continue;
        ConfigSection section = new ConfigSection(line.substring(1, end).trim());
        target.addSection(section);
        open.clear();
        open.push(section);
      } else if (line.startsWith("}")) {
        // The section itself is never popped, so a stray '}' at section level is ignored.
        if (open.size() > 1)
          open.pop();
      } else {
        int eq = line.indexOf('=');
        // A line without '=' is skipped, and so is any relation before the first header.
        if (eq < 0 || open.isEmpty())
          continue;
        // stripFinal turns "kdc*" into "kdc".
        String key = stripFinal(line.substring(0, eq).trim());
        String value = line.substring(eq + 1).trim();
        // Anything after the '{' on that line is dropped, so "REALM = {" opens a block named
        // REALM.
        if (value.startsWith("{")) {
          ConfigSection block = new ConfigSection(key);
          open.peek().addSubsection(block);
          open.push(block);
        } else {
          open.peek().addValue(key, value);
        }
      }
    }
  }

  private static String stripFinal(String text) {
    return text.endsWith("*") ? text.substring(0, text.length() - 1).trim() : text;
  }
}
