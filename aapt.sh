# Run by exec-maven-plugin in generate-sources, from the project dir.
# $1 = extra app packages (colon separated) that also get an R class from src/main/res.
set -eu
cd target
S=""
for a in aars/*.aar; do                      # copied here by dependency:copy-dependencies
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    # AAR code goes straight into target/classes: javac and surefire both see it there
    if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
  done
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
done
# each AAR's manifest package gets an R class too (library code reads e.g. android.support.v7.recyclerview.R)
PKGS=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' aars/*/AndroidManifest.xml | sort -u | paste -sd: -)
A=""; if [ -d ../src/main/assets ]; then A="-A ../src/main/assets"; fi
mkdir -p generated-sources/r nosources
aapt package -f -m --auto-add-overlay \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS${1:+:$1}" \
  -J generated-sources/r -F resources.ap_
