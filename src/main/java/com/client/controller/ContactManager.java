/*
 * Keeps the device's phone contacts in memory and searches them for a dialer-style lookup. One of
 * the two loaders reads every phone row through the contacts provider and stores the result in
 * savedContactList. Every lookup method then walks that list, so a loader must run before any
 * lookup. getPhoneContacts also fills in each contact's full and initial pinyin and their
 * keypad-digit forms (via convertPinyin2Num), which findByCombo and findByNumber match against.
 * Both search methods write match type, start and end back into the shared contact objects, so
 * each search overwrites the marks left by the previous one.
 */
package com.client.controller;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.client.module.PhoneContact;
import com.client.util.Cn2Spell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人管理类
 */
@SuppressLint("DefaultLocale")
public class ContactManager
{

    // 已保存的联系人
    public List<PhoneContact> savedContactList;

    /**
     * 提供号码返回名字
     * 
     * @param num
     * @return
     */
    public     String getNameByPhoneNumber(String num)
    {
        // A null number skips the search and yields the empty string, the same result as a number
        // no contact has.
        if (num != null)
        {
            for (PhoneContact tp : savedContactList)
            {
                // Needs an exact, whole-string match, so a number stored with spaces or a country
                // prefix will not equal a bare number.
                if (tp.getPhoneNumber().equals(num))
                {
                    return tp.getContactName();
                }
            }
        }

        // Returns the empty string rather than null, so callers can show the result directly.
        return "";
    }

    /**
     * 根据num匹配savedContactList,返回匹配的list
     * 
     * @param num
     * @return
     */
    @SuppressLint("DefaultLocale")
    public List<PhoneContact> findByCombo(String num)
    {
        List<PhoneContact> list = new ArrayList<PhoneContact>();
        // 若num为空则返回全部
        if (!num.equals(""))
        {
            // This one length is used for every kind of match, so matchEnd is always matchStart
            // plus the query length.
            int length = num.length();
            // 遍历联系人列表，若匹配成功则加入到返回列表中
            for (PhoneContact tp : savedContactList)
            {
            	// Tests run in a fixed order and the first hit wins: full pinyin anywhere,
            	// ignoring case (type 2); pinyin initials as a prefix (type 3); phone number
            	// anywhere (type 1); name anywhere (type 4). A contact that matches several ways
            	// records only the earliest type.
            	if( tp.getPinyinAll().toLowerCase().indexOf(num.toLowerCase()) != -1 ){
            		int start = tp.getPinyinAll().toLowerCase().indexOf(num.toLowerCase());
                	list.add(tp);
                    tp.setMatchType(2);
                    tp.setMatchStart(start);
                    tp.setMatchEnd(start + length);
            	}else if( tp.getPinyinSimple().indexOf(num) == 0){
                	list.add(tp);
                    tp.setMatchType(3);
                    tp.setMatchStart(0);
                    tp.setMatchEnd(length);
                }else if(tp.getPhoneNumber().indexOf(num) != -1){
                	int start = tp.getPhoneNumber().indexOf(num);
                	list.add(tp);
                    tp.setMatchType(1);
                    tp.setMatchStart(start);
                    tp.setMatchEnd(start + length);
                }else if(tp.getContactName().indexOf(num) != -1){
                	int start = tp.getContactName().indexOf(num);
                	list.add(tp);
                    tp.setMatchType(4);
                    tp.setMatchStart(start);
                    tp.setMatchEnd(start + length);
                }else{
                	// Non-matching contacts are left out of the result, but their earlier marks
                	// are cleared so no stale highlight remains on them.
                	tp.setMatchType(0);
                	tp.setMatchStart(0);
                	tp.setMatchEnd(0);
                }
            }
        }
        else
        {
            // An empty query returns every contact in list order with marks cleared; num must not
            // be null, since equals is called on it above.
            for (PhoneContact tp : savedContactList)
            {
            	tp.setMatchType(0);
            	tp.setMatchStart(0);
            	tp.setMatchEnd(0);
                list.add(tp);
            }
        }

        return list;
    }

    /**
     * 根据发送的号码查找表中对应的联系人
     * 
     * @param num
     * @return
     */
    public PhoneContact findByPhoneNumber(String num)
    {
        for (PhoneContact tp : savedContactList)
        {
            // Returns the first contact whose stored number contains num anywhere, so a short num
            // can hit an unrelated contact; null when none contains it.
            if (tp.getPhoneNumber().indexOf(num) != -1)
            {
                return tp;
            }
        }
        return null;
    }

