/*
 * Integer outcome codes with two static lookups: getResource picks the string resource to show for
 * an outcome, and shouldReportToMelneRio decides whether that outcome is reported.
 */
package com.melnerio.consumer.beans;

import com.melnerio.abm.R;

public class Outcome {
	public static final int OK = 0;
	public static final int CANCELLED = 1;
	public static final int SERVER_ERROR = 2;
	public static final int WRONG_SERVER_RESPONSE = 3;
	public static final int NETWORK_ERROR = 4;
	public static final int LOCATION_ERROR = 5;
	public static final int QR_CODE_ERROR = 6;

	public static final int USER_ALREADY_EXISTS = 1004;
	public static final int AUTH_ERROR = 1005;
	public static final int AVAILABILITY_ERROR = 2004;


	public static final int ADD_DATA_ERROR = 479;
	/**
	 * Shares the value 1 with CANCELLED, so both act alike in the switches below: internal-error
	 * text and reporting true.
	 */
	public static final int QUERY_ERROR = 1;
	public static final int INTERNAL_ERROR = -1;

	/**
	 * Unlisted codes, such as OK, CANCELLED, WRONG_SERVER_RESPONSE and INTERNAL_ERROR, fall to the
	 * internal-error string; 2004 maps to availability_error.
	 */
	public static int getResource(int outcome) {
		switch (outcome) {
			case NETWORK_ERROR:
				return R.string.outcome_network_error;
			case SERVER_ERROR:
				return R.string.outcome_server_error;
			case AVAILABILITY_ERROR:
				return R.string.availability_error;
			case ADD_DATA_ERROR:
				return R.string.not_allowed_to_edit;
			case QR_CODE_ERROR:
				return R.string.qr_code_error;
			case LOCATION_ERROR:
				return R.string.outcome_location_error;
			case USER_ALREADY_EXISTS:
				return R.string.user_already_exists_error;
			case AUTH_ERROR:
				return R.string.outcome_auth_error;
			default:
				return R.string.outcome_internal_error;
		}
	}

	/**
	 * The default case shares LOCATION_ERROR's false branch, so QR_CODE_ERROR and
	 * AVAILABILITY_ERROR are not reported, while CANCELLED is reported through QUERY_ERROR's case.
	 */
	public static boolean shouldReportToMelneRio(int outcome) {
		switch (outcome) {
			case NETWORK_ERROR:
			case SERVER_ERROR:
			case ADD_DATA_ERROR:
			case AUTH_ERROR:
			case USER_ALREADY_EXISTS:
			case QUERY_ERROR:
			case INTERNAL_ERROR:
				return true;

			default:
			case LOCATION_ERROR:
				return false;
		}
	}
}
