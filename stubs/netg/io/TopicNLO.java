/*
 * Stand-in for the vendor's topic NLO reader (outside code that can't be had here): reads the
 * objectives of a topic .nlo in the container format described in NavigationNLO. objs stays null
 * when the topic has no RSobjectives stream.
 */
package netg.io;

import java.io.IOException;
import java.util.Hashtable;

import netg.mastery.Objectives;

public class TopicNLO {
  public Objectives objs;

  public TopicNLO(int mode) {
  }

  public void open(String file) throws IOException {
    Hashtable streams = NavigationNLO.readStreams(file);
    byte[] data = (byte[]) streams.get("RSobjectives");
    if (data != null) {
      NLOInputStream in = new NLOInputStream(data);
      Objectives.objective[] list = new Objectives.objective[in.readIntelLong()];
      for (int i = 0; i < list.length; i++) {
        list[i] = new Objectives.objective();
        list[i].name = in.readStringReference();
        list[i].description = in.readStringReference();
      }
      objs = new Objectives();
      objs.objArray = list;
    }
  }

  /** open reads the whole file, so the topic is loaded once it returns. */
  public void waitForLoad() {
  }
}
