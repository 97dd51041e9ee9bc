package melromex;

import java.awt.geom.Point2D;

import robocode.util.Utils;

/**
 * A virtual bullet: a wave leaving (startx, starty) at fireTime, fired at bearing with the speed
 * of a real bullet of the same power. LaserBullet and WaveBullet are waves of this kind too.
 */
public class VBullet {
  
  double startx, starty;
  double bearing;  // radians
  int direction;   // the enemy's direction of travel when the wave left
  long fireTime;
  double velocity;
  double[] predictedAngles; // degrees, one per gun in the order of VGunBattery.addBullet
  
  public VBullet(double x, double y, double bearing, double power, int direction, long time) {
    startx = x;
    starty = y;
    this.bearing = bearing;
    this.direction = direction;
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
  
  /**
   * The angle from the bearing fired at to the true bearing of (x, y), in radians, mirrored by
   * the direction so that one offset serves both directions of travel.
   */
  public double hitOffset(double x, double y) {
    return Utils.normalRelativeAngle(bearingTo(x, y) - bearing) * direction;
  }
}
