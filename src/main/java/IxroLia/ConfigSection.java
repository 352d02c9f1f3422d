/*
 * A named node of the configuration tree. Relations are kept as [name, value] pairs in insertion
 * order, so a repeated name keeps every value, and nested blocks form a list of children. Lookups
 * walk only the direct children and match names exactly, with case.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * A section of a Kerberos configuration file: a [section] or a "name = { ... }" block, with its
 * "name = value" relations and nested blocks in file order.
 */
public class ConfigSection {

  private final String name;
  private final ArrayList<String[]> relations = new ArrayList<String[]>();
  private final ArrayList<ConfigSection> subsections = new ArrayList<ConfigSection>();

  public ConfigSection(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public boolean hasSubsections() {
    return !subsections.isEmpty();
  }

  public ArrayList<ConfigSection> getSubsections() {
    // Returns the live list, so changes made by the caller alter this section.
    return subsections;
  }

  /**
   * Add a relation. A name may occur several times.
   */
  public void addValue(String key, String value) {
    relations.add(new String[] { key, value });
  }

  public void addSubsection(ConfigSection section) {
    subsections.add(section);
  }

  /**
   * Append every value of key in the named block to out, in file order. An unknown block adds
   * nothing.
   *
   * @param subsectionName The block name, e.g. a realm.
   * @param key The relation name, e.g. "kdc".
   * @param out The list to append to.
   */
  public void collectValues(String subsectionName, String key, ArrayList<String> out) {
    for (ConfigSection section : subsections) {
      // Several blocks with the same name all contribute in file order: two REALM blocks that each
      // list kdc give the values of both.
      if (section.name.equals(subsectionName)) {
        for (String[] relation : section.relations) {
          if (relation[0].equals(key))
            out.add(relation[1]);
        }
      }
    }
  }
}
