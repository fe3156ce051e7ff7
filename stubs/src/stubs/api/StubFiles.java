// Stand-in for the clinic API server (not the real server): makes the bytes it serves as reports
// and media - PNG images drawn with java.awt, a minimal valid PDF, a tiny MP4 header.
package stubs.api;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import javax.imageio.ImageIO;

final class StubFiles {
  private StubFiles() {}

  static BufferedImage image(int w, int h, Color bg) {
    System.setProperty("java.awt.headless", "true");
    BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = im.createGraphics();
    g.setColor(bg);
    g.fillRect(0, 0, w, h);
    g.dispose();
    return im;
  }

  /** An ECG-like trace on a grid; the rate follows the seed, so each case has its own picture. */
  static byte[] ecgPng(long seed, int w, int h) {
    BufferedImage im = image(w, h, Color.WHITE);
    Graphics2D g = im.createGraphics();
    g.setColor(new Color(255, 205, 205));
    for (int x = 0; x < w; x += 20) g.drawLine(x, 0, x, h);
    for (int y = 0; y < h; y += 20) g.drawLine(0, y, w, y);
    g.setColor(Color.BLACK);
    g.setStroke(new BasicStroke(2f));
    int period = 70 + (int) Math.floorMod(seed, 60L), mid = h / 2, py = mid;
    for (int x = 1; x < w; x++) {
      int t = x % period, y = mid;
      if (t > 10 && t < 20) y = mid - (int) (8 * Math.sin((t - 10) * Math.PI / 10)); // P
      else if (t >= 24 && t < 27) y = mid + 10; // Q
      else if (t >= 27 && t < 31) y = mid - h / 3; // R
      else if (t >= 31 && t < 34) y = mid + 18; // S
      else if (t > 44 && t < 62) y = mid - (int) (14 * Math.sin((t - 44) * Math.PI / 18)); // T
      g.drawLine(x - 1, py, x, y);
      py = y;
    }
    g.dispose();
    return png(im);
  }

  /** An ultrasound-like sector (fan) with speckle for echo views. */
  static byte[] echoPng(long seed, int w, int h) {
    BufferedImage im = image(w, h, Color.BLACK);
    Graphics2D g = im.createGraphics();
    g.setColor(new Color(90, 90, 90));
    g.fillArc(-w / 4, -h, w * 3 / 2, h * 2, 240, 60);
    Random r = new Random(seed);
    for (int i = 0; i < w * h / 30; i++) {
      int v = 120 + r.nextInt(130);
      g.setColor(new Color(v, v, v));
      g.fillRect(w / 4 + r.nextInt(w / 2), h / 8 + r.nextInt(h * 3 / 4), 1, 1);
    }
    g.dispose();
    return png(im);
  }

  private static byte[] png(BufferedImage im) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(im, "png", out);
      return out.toByteArray();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** A one-page PDF 1.4 with the given lines in Helvetica, with a correct xref table. */
  static byte[] pdf(List<String> lines) {
    StringBuilder cs = new StringBuilder("BT /F1 12 Tf 50 800 Td 18 TL\n");
    for (String l : lines)
      cs.append('(').append(l.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
    cs.append("ET");
    String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
      "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
      "<< /Length " + cs.length() + " >>\nstream\n" + cs + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
    StringBuilder b = new StringBuilder("%PDF-1.4\n");
    int[] off = new int[objs.length];
    for (int i = 0; i < objs.length; i++) {
      off[i] = b.length();
      b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
    }
    int x = b.length();
    b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
    for (int o : off) b.append(String.format("%010d 00000 n \n", o));
    b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(x).append("\n%%EOF\n");
    return b.toString().getBytes(StandardCharsets.ISO_8859_1);
  }

  /** An MP4 file header: an ftyp box and an empty mdat box. */
  static byte[] mp4() {
    return new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
      0, 0, 0, 8, 'm', 'd', 'a', 't'};
  }
}
