/*
 * Command-line converter that reads view settings and a list of Bézier patches from two text
 * files, then writes every patch, sampled on a regular u-v grid, as one OFF mesh. main calls
 * readView, readPatches and write in that order: readView fills the spacings and output flags,
 * readPatches fills the patch array, and write reads both. Vertices are written patch by patch
 * with u as the outer loop and v as the inner loop, and the face lists rebuild vertex indices from
 * that same order. A malformed number ends the program through the parse helpers.
 */
import Geometry.BezierPatch;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;

public class PatchOff{
  /**
   * Set from the first line of the view file.
   */
  boolean  drawControlNet;
  boolean  drawMesh;
  /**
   * Switches the header to NOFF and appends a unit normal to each vertex.
   */
  boolean	 outputNormals;
  /**
   * True writes one quad per grid cell; false writes two triangles.
   */
  boolean  outputQuads;
  int			 numPatches = 0;
  /**
   * Grid intervals per patch; there are uSpacing+1 samples along u and vSpacing+1 along v.
   */
  int			 uSpacing;
  int			 vSpacing;
  BezierPatch[]		patches;

  public static void main(String args[]) {
    PatchOff patchOff = new PatchOff();

    // With fewer than three arguments the program prints the usage line and exits with status 0.
    if (args == null || args.length < 3) {
      System.out.println("Syntax: PatchOff <viewfile> <patchfile> <outputfile>");
      System.exit(0);
    }
    try {
      patchOff.readView(
        new BufferedReader(new FileReader(args[0])));
      patchOff.readPatches(
        new BufferedReader(new FileReader(args[1])));
      patchOff.write(new PrintStream(new FileOutputStream(args[2])));
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  }

  public void readView(BufferedReader in) throws IOException {
    // Reads exactly five lines and uses only the first token of each; a line with no token makes
    // nextToken throw, which main catches. Keywords match without regard to case because of
    // toUpperCase.
    StringTokenizer	tok = new StringTokenizer(in.readLine());
    String  targetString = tok.nextToken().trim().toUpperCase();
    if (targetString.equals("MESH")) {
      drawControlNet = false;
      drawMesh = true;
    } else if (targetString.equals("BOTH")) {
      drawControlNet = true;
      drawMesh = true;
    } else { // default is controlnet
      // Any word other than MESH or BOTH, including a misspelling, selects the control net only.
      drawControlNet = true;
      drawMesh = false;
    }

    tok = new StringTokenizer(in.readLine());
    targetString = tok.nextToken().trim().toUpperCase();
    if (targetString.equals("GENNORMALS")) {
      outputNormals = true;
    } else { // everything else defaults to false
      outputNormals = false;
    }

    tok = new StringTokenizer(in.readLine());
    targetString = tok.nextToken().trim().toUpperCase();
    if (targetString.equals("QUAD")) {
      outputQuads = true;
    } else { // default to TRIANGLE
      outputQuads = false;
    }

    tok = new StringTokenizer(in.readLine());
    uSpacing = toInt(tok.nextToken());

    tok = new StringTokenizer(in.readLine());
    vSpacing = toInt(tok.nextToken()); 
  }

  public void readPatches(BufferedReader in) throws IOException {
    StringTokenizer tok;
    double[]				cX;
    double[]				cY;
    double[]				cZ;
    int			 	  uDeg, vDeg;
    int			 	  numPoints;

    // The count line is followed, for each patch, by a line "uDeg vDeg" and then (uDeg+1)*(vDeg+1)
    // lines of x y z, listed with u varying fastest to match BezierPatch's layout; for example, "3
    // 3" is followed by 16 point lines. Extra tokens on a line are ignored.
    tok = new StringTokenizer(in.readLine());
    numPatches = toInt(tok.nextToken());

    patches = new BezierPatch[numPatches];

    for(int h = 0; h < numPatches; h++) {
      tok = new StringTokenizer(in.readLine());
      uDeg = toInt(tok.nextToken());
      vDeg = toInt(tok.nextToken());
      numPoints = (uDeg+1) * (vDeg+1);  
      cX = new double[numPoints];
      cY = new double[numPoints];
      cZ = new double[numPoints];

      for(int i = 0; i < numPoints; i++) {
        tok = new StringTokenizer(in.readLine());
        cX[i] = toDouble(tok.nextToken());
        cY[i] = toDouble(tok.nextToken());
        cZ[i] = toDouble(tok.nextToken());
      }
      patches[h] = new BezierPatch();
      patches[h].setControl(uDeg, vDeg, cX, cY, cZ);
    }
  }

  public void write(PrintStream out) {
    if (outputNormals)
      out.println("NOFF");
    else 
      out.println("OFF");

    // compute number of vertices, faces, edges
    int numVertices   = (uSpacing + 1) * (vSpacing + 1) * numPatches;
    int numFaces      = uSpacing * vSpacing * numPatches;
    if (!outputQuads)
      numFaces *= 2;
    // Edges are counted per face side, three per triangle or four per quad, so 12 triangles give
    // 36.
    int numEdges      = 0;
    if (!outputQuads)
      numEdges = 3 * numFaces;
    else 
      numEdges = 4 * numFaces;

    out.println(numVertices + " " + numFaces + " " + numEdges);

    int       uIndex, vIndex;
    double    u, v;
    double[]  xyz = null;
    double[]  nxyz = null;
    // The vertex for patch k at (uIndex, vIndex) lands at index k*(uSpacing+1)*(vSpacing+1) +
    // uIndex*(vSpacing+1) + vIndex; the face loops below depend on this order.
    for (int k = 0; k < numPatches; k++) {      
      for (uIndex = 0; uIndex <= uSpacing; uIndex++) {
        u = (double)uIndex / (double)uSpacing;
        for (vIndex = 0; vIndex <= vSpacing; vIndex++) {
          v = (double)vIndex / (double)vSpacing;
          xyz = patches[k].getCoordsAt(u, v);
          out.print(xyz[0] + " " + xyz[1] + " " + xyz[2]);
          if (outputNormals) {
            nxyz = patches[k].getNormalAt(u, v);
            out.print(" " + nxyz[0] + " " + nxyz[1] + " " + nxyz[2]);
          }
          out.println();
        }
      }
    }

    // vertex indices of each face
    int   ind, base, uBase, vBase;
    if (outputQuads) {
      for (int k = 0; k < numPatches; k++) {
        base    = k * (uSpacing + 1) * (vSpacing + 1);
        for (uIndex = 0; uIndex < uSpacing; uIndex++) {
          // uBase and vBase are the offsets of the u rows at uIndex and uIndex+1, so a cell's
          // corners are ind and ind+1 on one row plus the same two columns on the next.
          uBase = uIndex * (vSpacing + 1);
          vBase = (uIndex + 1) * (vSpacing + 1);
          for (vIndex = 0; vIndex < vSpacing; vIndex++) {
            // For example, with uSpacing 2 and vSpacing 3, patch 0, uIndex 1 and vIndex 2 give
            // base 0, uBase 4, vBase 8, ind 6 and the quad 6 7 11 10.
            ind = base + vIndex + uBase;

            // face
            out.println("4 " + ind 
                + " " + (ind + 1)
                + " " + (base + vIndex + 1 + vBase)
                + " " + (base + vIndex + vBase));
          }
        }
      }
    } else { // triangles
      for (int k = 0; k < numPatches; k++) {
        base    = k * (uSpacing + 1) * (vSpacing + 1);
        for (uIndex = 0; uIndex < uSpacing; uIndex++) {
          uBase = uIndex * (vSpacing + 1);
          vBase = (uIndex + 1) * (vSpacing + 1);
          for (vIndex = 0; vIndex < vSpacing; vIndex++) {
            // Each cell is split along the diagonal from (u, v+1) to (u+1, v) and keeps the quad's
            // winding; the cell above gives 6 7 10 and 7 11 10.
            ind = base + vIndex + uBase;

            // face0
            out.println("3 " + ind 
                + " " + (ind + 1)
                + " " + (base + vIndex + vBase));

            // face1
            out.println("3 " + (ind + 1)
                + " " + (base + vIndex + 1 + vBase)
                + " " + (base + vIndex + vBase));
          }
        }
      }
    }
  }

  /**
   * On a bad token it prints the token and exits with status 1, so it never returns the default 0.
   */
  private int toInt(String s) {
    int 	 i = 0;

    try { 
      i = Integer.parseInt(s);
    } catch (NumberFormatException nfe){
      System.err.println("Error. Expecting integer, found " + s);
      System.exit(1);
    }
    return i;
  }

  /**
   * Float counterpart of toInt, with the same exit on a bad token.
   */
  private float toFloat(String s) {
    float f = 0.0f;
    try { 
      f = Float.parseFloat(s);
    } catch (NumberFormatException nfe){
      System.err.println("Error. Expecting float, found " + s);
      System.exit(1);
    }
    return f;
  }

  /**
   * Reads every coordinate of a control point; like the others, it exits on a token that does not
   * parse.
   */
  private double toDouble(String s) {
    double d = 0.0;
    try { 
      d = Double.parseDouble(s);
    } catch (NumberFormatException nfe){
      System.err.println("Error. Expecting double, found " + s);
      System.exit(1);
    }
    return d;
  }
}
