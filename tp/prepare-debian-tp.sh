#!/bin/sh
# Builds tp/debian-extra: the third-party OSGi bundles Debian ships in /usr/share/java
# (symlinked), plus a copy of Debian's SWT whose stale Bundle-Version (3.114.100) is
# corrected to 3.122.0 (the jar is SWT of Eclipse 4.26).
set -e
here=$(cd "$(dirname "$0")" && pwd)
out="$here/debian-extra"
rm -rf "$out"; mkdir -p "$out"
J=/usr/share/java
for f in org.apache.felix.scr.jar batik-css.jar batik-util.jar batik-i18n.jar batik-gui-util.jar \
         sac.jar icu4j.jar atinject-jsr330-api.jar geronimo-annotation-1.3-spec.jar \
         jna.jar jna-platform.jar xz.jar commons-jxpath.jar servlet-api.jar; do
  ln -s "$(readlink -f "$J/$f")" "$out/$f"
done
tmp=$(mktemp -d)
cp "$(readlink -f /usr/lib/java/swt-gtk-4.17.0.jar)" "$out/org.eclipse.swt_3.122.0.jar"
printf 'Bundle-Version: 3.122.0\n' > "$tmp/mf"
jar ufm "$out/org.eclipse.swt_3.122.0.jar" "$tmp/mf" 2>/dev/null
rm -rf "$tmp"
echo "prepared $out"
