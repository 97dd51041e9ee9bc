package melromex;

import java.util.Vector;

/**
 * A wave fired head-on that records, in its distance segment, the angle by which head-on aim
 * would have had to be turned to hit.
 */
public class LaserBullet extends VBullet {
  
  Vector hitOffsets;
  
  public LaserBullet(double x, double y, double headOnBearing, double power, long time, int eDirection, Vector segmentHitOffsets) {
    super(x, y, headOnBearing, power, eDirection, time);
    hitOffsets = segmentHitOffsets;
  }
  
  /**
   * Once the wave has reached the enemy, records the offset (radians, mirrored by the direction
   * the enemy moved in) and returns true.
   */
  public boolean checkHit(double enemyX, double enemyY, long time) {
    if ( !reached(enemyX, enemyY, time) )
      return false;
    
    hitOffsets.add(new Double(hitOffset(enemyX, enemyY)));
    return true;
  }
}
