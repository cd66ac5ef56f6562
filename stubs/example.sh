#!/usr/bin/env bash
# Runs the example host (stand-in game) against the LLM stand-in server, both from stubs/:
#   bash stubs/example.sh [game folder, default run]
# A new game folder gets an options.txt that selects Polish as the game language.
# The server binds 127.0.0.1:443, which needs root.
set -e
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
game="${1:-run}"
[ -f "$game/options.txt" ] || { mkdir -p "$game"; echo "lang:pl_pl" > "$game/options.txt"; }
classpath="target/classes:$(cat target/classpath.txt)"
java -cp "$classpath" standin.LlmServer &
trap 'kill $!' EXIT
sleep 2
java -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/llm-standin.p12 -Djavax.net.ssl.trustStorePassword=standin \
    -cp "$classpath" standin.ExampleHost stubs/example-quests.json "$game"
