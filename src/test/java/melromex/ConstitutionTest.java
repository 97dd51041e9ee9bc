package melromex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import robocode.ScannedRobotEvent;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

/**
 * Constitution driven scan by scan, on a peer that stands still at (400, 300) facing north.
 */
class ConstitutionTest {
  
  Map<String, Object> peer = new HashMap<>(Map.of("getX", 400.0, "getY", 300.0, "getBattleFieldWidth", 800.0,
      "getBattleFieldHeight", 600.0, "getEnergy", 100.0, "getGunCoolingRate", 0.1, "getTime", 100L));
  Constitution robot = new Constitution();
  
  /** Sets up the round as run() does, up to the end of its first tick. */
  void startRound() {
    robot.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { IAdvancedRobotPeer.class }, (proxy, method, args) -> {
          String name = method.getName();
          if ( name.equals("execute") )
            throw new IllegalStateException("end of tick");
          if ( name.startsWith("set") ) {
            peer.put(name, args[0]);
            return null;
          }
          Class<?> type = method.getReturnType();
          return peer.getOrDefault(name, type == double.class ? (Object)0.0 : type == long.class ? (Object)0L : type == int.class ? (Object)0 : null);
        }));
    robot.out = new PrintStream(OutputStream.nullOutputStream());
    assertThrows(IllegalStateException.class, robot::run);
  }
  
  void scan(double energy) {
    robot.onScannedRobot(new ScannedRobotEvent("sample.Crazy", energy, 0, 200, 1, 8, false));
  }
  
  @Test
  void aimsWithTheBestVirtualGunFromThe31stBullet() {
    startRound();
    robot.myVGuns.gunValues[5] = 10; // GuessFactor
    
    Constitution.bulletsFired = 0;
    scan(100);
    assertNotEquals(5, robot.fireMethod);
    
    Constitution.bulletsFired = 30;
    scan(100);
    assertEquals(5, robot.fireMethod);
  }
  
  @Test
  void tracksAnEnemyBulletAndDodgesItsLast100px() {
    startRound();
    scan(100);
    scan(100);
    scan(98); // power 2: 14 px a tick over the 200 px from where the enemy was two scans ago
    assertEquals(1, robot.allBullets.size());
    
    peer.put("getTime", 200L);
    peer.remove("setMove");
    robot.nearwall = true; // no random reversals
    for ( int tick=0; tick < 7; tick++ )
      robot.moveDodging();
    assertEquals(1, robot.direction);
    assertNull(peer.get("setMove"));
    
    robot.moveDodging(); // 88 px to go
    assertEquals(-1, robot.direction);
    assertNotNull(peer.get("setMove"));
  }
  
  @Test
  void patternGunReplaysTheArcThatFollowedTheLastMatchOfTheLatestVelocities() {
    startRound();
    double[] run = { 1, 3, 5, 7, 2, 4, 6, 8, 1, 4, 7, 2, 5, 8, 3, 6, 1, 5, 2, 6 };
    double[] after = { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
    // the enemy, due east and heading south, moves clockwise round the robot at its full velocity
    for ( double[] part : new double[][] { run, after, run } ) {
      for ( double velocity : part )
        robot.onScannedRobot(new ScannedRobotEvent("sample.Crazy", 100, Math.PI / 2, 200, Math.PI, velocity, false));
    }
    // a bullet of power 1.99 takes 14 ticks over 200 px: the 14 ticks that followed the run
    assertEquals(14 * 3, robot.arcAtHit - robot.arcAtMatchEnd, 1e-9);
    
    // at 400 px it takes 28 ticks, but only 25 were recorded after the last match: the window
    // moves back 3 ticks, to the last 5 + 2 + 6 of the matched run
    for ( double[] part : new double[][] { run, { 3, 3, 3, 3, 3 }, run } ) {
      for ( double velocity : part )
        robot.onScannedRobot(new ScannedRobotEvent("sample.Crazy", 100, Math.PI / 2, 400, Math.PI, velocity, false));
    }
    assertEquals(13 + 5 * 3 + 86, robot.arcAtHit - robot.arcAtMatchEnd, 1e-9);
  }
  
  @Test
  void orbitsForwardWhenTheOrbitIsAhead() {
    startRound();
    // enemy 85 degrees to the right: the orbit heads 5 degrees left, ahead of the robot
    robot.onScannedRobot(new ScannedRobotEvent("sample.Crazy", 100, Math.toRadians(85), 200, 0, 0, false));
    robot.moveMusashi();
    assertEquals(100.0 * robot.direction, peer.get("setMove"));
  }
}
