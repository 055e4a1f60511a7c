package JRoff;

/**
 * Three-component vector with public coordinates. cross and scalarMultiply return new vectors;
 * normalize changes this one in place.
 */
public class RoffVector {
  public double  x;
  public double  y;
  public double  z;

  public RoffVector() {
  }

  public RoffVector(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  // this x v
  public RoffVector cross(RoffVector v) {
    return new RoffVector(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
  }

  // A zero vector becomes NaN.
  public void normalize() {
    double  length = Math.sqrt(x * x + y * y + z * z);
    x /= length;
    y /= length;
    z /= length;
  }

  public RoffVector scalarMultiply(double s) {
    return new RoffVector(x * s, y * s, z * s);
  }
}
