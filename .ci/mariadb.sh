#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it, and creates the databases and
# users named in the settings (app/src/main/webapp/WEB-INF/tpf.properties, the keyring's settings,
# and the test databases in pom.xml).
set -euo pipefail
if ! command -v mariadbd >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q >/dev/null
  apt-get install -y -q mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null 2>&1 || (mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld && (mysqld_safe >/dev/null 2>&1 &))
  for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS qm CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS qm_test CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS keyring CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS keyring_test CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'qm'@'localhost' IDENTIFIED BY 'qm';
CREATE USER IF NOT EXISTS 'keyring'@'localhost' IDENTIFIED BY 'keyring';
GRANT ALL ON qm.* TO 'qm'@'localhost';
GRANT ALL ON qm_test.* TO 'qm'@'localhost';
GRANT ALL ON keyring.* TO 'keyring'@'localhost';
GRANT ALL ON keyring_test.* TO 'keyring'@'localhost';
FLUSH PRIVILEGES;
SQL
echo "MariaDB is up"
