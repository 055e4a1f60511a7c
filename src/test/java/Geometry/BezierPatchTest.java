/*
 * Checks a Bezier patch through what it reports: points, z bounds, partials and the normal
 * computed from control arrays, plus the PostScript text its two drawing methods print, captured
 * line by line. Control arrays list points with the first parameter varying fastest, so index 3 of
 * a bicubic net is the corner at u = 1, v = 0. The drawing expectations fit a perspective eye at z
 * = 10.
 */
package Geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Consumer;

import JRoff.RoffVector;

import org.junit.Test;

public class BezierPatchTest {
  /**
   * Degrees come first, and each array then holds (uD + 1) * (vD + 1) points, six for RAISED and
   * sixteen for the bicubic net.
   */
  private static BezierPatch patch(int uD, int vD, double[] x, double[] y, double[] z) {
    BezierPatch  p = new BezierPatch();
    p.setControl(uD, vD, x, y, z);
    return p;
  }

  // degree 2 along u, 1 along v; one control point raised to z = 5
  private static final BezierPatch  RAISED = patch(2, 1,
      new double[] {1, 2, 3, 1, 2, 3}, new double[] {2, 2, 2, 3, 3, 3},
      new double[] {0, 5, 0, 0, 0, 0});

  /**
   * The stream flushes on each println, and splitting on newlines gives one entry per printed line
   * because split drops the empty string after the final newline.
   */
  private static String[] lines(Consumer<PrintStream> draw) {
    ByteArrayOutputStream  bytes = new ByteArrayOutputStream();
    draw.accept(new PrintStream(bytes, true));
    return bytes.toString().split("\n");
  }

  @Test
  public void bicubicCornersInteriorPointAndBounds() {
    double[]  x = new double[16], y = new double[16], z = new double[16];
    for (int i = 0; i < 16; i++) {
      x[i] = i % 4;
      y[i] = i / 4;
      // The four inner control points sit at z = 2 and the rest at 0, so 2 and 0 are the expected
      // z bounds.
      z[i] = (i % 4 == 1 || i % 4 == 2) && (i / 4 == 1 || i / 4 == 2) ? 2 : 0;
    }
    // Raising one corner shows that getCoordsAt(1, 0) returns that control point exactly.
    z[3] = 1;
    BezierPatch  p = patch(3, 3, x, y, z);
    // The net's x and y are the linear values 3u and 3v, so (0.25, 0.5) maps to x = 0.75 and y =
    // 1.5.
    assertArrayEquals(new double[] {0, 0, 0}, p.getCoordsAt(0, 0), 0);
    assertArrayEquals(new double[] {3, 0, 1}, p.getCoordsAt(1, 0), 0);
    assertArrayEquals(new double[] {0, 3, 0}, p.getCoordsAt(0, 1), 0);
    assertArrayEquals(new double[] {3, 3, 0}, p.getCoordsAt(1, 1), 0);
    // z = 2 * (27/64 + 9/64) * (3/8 + 3/8) + 1 * (1/64) * (1/8)
    assertArrayEquals(new double[] {0.75, 1.5, 27.0 / 32 + 1.0 / 512},
        p.getCoordsAt(0.25, 0.5), 1e-12);
    assertEquals(2, p.getMaxZ(), 0);
    assertEquals(0, p.getMinZ(), 0);
  }

  @Test
  public void partialsFollowTheirParameterAndNormalIsVCrossU() {
    // at (0, 0): 2 * ((2, 2, 5) - (1, 2, 0)) along u, (1, 3, 0) - (1, 2, 0) along v
    RoffVector  su = RAISED.getUPartialAt(0, 0), sv = RAISED.getVPartialAt(0, 0);
    assertArrayEquals(new double[] {2, 0, 10}, new double[] {su.x, su.y, su.z}, 1e-12);
    assertArrayEquals(new double[] {0, 1, 0}, new double[] {sv.x, sv.y, sv.z}, 1e-12);
    // The normal is sv x su = (10, 0, -2), which has length sqrt(104) before it is normalized.
    double  len = Math.sqrt(104);
    assertArrayEquals(new double[] {10 / len, 0, -2 / len}, RAISED.getNormalAt(0, 0), 1e-12);
  }

  @Test
  public void controlNetProjectsEachRowAndColumn() {
    // (2, 2, 5) is halfway to the eye at z = 10, so it lands at twice its x and y.
    assertArrayEquals(new String[] {
        "newpath", "1.0 2.0 moveto", "4.0 4.0 lineto", "3.0 2.0 lineto",
        "1.0 3.0 moveto", "2.0 3.0 lineto", "3.0 3.0 lineto", "stroke",
        "newpath", "1.0 2.0 moveto", "1.0 3.0 lineto", "4.0 4.0 moveto", "2.0 3.0 lineto",
        "3.0 2.0 moveto", "3.0 3.0 lineto", "stroke"}, lines(RAISED::drawPolygonPostScript));
  }

  @Test
  public void wireframeStrokesEachLineOfConstantUAndV() {
    String[]  out = lines(ps -> RAISED.drawPostScript(ps, 2, 1));
    int[]     count = new int[4];
    String[]  ops = {"newpath", "moveto", "lineto", "stroke"};
    for (String line : out)
      for (int i = 0; i < 4; i++)
        if (line.endsWith(ops[i]))
          count[i]++;
    // The counts fit three lines of constant u with one segment each and two lines of constant v
    // with two segments each, and each line has its own newpath, moveto and stroke.
    assertArrayEquals(new int[] {5, 5, 7, 5}, count);
    // The three constant-u lines fill the first twelve output lines, so index 13 is the moveto to
    // (1, 2, 0) at u = 0, v = 0.
    assertEquals("1.0 2.0 moveto", out[13]);
    // the first line of constant v: (2, 2, 2.5) at u = 1/2 is drawn out by 10 / 7.5
    String[]  t = out[14].split(" ");
    assertEquals("lineto", t[2]);
    assertEquals(8.0 / 3, Double.parseDouble(t[0]), 1e-12);
    assertEquals(8.0 / 3, Double.parseDouble(t[1]), 1e-12);
  }
}
