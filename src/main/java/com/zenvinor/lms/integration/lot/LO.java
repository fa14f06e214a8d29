package com.zenvinor.lms.integration.lot;

/**
 * A learning object of an IMS manifest: its id, its name and the href of its content.
 */
public class LO
{
  String id, name, href;

  public LO(String id, String name)
  {
    // The href stays null, so getHref returns null for objects made with this constructor.
    this(id, name, null);
  }

  public LO(String id, String name, String href)
  {
    this.id = id;
    this.name = name;
    this.href = href;
  }

  public String getName()
  {
    return name;
  }

  public String getHref()
  {
    return href;
  }
}
