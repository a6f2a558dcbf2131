package app.common.core.ui;

import java.util.Calendar;

/** A date and time picker whose choice the reservation's entry and out listeners read. */
public interface CalendarPicker {

    Calendar getCalendar();
}
