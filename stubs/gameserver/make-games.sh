#!/bin/sh
# Stand-in for the game-file server's files: builds the .rpgame files listed in index.properties and
# the default game shipped with the main code. A .rpgame is a zip of the entries "properties"
# (gameName, and source for a source file) and "content" (a game-settings XML document).
set -e
cd "$(dirname "$0")"
pack() { # pack FILE GAME-NAME SOURCE-NAME XML
    d=$(mktemp -d)
    printf 'gameName=%s\n' "$2" > "$d/properties"
    if [ -n "$3" ]; then printf 'source=%s\n' "$3" >> "$d/properties"; fi
    printf '%s\n' "$4" > "$d/content"
    rm -f "$1"
    (cd "$d" && zip -q -X game.zip properties content)
    mv "$d/game.zip" "$1"
    rm -r "$d"
}
set1() { # set1 NAME TYPE PROPERTY: a property set with one STRING property
    printf '  <property-set name="%s" type="%s">\n    <property name="%s" type="STRING"/>\n  </property-set>' "$1" "$2" "$3"
}
pack ../../src/main/resources/net/renrolor/chartool/resources/default.rpgame "Default Game" "" \
    "<game-settings name=\"Default Game\">
$(set1 character character name)
</game-settings>"
pack fantasy.rpgame "Fantasy Heroes" "" "<game-settings name=\"Fantasy Heroes\">
$(set1 hero hero name)
</game-settings>"
pack fantasy-magic.rpgame "Fantasy Heroes" "Magic" "<game-settings>
$(set1 spell spell name)
</game-settings>"
pack space.rpgame "Space Opera" "" "<game-settings name=\"Space Opera\">
$(set1 pilot pilot name)
</game-settings>"
