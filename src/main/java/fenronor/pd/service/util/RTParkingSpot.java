/*
 * Holds one parking spot's coordinates, type, age, four yes/no flags, accuracy radius and index,
 * and can be passed through an Android Parcel. writeToParcel writes the fields in a fixed order,
 * and CREATOR reads them back in that same order straight into the constructor. Adding, removing
 * or reordering a field means changing the constructor, writeToParcel and createFromParcel
 * together, or values land in the wrong fields.
 */
package fenronor.pd.service.util;

import android.os.Parcel;
import android.os.Parcelable;

public class RTParkingSpot implements Parcelable {
    private double mLat;
    private double mLng;
    private int mType;
    private int mAge;
    private boolean mParkingAllowed;
    private boolean mParkingLot;
    private boolean mBusStation;
    private boolean mResidential;
    private int mAccuracyRadius;
    private long mIndex;

    /**
     * Stores every value as given, with no range or sign checks.
     */
    public RTParkingSpot(double lat, double lng, int type, int age, boolean parkingAllowed, boolean parkingLot,
                         boolean busStation, boolean residential, int accuracyRadius, long index) {
        this.mLat = lat;
        this.mLng = lng;
        this.mType = type;
        this.mAge = age;
        this.mParkingAllowed = parkingAllowed;
        this.mParkingLot = parkingLot;
        this.mBusStation = busStation;
        this.mResidential = residential;
        this.mAccuracyRadius = accuracyRadius;
        this.mIndex = index;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLat);
        dest.writeDouble(mLng);
        dest.writeInt(mType);
        dest.writeInt(mAge);
        // Parcel has no boolean write here, so each flag goes out as an int, 1 for true and 0 for
        // false.
        dest.writeInt(mParkingAllowed ? 1 : 0);
        dest.writeInt(mParkingLot ? 1 : 0);
        dest.writeInt(mBusStation ? 1 : 0);
        dest.writeInt(mResidential ? 1 : 0);
        dest.writeInt(mAccuracyRadius);
        dest.writeLong(mIndex);
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public int getType() {
        return mType;
    }

    public int getAge() {
        return mAge;
    }

    public boolean isParkingAllowed() {
        return mParkingAllowed;
    }

    public boolean isParkingLot() {
        return mParkingLot;
    }

    public boolean isBusStation() {
        return mBusStation;
    }

    public boolean isResidential() {
        return mResidential;
    }

    public int getAccuracyRadius() {
        return mAccuracyRadius;
    }

    public long getIndex() {
        return mIndex;
    }

    public static final Parcelable.Creator<RTParkingSpot> CREATOR = new Parcelable.Creator() {
        @Override
        public RTParkingSpot createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so each read lines up with the matching
            // write in writeToParcel.
            return new RTParkingSpot(source.readDouble(),
                    source.readDouble(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt(),
                    source.readLong());
        }

        @Override
        public Object[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new RTParkingSpot[size];
        }
    };
}
