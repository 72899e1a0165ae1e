#!/usr/bin/env bash
# Installs Debian's aapt and the Android framework resources that the build links against,
# where they are missing.
set -euo pipefail
if command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
    exit 0
fi
sudo=$([ "$(id -u)" = 0 ] || echo sudo)
$sudo apt-get update
$sudo apt-get install -y --no-install-recommends aapt android-framework-res
