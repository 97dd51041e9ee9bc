package melromex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Battles run by Robocode's own engine, with Constitution loaded from the robot folder that the
 * build lays out (ROBOTPATH, as robocode.sh uses it).
 */
class ConstitutionBattleTest {
  
  record Battle(StringBuilder output, BattleResults[] results) {}
  
  static Battle duck;
  
  static Battle fight(String enemy, int rounds) throws Exception {
    // 1 s a turn, so that no turn is skipped on a slow machine. (The debug property would lift the
    // limit too, but then a robot that starts a round quickly can keep the battle waiting 10 min.)
    Files.createDirectories(Path.of("target/robocode-tests/config"));
    Files.writeString(Path.of("target/robocode-tests/config/robocode.properties"), "robocode.cpu.constant=1000000000\n");
    
    Battle battle = new Battle(new StringBuilder(), new BattleResults[1]);
    RobocodeEngine engine = new RobocodeEngine(new File("target/robocode-tests"));
    engine.addBattleListener(new BattleAdaptor() {
      public void onTurnEnded(TurnEndedEvent event) {
        for ( IRobotSnapshot robot : event.getTurnSnapshot().getRobots() ) {
          if ( robot.getName().startsWith("melromex.Constitution") )
            battle.output.append(robot.getOutputStreamSnapshot());
        }
      }
      public void onBattleCompleted(BattleCompletedEvent event) {
        for ( BattleResults r : event.getIndexedResults() ) {
          if ( r.getTeamLeaderName().startsWith("melromex.Constitution") )
            battle.results[0] = r;
        }
      }
    });
    engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
        engine.getLocalRepository("melromex.Constitution*," + enemy)), true);
    engine.close();
    return battle;
  }
  
  @BeforeAll
  static void fightSittingDuck() throws Exception {
    duck = fight("sample.SittingDuck", 3);
  }
  
  @Test
  void winsEveryRoundAgainstSittingDuck() {
    assertEquals(3, duck.results[0].getFirsts());
    assertTrue(duck.results[0].getBulletDamage() > 0);
    assertFalse(duck.output.toString().contains("Exception"));
  }
  
  @Test
  void virtualBulletsScoreEveryGunThatHitsTheDuck() {
    String output = duck.output.toString();
    assertTrue(output.contains("Hit: "));
    assertTrue(output.contains("H= 1 Li= 1 C= 1 La= 1 PM= 1 GF= 1\n"));
    assertTrue(output.contains("H= 20 Li= 20 C= 20 La= 20 PM= 20 GF= 20\n"));
  }
  
  @Test
  void laserAndGuessFactorGunsAimWithTheHitsTheyRecorded() throws Exception {
    String output = fight("sample.SpinBot", 3).output.toString();
    // a gun that aims with recorded offsets predicts other bearings than head-on
    assertTrue(aimsOffHeadOn(output, "Laser at "));
    assertTrue(aimsOffHeadOn(output, "GF at "));
  }
  
  static boolean aimsOffHeadOn(String output, String gun) {
    String headOn = "";
    for ( String line : output.split("\n") ) {
      if ( line.startsWith("HeadOn at ") )
        headOn = line.split(" ")[2];
      else if ( line.startsWith(gun) && !line.split(" ")[2].equals(headOn) )
        return true;
    }
    return false;
  }
}
