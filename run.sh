#!/bin/bash
# Builds the jar and starts the MIDlet in MicroEmulator at 176x208 (or the MIDlet class given).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "$(cat target/classpath.txt)" org.microemu.app.Main --rms file \
    --appclasspath target/GloftRF09.jar --propertiesjad GloftRF09.jad --resizableDevice 176 208 "${1:-GloftRF09}"
