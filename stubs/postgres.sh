#!/usr/bin/env bash
# Stand-in for the host platform's database: installs PostgreSQL when missing, starts it, makes the role and the
# database pod once, and applies the job's table schema. Run as root.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
version=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main
pg_ctlcluster "$version" main status >/dev/null || pg_ctlcluster "$version" main start
admin() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA -c "$1"; }
[ "$(admin "select 1 from pg_roles where rolname = 'pod'")" = 1 ] || admin "create role pod login password 'pod'"
[ "$(admin "select 1 from pg_database where datname = 'pod'")" = 1 ] || admin "create database pod owner pod"
PGPASSWORD=pod PGOPTIONS="-c client_min_messages=warning" psql -v ON_ERROR_STOP=1 -q -h localhost -U pod -d pod -f src/main/resources/ct_pod_event.sql
