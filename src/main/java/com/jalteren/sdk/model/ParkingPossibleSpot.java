/*
 * Holds one Gson-mapped JSON record: a request id, an arrival time string, a VehicleState read
 * from the data key, and two integers, parkedIn and parkedOut. Both integers start at -1, and that
 * value remains when the JSON omits them, because Gson builds the object through the default
 * constructor. The class is not Parcelable; equals compares all five fields and hashCode combines
 * them.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

public class ParkingPossibleSpot {

  //----------------------------------------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------------------------------------

  @SerializedName("requestId")
  public String requestId;

  @SerializedName("arrivalDtUtc")
  public String arrivalDtUtc;

  @SerializedName("data")
  public VehicleState vehicleState;

  @SerializedName("parkedIn")
  public int parkedIn = -1;

  @SerializedName("parkedOut")
  public int parkedOut = -1;

  //----------------------------------------------------------------------------------------------
  // Equals/hashcode/toString
  //----------------------------------------------------------------------------------------------
  /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#equals(java.lang.Object)
    */
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || ParkingPossibleSpot.class != o.getClass()) return false;

    ParkingPossibleSpot that = (ParkingPossibleSpot) o;

    if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null)
      return false;
    if (arrivalDtUtc != null ? !arrivalDtUtc.equals(that.arrivalDtUtc) : that.arrivalDtUtc != null)
      return false;
    if (vehicleState != null ? !vehicleState.equals(that.vehicleState) : that.vehicleState != null)
      return false;
    if (parkedIn != that.parkedIn) return false;
    return parkedOut == that.parkedOut;

  }

  @Override
  public int hashCode() {
    int result = requestId != null ? requestId.hashCode() : 0;
    result = 31 * result * 31 + (arrivalDtUtc != null ? arrivalDtUtc.hashCode() : 0);
    result = 31 * result + (vehicleState != null ? vehicleState.hashCode() : 0);
    // Both -1 and 0 contribute 0 here, which only adds collisions, since equals still tells them
    // apart; for example, with null strings and state, parkedIn -1 and parkedOut 3 give 31 * 0 + 3
    // = 3.
    result = 31 * result + (parkedIn == -1 ? 0 : parkedIn);
    result = 31 * result + (parkedOut == -1 ? 0 : parkedOut);
    return result;
  }

  @Override
  public String toString() {
    return ParkingPossibleSpot.class.getSimpleName() + "= {"
        + " requestId='" + requestId + '\''
        + ", arrivalDtUtc=" + arrivalDtUtc
        + ", vehicleState=" + vehicleState
        + ", parkedIn=" + parkedIn
        + ", parkedOut=" + parkedOut
        + '}';
  }
}
