package melromex;

/**
 * A bullet the enemy is assumed to have fired at where this robot stood.
 */
public class EBullet {
  
  double velocity;
  double distRemaining; // to where this robot was when the bullet was fired
  
  public EBullet(double startX, double startY, double myX, double myY, double distance, double power) {
    velocity = 20 - 3 * power;
    distRemaining = distance;
  }
  
  /**
   * Moves the bullet one tick on and returns the distance still to go, negative once past.
   */
  public double update() {
    distRemaining -= velocity;
    return distRemaining;
  }
}
