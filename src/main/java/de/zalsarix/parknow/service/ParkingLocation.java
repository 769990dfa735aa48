/*
 * Value object for a parking spot: coordinates and accuracy, when it was received and started,
 * user text fields, a favourite flag, a use count and the time of first use. It can be copied in
 * three ways. The copy constructor duplicates every Date. The Parcel constructor and writeToParcel
 * move it across process or component boundaries as a Parcelable. getLocation and setLocation
 * convert the position to and from an Android Location. The parcel format is purely positional, so
 * the read and write methods must list fields in the same order.
 */
package de.zalsarix.parknow.service;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ParkingLocation implements Parcelable {

	/**
	 * A Long, so an object that has no id yet carries null, and writeValue/readValue keep that
	 * null across a parcel.
	 */
	private Long id;
	private double latitude;
	private double longitude;
	private float accuracy;
	private Date receivedAt;
	private Date startedAt;
	private String address;
	private String title;
	private String note;
	private String photoUri;
	private boolean favorite;
	private long countUse;
	private Date firstUse;

	public ParkingLocation() {};
	
	
	/**
	 * Copy Constructor
	 * @param other
	 */
	public ParkingLocation(ParkingLocation other) {
		// Strings are shared with the original, which is harmless because they are immutable. Each
		// Date gets a new instance, so changing a Date on the copy does not change the original.
		this.setId(other.getId());
		this.setLatitude(other.getLatitude());
		this.setLongitude(other.getLongitude());
		this.setAccuracy(other.getAccuracy());
		this.setReceivedAt(other.getReceivedAt()==null?null:new Date(other.getReceivedAt().getTime()));
		this.setStartedAt(other.getStartedAt()==null?null:new Date(other.getStartedAt().getTime()));
		this.setAddress(other.getAddress());
		this.setTitle(other.getTitle());
		this.setNote(other.getNote());
		this.setPhotoUri(other.getPhotoUri());
		this.setCountUse(other.getCountUse());
		this.setFavorite(other.isFavorite());
		this.setFirstUse(other.getFirstUse()==null?null:new Date(other.getFirstUse().getTime()));
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field in only one of the two methods shifts every later read and corrupts the object.
	 */
	public ParkingLocation(Parcel source) {
		this.setId((Long) source.readValue(ParkingLocation.class.getClassLoader()));
		this.setLatitude(source.readDouble());
		this.setLongitude(source.readDouble());
		this.setAccuracy(source.readFloat());
		// Dates travel as epoch milliseconds through writeValue/readValue, so a null Date survives the round trip.
		this.setReceivedAt(toDate((Long) source.readValue(ParkingLocation.class.getClassLoader())));
		this.setStartedAt(toDate((Long) source.readValue(ParkingLocation.class.getClassLoader())));
		this.setAddress(source.readString());
		this.setTitle(source.readString());
		this.setNote(source.readString());
		this.setPhotoUri(source.readString());
		this.setCountUse(source.readLong());
		// Only a byte of 1 reads as true. Any other value, including the 0 written for false,
		// reads as false.
		this.setFavorite(source.readByte()==1?true:false);
		this.setFirstUse(toDate((Long) source.readValue(ParkingLocation.class.getClassLoader())));
	}

	/**
	 * Turns the boxed millisecond value back into a Date, or into null when null was written.
	 */
	private static Date toDate(Long millis) {
		return millis == null ? null : new Date(millis);
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue rather than writeLong, so a null id is encoded instead of failing on
		// unboxing.
		dest.writeValue(this.getId());
		dest.writeDouble(this.getLatitude());
		dest.writeDouble(this.getLongitude());
		dest.writeFloat(this.getAccuracy());
		// receivedAt, startedAt and firstUse may be null.
		dest.writeValue(this.receivedAt == null ? null : this.receivedAt.getTime());
		dest.writeValue(this.startedAt == null ? null : this.startedAt.getTime());
		// writeString accepts null and readString gives null back, so unset text fields survive
		// the round trip.
		dest.writeString(this.getAddress());
		dest.writeString(this.getTitle());
		dest.writeString(this.getNote());
		dest.writeString(this.getPhotoUri());
		// countUse and favorite are primitives and are never null, so they use fixed-width writes.
		dest.writeLong(this.getCountUse());
		dest.writeByte((byte) (this.isFavorite()?1:0));
		dest.writeValue(this.firstUse == null ? null : this.firstUse.getTime());
		
	}
	
	/**
	 * Parcelable needs this static CREATOR so the framework can rebuild single objects and arrays
	 * from a parcel.
	 */
	public static final Parcelable.Creator<ParkingLocation> CREATOR = new Creator<ParkingLocation>() {
        @Override
        public ParkingLocation createFromParcel(Parcel source) {
            return new ParkingLocation(source);
        }
        @Override
        public ParkingLocation[] newArray(int size) {
            return new ParkingLocation[size];
        }
    };

	public Location getLocation() {
		// Returns a new Location on each call, so changes to it never reach this object. Only
		// latitude, longitude and accuracy are set, and fields such as time are left at their
		// defaults.
		Location location = new Location("MobilityService");
		location.setLatitude(getLatitude());
		location.setLongitude(getLongitude());
		location.setAccuracy(accuracy);
		return location;
	}
	public void setLocation(Location location) {
		// Copies only latitude, longitude and accuracy. The Location's time is ignored, and
		// receivedAt and startedAt are left as they are.
		setLatitude(location.getLatitude());
		setLongitude(location.getLongitude());
		setAccuracy(location.getAccuracy());
	}




	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public float getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}
	public Date getReceivedAt() {
		return receivedAt;
	}
	public void setReceivedAt(Date receivedAt) {
		this.receivedAt = receivedAt;
	}




	public String getAddress() {
		return address;
	}




	public void setAddress(String address) {
		this.address = address;
	}




	public Date getStartedAt() {
		return startedAt;
	}




	public void setStartedAt(Date startedAt) {
		this.startedAt = startedAt;
	}




	public String getTitle() {
		return title;
	}




	public void setTitle(String title) {
		this.title = title;
	}




	public String getNote() {
		return note;
	}




	public void setNote(String note) {
		this.note = note;
	}




	public String getPhotoUri() {
		return photoUri;
	}




	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}




	public long getCountUse() {
		return countUse;
	}




	public void setCountUse(long countUse) {
		this.countUse = countUse;
	}




	public boolean isFavorite() {
		return favorite;
	}




	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}




	public Date getFirstUse() {
		return firstUse;
	}




	public void setFirstUse(Date firstUse) {
		this.firstUse = firstUse;
	}


	@Override
	public String toString() {
		// Lists every field, with a null Date or String printed as "null".
		return "ParkingLocation [id=" + id + ", latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy + ", receivedAt=" + receivedAt + ", startedAt=" + startedAt + ", address=" + address + ", title=" + title + ", note=" + note + ", photoUri=" + photoUri + ", countUse=" + countUse + ", favorite=" + favorite + ", firstUse=" + firstUse + "]";
	}
	
}