    /**
     * <pre>
     * 根据输入的3*4的数字匹配联系人拼音对应的数字串或电话号码：
     * 拼音：  a  b  c  d  e  f  g  h  i  j  k  l  m  n  o  p  q  r  s  t  u  v  w  x  y  z
     * 数字：  2  2  2  3  3  3  4  4  4  5  5  5  6  6  6  7  7  7  7  8  8  8  9  9  9  9
     * </pre>
     * 
     * @param num
     * @return
     */
    public List<PhoneContact> findByNumber(String num)
    {
        List<PhoneContact> returnList;
        // An empty query returns savedContactList itself, not a new list, and leaves the match
        // marks from the previous search in place.
        if ("".equals(num))
        {
            returnList = savedContactList;
        }
        else
        {
            returnList = new ArrayList<PhoneContact>();

            int length = num.length();
            for (PhoneContact tp : savedContactList)
            {
            	// Example: typing 94 against a numberAll of 94264 finds index 0, giving matchType
            	// 2, matchStart 0 and matchEnd 2. Full-pinyin digits are tried first, then the
            	// initials' digits, then the raw phone number.
            	if( tp.getNumberAll().indexOf(num) != -1 ){
            		int start = tp.getNumberAll().indexOf(num);
                	returnList.add(tp);
                    tp.setMatchType(2);
                    tp.setMatchStart(start);
                    tp.setMatchEnd(start + length);
            	}else if( tp.getNumberSimple().indexOf(num) == 0){
                	returnList.add(tp);
                    tp.setMatchType(3);
                    tp.setMatchStart(0);
                    tp.setMatchEnd(length);
                }else if(tp.getPhoneNumber().indexOf(num) != -1){
                	int start = tp.getPhoneNumber().indexOf(num);
                	returnList.add(tp);
                    tp.setMatchType(1);
                    tp.setMatchStart(start);
                    tp.setMatchEnd(start + length);
                }else{
                	// Non-matches get their marks cleared, as in findByCombo.
                	tp.setMatchType(0);
                	tp.setMatchStart(0);
                	tp.setMatchEnd(0);
                }
            }
        }

        return returnList;
    }

    /**
     * 从手机通讯录读取联系人信息
     * 
     * @param context
     * @return 不包含拼音
     */
    public List<PhoneContact> getPhoneContactsWithoutPy(Context context)
    {
        // Unlike getPhoneContacts, this fills only number and name: pinyin, digit strings, id and
        // positions stay unset and the list is not sorted. It still replaces savedContactList.
        List<PhoneContact> wholeContactList = new ArrayList<PhoneContact>();
        
        // 内容提供者
        ContentResolver resolver = context.getContentResolver();
        // 内容提供者的uri
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // 获取手机联系人列表
        Cursor cursor = resolver.query(uri, null, null, null, null);
        // A null cursor leaves the list empty, and savedContactList then becomes that empty list.
        if (cursor != null)
        {
            // 获取数据
            while (cursor.moveToNext())
            {
                PhoneContact contact = new PhoneContact();
                // 获取电话号码
                contact.setPhoneNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                // 获取人员名
                contact.setContactName(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));

                wholeContactList.add(contact);
            }
            // 关闭游标
            cursor.close();
        }
        
        // 将已保存联系人置入
        savedContactList = wholeContactList;

