#!/bin/sh
# Builds Constitution and starts Robocode 1.9.4.7 (from Maven Central) on battles/constitution.battle.
# Arguments go on to Robocode: -nodisplay -results FILE runs the battle headless, writes the results
# table to FILE and prints it. Robocode keeps its config/ under target/robocode and reads the robots
# from target/robots.
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/robocode.classpath
mkdir -p target/robocode
java --add-opens java.base/sun.net.www.protocol.jar=ALL-UNNAMED --add-opens java.desktop/sun.awt=ALL-UNNAMED \
  -DROBOTPATH="$PWD/target/robots" \
  -cp "$(cat target/robocode.classpath)" robocode.Robocode -cwd target/robocode -battle "$PWD/battles/constitution.battle" "$@"
while [ $# -gt 1 ]; do
  [ "$1" = -results ] && cat "$2"
  shift
done
