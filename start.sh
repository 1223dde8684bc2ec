#!/bin/sh
# Builds the jar and starts the applet in IcedTea-Web (javaws) against the stand-in DOS console server.
# Needs root, for port 81, and a display: run it as xvfb-run -a sh start.sh where there is none.
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
home=$(mktemp -d)
echo 'grant codeBase "http://localhost:8000/-" {
	permission java.net.SocketPermission "localhost:81", "connect";
};' > "$home/.java.policy"
java stubs/DosConsoleServer.java & server=$!
python3 -m http.server 8000 --bind 127.0.0.1 >/dev/null 2>&1 & web=$!
sleep 3
javaws -Xnofork -Xtrustall -J-Duser.home="$home" http://localhost:8000/DosConsole.jnlp
kill $server $web
