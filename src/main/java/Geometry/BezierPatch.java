/*
 * Stores a tensor-product Bézier patch as three flat coordinate arrays and evaluates points,
 * partial derivatives and unit normals on it by repeated de Casteljau interpolation, first across
 * each row in u and then across the row results in v. setControl must run before any evaluation or
 * drawing, because it fills the arrays and the bounds that the getters return. Both PostScript
 * methods project world points through the shared RoffPerspective and print path commands: one
 * traces the evaluated surface as a grid of iso-parameter lines, the other traces the control net
 * itself.
 */
package Geometry;

import JRoff.RoffPerspective;
import JRoff.RoffVector;

import java.io.PrintStream;

public class BezierPatch {

  /**
   * Projects world points to 2D for both drawing methods; the constructor makes a default instance
   * and setPerspective replaces it.
   */
  private RoffPerspective									transformer;

  // control points, one array per coordinate
  private double[]									controlX = null;
  private double[]									controlY = null;
  private double[]									controlZ = null;
  private int												numPoints = 0;
  /**
   * Points are stored row by row with u varying fastest, so the point at (uIndex, vIndex) sits at
   * vIndex*(uDegree+1)+uIndex; evaluation assumes numPoints equals (uDegree+1)*(vDegree+1).
   */
  private int												uDegree = 0;
  private int												vDegree = 0;
  /**
   * Axis-aligned bounds of the control points, refreshed by setControl; a Bézier surface lies
   * inside the convex hull of its control points, so these also bound the surface.
   */
  private double										minX, minY, minZ, maxX, maxY, maxZ;

  public BezierPatch() {
    transformer = new RoffPerspective();
  }

  // Set the control points from coordinate arrays
  public void setControl(int uD, int vD, double[] X, double[] Y, double[] Z) {
    uDegree = uD;
    vDegree = vD;
    // The point count comes from X alone, so Y and Z must be at least as long.
    numPoints = X.length;

    // The values go into fresh arrays, so later changes to the caller's arrays do not reach the
    // patch.
    controlX = new double[numPoints];
    controlY = new double[numPoints];
    controlZ = new double[numPoints];

    for(int i = 0; i < numPoints; i++) {
      controlX[i] = X[i];
      controlY[i] = Y[i];
      controlZ[i] = Z[i];
    }
    updateMinMax();
  }
    
  public void setPerspective(RoffPerspective p) {
    transformer = p;
  }
	
  public double getXCoordAt(double u, double v) {
    return interpolate(controlX, u, v);
  }

  public double getYCoordAt(double u, double v) {
    return interpolate(controlY, u, v);
  }

  public double getZCoordAt(double u, double v) {
    return interpolate(controlZ, u, v);
  }

  public double[] getCoordsAt(double u, double v) {
    double[] xyz = new double[3];

    xyz[0] = interpolate(controlX, u, v);
    xyz[1] = interpolate(controlY, u, v);
    xyz[2] = interpolate(controlZ, u, v);
    return xyz;
  }

  public double[] getNormalAt(double u, double v) {
    double[] n = new double[3];

    // v cross u, so the normal agrees with the winding of PatchOff's faces; swapping the operands
    // flips the normal's direction.
    RoffVector nml = getVPartialAt(u, v).cross(getUPartialAt(u, v));
    nml.normalize();
    n[0] = nml.x;
    n[1] = nml.y;
    n[2] = nml.z;
    
    return n;
  }

  /**
   * uTangent returns the difference of the last two de Casteljau values, and multiplying by
   * uDegree turns that into the true u derivative of the patch.
   */
  public RoffVector getUPartialAt(double u, double v) {
    RoffVector uPartial = new RoffVector();
    uPartial.x = uTangent(controlX, u, v);
    uPartial.y = uTangent(controlY, u, v);
    uPartial.z = uTangent(controlZ, u, v);
    return uPartial.scalarMultiply(uDegree);
  }
	
  public RoffVector getVPartialAt(double u, double v) {
    RoffVector vPartial = new RoffVector();
    vPartial.x = vTangent(controlX, u, v);
    vPartial.y = vTangent(controlY, u, v);
    vPartial.z = vTangent(controlZ, u, v);
    return vPartial.scalarMultiply(vDegree);
  }

