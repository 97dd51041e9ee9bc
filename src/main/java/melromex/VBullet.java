package melromex;

import java.awt.geom.Point2D;

/**
 * A virtual bullet: a wave leaving (startx, starty) at fireTime with the speed of a real bullet
 * of the same power. LaserBullet and WaveBullet are waves of this kind too.
 */
public class VBullet {
  
  double startx, starty;
  long fireTime;
  double velocity;
  double[] predictedAngles; // degrees, one per gun in the order of VGunBattery.addBullet
  
  public VBullet(double x, double y, double power, long time) {
    startx = x;
    starty = y;
    velocity = 20 - 3 * power;
    fireTime = time;
  }
  
  /**
   * True once the wave has travelled as far as (x, y) is from its start.
   */
  public boolean reached(double x, double y, long time) {
    return (time - fireTime) * velocity >= Point2D.distance(startx, starty, x, y);
  }
  
  /**
   * The true bearing from the start to (x, y), in radians.
   */
  public double bearingTo(double x, double y) {
    return Math.atan2(x - startx, y - starty);
  }
}
