#!/usr/bin/env bash
# Makes this machine ready for the program and its tests, then runs the given command:
# the PC/SC daemon (Debian's pcscd) with Debian's virtual reader driver (vsmartcard-vpcd),
# the stand-in NTAG203 tag (stubs/VirtualNtag203.java) in the reader "Virtual PCD 00 00",
# and, where no display is set, Xvfb for the window.
# Use: bash stubs/host.sh COMMAND...   (the stand-in's port: VPCD_PORT, 35963 by default)
set -e
cd "$(dirname "$0")/.."
port="${VPCD_PORT:-35963}"

missing=""
for package in pcscd vsmartcard-vpcd xvfb; do
	dpkg-query -W -f='${Status}' "$package" 2>/dev/null | grep -q "ok installed" || missing="$missing $package"
done
if [ -n "$missing" ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing
fi

# A process that was just killed may linger as a zombie: it does not count as running.
running() { pgrep --runstates R,S,D "$@" >/dev/null; }

# Run files left by a pcscd that was killed would stop a new one from starting.
running -x pcscd || { rm -f /run/pcscd/pcscd.pid /run/pcscd/pcscd.comm; pcscd; }

if ! running -f VirtualNtag203.java; then
	log=/tmp/virtual-ntag203.log
	nohup java stubs/VirtualNtag203.java "$port" >"$log" 2>&1 &
	for i in $(seq 100); do
		grep -q connected "$log" && break
		sleep 0.2
	done
	grep -q connected "$log" || { cat "$log"; exit 1; }
fi

if [ -z "$DISPLAY" ]; then
	if ! running -f "Xvfb :99"; then
		rm -f /tmp/.X99-lock /tmp/.X11-unix/X99
		Xvfb :99 -screen 0 1280x1024x24 >/dev/null 2>&1 &
		for i in $(seq 50); do
			[ -e /tmp/.X11-unix/X99 ] && break
			sleep 0.2
		done
	fi
	export DISPLAY=:99
fi

exec "$@"
