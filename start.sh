#!/bin/sh
# Le démarrage : l'application sous Robolectric, les actions de l'utilisateur lues sur l'entrée
# standard (voir README). Les réglages (-Ddetecto.nom=NOM, -Ddetecto.appairee=false) vont à la JVM.
cd "$(dirname "$0")" || exit 1
mvn -q test-compile </dev/null >&2 || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false "$@" \
	-cp "target/test-classes:target/classes:$(cat target/classpath.txt)" telephone.Demarrage
