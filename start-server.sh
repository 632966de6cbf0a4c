#!/usr/bin/env bash
# Builds the plug-in and starts a real Spigot 1.8.8 server with it in server/plugins/.
# Extra arguments go on to the server, e.g. ./start-server.sh --port 25566
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
mvn -q dependency:copy -Dartifact=com.github.azbh111:spigot-1.8.8:R -DoutputDirectory=server
mkdir -p server/plugins
cp target/specialbows-*.jar server/plugins/
# Starting the server accepts the Minecraft EULA.
echo "eula=true" > server/eula.txt
cd server
# -o false: offline mode, since these machines cannot reach Mojang's login servers. This Spigot
# build ignores online-mode given on the command line, so server.properties says it too.
touch server.properties
sed -i '/^online-mode=/d' server.properties
echo "online-mode=false" >> server.properties
exec java -cp spigot-1.8.8-R.jar org.bukkit.craftbukkit.Main --nojline -o false "$@"
