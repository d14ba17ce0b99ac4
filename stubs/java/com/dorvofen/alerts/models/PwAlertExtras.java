// Stand-in for the maker's push alerts SDK extras: the Parcelable an alert's launch intent carries, holding its data PID.
package com.dorvofen.alerts.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PwAlertExtras implements Parcelable {
	private String mDataPID;

	public PwAlertExtras(String dataPID) {
		mDataPID = dataPID;
	}

	public String getDataPID() {
		return mDataPID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDataPID);
	}

	public static final Parcelable.Creator<PwAlertExtras> CREATOR = new Parcelable.Creator<PwAlertExtras>() {

		@Override
		public PwAlertExtras createFromParcel(Parcel in) {
			return new PwAlertExtras(in.readString());
		}

		@Override
		public PwAlertExtras[] newArray(int size) {
			return new PwAlertExtras[size];
		}
	};
}
