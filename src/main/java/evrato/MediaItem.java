package evrato;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One download item: its id, where it comes from, where it is saved and how far it got. Sent
 * over binder as a Parcelable.
 */
public class MediaItem implements Parcelable {
    public int id;
    public String name;
    public String savePath;
    public long curBytes;

    public MediaItem() {
    }

    protected MediaItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        savePath = in.readString();
        curBytes = in.readLong();
    }

    /** The finished file. */
    public File getTargetFile() {
        return new File(savePath, name);
    }

    /** The file written while the download runs. */
    public File getTempFile() {
        return new File(savePath, name + ".tmp");
    }

    /** Forgets the bytes written so far; the item no longer counts any progress. */
    public void release() {
        curBytes = 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(savePath);
        dest.writeLong(curBytes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
