/*
 * Replaces Robolectric's AssetManager identifier lookup on SDK 35 and 36. A name such as
 * "@drawable/sun" loses its "@" and becomes "drawable/sun" before ShadowArscAssetManager10
 * resolves it. Other names, and null, pass through unchanged.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.content.res.AssetManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/** Robolectric's Java port of ExtractResourceName lacks AOSP's "skip a leading '@'"; add it back. */
@Implements(value = AssetManager.class, minSdk = 35, maxSdk = 36)
public class AtNameAssetManager extends ShadowArscAssetManager14 {
    @Implementation
    protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
        if (name != null && name.startsWith("@")) name = name.substring(1);
        return ShadowArscAssetManager10.nativeGetResourceIdentifier(ptr, name, defType, defPackage);
    }
}
