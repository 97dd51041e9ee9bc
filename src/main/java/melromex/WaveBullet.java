package melromex;

/**
 * A GuessFactor wave: once it reaches the enemy it counts one in the bin of the guess factor at
 * which the enemy was hit. Bin 15 of 31 is guess factor 0, bins 0 and 30 are -1 and 1.
 */
public class WaveBullet extends VBullet {
  
  int[] returnSegment;
  
  public WaveBullet(double x, double y, double absBearing, double power, int eDirection, long time, int[] segment) {
    super(x, y, absBearing, power, eDirection, time);
    returnSegment = segment;
  }
  
  public double maxEscapeAngle() {
    return Math.asin(8 / velocity);
  }
  
  public boolean checkHit(double enemyX, double enemyY, long time) {
    if ( !reached(enemyX, enemyY, time) )
      return false;
    
    double guessFactor = Math.max(-1, Math.min(1, hitOffset(enemyX, enemyY) / maxEscapeAngle()));
    int middle = (returnSegment.length - 1) / 2;
    returnSegment[(int)Math.round(middle * (1 + guessFactor))]++;
    return true;
  }
}
