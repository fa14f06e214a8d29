/*
 * Stand-in for the vendor's navigation NLO reader (outside code that can't be had here). The
 * vendor's .nlo files are a binary container that can't be read here; this stand-in and TopicNLO
 * read a small container format of their own:
 *
 *   "NLO1"          4 bytes, the signature
 *   count           number of streams
 *   count times:    name (Pascal string), size, then size bytes of stream data
 *
 * Numbers ("longs") are 32-bit little-endian; a Pascal string is one length byte followed by
 * that many UTF-8 bytes; a string reference is a long byte count followed by that many UTF-8
 * bytes. A navigation NLO holds two streams:
 *
 *   RScoursedata    long, long, Pascal string (course id), long, long,
 *                   string reference (course description)
 *   RSnavigation    the root node (the course); a node is: string reference title,
 *                   long flags (1 pre-assessment, 2 assessment, 4 simulation, 8 scored,
 *                   16 disabled), string reference file (the topic .nlo it refers to, "" for none),
 *                   long child count, then the child nodes
 *
 * A topic NLO holds the stream RSobjectives: long count, then for each objective a string
 * reference name and a string reference description.
 */
package netg.io;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NavigationNLO {
  private Hashtable streams;
  private Node root;

  public NavigationNLO() {
  }

  public void open(String file) throws IOException {
    streams = readStreams(file);
    NLOInputStream in = readToStream("RSnavigation");
    root = new Node(in);
    in.close();
  }

  public boolean areKeysLoaded() {
    return streams != null;
  }

  public NLOInputStream readToStream(String name) throws IOException {
    byte[] data = (byte[]) streams.get(name);
    if (data == null) {
      throw new IOException("No stream " + name + " in the NLO");
    }
    return new NLOInputStream(data);
  }

  public Node getRoot() {
    return root;
  }

  /** Reads the named streams of an NLO container file. */
  static Hashtable readStreams(String file) throws IOException {
    DataInputStream in = new DataInputStream(new FileInputStream(file));
    try {
      byte[] header = new byte[8];
      in.readFully(header);
      NLOInputStream head = new NLOInputStream(header);
      if (!"NLO1".equals(new String(header, 0, 4, "US-ASCII"))) {
        throw new IOException(file + " is not an NLO file");
      }
      head.skip(4);
      int count = head.readIntelLong();
      Hashtable streams = new Hashtable();
      for (int i = 0; i < count; i++) {
        byte[] name = new byte[in.readUnsignedByte()];
        in.readFully(name);
        byte[] size = new byte[4];
        in.readFully(size);
        byte[] data = new byte[new NLOInputStream(size).readIntelLong()];
        in.readFully(data);
        streams.put(new String(name, "UTF-8"), data);
      }
      return streams;
    } finally {
      in.close();
    }
  }

  /** A node of the navigation tree. */
  public static class Node {
    private String title;
    private int flags;
    private Reference reference;
    private Vector children = new Vector();

    Node(NLOInputStream in) throws IOException {
      title = in.readStringReference();
      flags = in.readIntelLong();
      String file = in.readStringReference();
      if (file.length() > 0) {
        reference = new Reference(file);
      }
      int count = in.readIntelLong();
      for (int i = 0; i < count; i++) {
        children.addElement(new Node(in));
      }
    }

    public String getTitle() {
      return title;
    }

    public Enumeration getBrats() {
      return children.elements();
    }

    public int getNumberOfBrats() {
      return children.size();
    }

    public boolean isPreassessment() {
      return (flags & 1) != 0;
    }

    public boolean isAssessment() {
      return (flags & 2) != 0;
    }

    public boolean isSimulation() {
      return (flags & 4) != 0;
    }

    public boolean isScored() {
      return (flags & 8) != 0;
    }

    public boolean isDisabled() {
      return (flags & 16) != 0;
    }

    public Reference getReference() {
      return reference;
    }
  }

  /** The file a node refers to. */
  public static class Reference {
    private String file;

    Reference(String file) {
      this.file = file;
    }

    public String getFile() {
      return file;
    }
  }
}
