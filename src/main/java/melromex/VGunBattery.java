package melromex;

import java.awt.geom.Point2D;
import java.util.Vector;

import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Fires a virtual bullet for all six guns at once and scores each gun whose prediction would
 * have hit. Gun indices: 0 head-on, 1 linear, 2 circular, 3 laser, 4 pattern, 5 GuessFactor.
 */
public class VGunBattery {
  
  Vector bullets = new Vector();
  int[] gunValues = new int[6];
  
  // the predictions of the last virtual bullet that reached the enemy
  double hPredictedAngle, lPredictedAngle, cPredictedAngle, laPredictedAngle, pmPredictedAngle, gfPredictedAngle;
  
  public VGunBattery(double battleFieldHeight, double battleFieldWidth) {
    // every wave reaches an enemy inside the field, so the field size needs no keeping
  }
  
  public void addBullet(double x, double y, double absBearing, double power, int eDirection, long time,
      double enemyHeading, double lastEnemyHeading, double enemyVelocity, double honprednow,
      double linprednow, double circprednow, double lasprednow, double pmprednow, double gfprednow) {
    VBullet bullet = new VBullet(x, y, absBearing, power, eDirection, time);
    bullet.predictedAngles = new double[] { honprednow, linprednow, circprednow, lasprednow, pmprednow, gfprednow };
    bullets.add(bullet);
  }
  
  /**
   * Scores and returns the first virtual bullet that has reached the enemy, or null if none has.
   */
  public VBullet checkBullets(ScannedRobotEvent e, double enemyX, double enemyY, long time, double distance) {
    for ( int i=0; i < bullets.size(); i++ ) {
      VBullet bullet = (VBullet)bullets.elementAt(i);
      
      if ( bullet.reached(enemyX, enemyY, time) ) {
        double trueAngle = Math.toDegrees(bullet.bearingTo(enemyX, enemyY));
        // half the enemy's 36 px width, seen from where the bullet started
        double halfWidth = Math.toDegrees(Math.atan(18 / Point2D.distance(bullet.startx, bullet.starty, enemyX, enemyY)));
        
        double[] p = bullet.predictedAngles;
        for ( int gun=0; gun < p.length; gun++ ) {
          if ( Math.abs(Utils.normalRelativeAngleDegrees(p[gun] - trueAngle)) <= halfWidth )
            gunValues[gun]++;
        }
        hPredictedAngle = p[0];
        lPredictedAngle = p[1];
        cPredictedAngle = p[2];
        laPredictedAngle = p[3];
        pmPredictedAngle = p[4];
        gfPredictedAngle = p[5];
        
        bullets.removeElementAt(i);
        return bullet;
      }
    }
    return null;
  }
  
  /**
   * The index of the gun with the highest score; the lower index wins a tie.
   */
  public int returnBestGun() {
    int best = 0;
    for ( int i=1; i < gunValues.length; i++ ) {
      if ( gunValues[i] > gunValues[best] )
        best = i;
    }
    return best;
  }
}