  /**
   * Draws lines of constant u first, each as its own path from v=0 to v=1 in vSpacing segments,
   * then lines of constant v; both spacings are divisors and must be positive. For example,
   * uSpacing 4 gives five lines at u = 0, 0.25, 0.5, 0.75 and 1.
   */
  public void drawPostScript(PrintStream out, int uSpacing, int vSpacing) {
    double				u, v;
    RoffVector			point;

    for(int uIndex = 0; uIndex <= uSpacing; uIndex++) {
      out.println("newpath");
      u = (double)uIndex / (double)uSpacing;
      point = transformer.WorldTo2D(
        new RoffVector(getXCoordAt(u, 0.0), getYCoordAt(u, 0.0), getZCoordAt(u, 0.0)));
      out.println(point.x + " " + point.y + " moveto");

      for(int vIndex = 1; vIndex <= vSpacing; vIndex++) {
        v = (double)vIndex / (double)vSpacing;
        point = transformer.WorldTo2D(
          new RoffVector(getXCoordAt(u, v), getYCoordAt(u, v), getZCoordAt(u, v)));
        out.println(point.x + " " + point.y + " lineto");
      }
      out.println("stroke");
    }

    // lines of constant v
    for(int vIndex = 0; vIndex <= vSpacing; vIndex++) {
      out.println("newpath");
      v = (double)vIndex / (double)vSpacing;
      point = transformer.WorldTo2D(
        new RoffVector(getXCoordAt(0.0, v), getYCoordAt(0.0, v), getZCoordAt(0.0, v)));
      out.println(point.x + " " + point.y + " moveto");

      for(int uIndex = 1; uIndex <= uSpacing; uIndex++) {
        u = (double)uIndex / (double)uSpacing;
        point = transformer.WorldTo2D(
          new RoffVector(getXCoordAt(u, v), getYCoordAt(u, v), getZCoordAt(u, v)));
        out.println(point.x + " " + point.y + " lineto");
      }
      out.println("stroke");
    }
  }
	
  /**
   * Each row of uDegree+1 control points and each column of vDegree+1 points becomes a
   * moveto/lineto subpath; all rows share one path and one stroke, and all columns share another.
   */
  public void drawPolygonPostScript(PrintStream out) {
    RoffVector			point;

    // horizontals first
    out.println("newpath");
    for(int vIndex = 0; vIndex <= vDegree; vIndex++) {
      // Row vIndex starts at index vIndex*(uDegree+1).
      point = transformer.WorldTo2D(
        new RoffVector(
          controlX[vIndex * (uDegree + 1)], 
          controlY[vIndex * (uDegree + 1)], 
          controlZ[vIndex * (uDegree + 1)]));
      out.println(point.x + " " + point.y + " moveto");

      for(int uIndex = 1; uIndex <= uDegree; uIndex++) {
        point = transformer.WorldTo2D(
          new RoffVector(
            controlX[vIndex * (uDegree + 1) + uIndex], 
            controlY[vIndex * (uDegree + 1) + uIndex], 
            controlZ[vIndex * (uDegree + 1) + uIndex])
        );
        out.println(point.x + " " + point.y + " lineto");
      }
    }
    out.println("stroke");

    // verticals
    out.println("newpath");
    for(int uIndex = 0; uIndex <= uDegree; uIndex++) {
      point = transformer.WorldTo2D(
        new RoffVector(
          controlX[uIndex], controlY[uIndex], controlZ[uIndex]));
      out.println(point.x + " " + point.y + " moveto");

      // vDegree+1 points per line
      for(int vIndex = 1; vIndex <= vDegree; vIndex++) {
        point = transformer.WorldTo2D(
          new RoffVector(
            controlX[uIndex + (uDegree + 1) * vIndex],
            controlY[uIndex + (uDegree + 1) * vIndex],
            controlZ[uIndex + (uDegree + 1) * vIndex]) 
        );
        out.println(point.x + " " + point.y + " lineto");
      }
    }
    out.println("stroke");
  }

  public int getUDegree() {
    return uDegree;
  }

  public int getVDegree() {
    return vDegree;
  }

  public double getMinX() {
    return minX;
  }

  public double getMaxX() {
    return maxX;
  }

  public double getMinY() {
    return minY;
  }

