package melromex;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.HitWallEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Constitution extends AdvancedRobot {

  Random gen = new Random();
  boolean nearwall = false;
  
  int direction = 1;
  double timeOfLastDirChange = 0;
  
  static boolean musashi; // true until the enemy shows it can hit more than head-on
  
  double eBearing;  // enemy bearing
  
  boolean adjustForWall = false;
  int changeWait = 0;
  static int bulletsFired = 0;
  int roundFired = 0;
  static int hits = 0;
  
  double prevVelocity, currVelocity;
  Point2D.Double doublePrevPos, prevPosition, currPosition; // position info for bullet firing
  double prevEnergy, currEnergy;
  Rectangle2D.Double fieldRectangle;
  int timeSinceLastScan = 0;
  double absBearing;
  Vector allBullets = new Vector();
  double enemyX, enemyY;
  
  /** DODGING GRAB-BAG **/
  double eGunHeat;
  int gotHit;
  int eRoundFired;
  double coolRate;
  
  double eDist;
  
  /** Tracking **/
  String Tracking = "";
  
  /** Circular **/
  double lastEnemyHeading, plastEnemyHeading;
  int eDirection;
  
  /** MultiTargeting **/
  VGunBattery myVGuns;
  VBullet hitBullet;
  
  double honprednow;
  double linprednow;
  double circprednow;
  double lasprednow;
  double pmprednow;
  double gfprednow;
  Integer fireMethod;
  double power;
  
  
  /** Laser **/
  static Object allHitOffsets[] = new Object[14]; // this will contain an array of vectors of the angles that we hit
  Vector segmentHitOffsets;
  
  /** Pattern Matching **/
  Vector myBullets = new Vector();
  static StringBuffer fullPattern = new StringBuffer();  // to hold all velocities for pattern extraction
  Vector lastFew = new Vector(); // last few velocities (not all)
  static int MAX_SEARCHES = 20;
  static Vector arcLength = new Vector(); // arc length of circle between enemy and me
  static int historyIndex = 0; // current index in the arc length array
  static int MAX_BUFFER_SIZE = 2000; // max number of samples to keep
  double arcAtHit, arcAtMatchEnd;
  
  /** GuessFactor **/
  static int wavesHit = 0;
  List waves = new ArrayList();
  static int[][] stats    = new int[14][31];  // 31 is the number of unique GuessFactors we're using
                                      // It is an odd number so that the middle bin represents GuessFactor 0, the center.
  double gfAngleOffset;
  
  /** Dodge distances **/
  static final int DISTBINS = 8;
  double[] distValues = new double[DISTBINS];
  int bestDistBin;
  
  double ePrevEnergy, myPrevEnergy;
  
  /**
   * Constitution : run method
   */
  public void run() {
    
    timeOfLastDirChange = getTime();
    coolRate = getGunCoolingRate();
    
    fieldRectangle = new Rectangle2D.Double(0, 0, getBattleFieldWidth(), getBattleFieldHeight());
    myVGuns = new VGunBattery(getBattleFieldHeight(), getBattleFieldWidth());
    
    // allHitOffsets is static but its 14 segments are emptied at the start of every round.
    for ( int i=0; i < allHitOffsets.length; i++ ) {
      allHitOffsets[i] = new Vector();
    }
    
    if ( getRoundNum() == 0 ) {
      musashi = true; // assume nobody's seen you unless they can hit you
      
      // robot colors
      setAdjustGunForRobotTurn(false);
      setAdjustRadarForRobotTurn(false);
      setColors(Color.red,Color.orange,Color.red);
      
      // arcLength is static and is filled once, with MAX_BUFFER_SIZE + 1 zero sums, on the first
      // round.
      for (int i=0; i <= MAX_BUFFER_SIZE; i++) {
        arcLength.add(new Double(0));
      }
    }
    
    // Loop
    while (true) {
      doScanner();
      
      // The estimate of enemy gun heat cools by the cooling rate each tick and never goes below 0.
      if ( eGunHeat > coolRate )
        eGunHeat -= coolRate;
      else
        eGunHeat = 0;
      
      if ( musashi ) {
        moveMusashi();
      } else {
        moveDodging();
      }
      
      execute();
    }
  }

  
  public void onScannedRobot(ScannedRobotEvent e) {

    // The first robot scanned is tracked until its death clears the name.
    if ( Tracking.equals("") ) {
      Tracking = e.getName();
      out.println("Tracking "+Tracking);
    }
    
    if ( e.getName().equals(Tracking) )
    {
      
      timeSinceLastScan = 0;
      
      /** Save data **/
      absBearing = getHeadingRadians() + e.getBearingRadians();
      enemyX = getX() + e.getDistance() * Math.sin(absBearing);
      enemyY = getY() + e.getDistance() * Math.cos(absBearing);
      eDist = e.getDistance();
      
      prevVelocity = currVelocity;
      currVelocity = e.getVelocity();
      
      doublePrevPos = prevPosition;
      prevPosition = currPosition;
      currPosition = new Point2D.Double(enemyX, enemyY); 
      
      prevEnergy = currEnergy;
      currEnergy = e.getEnergy();
      
      // Power is a quarter of the enemy's energy, capped at 1.99. An enemy with 4 energy gets
      // power 1.
      power = Math.min(1.99, e.getEnergy() / 4);
      
      // The cast applies to eDist before the division, so 450 px falls in bin 2. Eight bins cover
      // 0 to 1599 px. Each bin scores enemy energy lost minus own energy lost since the previous
      // scan.
      distValues[(int)eDist/200] += ePrevEnergy - e.getEnergy();
      distValues[(int)eDist/200] -= myPrevEnergy - getEnergy();
      
      // Only positive scores can win. If none is positive, bestDistBin keeps its previous value.
      double currBestVal = 0.0d;
      for ( int i=0; i<DISTBINS; i++ ) {
        if ( distValues[i] > currBestVal ) {
          currBestVal = distValues[i];
          bestDistBin = i;
        }
      }
      
      ePrevEnergy = e.getEnergy();
      myPrevEnergy = getEnergy();
      
      /** Targeting updates **/
      updateLaserTargeting(e, power);
      updatePMTargeting(e, power);
      updateGFTargeting(e);
      
      honprednow = returnHeadOn(e);
      linprednow = returnLinear(e, absBearing, enemyX, enemyY);
      circprednow = returnCircular(e);
      lasprednow = returnLaser(e);
      pmprednow = returnPattern(e, power);
      gfprednow = returnGuessFactor();
      
      // An energy drop of up to 3 means the enemy has fired a bullet
      if ( doublePrevPos != null && prevEnergy - currEnergy <= 3 && prevEnergy - currEnergy > 0 ) {
        eRoundFired++;
        
        // Gun heat after a shot is 1 + power / 5. A drop of 2 gives 1.4.
        eGunHeat = 1 + (prevEnergy - currEnergy) / 5;
        
        allBullets.add(new EBullet(doublePrevPos.getX(), doublePrevPos.getY(), getX(), getY(), doublePrevPos.distance(new Point2D.Double(getX(), getY())), prevEnergy - currEnergy));
      
      }

      eBearing = e.getBearing();
      
      if ( e.getVelocity() != 0 ) {
        // The sign of the enemy's lateral velocity decides eDirection. When the enemy stands
        // still, the last direction is kept.
        if ( Math.sin(e.getHeadingRadians()-absBearing) * e.getVelocity() < 0 ) {
          eDirection = -1; // enemy is moving right to left
        } else {
          eDirection = 1;
        }
      }
      
      /** 
       * Add a virtual bullet for every gun, then check which virtual bullets
       * have reached the enemy.
       */
      if ( roundFired > 0 ) {

        // Virtual bullets are added only after the first real shot of this round.
        myVGuns.addBullet(getX(), getY(), absBearing, power, eDirection, getTime(), e.getHeadingRadians(), lastEnemyHeading, e.getVelocity(), honprednow, linprednow, circprednow, lasprednow, pmprednow, gfprednow);
        hitBullet = myVGuns.checkBullets(e, enemyX, enemyY, getTime(), e.getDistance());
        
        if ( hitBullet != null ) {
          double desiredDirection = Math.atan2((enemyX - hitBullet.startx), (enemyY - hitBullet.starty));
          double angleOffset = Math.toDegrees(Utils.normalRelativeAngle(desiredDirection));
          
          out.println("Hit: "+(int)angleOffset+" H= "+myVGuns.gunValues[0]+" Li= "+myVGuns.gunValues[1]+" C= "+myVGuns.gunValues[2]+" La= "+myVGuns.gunValues[3]+" PM= "+myVGuns.gunValues[4]+" GF= "+myVGuns.gunValues[5]);
          
          out.println("Circular at "+(int)myVGuns.cPredictedAngle+" hit at "+(int)angleOffset);
          out.println("HeadOn at "+(int)myVGuns.hPredictedAngle+" hit at "+(int)angleOffset);
          out.println("Linear at "+(int)myVGuns.lPredictedAngle+" hit at "+(int)angleOffset);
          out.println("Laser at "+(int)myVGuns.laPredictedAngle+" hit at "+(int)angleOffset);
          out.println("Pattern at "+(int)myVGuns.pmPredictedAngle+" hit at "+(int)angleOffset);
          out.println("GF at "+(int)myVGuns.gfPredictedAngle+" hit at "+(int)angleOffset);
        }
      }
      
      /**
       * Choose the gun to aim with.
       */
      if ( e.getDistance() < 100 ) {
        fireHeadOn(e);
        power = 3;
        fireMethod = new Integer(3);
      } else {
        if ( bulletsFired < 30 ) {
          // Start random for the first 30 bullets.
           chooseRandom(e);
        } else {
          chooseOnMerit(e);
        }
      }
      
      /* DEFENSIVE CODE, can't fire bullets if the gun is hot. */
      if ( getGunHeat() <= 0 ) {
        
        if ( getEnergy() <= power ) {
          if ( getEnergy() != 0.1 ) { 
            // Fires everything but 0.1 energy when energy no longer covers the planned power.
            power = getEnergy() - 0.1;
            bulletsFired++;
            roundFired++;
            setFire(power);
          }
        }
        // Special line to fire low power when about to drop below 16 energy
        else if ( getEnergy() > 16 && getEnergy() - 3 < 16 && power == 1.99 ) {
          power = 1;
          bulletsFired++;
          roundFired++;
          setFire(power);
        }
        else {
          bulletsFired++;
          roundFired++;
          setFire(power);
        }
      }
            
      lastEnemyHeading = e.getHeadingRadians();
      plastEnemyHeading = e.getHeadingRadians();
    }
  }
  
  public void onBulletHit(BulletHitEvent event) {
    hits++;
  }

  public void onBulletMissed(BulletMissedEvent event) {
  }
  
  public void onBulletHitBullet(BulletHitBulletEvent event) {
  }
  
  public void onHitByBullet(HitByBulletEvent e) {
    
    // A hit long after the last direction change means the enemy
    // is not aiming head-on, so stop the head-on dodging movement
    gotHit++;
    
    // eDist / bullet velocity is the flight time in ticks: 400 px at 14 px/tick is about 28.6. A
    // hit arriving later than that after the last reversal turns head-on dodging off for the rest
    // of the battle, since musashi is static.
    if ( musashi && Math.abs(eDist/e.getVelocity()) < Math.abs(timeOfLastDirChange-getTime()) ) {
      out.println("Hit by non-HOT bullet!");
      musashi = false;
    } 
  }

  public void onRobotDeath(RobotDeathEvent e) {
    if ( e.getName().equals(Tracking) ) {
      Tracking = "";
    }
  }
  
  
  /**
   * Drop-ins for Absolute Targeting (go-to method).
   */
  private void goTo(Point2D point) {
    Point2D location = new Point2D.Double(getX(), getY());
    double distance = location.distance(point);
    double angle =
      normalRelativeAngle(absBearing(location, point) - getHeading());
    
    // A goal more than 90 degrees away is reached by turning the short way and driving backwards:
    // 120 becomes -60 with a negative distance.
    if (Math.abs(angle) > 90) {
      distance *= -1;
      if (angle > 0)
        angle -= 180;
      else
        angle += 180;
    }
    setTurnRight(angle);
    setAhead(distance);
  }
  
  private void translateInsideField(Point2D point, double margin) {
    double X = Math.max(margin, Math.min(fieldRectangle.getWidth() - margin, point.getX()));
    double Y = Math.max(margin, Math.min(fieldRectangle.getHeight() - margin, point.getY()));
    
    point.setLocation(X, Y);
  }
  private double absBearing(Point2D source, Point2D target) {
    // Returns degrees with 0 pointing up the y axis, increasing clockwise, because atan2 takes dx
    // first.
    return Math.toDegrees(
      Math.atan2(target.getX() - source.getX(), target.getY() - source.getY()));
  }  
  private double normalRelativeAngle(double angle) {
    // Maps into (-180, 180]: 270 becomes -90 and -190 becomes 170.
    double relativeAngle = angle % 360;
    if (relativeAngle <= -180)
      return 180 + (relativeAngle % 180);
    else if (relativeAngle > 180)
      return -180 + (relativeAngle % 180);
    else
      return relativeAngle;
  }  

  /********************************
   *             ETC              
   ********************************/
  
  public void doScanner() {
    double radarTurn;
    
    timeSinceLastScan++;
    
    // After three ticks without a scan, the radar spins indefinitely to search again.
    if ( timeSinceLastScan >= 3 )
      radarTurn = Double.POSITIVE_INFINITY;
    else {
      // Find the number of radians we have to turn our radar to get it to point directly at their last know location.
      radarTurn = Utils.normalRelativeAngle( getRadarHeadingRadians() - absBearing );
      // overtune to make sure we hold the lock the whole time
      radarTurn += (sign(radarTurn)*.02 );
    }  
    
    setTurnRadarLeftRadians(radarTurn);
  }
  
  int sign(double v) {
   // Zero counts as negative, so the radar always overturns by 0.02.
   return v > 0 ? 1 : -1; 
  }
  
  
  /**
   * Aims the gun where the enemy will be if it keeps its heading and velocity.
   */
  public void fireLinear(ScannedRobotEvent e, double absBearing, double enemyX, double enemyY) {
    double bulletPower = power;
    double myX = getX();
    double myY = getY();
    double enemyHeading = e.getHeadingRadians();
    double enemyVelocity = e.getVelocity();
    double deltaTime = 0;
    double battleFieldHeight = getBattleFieldHeight(); 
    double battleFieldWidth = getBattleFieldWidth();
    double predictedX = enemyX, predictedY = enemyY;
    // Bullet speed is 20 - 3 * power, which is 14.03 px/tick at power 1.99. The enemy is stepped
    // forward one tick at a time until the bullet could cover the distance.
    while((++deltaTime) * (20.0 - 3.0 * bulletPower) < 
      Point2D.Double.distance(myX, myY, predictedX, predictedY)){   
      predictedX += Math.sin(enemyHeading) * enemyVelocity; //this is predicting the x
      predictedY += Math.cos(enemyHeading) * enemyVelocity; //this is predicting the y
      // A prediction that leaves the field is clamped 18 px from the walls and the loop stops
      // there.
      if(  predictedX < 18.0 
        || predictedY < 18.0
        || predictedX > battleFieldWidth - 18.0
        || predictedY > battleFieldHeight - 18.0){
        predictedX = Math.min(Math.max(18.0, predictedX), 
          battleFieldWidth - 18.0);    
        predictedY = Math.min(Math.max(18.0, predictedY), 
          battleFieldHeight - 18.0);
        break;
      }
    }
    double theta = Utils.normalAbsoluteAngle(Math.atan2(
      predictedX - getX(), predictedY - getY()));
    
    setTurnGunRightRadians(Utils.normalRelativeAngle(theta - getGunHeadingRadians()));
  }
  
  public void fireHeadOn(ScannedRobotEvent e) {
    double absBearing=getHeadingRadians()+e.getBearingRadians();
    
    setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing-getGunHeadingRadians()));
  }
  
  public void fireCircular(ScannedRobotEvent e) {
    // plastEnemyHeading is kept separately, so the turn rate here is measured against the previous
    // scan. lastEnemyHeading has already been overwritten by returnCircular by this point.
    double w = e.getHeadingRadians()-plastEnemyHeading;
    plastEnemyHeading = e.getHeadingRadians();

    double absbearing = e.getBearingRadians()+getHeadingRadians();
    // Coordinates are relative to this robot, so the distance from the origin in the loop
    // condition is the distance the bullet must cover.
    double eX = e.getDistance()*Math.sin(absbearing);
    double eY = e.getDistance()*Math.cos(absbearing);
    
    double speed = 20-power*3;
    /* Battle Simulator Start. */
    double db = 0;
    double ww = lastEnemyHeading;
    do {
      db += speed;
      double dx = e.getVelocity()*Math.sin(ww),
        dy = e.getVelocity()*Math.cos(ww);
      ww += w;
      eX += dx;
      eY += dy;
    }
    while (db < Point2D.distance(0,0,eX,eY));
    
    setTurnGunRightRadians(Utils.normalRelativeAngle(Math.atan2(eX,eY) - getGunHeadingRadians()));
  }
  
  public void fireLaser(ScannedRobotEvent e) {
    
    if ( segmentHitOffsets.size() > 0 ) {
      // A gun heat at or below the cooling rate means the gun is ready by the next tick.
      if ( getGunHeat() <= getGunCoolingRate() ) {
        // A random recorded offset is used, so offsets recorded more often are picked more often.
        double fireAtOffset = ((Double) segmentHitOffsets.get(gen.nextInt(segmentHitOffsets.size()))).doubleValue();
      
        // turn my head in the enemy's direction, then factor in the bullet hit history segments we've got
        fireAtOffset *= eDirection;
      
        setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing - getGunHeadingRadians() + fireAtOffset));
      }
    } else {
      fireLinear(e, absBearing, enemyX, enemyY);
    }
  }
  
  public void firePattern(ScannedRobotEvent e) {
    setTurnGunRightRadians(Utils.normalRelativeAngle((arcAtHit-arcAtMatchEnd)/e.getDistance() + absBearing - getGunHeadingRadians()));
  }
  
  public void fireGuessFactor() {
    setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing - getGunHeadingRadians() + gfAngleOffset));
  }
  
  /*
   * Aims with the gun that has scored best with virtual bullets.
   */
  public void chooseOnMerit(ScannedRobotEvent e) {
    
    // Gun indices follow the argument order of addBullet and the labels in the hit printout: 0
    // head-on, 1 linear, 2 circular, 3 laser, 4 pattern, 5 GuessFactor.
    int fireType = myVGuns.returnBestGun();
    
    if ( fireType == 1 ) {
      fireLinear(e, absBearing, enemyX, enemyY);
      fireMethod = new Integer(0);
    }
    else if ( fireType == 0 ) {
      fireHeadOn(e);
      fireMethod = new Integer(1);
    }
    else if ( fireType == 2 ) {
      fireCircular(e);
      fireMethod = new Integer(2);
    } else if ( fireType == 3 ) {
      fireLaser(e);
      fireMethod = new Integer(3);
    }  else if ( fireType == 4 ) {
      firePattern(e);
      fireMethod = new Integer(4);
    } else if ( fireType == 5 ) {
      fireGuessFactor();
      fireMethod = new Integer(5);
    }
  }
  
  public void chooseRandom(ScannedRobotEvent e) {
    // The random phase only chooses among linear, head-on and circular.
    int fireType = gen.nextInt(3);
    
    if ( fireType == 0 ) { 
      fireLinear(e, absBearing, enemyX, enemyY);
      fireMethod = new Integer(0);
    }
    else if ( fireType == 1 ) { 
      fireHeadOn(e);
      fireMethod = new Integer(1);
    }
    else { 
      fireCircular(e);
      fireMethod = new Integer(2);
    }
  }
  
  
  public void onHitWall(HitWallEvent e) {
    // seem to hit walls during dodging
    
    direction *= -1;
    timeOfLastDirChange = getTime();
  }
  

  public void onPaint(Graphics2D g) {
    
    g.setColor(Color.green);
    // Each predicted bearing is drawn at the enemy's current distance, with the y axis flipped,
    // and small offsets keep the circles from overlapping.
    g.drawOval((int)(getX() + eDist * Math.sin(Math.toRadians(gfprednow)))+22, 
      600-(int)(getY() + eDist * Math.cos(Math.toRadians(gfprednow)))+22, 10, 10);
    g.setColor(Color.red);
    g.drawOval((int)(getX() + eDist * Math.sin(Math.toRadians(linprednow)))+23,
      600-(int)(getY() + eDist * Math.cos(Math.toRadians(linprednow)))+23, 10, 10);
    g.setColor(Color.blue);
    g.drawOval((int)(getX() + eDist * Math.sin(Math.toRadians(circprednow)))+24,
      600-(int)(getY() + eDist * Math.cos(Math.toRadians(circprednow)))+24, 10, 10);
    g.setColor(Color.gray);
    g.drawOval((int)(getX() + eDist * Math.sin(Math.toRadians(lasprednow)))+24,
      600-(int)(getY() + eDist * Math.cos(Math.toRadians(lasprednow)))+24, 10, 10);
    g.setColor(Color.orange);
    g.drawOval((int)(getX() + eDist * Math.sin(Math.toRadians(pmprednow)))+22,
      600-(int)(getY() + eDist * Math.cos(Math.toRadians(pmprednow)))+22, 10, 10);
    
    g.setColor(Color.white);
    
    double gunHeadX = getX() + eDist * Math.sin(getGunHeadingRadians());
    double gunHeadY = getY() + eDist * Math.cos(getGunHeadingRadians());
    
    g.drawOval((int)(gunHeadX+21), (int)(600 - gunHeadY+21), 10, 10);
  }

  public double returnLinear(ScannedRobotEvent e, double absBearing, double enemyX, double enemyY) {
    double bulletPower = power;
    double myX = getX();
    double myY = getY();
    double enemyHeading = e.getHeadingRadians();
    double enemyVelocity = e.getVelocity();
    double deltaTime = 0;
    double battleFieldHeight = getBattleFieldHeight(); 
    double battleFieldWidth = getBattleFieldWidth();
    double predictedX = enemyX, predictedY = enemyY;
    while((++deltaTime) * (20.0 - 3.0 * bulletPower) < 
      Point2D.Double.distance(myX, myY, predictedX, predictedY)){   
      predictedX += Math.sin(enemyHeading) * enemyVelocity; //this is predicting the x
      predictedY += Math.cos(enemyHeading) * enemyVelocity; //this is predicting the y
      if(  predictedX < 18.0 
        || predictedY < 18.0
        || predictedX > battleFieldWidth - 18.0
        || predictedY > battleFieldHeight - 18.0){
        predictedX = Math.min(Math.max(18.0, predictedX), 
          battleFieldWidth - 18.0);    
        predictedY = Math.min(Math.max(18.0, predictedY), 
          battleFieldHeight - 18.0);
        break;
      }
    }
    double theta = Utils.normalAbsoluteAngle(Math.atan2(
      predictedX - getX(), predictedY - getY()));
    
    return Math.toDegrees(Utils.normalRelativeAngle(theta));
  }
  
  public double returnHeadOn(ScannedRobotEvent e) {
    double absBearing=getHeadingRadians()+e.getBearingRadians();
    
    return Math.toDegrees(Utils.normalRelativeAngle(absBearing));
  }
  
  public double returnCircular(ScannedRobotEvent e) {
    
    // This updates lastEnemyHeading. It must run once per scan and before fireCircular, which then
    // starts its simulation from the current heading.
    double w = e.getHeadingRadians()-lastEnemyHeading;
    lastEnemyHeading = e.getHeadingRadians();

    double absbearing = e.getBearingRadians()+getHeadingRadians();
    double eX = e.getDistance()*Math.sin(absbearing);
    double eY = e.getDistance()*Math.cos(absbearing);
    
    double speed = 20-power*3;
    /* Battle Simulator Start. */
    double db = 0;
    double ww = lastEnemyHeading;
    do {
      db += speed;
      double dx = e.getVelocity()*Math.sin(ww),
        dy = e.getVelocity()*Math.cos(ww);
      ww += w;
      eX += dx;
      eY += dy;
    }
    while (db < Point2D.distance(0,0,eX,eY));
    
    if ( getY() > enemyY ) {
      if ( getX() > enemyX )
        return Math.toDegrees(Math.acos(Math.cos(Math.atan2(eX,eY)))) * -1;
      else 
        return Math.toDegrees(Math.acos(Math.cos(Math.atan2(eX,eY))));
    }
    else {
        return Math.toDegrees(Math.asin(Math.sin(Math.atan2(eX,eY))));
    }
  }
  
  public double returnLaser(ScannedRobotEvent e) {
    
    if ( segmentHitOffsets != null ) {
      if ( segmentHitOffsets.size() > 0 ) {
      
        double fireAtOffset = ((Double) segmentHitOffsets.get(gen.nextInt(segmentHitOffsets.size()))).doubleValue();
      
        // turn my head in the enemy's direction, then factor in the bullet hit history segments we've got
        fireAtOffset *= eDirection;
      
        return Math.toDegrees(Utils.normalRelativeAngle(absBearing + fireAtOffset));
        
      } 
      else {
        return returnHeadOn(e);
      }
    }
    else {
      return returnHeadOn(e);
    }
  }
  
  public double returnPattern(ScannedRobotEvent e, double power) {
    double pmprednow = 0;
    
    if ( getY() < enemyY )
      pmprednow = Math.toDegrees(Math.asin(Math.sin((arcAtHit-arcAtMatchEnd)/eDist + absBearing)));
    else if ( getX() > enemyX )
      pmprednow = Math.toDegrees(Math.acos(Math.cos((arcAtHit-arcAtMatchEnd)/eDist + absBearing)) * -1);
    else
      pmprednow = Math.toDegrees(Math.acos(Math.cos((arcAtHit-arcAtMatchEnd)/eDist + absBearing)));
    
    // The pattern angle is rejected if it lies beyond the maximum escape angle asin(8 /
    // bulletSpeed). At power 1.99 the bullet speed is 14.03, giving about 34.8 degrees.
    if ( Math.abs(pmprednow - Math.toDegrees(Utils.normalRelativeAngle(absBearing))) > Math.toDegrees(Math.asin(8/(20-3*power))) )
      return returnLinear(e, absBearing, enemyX, enemyY);
    else
      return pmprednow;
  }
  
  public double returnGuessFactor() {
    return Math.toDegrees(Utils.normalRelativeAngle(absBearing + gfAngleOffset));
  }
  
  public void updateLaserTargeting(ScannedRobotEvent e, double power) {
    // Record the hit offsets per 100-pixel distance segment
    
    if ( e.getVelocity() != 0 ) { 
        if ( Math.sin(e.getHeadingRadians()-absBearing) * e.getVelocity() < 0 ) {
          eDirection = -1; // enemy is moving right to left
        } else {
          eDirection = 1;
        }
    }    
    
    // Segments are 100 px wide. The 14 segments cover distances up to 1399 px.
    segmentHitOffsets = (Vector)allHitOffsets[(int)e.getDistance()/100];
    double headOnBearing = getHeadingRadians() + e.getBearingRadians();
    LaserBullet newBullet = new LaserBullet(getX(), getY(), headOnBearing, power, getTime(), eDirection, segmentHitOffsets);
    
    myBullets.add(newBullet);

    // After a removal the index steps back so the element that shifted into this slot is not
    // skipped.
    for (int i = 0; i < myBullets.size(); i++) {
      // update the bullets via VirtualBearings
      LaserBullet currentWave = (LaserBullet) myBullets.get(i);
      if (currentWave.checkHit(enemyX, enemyY, getTime())) {
        myBullets.remove(currentWave);
        i--;
      }
    }
  }
  
  public void updatePMTargeting(ScannedRobotEvent e, double power) {
      // method to track all data => 20 measures
      
      double relVel = e.getVelocity()*Math.sin(e.getHeadingRadians()-absBearing);
      lastFew.insertElementAt(new Double(relVel),0);
      
      // arcLength keeps running sums of the lateral-velocity samples. Each new entry is the
      // previous sum plus this sample, inserted at historyIndex, so the difference between two
      // entries is the distance moved between those two ticks.
      double prevArcLength = ((Double) arcLength.get(historyIndex++)).doubleValue();
      arcLength.add(historyIndex, new Double(prevArcLength + relVel));
      
      if ( lastFew.size() > MAX_SEARCHES ) { 
        lastFew.setSize(MAX_SEARCHES);
      }
      
      if ( lastFew.size() >= MAX_SEARCHES ) {
        int index = -1;
        int tries = 0;
        
        StringBuffer search = new StringBuffer();
        if ( fullPattern.length() > 0 ) {
          // search for ever shorter runs of the latest velocities, oldest first as in fullPattern
          while (index == -1 && tries < MAX_SEARCHES) {
            search.setLength(0);
            for ( int i = 0; i < MAX_SEARCHES - tries; i++ ) {
              double velocity = ((Double) lastFew.get(MAX_SEARCHES - tries - 1 - i)).doubleValue();
              // The cast truncates toward zero, so 3.7 and 3.2 become the same symbol. Negative
              // values wrap to high char codes and stay distinct from positive ones.
              search.append((char)velocity);
            }
            
            index = fullPattern.lastIndexOf(search.toString());
            tries++;
          }
        }
        
        if ( index != -1 ) {
          
          // This moves index from the start of the match to just past the matched run of
          // MAX_SEARCHES - (tries - 1) symbols.
          index = index + MAX_SEARCHES - (tries-1);
          // This is the bullet flight time in ticks. For example, 400 px at power 1.99 gives 400 /
          // 14.03, which truncates to 28.
          int timeToHit = (int)Math.abs(e.getDistance()/(20-3*power));
          
          // Past the last sum written (at historyIndex) only the zeros arcLength was filled with
          // follow, so index moves back until index + timeToHit lands on that sum; early in the
          // first round, with fewer than timeToHit sums, the window runs from 0 to that sum.
          if ( index + timeToHit > historyIndex ) {
            index = Math.max(0, historyIndex - timeToHit);
          } 
          
          // arcAtHit - arcAtMatchEnd is the arc the enemy moved during timeToHit ticks after the
          // matched run. Dividing it by distance gives the angle offset used by firePattern and
          // returnPattern.
          arcAtHit = ((Double) arcLength.get(Math.min(index+timeToHit, historyIndex))).doubleValue();
          arcAtMatchEnd = ((Double) arcLength.get(index)).doubleValue();
        }
      }

      fullPattern.append((char)relVel);
      
      // Once the buffer is full, drop the oldest sample and keep appending at the end
      if ( historyIndex == MAX_BUFFER_SIZE - 1 ) {
        fullPattern.delete(0,1);
        arcLength.removeElementAt(0);
        historyIndex = MAX_BUFFER_SIZE - 2;
      }
      else {
        // Removing the last element after the insert keeps arcLength at MAX_BUFFER_SIZE + 1
        // entries, the size it was filled to in round 0.
        arcLength.removeElementAt(arcLength.size()-1);
      }
  }
  
  public void updateGFTargeting(ScannedRobotEvent e) {
    
    /* Update any existing waves and check for collision */
    for (int i = 0; i < waves.size(); i++) {
      WaveBullet currentWave = (WaveBullet) waves.get(i);
      // The same as above: step back after removal so no wave is skipped.
      if (currentWave.checkHit(enemyX, enemyY, getTime())) {
        waves.remove(currentWave);
        i--;
        wavesHit++;
      }
    }
    
    int[] currentStats = stats[(int)(e.getDistance() / 100)];    // stats segmented by 100-pixel distance
    
    // Create the wave
    WaveBullet newWave = new WaveBullet(getX(), getY(), absBearing, power,
                   eDirection, getTime(), currentStats);

    // Bin 15 of 31 is GuessFactor 0. It stays chosen on ties because only strictly higher counts
    // replace it.
    int bestindex = 15;  // initialize it to be in the middle, guessfactor 0.
    for (int i=0; i<currentStats.length; i++)
      if (currentStats[bestindex] < currentStats[i])
        bestindex = i;

    // fall back to GuessFactor 0 without enough data, against a still enemy, or at close range
    if ( wavesHit < 50 || e.getVelocity() == 0 || e.getDistance() < 100 )
      bestindex = 15;
   
    // guessfactor = (bin - 15) / 15, so bin 25 gives 0.667 and bin 0 gives -1.
    double guessfactor = (double)(bestindex - (stats[0].length - 1) / 2) 
                             / ((stats[0].length - 1) / 2);

    // The offset is mirrored by eDirection so one bin serves both orbit directions.
    gfAngleOffset = eDirection * guessfactor * newWave.maxEscapeAngle();

    waves.add(newWave);
  }

  /********************************
   *    Movement Experimentation              
   ********************************/
  
  
  
  public void moveMusashi() {
    
    // Circle the enemy perpendicular to it, reversing before hitting a wall.

    double goalDirection = absBearing - (Math.PI / 2) * direction;
    Rectangle2D fieldRect = new Rectangle2D.Double(18, 18, getBattleFieldWidth()-36, getBattleFieldHeight()-36);
    // The point 40 px ahead on the orbit is tested against the field shrunk by 18 px on each side.
    if ( !fieldRect.contains(getX() + Math.sin(goalDirection) * 40,
    getY() + Math.cos(goalDirection) * 40) ) {
    
      // We're going to slam into a wall
      if ( !nearwall ) {
        direction *= -1;
        timeOfLastDirChange = getTime();
        nearwall = true;
      }
       
    } else {
      nearwall = false;
    }
    
    moveWithBackAsFront(100*direction, Math.toRadians(Math.toDegrees(absBearing)-90));
  }
  
  public void moveDodging() {

    // One chance in ten per tick of a random reversal, skipped while near a wall.
    if ( !nearwall && gen.nextInt(10) == 1 ) {
      direction *= -1;
      timeOfLastDirChange = getTime();
    }
    
    // This pushes forward only while the estimated enemy heat is in [coolRate, 2*coolRate), the
    // window just before it can fire again, and only after its second shot.
    if ( eGunHeat < 2*coolRate 
        && eRoundFired > 1 
          && eGunHeat >= coolRate ) {
            setAhead(10*direction);      // get in their face! :)
    }

    if ( !allBullets.isEmpty() ) {
    
      for ( int i=0; i < allBullets.size(); i++ ) {
        EBullet currBullet = (EBullet)allBullets.elementAt(i);
        
        /// update bullet positions
        double distRemaining = currBullet.update();
      
        // Only bullets with less than 100 px left trigger the dodge.
        if ( Math.abs(distRemaining) < 100 ) {
          
          // Start dodging
          if ( Math.abs(timeOfLastDirChange - getTime()) >= (eDist/currBullet.velocity) ) {
            direction *= -1;
            timeOfLastDirChange = getTime();
          }
          double goalDirection = absBearing - (Math.PI / 2) * direction;
          
          Rectangle2D fieldRect = new Rectangle2D.Double(18, 18, getBattleFieldWidth()-36, getBattleFieldHeight()-36);
          if ( !fieldRect.contains(getX() + Math.sin(goalDirection) * 120,
          getY() + Math.cos(goalDirection) * 120) ) {
  
            // Only reverse at the wall when the enemy is near the edge too
            Rectangle2D eFieldRect = new Rectangle2D.Double(150, 150, getBattleFieldWidth()-300, getBattleFieldHeight()-300);
            // The enemy rectangle is inset 150 px, so wall reversal happens only when the enemy is
            // within 150 px of an edge.
            if ( !eFieldRect.contains(enemyX, enemyY) ) {
              if ( !fieldRect.contains(getX() + Math.sin(goalDirection) * 40,
                  getY() + Math.cos(goalDirection) * 40) ) {
                
                // We're going to slam into a wall
                if ( !nearwall ) {
                  direction *= -1;
                  timeOfLastDirChange = getTime();
                  nearwall = true;
                }
                 
              } else {
                nearwall = false;
              }
            } else {
              adjustForWall = true;
            }
            
          } else {
            adjustForWall = false;
            nearwall = false; // reassure the nearwall is recomputed
          }
  
          double turn = Utils.normalRelativeAngle(goalDirection - getHeadingRadians());
      
          // A goal behind the robot is reached by turning the opposite way and backing up.
          if (Math.abs(turn) > Math.PI / 2) {
            turn = Utils.normalRelativeAngle(turn + Math.PI);
            setBack(gen.nextInt(100)+50);
          }
          else {
            setAhead(gen.nextInt(100)+50);
          }
          
          // Corner checking
          Rectangle2D.Double llCorner = new Rectangle2D.Double(0, 0, 150, 150);
          Rectangle2D.Double lrCorner = new Rectangle2D.Double(getBattleFieldWidth()-150, 0, getBattleFieldWidth(), 150);
          Rectangle2D.Double ulCorner = new Rectangle2D.Double(0, getBattleFieldHeight()-150, 150, getBattleFieldHeight());
          Rectangle2D.Double urCorner = new Rectangle2D.Double(getBattleFieldWidth()-150, getBattleFieldHeight()-150, getBattleFieldWidth(), getBattleFieldHeight());

          if ( (llCorner.contains(getX(), getY()) && !llCorner.contains(enemyX, enemyY)) ||
            (lrCorner.contains(getX(), getY()) && !lrCorner.contains(enemyX, enemyY)) ||
            (ulCorner.contains(getX(), getY()) && !ulCorner.contains(enemyX, enemyY)) ||
            (urCorner.contains(getX(), getY()) && !urCorner.contains(enemyX, enemyY)) ) 
          { 
          
            // if I'm cornered and they aren't, 
            // fling myself out!

            setTurnRight(Math.toDegrees(turn) + (20*direction));
            
          } else {
            setTurnRightRadians(turn);
          }
        }
      }
    }
  }
  
  void moveWithBackAsFront(double distance, double bearing) {
    // turn the shorter way and drive backwards when the goal is behind
    
    double angle = Utils.normalRelativeAngle(bearing - getHeadingRadians());
    // atan(tan(x)) folds the turn into (-90, 90) degrees. When folding changed the angle (by 180
    // degrees, not by rounding), the goal is behind, so the robot backs up instead: 2.5 rad
    // becomes about -0.64 rad and it reverses.
    double turnAngle = Math.atan(Math.tan(angle));
    setTurnRightRadians(turnAngle);
    int direction = (Math.abs(angle - turnAngle) < Math.PI / 2) ? 1 : -1;
    setAhead(distance * direction);
  }
 
}
