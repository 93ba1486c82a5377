/*
 * A Swing program that lets the user pick a file and then shows it either as it is or as a
 * black-and-white picture thresholded on brightness. main queues showGUI on the event dispatch
 * thread, which builds one window with a path field and three buttons and attaches a listener to
 * each button. The listeners share the static fields: the chooser writes the path field, and each
 * show button reads the file at that path again into img before opening a new window whose panel
 * paints it.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class pictureProcessor {

  private static void showGUI() {
    // Closing this main window ends the program, while the picture windows use DISPOSE_ON_CLOSE
    // and close on their own.
    frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
    Container ct = frame.getContentPane();
    ct.setLayout(new FlowLayout());
    ct.add (path);
    ct.add (choose);
    ct.add (show);
    ct.add (showgrey);
    ChooseAction ca = new ChooseAction ();
    choose.addActionListener (ca);
    ShowAction sa = new ShowAction ();
    show.addActionListener (sa);
    ShowGreyAction sga = new ShowGreyAction();
    showgrey.addActionListener(sga);
    frame.pack();
    frame.setVisible (true);

  }

    private static class ChooseAction implements ActionListener {
      public void actionPerformed (ActionEvent event) {
        JFrame frame = new JFrame ("Choose the image");
        frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
        Container ct = frame.getContentPane();
        ct.add (file);
        // The dialog is modal, so this call returns only once the user has approved or cancelled,
        // and choice then holds that answer.
        int choice = file.showOpenDialog (null);
        File imageFile = file.getSelectedFile();
        // the field is left alone when the dialog is cancelled, though the chooser keeps its last selection
        if (choice == JFileChooser.APPROVE_OPTION) {
          path.setText (imageFile.getAbsolutePath());
        }
      }
    }

    private static class ShowAction implements ActionListener {
      public void actionPerformed (ActionEvent event) {
        // The path is read when the button is clicked, so a path typed into the field by hand
        // works as well as a chosen one.
        File imgFile = new File (path.getText());
        JFrame frame = new JFrame ("Picture");
        frame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
        Container ct = frame.getContentPane ();
        try {
          img = ImageIO.read (imgFile);
          // ImageIO.read returns null when no reader accepts the file; throwing here sends that
          // case to the same catch, which returns before the frame is shown, so no empty window
          // opens.
          if (img == null) throw new IOException ("Not an image: " + imgFile);
          ImagePanel panel = new ImagePanel (img);
          ct.add (panel);
          frame.setSize (img.getWidth(), img.getHeight());
        }catch (IOException e) {
          e.printStackTrace();
          return;
        }
        frame.setVisible (true);
      }

      /**
       * Fixes every size hint to the image's size and paints the image at the top-left corner; it
       * holds no children, so it needs no layout.
       */
      public class ImagePanel extends JPanel {

        private BufferedImage image;

        public ImagePanel(BufferedImage img) {
          super();
          image = img;
          Dimension dime = new Dimension (image.getWidth(null), image.getHeight (null));
          this.setPreferredSize (dime);
          this.setMaximumSize (dime);
          this.setMinimumSize (dime);
          this.setSize (dime);
          this.setLayout (null);
        }

        @Override
        public void paintComponent (Graphics g){
          super.paintComponent (g);
          g.drawImage (image, 0, 0, null);
        }
      }

    }


    private static class ShowGreyAction implements ActionListener {
      public void actionPerformed (ActionEvent event) {
        File imgFile = new File (path.getText());
        JFrame frame = new JFrame ("Picture");
        frame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
        Container ct = frame.getContentPane ();
        try {
          img = ImageIO.read (imgFile);
          if (img == null) throw new IOException ("Not an image: " + imgFile);
          //将该图片二值化
          int w = img.getWidth();
          int h = img.getHeight();
          // Binarises an ARGB copy that the picture is drawn on, so its pixels are those the picture shows
          // and black and white can be stored whatever colour model the file was read with.
          BufferedImage argb = new BufferedImage (w, h, BufferedImage.TYPE_INT_ARGB);
          argb.getGraphics().drawImage (img, 0, 0, null);
          img = argb;
          binaryzation(img, w, h);

          ImagePanel panel = new ImagePanel (img);
          ct.add (panel);
          frame.setSize (w, h);
        }catch (IOException e) {
          e.printStackTrace();
          return;
        }
        frame.setVisible (true);
      }

      // 二值化重点区域
      private void binaryzation(BufferedImage img, int w, int h) {
        for (int i = 0;i < w;i++) {
          for (int j = 0;j < h;j++) {
            int grey = img.getRGB(i, j);
            String strGrey = String.format("%08x", grey);
            // getRGB packs alpha, red, green and blue into one int, and %08x pads it to eight hex
            // digits, so each pair is one channel; e.g. ff336699 gives red 51, green 102, blue
            // 153.
            int red = Integer.parseInt(strGrey.substring(2, 4), 16);
            int green = Integer.parseInt(strGrey.substring(4, 6), 16);
            int blue = Integer.parseInt(strGrey.substring(6, 8), 16);
            // The weights sum to 1, so grey stays within about 0 to 255; for 51, 102 and 153 it is
            // 15.249 + 59.874 + 17.442 = 92.565, which the cast truncates to 92.
            grey = (int)(red * 0.299 + green * 0.587 + blue * 0.114);
            System.out.println(Integer.toHexString(grey));
            // 92 is below 128, so that pixel turns black; values 0 to 127 become black and 128 to
            // 255 white.
            if (grey < 128) grey = 0;
            else grey = 255;
            // Color with three arguments is fully opaque, so the result drops the source pixel's
            // alpha.
            grey = (new Color(grey, grey, grey)).getRGB();
            // Changes the ARGB copy in place; each click reads the file again, so earlier
            // results never carry over.
            img.setRGB(i, j, grey);
          }
          // Ends one output line per column, because the outer loop walks x and the inner loop
          // walks y.
          System.out.println();
        }
      }

      public class ImagePanel extends JPanel {

        private BufferedImage image;

        public ImagePanel(BufferedImage img) {
          super();
          image = img;
          Dimension dime = new Dimension (image.getWidth(null), image.getHeight (null));
          this.setPreferredSize (dime);
          this.setMaximumSize (dime);
          this.setMinimumSize (dime);
          this.setSize (dime);
          this.setLayout (null);
        }

        @Override
        public void paintComponent (Graphics g){
          super.paintComponent (g);
          g.drawImage (image, 0, 0, null);
        }
      }

    }

  public static void main (String[] args) {
    Runnable tr = new Runnable () {
      public void run() {
        showGUI();
      }
    };
    // Runs showGUI on the event dispatch thread, where Swing components are to be built and shown.
    SwingUtilities.invokeLater(tr);
  }

  private static JFileChooser file = new JFileChooser();
  private static JTextField path = new JTextField (40);
  private static JButton choose = new JButton ("Choose..");
  private static JButton show = new JButton ("SHOW THE IMAGE");
  private static JButton showgrey = new JButton ("SHOW THE BINARYZATION IMAGE");
  /**
   * Holds whichever picture the last show click loaded; each open window keeps its own reference
   * through its panel, so overwriting this field leaves earlier windows unchanged.
   */
  private static BufferedImage img;
  private static JFrame frame = new JFrame ("helloworld");
}
