/*
 * Base for list adapters that format times and cut dates down to the day, using two formatters in
 * static fields that every new adapter replaces and all instances share.
 */
package app.search.suggest;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateFormattingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public static SimpleDateFormat dateFormat;
  public static SimpleDateFormat timeFormat;

  public DateFormattingAdapter() {
    dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    timeFormat = new SimpleDateFormat("HH:mm:ss");
  }

  public String formatTime(Date date) {
    return timeFormat.format(date);
  }

  public Date normalizeDate(Date date) {
    try {
      // Formatting to dd/MM/yyyy and parsing back gives midnight in the default time zone, e.g.
      // 14:30 on 5 March becomes 00:00 on 5 March; a parse failure gives null.
      date = dateFormat.parse(dateFormat.format(date));
    } catch (ParseException e) {
      e.printStackTrace();
      date = null;
    }
    return date;
  }

}
