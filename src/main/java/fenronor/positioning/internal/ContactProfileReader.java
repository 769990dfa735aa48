package fenronor.positioning.internal;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public final class ContactProfileReader {
    private static char keyE = '\u15ed';
    private static char keyA = '\u661e';
    private static char keyD = '\u97a9';
    private static int decodeCounter = 0;
    private static char keyC = '\u3423';
    private static int decodeIndex = 1;
    private static PermissionChecker permissionChecker = PermissionChecker.getInstance();

    static {
        int next = decodeIndex + 35;
        decodeCounter = next % 128;
    }

    /**
     * Reads the device owner's profile contact data, or returns null when it
     * cannot be read.
     */
    public static ContactProfile readProfile(Context context) {
        ContactProfile r = null;
        if (Build.VERSION.SDK_INT >= 14) {
            int check = decodeIndex + 43;
            decodeCounter = check % 128;
            if(check % 2 != 0) {
                String[] permissions = new String[5];
                permissions[1] = decodeString("").intern();
                permissions[0] = decodeString("").intern();
                if(!permissionChecker.areAllGranted(context, permissions)) {
                    permissionChecker.isPermissionGranted(context, decodeString("").intern());
                    return r;
                }
            }
            else if(!permissionChecker.areAllGranted(context, new String[]{decodeString("").intern(), decodeString("").intern()})) {
                permissionChecker.isPermissionGranted(context, decodeString("").intern());
                return r;
            }
            Cursor c = context.getContentResolver()
                    .query(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, decodeString("").intern()),
                            ProfileColumns.columns,
                            decodeString("").intern(),
                            new String[]{decodeString("").intern(), decodeString("").intern(), decodeString("").intern()},
                            decodeString("").intern());
            r = new ContactProfile();
            while(c.moveToNext()) {
                int step = decodeCounter + 99;
                decodeIndex = step % 128;
                String type = c.getString(6);
                if(type.equals(decodeString("").intern())) {
                    String name = c.getString(0);
                    boolean primary = c.getInt(1) > 0;
                    if(name != null) {
                        if(primary) {
                            int next = decodeCounter + 63;
                            decodeIndex = next % 128;
                            r.displayName = name;
                            r.givenNames.add(name);
                        }
                        else
                            r.givenNames.add(name);
                    }
                }
                else if(type.equals(decodeString("").intern())) {
                    String phone = c.getString(3);
                    if(phone != null) {
                        int next = decodeIndex + 9;
                        decodeCounter = next % 128;
                        r.phoneNumbers.add(phone);
                    }
                    String email = c.getString(2);
                    if(email != null)
                        r.emailAddresses.add(email);
                }
                else if(type.equals(decodeString("").intern())) {
                    String postalAddress = c.getString(4);
                    boolean primary;
                    if(c.getInt(5) > 0) {
                        int next = decodeIndex + 81;
                        decodeCounter = next % 128;
                        primary = true;
                    }
                    else
                        primary = false;
                    if(postalAddress != null) {
                        if(primary) {
                            r.primaryName = postalAddress;
                            r.postalAddresses.add(postalAddress);
                        }
                        else
                            r.postalAddresses.add(postalAddress);
                    }
                }
            }
            c.close();
        }
        else
            permissionChecker.isPermissionGranted(context, decodeString("").intern());
        return r;
    }

    interface ProfileColumns {
        String[] columns = {"", "", "", "", "", "", ""};
    }

    private static String decodeString(String str) {
        Object source = str;
        if(str != null) {
            int next = decodeIndex + 115;
            decodeCounter = next % 128;
            source = str.toCharArray();
        }
        char[] chars = (char[]) source;
        char[] result = new char[chars.length];
        char[] temp = new char[2];
        int start = decodeIndex + 81;
        decodeCounter = start % 128;
        int i = 0;
        while (i < chars.length) {
            int step = decodeIndex + 87;
            decodeCounter = step % 128;
            if(step % 2 == 0) {
                temp[0] = chars[i];
                temp[1] = chars[i + 1];
                BlockDecipher.decipherBlock(temp, keyA, keyC, keyE, keyD);
                result[i] = temp[0];
                result[i + 1] = temp[1];
                i = i + 2;
            }
            else {
                temp[0] = chars[i];
                temp[0] = chars[i + 1];
                BlockDecipher.decipherBlock(temp, keyA, keyC, keyE, keyD);
                result[i] = temp[0];
                result[i << 1] = temp[0];
                i = i + 42;
            }
        }
        int len = result[0];
        return new String(result, 1, len);
    }

    public static final class ContactProfile {
        List<String> givenNames = (new ArrayList<String>());
        List<String> postalAddresses = new ArrayList<String>();
        String displayName;
        String primaryName;
        List<String> emailAddresses = (new ArrayList<String>());
        public List<String> phoneNumbers = new ArrayList<String>();
    }

}
