#!/usr/bin/env bash
# Starts the app in its host (Robolectric) against the stand-in monitoring server of stubs/server,
# starting that server on 127.0.0.1:9059 unless something listens there already; a server it starts
# is stopped when the launcher ends. Build first with `mvn -B test` (or `mvn -B test-compile`).
# Commands are read from standard input (see README.md).
set -euo pipefail
cd "$(dirname "$0")"
if ! (exec 3<>/dev/tcp/127.0.0.1/9059) 2>/dev/null; then
  java stubs/server/MonitorServer.java 9059 stubs/server/stations.txt > target/monitor-server.log 2>&1 < /dev/null &
  trap "kill $! 2>/dev/null && wait $! || true" EXIT
  for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/9059) 2>/dev/null && break; sleep 0.2; done
fi
[ -f target/test-classpath.txt ] || mvn -B -q -Dstyle.color=never dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt >&2
java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/test-classpath.txt)" \
  com.android.electric.AppLauncher 2> target/launcher.log
