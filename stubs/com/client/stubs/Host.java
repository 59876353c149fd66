/*
 * Host stand-in (Robolectric): prepares what a device gives the app and Robolectric lacks. It turns
 * off the SDK-sandbox flag that LocalActivityManager trips over, registers the contacts provider
 * stand-in and starts the backend stand-in on the app's server setting.
 */
package com.client.stubs;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.client.login.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public final class Host {
    private static BackendServer backend;

    private Host() {
    }

    /** Call before the first activity starts; returns the running backend stand-in. */
    public static synchronized BackendServer prepare() throws Exception {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        if (backend == null) {
            Context context = RuntimeEnvironment.getApplication();
            backend = BackendServer.start(Uri.parse(context.getString(R.string.serverUrl)).getPort(), "1.0.0");
        }
        return backend;
    }
}
