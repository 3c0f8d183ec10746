package mediastub;

import com.zaltatro.svplayer.JniUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands for loading the player/recorder native libraries (svplayer.JniUtils): the host has no
 * .so files, and their native parts are stood in for by the other shadows here and by
 * instrumentedPackages, so the libraries count as loaded and the recorder gets its controller.
 */
@Implements(JniUtils.class)
public class ShadowSvPlayerJniUtils {

    @Implementation
    protected static boolean loadLibrarys() {
        return true;
    }
}
