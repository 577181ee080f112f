/*
 * Models one counted entry with list name, item name, code, quantity, image path and info. The
 * two-argument constructor fills only id and the list name and leaves the other fields null.
 */
package garrozo.inventoryphotos.adapter;

public class ListCount {
    public String img;
    public String code;
    public String info;
    public String qlist;
    public String quan;
    public String name;
    public long id;

    public ListCount(long id_, String qlist_, String name_, String code_, String quan_, String img_, String info_,String fecha_) {
        this.id = id_;
        this.qlist = qlist_;
        this.name = name_;
        this.code = code_;
        this.quan = quan_;
        this.img = img_;
        this.info = info_;
    }

    public ListCount(long id_, String qlist_) {
        this.id = id_;
        this.qlist = qlist_;
    }
}
