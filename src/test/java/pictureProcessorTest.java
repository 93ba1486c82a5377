import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Drives the program as a person would: main opens the window once, buttons are clicked on the event thread.
public class pictureProcessorTest {

  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static JFrame window;

  @BeforeClass
  public static void start() throws Exception {
    pictureProcessor.main (new String[0]);
    SwingUtilities.invokeAndWait (() -> {});
    for (Frame f : Frame.getFrames()) {
      if ("helloworld".equals (f.getTitle())) window = (JFrame) f;
    }
  }

  @Test
  public void startShowsFieldAndThreeButtons() {
    assertTrue (window.isShowing());
    assertNotNull (field());
    for (String text : new String[] {"Choose..", "SHOW THE IMAGE", "SHOW THE BINARYZATION IMAGE"}) {
      assertNotNull (text, find (window, AbstractButton.class, text));
    }
  }

  @Test
  public void showPaintsThePictureAndGoesOnAfterAReadError() throws Exception {
    String picture = write (BufferedImage.TYPE_INT_RGB, null, Color.RED, Color.BLUE);
    assertHalves (click ("SHOW THE IMAGE", picture), Color.RED, Color.BLUE);
    // An empty path and a file that is no image: the read error is caught inside, so nothing reaches the caller.
    click ("SHOW THE IMAGE", "");
    click ("SHOW THE IMAGE", folder.newFile().getAbsolutePath());
    assertHalves (click ("SHOW THE IMAGE", picture), Color.RED, Color.BLUE);
  }

  @Test
  public void binarisationPaintsBlackUnder128AndWhiteElseAndPrintsGreyInHex() throws Exception {
    Color dark = new Color (20, 40, 60);      // grey 36 = 0x24
    Color light = new Color (200, 220, 240);  // grey 216 = 0xd8
    String printed = binarise (write (BufferedImage.TYPE_INT_RGB, null, dark, light));
    List<String> lines = Arrays.asList (printed.split ("\n", -1));
    assertEquals (new TreeSet<String> (Arrays.asList ("", "24", "d8")), new TreeSet<String> (lines));
    assertEquals (200 * 100 + 200 + 1, lines.size());
    // A palette without black or white, and greyscale, whose colour model brightens what getRGB reads.
    IndexColorModel palette = new IndexColorModel (8, 2, new byte[] {(byte) 200, (byte) 255},
        new byte[] {0, (byte) 255}, new byte[] {0, 100});
    binarise (write (BufferedImage.TYPE_BYTE_INDEXED, palette, new Color (200, 0, 0), new Color (255, 255, 100)));
    binarise (write (BufferedImage.TYPE_BYTE_GRAY, null, new Color (100, 100, 100), new Color (200, 200, 200)));
    // A file that is no image: the read error is caught inside, so nothing reaches the caller.
    click ("SHOW THE BINARYZATION IMAGE", folder.newFile().getAbsolutePath());
  }

  @Test
  public void chooseFillsTheFieldAndCancelLeavesATypedPath() throws Exception {
    File picture = folder.newFile ("chosen.png");
    choose (picture);
    assertEquals (picture.getAbsolutePath(), field().getText());
    SwingUtilities.invokeAndWait (() -> field().setText ("typed.png"));
    choose (null);
    assertEquals ("typed.png", field().getText());
  }

  // Clicks Choose.. without waiting on its modal dialog, approves the file given, or cancels when it is null,
  // and waits until the click is over.
  private static void choose (File selection) throws Exception {
    CountDownLatch done = new CountDownLatch (1);
    SwingUtilities.invokeLater (() -> {
      find (window, AbstractButton.class, "Choose..").doClick();
      done.countDown();
    });
    JFileChooser chooser = null;
    for (int tries = 0;chooser == null && tries < 200;tries++) {
      Thread.sleep (50);
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()) chooser = find ((JDialog) w, JFileChooser.class, null);
      }
    }
    assertNotNull ("no dialog with the file chooser", chooser);
    JFileChooser open = chooser;
    SwingUtilities.invokeAndWait (() -> {
      if (selection == null) {
        open.cancelSelection();
      } else {
        open.setSelectedFile (selection);
        open.approveSelection();
      }
    });
    assertTrue (done.await (10, TimeUnit.SECONDS));
  }

  // Binarises the picture at the path, checks for black on the left and white on the right, and returns what was
  // printed.
  private static String binarise (String path) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut (new PrintStream (printed, true));
    try {
      assertHalves (click ("SHOW THE BINARYZATION IMAGE", path), Color.BLACK, Color.WHITE);
    } finally {
      System.setOut (out);
    }
    return printed.toString();
  }

  // Puts the path into the field, clicks the button and returns the Picture window it opened, or null.
  private static JFrame click (String button, String path) throws Exception {
    List<Frame> before = Arrays.asList (Frame.getFrames());
    SwingUtilities.invokeAndWait (() -> {
      field().setText (path);
      find (window, AbstractButton.class, button).doClick();
    });
    for (Frame f : Frame.getFrames()) {
      if (!before.contains (f) && "Picture".equals (f.getTitle()) && f.isShowing()) return (JFrame) f;
    }
    return null;
  }

  private static void assertHalves (JFrame picture, Color left, Color right) throws Exception {
    assertNotNull ("no new Picture window", picture);
    BufferedImage painted = new BufferedImage (200, 100, BufferedImage.TYPE_INT_ARGB);
    SwingUtilities.invokeAndWait (() -> picture.getContentPane().paint (painted.getGraphics()));
    picture.dispose();
    assertEquals (left.getRGB(), painted.getRGB (50, 20));
    assertEquals (right.getRGB(), painted.getRGB (150, 20));
  }

  // Writes a 200x100 PNG, the left half in one colour and the right half in the other.
  private static String write (int type, IndexColorModel palette, Color left, Color right) throws Exception {
    BufferedImage image = palette == null ? new BufferedImage (200, 100, type)
        : new BufferedImage (200, 100, type, palette);
    Graphics g = image.getGraphics();
    g.setColor (left);
    g.fillRect (0, 0, 100, 100);
    g.setColor (right);
    g.fillRect (100, 0, 100, 100);
    File f = folder.newFile();
    ImageIO.write (image, "png", f);
    return f.getAbsolutePath();
  }

  private static JTextField field() {
    return find (window, JTextField.class, null);
  }

  private static <T extends Component> T find (Container c, Class<T> type, String text) {
    for (Component child : c.getComponents()) {
      if (type.isInstance (child) && (text == null || text.equals (((AbstractButton) child).getText()))) {
        return type.cast (child);
      }
      if (child instanceof Container) {
        T found = find ((Container) child, type, text);
        if (found != null) return found;
      }
    }
    return null;
  }
}
