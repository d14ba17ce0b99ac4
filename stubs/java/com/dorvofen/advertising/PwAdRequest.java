// Stand-in for the maker's advertising SDK ad request: holds the zone it is for.
package com.dorvofen.advertising;

public class PwAdRequest {
	private String mZoneId;

	PwAdRequest(String zoneId) {
		mZoneId = zoneId;
	}

	public String getZoneId() {
		return mZoneId;
	}

	public static class Builder {
		private String mZoneId;

		Builder(String zoneId) {
			mZoneId = zoneId;
		}

		public PwAdRequest getPwAdRequest() {
			return new PwAdRequest(mZoneId);
		}
	}
}
