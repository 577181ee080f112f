/*
 * Pairs a numeric id with a dates string.
 */
package garrozo.inventoryphotos.adapter;

public class ListDates{
    public long id;
    public String dates;

    public ListDates(long id_, String dates_) {
        this.id = id_;
        this.dates = dates_;
    }
}