  public double getMaxY() {
    return maxY;
  }

  public double getMinZ() {
    return minZ;
  }

  public double getMaxZ() {
    return maxZ;
  }

  private void updateMinMax() {
    // Starting from the float extremes lets the first point set every bound; with no points the
    // minima stay at Float.MAX_VALUE and the maxima at -Float.MAX_VALUE.
    minX = minY = minZ = Float.MAX_VALUE;
    maxX = maxY = maxZ = -Float.MAX_VALUE;
    for(int i = 0; i < numPoints; i++) {
      if (controlX[i] < minX) {
        minX = controlX[i];
      }
      if (controlY[i] < minY) {
        minY = controlY[i];
      }
      if (controlZ[i] < minZ) {
        minZ = controlZ[i];
      }
      if (controlX[i] > maxX) {
        maxX = controlX[i];
      }
      if (controlY[i] > maxY) {
        maxY = controlY[i];
      }
      if (controlZ[i] > maxZ) {
        maxZ = controlZ[i];
      }
    }
  }

  //----------------------------------------------------------------------------
  // begin private methods
  //----------------------------------------------------------------------------
  private double interpolate (double control[], double u, double v) {
    // Collapses each of the vDegree+1 rows to one value at u, then interpolates those values in v.
    // For example, a 1 by 1 patch with rows 0,1 and 2,3 at u=v=0.5 gives row values 0.5 and 2.5
    // and the result 1.5.
    double[]		cU_v = new double[vDegree+1];
    double[]		temp = new double[uDegree+1];

    for(int i = 0; i <= vDegree; i++) {
      System.arraycopy(control, i * (uDegree+1), temp, 0, uDegree+1);
      cU_v[i] = interpolate(temp, u);
    }

    return interpolate(cU_v, v);
  }

  private double interpolate (double control[], double u) {
    // Holds the number of control values, one more than the curve's degree.
    int	degree = control.length;
    double	    temp[] = new double[degree];
    // The curve is reduced in a copy, so the caller's array is left intact.
    System.arraycopy(control, 0, temp, 0, degree);

    // Each level replaces adjacent pairs with their blend at u, so one fewer value stays live each
    // time until temp[0] holds the point. For example, 0,2,4 at u=0.5 become 1,3 and then 2.
    for(int level = degree; level > 1; level--) {
      for(int i = 0; i < level-1; i++) {
        temp[i] = (1 - u) * temp[i] + u * temp[i+1];
      }
    }
    return temp[0];
  }

  private double tangent (double control[], double u) {
    int	degree = control.length;
    double	    temp[] = new double[degree];
    System.arraycopy(control, 0, temp, 0, degree);

    // Stops when two values remain instead of one; their difference is the derivative divided by
    // the degree. For example, 0,2,4 at u=0.5 leave 1,3 and return 2, which the partial methods
    // scale by degree 2 to give 4.
    for(int level = degree; level > 2; level--) {
      for(int i = 0; i < level-1; i++) {
        temp[i] = (1 - u) * temp[i] + u * temp[i+1];
      }
    }
    return temp[1] - temp[0];
  }

  private double vTangent (double control[], double u, double v) {
    double	    cU_v[] = new double[vDegree+1];
    double	    temp[] = new double[uDegree+1];

    // u is collapsed first, leaving one value per row, so the tangent is then taken along v.
    for(int i = 0; i <= vDegree; i++) {
      System.arraycopy(control, i * (uDegree+1), temp, 0, uDegree+1);
      cU_v[i] = interpolate(temp, u);
    }

    return tangent(cU_v, v);
  }

  private double uTangent (double control[], double u, double v) {
    double	    cV_u[] = new double[uDegree+1];
    double	    temp[] = new double[vDegree+1];

    // Gathers column i with stride uDegree+1 and collapses it in v, leaving uDegree+1 values along
    // u for the tangent.
    for(int i = 0; i <= uDegree; i++) {
      for(int j = 0; j <= vDegree; j++) {
        temp[j] = control[i + j * (uDegree+1)];
      }
      cV_u[i] = interpolate(temp, v);
    }

    return tangent(cV_u, u);
  }
  //----------------------------------------------------------------------------
  // end private methods
  //----------------------------------------------------------------------------
}
