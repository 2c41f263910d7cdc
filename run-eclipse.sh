#!/bin/sh
# Starts the Eclipse 4.26 IDE workbench on the current display with the built bundle
# com.bea.workshop.common.ui, its example and every further bundle jar named on the command line.
#   ./run-eclipse.sh [-data WORKSPACE] [BUNDLE.jar ...]
# Without -data a new workspace folder is made. Run the README's build command first.
set -e
here=$(cd "$(dirname "$0")" && pwd)
repo=${MAVEN_REPO:-$HOME/.m2/repository}
workspace=
if [ "$1" = "-data" ]; then workspace=$2; shift 2; fi
[ -n "$workspace" ] || workspace=$(mktemp -d /tmp/common-ui-workspace.XXXXXX)
mkdir -p "$workspace"
config=$(mktemp -d /tmp/common-ui-configuration.XXXXXX)

bundles=
add() { bundles="$bundles${bundles:+,}reference:file:$1$2"; }
for f in /usr/lib/eclipse/plugins/*.jar "$here"/tp/debian-extra/*.jar; do
  case $(basename "$f") in
    org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) ;;
    org.apache.felix.scr.jar|org.eclipse.equinox.event_*) add "$(readlink -f "$f")" @2:start ;;
    org.eclipse.core.runtime_*) add "$f" @start ;;
    *) add "$(readlink -f "$f")" ;;
  esac
done
for f in org/eclipse/gef/3.2.100-v20070620/gef-3.2.100-v20070620.jar \
         org/eclipse/draw2d/3.2.100-v20070529/draw2d-3.2.100-v20070529.jar \
         org/osgi/org.osgi.service.event/1.4.1/org.osgi.service.event-1.4.1.jar \
         org/osgi/org.osgi.service.prefs/1.1.2/org.osgi.service.prefs-1.1.2.jar \
         org/osgi/org.osgi.util.promise/1.2.0/org.osgi.util.promise-1.2.0.jar \
         org/osgi/org.osgi.util.function/1.2.0/org.osgi.util.function-1.2.0.jar \
         org/bouncycastle/bcpg-jdk18on/1.72/bcpg-jdk18on-1.72.jar \
         org/bouncycastle/bcprov-jdk18on/1.72/bcprov-jdk18on-1.72.jar; do
  add "$repo/$f"
done
for f in "$here"/com.bea.workshop.common.ui/target/com.bea.workshop.common.ui-*.jar \
         "$here"/com.bea.workshop.common.ui.example/target/com.bea.workshop.common.ui.example-*.jar "$@"; do
  add "$(readlink -f "$f")" @start
done

cat > "$config/config.ini" <<INI
osgi.framework=file:$(ls /usr/lib/eclipse/plugins/org.eclipse.osgi_*.jar)
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
INI
exec java -jar /usr/lib/eclipse/plugins/org.eclipse.equinox.launcher_*.jar \
  -configuration "$config" -data "$workspace" -consoleLog
