/*
 * Runs PatchOff end to end by writing the view and patch texts to temporary files and reading back
 * the OFF or NOFF file that main writes. The usage and bad-number paths run in a child JVM so that
 * the test can read their output and exit status. A view text has three words and then two counts,
 * and a patch text has a patch count and then each patch's two degrees and control points.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PatchOffTest {
  @Rule public TemporaryFolder  tmp = new TemporaryFolder();

  // a flat patch in the plane z = x + y
  private static final String  TILTED = "1 1\n0 0 0\n1 0 1\n0 1 1\n1 1 2\n";

  /**
   * Each call creates a new empty file in the rule's folder, which is removed after the test.
   */
  private File file(String text) throws Exception {
    File  f = tmp.newFile();
    Files.writeString(f.toPath(), text);
    return f;
  }

  // Runs main on the view and patch texts and returns the output file's lines.
  private List<String> run(String view, String patches) throws Exception {
    File  out = tmp.newFile();
    PatchOff.main(new String[] {file(view).getPath(), file(patches).getPath(), out.getPath()});
    return Files.readAllLines(out.toPath());
  }

  @Test
  public void trianglesOverTwoPatches() throws Exception {
    // TILTED begins with degrees 1 1 and four points, and the leading 2 is the patch count.
    List<String>  lines = run("MESH\nX\nTRIANGLE\n2\n1\n", "2\n" + TILTED + TILTED);
    assertEquals("OFF", lines.get(0));
    // Counts 2 and 1 sample a 3 by 2 grid, giving six vertices and four triangles per patch, so 12
    // and 8 in total; the third number is three indices per triangle.
    assertEquals("12 8 24", lines.get(1));
    // Vertex 1 is the patch's third control point, so the second grid direction varies fastest.
    assertEquals("0.0 1.0 1.0", lines.get(3));
    assertEquals(2 + 12 + 8, lines.size());
    assertEquals("3 0 1 2", lines.get(14));
    assertEquals("3 1 3 2", lines.get(15));
    // The second patch's faces start at index 18, and their vertex indices are offset by the first
    // patch's six vertices.
    assertEquals("3 6 7 8", lines.get(18));
  }

  @Test
  public void quadsWithUnitNormalsPerpendicularToAFlatPatch() throws Exception {
    List<String>  lines = run("BOTH\nGENNORMALS\nQUAD\n1\n2\n", "1\n" + TILTED);
    assertEquals("NOFF", lines.get(0));
    // Counts 1 and 2 give a 2 by 3 grid, which holds two quads of four indices each.
    assertEquals("6 2 8", lines.get(1));
    for (String line : lines.subList(2, 8)) {
      String[]  t = line.split(" ");
      double    nx = Double.parseDouble(t[3]), ny = Double.parseDouble(t[4]);
      double    nz = Double.parseDouble(t[5]);
      assertEquals(1.0, nx * nx + ny * ny + nz * nz, 1e-12);
      // A normal to z = x + y is parallel to (1, 1, -1), so nx = ny = -nz whichever sign it takes.
      assertEquals(0.0, nx + nz, 1e-12);
      assertEquals(0.0, ny + nz, 1e-12);
    }
    assertEquals("4 0 1 4 3", lines.get(8));
    assertEquals("4 1 2 5 4", lines.get(9));
  }

  // Runs PatchOff in its own process, since its checks end the process.
  private Process start(String... args) throws Exception {
    // The class path is the location PatchOff was loaded from, and java.home names the JVM that is
    // running the test.
    String  classes = new File(PatchOff.class.getProtectionDomain().getCodeSource()
        .getLocation().toURI()).getPath();
    ProcessBuilder  pb = new ProcessBuilder(
        System.getProperty("java.home") + "/bin/java", "-cp", classes, "PatchOff");
    // command() returns the builder's own list rather than a copy, so adding to it appends the
    // arguments.
    pb.command().addAll(List.of(args));
    Process  p = pb.start();
    p.waitFor();
    return p;
  }

  @Test
  public void usageLineAndBadNumber() throws Exception {
    // Two arguments instead of three print the usage line to standard output and exit with status
    // 0.
    Process  p = start("view.txt", "patches.txt");
    assertEquals("Syntax: PatchOff <viewfile> <patchfile> <outputfile>\n",
        new String(p.getInputStream().readAllBytes()));
    assertEquals(0, p.exitValue());

    // A word where the first count belongs is reported on standard error, and the process exits
    // with status 1.
    p = start(file("MESH\nX\nQUAD\nfour\n4\n").getPath(), file("1\n" + TILTED).getPath(),
        tmp.newFile().getPath());
    assertEquals("Error. Expecting integer, found four\n",
        new String(p.getErrorStream().readAllBytes()));
    assertEquals(1, p.exitValue());
  }
}
