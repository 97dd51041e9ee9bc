/*
 * Checks the wave classes on one layout: each wave leaves (400, 100) at speed 14 and the enemy
 * stands 300 px off on a chosen bearing, so the wave is short at tick 21 (294 px) and arrives at
 * tick 22 (308 px). The laser and GuessFactor cases run for both directions, so mirroring shows as
 * a sign flip.
 */
package melromex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Waves of power 2 (14 px a tick) fired at time 0 from (400, 100), reaching an enemy 300 px away
 * at tick 22.
 */
class WavesTest {
  
  /**
   * Uses sin for x and cos for y, so that bearingTo returns the angle given.
   */
  static double enemyX(double angle) { return 400 + 300 * Math.sin(angle); }
  static double enemyY(double angle) { return 100 + 300 * Math.cos(angle); }
  
  @Test
  void virtualGunsScoreOnlyPredictionsWithinTheEnemysWidthOnceTheWaveArrives() {
    VGunBattery guns = new VGunBattery(600, 800);
    // the enemy, due north, is 3.4 degrees wide each side of its centre
    guns.addBullet(400, 100, 0, 2, 1, 0, 0, 0, 8, 0, 3, -3.5, 359, 180, -2);
    
    assertNull(guns.checkBullets(null, enemyX(0), enemyY(0), 21, 300));
    assertArrayEquals(new int[6], guns.gunValues);
    
    // The half-width is atan(18/300), about 3.43 degrees, so 0, 3, 359 (normalized to -1) and -2
    // hit, while -3.5 and 180 miss.
    VBullet hit = guns.checkBullets(null, enemyX(0), enemyY(0), 22, 300);
    assertEquals(400, hit.startx);
    assertArrayEquals(new int[] { 1, 1, 0, 1, 0, 1 }, guns.gunValues);
    assertEquals(-3.5, guns.cPredictedAngle);
    // The wave that arrived was removed, so nothing is left to score.
    assertNull(guns.checkBullets(null, enemyX(0), enemyY(0), 23, 300));
    
    guns.gunValues = new int[] { 2, 4, 7, 1, 0, 3 };
    assertEquals(2, guns.returnBestGun());
  }
  
  @Test
  void laserOffsetsAreMirroredByTheEnemysDirection() {
    for ( int direction : new int[] { 1, -1 } ) {
      Vector offsets = new Vector();
      LaserBullet laser = new LaserBullet(400, 100, 0, 2, 0, direction, offsets);
      
      assertFalse(laser.checkHit(enemyX(0.1), enemyY(0.1), 21));
      assertTrue(offsets.isEmpty());
      assertTrue(laser.checkHit(enemyX(0.1), enemyY(0.1), 22));
      assertEquals(0.1 * direction, (Double)offsets.get(0), 1e-9);
    }
  }
  
  @Test
  void guessFactorBinsAreMirroredByTheEnemysDirectionAndKeptWithinTheEscapeAngle() {
    double escape = Math.asin(8 / 14.0);
    for ( int direction : new int[] { 1, -1 } ) {
      int[] bins = new int[31];
      assertFalse(new WaveBullet(400, 100, 0, 2, direction, 0, bins).checkHit(enemyX(0.4 * escape), enemyY(0.4 * escape), 21));
      assertArrayEquals(new int[31], bins);
      
      assertTrue(new WaveBullet(400, 100, 0, 2, direction, 0, bins).checkHit(enemyX(0.4 * escape), enemyY(0.4 * escape), 22));
      // Guess factor 0.4 goes to bin round(15 * 1.4) = 21, or 9 when mirrored.
      assertEquals(1, bins[15 + 6 * direction]);
      assertTrue(new WaveBullet(400, 100, 0, 2, direction, 0, bins).checkHit(enemyX(1.5 * escape), enemyY(1.5 * escape), 22));
      // 1.5 times the escape angle is clamped to guess factor 1, bin 30, or bin 0 when mirrored.
      assertEquals(1, bins[15 + 15 * direction]);
    }
  }
  
  @Test
  void anEnemyBulletsDistanceToGoFallsByItsSpeedEachTick() {
    EBullet bullet = new EBullet(400, 100, 400, 400, 300, 2);
    assertEquals(286, bullet.update());
    assertEquals(272, bullet.update());
  }
}
