/*
 * Parcelable arguments for opening the file manager: a FileManagerParam, an optional list of daIds
 * and a read-only flag. The constructor that takes a Parcel reads the fields in the same order
 * that writeToParcel writes them.
 */
package com.rensavex.vdi;

import android.os.Parcel;
import android.os.Parcelable;

import com.rensavex.FileManagerParam;

import java.util.ArrayList;

public class FileManagerArgs implements Parcelable {
    public FileManagerParam fileManagerParam;
    public ArrayList<String> daIdList;

    public FileManagerArgs() {
    }

    public FileManagerArgs(Parcel in) {
        // Uses FileManagerParam's class loader so the nested Parcelable can be unmarshalled.
        fileManagerParam = (FileManagerParam) in.readParcelable(FileManagerParam.class.getClassLoader());
        // Gives null when a null list was written, so daIdList may be null after a round trip.
        daIdList = in.createStringArrayList();
        // readMode travels as one byte: 1 for true, 0 for false.
        readMode = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(fileManagerParam, flags);
        dest.writeStringList(daIdList);
        // Must stay last to match the read order in the Parcel constructor.
        dest.writeByte((byte) (readMode ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileManagerArgs> CREATOR = new Creator<FileManagerArgs>() {
        @Override
        public FileManagerArgs createFromParcel(Parcel in) {
            return new FileManagerArgs(in);
        }

        @Override
        public FileManagerArgs[] newArray(int size) {
            return new FileManagerArgs[size];
        }
    };

    public boolean readMode;
}
