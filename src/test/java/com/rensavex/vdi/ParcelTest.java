/*
 * Writes a filled FileManagerArgs into a Parcel and reads it back. It checks that the nested
 * FileManagerParam fields, the id list and the read flag all survive the round trip.
 */
package com.rensavex.vdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.rensavex.FileManagerParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The file manager's arguments travel to its screen in an Intent, so through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    @Test
    public void fileManagerArgsSurviveAParcel() {
        FileManagerArgs args = new FileManagerArgs();
        args.fileManagerParam = new FileManagerParam().setOpenId("user-1").setSecret("s3");
        args.daIdList = new ArrayList<>(Arrays.asList("da1", "da2"));
        args.readMode = true;

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(args, 0);
        // Rewinds to the start before reading, because writing left the position at the end of the
        // data.
        parcel.setDataPosition(0);
        // The FileManagerArgs class loader is passed so the Parcelable's class can be resolved
        // when reading.
        FileManagerArgs back = parcel.readParcelable(FileManagerArgs.class.getClassLoader());
        parcel.recycle();

        assertEquals("user-1", back.fileManagerParam.openId);
        assertEquals("s3", back.fileManagerParam.secret);
        assertEquals(Arrays.asList("da1", "da2"), back.daIdList);
        assertTrue(back.readMode);
    }
}
