/*
 * Stand-in for the vendor's topic objectives (outside code that can't be had here): the list
 * that TopicNLO reads from a topic .nlo.
 */
package netg.mastery;

public class Objectives {
  public objective[] objArray;

  public static class objective {
    public String name;
    public String description;
  }
}
