/*
 * Holds the sections of a parsed Kerberos configuration in the order they were added, with lookup
 * by name.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * The top-level sections of a Kerberos configuration file (krb5.conf / krb5.ini), as read by
 * ConfigFileParser.
 */
public class Krb5Config {

  private final ArrayList<ConfigSection> sections = new ArrayList<ConfigSection>();

  public void addSection(ConfigSection section) {
    sections.add(section);
  }

  /**
   * Get a section by name.
   *
   * @param name The section name, e.g. "realms".
   * @return The section, or null if the file has none of that name.
   */
  public ConfigSection getSection(String name) {
    // The first section whose name matches exactly, case included, is returned. A duplicate name
    // added later is never found.
    for (ConfigSection section : sections) {
      if (section.getName().equals(name))
        return section;
    }
    return null;
  }
}