        return wholeContactList;
    }
    
    /**
     * 从手机通讯录读取联系人信息
     * 
     * @param context
     * @return
     */
    public List<PhoneContact> getPhoneContacts(Context context)
    {
        // The Phone content URI yields one row per phone number, so a person with two numbers
        // becomes two PhoneContact entries sharing one contact id.
        List<PhoneContact> wholeContactList = new ArrayList<PhoneContact>();
        
        // 内容提供者
        ContentResolver resolver = context.getContentResolver();
        // 内容提供者的uri
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // 获取手机联系人列表
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null)
        {
            // 获取数据
            while (cursor.moveToNext())
            {
                PhoneContact contact = new PhoneContact();
                // 获取电话号码
                contact.setPhoneNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                // 获取人员名
                contact.setContactName(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
                contact.setContactId(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
                
                // 获取联系人全拼
                contact.setPinyinAll(Cn2Spell.converterToSpellWithHeader(contact.getContactName()));
                // 获取联系人简拼
                contact.setPinyinSimple(Cn2Spell.converterToFirstSpell(contact.getContactName()));
                // 将全拼转换为数字模式
                contact.setNumberAll(convertPinyin2Num(contact.getPinyinAll()));
                // 将简拼转换为数字模式
                contact.setNumberSimple(convertPinyin2Num(contact.getPinyinSimple()));
                // 设置联系人文字序列对应拼音的起止位置
                contact.setPositions(Cn2Spell.getPositions(contact.getPinyinAll()));

                // Pinyin and its digit forms are computed once here at load time, so the searches
                // only do substring tests.
                wholeContactList.add(contact);
            }
            // 关闭游标
            cursor.close();
        }
        
        // 排序
        Collections.sort(wholeContactList);
        
        // 将已保存联系人置入
        savedContactList = wholeContactList;

        // The list is sorted by PhoneContact's own ordering before it is stored and returned.
        return wholeContactList;
    }
    
    /**
     * <pre>
     * 将拼音转换为数字串，字母按下表转换，其余字符原样保留
     * 拼音：  a  b  c  d  e  f  g  h  i  j  k  l  m  n  o  p  q  r  s  t  u  v  w  x  y  z
     * 数字：  2  2  2  3  3  3  4  4  4  5  5  5  6  6  6  7  7  7  7  8  8  8  9  9  9  9
     * </pre>
     * 
     * @param pinyin
     * @return
     */
    public String convertPinyin2Num(String pinyin)
    {
        // Maps one character at a time, so the output has exactly the input's length and a
        // position found in numberAll lines up with the same position in pinyinAll. Example:
        // "Zhang" becomes 9, 4, 2, 6, 4, giving "94264".
        StringBuilder number = new StringBuilder();

        char char_tmp;
        for (int i = 0; i < pinyin.length(); i ++)
        {
            char_tmp = pinyin.charAt(i);
            // Digits map to themselves, so an already numeric string passes through unchanged, and
            // upper- and lower-case letters share a key. Anything else, such as '0', a space or a
            // non-Latin character, is copied as is.
            if (char_tmp == '1')
            {
                number.append('1');
            }
            else if (char_tmp == '2' || char_tmp == 'a' || char_tmp == 'b' || char_tmp == 'c'
                    || char_tmp == 'A' || char_tmp == 'B' || char_tmp == 'C' )
            {
                number.append('2');
            }
            else if (char_tmp == '3' || char_tmp == 'd' || char_tmp == 'e' || char_tmp == 'f'
                    || char_tmp == 'D' || char_tmp == 'E' || char_tmp == 'F' )
            {
                number.append('3');
            }
            else if (char_tmp == '4' || char_tmp == 'g' || char_tmp == 'h' || char_tmp == 'i'
                    || char_tmp == 'G' || char_tmp == 'H' || char_tmp == 'I' )
            {
                number.append('4');
            }
            else if (char_tmp == '5' || char_tmp == 'j' || char_tmp == 'k' || char_tmp == 'l'
                    || char_tmp == 'J' || char_tmp == 'K' || char_tmp == 'L' )
            {
                number.append('5');
            }
            else if (char_tmp == '6' || char_tmp == 'm' || char_tmp == 'n' || char_tmp == 'o'
                    || char_tmp == 'M' || char_tmp == 'N' || char_tmp == 'O' )
            {
                number.append('6');
            }
            else if (char_tmp == '7' || char_tmp == 'p' || char_tmp == 'q' || char_tmp == 'r'
                    || char_tmp == 's' || char_tmp == 'P' || char_tmp == 'Q' || char_tmp == 'R'|| char_tmp == 'S'  )
            {
                number.append('7');
            }
            else if (char_tmp == '8' || char_tmp == 't' || char_tmp == 'u' || char_tmp == 'v'
                    || char_tmp == 'T' || char_tmp == 'U' || char_tmp == 'V')
            {
                number.append('8');
            }
            else if (char_tmp == '9' || char_tmp == 'w' || char_tmp == 'x' || char_tmp == 'y'
                    || char_tmp == 'z' || char_tmp == 'W' || char_tmp == 'X' || char_tmp == 'Y' || char_tmp == 'Z' )
            {
                number.append('9');
            }
            // 不是上面情况
            else
            {
                // 直接添加
                number.append(char_tmp);
            }
        }

        return number.toString();
    }

}
