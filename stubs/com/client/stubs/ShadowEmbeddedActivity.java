/*
 * Host stand-in (Robolectric): Robolectric's ShadowActivity answers getParent() from a field of its
 * own, so an activity embedded by LocalActivityManager would see no parent. This shadow answers
 * with the real mParent, as a device does.
 */
package com.client.stubs;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    public final Activity getParent() {
        return ReflectionHelpers.getField(realActivity, "mParent");
    }
}
