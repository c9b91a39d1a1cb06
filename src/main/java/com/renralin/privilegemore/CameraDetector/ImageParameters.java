package com.renralin.privilegemore.CameraDetector;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Preview geometry handed with a captured picture to EditSavePhotoFragment: the size of the cover
 * over the preview and whether the screen was portrait.
 */
public class ImageParameters implements Parcelable {

    public boolean mIsPortrait;
    public int mCoverHeight, mCoverWidth;

    public ImageParameters() {
    }

    protected ImageParameters(Parcel in) {
        mIsPortrait = in.readByte() == 1;
        mCoverHeight = in.readInt();
        mCoverWidth = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mIsPortrait ? 1 : 0));
        dest.writeInt(mCoverHeight);
        dest.writeInt(mCoverWidth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageParameters> CREATOR = new Creator<ImageParameters>() {
        @Override
        public ImageParameters createFromParcel(Parcel in) {
            return new ImageParameters(in);
        }

        @Override
        public ImageParameters[] newArray(int size) {
            return new ImageParameters[size];
        }
    };
}
