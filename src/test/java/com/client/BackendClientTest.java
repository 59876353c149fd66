/*
 * Registers a fresh number with UserControl, logs in with the right and then a wrong password, and
 * parses each reply as JSON whose "code" is "0" on success.
 */
package com.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.client.common.UserControl;

import org.json.JSONObject;
import org.junit.Test;

/** The app's own client against the backend stand-in. */
public class BackendClientTest extends AppTestBase {

    @Test
    public void registerThenLogInWithTheRightAndAWrongPassword() throws Exception {
        UserControl client = new UserControl(app);
        String phone = newPhone();
        JSONObject registered = new JSONObject(client.registerUser(phone, "pw123", "a@b.example", null));
        assertEquals("0", registered.getString("code"));

        JSONObject login = new JSONObject(client.loginUser(phone, "pw123"));
        assertEquals("0", login.getString("code"));
        // Registration and login must report the same userId, so both calls resolve to one
        // account.
        assertEquals(registered.getString("userId"), login.getString("userId"));

        JSONObject refused = new JSONObject(client.loginUser(phone, "wrong"));
        // Only a non-"0" code is required here; the refusal is pinned by its desc text instead.
        assertFalse(refused.getString("code").equals("0"));
        assertEquals("密码错误", refused.getString("desc"));
    }
}
