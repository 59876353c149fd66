/*
 * Checks the plain helpers the screens rely on, calling each one directly and comparing its
 * output. The helpers cover phone number validation and normalising, pinyin conversion of names,
 * list joining, the contact type adapter's item ids, and the version comparison in UpdateManager.
 * Only the version check needs an activity, built with Robolectric, because it answers with a
 * toast or a dialog.
 */
package com.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.client.common.ChineseUtils;
import com.client.common.PhoneUtil;
import com.client.common.StringUtils;
import com.client.contact.ContactItemTypesAdapter;
import com.client.login.R;
import com.client.ui.UpdateManager;
import com.client.util.Cn2Spell;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on: numbers, pinyin, joining, type rows and the version check. */
public class RulesTest extends AppTestBase {

    @Test
    public void mobileNumbersAreValidatedAndSentBare() {
        // The cases show that separators and a leading +86 or 86 are tolerated around an
        // eleven-digit number starting with 1, while ten digits, a leading 2 or an empty string
        // fail.
        assertTrue(PhoneUtil.validUserPhone("13800138000"));
        assertTrue(PhoneUtil.validUserPhone("138 0013-8000"));
        assertTrue(PhoneUtil.validUserPhone("+86 138 0013 8000"));
        assertTrue(PhoneUtil.validUserPhone("8613800138000"));
        assertFalse(PhoneUtil.validUserPhone("1380013800"));
        assertFalse(PhoneUtil.validUserPhone("23800138000"));
        assertFalse(PhoneUtil.validUserPhone(""));
        // getUserPhone drops the country code and the separators, so "+86 138-0013-8000" becomes
        // 13800138000.
        assertEquals("13800138000", PhoneUtil.getUserPhone("+86 138-0013-8000"));
    }

    @Test
    public void pinyinOfChineseMixedEmptyAndNullNames() {
        // converterToSpellWithHeader capitalises the first letter of each syllable, and
        // getPositions returns the index of each capital: a two-syllable spelling with capitals at
        // 0 and 5 gives {0, 5}.
        assertEquals("ZhangSan", Cn2Spell.converterToSpellWithHeader("张三"));
        assertEquals("zs", Cn2Spell.converterToFirstSpell("张三"));
        assertArrayEquals(new int[] {0, 5}, Cn2Spell.getPositions("ZhangSan"));
        // Latin letters pass through unchanged and mix with converted characters, and null or
        // empty input gives an empty result.
        assertEquals("Tom", Cn2Spell.converterToSpellWithHeader("Tom"));
        assertEquals("LiTom", Cn2Spell.converterToSpellWithHeader("李Tom"));
        assertEquals("", Cn2Spell.converterToSpellWithHeader(null));
        assertEquals("", Cn2Spell.converterToFirstSpell(""));
        assertEquals(0, Cn2Spell.getPositions(null).length);

        // getPinYinName lowercases its output and keeps spaces; for empty or null input it still
        // returns some non-empty text.
        assertEquals("zhangsan", ChineseUtils.getPinYinName("张三"));
        assertEquals("li tom", ChineseUtils.getPinYinName("李 Tom"));
        assertFalse(ChineseUtils.getPinYinName("").isEmpty());
        assertFalse(ChineseUtils.getPinYinName(null).isEmpty());
    }

    @Test
    public void joinSeparatesSeveralItemsAndGivesEmptyForNone() {
        assertEquals("1,2,3", StringUtils.join(Arrays.asList("1", "2", "3"), ","));
        assertEquals("", StringUtils.join(Collections.<String>emptyList(), ","));
    }

    @Test
    public void typeRowsGiveTheirTypeAsItemId() {
        // HashMap order is unspecified, so the loop checks that each row's item id maps back to
        // that row's label instead of checking fixed positions.
        HashMap<Integer, String> types = new HashMap<>();
        types.put(Phone.TYPE_MOBILE, "手机");
        types.put(Phone.TYPE_WORK, "工作");
        ContactItemTypesAdapter adapter = new ContactItemTypesAdapter(app, types);
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals(types.get((int) adapter.getItemId(i)), adapter.getItem(i));
        }
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersion() throws Exception {
        // A bare activity is enough to host the toast and the dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Equal versions give the no-update toast and no dialog; a higher server version, 1.0.1
        // against 1.0.0, shows the offer dialog with the update title.
        new UpdateManager(activity, "1.0.0", new JSONObject("{\"versionNum\":\"1.0.0\"}")).checkUpdate();
        assertEquals(app.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        new UpdateManager(activity, "1.0.0", new JSONObject("{\"versionNum\":\"1.0.1\"}")).checkUpdate();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.soft_update_title), shadowOf(offer).getTitle().toString());
    }
}
