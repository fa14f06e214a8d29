/*
 * Opens the real JFramePassiveCourseCreator window and drives it like a user would. Buttons are
 * reached through reflection on the window's private fields and clicked on the Swing event thread.
 * Meanwhile the test thread waits for each modal dialog, answers it, and waits for it to close
 * before reading fields or files. The test is skipped when no display is available.
 */
package com.zenvinor.lms.integration.passive.gui;

import static com.zenvinor.lms.integration.AiccL1ConverterTest.*;
import static org.junit.Assert.*;

import com.zenvinor.lms.integration.passive.PassiveCoursesTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the real window; it needs a display (CI runs the tests under Xvfb). */
public class JFramePassiveCourseCreatorTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Set on the event thread in the test and read by the reflection helpers afterwards.
   */
  JFramePassiveCourseCreator frame;

  /**
   * Reads a private field of frame by name, so the names passed in must match the window's own
   * field names.
   */
  Object field(String name) throws Exception {
    Field f = JFramePassiveCourseCreator.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(frame);
  }

  String text(String name) throws Exception {
    return ((JTextField) field(name)).getText();
  }

  /**
   * Depth-first search of the component tree; returns the first component of the given type, or
   * null if there is none.
   */
  static <T> T find(Container c, Class<T> type) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) return type.cast(child);
      if (child instanceof Container) {
        T found = find((Container) child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * Polls every 50 ms, up to 200 times (about ten seconds), for any showing JDialog.
   */
  static JDialog openDialog() throws Exception {
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog");
  }

  static void waitClosed(JDialog d) throws Exception {
    for (int i = 0; i < 200 && d.isShowing(); i++) Thread.sleep(50);
    // Once the dialog hides, this empty task runs only after every event already queued, so the
    // work the button does after its dialog has finished before the test reads results.
    SwingUtilities.invokeAndWait(() -> { });
  }

  /** Clicks the button and answers the message it shows; returns that message. */
  String clickForMessage(String button) throws Exception {
    AbstractButton b = (AbstractButton) field(button);
    // invokeLater rather than invokeAndWait: the click opens a modal dialog that does not return
    // until it is closed, so waiting for it here would block the thread that has to close it.
    SwingUtilities.invokeLater(b::doClick);
    JDialog d = openDialog();
    JOptionPane pane = find(d.getContentPane(), JOptionPane.class);
    String message = String.valueOf(pane.getMessage());
    // Setting the pane's value closes its dialog, as pressing OK would.
    SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
    waitClosed(d);
    return message;
  }

  /** Clicks the button and chooses the folder in the file chooser it opens. */
  void clickAndChoose(String button, File dir) throws Exception {
    AbstractButton b = (AbstractButton) field(button);
    SwingUtilities.invokeLater(b::doClick);
    JDialog d = openDialog();
    JFileChooser chooser = find(d.getContentPane(), JFileChooser.class);
    // Selection and approval run together on the event thread; approving closes the chooser
    // dialog.
    SwingUtilities.invokeAndWait(() -> {
      chooser.setSelectedFile(dir);
      chooser.approveSelection();
    });
    waitClosed(d);
  }

  void onEdt(String name, String value) throws Exception {
    JTextField f = (JTextField) field(name);
    SwingUtilities.invokeAndWait(() -> f.setText(value));
  }

  @Test
  public void windowCreatesACourseFromTheChosenFolders() throws Exception {
    Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
    File src = new File(tmp.getRoot(), "src");
    write(src, "expressguide.txt", PassiveCoursesTest.DATA_FILE, "start.html", "<html/>");
    File dest = tmp.newFolder("dest");
    // Removes any usage file left from earlier runs, so the later check reads only what this
    // window saved.
    new File("coursecreator.usage").delete();
    SwingUtilities.invokeAndWait(() -> {
      frame = new JFramePassiveCourseCreator();
      frame.limitWindowTextFields();
      frame.setVisible(true);
    });
    try {
      // Create with neither folder chosen only shows a message.
      assertEquals("Please set the source and destination directories", clickForMessage("jButtonCreate"));

      // Choosing the source reads its data file into the fields: width 800, height 600, and
      // resizable from the y flag.
      clickAndChoose("jButtonSource", src);
      assertEquals(src.getAbsolutePath(), text("jTextFieldSource"));
      assertEquals("800", text("jTextFieldWidth"));
      assertEquals("600", text("jTextFieldheight"));
      assertTrue(((AbstractButton) field("jCheckBoxResize")).isSelected());
      clickAndChoose("jButtonDest", dest);
      assertEquals(dest.getAbsolutePath(), text("jTextFieldDest"));

      // A width containing a letter is refused before any course is built.
      onEdt("jTextFieldWidth", "8x0");
      assertEquals("ERROR: The value for window width must be a number", clickForMessage("jButtonCreate"));
      assertFalse(new File(dest, "_pc_expr1").exists());

      onEdt("jTextFieldWidth", "800");
      // Version 3.1 overrides the data file's 2.3, so install.inf gets MajorVersion=3.
      onEdt("jTextFieldVersion", "3.1");
      // Failures inside the lambda are rethrown unchecked so capture can run it.
      String done = capture(() -> {
        try {
          assertTrue(clickForMessage("jButtonCreate").startsWith("The course has been created"));
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      File course = new File(dest, "_pc_expr1");
      assertTrue(done, read(new File(course, "install.inf")).contains("MajorVersion=3"));
      String xml = read(new File(course, "spcsf/_pc_expr1.xml"));
      assertTrue(xml, xml.contains("<_windowParameters>toolbar=no,resizable=yes,menubar=0,width=800,height=600,scrollbars=yes</_windowParameters>"));
      assertTrue(xml.contains("<_language>frFR</_language>"));

      // The defaults button replaces the data file's size with the window's own width and height.
      SwingUtilities.invokeAndWait(((AbstractButton) field("jButtonDefaults"))::doClick);
      assertEquals("788", text("jTextFieldWidth"));
      assertEquals("569", text("jTextFieldheight"));

      // saveUsageFile is private, so it is invoked through reflection; the file it writes in the
      // working directory must hold both chosen folders.
      Method save = JFramePassiveCourseCreator.class.getDeclaredMethod("saveUsageFile");
      save.setAccessible(true);
      save.invoke(frame);
      String usage = read(new File("coursecreator.usage"));
      assertTrue(usage, usage.contains(src.getAbsolutePath()) && usage.contains(dest.getAbsolutePath()));
    } finally {
      // Disposed in finally so a failed assertion does not leave the window open.
      SwingUtilities.invokeAndWait(frame::dispose);
    }
  }
}
