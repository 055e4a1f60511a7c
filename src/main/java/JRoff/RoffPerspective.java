package JRoff;

/**
 * Perspective view with the eye on the positive z axis, looking at the origin. Points in the plane
 * z = 0 keep their x and y; nearer points spread out and farther ones draw in.
 */
public class RoffPerspective {
  // distance from the eye to the origin
  private double  d = 10.0;

  public RoffPerspective() {
  }

  // A point in the eye's own plane, z = d, divides by zero.
  public RoffVector WorldTo2D(RoffVector p) {
    double  s = d / (d - p.z);
    return new RoffVector(p.x * s, p.y * s, 0.0);
  }
}
